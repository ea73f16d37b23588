/*
 * Shows one news article in a single-page view pager whose only page is a NewsDetailFragment built
 * from the launching intent's extras. The static starters pack their arguments into a bundle under
 * fixed keys. init reads the news id and hands the whole bundle to the adapter, which adds or
 * reattaches the fragment through one batched transaction committed in finishUpdate. Back presses
 * first walk the fragment's browser history. The time between each resume and pause is added to a
 * shared reading record keyed by the news id.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.util.Functions;

public class NewsDetailInfo extends BaseActivity {
  private String newsId;

	/**
	 * The extras keys differ from the parameter names: stockName goes under "title", stockCode
	 * under "source", stockPrice under "summary" and stockRiseScope under "stock".
	 */
	public static void startNewsDetail(Context context,
	      String newsUrl, String newsId, String newsTitle, String stockName, String stockCode,
	      String stockPrice, String stockRiseScope) {
	     Bundle extras = new Bundle();
	     extras.putString("url", newsUrl);
	     extras.putString("title", stockName);
	     extras.putString("source", stockCode);
	     extras.putString("news_title", newsTitle);
	     extras.putString("summary", stockPrice);
	     extras.putString("stock", stockRiseScope);
	     extras.putString("newsId", newsId);
	     Intent intent = new Intent(context, NewsDetailInfo.class);
	     // A context that is not an activity, such as the application context, has no task to
	     // launch into, and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
	     if (!(context instanceof Activity)) {
	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     }
	     intent.putExtras(extras);
	     context.startActivity(intent);
	   }

	/**
	 * Same as the starter above, plus an "advTypeShare" extra.
	 */
	public static void startNewsDetail(Context context,
	      String newsUrl, String newsId, String newsTitle, String stockName, String stockCode,
	      String stockPrice, String stockRiseScope, String advTypeShare) {
	     Bundle extras = new Bundle();
	     extras.putString("url", newsUrl);
	     extras.putString("title", stockName);
	     extras.putString("source", stockCode);
	     extras.putString("news_title", newsTitle);
	     extras.putString("summary", stockPrice);
	     extras.putString("stock", stockRiseScope);
	     extras.putString("newsId", newsId);
	     extras.putString("advTypeShare", advTypeShare);
	     Intent intent = new Intent(context, NewsDetailInfo.class);
	     if (!(context instanceof Activity)) {
	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     }
	     intent.putExtras(extras);
	     context.startActivity(intent);
	   }

	@Override
	protected void init(Bundle savedInstanceState) {
    // Without extras newsId stays null, and onPause's isEmpty check then skips reading-time
    // tracking.
    if (getIntent() != null && getIntent().getExtras() != null) {
      Bundle extras = getIntent().getExtras();
      newsId = extras.getString("newsId", "");
    }
		viewPager = new MyViewPager(this);
		// The adapter adds fragments into container.getId(), so the pager needs a view id; its
		// hash code serves as one created at runtime.
		viewPager.setId(viewPager.hashCode());
		setContentView(viewPager);
		// The full extras bundle, possibly null, becomes the fragment's arguments.
		pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), getIntent().getExtras());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

			@Override
			public final void onPageSelected(int position) {

			}

			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public final void onPageScrollStateChanged(int state) {
        // Any change of scroll state hides the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
        // 1: the user started dragging
        if (state == 1) {
          Functions.statisticsUserAction("", 20088);
        }
			}

		});
	}

	public final void setCurrentPage(int item) {
		viewPager.setCurrentItem(item, true);
	}

	public static final class NewsPagerAdapter extends android.support.v4.view.PagerAdapter {
    /**
     * Position 0 gives "dzh:newsDetail:0"; a fixed tag lets instantiateItem find a fragment the
     * manager already holds, such as one restored after recreation.
     */
    static String pageTag(int position) {
      return "dzh" + ':' + "newsDetail" + ':' + position;
    }

		android.support.v4.app.FragmentManager fragmentManager;
		/**
		 * Begun lazily by instantiateItem or destroyItem, shared between them, and committed and
		 * cleared in finishUpdate.
		 */
		private FragmentTransaction transaction = null;
		private Bundle args;
		Fragment currentFragment = null;

		public NewsPagerAdapter(
				android.support.v4.app.FragmentManager fm, Bundle args) {
			fragmentManager = fm;
			this.args = args;
		}

		@Override
		public final int getCount() {
			// With one page, every position passed to the other methods is 0.
			return 1;
		}

		@Override
		public final void startUpdate(ViewGroup pager) {
		}

		@Override
		public final Object instantiateItem(ViewGroup container,
				int position) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}

			Fragment fragment;
			String tag = pageTag(position);
			fragment = fragmentManager.findFragmentByTag(tag);
			if (fragment != null)
				transaction.attach(fragment);
			else {
			  fragment = NewsDetailFragment.newInstance(args);
        fragment.setMenuVisibility(false);
        // New fragments stay hidden from menu and visibility hints until setPrimaryItem selects
        // them.
        fragment.setUserVisibleHint(false);
        transaction.add(container.getId(), fragment, tag);
			}
			return fragment;
		}

		@Override
		public final void destroyItem(ViewGroup container,
				int position, Object object) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}

				transaction.detach((Fragment) object);
		}

		@Override
		public final void setPrimaryItem(ViewGroup container, int position,
				Object object) {
      final Fragment fragment = (Fragment) object;
      // Only on a change of page is the old fragment hidden and the new one marked visible.
      if (fragment != currentFragment) {
        if (currentFragment != null) {
          currentFragment.setMenuVisibility(false);
          currentFragment.setUserVisibleHint(false);
        }
        if (fragment != null) {
          fragment.setMenuVisibility(true);
          fragment.setUserVisibleHint(true);
        }
        currentFragment = fragment;
      }
		}

		@Override
		public final void finishUpdate(ViewGroup container) {
			if (transaction != null) {
				// This commit does not throw if state was already saved, and executing pending
				// transactions at once creates the fragment's view before isViewFromObject
				// compares against it.
				transaction.commitAllowingStateLoss();
				transaction = null;
				fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public final boolean isViewFromObject(
				View view, Object object) {
			// A page matches when the view is the fragment's root view.
			return ((Fragment) object).getView() == view;
		}
	}

  @Override
  public void onResume() {
    super.onResume();
    // uptimeMillis excludes deep sleep, so time with the device asleep is not counted.
    lastResumeTime = SystemClock.uptimeMillis();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Resumed at 10000 and paused at 25000, 15000 ms are added to the record.
    final long resumedDuration = SystemClock.uptimeMillis() - lastResumeTime;
    lastResumeTime = SystemClock.uptimeMillis();
    if (resumedDuration > 0 && !TextUtils.isEmpty(newsId)) {
      AppConfig2 appConfig = AppConfig2.getInstance();
      int pageType = AppConfig2.PageStat.NEWS_DETAIL;
      if (resumedDuration >= 0 && !TextUtils.isEmpty(newsId)) {
        // accumulate the time spent reading this news item
        synchronized (appConfig.newsReadMap) {
          // The map is shared application state, so lookup, creation and update happen under its
          // lock.
          AppConfig2.NewsReadRecord record = appConfig.newsReadMap.get(newsId);
          if (record == null) {
            record = new AppConfig2.NewsReadRecord();
            record.newsId = newsId;
            appConfig.newsReadMap.put(newsId, record);
          }
          // startTime is stamped only on the first visit that adds time, while duration is still
          // zero.
          if (record.duration == 0L) {
            record.startTime = appConfig.getCurrentTime();
          }
          record.duration += resumedDuration;
        }
      }
    }
  }

  /**
   * Initialised at construction so onPause has a baseline before onResume runs.
   */
  private long lastResumeTime = SystemClock.uptimeMillis();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With no current fragment yet (null) or another type, back returns to page 0 and is
			// consumed.
			if (!(pagerAdapter.currentFragment instanceof NewsDetailFragment)) {
			  setCurrentPage(0);
			  return true;
			}
			NewsDetailFragment fragment = ((NewsDetailFragment) pagerAdapter.currentFragment);
			// Back first steps back through the page's browser history; only when none remains
			// does the default handling run.
			if (fragment.browser.canGoBack()) {
				fragment.browser.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	NewsPagerAdapter pagerAdapter;
	MyViewPager viewPager;
}
