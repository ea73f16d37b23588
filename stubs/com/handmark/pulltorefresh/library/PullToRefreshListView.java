package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Stands in for the pull-to-refresh library's PullToRefreshListView: a ListView whose touch
 * over-scroll past the top or the bottom counts as a pull. As the library's list, it holds its pull
 * header as the ListView's first (unselectable) header row, so an item click's position counts it.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context) {
            @Override
            protected boolean overScrollBy(int dx, int dy, int sx, int sy, int rx, int ry, int mx, int my, boolean touch) {
                if (touch && dy != 0) {
                    onPulled(dy < 0);
                }
                return super.overScrollBy(dx, dy, sx, sy, rx, ry, mx, my, touch);
            }
        };
        list.setId(android.R.id.list);
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }
}
