/*
 * Shows a personalised news list topped by a swiping carousel that interleaves big-image header
 * news with adverts. The list starts from a cached NewsPersonalizedVo keyed by the title name, or
 * from an empty one. NewsAdapter and HeadAdAdapter share that same object, so writing a response's
 * news and header into it updates both. Pages are requested through ObserverRegistry by loadPage
 * and arrive in dataListener, which replaces the list for page 1 and appends for later pages.
 * AdvertListener turns advert data into BigImgNews entries in the shared adNews list and has
 * HeadAdAdapter rebuild and run the carousel.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.notification.ObserverRegistry;
import com.android.dazhihui.notification.ObserverRegistry.DataListener;
import com.android.dazhihui.cache.AppFileCache;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvItem;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvertData;
import com.android.dazhihui.ui.model.stock.NewsPersonalizedVo;
import com.android.dazhihui.ui.model.stock.NewsPersonalizedVo.BigImgNews;
import com.android.dazhihui.ui.model.stock.NewsPersonalizedVo.News;
import com.android.dazhihui.ui.model.stock.NewsPersonalizedVo.Stock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.adv.AdvertCallback;
import com.android.dazhihui.ui.widget.LoadAndRefreshView;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NewsPersonalizedFragment extends AdvertBaseFragment {
	private static final String ARGUMENTS_NAME = "titleName";
	private static final String ARGUMENTS_ISCACHE = "isNeedCache";
	private static final String ARGUMENTS_MODE = "mode";

	/**
	 * Builds the fragment with its title, caching switched on and a mode. The mode picks the
	 * request kind and the response packageId to accept; onCreate reads all three back.
	 */
	public static NewsPersonalizedFragment newInstance(String titleName, int mode) {
		NewsPersonalizedFragment fragment = new NewsPersonalizedFragment();
		Bundle args = new Bundle();
		args.putString(ARGUMENTS_NAME, titleName);
		args.putBoolean(ARGUMENTS_ISCACHE, true);
		args.putInt(ARGUMENTS_MODE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	private AppFileCache cacheManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheManager = AppFileCache.getInstance(DzhApplication.getInstance());
		if (getArguments() != null) {
			titleName = getArguments().getString(ARGUMENTS_NAME);
			needCache = getArguments().getBoolean(ARGUMENTS_ISCACHE);
			// A missing mode argument falls back to 1, which is the page request kind in loadPage.
			mode = getArguments().getInt(ARGUMENTS_MODE, 1);
		}
	}

	private LayoutInflater inflater;

	private ListView listView;
	private NewsAdapter newsAdapter;
	private HeadAdAdapter headAdapter;
	private PageLoadTip loadTip;
	private LoadAndRefreshView refreshView;
	private View adBlock;
	/**
	 * Key for the cached page-1 response, and the title passed on to the detail and browser
	 * screens.
	 */
	private String titleName;
	private boolean needCache;

	/**
	 * A value of 1 makes loadPage call requestPage, and any other value calls requestBlock;
	 * responses whose packageId differs from it are dropped.
	 */
	private int mode;

	/**
	 * Adverts converted by AdvertListener. HeadAdAdapter holds this very list and interleaves it
	 * with header news, so it must be cleared and refilled in place, not replaced.
	 */
	public List<NewsPersonalizedVo.BigImgNews> adNews = new ArrayList<NewsPersonalizedVo.BigImgNews>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.news_list_layout, container,
				false);
		this.loadTip = (PageLoadTip) view.findViewById(R.id.pageLoadTip);
		this.refreshView = (LoadAndRefreshView) view
				.findViewById(R.id.loadAndRefreshView);
		this.refreshView.setOnFooterLoadListener(new LoadAndRefreshView.OnFooterLoadListener() {

			@Override
			public void onLoadMore() {
				// Load-more asks for the page after pageNo.
				onLayoutReady();
			}
		});
		// 下拉事件定义
		this.refreshView.setOnHeaderRefreshListener(new LoadAndRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1 and replaces the whole list.
				onLoadingEnd();
			}
		});
		this.refreshView.setEnableRefreshingOrLoad(true);
		this.listView = (ListView) view.findViewById(R.id.listView);

		// 判断是否有缓存数据，有缓存，显示缓存数据，没有缓存再显示加载状态
		NewsPersonalizedVo cacheVo = null;
		if (this.needCache) {
			cacheVo = cacheManager.loadObject(titleName, null,
					new TypeToken<NewsPersonalizedVo>() {
					});
			if (cacheVo == null) {
				// 缓存不存在，请求页面需要进入加载状态
				this.loadTip.setShowType(0);
			}
		} else {
			// 没有缓存数据，进入加载状态
			this.loadTip.setShowType(0);
		}

		// Without cached data an empty vo still backs both adapters, so later responses can fill
		// it in place.
		if (cacheVo == null) {
			cacheVo = new NewsPersonalizedVo();
		}
		this.newsAdapter = new NewsAdapter(getActivity(), titleName,
				cacheVo);

		this.listView.setOnItemClickListener(this.newsAdapter);
		this.listView.setDivider(new ColorDrawable(0xffe8e8e8));
		this.listView.setDividerHeight(1);

		// 加入头部广告div部件
		RelativeLayout left_menu = (RelativeLayout) this.inflater.inflate(
				R.layout.hj_ui_ads, null, false);
		ViewFlow ad_news = (ViewFlow) left_menu.findViewById(R.id.vf_ad_news);
		this.adBlock = left_menu.findViewById(R.id.up_block_ad);
		// The carousel block stays hidden until HeadAdAdapter.updateItems has at least one item.
		this.adBlock.setVisibility(View.GONE);
		this.headAdapter = new HeadAdAdapter(getActivity(), ad_news,
				cacheVo, adNews);
		ad_news.setAdapter(this.headAdapter);
		CircleFlowIndicator fi_circle = (CircleFlowIndicator) left_menu
				.findViewById(R.id.vf_indic_ad_news);
		ad_news.setFlowIndicator(fi_circle);
		ad_news.setOnItemClickListener(this.headAdapter);
		ad_news.setFlogTouch(true);
		// This is the only header view added, which is why NewsAdapter.onItemClick shifts
		// positions by one.
		this.listView.addHeaderView(left_menu);

		// 初始化加载新闻广告
		this.addAdvertListener(new AdvertListener());
		this.listView.setAdapter(this.newsAdapter);
		// Fills the carousel from cached header news alone; adverts are merged in once
		// AdvertListener binds them.
		this.headAdapter.updateItems(null);

		return view;
	}

	/**
	 * 广告显示监听
	 * 
	 */
	public final class AdvertListener implements AdvertCallback {
		/** Position of the news header advert in the shared advert list. */
		private final int adtype;
		/** The advert last bound: its play style and interval drive the carousel. */
		private AdvertData interval;

		public AdvertListener() {
			this.adtype = 0;
		}

		/** Reads this position's advert from the shared list (asking for it when there is none). */
		@Override
		public void onAdvertResume() {
			AdvertVo vo = com.android.dazhihui.ui.mall.AdvertManager.getInstance().advertVo;
			if (vo == null) {
				com.android.dazhihui.ui.mall.AdvertManager.getInstance().requestAdvert();
				// With no advert list yet, a request is made and the carousel is left stopped.
				return;
			}
			if (vo.data != null) {
				this.bindAdvert(vo.getAdvert(adtype));
			}
			// Starts the carousel from interval, the last advert bound; this also happens when
			// vo.data is null, using whatever an earlier bind left.
			this.onAdvertStarted();
		}

		@Override
		public void onAdvertLoaded(AdvertData data) {
			this.bindAdvert(data);
		}

		@Override
		public void onAdvertClicked(AdvertData data) {
			this.bindAdvert(data);
		}

		/**
		 * Rebuilds adNews from the advert items and calls Functions.reportCount for each one,
		 * keyed by adtype. It then has HeadAdAdapter merge them into the carousel; null data just
		 * clears the adverts.
		 */
		private void bindAdvert(AdvertData data) {
			this.interval = data;
			adNews.clear();
			if (data != null && data.advList != null) {
				BigImgNews ad = null;
				for (AdvItem adv : data.advList) {
					ad = new BigImgNews();
					String[] pics = adv.getMatchImg();
					// Only the first matched image is used, and no match leaves the image null.
					ad.setImg(pics == null ? null : pics[0]);
					ad.setTitle(adv.text);
					ad.isAdvert = true;
					ad.setUrl(adv.callurl);
					// countid must be empty, which gives 0, or a decimal integer for parseInt.
					ad.setCountid(TextUtils.isEmpty(adv.countid) ? 0 : Integer
							.parseInt(adv.countid));
					adNews.add(ad);
				}
			}
			if (adNews != null && adNews.size() > 0) {
				for (BigImgNews news : adNews) {
					Functions.reportCount(String.valueOf(adtype), news.getCountid());
				}
			}
			headAdapter.updateItems(data);
		}

		@Override
		public void onAdvertFailed() {
			this.bindAdvert(null);
			// updateItems(null) in bindAdvert leaves the carousel running, so it is stopped here
			// explicitly.
			headAdapter.flow.stopAutoCarousel();
		}

		@Override
		public void onAdvertPause() {
			headAdapter.flow.stopAutoCarousel();
		}

		private void onAdvertStarted() {
			// startCarousel ignores a null interval, so nothing scrolls before the first bind.
			headAdapter.startCarousel(interval);
			if (adNews != null && adNews.size() > 0) {
				for (NewsPersonalizedVo.BigImgNews news : adNews) {
					Functions.reportCount(String.valueOf(adtype), news.getCountid());
				}
			}
		}

		@Override
		public void onAdvertRefresh() {
			// A refresh is handled like a failure: the adverts are cleared and the carousel is
			// stopped.
			this.onAdvertFailed();
		}

		@Override
		public void onAdvertShown() {
			headAdapter.flow.stopAutoCarousel();
		}

	}

	/**
	 * Static list adapter over data.news. The fragment swaps the lists inside data, so data itself
	 * must stay the same object that HeadAdAdapter holds.
	 */
	public static final class NewsAdapter extends BaseAdapter implements
			View.OnClickListener, OnItemClickListener {
		NewsPersonalizedVo data;
		private Context context;
		private String title;
		public NewsAdapter(Context context, String title, NewsPersonalizedVo data) {
			this.context = context;
			this.data = data;
			this.title = title;
		}

		@Override
		public int getCount() {
			// A vo without news, such as the empty one built when there is no cache, shows no
			// rows.
			if (data.news != null) {
				return data.news.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			NewsItemHolder holder;
			if (convertView == null) {
				holder = new NewsItemHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.news_personalized_item, parent, false);
				holder.image = (ImageView) view.findViewById(R.id.img);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.source = (TextView) view.findViewById(R.id.source);
				holder.resType = (TextView) view.findViewById(R.id.resType);
				holder.comments = (TextView) view.findViewById(R.id.pinglun);
				holder.summary = (TextView) view.findViewById(R.id.summary);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.topRightInfo = (TextView) view
						.findViewById(R.id.topRightInfo);
				holder.topLeftIcon = (ImageView) view
						.findViewById(R.id.topLeftIco);
				holder.stockContainer = (LinearLayout) view
						.findViewById(R.id.stockContent);
				holder.contentView = view.findViewById(R.id.contentView);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (NewsItemHolder) view.getTag();
			}
			final News item = data.news.get(position);
			if (TextUtils.isEmpty(item.getImg())) {
				holder.image.setImageBitmap(null);
			}
			// The picture is always hidden in this row; an empty img also clears any bitmap left
			// on a recycled view.
			holder.image.setVisibility(View.GONE);

			// 设置类型
			if (TextUtils.isEmpty(item.getResType())) {
				holder.resType.setVisibility(View.GONE);
			} else {
				holder.resType.setVisibility(View.VISIBLE);
				holder.resType.setText(item.getResType());
			}

			// 标题
			if (!TextUtils.isEmpty(item.getTitle())) {
				// With a title, the title takes one line and the summary shows below it. Without
				// one, the title view shows the summary over up to four lines and the summary view
				// is hidden.
				holder.title.setSingleLine();
				holder.title.setText(item.getTitle());
				if (!TextUtils.isEmpty(item.getSummary())) {
					holder.summary.setVisibility(View.VISIBLE);
					holder.summary.setText(item.getSummary());
				} else {
					holder.summary.setVisibility(View.GONE);
				}
			} else {
				holder.title.setSingleLine(false);
				holder.title.setMaxLines(4);
				holder.title.setText(item.getSummary());
				holder.summary.setVisibility(View.GONE);
			}

			// Only the exact string "1" shows the pinned icon.
			if ("1".equals(item.getIsTop())) {
				holder.topLeftIcon.setVisibility(View.VISIBLE);
			} else {
				holder.topLeftIcon.setVisibility(View.GONE);
			}

			// Row padding is 10 on both sides and 12 at the top, or 15 at the top when a badge is
			// shown.
			int showTipTopStylePx = context.getResources()
					.getDimensionPixelSize(R.dimen.dip15);
			int showTipDefaultPadding = context.getResources()
					.getDimensionPixelSize(R.dimen.dip12);
			int showTipRightStylePadding = context.getResources()
					.getDimensionPixelSize(R.dimen.dip14);
			int showTipTitleColorPx = context.getResources()
					.getDimensionPixelSize(R.dimen.dip10);
			// 图标类型
			if (TextUtils.isEmpty(item.getTopName())) {
				holder.topRightInfo.setVisibility(View.GONE);
				holder.contentView.setPadding(showTipTitleColorPx,
						showTipDefaultPadding, showTipTitleColorPx,
						showTipDefaultPadding);
			} else {
				holder.contentView.setPadding(showTipTitleColorPx,
						showTipTopStylePx, showTipTitleColorPx,
						showTipDefaultPadding);

				holder.topRightInfo.setVisibility(View.VISIBLE);
				holder.topRightInfo.setText(item.getTopName());
				// 图标的背景
				if (!TextUtils.isEmpty(item.getTopColor())) {
					// Only "e56a5c" picks the red badge; any other colour, or none, uses orange.
					if (item.getTopColor().equals("e56a5c")) {
						holder.topRightInfo
								.setBackgroundResource(R.drawable.red_ico);
					} else if (item.getTopColor().equals("e88746")) {
						holder.topRightInfo
								.setBackgroundResource(R.drawable.orange_ico);
					} else {
						holder.topRightInfo
								.setBackgroundResource(R.drawable.orange_ico);
					}
				} else {
					holder.topRightInfo
							.setBackgroundResource(R.drawable.orange_ico);
				}

				// The listener captures this row's item and is set again each time a badge is
				// bound; rows without a badge hide the view instead.
				holder.topRightInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent;
						// topType "0" opens the detail screen, "1" the in-app browser with the
						// list title as names, and "2" StockNavigator.openUrl; other values do
						// nothing.
						if ("0".equals(item.getTopType())) {
							NewsDetailInfo.startNewsDetail(context,
									item.getTopUrl(), item.getId(),
									item.getTopName(), title, "", "", "", item.getAdvTypeShare());
						} else if ("1".equals(item.getTopType())) {
							intent = new Intent(context, BrowserActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("nexturl", item.getTopUrl());
							bundle.putString("names", title);
							intent.putExtras(bundle);
							context.startActivity(intent);
						} else if ("2".equals(item.getTopType())) {
							StockNavigator.openUrl(item.getTopUrl(), context,
									"0");
						}
					}
				});

			}

			// 设置状态颜色
			if (NewsListFragment.hasLooked(item.getId())) {
				holder.title.setTextColor(context.getResources().getColor(
						R.color.zixun_title_haslook));
				holder.summary.setTextColor(context.getResources().getColor(
						R.color.zixun_title_haslook));
				holder.time.setTextColor(context.getResources().getColor(
						R.color.zixun_title_haslook));
				holder.source.setTextColor(context.getResources().getColor(
						R.color.zixun_title_haslook));
			} else {// 没有阅读过
				// 设置文字颜色
				if (!TextUtils.isEmpty(item.getFColor())) {
					// fColor holds hex colour text without the '#', so "e56a5c" becomes #e56a5c; a
					// value that fails to parse leaves black.
					int fColor = Color.BLACK;
					try {
						String color = "#" + item.getFColor();
						fColor = Color.parseColor(color);
					} catch (Exception e) {
					}
					if (TextUtils.isEmpty(item.getTitle())) {
						holder.summary.setTextColor(0xff797979);
						holder.title.setTextColor(fColor);
					} else {
						holder.title.setTextColor(fColor);
						holder.summary.setTextColor(0xff797979);
					}
				} else {
					holder.title.setTextColor(Color.BLACK);
					holder.summary.setTextColor(0xff797979);
				}
			}

			// 时间
			String timeString = Functions.formatTime(item.getOtime());
			holder.time.setText(timeString);

			// 评论数
			int comm = 0;
			// A missing or non-numeric count parses as 0, and any count of 0 or less hides the
			// label.
			try {
				comm = Integer.parseInt(item.getEComments());
			} catch (Exception e) {
			}
			if (comm <= 0) {
				holder.comments.setVisibility(View.GONE);
			} else {
				holder.comments.setVisibility(View.VISIBLE);
				holder.comments.setText(comm + "条专家评论");
			}
			if (TextUtils.isEmpty(item.getSource())) {
				holder.source.setVisibility(View.GONE);
			} else {
				holder.source.setVisibility(View.VISIBLE);
				holder.source.setText(item.getSource());
			}
			// 股票
			if (item.getStockName() != null) {
				item.getStockName().clear();
			}
			if (item.getStockName() != null && item.getStockName().size() > 0) {
				holder.stockContainer.removeAllViews();
				int stockCount = Math.min(4, item.getStockName().size());
				for (int i = 0; i < stockCount; ++i) {
					Stock stock = item.getStockName().get(i);
					TextView textView = new TextView(context);
					textView.setText(stock.getStockname());
					textView.setTextColor(context.getResources()
							.getColorStateList(R.drawable.news_stock_color));
					textView.setBackgroundResource(R.drawable.news_stock_bg);
					textView.setTag(stock);
					int py = context.getResources().getDimensionPixelSize(
							R.dimen.dip0);
					int Interval = context.getResources().getDimensionPixelSize(
							R.dimen.dip8);
					int px = context.getResources().getDimensionPixelSize(
							R.dimen.dip9);
					textView.setPadding(px, py, px, py);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					textView.setOnClickListener(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = Interval;
					params.topMargin = showTipDefaultPadding;
					holder.stockContainer.addView(textView, params);
				}
			} else {
				holder.stockContainer.removeAllViews();
			}

			return view;
		}

		public static final class NewsItemHolder {
			public ImageView image;
			public TextView title;
			public TextView source;
			public TextView resType;
			public TextView comments;
			public TextView summary;
			public TextView time;
			public TextView topRightInfo;
			public ImageView topLeftIcon;
			public LinearLayout stockContainer;
			public View contentView;
		}

		@Override
		public void onClick(View v) {
			// Acts only on views tagged with a Stock. It builds a StockVo from the stock's name
			// and code and also passes the code as "code"; other views are ignored.
			Object tag = v.getTag();
			if (tag instanceof Stock) {
				Stock stock = (Stock) tag;
				StockVo vo = new StockVo(stock.getStockname(),
						stock.getStockcode(), 1, false);
				Bundle bundle = new Bundle();
				bundle.putString("code",
						stock.getStockcode());
				StockNavigator.openStock(context, vo, bundle);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 去掉头布局的item
			int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
			if (headerViewsCount > 0) {
				// Assumes one header view, which is what onCreateView adds; list position 3 maps
				// to news index 2.
				position = position - 1;
			}
			final News item = data.news.get(position);
			if (!NewsListFragment.hasLooked(item.getId())) {// 没有阅读过
				// Marking the item before opening it and refreshing the list greys the row when
				// the user comes back.
				NewsListFragment.markLooked(item.getId());
				notifyDataSetChanged();
			}
			String countid = String.valueOf(item.getCountid());
			String newid = item.getId();
			// countid is the decimal text of an int, so this guard always passes and parseInt
			// returns the same number.
			if ((countid != null && !countid.isEmpty())
					|| (newid != null && !newid.isEmpty())) {
				int counti = 0;
				if (countid != null && !countid.isEmpty()) {
					counti = Integer.parseInt(countid);
				}
				Functions.reportCount(newid, counti);
			}
			Intent intent;
			// Type "2" opens the special report screen and stops, "0" opens the news detail, and
			// anything else loads the url in the browser.
			if ("2".equals(item.getType())) {
				intent = new Intent(context, NewsSpecialReportScreen.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", item.getUrl());
				intent.putExtras(bundle);
				context.startActivity(intent);
				return;
			}
			if ("0".equals(item.getType())) {
				NewsDetailInfo.startNewsDetail(context, item.getUrl(),
						item.getId(), item.getTitle(), title, item.getSource(),
						item.getSummary(), "", item.getAdvTypeShare());
			} else {
				intent = new Intent(context, BrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", item.getUrl());
				bundle.putString("names", title);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 头部广告
	 * 
	 */
	public final class HeadAdAdapter extends BaseAdapter implements
			OnItemClickListener {
		/**
		 * Inner class because it shows or hides the fragment's adBlock and passes on titleName.
		 * Its vo is the same object as NewsAdapter.data, and adNews is the fragment's list.
		 */
		private Context context;
		ViewFlow flow;
		private NewsPersonalizedVo vo;
		List<NewsPersonalizedVo.BigImgNews> adNews;
		/**
		 * Merged carousel content rebuilt by updateItems; getView and onItemClick index into it.
		 */
		private List<NewsPersonalizedVo.BigImgNews> items = new ArrayList<NewsPersonalizedVo.BigImgNews>();

		public HeadAdAdapter(Context context, ViewFlow flow,
				NewsPersonalizedVo vo, List<NewsPersonalizedVo.BigImgNews> adNews) {
			this.context = context;
			this.flow = flow;
			this.vo = vo;
			this.adNews = adNews;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public final void startCarousel(AdvertData data) {
			if (data != null && data.playstyle.equals("1")) {
				// intervals is in seconds, so "5" gives 5000 ms. Only playstyle "1" auto-scrolls,
				// and it needs a non-null playstyle and a numeric intervals.
				int interval = Integer.parseInt(data.intervals) * 1000;
				flow.startAutoCarousel(interval);
			}
		}

		public final void updateItems(AdvertData data) {
			items.clear();
			// Without header big-image news nothing is added, adverts included, so the block stays
			// hidden.
			if (this.vo.header != null && this.vo.header.getBigImgNews() != null) {
				List<NewsPersonalizedVo.BigImgNews> news = vo.header
						.getBigImgNews();
				int s_news = news.size();
				int s_first = adNews.size();
				int s = s_news > s_first ? s_news : s_first;
				NewsPersonalizedVo.BigImgNews h_news, h_adNews;
				// Interleaves by index: 3 news and 1 advert give news0, ad0, news1, news2.
				for (int i = 0; i < s; i++) {
					if (s_news > i) {
						h_news = news.get(i);
						items.add(h_news);
					}
					if (s_first > i) {
						h_adNews = adNews.get(i);
						items.add(h_adNews);
					}
				}
			}
			if (items.size() > 0) {
				// Goes back to the first item, since the new list may be shorter than the old
				// selection.
				flow.setSelection(0);
				adBlock.setVisibility(View.VISIBLE);
			} else {
				adBlock.setVisibility(View.GONE);
			}
			notifyDataSetChanged();
			// Only a bind with advert data restarts the carousel; null leaves its running state as
			// it was.
			if (data != null) {
				this.startCarousel(data);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			HeadImageHolder holder;
			if (convertView == null) {
				holder = new HeadImageHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.news_kuaixun_head_image_item, parent, false);
				holder.headImage = (ImageView) view
						.findViewById(R.id.headImage);
				holder.headText = (TextView) view.findViewById(R.id.headText);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (HeadImageHolder) view.getTag();
			}
			// A negative position returns the view without binding it.
			if (position < 0) {
				return view;
			}
			BigImgNews item = items.get(position);

			ImageLoader.getInstance(context).displayImage(item.getImg(),
					holder.headImage);
			holder.headText.setText(item.getTitle());
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// No header offset is applied here, unlike in NewsAdapter.onItemClick; the position
			// indexes items directly.
			final BigImgNews item = items.get(position);
			String countid = String.valueOf(item.getCountid());
			String newid = item.getId();
			if ((countid != null && !countid.isEmpty())
					|| (newid != null && !newid.isEmpty())) {
				int counti = 0;
				if (countid != null && !countid.isEmpty()) {
					counti = Integer.parseInt(countid);
				}
				Functions.reportCount(newid, counti);
			}

			if ("2".equals(item.getType())) {
				Intent intent = new Intent(context,
						NewsSpecialReportScreen.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", item.getUrl());
				intent.putExtras(bundle);
				context.startActivity(intent);
				return;
			}
			// Routes the same way as NewsAdapter, with the fragment's titleName as the caller
			// title.
			if ("0".equals(item.getType())) {
				NewsDetailInfo.startNewsDetail(context, item.getUrl(),
						item.getId(), item.getTitle(), titleName,
						item.getSource(), item.getSummary(), "",
						item.getAdvTypeShare());
			} else {
				Intent intent = new Intent(context, BrowserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", item.getUrl());
				bundle.putString("names", titleName);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		}

		public final class HeadImageHolder {
			public ImageView headImage;
			public TextView headText;
		}
	}

	/**
	 * Marks the fragment as loaded, registers dataListener and requests the page. The reply
	 * arrives in dataListener, which reads pageNo at that time to choose between replacing and
	 * appending.
	 */
	private void loadPage(int pageNo) {
		this.loaded = true;
		ObserverRegistry.register(dataListener);
		if (this.mode == 1) {
			ObserverRegistry.requestPage(pageNo);
		} else {
			ObserverRegistry.requestBlock(pageNo);
		}
	}

	@Override
	public final void onLoadingEnd() {
		this.pageNo = 1;
		this.loadPage(this.pageNo);
	}

	@Override
	public final void onLayoutReady() {
		// pageNo moves forward before the request; dataListener steps it back if that page fails.
		this.pageNo++;
		this.loadPage(this.pageNo);
	}

	/**
	 * Current page: 1 for the first page, then raised by load-more.
	 */
	private int pageNo = 1;
	/**
	 * Whether loadPage has ever run; onAdvertVisibility uses it to make the first request.
	 */
	private boolean loaded = false;

	/**
	 * When set, the next onAdvertVisibility(false) after a load refreshes page 1 and clears this
	 * flag.
	 */
	boolean pendingRefresh = false;

	DataListener dataListener = new DataListener() {
		@Override
		public void onDataReceived(String text, int code, int packageId) {
			// Replies meant for the other request kind are ignored.
			if (mode != packageId) {
				return;
			}
			loadTip.setVisibility(View.GONE);
			// Page 1 replaces the list; later pages append to it.
			if (pageNo == 1) {
				// 终止刷新操作
				refreshView.onHeaderRefreshComplete();
				// 加载第一页数据
				List<News> originalNews = newsAdapter.data.news;
				// code 1 is the failure code. If nothing is shown yet, an error page with a retry
				// appears; otherwise the current list stays and a toast reports the failure.
				if (code == 1) {
					if (originalNews == null || originalNews.size() == 0) {
						loadTip.showError("数据加载失败,点击重新加载",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										onLoadingEnd();
									}
								});
					} else {
						showToast("数据加载异常");
					}
					return;
				}
				// A body that parses to null, or has no news, is handled like a failure.
				NewsPersonalizedVo vo = new Gson().fromJson(text,
						NewsPersonalizedVo.class);
				if (vo == null || vo.news == null) {
					if (originalNews == null || originalNews.size() == 0) {
						loadTip.showError("数据加载失败,点击重新加载",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										onLoadingEnd();
									}
								});
					} else {
						showToast("数据加载异常");
					}
					return;
				}
				// Writing into the shared vo instead of replacing it keeps HeadAdAdapter's vo in
				// step, so updateItems(null) rebuilds the carousel from the new header.
				newsAdapter.data.news = vo.news;
				newsAdapter.data.header = vo.header;
				newsAdapter.notifyDataSetChanged();
				headAdapter.updateItems(null);
				if (needCache) {
					// Only a good page 1 is cached, under titleName, for the next onCreateView.
					cacheManager.saveObject(titleName, null, vo);
				}
				return;
			}
			refreshView.onFooterLoadComplete();
			if (code == 1) {
				// Stepping back lets the next load-more retry the same page.
				pageNo = pageNo - 1;
				showToast("数据加载异常!");
				return;
			}
			NewsPersonalizedVo vo = new Gson().fromJson(text,
					NewsPersonalizedVo.class);
			if (vo == null || vo.news == null) {
				pageNo = pageNo - 1;
				showToast("数据加载异常!");
				return;
			}
			// Appends to the page-1 list; the header of a later page is not merged into the
			// carousel.
			newsAdapter.data.news.addAll(vo.news);
			newsAdapter.notifyDataSetChanged();
			if (vo.header != null) {
				String.valueOf(pageNo).equals(vo.header.getTotalpage());
			}
		}
	};

	@Override
	public void onDestroy() {
		// Stops dataListener from getting replies once the fragment is destroyed.
		ObserverRegistry.unregister(dataListener);
		super.onDestroy();
	}

	@Override
	public final void onAdvertVisibility(boolean visibale) {
		// Acts only on false. In the shown code this is where the first page is requested, since
		// onCreateView never calls loadPage.
		if (!visibale) {
			if (!loaded) {
				pendingRefresh = false;
				pageNo = 1;
				loadPage(pageNo);
			} else {
				if (pendingRefresh) {
					pendingRefresh = false;
					// After an earlier load, a pending refresh reloads page 1 once.
					onLoadingEnd();
				}
			}
		}
	}

}
