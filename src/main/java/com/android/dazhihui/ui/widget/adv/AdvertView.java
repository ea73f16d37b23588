/*
 * Shows the advert for one position code, read from the AdvertVo held by the AdvertManager
 * singleton. onAdvertResume compares that shared data with what the banner holds and calls
 * onAdvertLoaded for new data or onAdvertRefresh when the position is gone. showItem displays the
 * current item as a picture, fetched on a background thread, or as a text line. The nextItem
 * runnable, posted through scheduleNext, steps through several items on a timer. The paused flag,
 * the shared closedAdverts map and the shown field decide whether it rotates and can be seen, and
 * an optional listener hears each show or hide.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.mall.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.screen.LookFace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.graphics.Color;

/**
 * An advert banner for one advert position (its code): shows the position's items from the shared
 * advert list one after another (a picture, or a line of text), opens the link of the item tapped,
 * and hides itself when closed or when the position has no advert.
 */
public class AdvertView extends FrameLayout implements AdvertCallback, View.OnClickListener {

    /** Lets a host style the text line of a text advert. */
    public interface CustomTextAdStyle {
        void applyTextStyle(TextView textView, LookFace lookFace);
    }

    /** State 1: an advert is shown; state 2: the banner is hidden. */
    public interface OnAdvertStateChangeListener {
        void onStateChanged(int state);
    }

    public static final int STATE_SHOWN = 1;
    public static final int STATE_HIDDEN = 2;

    /**
     * Position code passed to AdvertVo.getAdvert to find this banner's advert.
     */
    public int position = 0;
    /** When set, a refresh of all adverts does not resume this one. */
    public boolean resumeDisabled = false;
    /** Whether the host lets the banner be seen. */
    public boolean shown = true;

    /**
     * Advert held now; null means none, so the next resume takes any data for the position as new.
     */
    private AdvertVo.AdvertData advert;
    /**
     * Index of the shown item; currentItem reads it modulo the list size.
     */
    private int itemIndex = 0;
    private final ImageView imageView;
    private final TextView textView;
    private final ImageButton closeButton;
    private CustomTextAdStyle textStyle;
    private OnAdvertStateChangeListener stateListener;
    /**
     * A resource id of 0 means the background is left as it is.
     */
    private int blackBgRes = 0;
    private int whiteBgRes = 0;
    /**
     * Set by onAdvertPause; both nextItem and scheduleNext stop rotating while it is true.
     */
    private boolean paused = false;

    private final Runnable nextItem = new Runnable() {
        @Override
        public void run() {
            if (advert != null && advert.advList != null && advert.advList.size() > 1 && !paused) {
                // Wraps round: with three items, index 2 goes back to 0.
                itemIndex = (itemIndex + 1) % advert.advList.size();
                showItem();
                // Re-posts itself, so the rotation continues until a callback removes it.
                scheduleNext();
            }
        }
    };

    public AdvertView(Context context) {
        this(context, null);
    }

