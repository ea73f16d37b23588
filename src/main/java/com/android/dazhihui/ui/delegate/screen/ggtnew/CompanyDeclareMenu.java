/*
 * Shows three image buttons for company actions on the market chosen by the sh_sz_type extra.
 * Declare opens BehaviorInfo with the first shareholder account, while the result and cancel
 * buttons open GgtQuiryActivity with a different id_Mark. The market picks the image set, and flag
 * 8664 hides the cancel button.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.BehaviorInfo;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class CompanyDeclareMenu extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private ImageView declareImage;
    private ImageView declareInfoImage;
    private ImageView cancelImage;
    private int marketType;
    private DzhHeader header;

    public CompanyDeclareMenu() {
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.trade_behaviour_declare_layout);
        this.header = (DzhHeader) this.findViewById(R.id.addTitle);
        this.header.setup(this, this);
        this.declareImage = (ImageView) this.findViewById(R.id.iv_behaviour_declare);
        this.declareInfoImage = (ImageView) this.findViewById(R.id.iv_behaviour_declare_info);
        this.cancelImage = (ImageView) this.findViewById(R.id.iv_behaviour_declare_cancel);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Without extras marketType stays 0 and the first image set is used.
            this.marketType = extras.getInt("sh_sz_type");
        }

        if (this.marketType == 0) {
            this.declareImage.setImageResource(R.drawable.behivour_declare);
            this.declareInfoImage.setImageResource(R.drawable.behivour_declare_info);
        } else {
            this.declareImage.setImageResource(R.drawable.behivour_declare_sgt);
            this.declareInfoImage.setImageResource(R.drawable.behivour_declare_sgt_info);
        }

        this.cancelImage.setVisibility(View.VISIBLE);
        // The cancel button is shown by default and hidden only for flag 8664.
        if (AppConfig.getFlag() == 8664) {
            this.cancelImage.setVisibility(View.GONE);
        }

        this.declareImage.setOnClickListener(this);
        this.declareInfoImage.setOnClickListener(this);
        this.cancelImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Bundle bundle = new Bundle();
        if (id == R.id.iv_behaviour_declare) {
            // Builds the account lists once if they are missing, as BehaviorDeclareNew does.
            String[][] account = GgtTradeMenu.getAccounts(this.marketType);
            if (account == null) {
                GgtTradeMenu.classifyItems();
                account = GgtTradeMenu.getAccounts(this.marketType);
            }

            // Only the first account is passed; with none the screen opens without account extras.
            if (account != null && account.length > 0) {
                bundle.putString("AccountType", account[0][0]);
                bundle.putString("AccountCode", account[0][1]);
            }

            bundle.putInt("sh_sz_type", this.marketType);
            this.startActivity(BehaviorInfo.class, bundle);
        } else if (id == R.id.iv_behaviour_declare_info) {
            // id_Mark 12776 and name_Mark pick the declaration-result query.
            bundle.putInt("id_Mark", 12776);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", this.marketType);
            bundle.putString("name_Mark", "公司行为申报结果");
            this.startActivity(GgtQuiryActivity.class, bundle);
        } else if (id == R.id.iv_behaviour_declare_cancel) {
            // id_Mark 6 with a resource title picks the cancel query.
            bundle.putInt("id_Mark", 6);
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", this.marketType);
            bundle.putString("name_Mark", this.getResources().getString(R.string.SH_AND_HK_BEHAVIOR_CANCEL));
            this.startActivity(GgtQuiryActivity.class, bundle);
        }

    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Tag 0 closes the menu; every tag returns false.
        int tag = (Integer) view.getTag();
        switch (tag) {
            case 0:
                this.finish();
            default:
                return false;
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = "公司行为";
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }
}
