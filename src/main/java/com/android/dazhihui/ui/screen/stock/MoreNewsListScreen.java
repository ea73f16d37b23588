/*
 * Hosts a full-screen news list. init reads the name, type, screen type and URL from the launching
 * Intent, adds a NewsListFragment for screenType 0 or a BulletinListFragment for 1, and sets up
 * the header with the name as its title. Header taps close the screen (tag 0), refresh the news
 * list (tag 2) or open stock search (tag 3). onResume and onPause check the name against the
 * current self-news title.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class MoreNewsListScreen extends BaseActivity {

	private int newsType;
	private int screenType;
	private String newsName;
	private BulletinListFragment bulletinListFragment = null;

	private DzhHeader customHeader;
	private boolean mShowSelf = false;
	private NewsListFragment newsListFragment = null;

	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.more_news_list_layout);

		Intent intent = getIntent();
		this.newsName = intent.getStringExtra("name");
		// Defaults: type 1, screenType 0, and no self-news flag.
		this.newsType = intent.getIntExtra("type", 1);
		this.screenType = intent.getIntExtra("screenType", 0);
		this.newsUrl = intent.getStringExtra("url");

		customHeader = (DzhHeader) findViewById(R.id.customHeader);
		this.mShowSelf = intent.getBooleanExtra("self_news_all", false);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// A screenType other than 0 or 1 commits an empty transaction and leaves the container
		// blank.
		if (this.screenType == 0) {
			this.newsListFragment = NewsListFragment.newInstance(this.newsType, this.newsUrl, this.newsName, false, this.mShowSelf);
			transaction.add(R.id.myFragment, this.newsListFragment);
		} else if (this.screenType == 1) {
			this.bulletinListFragment = new BulletinListFragment();
			transaction.add(R.id.myFragment, this.bulletinListFragment);
		}

		transaction.commit();
		customHeader.setup(this, new DzhHeader.HeaderConfigListener() {
			@Override
			public final void setHeader(DzhHeader dzhHeader) {
			}

			@Override
			public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
				if (MoreNewsListScreen.this.screenType == 0) {
					// The news list shows the refresh button (tag 2); the bulletin list has none.
					config.flags = 8744 | DzhHeader.FLAG_MORE_IMAGE;
				} else if (MoreNewsListScreen.this.screenType == 1) {
					config.flags = 8232;
				}
				config.title = MoreNewsListScreen.this.newsName;
				// The refresh icon is set for both screen types; the flags decide whether it is
				// shown.
				config.moreImage = context.getResources().getDrawable(R.drawable.icon_refresh);
				config.clickListener = new DzhHeader.HeaderClickListener() {
					@Override
					public final boolean onHeaderClick(View view) {
						// Each header button carries an Integer tag that says which one was
						// tapped.
						int intValue = (Integer) view.getTag();
						if (intValue == 0) {
							MoreNewsListScreen.this.finish();
						} else {
							switch (intValue) {
								case 2:
									MoreNewsListScreen.this.newsListFragment.refresh();
									break;
								case 3:
									Intent intent = new Intent(MoreNewsListScreen.this.getApplicationContext(), SearchStockScreen.class);
									MoreNewsListScreen.this.startActivity(intent);
									break;
								default:
									break;
							}
						}
						return true;
					}
				};
			}
		});
		// Runs after customHeader is assigned, because changeLookFace skips a null header.
		changeLookFace(lookFace);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String stringValue = getResources().getString(R.string.stock_self_news);
		if (AppConfig.isSelfGrouping()) {
			// With self grouping on, the expected name is the selected group's name plus the news
			// suffix; otherwise it is the string resource.
			stringValue = SelfGroupManager.InstanceHolder.getInstance().getSelectedGroupName() + "新闻";
		}
		// Returns unless the screen was opened under that name.
		if (TextUtils.isEmpty(this.newsName) || !this.newsName.equals(stringValue)) {
			return;
		}
		DzhApplication.getInstance();
	}

	@Override
	protected void onPause() {
		super.onPause();
		String stringValue = getResources().getString(R.string.stock_self_news);
		if (AppConfig.isSelfGrouping()) {
			stringValue = SelfGroupManager.InstanceHolder.getInstance().getSelectedGroupName() + "新闻";
		}
		if (TextUtils.isEmpty(this.newsName) || !this.newsName.equals(stringValue)) {
			return;
		}
		DzhApplication.getInstance();
	}


	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if (lookFace != null) {
			switch (lookFace) {
				case BLACK:
					if (customHeader != null) {
						customHeader.changeLookFace(lookFace);
						return;
					}
					break;
				case WHITE:
					if (customHeader != null) {
						customHeader.changeLookFace(lookFace);
					}
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Set from the "url" extra and passed only to NewsListFragment; the bulletin list does not
	 * receive it.
	 */
	private String newsUrl;
}
