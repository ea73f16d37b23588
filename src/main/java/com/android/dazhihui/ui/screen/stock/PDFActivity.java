/*
 * init reads the address and starts LoadTask, which downloads the file on a background thread into
 * the cache directory. onPostExecute, back on the main thread, passes the file to showPages, which
 * renders each page into a bitmap and stacks one ImageView per page in pagesLayout. A failed
 * download, an unreadable file and running out of memory all end in the same failure toast, and
 * nothing is drawn once the activity is finishing.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a PDF document (a fund's notice, its contract) page under page: the address comes as extra
 * "PDF_URL", the file is fetched into the cache and its pages drawn by the system's PDF renderer.
 */
public class PDFActivity extends BaseActivity
        implements DzhHeader.HeaderConfigListener, DzhHeader.HeaderClickListener {
    /**
     * Gets one ImageView per page, in page order.
     */
    private LinearLayout pagesLayout;
    private String url;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.pdf_layout);
        DzhHeader header = (DzhHeader) findViewById(R.id.pdf_header);
        header.setup(this, this);
        pagesLayout = (LinearLayout) findViewById(R.id.pdf_pages);
        url = getIntent().getStringExtra("PDF_URL");
        // Without the extra nothing is fetched and the page stays empty.
        if (url != null) {
            new LoadTask().execute(url);
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        config.title = "文件阅读";
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        // The instanceof check lets a view without an Integer tag fall through to false, leaving
        // the click unhandled.
        if (view.getTag() instanceof Integer && (Integer) view.getTag() == DzhHeader.TAG_LEFT) {
            finish();
            return true;
        }
        return false;
    }

    /** Draws each page of the file into the list, as wide as the screen. */
    private void showPages(File file) throws Exception {
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer;
        // If the file is not a readable PDF, the descriptor is closed here, since the finally
        // below covers only a renderer that exists.
        try {
            renderer = new PdfRenderer(fd);
        } catch (Exception e) {
            fd.close();
            throw e;
        }
        try {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next opens, as the renderer allows one open page
                // at a time.
                PdfRenderer.Page page = renderer.openPage(i);
                // Scaled to screen width, keeping the page's ratio: width 1080 and a 612 by 792
                // page give 1080*792/612 = 1397 by integer division. Both max calls avoid dividing
                // by zero and a zero-height bitmap.
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The renderer draws only the page's content, so the white fill gives it a paper
                // background instead of transparency.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pagesLayout.addView(image);
            }
        } finally {
            renderer.close();
            fd.close();
        }
    }

    private final class LoadTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            try {
                // Named by the address's hash, so the same address writes to the same file,
                // overwriting the earlier copy.
                File file = new File(getCacheDir(), "pdf_" + Integer.toHexString(params[0].hashCode()) + ".pdf");
                HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                    conn.disconnect();
                }
                return file;
            } catch (Exception e) {
                // Any failure, network or file, becomes null, which onPostExecute turns into the
                // failure toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // A closing activity does not render.
            if (isFinishing()) {
                return;
            }
            try {
                if (file == null) {
                    // Sends a failed download through the same catch as a render error.
                    throw new IllegalStateException();
                }
                showPages(file);
            } catch (Exception e) {
                Toast.makeText(PDFActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
            } catch (OutOfMemoryError e) {
                // the document's pages don't fit in memory: those drawn are let go
                pagesLayout.removeAllViews();
                Toast.makeText(PDFActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
