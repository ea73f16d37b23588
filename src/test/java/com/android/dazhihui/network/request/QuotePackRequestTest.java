package com.android.dazhihui.network.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.ui.delegate.model.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A quote pack sends every frame it is given, each after the cipher byte, and waits for each. */
@RunWith(RobolectricTestRunner.class)
public class QuotePackRequestTest {

    @Test
    public void everyFrameIsEncodedAndCounted() {
        QuotePackRequest request = new QuotePackRequest(new Frame[] {
                new Frame(2939, new byte[] {1, 2}), new Frame(2946, new byte[] {3})});

        assertArrayEquals(new byte[] {123, (byte) (2939 & 0xFF), (byte) (2939 >> 8), 0, 0, 2, 0, 1, 2,
                123, (byte) (2946 & 0xFF), (byte) (2946 >> 8), 0, 0, 1, 0, 3}, request.encode());
        request.execute();
        assertTrue(request.hasPending());
    }
}
