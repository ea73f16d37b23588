/*
 * Shows two image buttons for the vote feature: one opens VoteInfo to enter a vote, prefilled with
 * the first account for the current market, and the other opens the vote result query in
 * GgtQuiryActivity. The market selector comes from the intent and is forwarded to both.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.VoteInfo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class VoteDeclareMenu extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private ImageView declareButton;
    private ImageView infoButton;

    private DzhHeader header;
    /**
     * Defaults to 0 when the intent has no extras or no "sh_sz_type".
     */
    private int shSzType;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_vote_declare_layout);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        declareButton = (ImageView) findViewById(R.id.iv_vote_declare);
        infoButton = (ImageView) findViewById(R.id.iv_vote_declare_info);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shSzType = extras.getInt("sh_sz_type", 0);
        }
        declareButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Bundle bundle = new Bundle();
        if (id == R.id.iv_vote_declare) {

            // Accounts are looked up on GgtTradeMenu. If none exist yet for this market,
            // classifyItems runs once and the lookup is retried. If the result is still null or
            // empty, VoteInfo opens without AccountType and AccountCode.
            String[][] accounts = GgtTradeMenu.getAccounts(shSzType);
            if (accounts == null) {
                GgtTradeMenu.classifyItems();
                accounts = GgtTradeMenu.getAccounts(shSzType);
            }
            if(accounts != null && accounts.length > 0){
                // Only the first account row is used: column 0 is the type and column 1 is the
                // code.
                bundle.putString("AccountType", accounts[0][0]);
                bundle.putString("AccountCode", accounts[0][1]);
            }
            bundle.putInt("sh_sz_type", shSzType);
            startActivity(VoteInfo.class, bundle);
        }else if (id == R.id.iv_vote_declare_info){
            // Flag 8646 together with shSzType 1 uses query id 3; every other case uses 12774.
            if(AppConfig.getFlag() == 8646 && shSzType == 1){
                bundle.putInt("id_Mark", 3);
            }else{
                bundle.putInt("id_Mark", 12774);
            }
            bundle.putInt("mark_type", 1);
            bundle.putInt("sh_sz_type", shSzType);
            bundle.putString("name_Mark", getResources().getString(R.string.SH_AND_HK_VOTE_RESULT));
            startActivity(GgtQuiryActivity.class, bundle);
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 closes the screen, other tags are ignored, and false is always returned.
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = "投票";
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }
}
