/*
 * Menu activity with three icons, each opening TenderOfferFragmentActivity with a bundle that
 * names the screen. Declare and relieve pass a type and mark_type 2, while info passes mark_type
 * 1. The info icon is hidden for one configured flag value. The header's back button closes the
 * activity.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class TenderOfferMenu extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private ImageView declareIcon;
    private ImageView relieveIcon;
    private ImageView infoIcon;

    @Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_tender_offer_layout);
		header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
		declareIcon = (ImageView) findViewById(R.id.iv_offer_declare);
		relieveIcon = (ImageView) findViewById(R.id.iv_offer_relieve);
		infoIcon = (ImageView) findViewById(R.id.iv_offer_info);
		declareIcon.setOnClickListener(this);
		relieveIcon.setOnClickListener(this);
		infoIcon.setOnClickListener(this);
		// Hides the info entry for this flag value only; the other two icons always stay.
		if (AppConfig.getFlag() == 8661) {
			infoIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int v = view.getId();
		Bundle bundle = new Bundle();
		if (v == R.id.iv_offer_declare){
			bundle.putString("name_Mark", "要约申报");
			bundle.putInt("type", 4097);
			bundle.putInt("mark_type", 2);
		} else if (v == R.id.iv_offer_relieve) {
			bundle.putString("name_Mark", "要约解除");
			bundle.putInt("type", 4098);
			bundle.putInt("mark_type", 2);
		} else if (v == R.id.iv_offer_info) {
			bundle.putString("name_Mark", "要约收购信息");
			bundle.putInt("mark_type", 1);
		}
		// An id that matches no branch still starts the activity, with an empty bundle.
		startActivity(TenderOfferFragmentActivity.class, bundle);
	}

	@Override
    public final boolean onHeaderClick(View v) {
        // A header tag of 0 closes the menu. Every click returns false whatever the tag.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

	@Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig hc) {
		String offerTitle = getResources().getString(R.string.TradeMenu_TenderOffer);
        hc.flags = 40;
        hc.title = offerTitle;
        // The activity itself receives header clicks through onHeaderClick.
        hc.clickListener = this;
    }

	@Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
        // The header is refreshed after the base class applies the new skin.
        header.refreshLookFace();
	}
}
