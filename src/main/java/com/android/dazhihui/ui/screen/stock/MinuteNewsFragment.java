/*
 * Shows the news list for one stock on a ViewPager page. onCreateView reads the stock code and URL
 * suffix from the arguments, shows any cached StockNewsVo from AppFileCache in preview mode, and
 * opens NewsDetailInfo when a row is tapped. Each time the page becomes visible,
 * setUserVisibleHint calls refreshNews, which builds a path from the code and sends a
 * ParamRequest. handleResponse passes the body of the latest request to parseNews, which decodes
 * it, caches a good result under the stock code and sizes the pager to the total row height.
 * onLayoutReady asks for the next page or shows a last-page toast.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.Functions;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MinuteNewsFragment extends BaseFragment {

	private ListView listView;
	private ParamRequest request;
	private Context context;
	private ViewPager viewPager;
	private StockNewsVo newsVo;
	private MinuteNewsAdapter adapter;
	private View rootView;
	private boolean cacheLoaded;
	private Toast toast;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Page of viewPager that this fragment fills; the pager is resized only while its current item
	 * equals this index.
	 */
	private int pageIndex = -1;
	String stockCode = null;
	private int codeType;

	/**
	 * Used when the arguments carry no url_suffix; it becomes the last segment of the request path
	 * built in refreshNews.
	 */
	private String defaultUrlSuffix = "list/1.json";
	private String urlSuffix = "";
	/**
	 * The adapter reads this list directly and keeps no copy of its own. It is filled from cache
	 * in onCreateView and replaced by each successful parse.
	 */
	ArrayList<StockNewItem> newsItems = null;

	/**
	 * Binds newsItems to rows: the title in a white HTML font, and a time text whose format
	 * depends on the item type and on whether the item is from today.
	 */
	private final class MinuteNewsAdapter extends BaseAdapter {

		// When set, only the first ten news items are shown
		private boolean previewMode;
		private String goldFontStart = "<font color=\"#DAA520\">";
		private String fontEnd = "</font>";
		private String whiteFontStart = "<font color=\"white\">";
		/**
		 * Captured once when the adapter is built; any time string that starts with it shows only
		 * hour and minute.
		 */
		private String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		private String titleHtml;
		private String time;
		private StockNewItem currentItem;

		final class NewsViewHolder {

			TextView titleView;
			TextView timeView;

			NewsViewHolder() {
			}
		}

		public MinuteNewsAdapter() {
		}

		public final void setPreviewMode(boolean previewMode) {
			this.previewMode = previewMode;
			notifyDataSetChanged();
		}

		@Override // android.widget.Adapter
		public final int getCount() {
			if (MinuteNewsFragment.this.newsItems == null) {
				return 0;
			}
			// Example: with 25 items, preview mode reports 10 rows and full mode reports 25.
			return this.previewMode ? Math.min(10, MinuteNewsFragment.this.newsItems.size()) : MinuteNewsFragment.this.newsItems.size();
		}

		@Override // android.widget.Adapter
		public final Object getItem(int i) {
			if (MinuteNewsFragment.this.newsItems == null) {
				return null;
			}
			return MinuteNewsFragment.this.newsItems.get(i);
		}

		@Override // android.widget.Adapter
		public final long getItemId(int i) {
			return i;
		}

		@Override // android.widget.Adapter
		public final View getView(int i, View view, ViewGroup parent) {
			NewsViewHolder newsViewHolder;
			View view2 = null;
			// A recycled row brings its holder as its tag, so findViewById runs only for newly
			// inflated rows.
			if (view == null) {
				newsViewHolder = new NewsViewHolder();
				view2 = LayoutInflater.from(MinuteNewsFragment.this.context).inflate(R.layout.ui_stock_newitem, (ViewGroup) null);
				newsViewHolder.titleView = (TextView) view2.findViewById(R.id.stocknew_title);
				newsViewHolder.timeView = (TextView) view2.findViewById(R.id.stocknew_time);
				view2.setTag(newsViewHolder);
			} else {
				newsViewHolder = (NewsViewHolder) view.getTag();
				view2 = view;
			}
			// Reads the shared list by index, so i must be below getCount().
			this.currentItem = (StockNewItem) MinuteNewsFragment.this.newsItems.get(i);
			if (this.currentItem != null) {
				// Only an opening white font tag is prepended, and Html.fromHtml renders the title
				// inside it.
				this.titleHtml = this.whiteFontStart + this.currentItem.getTitle();
				newsViewHolder.titleView.setText(Html.fromHtml(this.titleHtml));
				this.time = this.currentItem.getOtime();
				// Type 2 shows the source and characters 5 to 10 of the time; if otime begins
				// yyyy-MM-dd HH:mm, that is MM-dd.
				if (this.currentItem.getType() == 2) {
					newsViewHolder.timeView.setText(this.currentItem.getSource() + "   " + this.time.subSequence(5, 10));
				} else if (this.currentItem.getType() == 4) {
					// Type 4 puts an empty gold font pair before a white, four-space-indented
					// time: HH:mm (characters 11 to 16) for today, MM-dd HH:mm (5 to 16) for older
					// items.
					if (this.time.startsWith(this.today)) {
						newsViewHolder.timeView.setText(Html.fromHtml(this.goldFontStart + this.fontEnd + this.whiteFontStart + ("    " + this.time.subSequence(11, 16)) + this.fontEnd));
					} else {
						newsViewHolder.timeView.setText(Html.fromHtml(this.goldFontStart + this.fontEnd + this.whiteFontStart + ("    " + this.time.subSequence(5, 16)) + this.fontEnd));
					}
				} else if (this.time.startsWith(this.today)) {
					newsViewHolder.timeView.setText(this.time.subSequence(11, 16));
				} else {
					newsViewHolder.timeView.setText(this.time.subSequence(5, 16));
				}
			} else {
				newsViewHolder.titleView.setText("");
				newsViewHolder.timeView.setText("");
			}
			return view2;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for the adapter's LayoutInflater.
		this.context = getActivity();
		this.rootView = inflater.inflate(R.layout.minute_new_layout, (ViewGroup) null);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// A StockVo argument takes priority over a plain "code" string.
			StockVo stockVo = (StockVo) arguments.getParcelable("stock_vo");
			if (stockVo != null) {
				this.stockCode = stockVo.getCode();
			} else {
				this.stockCode = arguments.getString("code");
			}
			this.urlSuffix = arguments.getString("url_suffix", this.defaultUrlSuffix);
		}
		this.listView = (ListView) this.rootView.findViewById(R.id.minutelist);
		this.adapter = new MinuteNewsAdapter();
		this.listView.setAdapter(this.adapter);
		// Starts in full mode; it switches to preview below once cached items exist.
		this.adapter.setPreviewMode(false);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override // android.widget.AdapterView.OnItemClickListener
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Ignores positions past the end of newsItems.
				if (MinuteNewsFragment.this.newsItems != null && position <= MinuteNewsFragment.this.newsItems.size() - 1) {
					String news_url = MinuteNewsFragment.this.newsItems.get(position).getUrl();
					String type = String.valueOf(MinuteNewsFragment.this.newsItems.get(position).getType());
					// Built before the type test; a URL with no "wap" is kept as it is.
					String mobileUrl = news_url.indexOf("wap") >= 0 ? "https://mnews.stocknews.example/" + news_url.substring(news_url.indexOf("wap"), news_url.length()) : news_url;
					String title = "";
					// Types 1 to 5 keep the item URL and get a section title from resources; any
					// other type opens the rewritten URL with an empty section title.
					if (type.equals("1")) {
						title = MinuteNewsFragment.this.getResources().getString(R.string.news_xxdl);
					} else if (type.equals("2")) {
						title = MinuteNewsFragment.this.getResources().getString(R.string.news_yjbg);
					} else if (type.equals("3")) {
						title = MinuteNewsFragment.this.getResources().getString(R.string.news_gsxw);
					} else if (type.equals("4")) {
						title = MinuteNewsFragment.this.getResources().getString(R.string.news_gsgg);
					} else if (type.equals("5")) {
						title = MinuteNewsFragment.this.getResources().getString(R.string.news_zxyq);
					} else {
						// Other news types open the mobile page
						news_url = mobileUrl;
					}
					// Hands the detail screen the item id, item title, section title, stock code
					// and the item's share type.
					NewsDetailInfo.startNewsDetail(MinuteNewsFragment.this.getActivity(), news_url, MinuteNewsFragment.this.newsItems.get(position).getId(), MinuteNewsFragment.this.newsItems.get(position).getTitle(), title, "", "", MinuteNewsFragment.this.stockCode, MinuteNewsFragment.this.newsItems.get(position).getAdvTypeShare());
				}
			}
		});
		// Cached data is shown here, online or offline; when online the network fetch is left to
		// setUserVisibleHint.
		this.newsVo = AppFileCache.getInstance(DzhApplication.getInstance()).loadObject(this.stockCode, "dzhcahe", new TypeToken<StockNewsVo>() {
		});
		if (this.newsVo != null) {
			this.newsItems = this.newsVo.getNews();
		}
		// With cached items the adapter shows at most ten until a network parse switches it to
		// full mode.
		if (this.newsItems == null || this.newsItems.size() <= 0 || this.adapter == null) {
			boolean isOffline = NetworkManager.getInstance().offline;
		} else {
			this.adapter.setPreviewMode(true);
		}
		this.cacheLoaded = true;
		return this.rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public final void onLayoutReady() {
		if (this.newsVo != null) {
			// A missing last page, or a current page equal to it, counts as the end of the list.
			if (this.newsVo.getLastPage() == null || this.newsVo.getLastPage().equals(this.newsVo.getCurPage())) {
				if (this.toast != null) {
					this.toast.setText("已加载到最后一页");
				} else {
					this.toast = Toast.makeText(getActivity(), "已加载到最后一页", Toast.LENGTH_SHORT);
				}
				this.toast.show();
			} else {
				sendNewsRequest(this.newsVo.getNextPage());
			}
		}
	}

	private void refreshNews() {
		// Cleared so that parseNews starts a new StockNewsVo instead of adding to the old one.
		this.newsVo = null;
		Bundle arguments = getArguments();
		if (arguments != null) {
			StockVo stockVo = (StockVo) arguments.getParcelable("stock_vo");
			if (stockVo != null) {
				this.stockCode = stockVo.getCode();
			} else {
				this.stockCode = arguments.getString("code");
			}
		}
		if (!TextUtils.isEmpty(this.stockCode)) {
			this.codeType = Functions.getCodeType(this.stockCode);
			// Goes on only when codeType is 0, or when it is 1 and the code is not special; every
			// other case sends no request.
			if ((Functions.isSpecialCode(this.stockCode) || this.codeType != 1) && this.codeType != 0) {
				return;
			}
			// Path is base URL + first two characters + "/" + last two characters + "/" + the code
			// minus its first two characters + "/" + suffix; for code "SH600000" that is
			// .../SH/00/600000/list/1.json.
			sendNewsRequest(UrlConstants.ipadStockDataUrl + this.stockCode.substring(0, 2) + "/" + this.stockCode.substring(this.stockCode.length() - 2) + "/" + this.stockCode.substring(2) + "/" + this.urlSuffix);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onLoadingEnd() {
		super.onLoadingEnd();
	}

	private void sendNewsRequest(String url) {
		// Each call replaces request, so handleResponse accepts only the reply to the most recent
		// one.
		this.request = new ParamRequest();
		this.request.path = url;
		this.request.setListener(this);
		sendRequest(this.request);
	}

	private void parseNews(String curPage, String content) {
		if (this.newsVo == null) {
			this.newsVo = new StockNewsVo();
		}
		// curPage receives the request path passed in by handleResponse.
		this.newsVo.setCurPage(curPage);
		if (this.adapter == null) {
			return;
		}
		this.newsVo.decode(content);
		// The item list and the cache change only when decode reports error 0; otherwise the
		// previous list stays on screen.
		if (this.newsVo.getError() == 0) {
			this.newsItems = this.newsVo.getNews();
			AppFileCache.getInstance(DzhApplication.getInstance()).saveObject(this.stockCode, "dzhcahe", this.newsVo);
		}
		// After any reply the adapter leaves preview mode and shows every item.
		this.adapter.setPreviewMode(false);
		// Sum the row heights so the pager can fit the whole list
		int count = this.adapter.getCount();
		int iDividerHeight = 0;
		for (int i = 0; i < count; i++) {
			// Each row is inflated fresh and measured with unspecified specs; for example, 12 rows
			// of 80px with a 1px divider give 12 × 81 = 972px.
			View view = this.adapter.getView(i, null, this.listView);
			view.measure(0, 0);
			iDividerHeight += view.getMeasuredHeight() + this.listView.getDividerHeight();
		}
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The params are kept so that
		// setUserVisibleHint can apply the height again later.
		this.layoutParams = new LinearLayout.LayoutParams(-1, -2);
		this.layoutParams.height = iDividerHeight;
		// When this page is current, the pager's own params are reused with the new height.
		if (this.viewPager != null && this.viewPager.getCurrentItem() == this.pageIndex) {
			this.layoutParams = (LinearLayout.LayoutParams) this.viewPager.getLayoutParams();
			this.layoutParams.height = iDividerHeight;
			this.viewPager.setLayoutParams(this.layoutParams);
		}
		if (this.newsItems == null || this.newsItems.size() == 0) {
			return;
		}
		if (this.newsVo.getLastPage() == null || this.newsVo.getLastPage().equals(this.newsVo.getCurPage())) {
		}
	}

	@Override
	public void setUserVisibleHint(boolean z) {
		super.setUserVisibleHint(z);
		if (z) {
			refreshNews();
			if (this.layoutParams != null && this.viewPager != null && this.viewPager.getCurrentItem() == this.pageIndex) {
				this.viewPager.setLayoutParams(this.layoutParams);
			}
		}
	}

	@Override
	public void handleResponse(RequestHandle httpRequest, Response response) {
		// Only raw responses to the latest request are parsed; the body bytes are turned into text
		// with the platform default charset.
		if (!(response instanceof RawResponse)) {
			return;
		}
		RawResponse rawResponse = (RawResponse) response;
		if (httpRequest == null) {
			return;
		}
		if (httpRequest == this.request) {
			parseNews(this.request.path, new String(rawResponse.data));
		}
	}

	@Override
	public void netException(RequestHandle httpRequest, Exception exc) {
	}

	@Override
	public void handleTimeout(RequestHandle httpRequest) {
	}
}
