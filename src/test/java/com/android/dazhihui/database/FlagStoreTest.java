/*
 * Checks that FlagStore.getBoolean returns the given default when the key is absent, and otherwise
 * the stored value. That value sits in the setting table of the database named FLAGDATABASE, which
 * the test writes directly through SQLiteDatabase.
 */
package com.android.dazhihui.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlagStoreTest {
    @Test
    public void storedFlagIsReadBackAndMissingOrDeletedFlagReadsDefault() {
        FlagStore store = FlagStore.getInstance();
        assertFalse(store.getBoolean("show_guide", false));
        assertTrue(store.getBoolean("show_guide", true));

        // For the next assertion to hold, this must be the same database file the store reads.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("FLAGDATABASE", 0, null);
        ContentValues values = new ContentValues();
        values.put("setting_key", "show_guide");
        values.put("setting_value", "false");
        db.insert("setting", null, values);
        // A default of true against a stored "false" shows that the stored value wins.
        assertFalse(store.getBoolean("show_guide", true));

        db.delete("setting", "setting_key=?", new String[]{"show_guide"});
        db.close();
        // Once the row is deleted, the default is returned again.
        assertFalse(store.getBoolean("show_guide", false));
    }
}
