/*
 * Shows a horizontal row of selectable text tabs, plus a title area and a dismissible explanation
 * strip. setChilds fills the shared item list that the inner adapter binds. Tapping a tab, or
 * calling setSelected, changes the adapter's selectedPosition and rebinds every tab so the colours
 * follow the selection. Tab taps and scroll-state changes are reported to the IndicatorListener
 * installed through setIndexInter. setTheme swaps the backgrounds and colours for the white or the
 * black LookFace and rebinds the tabs to match.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

public class USHKIndicatorLayout extends LinearLayout implements View.OnClickListener {
    private TextView explainText;
    private LinearLayout bgLayout;
    private RelativeLayout titleLayout;
    private LinearLayout ahTitleLayout;
    RecyclerView recyclerView;
    CenterLayoutManager layoutManager;
    private View bottomLine;
    private RelativeLayout explainLayout;
    private Context context;
    private List<IndicatorItem> items;
    private IndicatorAdapter adapter;
    private LookFace theme = LookFace.BLACK;
    private boolean showTitle = true;
    /**
     * Static, so it is shared by every instance; once one instance's delete button clears it,
     * instances built afterwards start with the explanation hidden.
     */
    public static boolean showExplain = true;
    IndicatorListener listener;
    public USHKIndicatorLayout(Context context) {
        this(context, null);
    }

    public USHKIndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public USHKIndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.market_new_uskh_header_indicator, this);
        bgLayout = (LinearLayout) view.findViewById(R.id.ll_bg);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
        ahTitleLayout = (LinearLayout) view.findViewById(R.id.rl_ah_title);
        explainText = (TextView) view.findViewById(R.id.explain_tv);
        explainLayout = (RelativeLayout) view.findViewById(R.id.rl_explain);
        bottomLine = view.findViewById(R.id.bottom_line);
        // The delete button is handled in onClick, which hides the strip and clears showExplain.
        view.findViewById(R.id.img_delete).setOnClickListener(this);
        if (!showExplain) {
            explainLayout.setVisibility(View.GONE);
        }
        // Lays the tabs out horizontally in normal order; the same manager later runs the smooth
        // scroll after a tab tap.
        layoutManager = new CenterLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll-state change (start, settle, stop) reports the first visible child
                // through getPositionAndOffset.
                if (recyclerView.getLayoutManager() != null) {
                    getPositionAndOffset();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // This list object is the one the adapter holds, so setChilds can add to it and then
        // notify the adapter.
        items = new ArrayList<IndicatorItem>();
        adapter = new IndicatorAdapter(this.context, items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends to the existing items rather than replacing them, so calling it twice shows both
     * sets; an empty array adds nothing but still rebinds.
     */
    public void setChilds(String[] names) {
        for (int i = 0; i < names.length; i++) {
            IndicatorItem item = new IndicatorItem(names[i]);
            if (i == 0)
                item.selected = 1;
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only moves the highlight and rebinds; it neither scrolls the row nor notifies the listener,
     * and it does not check the index against the item count.
     */
    public void setSelected(int index) {
        adapter.selectedPosition = index;
        adapter.notifyDataSetChanged();
    }

    public void setType(String type) {
        // When titles are turned off the call returns early and leaves the title layouts as
        // setShowTitle left them.
        if (!showTitle) return;
        // fails on a null type
        type.hashCode();
        // The plain title is shown and the AH title is hidden, whatever the type value is.
        titleLayout.setVisibility(VISIBLE);
        ahTitleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_delete:
                explainLayout.setVisibility(GONE);
                showExplain = false;
                break;
        }
    }

    /**
     * The selection lives here as an index, not in the items, so exactly one position is
     * highlighted at a time.
     */
    public final class IndicatorAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<IndicatorItem> items;
        public int selectedPosition = 0;

        public IndicatorAdapter(Context context, List<IndicatorItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.market_index_indicator_textview,
                    parent, false);
            return new IndicatorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final IndicatorViewHolder viewHolder = (IndicatorViewHolder) holder;
            // Reads the outer layout's list, which is the same object passed to this adapter's
            // constructor.
            final IndicatorItem item = USHKIndicatorLayout.this.items.get(position);
            viewHolder.textView.setText(item.text);

            // The selected tab gets its own background drawable per theme, while unselected tabs
            // use the plain drawable for that theme.
            if (selectedPosition == position) {
                if (theme == LookFace.WHITE) {
                    viewHolder.textView.setTextColor(Color.parseColor("#3E6AC5"));
                    viewHolder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_selected_bg);
                } else {
                    viewHolder.textView.setTextColor(Color.parseColor("#3E6AC5"));
                    viewHolder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_selected_black_bg);
                }
            } else {
                if (theme == LookFace.WHITE) {
                    viewHolder.textView.setTextColor(Color.parseColor("#666666"));
                    viewHolder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_bg);
                } else {
                    viewHolder.textView.setTextColor(Color.parseColor("#3E6AC5"));
                    viewHolder.textView.setBackgroundResource(R.drawable.shape_ushk_indicator_text_black_bg);
                }
            }

            viewHolder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps run in this order: record the tapped position, report its text, rebind
                    // so the old highlight clears, then scroll the tab into view with a fresh
                    // State.
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onItemClick(item.text);
                    }
                    adapter.notifyDataSetChanged();
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards a null list by reporting no tabs.
            if (items == null)
                return 0;

            return items.size();
        }
    }

    public final class IndicatorItem {
        public String text;
        public int selected;

        public IndicatorItem(String text) {
            this.text = text;
        }
    }

    public final class IndicatorViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public IndicatorViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Reports the first child's left edge and that child's adapter position; both are 0 when no
     * child is laid out.
     */
    private void getPositionAndOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) (recyclerView.getLayoutManager());
        View firstChild = layoutManager.getChildAt(0);
        int firstItem = 0;
        int itemOffset = 0;
        if (firstChild != null) {
            // Left edge and adapter position are taken from the child at index 0 of the laid-out
            // views.
            firstItem = firstChild.getLeft();itemOffset = layoutManager.getPosition(firstChild);
        }
        if (listener != null) {
            listener.onScrolled(firstItem, itemOffset);
        }
    }

    public final void scrollToPositionWithOffset(int position, int offset) {
        // Negative positions and a missing layout manager are ignored; too-large positions go to
        // the manager unchecked.
        if (recyclerView.getLayoutManager() == null || position < 0) {
            return;
        }
        ((LinearLayoutManager) (recyclerView.getLayoutManager())).scrollToPositionWithOffset(position,
                offset);
    }

    /**
     * Non-white themes, not only BLACK, take the black branch.
     */
    public final void setTheme(LookFace theme) {
        this.theme = theme;
        if (this.theme == LookFace.WHITE) {
            bgLayout.setBackgroundResource(
                    R.drawable.theme_white_selfstock_item_bg);
            explainText.setTextColor(context.getResources().getColor(R.color.gray66));
            bottomLine.setBackgroundColor(context.getResources().getColor(R.color.theme_white_market_divider_line));
        } else {
            bgLayout.setBackgroundResource(
                    R.drawable.theme_black_selfstock_item_bg);
            explainText.setTextColor(Color.parseColor("#8B9CB5"));
            bottomLine.setBackgroundColor(context.getResources().getColor(R.color.theme_black_market_divider_line));
        }
        // Rebinding lets onBindViewHolder pick up the new theme colours for every tab.
        adapter.notifyDataSetChanged();
    }

    public interface IndicatorListener {
        void onItemClick(String text);
        void onScrolled(int position, int offset);
    }

    public void setIndexInter(IndicatorListener listener) {
        this.listener = listener;
    }

    /**
     * Passing false hides both title layouts and the bottom line; passing true later re-enables
     * setType but does not make the bottom line visible again.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        if (!showTitle) {
            titleLayout.setVisibility(GONE);
            ahTitleLayout.setVisibility(GONE);
            bottomLine.setVisibility(GONE);
        }
    }
}
