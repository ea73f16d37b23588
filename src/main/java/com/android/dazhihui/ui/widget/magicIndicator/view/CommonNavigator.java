/*
 * Builds a horizontal row of tab titles from an adapter, lays the adapter's indicator over it, and
 * keeps both in step with the selected page. setAdapter, and every notifyDataSetChanged of the
 * registered adapter, call build. build clears all children, recreates the titles and the
 * indicator, then reapplies the stored selection. After each layout, when there is an indicator,
 * onLayout measures every title's box and its text's width and hands both lists to it, so the
 * indicator draws from the positions of the last layout.
 */
package com.android.dazhihui.ui.widget.magicIndicator.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles from a {@link CommonNavigatorAdapter} with the adapter's indicator drawn
 * over it; the selected title and the indicator follow {@link #onPageSelected}.
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private int selected;

    /**
     * This observer is registered only on the current adapter; setAdapter unregisters it from the
     * old one first, so that adapter's changes no longer rebuild this view.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        build();
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    void build() {
        removeAllViews();
        titleContainer.removeAllViews();
        titles.clear();
        indicator = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            if (title instanceof View) {
                View view = (View) title;
                // A title whose own layout params carry a positive width keeps that width; any
                // other shares the leftover row space equally by weight 1. For example, three such
                // titles in a 900 px row get 300 px each.
                LinearLayout.LayoutParams lp = view.getLayoutParams() != null && view.getLayoutParams().width > 0
                        ? new LinearLayout.LayoutParams(view.getLayoutParams().width, ViewGroup.LayoutParams.MATCH_PARENT)
                        : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                titleContainer.addView(view, lp);
            }
        }
        // The row goes in before the indicator, so the indicator is drawn over the titles.
        addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A stored selection past the new count falls back to 0, for example tab 4 of five after a
        // rebuild to three tabs.
        if (selected >= count) {
            selected = 0;
        }
        onPageSelected(selected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            return;
        }
        List<Rect> boxes = new ArrayList<>();
        List<Rect> contents = new ArrayList<>();
        // Boxes follow the row's children, which hold only the titles that are Views, so their
        // indexes match page positions only while every title is a View.
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View v = titleContainer.getChildAt(i);
            Rect box = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            boxes.add(box);
            TextView text = findText(v);
            if (text != null) {
                int w = (int) text.getPaint().measureText(text.getText().toString());
                int center = box.centerX();
                // The text box is centred on the title box at the measured text width: a box of
                // 0..300 with 120 px of text gives 90..210, at full height.
                contents.add(new Rect(center - w / 2, box.top, center + w / 2, box.bottom));
            } else {
                contents.add(new Rect(box));
            }
        }
        indicator.onPositionDataProvide(boxes, contents);
    }

    /**
     * A depth-first search that returns the first TextView in the title's tree, or null if there
     * is none.
     */
    private static TextView findText(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findText(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public void onPageSelected(int position) {
        selected = position;
        for (int i = 0; i < titles.size(); i++) {
            if (i == position) {
                titles.get(i).onSelected(i, titles.size());
            } else {
                titles.get(i).onDeselected(i, titles.size());
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public IPagerTitleView getPagerTitleView(int index) {
        return index >= 0 && index < titles.size() ? titles.get(index) : null;
    }
}
