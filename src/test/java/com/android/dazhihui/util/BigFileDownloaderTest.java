/*
 * Downloads a file from a local WebServer with BigFileDownloader and compares it byte for byte
 * with the same file read from WebServer.DATA_DIR, while the listener keeps the last progress pair
 * it was given. A second download of a path the server lacks only has to leave no existing file
 * reported as downloaded.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.dazhihui.stub.WebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * A large file (the update package update/app.apk of the web stand-in) downloads into the cache
 * with its progress reported; a path the server doesn't have is refused, not kept as a file.
 */
@RunWith(RobolectricTestRunner.class)
public class BigFileDownloaderTest {
    private WebServer server;

    @Before
    public void setUp() throws Exception {
        server = WebServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void packageArrivesInCacheWithProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] expected = Files.readAllBytes(new File(WebServer.DATA_DIR, "update/app.apk").toPath());
        BigFileDownloader downloader = new BigFileDownloader();
        // last[0] holds the bytes done and last[1] the total from the latest progress call; after
        // completion both must equal the file length.
        final long[] last = new long[2];
        downloader.listener = (done, total) -> {
            last[0] = done;
            last[1] = total;
        };
        BigFileDownloader.DownloadResult result = downloader.download(context, server.url("/update/app.apk"));
        assertTrue(result.downloaded);
        assertFalse(result.failed);
        assertArrayEquals(expected, Files.readAllBytes(result.file.toPath()));
        assertEquals(expected.length, last[0]);
        assertEquals(expected.length, last[1]);

        BigFileDownloader.DownloadResult missing = new BigFileDownloader().download(context, server.url("/update/none.apk"));
        // Passes when the result is not marked downloaded, or has no file, or its file does not
        // exist.
        assertFalse(missing.downloaded && missing.file != null && missing.file.exists());
    }
}
