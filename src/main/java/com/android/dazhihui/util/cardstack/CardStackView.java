package com.android.dazhihui.util.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scrolling stack of cards, one for each item of its {@link CardStackAdapter}. Each card but the
 * first lies over the lower part of the one above it, leaving that one's head in sight; a tap on a
 * card opens it out (the cards after it move down to show it whole), a second tap closes it.
 */
public class CardStackView extends ScrollView {

    /** Holds the view of one card. */
    public static class CardStackViewHolder {
        public final View itemView;

        public CardStackViewHolder(View view) {
            itemView = view;
        }
    }

    private final LinearLayout container;
    private CardStackAdapter adapter;
    private int openIndex = -1;
    /** How much of a card stays in sight under the next one, in px. */
    private final int headHeight;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headHeight = (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(CardStackAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.dataObserver.unregisterObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.dataObserver.registerObserver(observer);
        }
        rebuild();
    }

    public CardStackAdapter getAdapter() {
        return adapter;
    }

    /** The number of cards shown. */
    public int getCardCount() {
        return container.getChildCount();
    }

    private void rebuild() {
        container.removeAllViews();
        openIndex = -1;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CardStackViewHolder holder = adapter.createViewHolder(container, adapter.getLayoutResId());
            adapter.bindViewHolder(adapter.getItem(i), holder);
            final int index = i;
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openIndex = openIndex == index ? -1 : index;
                    requestLayout();
                }
            });
            container.addView(holder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each card after the first goes up over the one above, except below the open card.
        for (int i = 0; i < container.getChildCount(); i++) {
            View card = container.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) card.getLayoutParams();
            int top = 0;
            if (i > 0 && i - 1 != openIndex) {
                View above = container.getChildAt(i - 1);
                above.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                top = -Math.max(0, above.getMeasuredHeight() - headHeight);
            }
            if (lp.topMargin != top) {
                lp.topMargin = top;
                card.setLayoutParams(lp);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
