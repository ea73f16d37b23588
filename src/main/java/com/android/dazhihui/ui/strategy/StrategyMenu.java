/*
 * Shows a list of strategy menu entries handed over in the launching intent. The header title
 * comes from the "name_Mark" extra, and the rows come from the serialized "list" of StrategyItem
 * objects that StrategyProtocolScreen builds when the definitions reply has more than one entry.
 * The inner MenuAdapter reads the activity's items field directly, binds one row per entry, and
 * gives the first three rows fixed drawables by position. Tapping a row whose icon field is "1"
 * opens NewRobotMain with that row's name. Tapping any other row does nothing. A header tag of 0
 * finishes the activity.
 */
package com.android.dazhihui.ui.strategy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

/**
 * 交易策略菜单。
 */

public class StrategyMenu extends BaseActivity implements
        DzhHeader.HeaderClickListener ,DzhHeader.HeaderConfigListener{
    private DzhHeader header;
    private ListView listView;
    /**导航菜单名称标志*/
    private String mark;
    /**导航数据集合*/
    private ArrayList<StrategyItem> items;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.strategy_menu_layout);

        // The extras are read before the header is set up, since configureHeader takes its title
        // from mark. With no extras, mark and items stay null, so the list shows zero rows.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            mark = bundle.getString("name_Mark", "");
            // This is an unchecked cast of the ArrayList that StrategyProtocolScreen stores with
            // putSerializable under the same "list" key.
            items = (ArrayList<StrategyItem>) bundle.getSerializable("list");
        }

        header = (DzhHeader) findViewById(R.id.dzhHeader);
        listView = (ListView) findViewById(R.id.listview);
        header.setup(this,this);
        header.changeLookFace(LookFace.WHITE);

        MenuAdapter adapter = new MenuAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The header stores an Integer tag on each clicked view. Only tag 0 has an action here,
        // and the method returns false in every case.
        int id = ((Integer) v.getTag()).intValue();
        if (id == 0) {
            finish();
        }
        return false;
    }

    /**
     * The adapter is an inner class with no list of its own, so every method works on the
     * enclosing activity's items field as init left it.
     */
    final class MenuAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public final int getCount() {
            // A null list is reported as zero rows, so getView is never reached with a null items
            // field.
            return items != null ? items.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            // Inflated rows are recycled through a ViewHolder stored as the view's tag, so the
            // three child lookups happen only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(StrategyMenu.this).inflate(R.layout.strategy_menu_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
                holder.title = (TextView) convertView.findViewById(R.id.title_tv);
                holder.explain = (TextView) convertView.findViewById(R.id.explain_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final StrategyItem item = items.get(position);

            // -1 marks "no drawable" for positions past 2. Position 0 maps to strategy_menu_0, and
            // position 5 keeps -1.
            int icon = -1;
            // Only the first three rows get a drawable; later rows show no image.
            switch (position) {
                case 0:
                    icon = R.drawable.strategy_menu_0;
                    break;
                case 1:
                    icon = R.drawable.strategy_menu_1;
                    break;
                case 2:
                    icon = R.drawable.strategy_menu_2;
                    break;
            }

            if (icon != -1) {
                holder.icon.setImageResource(icon);
            } else {
                // The image is cleared explicitly because a recycled view may still show an
                // earlier row's drawable. For example, a view first used at position 0 and reused
                // at position 5 would otherwise keep strategy_menu_0.
                holder.icon.setImageDrawable(null);
            }
            holder.title.setText(item.name);
            holder.explain.setText(item.depict);

            // The listener is replaced on every bind so that a recycled view always acts on the
            // item captured for its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The icon field is compared as text. For example, an item with icon "1" and
                    // name "A" starts NewRobotMain with name_Mark "A", while icon "" does nothing.
                    if (item.icon.equals("1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name_Mark", item.name);
                        startActivity(NewRobotMain.class, bundle);
                    }
                }
            });
            return convertView;
        }

        final class ViewHolder {
            ImageView icon;
            TextView title;
            TextView explain;
        }
    }

    @Override
    public final void configureHeader(Context c, DzhHeader.HeaderConfig config) {
        // Header style 40: a title with the back button.
        config.flags = 40;
        // The title is whatever init read from "name_Mark", or null when the activity was started
        // without extras.
        config.title = this.mark;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // This replaces the header reference that init obtained with findViewById.
        this.header = header;
    }
}
