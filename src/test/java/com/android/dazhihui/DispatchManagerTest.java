/*
 * Both tests clear DispatchManager's private static instance through reflection, store a dispatch
 * answer under DISPATCH_JSON, release the database, and then check the servers that a new manager
 * reads. Each server appears as "ip:port", and its name comes from dspname.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertArrayEquals;

import com.android.dazhihui.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The quote servers: from the stored dispatch answer, else the built-in list. */
@RunWith(RobolectricTestRunner.class)
public class DispatchManagerTest {

    @Test
    public void serversComeFromTheStoredDispatchAnswer() throws Exception {
        // a new process: no servers from an earlier start's dispatch answer
        java.lang.reflect.Field manager = DispatchManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        // Setting a static field takes null as the target object; this forces getInstance to build
        // a new manager from storage.
        manager.set(null, null);
        AppDatabase db = AppDatabase.getInstance();
        db.saveString("DISPATCH_JSON",
                "{\"dddz\":[{\"dspname\":\"本机\",\"dspip\":\"127.0.0.1\",\"dspport\":\"12346\"}]}");
        db.releaseResources();
        DispatchManager dispatch = DispatchManager.getInstance();
        assertArrayEquals(new String[] {"127.0.0.1:12346"}, dispatch.getServers());
        assertArrayEquals(new String[] {"本机"}, dispatch.serverNames);
    }

    @Test
    public void aStartImageForOtherPlatformsKeepsTheStoredServers() throws Exception {
        java.lang.reflect.Field manager = DispatchManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        AppDatabase db = AppDatabase.getInstance();
        // The answer also holds a start image whose plat list is [2]; the server list must still
        // be the single stored entry.
        db.saveString("DISPATCH_JSON", "{\"dddz\":[{\"dspname\":\"本机\",\"dspip\":\"127.0.0.1\",\"dspport\":\"12346\"}],"
                + "\"startimg\":{\"data\":[{\"quanshang\":[{\"url\":\"http://127.0.0.1:1/ios.png\",\"vs\":\"1\",\"plat\":[2],\"pi\":\"9*16\"}]}]}}");
        db.releaseResources();
        assertArrayEquals(new String[] {"127.0.0.1:12346"}, DispatchManager.getInstance().getServers());
    }
}