    public AdvertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Image and text share the frame and showItem makes only one visible; the banner starts GONE
     * until an advert is shown.
     */
    public AdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        closeButton = new ImageButton(context);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageResource(R.drawable.icon_close_advert);
        int size = getResources().getDimensionPixelSize(R.dimen.dip20);
        addView(closeButton, new LayoutParams(size, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAdvert();
            }
        });
        // A tap anywhere on the banner, other than the close button, opens the current item's
        // link.
        setOnClickListener(this);
        setVisibility(View.GONE);
    }

    public ImageButton getAdvCloseButton() {
        return closeButton;
    }

    public void setOnAdvertStateChangeListener(OnAdvertStateChangeListener listener) {
        this.stateListener = listener;
    }

    public void setCustomTextAdStyle(CustomTextAdStyle style) {
        this.textStyle = style;
    }

    /** Colour resources of a text advert's background in the black and in the white look. */
    public void setColors(int blackBgRes, int whiteBgRes) {
        this.blackBgRes = blackBgRes;
        this.whiteBgRes = whiteBgRes;
        refresh();
    }

    /** Binds the banner to the advert position with this code and shows what the list holds for it. */
    public void setAdvCode(int code) {
        this.position = code;
        // Clearing the held advert makes onAdvertResume treat the position's data as new and show
        // it from the first item.
        this.advert = null;
        onAdvertResume();
    }

    public AdvertVo.AdvertData getAdvert() {
        return advert;
    }

    /** Shows the current item again with the current look. */
    public void refresh() {
        if (advert != null) {
            showItem();
        }
    }

    @Override
    public void onAdvertLoaded(AdvertVo.AdvertData ad) {
        // Cancels a pending step first, so an old timer never advances the new data.
        removeCallbacks(nextItem);
        this.advert = ad;
        this.itemIndex = 0;
        // Nothing to show, or this advert was closed: the banner hides instead.
        if (ad == null || ad.advList == null || ad.advList.isEmpty() || isClosed(ad)) {
            hide();
            return;
        }
        showItem();
        scheduleNext();
    }

    @Override
    public void onAdvertFailed() {
        removeCallbacks(nextItem);
        // Drops the advert without changing visibility.
        this.advert = null;
    }

    @Override
    public void onAdvertShown() {
        removeCallbacks(nextItem);
    }

    @Override
    public void onAdvertRefresh() {
        removeCallbacks(nextItem);
        this.advert = null;
        hide();
    }

    @Override
    public void onAdvertClicked(AdvertVo.AdvertData data) {
        // Reloads with the given data, restarting at the first item.
        onAdvertLoaded(data);
    }

    @Override
    public void onAdvertPause() {
        paused = true;
        removeCallbacks(nextItem);
    }

    /**
     * Reads this position's advert from the shared list (asking for the list when there is none):
     * a new one is shown, a gone one hidden.
     */
    @Override
    public void onAdvertResume() {
        paused = false;
        AdvertVo vo = AdvertManager.getInstance().advertVo;
        if (vo == null) {
            // no list yet: ask for it; its arrival resumes the banners again
            AdvertManager.getInstance().requestAdvert();
            return;
        }
        // A list without data leaves the banner as it is.
        if (vo.data == null) {
            return;
        }
        AdvertVo.AdvertData data = vo.getAdvert(position);
        if (data == null) {
            // The position has no advert: hides only if something was shown.
            if (advert != null) {
                onAdvertRefresh();
            }
        } else if (advert == null || !TextUtils.equals(advert.vs, data.vs)) {
            onAdvertLoaded(data);
        } else if (!isClosed(advert)) {
            scheduleNext();
        }
    }

    /** Opens the link of the item shown. */
    @Override
    public void onClick(View v) {
        AdvertVo.AdvItem item = currentItem();
        if (item == null || TextUtils.isEmpty(item.callurl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.callurl));
        if (!(getContext() instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for this link
        }
    }

    private AdvertVo.AdvItem currentItem() {
        if (advert == null || advert.advList == null || advert.advList.isEmpty()) {
            return null;
        }
        // The modulo keeps the index inside the list even if the list is shorter than the index.
        return advert.advList.get(itemIndex % advert.advList.size());
    }

    private static String closeKey(AdvertVo.AdvertData ad) {
        // Joins vs and pcode, so a changed vs gives a new key and a closed advert can show again.
        return ad.vs + ad.pcode;
    }

    private static boolean isClosed(AdvertVo.AdvertData ad) {
        // The map lives in the singleton, so closing one banner also hides every banner whose
        // advert has the same key.
        return AdvertManager.getInstance().closedAdverts.containsKey(closeKey(ad));
    }

    /** The close button: the advert stays closed for this run. */
    private void closeAdvert() {
        if (advert != null) {
            // With no advert there is nothing to record, but the banner still hides.
            AdvertManager.getInstance().closedAdverts.put(closeKey(advert), true);
        }
        removeCallbacks(nextItem);
        hide();
    }

    private void scheduleNext() {
        removeCallbacks(nextItem);
        // Rotation needs at least two items and an unpaused banner.
        if (advert == null || advert.advList == null || advert.advList.size() < 2 || paused) {
            return;
        }
        int seconds = 5;
        try {
            // A value that does not parse keeps the default of five seconds.
            seconds = Integer.parseInt(advert.intervals);
        } catch (Exception e) {
            // no interval given: five seconds
        }
        // At least one second: "0" or a negative number still waits 1000 ms, "3" waits 3000 ms.
        postDelayed(nextItem, Math.max(seconds, 1) * 1000L);
    }

    private void showItem() {
        AdvertVo.AdvItem item = currentItem();
        if (item == null) {
            hide();
            return;
        }
        // Close type "0" hides the close button; any other value shows it.
        closeButton.setVisibility("0".equals(advert.closetype) ? View.GONE : View.VISIBLE);
        if (item.img != null && !item.img.isEmpty()) {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // Only the first picture of the item is used.
            loadImage(item.img.get(0), item);
        } else {
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(item.text);
            // Text background follows the app's current look.
            int bgRes = AppConfig2.getInstance().lookFace == LookFace.WHITE ? whiteBgRes : blackBgRes;
            if (bgRes != 0) {
                setBackgroundColor(getResources().getColor(bgRes));
            }
            if (textStyle != null) {
                textStyle.applyTextStyle(textView, AppConfig2.getInstance().lookFace);
            }
        }
        // The listener hears STATE_SHOWN even when shown is false and the banner stays gone.
        setVisibility(shown ? View.VISIBLE : View.GONE);
        if (stateListener != null) {
            stateListener.onStateChanged(STATE_SHOWN);
        }
    }

    private void hide() {
        setVisibility(View.GONE);
        if (stateListener != null) {
            stateListener.onStateChanged(STATE_HIDDEN);
        }
    }

    /** Reads the picture in the background and shows it if the item is still the one shown. */
    private void loadImage(final String address, final AdvertVo.AdvItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = readBitmap(address);
                if (bitmap == null) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Same-object check: a picture that arrives after the item has changed is
                        // dropped; post runs this on the UI thread.
                        if (currentItem() == item) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "advert-image").start();
    }

    /**
     * Returns null on a non-200 reply, any exception or undecodable bytes; connect and read each
     * wait at most five seconds.
     */
    private static Bitmap readBitmap(String address) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4 KB pieces until read reports the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including early returns and exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
