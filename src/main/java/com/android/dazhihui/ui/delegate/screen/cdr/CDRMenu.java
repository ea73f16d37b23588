/*
 * Menu screen with two image entries, depository voucher and innovative-company stock, and a
 * header with a back button. A tap on either entry builds a Bundle with a display name, a "type"
 * code and "mark_type" 2, then opens CDRFragmentActivity with it. The "type" value decides which
 * account query CDRPermission sends. The header is wired in init through setup(this, this), so
 * configureHeader and onHeaderClick run on this activity.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class CDRMenu extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header; //头部
    private ImageView depositoryVoucherView, innovateStockView; //存托凭证view和创新企业股票view

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_cdr_menu_layout);
        //头部
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        // depository_voucher
        depositoryVoucherView = (ImageView) findViewById(R.id.iv_depository_voucher);
        // innovate_stock
        innovateStockView = (ImageView) findViewById(R.id.iv_innovate_stock);
        // 设置点击监听器
        depositoryVoucherView.setOnClickListener(this);
        innovateStockView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId(); //被点击控件的id
        Bundle extras = new Bundle(); //传给下一页的数据
        // Both entries pass the same mark_type, so only "type" and "name_Mark" tell them apart.
        int type = 2;
        switch (clickId) {
            case R.id.iv_depository_voucher:
                extras.putString("name_Mark", getString(R.string.CDRPermission_depository_voucher));
                // 4097 makes CDRPermission query with sub-function "13" and, under the CDR
                // appropriateness flow, list type "29".
                extras.putInt("type", 4097);
                extras.putInt("mark_type", type);
                break;
            case R.id.iv_innovate_stock:
                extras.putString("name_Mark", getString(R.string.CDRPermission_innovate_stock));
                // 4098 maps to sub-function "14" and, under the CDR appropriateness flow, list
                // type "30".
                extras.putInt("type", 4098);
                extras.putInt("mark_type", type);
                break;
        }
        // This runs for any click this listener receives, so a view with any other id would still
        // open the activity, only with an empty Bundle.
        startActivity(CDRFragmentActivity.class, extras);
    }

    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {//返回按钮
            finish();
        }
        // Returns false for every tag, including after finish().
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String menuName = getResources().getString(R.string.TradeMenu_CDR);
        config.flags = 40;
        config.title = menuName; //设置标题
        config.clickListener = this; //设置header监听器
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Replaces the reference set in init, so later look-face refreshes act on the header
        // passed in here.
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The header is restyled after the base class applies the new look face, so it matches the
        // rest of the screen.
        header.refreshLookFace();
    }
}
