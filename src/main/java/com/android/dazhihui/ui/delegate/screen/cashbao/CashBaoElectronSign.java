package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * The electronic contract signing screen that the cash, fund, GGT, new-stock and login flows open
 * with the row of a sign query (id_Mark 12376 or 12382, id_document, id_callARG, id_protocol ...).
 * The signing itself is that of {@link CashBaoElectronSignForGuohai}; this screen shows the title
 * the caller gives (name_Mark) and tells the caller how it ended: result 2 when a signing was
 * confirmed (the caller queries the sign state again, or the HK connect authority, after its
 * electronic signature agreement (iselectric), runs the appropriateness check), 3 when the HK
 * connect authority's own agreement (isnewggtopen) was signed (it reloads the authority, as after
 * FundsCommitmentDetail's 3), result 1 when it was left unsigned.
 */
public class CashBaoElectronSign extends CashBaoElectronSignForGuohai {

    /** One document of a sign list (\u0002-separated, four fields each). */
    public static final class SignDocument {
        public String name;
        public String url;
        public String status;
        public String type;
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setResult(1);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The look rebuilds the header from configureHeader (合约签署): the caller's title goes on after it.
        super.changeLookFace(lookFace);
        Bundle extras = getIntent().getExtras();
        String title = extras == null ? null : extras.getString("name_Mark");
        if (!TextUtils.isEmpty(title)) {
            DzhHeader header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
            header.setTitle(title);
        }
    }

    @Override
    public void showMessage(String message, boolean finishOnConfirm) {
        if (finishOnConfirm) {
            Bundle extras = getIntent().getExtras();
            setResult(extras != null && extras.getBoolean("isnewggtopen") && !extras.getBoolean("iselectric") ? 3 : 2);
        }
        super.showMessage(message, finishOnConfirm);
    }
}
