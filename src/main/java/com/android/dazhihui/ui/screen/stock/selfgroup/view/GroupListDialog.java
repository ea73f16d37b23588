/*
 * Popup dialog that lists the user's stock groups, highlights the selected one, and offers
 * add-group and manage-group entries. The constructor inflates the layout, wires the click and
 * cancel listeners, and themes icons and text for the white or dark look. It then calls
 * refreshGroups, which reads groups from SelfStockDb and builds a new GroupListAdapter.
 * selectedGroupId is applied to each adapter refreshGroups builds, so a value set beforehand
 * survives a reload. show either displays the dialog normally or, when anchorView is set, places
 * it as a dropdown under that view.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.SelfStockDb;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList.SelfGroup;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public final class GroupListDialog extends Dialog {
    /**
     * Groups currently bound to the list. refreshGroups replaces the list wholesale and it is
     * never empty afterwards, because of the default-group fallback.
     */
    List<SelfGroup> groups;
    /**
     * Rebuilt on every refreshGroups call, so any outside reference to an earlier adapter goes
     * stale.
     */
    public GroupListDialog.GroupListAdapter adapter;
    /**
     * String form of a group id. The adapter compares it with String.valueOf(group.id), so the
     * default group matches "0".
     */
    public String selectedGroupId;
    /**
     * When non-null, show places the dialog as a dropdown under this view instead of at the
     * default position.
     */
    public View anchorView = null;
    public GroupListDialog.OnGroupActionListener groupActionListener;
    BroadcastReceiver groupReceiver = null;
    private LookFace lookFace;
    private ListView groupListView;
    private LinearLayout addGroupLayout;
    private ImageView addGroupIcon;
    private ImageView manageGroupIcon;
    private TextView addGroupText;
    private TextView manageGroupText;
    private LinearLayout manageGroupLayout;

    public GroupListDialog(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.lookFace = AppConfig2.getInstance().lookFace;
        // Inflated with a null parent, so the inflater does not apply the root's layout params
        // from the XML.
        View view = LayoutInflater.from(context).inflate(R.layout.home_group_dialog_layout, (ViewGroup)null);
        this.setContentView(view);
        this.groupListView = (ListView)view.findViewById(R.id.lvGroup);
        this.addGroupLayout = (LinearLayout)view.findViewById(R.id.llAddGroup);
        this.addGroupIcon = (ImageView)view.findViewById(R.id.ivAddGroup);
        this.manageGroupIcon = (ImageView)view.findViewById(R.id.ivGroupManage);
        this.addGroupText = (TextView)view.findViewById(R.id.tvAddGroup);
        this.manageGroupText = (TextView)view.findViewById(R.id.tvGroupManage);
        this.addGroupLayout.setOnClickListener(new AddSelfGroupClick(this, context));
        this.manageGroupLayout = (LinearLayout)view.findViewById(R.id.llGroupManage);
        this.manageGroupLayout.setOnClickListener(new ManageSelfGroupClick(this, context));
        this.groupListView.setOnItemClickListener(new SelfGroupItemClick(this, context));
        this.setOnCancelListener(new SelfGroupCancelListener(this, context));
        // Only the WHITE look gets the light palette; every other look takes the dark branch.
        if (this.lookFace == LookFace.WHITE) {
            this.groupListView.setDivider(new ColorDrawable(-2039584));
            this.manageGroupIcon.setImageResource(R.drawable.home_group_manage);
            this.manageGroupText.setTextColor(this.getContext().getResources().getColor(R.color.theme_white_home_view_self_group_selected));
            this.addGroupIcon.setImageResource(R.drawable.home_add_group);
            this.addGroupText.setTextColor(this.getContext().getResources().getColor(R.color.theme_white_home_view_self_group_selected));
        } else {
            this.groupListView.setDivider(new ColorDrawable(-15460835));
            this.manageGroupIcon.setImageResource(R.drawable.home_group_manage_black);
            this.manageGroupText.setTextColor(this.getContext().getResources().getColor(R.color.theme_black_home_view_self_group_selected));
            this.addGroupIcon.setImageResource(R.drawable.home_group_add_black);
            this.addGroupText.setTextColor(this.getContext().getResources().getColor(R.color.theme_black_home_view_self_group_selected));
        }

        // The list is loaded last, after the theme and listeners are in place, so an adapter is
        // bound before the dialog is ever shown.
        this.refreshGroups();
    }

    /**
     * Re-reads groups from SelfStockDb and swaps in a brand-new adapter instead of notifying the
     * old one. The selected id is carried over from selectedGroupId.
     */
    final void refreshGroups() {
        SelfGroupManager.InstanceHolder.getInstance();
        List<SelfGroup> list = SelfStockDb.getInstance().getGroups();
        // falls back to a single default group when none are stored
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
            SelfGroup defaultGroup = new SelfGroup();
            // Id 0 matches the adapter's initial selectedGroupId of "0". So with nothing stored
            // and no selection set, this single row is drawn as selected.
            defaultGroup.id = 0L;
            defaultGroup.name = "自选股";
            list.add(defaultGroup);
        }

        this.groups = list;
        this.adapter = new GroupListDialog.GroupListAdapter(this.getContext(), this.groups);
        // A null or empty selection leaves the adapter's default "0" in place rather than clearing
        // the highlight.
        if (!TextUtils.isEmpty(this.selectedGroupId)) {
            this.adapter.setSelectedGroup(this.selectedGroupId);
        }

        this.groupListView.setAdapter(this.adapter);
    }

    /**
     * Builds a warning dialog asking the user to log in with a phone number. Confirming calls
     * TradeSession.startLogin(0) and cancel just closes it. The dialog is shown on the app's
     * current activity through showIfAttached, not on this dialog's context.
     */
    final void showLoginPrompt() {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(this.getContext().getResources().getString(R.string.warn));
        dialog.content = "请先登录手机号！";
        dialog.setCancelButton(this.getContext().getResources().getString(R.string.cancel), null);
        dialog.setConfirmButton("去登录", () -> {
            TradeSession.startLogin(0);
        });
        dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
    }

    @Override
    public final void show() {
        // Without an anchor, the dialog shows with its default placement and background.
        if (this.anchorView == null) {
            super.show();
        } else {
            // Rows are refreshed first, so a selection changed since the last show is redrawn.
            this.adapter.notifyDataSetChanged();
            Window window = this.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                // Zero decor padding lets the x and y set below line up with the anchor's edges.
                decorView.setPadding(0, 0, 0, 0);
            }

            if (this.lookFace == LookFace.WHITE) {
                window.setBackgroundDrawable(new ColorDrawable(-986896));
            } else {
                window.setBackgroundDrawable(new ColorDrawable(-14538447));
            }

            // place the dialog right below the anchor view
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // No dimming is drawn behind the dropdown.
            attributes.dimAmount = 0.0F;
            int[] location = new int[2];
            // location[1] is the anchor's top on screen, and frame.top is the top of the visible
            // display area. For example, an anchor top of 300, height of 100 and frame.top of 60
            // give y = 340, the anchor's bottom edge in window terms.
            this.anchorView.getLocationOnScreen(location);
            Rect frame = new Rect();
            this.anchorView.getWindowVisibleDisplayFrame(frame);
            // x is the left edge of the visible frame, not the anchor's own x, so the popup starts
            // at the frame's left edge.
            attributes.x = frame.left;
            attributes.y = location[1] + this.anchorView.getHeight() - frame.top;
            // Width is 1.2 times the anchor's width, so a 500 px anchor gives 600.
            attributes.width = (int)((double)this.anchorView.getWidth() * 1.2D);
            // Height is fixed at 75% of screenHeight regardless of how many groups there are; for
            // example, 1920 gives 1440.
            attributes.height = (int)(AppConfig2.getInstance().screenHeight * 0.75D);
            window.setAttributes(attributes);
            // Attributes are set before super.show, so the first layout already uses them.
            super.show();
        }
    }

    /**
     * Caches a row's views on the row's tag, so reused rows skip findViewById.
     */
    private static final class GroupItemHolder {
        View root;
        View line;
        TextView name;
    }

    /**
     * Draws each group's name. The row whose id matches selectedGroupId gets the selected text,
     * background and line colours, and every other row gets the normal ones.
     */
    public static final class GroupListAdapter extends BaseAdapter {
        private List<SelfGroup> groups;
        /**
         * Defaults to "0", the id of the fallback group.
         */
        private String selectedGroupId = "0";
        private LayoutInflater inflater;
        private int lineColorNormal;
        private int itemBgNormal;
        private int lineColorSelected;
        private int itemBgSelected;
        private int textColorSelected;
        private int textColorNormal;
        private Context context;
        GroupItemHolder holder;

        public GroupListAdapter(Context context, List<SelfGroup> groups) {
            this.context = context;
            this.groups = groups;
            this.inflater = LayoutInflater.from(context);
            // The normal line and background are both transparent, so only the selected row shows
            // any fill or line.
            this.lineColorNormal = context.getResources().getColor(R.color.transparent);
            this.itemBgNormal = context.getResources().getColor(R.color.transparent);
            // The palette is read once, when the adapter is built. A theme change therefore needs
            // a new adapter, which refreshGroups provides.
            if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
                this.lineColorSelected = context.getResources().getColor(R.color.theme_white_home_view_self_group_selected);
                this.itemBgSelected = context.getResources().getColor(R.color.theme_white_home_view_self_group_item_bg_selected);
                this.textColorSelected = context.getResources().getColor(R.color.theme_white_home_view_self_group_selected);
                this.textColorNormal = context.getResources().getColor(R.color.theme_white_stock_bottom_account_name_text);
            } else {
                this.lineColorSelected = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
                this.itemBgSelected = context.getResources().getColor(R.color.theme_black_self_group_selected);
                this.textColorSelected = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
                this.textColorNormal = context.getResources().getColor(R.color.theme_black_home_view_self_group_text_unselected);
            }

        }

        /**
         * Redraws immediately so the highlight moves. groupId must not be null, since getView
         * calls equals on it.
         */
        public final void setSelectedGroup(String groupId) {
            this.selectedGroupId = groupId;
            this.notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return this.groups.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.groups.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row position doubles as the item id.
            return (long)position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated with a null parent and get a fresh holder; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.home_self_group_item, (ViewGroup)null);
                this.holder = new GroupItemHolder();
                this.holder.root = convertView;
                this.holder.line = convertView.findViewById(R.id.vLine);
                this.holder.name = (TextView)convertView.findViewById(R.id.tvGroupName);
                convertView.setTag(this.holder);
            } else {
                this.holder = (GroupListDialog.GroupItemHolder)convertView.getTag();
            }

            // Both branches below set every colour, so a recycled row never keeps the previous
            // row's highlight.
            this.holder.name.setText(this.groups.get(position).name);
            // Ids compare as strings: group id 5 matches selection "5" but not "05".
            if (this.selectedGroupId.equals(String.valueOf(this.groups.get(position).id))) {
                this.holder.name.setTextColor(this.textColorSelected);
                this.holder.root.setBackgroundColor(this.itemBgSelected);
                this.holder.line.setBackgroundColor(this.lineColorSelected);
            } else {
                this.holder.name.setTextColor(this.textColorNormal);
                this.holder.root.setBackgroundColor(this.itemBgNormal);
                this.holder.line.setBackgroundColor(this.lineColorNormal);
            }

            return convertView;
        }
    }

    public interface OnGroupActionListener {
        void onGroupAction();
    }
}
