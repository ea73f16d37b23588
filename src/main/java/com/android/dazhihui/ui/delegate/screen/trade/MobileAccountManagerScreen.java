/*
 * Activity that lists two actions on the cached mobile account: changing the number and
 * deregistering it. The rows come from the items array, and each row also shows the cached number
 * when its format check passes. Tapping a row opens a confirmation dialog. Confirming a change
 * opens MobileModifyScreen. Confirming deregistration logs out of trading when logged in, then
 * empties the account cache, the login manager, the local self-selected stocks and the groups. A
 * final dialog then closes this screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 手机号管理页
 */

public class MobileAccountManagerScreen extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    /**
     * Set in init and used by getView, so init must run before the list first draws.
     */
    private LayoutInflater inflater;
    DzhHeader header;
    private AccountAdapter adapter;
    /**
     * Each label is both the row text and the key the click handler compares against, so editing
     * either string changes the text and the branch together.
     */
    final String modifyLabel = "修改手机号";
    final String cancelLabel = "注销手机号";
    /**
     * Array order is row order: position 0 is the change row, position 1 is the deregister row.
     */
    private String[] items = new String[]{modifyLabel, cancelLabel};

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.mobile_account_manager_layout);
        inflater = LayoutInflater.from(this);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        // This activity serves as both the click and the config listener, so configureHeader below
        // supplies the title and flags.
        header.setup(this,this);

        adapter = new AccountAdapter();
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on every return, so the number reflects the cache after coming back
        // from MobileModifyScreen.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onHeaderClick(View v) {
        // Header buttons carry Integer tags, and only tag 0 (back) is handled; false is returned
        // in every case.
        int id = ((Integer) v.getTag()).intValue();
        switch (id) {
            case 0://返回
                MobileAccountManagerScreen.this.finish();
                break;
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = "手机账号";
        config.flags = 40;
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Replaces the reference found by findViewById in init.
        this.header = header;
    }

    /**
     * Row count is fixed by items, two entries, and getItem returns the label string itself.
     */
    private final class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemViewHolder holder;
            // A recycled row reuses the holder stored in its tag, which skips the findViewById
            // lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mobile_account_manager_item, null);
                holder = new ItemViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv);
                holder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            final String label = items[position];
            holder.title.setText(label);
            // The number appears only when the cache holds at least two entries, the first is
            // exactly 11 characters long and the second is non-empty. For example, a 10-character
            // first entry leaves the text unset. Both rows show the same first entry.
            if (AccountCache.mobileNumbers != null && AccountCache.mobileNumbers.length >= 2) {
                if (AccountCache.mobileNumbers[0].length() == 11)
                    if (AccountCache.mobileNumbers[1].length() > 0)
                        holder.mobile.setText(AccountCache.mobileNumbers[0]);
            }

            // A new listener is attached on each bind, so a recycled view captures the label of
            // its current position rather than its earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (label.equals(modifyLabel)) {
                        BaseDialog dialog = new BaseDialog();

                        dialog.setTitle("温馨提示");

                        // Only the warning text depends on the trade login state; confirming leads
                        // to the same action either way.
                        if (TradeSession.isLoggedIn()) {
                            dialog.content = "修改手机号会退出委托且会清掉与之绑定的委托账号，确认还要修改？";
                        } else {
                            dialog.content = "修改手机号会清掉与之绑定的委托账号，确认还要修改？";
                        }
                        dialog.setConfirmButton(getResources().getString(R.string.confirm), new DialogListener() {

                            @Override
                            public void onListener() {
                                // Confirming here only opens the change screen; no cache is
                                // cleared at this point.
                                startActivity(MobileModifyScreen.class);
                            }
                        });
                        dialog.setCancelButton(getResources().getString(R.string.cancel), null);
                        // Not cancelable, so only the two buttons close the dialog.
                        dialog.setCancelable(false);
                        dialog.showIfAttached(MobileAccountManagerScreen.this);
                    } else if (label.equals(cancelLabel)) {
                        BaseDialog dialog = new BaseDialog();

                        if (TradeSession.isLoggedIn()) {
                            dialog.content = "账户注销会退出委托，清掉与之绑定的委托账号且会导致原有的自选股数据丢失，确认还要注销？";
                        } else {
                            dialog.content = "账户注销会清掉与之绑定的委托账号且会导致原有的自选股数据丢失，确认还要注销？";
                        }

                        dialog.setCancelable(false);
                        dialog.setConfirmButton(getResources().getString(R.string.confirm), new DialogListener() {

                            @Override
                            public void onListener() {
                                // The trade session is logged out first, and only when a login is
                                // active.
                                if (TradeSession.isLoggedIn())
                                    TradeSession.logout();
                                //清除账户缓存
                                AccountCache accountCache = AccountCache.getInstance();
                                // The cache is emptied and its login state set to 0 before
                                // update(48) is called on the same instance.
                                accountCache.clear();
                                AccountCache.loginState = 0;
                                accountCache.update(48);

                                // The manager singleton is reset, then the static clearCache runs.
                                AccountLoginManager.getInstance().reset();
                                AccountLoginManager.getInstance();
                                AccountLoginManager.clearCache();
                                //清除自选股缓存
                                SelfSelectedStockManager selfManager = SelfSelectedStockManager.getInstance();
                                // Local self-selected stocks are dropped and the self-stock
                                // screens told; the grouped list goes to the server in resetGroups.
                                selfManager.clearLocalSelfStockVector();
                                selfManager.sendSelfStockAddOrDelBroadCast();

                                //清除自选股分组缓存
                                SelfGroupManager.InstanceHolder.getInstance().resetGroups();

                                // Built inside the confirm callback, so it appears only after
                                // every clearing step above has returned.
                                BaseDialog dialogFinish = new BaseDialog();
                                dialogFinish.content = "手机号注销成功";
                                dialogFinish.setCancelable(false);
                                dialogFinish.setConfirmButton(getResources().getString(R.string.confirm), new DialogListener() {

                                    @Override
                                    public void onListener() {
                                        // Leaving this screen is the only action of the success
                                        // dialog.
                                        MobileAccountManagerScreen.this.finish();
                                    }
                                });
                                dialogFinish.showIfAttached(MobileAccountManagerScreen.this);
                            }
                        });
                        dialog.setCancelButton(getResources().getString(R.string.cancel), null);
                        dialog.showIfAttached(MobileAccountManagerScreen.this);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the two text views of a row so that recycled rows can update them directly.
     */
    final class ItemViewHolder {
        TextView title;
        TextView mobile;

        ItemViewHolder() {
        }
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        // The base class applies the skin first, then the header, which is found in init, is
        // refreshed.
        header.changeLookFace();
    }

}
