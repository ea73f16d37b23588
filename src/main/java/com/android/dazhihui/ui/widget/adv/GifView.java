/*
 * A view that shows either a still bitmap or an animated GIF, scaled to fill its bounds. Every
 * setImage path ends in setGifDecoderImage, which sniffs the data. GIF data goes to a GifDecoder,
 * and other data is decoded by BitmapFactory. The decoder reports progress through onDecoded,
 * where the decode mode decides when frame 0 is shown and when a FrameThread starts. That thread
 * steps through the linked frame list, swapping bitmap and posting a redraw to the handler. The
 * fields bitmap, decoder, running and playThread are therefore shared between the UI thread and
 * the play thread.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.ui.widget.image.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View implements GifDecoder.DecodeListener {
    /**
     * One decoded frame in a singly linked list. delay is passed straight to SystemClock.sleep, so
     * it is in milliseconds, and next is null at the end of the list.
     */
    public static final class GifFrame {

        public Bitmap bitmap;

        public int delay;
        public GifFrame next;

        public GifFrame(Bitmap bitmap, int delay) {
            this.next = null;
            this.bitmap = bitmap;
            this.delay = delay;
        }
    }

    public interface GifCallBack {

    }

    /**
     * onDecoded switches on the ordinal, so the order of these constants picks the branch taken
     * there.
     */
    public static enum DecodeMode {
        WAIT_FINISH(0),
        SYNC_DECODER(1),
        COVER(2);

        final int value;

        private DecodeMode(int decodeMask) {
            this.value = decodeMask;
        }
    }

    /**
     * Walks the decoder's frame list and posts a redraw after each frame. It stops when running is
     * cleared, when it is no longer the current play thread, when there is no decoder or next
     * frame, or when there is no handler.
     */
    private final class FrameThread extends Thread {
        @Override
        public final void run() {
            if (GifView.this.decoder == null) {
                return;
            }

            // Comparing playThread with this lets setGifDecoderImage retire an old thread by
            // clearing the field, without interrupting it; the old thread leaves at its next
            // check.
            while(GifView.this.running && GifView.this.playThread == this) {
                GifFrame frame;
                // While paused, the thread polls every 500 ms instead of advancing.
                if(GifView.this.paused) {
                    SystemClock.sleep(500L);
                } else {
                    GifDecoder g;
                    boolean loopEnabled;

                    // The decoder is read into a local because onDetachedFromWindow or a new image
                    // can clear the field from the UI thread.
                    g = GifView.this.decoder;
                    if (g == null) {
                        return;
                    }
                    loopEnabled = GifView.this.loopEnabled;

                    // On the first pass done is false, so it is set and playback starts at the
                    // head of the list, g.frames. Later passes advance g.firstFrame, which serves
                    // as the play cursor.
                    if(!g.done) {
                        g.done = true;
                        frame = g.frames;
                    } else {
                        // With a nonzero status the cursor steps on every pass, wrapping to the
                        // head only when loopEnabled; a null frame then ends playback. With status
                        // 0 it steps only when a next frame exists, so it holds on the last
                        // available frame.
                        if(g.status != 0) {
                            g.firstFrame = g.firstFrame.next;
                            if(g.firstFrame == null && loopEnabled) {
                                g.firstFrame = g.frames;
                            }
                        } else {
                            if(g.firstFrame.next != null) {
                                g.firstFrame = g.firstFrame.next;
                            }
                        }

                        frame = g.firstFrame;
                    }

                    if(frame == null) {
                        // no further frame: playback ends
                        GifView.this.running = false;
                        return;
                    }
                    // onDraw reads this field on the UI thread, so the new frame is shown after
                    // the redraw message below.
                    GifView.this.bitmap = frame.bitmap;
                    long delay = frame.delay;

                    if(GifView.this.handler == null) {
                        break;
                    }

                    // what == 100 only redraws, without a new layout pass
                    Message m = GifView.this.handler.obtainMessage();
                    m.what = 100;
                    GifView.this.handler.sendMessage(m);
                    // Each frame stays on screen for its own delay before the next one is picked.
                    SystemClock.sleep(delay);
                }
            }
        }

        private FrameThread() {
        }
    }

    private GifDecoder decoder = null;
    private Bitmap bitmap = null;
    private Bitmap coverBitmap = null;
    /**
     * Cleared when playback ends or on detach, and set again by each new image.
     */
    private boolean running = true;
    private boolean paused = false;
    private Rect drawRect = new Rect();
    /**
     * The current animation thread. Older threads stop once this no longer points at them.
     */
    private GifView.FrameThread playThread = null;
    /**
     * Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths bitmaps when they are scaled into
     * drawRect.
     */
    Paint paint = new Paint(2);
    public boolean loopEnabled = true;
    public boolean isGif = false;
    private DecodeMode decodeMode;
    private GifView.GifCallBack callBack;
    private Handler handler;
    /**
     * When true, detaching stops playback and recycles the decoder, bitmap and cover bitmap. Only
     * the constructor that takes a boolean can set it to false.
     */
    boolean recycleOnDetach;

    /**
     * onDetachRecycle replaces the default true that is set just before it.
     */
    public GifView(Context context, boolean onDetachRecycle) {
        super(context);
        this.decodeMode = GifView.DecodeMode.WAIT_FINISH;
        // The handler runs on the thread that built the view. refresh sends what 0, which also
        // requests layout so onMeasure picks up a new image size.
        this.handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                if(message.what == 100) {
                    GifView.this.invalidate();
                } else {
                    GifView.this.requestLayout();
                    GifView.this.invalidate();
                }

            }
        };
        this.recycleOnDetach = true;
        this.recycleOnDetach = onDetachRecycle;
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.decodeMode = GifView.DecodeMode.WAIT_FINISH;
        this.handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                if(message.what == 100) {
                    GifView.this.invalidate();
                } else {
                    GifView.this.requestLayout();
                    GifView.this.invalidate();
                }

            }
        };
        this.recycleOnDetach = true;
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context) {
        super(context);
        this.decodeMode = GifView.DecodeMode.WAIT_FINISH;
        this.handler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                if(message.what == 100) {
                    GifView.this.invalidate();
                } else {
                    GifView.this.requestLayout();
                    GifView.this.invalidate();
                }

            }
        };
        this.recycleOnDetach = true;
    }

    private void setGifDecoderImage(InputStream is) {
        try {
            String header = "";

            // Six bytes are read as characters, but only the "GIF" prefix is checked.
            for(int i = 0; i < 6; ++i) {
                header = header + (char)is.read();
            }

            boolean gifType = false;

            if (!header.startsWith("GIF")) {
                this.isGif = false;
            } else {
                this.isGif = true;
                gifType = true;
            }
            // reset rewinds so the decoder or BitmapFactory reads the whole stream; a
            // ByteArrayInputStream rewinds to its start.
            is.reset();
            // Clearing playThread retires any animation thread still running, and setting running
            // lets a new one loop.
            this.running = true;
            this.playThread = null;
            if(this.decoder != null) {
                this.decoder.release();
                this.decoder = null;
            }

            this.bitmap = null;
            // A GIF is handed to a new decoder that reports back through onDecoded. Other data is
            // decoded at once and shown through refresh, which also re-measures.
            if(gifType) {
                this.decoder = new GifDecoder(is, this);
                this.decoder.start();
            } else {
                this.bitmap = BitmapFactory.decodeStream(is);
                this.refresh();
            }
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * With recycleOnDetach set, this bitmap is recycled when the view is detached, so the caller
     * must not draw it afterwards.
     */
    public void setImageBitmap(Bitmap b) {
        this.bitmap = b;
        this.refresh();
    }

    public void setImage(byte[] data) {
        InputStream is = new ByteArrayInputStream(data);
        this.setGifDecoderImage(is);
    }

    public void setImage(InputStream is) {
        this.setGifDecoderImage(is);
    }

    /**
     * For a GIF the stream stays open, because the decoder keeps reading it; only a still image's
     * stream is closed here.
     */
    public void setImage(int resId) {
        InputStream is = this.getResources().openRawResource(resId);
        this.setGifDecoderImage(is);
        if (!this.isGif) {
            try {
                is.close();
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until the play thread has picked a frame, frame 0 of the decoder is drawn.
        if (this.bitmap == null && decoder != null) {
            this.bitmap = decoder.getFrame(0);
        }
        // With no image, the cover bitmap is drawn if there is one, without the padding offset.
        if (this.bitmap == null) {
            if (coverBitmap != null) {
                this.setDrawImage(this.coverBitmap);
                canvas.drawBitmap(coverBitmap, null, this.drawRect, paint);
            }
        } else {
            // Padding is applied by translating the canvas, and restoreToCount undoes the
            // translation for later drawing.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            canvas.translate((float)this.getPaddingLeft(), (float)this.getPaddingTop());
            this.setDrawImage(bitmap);
            canvas.drawBitmap(bitmap, null, this.drawRect, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Fits the bitmap to the view like a center crop: it fills one dimension and centres the
     * overflow of the other. For a 200 x 100 view and a 100 x 100 bitmap, needHeight is 200, so
     * the rect spans top -50 to bottom 150. For a 100 x 200 view, needWidth is 200, and the rect
     * spans left -50 to right 150.
     */
    private void setDrawImage(Bitmap bitmap) {
        int viewW = this.getWidth();
        int viewH = this.getHeight();
        int picW = bitmap.getWidth();
        int picH = bitmap.getHeight();
        int needHeight = viewW * picH / picW;
        int needWidth;
        if (needHeight < viewH) {
            needWidth = picW * viewH /  picH;
            int offset = (needWidth - viewW) / 2;
            this.drawRect.top = 0;
            this.drawRect.left = -offset;
            this.drawRect.bottom = viewH;
            this.drawRect.right = needWidth - offset;
        } else {
            // needWidth is reused here as the half of the vertical overflow cut off at the top.
            needWidth = (needHeight - viewH) / 2;
            this.drawRect.top = -needWidth;
            this.drawRect.left = 0;
            this.drawRect.bottom = needHeight - needWidth;
            this.drawRect.right = viewW;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pleft = this.getPaddingLeft();
        int pright = this.getPaddingRight();
        int ptop = this.getPaddingTop();
        int pbottom = this.getPaddingBottom();

        // The natural size comes from the decoder's width and height when a decoder exists,
        // otherwise from the bitmap, then the cover, and otherwise 1 x 1.
        int dw = 1;
        int dh = 1;
        if (this.decoder == null) {
            if(this.bitmap != null) {
                dw = this.bitmap.getWidth();
                dh = this.bitmap.getHeight();
            } else if (coverBitmap != null) {
                dw = this.coverBitmap.getWidth();
                dh = this.coverBitmap.getHeight();
            }
        } else {
            dw = this.decoder.width;
            dh = this.decoder.height;
        }
        dw += pleft + pright;
        dh += ptop + pbottom;
        dw = Math.max(dw, this.getSuggestedMinimumWidth());
        dh = Math.max(dh, this.getSuggestedMinimumHeight());
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int x;
        // An exact width with a looser height keeps the aspect ratio. For a 300 x 150 image and an
        // exact width of 600, x = 150 * 600 / 300 = 300, capped by any AT_MOST height. The dw != 0
        // checks avoid dividing by zero.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            if (heightSpecMode == MeasureSpec.EXACTLY) {
                this.setMeasuredDimension(widthSpecSize, heightSpecSize);
            } else if (heightSpecMode == MeasureSpec.AT_MOST) {
                x = 0;
                if(dw != 0) {
                    x = dh * widthSpecSize / dw;
                }

                this.setMeasuredDimension(widthSpecSize, x <= heightSpecSize ? x : heightSpecSize);
            } else {
                x = 0;
                if(dw != 0) {
                    x = dh * widthSpecSize / dw;
                }

                this.setMeasuredDimension(widthSpecSize, x);
            }
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            // This mirrors the case above: an exact height derives the width from the ratio,
            // capped by the AT_MOST width.
            if (heightSpecMode == MeasureSpec.EXACTLY) {
                x = 0;
                if(dh != 0) {
                    x = dw * heightSpecSize / dh;
                }

                this.setMeasuredDimension(x <= widthSpecSize ? x : widthSpecSize, heightSpecSize);
            } else if (heightSpecMode == MeasureSpec.AT_MOST) {
                x = dw;
                int y = dh;
                if(dw > widthSpecSize) {
                    x = widthSpecSize;
                }

                if (dh > heightSpecSize) {
                    y = heightSpecSize;
                }

                this.setMeasuredDimension(x, y);
            } else {
                x = dw;
                if(dw > widthSpecSize) {
                    x = widthSpecSize;
                }

                this.setMeasuredDimension(x, dh);
            }
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
            x = 0;
            if(dh != 0) {
                x = dw * heightSpecSize / dh;
            }

            this.setMeasuredDimension(x, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            x = dh;
            if(dh > heightSpecSize) {
                x = heightSpecSize;
            }

            this.setMeasuredDimension(dw, x);
        } else {
            this.setMeasuredDimension(dw, dh);
        }

    }

    /**
     * The mode cannot change while a decoder exists.
     */
    public void setGifImageType(DecodeMode type) {
        if (this.decoder == null) {
            this.decodeMode = type;
        }
    }

    public void setGifCallBack(GifCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public final void onDecoded(boolean ok, int status) {
        if(ok && this.decoder != null) {
            switch(this.decodeMode.ordinal()) {
                // SYNC_DECODER: status 1 shows frame 0, -1 only refreshes, and any other status
                // starts a play thread when playThread is null.
                case 1:
                    if(status == 1) {
                        this.bitmap = this.decoder.getFrame(0);
                        this.refresh();
                    } else if(status == -1) {
                        this.refresh();
                    } else if(this.playThread == null) {
                        this.playThread = new FrameThread();
                        this.playThread.start();
                    }
                    return;
                // COVER: status 1 shows frame 0 first. Status -1 animates when there are several
                // frames and otherwise just refreshes.
                case 2:
                    if(status == 1) {
                        this.bitmap = this.decoder.getFrame(0);
                        this.refresh();
                    } else if(status == -1) {
                        if(this.decoder.frameCount > 1) {
                            if(this.playThread == null) {
                                this.playThread = new FrameThread();
                                this.playThread.start();
                            }
                        } else {
                            this.refresh();
                        }
                    }
                    break;
                // WAIT_FINISH reacts only to -1. It refreshes and, when there is more than one
                // frame, starts a play thread; a single frame is then drawn by onDraw from frame
                // 0.
                case 0:
                    if(status == -1) {
                        this.refresh();
                        if(this.decoder.frameCount > 1) {
                            this.playThread = new FrameThread();
                            this.playThread.start();
                        }
                    }
            }
        }

    }

    /**
     * The message carries what 0, so the handler re-measures and redraws.
     */
    private void refresh() {
        if(this.handler != null) {
            Message m = this.handler.obtainMessage();
            this.handler.sendMessage(m);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing running stops the play thread at its next check. After this the view shows
        // something only when a new setImage sets running again and builds a new decoder or
        // bitmap.
        if(this.recycleOnDetach) {
            this.running = false;
            if(this.decoder != null) {
                this.decoder.release();
                this.decoder = null;
            }

            if(this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
                this.bitmap = null;
            }

            if(this.coverBitmap != null && !this.coverBitmap.isRecycled()) {
                this.coverBitmap.recycle();
                this.coverBitmap = null;
            }
        }

    }

    /**
     * Bytes are fetched through ImageLoader and passed to setImage(byte[]). A null result leaves
     * the current image as it is.
     */
    public void setImage(String url) {
        ImageLoader.getInstance(this.getContext()).loadImage(url, new ImageLoader.ImageLoadListener() {
            @Override
            public final void loadOver(String loadedUrl, byte[] data) {
                if(data != null) {
                    GifView.this.setImage(data);
                }

            }
        });
    }
}
