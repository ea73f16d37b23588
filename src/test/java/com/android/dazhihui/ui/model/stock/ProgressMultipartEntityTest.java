/*
 * Writes a one-part multipart body to memory and checks that the listener's last reported count
 * equals both the bytes written and getContentLength. cancel() and enable() are called on the
 * class rather than the entity, so finally calls enable() to keep other tests writing normally.
 */
package com.android.dazhihui.ui.model.stock;

import static org.junit.Assert.assertEquals;

import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

/** An upload body tells its listener how many bytes went out; once cancelled it sends nothing. */
public class ProgressMultipartEntityTest {
    @Test
    public void reportsBytesSentAndStopsWhenCancelled() throws Exception {
        ProgressMultipartEntity entity = new ProgressMultipartEntity();
        entity.addPart("note", new StringBody("hello"));
        final long[] sent = new long[1];
        entity.setListener(new ProgressMultipartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                // Keeps only the latest reported count, so the assertions compare the final
                // figure.
                sent[0] = num;
            }
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProgressMultipartEntity.enable();
        entity.writeTo(out);
        assertEquals(out.size(), sent[0]);
        assertEquals(entity.getContentLength(), sent[0]);

        ProgressMultipartEntity.cancel();
        try {
            ByteArrayOutputStream cancelled = new ByteArrayOutputStream();
            entity.writeTo(cancelled);
            assertEquals(0, cancelled.size());
        } finally {
            ProgressMultipartEntity.enable();
        }
    }
}
