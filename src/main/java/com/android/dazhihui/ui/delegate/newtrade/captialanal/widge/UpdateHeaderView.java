/*
 * Header strip that shows a looping GIF while loading. Once showUpdated is called it swaps to an
 * updated layout showing the given time, and 1.5 s later asks its listener to refresh.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.util.ImageUtil;

import pl.droidsonroids.gif.GifImageView;

public class UpdateHeaderView extends LinearLayout {

    private LinearLayout updateLayout;
    public LinearLayout updatingLayout;
    public LinearLayout updatedLayout;

    private GifImageView loadingGif;

    private TextView updateTimeText;

    private RefreshListener refreshListener;

    public Handler refreshHandler;

    public UpdateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.update_header_layout, this);
        updateLayout = (LinearLayout) findViewById(R.id.ll_update);
        loadingGif = (GifImageView) findViewById(R.id.gifview);
        updatingLayout = (LinearLayout) findViewById(R.id.ll_updating);
        updatedLayout = (LinearLayout) findViewById(R.id.ll_updated);
        updateTimeText = (TextView) findViewById(R.id.tv_updatetime);

        // Sets the animated loading image shown in the updating layout.
        ImageUtil.setResource(loadingGif, R.drawable.captial_analysis_loading);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }


    /**
     * 显示更新完成
     *
     * @param dateTime 更新时间
     */
    public final void showUpdated(String dateTime) {
        updatingLayout.setVisibility(GONE);
        updatedLayout.setVisibility(VISIBLE);
        updateTimeText.setText(dateTime);

        // A new Handler is made on each call, bound to the calling thread's Looper, so showUpdated
        // must run on a thread that has one, normally the UI thread. The public field is replaced
        // each time.
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
        // Message 0 arrives after 1500 ms and triggers onRefresh, if a listener has been set by
        // then.
        refreshHandler.sendEmptyMessageDelayed(0, 1500);
    }

    public interface RefreshListener {
        public abstract void onRefresh();
    }
}
