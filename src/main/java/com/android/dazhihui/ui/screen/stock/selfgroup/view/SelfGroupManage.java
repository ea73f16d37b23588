/*
 * A screen that lists the stock groups held by the SelfGroupManager singleton as rows, each with
 * delete and edit icons shown only while the edit toggle is selected. init builds the themed
 * layout, registers a local receiver that rebuilds the rows when a self-group change broadcast
 * arrives, and starts in edit mode; onDestroy unregisters that receiver. refreshGroups recreates
 * every row and the parallel icon arrays, then updateItemVisibility applies the edit state to
 * them.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DrawableUtils;

import java.util.List;

public class SelfGroupManage extends BaseActivity implements DzhHeader.HeaderConfigListener {
  /**
   * This array runs parallel to editIcons: slot i - 1 holds the icons of group i. Both are null
   * when there is no second group.
   */
  private ImageView[] deleteIcons = null;
  private ImageView[] editIcons = null;
  /**
   * Its selected state is the edit-mode flag that updateItemVisibility reads.
   */
  TextView editView;
  private DzhHeader header;
  private LinearLayout mainLayout;
  private LinearLayout groupContainer;
  private View divider1;
  private View divider2;
  private View divider3;
  private TextView selfTab;
  private TextView capitalTab;
  private FrameLayout headLayout;
  private TextView myTab;
  private BroadcastReceiver groupChangedReceiver;

  @Override
  protected void init(Bundle savedInstanceState) {
    this.setContentView(R.layout.self_group_manage_layout);
    this.mainLayout = (LinearLayout) this.findViewById(R.id.llMain);
    this.groupContainer = (LinearLayout) this.findViewById(R.id.ll);
    this.editView = (TextView) this.findViewById(R.id.tvEdit);
    this.divider1 = this.findViewById(R.id.v1);
    this.divider2 = this.findViewById(R.id.v2);
    this.divider3 = this.findViewById(R.id.v3);
    this.selfTab = (TextView) this.findViewById(R.id.tvSelf);
    this.capitalTab = (TextView) this.findViewById(R.id.tvCapital);
    this.headLayout = (FrameLayout) this.findViewById(R.id.flHead);
    this.myTab = (TextView) this.findViewById(R.id.tvMy);
    this.editView.setOnClickListener(new EditToggleClick(this));
    this.header = (DzhHeader) this.findViewById(R.id.title);
    this.header.setup(this, this);
    IntentFilter filter = new IntentFilter("com.android.dazhihui.action.SELF_GROUP_CHANGED");
    this.groupChangedReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(Context context, Intent intent) {
        SelfGroupManage.this.refreshGroups();
      }
    };
    // Registered through LocalBroadcastManager, so only in-process broadcasts with this action
    // trigger refreshGroups. The registration is paired with the unregister in onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(this.groupChangedReceiver, filter);
    // Edit mode is set before the first refreshGroups, so its updateItemVisibility call shows
    // every icon at once.
    this.editView.setSelected(true);
    this.editView.setText("\u5b8c\u6210");
    this.refreshGroups();
    // Only the screen chrome is coloured here. Each row picks its colours in refreshGroups from
    // the look face current at that time.
    if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
      this.mainLayout.setBackgroundColor(-526344);
      this.divider1.setBackgroundColor(-1118482);
      this.divider2.setBackgroundColor(-1118482);
      this.divider3.setBackgroundColor(-1118482);
      this.selfTab.setBackground(new ColorDrawable(Color.WHITE));
      this.selfTab.setTextColor(-13421773);
      this.capitalTab.setBackground(new ColorDrawable(Color.WHITE));
      this.capitalTab.setTextColor(-13421773);
      this.headLayout.setBackground(null);
      this.myTab.setTextColor(-10066330);
      this.editView.setTextColor(this.getResources()
          .getColorStateList(R.color.option_stock_tab_selector));
    } else {
      this.mainLayout.setBackgroundColor(-14999766);
      this.divider1.setBackgroundColor(Color.BLACK);
      this.divider2.setBackgroundColor(Color.BLACK);
      this.divider3.setBackgroundColor(Color.BLACK);
      this.selfTab.setBackground(new ColorDrawable(-14999766));
      this.selfTab.setTextColor(this.getResources().getColor(
          R.color.theme_black_home_view_self_group_text_unselected));
      this.capitalTab.setBackground(new ColorDrawable(-14999766));
      this.capitalTab.setTextColor(this.getResources().getColor(
          R.color.theme_black_home_view_self_group_text_unselected));
      this.headLayout.setBackgroundColor(-14276043);
      this.myTab.setTextColor(-10066330);
      this.editView.setTextColor(this.getResources().getColorStateList(
          R.color.option_stock_tab_selector_black));
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the registration in init, so the destroyed activity gets no further rebuild
    // broadcasts.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.groupChangedReceiver);
  }

  /**
   * Rows are rebuilt from scratch on each call, so repeated broadcasts never stack views. With
   * three groups, both arrays get length 2 and rows are made for groups 1 and 2.
   */
  private void refreshGroups() {
    this.groupContainer.removeAllViews();
    List groups = SelfGroupManager.InstanceHolder.getInstance().groups;
    // the first group is fixed and gets no row
    if (groups.size() > 1) {
      LayoutInflater inflater = LayoutInflater.from(this);
      this.deleteIcons = new ImageView[groups.size() - 1];
      this.editIcons = new ImageView[groups.size() - 1];

      for (int i = 1; i < groups.size(); ++i) {
        // With a null parent, layout attributes on the item's root element are not applied.
        View itemView = inflater.inflate(R.layout.self_group_manage_item_layout, null);
        View divider = itemView.findViewById(R.id.v);
        ImageView deleteIcon = (ImageView) itemView.findViewById(R.id.ivDelete);
        this.deleteIcons[i - 1] = deleteIcon;
        // Every delete listener receives the whole group list. The row's own group travels in the
        // view tag set on the next line.
        deleteIcon.setOnClickListener(new DeleteGroupClick(this, groups));
        deleteIcon.setTag(groups.get(i));
        TextView nameView = (TextView) itemView.findViewById(R.id.tvName);
        nameView.setText(((SelfGroupList.SelfGroup) groups.get(i)).name);
        ImageView editIcon = (ImageView) itemView.findViewById(R.id.ivEdit);
        this.editIcons[i - 1] = editIcon;
        editIcon.setOnClickListener(new EditGroupClick(this));
        // The edit icon uses the same tag scheme, but its listener is given only the activity.
        editIcon.setTag(groups.get(i));
        if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
          itemView.setBackgroundColor(Color.WHITE);
          divider.setBackgroundColor(-1118482);
          nameView.setTextColor(-13421773);
          editIcon.setImageDrawable(
              DrawableUtils.getDrawableClearTint(this, R.drawable.selfstock_menu_edit_image));
        } else {
          itemView.setBackgroundColor(-14999766);
          divider.setBackgroundColor(Color.BLACK);
          nameView.setTextColor(this.getResources().getColor(
              R.color.theme_black_home_view_self_group_text_unselected));
          editIcon.setImageDrawable(DrawableUtils.tintDrawable(this, R.drawable.selfstock_menu_edit_image,
              this.getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected)));
        }

        this.groupContainer.addView(itemView);
      }
    } else {
      // Clearing the arrays turns updateItemVisibility into a no-op when no row exists.
      this.editIcons = null;
      this.deleteIcons = null;
    }

    this.updateItemVisibility();
  }

  final void updateItemVisibility() {
    if (this.deleteIcons != null && this.editIcons != null) {
      // Both arrays were sized together in refreshGroups, so indexing editIcons up to
      // deleteIcons.length stays in range.
      boolean editing = this.editView.isSelected();
      int visibility = editing ? View.VISIBLE : View.GONE;

      for (int i = 0; i < this.deleteIcons.length; ++i) {
        this.deleteIcons[i].setVisibility(visibility);
        this.editIcons[i].setVisibility(visibility);
      }

    }
  }

  @Override
  public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
    // Sets the fixed title, and HeaderBackClick handles the header's click.
    config.flags = 40;
    config.title = "\u81ea\u9009\u80a1\u5206\u7ec4\u7ba1\u7406";
    config.clickListener = new HeaderBackClick(this);
  }

  @Override
  public final void setHeader(DzhHeader header) {
    // Replaces the header found in init; changeLookFace uses whichever reference is current.
    this.header = header;
  }

  @Override
  protected void changeLookFace(LookFace lookFace) {
    super.changeLookFace(lookFace);
    // For BLACK and WHITE only the header is re-themed. Layout colours from init are not changed
    // here, and rows pick up AppConfig2's look face only at their next refreshGroups. A null or
    // other value reaches only the base class.
    if (lookFace != null) {
      switch (lookFace) {
        case BLACK:
          if (this.header != null) {
            this.header.changeLookFace(lookFace);
          }
          break;
        case WHITE:
          if (this.header != null) {
            this.header.changeLookFace(lookFace);
          }
      }
    }

  }
}
