package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * One grid of the more-functions screen: each function's icon and name; a tap opens its link, or
 * the screen of its function id when it has none.
 */
public class FunctionGridAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private List<FunctionItemInfo> items = new ArrayList<>();

    public FunctionGridAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FunctionItemInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.functions_item, parent, false);
        FunctionItemInfo item = items.get(position);
        ((TextView) view.findViewById(R.id.tvFunction)).setText(item.getFunname());
        ImageView icon = (ImageView) view.findViewById(R.id.imgIcon);
        if ("-1".equals(item.getSgamer())) {
            // sgamer -1: imgurl names a drawable of the app
            icon.setImageResource(context.getResources().getIdentifier(item.getImgurl(), "drawable", context.getPackageName()));
        } else if (!TextUtils.isEmpty(item.getImgurl())) {
            ImageLoader.getInstance(context).displayImage(item.getImgurl(), icon);
        } else {
            icon.setImageDrawable(null);
        }
        view.setTag(item);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        FunctionItemInfo item = (FunctionItemInfo) v.getTag();
        String funId = item.getFunid();
        int id = TextUtils.isEmpty(funId) || !TextUtils.isDigitsOnly(funId) ? 0 : Integer.parseInt(funId);
        if (!StockNavigator.openFunction(context, id, item) && id != 0) {
            StockNavigator.openScreen(context, null, id);
        }
    }
}
