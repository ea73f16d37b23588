/*
 * Writes a tab-separated broker book to the app's files directory, then checks that HkBrokerCache
 * maps a seat number to the name in that book.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Hong Kong broker seat names come from the stored book file. */
@RunWith(RobolectricTestRunner.class)
public class HkBrokerCacheTest {

    @Test
    public void seatNamesComeFromTheStoredBook() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(c.getFilesDir(), "hkbroker.txt"))) {
            // The first line's third field is the name expected for 1234; the second line has only
            // two fields.
            out.write("1234\tB01\t示例证券\tX\nshort\tline\n".getBytes("UTF-8"));
        }
        HkBrokerCache cache = HkBrokerCache.getInstance();
        assertEquals("示例证券", cache.getBrokerName(1234));
        assertEquals("", cache.getBrokerName(9999));
    }
}
