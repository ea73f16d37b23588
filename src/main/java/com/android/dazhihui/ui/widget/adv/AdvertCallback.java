/*
 * Declares the notifications an advert view sends its host as an advert loads, fails, shows,
 * refreshes, is clicked, pauses and resumes.
 */
package com.android.dazhihui.ui.widget.adv;

import com.android.dazhihui.ui.model.stock.AdvertVo;

public interface AdvertCallback {
	void onAdvertLoaded(AdvertVo.AdvertData ad);
	void onAdvertFailed();
	void onAdvertShown();
	void onAdvertRefresh();
	void onAdvertClicked(AdvertVo.AdvertData data);
	void onAdvertPause();
	void onAdvertResume();
}
