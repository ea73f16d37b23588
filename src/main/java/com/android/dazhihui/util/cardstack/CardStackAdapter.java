package com.android.dazhihui.util.cardstack;

import android.content.Context;
import android.database.DataSetObservable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a {@link CardStackView} its cards: {@link #displayItems} are the items shown, one card
 * each, made by {@link #createViewHolder} (of the view type {@link #getLayoutResId}) and filled by
 * {@link #bindViewHolder}. After changing displayItems, call dataObserver.notifyChanged().
 */
public abstract class CardStackAdapter {
    protected final Context mContext;
    protected final LayoutInflater inflater;
    public final List<Object> displayItems = new ArrayList<Object>();
    public final DataSetObservable dataObserver = new DataSetObservable();

    public CardStackAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return displayItems.size();
    }

    public Object getItem(int position) {
        return displayItems.get(position);
    }

    /** The view type of the cards: the layout of a card. */
    public abstract int getLayoutResId();

    protected abstract CardStackView.CardStackViewHolder createViewHolder(ViewGroup parent, int viewType);

    public abstract void bindViewHolder(Object item, CardStackView.CardStackViewHolder holder);
}
