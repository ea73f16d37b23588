/*
 * Hosts a PlateAbnormalChangeView under a DzhHeader titled 板块异动. The view runs between onResume
 * and onPause through start and stop, and a theme change recolours the root, header and view.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.stockchart.PlateAbnormalChangeView;

/**
 * 板块异动
 */
public class PlateAbnormalChangeActivity extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	private View rootView;
	private DzhHeader header;
	private PlateAbnormalChangeView changeView;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.plate_abnormal_change_activity);
		rootView = findViewById(R.id.root_view);
		changeView = (PlateAbnormalChangeView) findViewById(R.id.change_view);
		header = (DzhHeader) findViewById(R.id.title);
        // header.setup takes this activity both as config listener and as click listener.
        header.setup(this, this);
	}

    @Override
    protected void changeLookFace(LookFace lookface) {
        // A null look face changes nothing. BLACK gives a dark root background, any other face
        // white, and the header and view follow the same face.
        super.changeLookFace(lookface);
        if(lookface != null) {
            if(lookface == LookFace.BLACK) {
                rootView.setBackgroundColor(0xFF0F1119);
            } else {
                rootView.setBackgroundColor(0xFFFFFFFF);
            }
            if(header != null) {
                header.changeLookFace(lookface);
            }
            changeView.applyTheme(lookface);
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
		// The view works only while the activity is in the foreground.
		changeView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		changeView.stop();
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// The tag must be an Integer, or the cast throws. Tag 0 closes the activity, other tags do
		// nothing, and the click always counts as handled.
		final int id = (Integer) v.getTag();
		switch (id) {
		case 0:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public final void configureHeader(Context ontext, DzhHeader.HeaderConfig config) {
		// Sets the header flags, makes this activity the click listener and sets the title.
		config.flags = 40;
		config.clickListener = this;
		config.title = "板块异动";
	}
	
	@Override
	public final void setHeader(DzhHeader header) {
		// Replaces the header found in init with the one passed in.
		this.header = header;
	}
}
