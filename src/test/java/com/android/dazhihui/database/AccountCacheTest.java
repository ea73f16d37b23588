/*
 * Checks that a phone login saved through AccountCache survives a simulated app restart, and that
 * clearLogin removes it. restart closes the singleton and nulls its private instance field by
 * reflection. It also clears the static mobileInfo and phones, so the next getInstance has to
 * reload them from storage.
 */
package com.android.dazhihui.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AccountCacheTest {
    /** Forgets the fields and the instance, as a new start of the app does. */
    private static void restart() throws Exception {
        AccountCache.getInstance().close();
        Field f = AccountCache.class.getDeclaredField("instance");
        f.setAccessible(true);
        // The receiver is null because instance is a static field.
        f.set(null, null);
        AccountCache.mobileInfo = null;
        AccountCache.phones = null;
    }

    @Test
    public void phoneLoginStoredUnderOneNameIsReadBackUnderTheOthersAfterARestartAndClearLoginDeletesIt() throws Exception {
        AccountCache cache = AccountCache.getInstance();
        AccountCache.mobileInfo = new String[]{"13800000000", "1234"};
        // What is saved here from mobileInfo is expected back in phones after the restart.
        cache.save(43);

        restart();
        AccountCache.getInstance();
        assertArrayEquals(new String[]{"13800000000", "1234"}, AccountCache.phones);

        AccountCache.getInstance().clearLogin();
        restart();
        AccountCache.getInstance();
        assertNull(AccountCache.phones);
    }
}
