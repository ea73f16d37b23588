/*
 * Decodes downloaded banner bytes into a bitmap, resizes the fragment's ad strip so the image
 * fills the screen width at its own aspect ratio, and shows the bitmap only if the holder's image
 * view still carries the requested URL as its tag.
 */
package com.android.dazhihui.ui.screen.stock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RelativeLayout;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.Functions;

import java.io.ByteArrayInputStream;

final class BannerLoadCallback implements ImageLoader.ImageLoadListener {
    private final StaticHomeFragment.AdvAdapter holder;
    private final StaticHomeFragment.AdvAdapter.AdvViewHolder itemHolder;

    BannerLoadCallback(StaticHomeFragment.AdvAdapter holder2, StaticHomeFragment.AdvAdapter.AdvViewHolder itemHolder2) {
        this.holder = holder2;
        this.itemHolder = itemHolder2;
    }

    @Override
    public final void loadOver(String url, byte[] b) {
        Bitmap bm = null;
        StaticHomeFragment.AdvAdapter advAdapter = this.holder;
        StaticHomeFragment.AdvAdapter.AdvViewHolder advViewHolder = this.itemHolder;
        // Null bytes, or bytes BitmapFactory cannot decode, leave bm null, and then neither the
        // layout nor the image changes.
        if (b != null) {
            bm = BitmapFactory.decodeStream(new ByteArrayInputStream(b));
        }
        if (bm != null) {
            int height = bm.getHeight();
            int width = bm.getWidth();
            new StringBuilder("imgHeight = ").append(height).append(",imgWidth = ").append(width);
            Functions.debugLog();
            // scale the banner height to the full screen width
            int height2 = (AppConfig2.getInstance().screenWidth * height) / width;
            // The -1 width fills the parent. The strip is resized before the tag check, so even a
            // result for a rebound holder changes its height.
            advAdapter.fragment.adFlow.setLayoutParams(new RelativeLayout.LayoutParams(-1, height2));
            // A recycled holder may have been rebound to another URL since the load began, so a
            // stale bitmap is dropped here.
            if (url.equals(advViewHolder.image.getTag())) {
                advViewHolder.image.setImageBitmap(bm);
            }
        }
    }
}
