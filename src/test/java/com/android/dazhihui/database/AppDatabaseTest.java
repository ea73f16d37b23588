/*
 * Exercises the AppDatabase singleton. String and int key-value pairs are saved, read and deleted,
 * and a push message item is inserted and listed. Two threads reading different keys at the same
 * time must each see their own value.
 */
package com.android.dazhihui.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.dazhihui.notification.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    @Test
    public void keyValuesAndMessagesAreStoredReadBackAndDeleted() {
        AppDatabase db = AppDatabase.getInstance();
        db.saveString("last_code", "SH600000");
        db.saveInt("YSXY", 1);
        assertEquals("SH600000", db.getString("last_code"));
        // The second argument is the default for an absent key, so reading 1 proves the stored
        // value won over the 0.
        assertEquals(1, db.getInt("YSXY", 0));
        db.deleteDzhKey("last_code");
        assertNull(db.getString("last_code"));

        AppContext.MessageItem item = new AppContext.MessageItem();
        item.messageId = 7;
        item.messageType = 2;
        item.pushTime = 1700000000000L;
        item.title = "公告";
        item.exp = "{}";
        item.phone = "13800000000";
        // Only messageId, pushTime and title are checked on the way back; the other fields just
        // fill the row.
        db.insertAllMessage(item);
        List<AppContext.MessageItem> all = db.getAllMessages();
        assertEquals(1, all.size());
        assertEquals(7, all.get(0).messageId);
        assertEquals(1700000000000L, all.get(0).pushTime);
        assertEquals("公告", all.get(0).title);
    }

    @Test
    public void twoThreadsReadingKeysEachGetTheirOwnValue() throws Exception {
        AppDatabase db = AppDatabase.getInstance();
        db.saveString("last_code", "SH600000");
        db.saveInt("YSXY", 1);
        // A one-element array lets the lambda write a result; the first key seen wrong is kept and
        // stops both loops.
        final String[] wrong = new String[1];
        Thread other = new Thread(() -> {
            for (int i = 0; i < 300 && wrong[0] == null; i++) {
                if (db.getInt("YSXY", 0) != 1) {
                    wrong[0] = "YSXY";
                }
            }
        });
        other.start();
        for (int i = 0; i < 300 && wrong[0] == null; i++) {
            if (!"SH600000".equals(db.getString("last_code"))) {
                wrong[0] = "last_code";
            }
        }
        // join waits for the other thread to finish, so its write to wrong is visible before the
        // check.
        other.join();
        assertNull(wrong[0]);
    }
}
