/*
 * Shows the contract extension rules and lets the user go on to the extension screen. The rule
 * text comes from a JSON list stored in preferences under "TIP_JSON". init shows the info of the
 * first Hyzq entry of the first element, or an empty label if anything in that lookup fails. The
 * confirm button starts MarginContractExtensionMain with this activity's intent extras and closes
 * this screen, and header tag 0 closes it without going on.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MarginContractExtensionRuleScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    private DzhHeader header;
    private TextView tipText;
    private Button confirmBtn;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.margin_contractextension_rule_layout);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        tipText = (TextView) findViewById(R.id.tv_tip);
        confirmBtn = (Button) findViewById(R.id.btn);
        header.setup(this, this);
        String jstr = PreferenceStore.getInstance(this).getString("TIP_JSON");
        String tipinfo = "";
        try {
            Gson gson = new Gson();
            // If the stored string is null, Gson returns null, and if it is not a JSON list, Gson
            // throws; both leave tipinfo empty, because the exception is caught below.
            List<TipJson> jsonArray = gson.fromJson(jstr, new TypeToken<List<TipJson>>() {
            }.getType());
            if (jsonArray != null && jsonArray.size() > 0) {
                // An empty list or a null getData() at any step throws here instead of returning,
                // so the catch also covers partly filled JSON, and the label then shows an empty
                // string.
                tipinfo = jsonArray.get(0).getData().getHyzq().get(0).getInfo();
            }
        } catch (Exception e) {
            Functions.handleException();
        }
        tipText.setText(tipinfo);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The extras are passed on unchanged so the next screen receives what started this
                // one, and finish() takes this screen off the stack so Back from there skips the
                // rules.
                startActivity(MarginContractExtensionMain.class, getIntent().getExtras());
                finish();
            }
        });
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Only tag 0 has an action, which closes the screen; every other tag is still reported as
        // handled by returning true.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return true;
    }

    @Override
    public final void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.clickListener = this;
        config.title = "合约展期规则";
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        // The header reference may have been replaced by setHeader, so the skin is applied to
        // whichever header was bound last.
        header.changeLookFace();
    }
}
