/*
 * Builds the list adapters for several news screens, each turning a view-object or list into rows
 * through the usual BaseAdapter cycle of getCount, getItem and getView. Every adapter inflates a
 * row layout once, caches its child views in a holder stored as the view tag, and rebinds that
 * holder for recycled rows. KxNewsAdapter is the most involved: it mixes news and advert rows in
 * one list, tracks which items were read, and on click either reports and opens an advert or marks
 * a story read and opens it. The two carousel adapters interleave head stories with advert items
 * and drive a ViewFlow's auto-scroll. Read state is shared through NewsListFragment's static
 * hasLooked and markLooked calls.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.mall.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvItem;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvertData;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.JsonNewsItem;
import com.android.dazhihui.ui.model.stock.KxNewsVo;
import com.android.dazhihui.ui.model.stock.KxNewsVo.KxItem;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.model.stock.NewsXgfxVo;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.screen.stock.NewsListFragment;
import com.android.dazhihui.ui.screen.stock.NewsSpecialReportScreen;
import com.android.dazhihui.ui.widget.AutoLineTextView;
import com.android.dazhihui.ui.widget.NewsStockView;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;
import com.android.dazhihui.ui.widget.adv.ssp.control.SSPManager;
import com.android.dazhihui.ui.widget.adv.ssp.control.SSPManager$7;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.android.dazhihui.ui.widget.image.ImageLoader.ImageLoadListener;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapter {
	/**
	 * Adapter for the flash-news list, where each KxItem is either a story or an advert; rows use
	 * two layouts told apart by their tag class (Holder or AdHolder). It also listens for item
	 * clicks, so the owning list must register it as its click listener.
	 */
	public static class KxNewsAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		private Context context;
		private KxNewsVo kxNewsVo;
		private String titleName;
		public static final int TYPE_IMAGE_BIG = 1;
		public static final int TYPE_IMAGE_SMALL = 2;
		/**
		 * Per-id cache of NewsListFragment.hasLooked results, filled lazily in setZixunItem and
		 * set to true in onItemClick; clearLooked empties it so the next bind asks
		 * NewsListFragment again.
		 */
		private HashMap<String, Boolean> haveLookedMap = new HashMap<String, Boolean>();
		/**
		 * Placeholder decoded once in the constructor from news_def_ico and handed to every
		 * ImageLoader call while a picture downloads.
		 */
		private Bitmap loadiingBitmap;
		/**
		 * Set to true on every item click and never reset here; the owner reads and clears it
		 * through the accessors.
		 */
		private boolean clickItemPause = false;
		public boolean isClickItemPause() {
			return clickItemPause;
		}

		public void setClickItemPause(boolean clickItemPause) {
			this.clickItemPause = clickItemPause;
		}

		public KxNewsAdapter(Context context, String titleName,
				KxNewsVo kxNewsVo) {
			this.context = context;
			this.kxNewsVo = kxNewsVo;
			this.titleName = titleName;
			loadiingBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.news_def_ico);
		}

		public KxNewsVo getKxNewsVo() {
			return kxNewsVo;
		}

		public int getCount() {
			// 快讯数据
			if (kxNewsVo.data != null) {
				return kxNewsVo.data.size();
			}
			return 0;
		}

		/**
		 * A null data list or a negative position gives null; a position past the end still
		 * reaches List.get and throws.
		 */
		public KxItem getItem(int position) {
			if (kxNewsVo.data == null) {
				return null;
			}
			if (position < 0) {
				return null;
			}
			return kxNewsVo.data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Picks the layout from the item's isAdvert flag. A recycled view is used only when its
		 * tag matches the needed holder type; otherwise a fresh row is inflated, since this
		 * adapter does not declare separate view types and the list may hand back a row of the
		 * other kind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isAd(position)) {
				if (convertView == null) {
					convertView = findAdComponent(parent);
				}
				// An AdHolder row cannot be cast to Holder and the reverse, so a mismatched
				// recycled view is thrown away.
				if (convertView.getTag() instanceof Holder) {
					convertView = findAdComponent(parent);
				}
				setAdItem(position, convertView);
			} else {
				if (convertView == null) {
					convertView = findZiXunComponent(parent);
				}
				if (convertView.getTag() instanceof AdHolder) {
					convertView = findZiXunComponent(parent);
				}
				setZixunItem(position, convertView);
			}
			return convertView;
		}

		/**
		 * 设置广告数据
		 */
		private void setAdItem(int position, View convertView) {
			// The convertView reaching here always carries an AdHolder tag, as getView guarantees.
			KxItem item = kxNewsVo.data.get(position);
			final AdHolder holder = (AdHolder) convertView.getTag();
			// pcode is the advert slot number; it must be numeric or parseInt throws. It picks the
			// image layout below together with imageType, and keys the SSP view registry.
			int pcode = Integer.parseInt(item.advertData.pcode);
			if (TextUtils.isEmpty(item.title)) {
				holder.news_title.setVisibility(View.GONE);
			} else {
				holder.news_title.setVisibility(View.VISIBLE);
				holder.news_title.setText(item.title);
			}
			// Only the first advert in advList drives colour, SSP playback and, in onItemClick,
			// the click target; the list must hold at least one entry.
			AdvItem advItem = item.advertData.advList.get(0);
			try {
				// colour is a hex string without the leading hash, e.g. "ff6600" becomes
				// "#ff6600"; a null or malformed value falls back to #333333.
				int titleColor = Color.parseColor("#" + advItem.colour);
				holder.news_title.setTextColor(titleColor);
			} catch (Exception e) {
				holder.news_title.setTextColor(Color.parseColor("#333333"));
			}
			//设置标题颜色
			boolean haveLook = NewsListFragment.hasLooked(item.id);
			if (haveLook) {
				holder.news_title.setTextColor(context.getResources().getColor(
						R.color.zixun_title_haslook));

			} else {
				holder.news_title.setTextColor(context.getResources().getColor(
						R.color.zixun_title));
			}
			/*******************
			 * 以下设置布局
			 ***********************************************************/

			/**
			 * 设置图片
			 **/
			if (item.imageType == TYPE_IMAGE_SMALL || pcode == 160
					|| pcode == 163 || pcode == 173) {
				// Small-image layout: imageType 2 or slot 160, 163 or 173. The right-hand
				// thumbnail is shown only when img is set, and is resized before loading so the
				// placeholder already takes the final size.
				holder.ll_ads.setVisibility(View.GONE);
				holder.iv_big.setVisibility(View.GONE);
				//小图
				if (TextUtils.isEmpty(item.img)) {
					holder.rightImage.setVisibility(View.GONE);
					holder.ll_iv.setVisibility(View.GONE);
				} else {
					holder.rightImage.setVisibility(View.VISIBLE);
					holder.ll_iv.setVisibility(View.VISIBLE);
					restAdRightImage(holder);
					ImageLoader.getInstance(context).displayImage(item.img, holder.rightImage,
							loadiingBitmap, null);
				}

			} else if (item.imageType == TYPE_IMAGE_BIG || pcode == 161
					|| pcode == 164 || pcode == 174) {
				// 大图广告（带高度）
				holder.rightImage.setVisibility(View.GONE);
				holder.ll_iv.setVisibility(View.GONE);
				holder.ll_ads.setVisibility(View.GONE);

				if (TextUtils.isEmpty(item.img)) {
					holder.iv_big.setVisibility(View.GONE);
				} else {
					holder.iv_big.setVisibility(View.VISIBLE);

					// 640x220 is the assumed size when nothing better is known; resetAdBigImage
					// scales it to the screen width, so only the ratio matters.
					int width = 640;
					int height = 220;
					ImageLoadListener img_listener = null;
					// For SSP adverts the native material's declared size replaces the default
					// when image_size is present.
					if (item.advertData.ssp && advItem.sspAdvertData.native_material.image_size != null) {
						width = advItem.sspAdvertData.native_material.image_size.width;
						height = advItem.sspAdvertData.native_material.image_size.height;
						// A zero width or height means the size is unknown; the listener resizes
						// the view again from the decoded bitmap once the download arrives.
						if (width * height == 0) {
							// 尺寸未知时按下载到的图片尺寸重新设置
							img_listener = new ImageLoadListener() {
								@Override
								public void loadOver(String url, byte[] data) {
									if (data != null) {
										Bitmap bitmap2 =BitmapFactory.decodeByteArray(data, 0, data.length);
										if (bitmap2 != null) {
											resetAdBigImage(holder, bitmap2.getWidth(),bitmap2.getHeight());
										}
									}
								}
							};
						}
					}
					// Sizing happens before the load starts, so the placeholder and the final
					// picture share one layout; with a zero size this call returns without
					// touching the layout.
					resetAdBigImage(holder, width, height);
					ImageLoader.getInstance(context).displayImage(item.img, holder.iv_big,loadiingBitmap, img_listener);
				}

			} else if (pcode == 159 || pcode == 162 || pcode == 172) {
				// 多图广告
				holder.rightImage.setVisibility(View.GONE);
				holder.ll_iv.setVisibility(View.GONE);
				// Three-image layout for slots 159, 162 and 172; imgs must hold at least three
				// URLs or the indexing below throws.
				holder.ll_ads.setVisibility(View.VISIBLE);
				holder.iv_big.setVisibility(View.GONE);
				ImageLoader.getInstance(context).displayImage(item.imgs[0], holder.iv_ad1,loadiingBitmap, null);
				ImageLoader.getInstance(context).displayImage(item.imgs[1], holder.iv_ad2,loadiingBitmap, null);
				ImageLoader.getInstance(context).displayImage(item.imgs[2], holder.iv_ad3, loadiingBitmap,null);
			}

			// closetype "1", "2" or "3" shows the close icon; any other value, null or empty hides
			// it. The same value later decides how a close or a click hides the advert.
			String type = item.advertData.closetype;
			if (TextUtils.isEmpty(type)
					|| (type.equals("1") || type.equals("2") || type
							.equals("3")) == false) {
				holder.close_ad.setVisibility(View.GONE);
			} else {
				// 当类型为1,2,3的时候显示关闭图标
				holder.close_ad.setVisibility(View.VISIBLE);
				// A new listener is attached on every bind, so a recycled row always closes the
				// item it currently shows.
				holder.close_ad.setOnClickListener(new AdCloseClickListener(
						item));
			}
			/**
			 * 播放广告
			 */
			boolean ssp = advItem.ssp;
			// SSP adverts are handed to SSPManager: the row is registered under its slot number
			// and SSPManager$7 is posted one second later with the row and ad data. A newer bind
			// of the same slot replaces the registered view.
			if (ssp) {
				SSPManager sspManager = SSPManager.getInstance();
				Ads data = advItem.sspAdvertData;
				sspManager.adViews.put(pcode, convertView);
				Handler handler = sspManager.handler;
				SSPManager$7 sspManager$7 = new SSPManager$7(sspManager, pcode,
						convertView, data);
				handler.postDelayed(sspManager$7, 1000L);

			}
			// Exposure is counted on every bind, so scrolling a row back into view counts it
			// again.
			Functions.countAdvertExposure(item.advertData);

		}

		/**
		 * Removes its advert row from the shared data list and records the close so the advert
		 * stays hidden; it holds the item, not the position, so later changes to the list do not
		 * misdirect it.
		 */
		private class AdCloseClickListener implements View.OnClickListener {
			private final KxItem kxItem;

			public AdCloseClickListener(KxItem kxItem) {
				this.kxItem = kxItem;
			}

			@Override
			public void onClick(View v) {
				// Removal is by object identity against kxNewsVo.data, followed by a data-set
				// change so the list redraws without the row.
				kxNewsVo.data.remove(kxItem);
				try {
					// The fragment is told which slot closed; a non-numeric pcode only logs and
					// the close goes on.
					NewsListFragment.closeAdvert(Integer.parseInt(kxItem.advertData.pcode));
				} catch (Exception e1) {
					ThrowableExtension.printStackTrace(e1);
				}
				KxNewsAdapter.this.notifyDataSetChanged();
				
				try {
					AdvertData advertData = kxItem.advertData;
					int closeType = Integer.parseInt(advertData.closetype);
					// The close key joins vs and pcode as strings, e.g. vs "3" and pcode "160"
					// give "3160".
					String key = advertData.vs + advertData.pcode;
					//关闭后对应的广告就不再播放了
					if (closeType == 2 || closeType == 5) {
						// Close types 2 and 5 hide the advert only in AdvertManager's in-memory
						// map, so it can return after a restart; every other type, including 1 and
						// 3, is stored through AppPreferences.
						AdvertManager.getInstance().closedAdverts.put(key, true);
					} else {
						AppPreferences.getInstance();
						AppPreferences.addClosedAdvert(key);
					}
				} catch (Exception e) {
					// A non-numeric closetype ends up here after the row is already gone, so the
					// close still shows on screen but is not recorded.
					ThrowableExtension.printStackTrace(e);
				}
			}
		}

		/**
		 * Scales the big advert image to the screen width less 30 dp, keeping the given ratio.
		 * Example: a 1080 px screen at density 3 gives 1080 - 90 = 990; a 640x220 image gets
		 * height 220 * 990 / 640 = 340.
		 */
		private void resetAdBigImage(AdHolder holder, int width, int height) {
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels
					- Functions.dip2px(context, 30.0f);
			int mheight = width * height;
			// Either side zero means the ratio is unknown, so the layout is left as it is rather
			// than dividing by zero.
			if (mheight == 0) {
				return;
			}
			int newHeight = height * screenWidth / width;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.iv_big
					.getLayoutParams();
			// A view without params gets new ones with FIT_XY and a 10 dp bottom margin; later
			// calls change only width and height.
			if (params == null) {
				params = new LinearLayout.LayoutParams(screenWidth, newHeight);
				params.bottomMargin = Functions.dip2px(context, 10.0f);
				holder.iv_big.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.iv_big.setLayoutParams(params);
			} else {
				// setLayoutParams triggers a relayout, so it is skipped when nothing changed.
				if (params.height != newHeight || params.width != screenWidth) {
					params.height = newHeight;
					params.width = screenWidth;
					holder.iv_big.setLayoutParams(params);
				}
			}
		}

		/**
		 * 设置右侧小图片
		 */

		private void restAdRightImage(AdHolder holder) {
			// 设置右侧小图片宽高
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rightImage
					.getLayoutParams();
			// Thumbnail width is a third of the screen less 34 dp, with a 228:150 ratio. Example:
			// 1080 px at density 3 gives (1080 - 102) / 3 = 326 wide and 326 * 150 / 228 = 214
			// high.
			int width = (context.getResources().getDisplayMetrics().widthPixels - Functions
					.dip2px(context, 34.0f)) / 3;
			int height = width * 150 / 228;
			if (params == null) {
				params = new LinearLayout.LayoutParams(width, height);
				holder.rightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.rightImage.setLayoutParams(params);
			} else {
				if (params.height != height || params.width != width) {
					params.height = height;
					params.width = width;
					holder.rightImage.setLayoutParams(params);
				}
			}
		}

		/**
		 * Inflates the advert row with the parent for layout params but not attached, and stores
		 * an AdHolder as the tag so getView can tell advert rows from story rows.
		 */
		private View findAdComponent(ViewGroup parent) {
			// 加载列表item样式
			AdHolder mHolder = new AdHolder();
			View view = LayoutInflater.from(context).inflate(
					R.layout.ui_news_kx_ad_item, parent, false);
			mHolder.rightImage = (ImageView) view.findViewById(R.id.rightImg);
			mHolder.news_title = (TextView) view.findViewById(R.id.news_title);
			mHolder.ll_ads = view.findViewById(R.id.ll_ads);
			mHolder.iv_ad1 = (ImageView) view.findViewById(R.id.iv_ad1);
			mHolder.iv_ad2 = (ImageView) view.findViewById(R.id.iv_ad2);
			mHolder.iv_ad3 = (ImageView) view.findViewById(R.id.iv_ad3);
			mHolder.iv_big = (ImageView) view.findViewById(R.id.iv_big);
			mHolder.close_ad = (ImageView) view.findViewById(R.id.close_ad);
			mHolder.ll_iv = view.findViewById(R.id.ll_iv);
			view.setTag(mHolder);
			return view;
		}

		/**
		 * Inflates the story row and stores a Holder as its tag, the marker getView checks before
		 * reusing a view.
		 */
		private View findZiXunComponent(ViewGroup parent) {
			// 加载列表item样式
			Holder mHolder = new Holder();
			View view = LayoutInflater.from(context).inflate(
					R.layout.ui_news_kx_item, parent, false);
			mHolder.image = (ImageView) view.findViewById(R.id.newsLeftImg);
			mHolder.news_title = (TextView) view.findViewById(R.id.news_title);
			mHolder.news_time = (TextView) view.findViewById(R.id.news_time);
			mHolder.news_yuedu = (TextView) view.findViewById(R.id.news_yuedu);
			mHolder.news_biaozhi = (TextView) view
					.findViewById(R.id.news_biaozhi);
			mHolder.news_summary = (TextView) view
					.findViewById(R.id.news_summary);
			mHolder.news_comment = (TextView) view
					.findViewById(R.id.news_comment);
			mHolder.ll_stock = view.findViewById(R.id.ll_stock);
			mHolder.divider = view.findViewById(R.id.divider);
			mHolder.stock1 = (NewsStockView) view.findViewById(R.id.stock1);
			mHolder.stock2 = (NewsStockView) view.findViewById(R.id.stock2);
			mHolder.stock3 = (NewsStockView) view.findViewById(R.id.stock3);
			mHolder.blank = view.findViewById(R.id.blank);
			mHolder.ll_iv = view.findViewById(R.id.ll_iv);
			mHolder.ll_center_iv = (View) view.findViewById(R.id.ll_center_iv);
			mHolder.iv_zx0 = (ImageView) view.findViewById(R.id.iv_zx0);
			mHolder.iv_zx1 = (ImageView) view.findViewById(R.id.iv_zx1);
			mHolder.iv_zx2 = (ImageView) view.findViewById(R.id.iv_zx2);
			view.setTag(mHolder);
			return view;
		}

		/**
		 * Only the local cache is cleared; read marks held by NewsListFragment stay.
		 */
		public void clearLooked() {
			this.haveLookedMap.clear();
		}

		/**
		 * 资讯数据
		 */
		private void setZixunItem(int position, View convertView) {
			// Binds a story row. Visibility is reset on every path because rows are recycled and
			// would otherwise keep a previous story's images or summary.
			Holder mHolder = (Holder) convertView.getTag();
			KxItem item = kxNewsVo.data.get(position);
			mHolder.news_summary.setVisibility(View.GONE);
			mHolder.news_title.setMaxLines(2);
			// The three-image strip needs the main img plus exactly two imgList entries with
			// non-empty URLs; with any other count the row falls back to the single picture or
			// summary layout.
			boolean is3ImageShow = item.imgList != null && item.imgList.size() == 2
					&& !TextUtils.isEmpty(item.img)
					&& (item.imgList.get(0) != null && !TextUtils.isEmpty(item.imgList.get(0).imgurl))
					&& (item.imgList.get(1) != null && !TextUtils.isEmpty(item.imgList.get(1).imgurl));
			if (is3ImageShow) {
				mHolder.ll_center_iv.setVisibility(View.VISIBLE);
				mHolder.ll_iv.setVisibility(View.GONE);
				ImageLoader.getInstance(context).displayImage(item.img,mHolder.iv_zx0, loadiingBitmap,null);
				ImageLoader.getInstance(context).displayImage(item.imgList.get(0).imgurl,mHolder.iv_zx1, loadiingBitmap,null);
				ImageLoader.getInstance(context).displayImage(item.imgList.get(1).imgurl,mHolder.iv_zx2, loadiingBitmap,null);
			} else {
				mHolder.ll_center_iv.setVisibility(View.GONE);
				if (TextUtils.isEmpty(item.img)) {
					// Clearing the bitmap keeps a recycled row from flashing the previous story's
					// picture.
					mHolder.image.setImageBitmap(null);
					mHolder.image.setVisibility(View.GONE);
					mHolder.ll_iv.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(item.summary)) {
						mHolder.news_summary.setVisibility(View.VISIBLE);
						mHolder.news_summary.setText(item.summary);
						// The summary appears only when there is no picture, and the title then
						// shrinks to one line so the row height stays about the same.
						mHolder.news_title.setMaxLines(1);
					} else {
						mHolder.news_summary.setVisibility(View.GONE);
					}
				} else {
					mHolder.image.setVisibility(View.VISIBLE);
					mHolder.ll_iv.setVisibility(View.VISIBLE);
					resetZixunImageParams(mHolder);
					ImageLoader.getInstance(context).displayImage(item.img,
							mHolder.image, loadiingBitmap, null);
				}

			}
			mHolder.news_title.setText(item.title);

			// The cache avoids asking NewsListFragment on every scroll; a missing entry is looked
			// up once and stored.
			Boolean haveLook = this.haveLookedMap.get(item.id);

			if (haveLook == null) {
				haveLook = NewsListFragment.hasLooked(item.id);
				this.haveLookedMap.put(item.id, haveLook);
			}

			if (haveLook) {
				mHolder.news_title.setTextColor(context.getResources()
						.getColor(R.color.zixun_title_haslook));
				mHolder.news_summary.setTextColor(context.getResources()
						.getColor(R.color.zixun_title_haslook));

			} else {
				// Unread stories use fixed dark grey for the title and lighter grey for the
				// summary instead of colour resources.
				mHolder.news_title.setTextColor(Color.parseColor("#333333"));
				mHolder.news_summary.setTextColor(Color.parseColor("#777777"));
			}
			String dateTime = Functions.formatNewsTime(item.otime);
			mHolder.news_time.setText(dateTime);

			if (!TextUtils.isEmpty(item.resType)) {
				mHolder.news_biaozhi.setVisibility(View.VISIBLE);
				mHolder.news_biaozhi.setText(item.resType);
				// The label "专题" gets red text on a red sign background; every other non-empty
				// label gets blue.
				if (item.resType.equals("专题")) {
					mHolder.news_biaozhi.setTextColor(context.getResources()
							.getColor(R.color.red));
					mHolder.news_biaozhi
							.setBackgroundResource(R.drawable.news_kx_sign_red_bg);
				} else {
					mHolder.news_biaozhi.setTextColor(0xff3f83cf);
					mHolder.news_biaozhi
							.setBackgroundResource(R.drawable.news_kx_sign_blue_bg);
				}
			} else {
				mHolder.news_biaozhi.setVisibility(View.GONE);
			}
			// A view count of "0", null or empty hides both the count and its divider.
			if (TextUtils.isEmpty(item.views) == false
					&& item.views.equals("0") == false) {
				mHolder.news_yuedu.setVisibility(View.VISIBLE);
				mHolder.divider.setVisibility(View.VISIBLE);
				mHolder.news_yuedu.setText(item.views + "阅读");
			} else {
				mHolder.news_yuedu.setVisibility(View.GONE);
				mHolder.divider.setVisibility(View.GONE);
			}

			setStockView(mHolder, item);

		}

		/**
		 * Fills up to three stock views; unused slots get null so a recycled row drops stale
		 * stocks.
		 */
		private void setStockView(Holder mHolder, KxItem item) {
			int stockCount = 0;
			if (item.stock == null) {
				stockCount = 0;
			} else {
				stockCount = item.stock.size();
			}
			// 刷新股票
			mHolder.ll_stock.setVisibility(View.VISIBLE);
			// Any count above three shows the first three stocks.
			if (stockCount == 0) {
				mHolder.ll_stock.setVisibility(View.GONE);
				mHolder.stock1.setNewsStock(null);
				mHolder.stock2.setNewsStock(null);
				mHolder.stock3.setNewsStock(null);
			} else if (stockCount == 1) {
				mHolder.stock1.setNewsStock(item.stock.get(0));
				mHolder.stock2.setNewsStock(null);
				mHolder.stock3.setNewsStock(null);
			} else if (stockCount == 2) {
				mHolder.stock1.setNewsStock(item.stock.get(0));
				mHolder.stock2.setNewsStock(item.stock.get(1));
				mHolder.stock3.setNewsStock(null);
			} else {
				mHolder.stock1.setNewsStock(item.stock.get(0));
				mHolder.stock2.setNewsStock(item.stock.get(1));
				mHolder.stock3.setNewsStock(item.stock.get(2));
			}

			// The blank spacer takes the place of the stock strip when there are no stocks, so
			// rows without stocks keep their bottom spacing.
			if (stockCount == 0) {
				mHolder.blank.setVisibility(View.VISIBLE);
			} else {
				mHolder.blank.setVisibility(View.GONE);
			}
		}

		/**
		 * Same thumbnail sizing as restAdRightImage, applied to the story row's left picture.
		 */
		private void resetZixunImageParams(Holder mHolder) {
			// 设置资讯图片宽高
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.image
					.getLayoutParams();
			int width = (context.getResources().getDisplayMetrics().widthPixels - Functions
					.dip2px(context, 34.0f)) / 3;
			int height = width * 150 / 228;
			if (params == null) {
				params = new LinearLayout.LayoutParams(width, height);
				mHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mHolder.image.setLayoutParams(params);
			} else {
				if (params.height != height || params.width != width) {
					params.height = height;
					params.width = width;
					mHolder.image.setLayoutParams(params);
				}
			}
		}

		/**
		 * Reads the item straight from the list, so position must be within range.
		 */
		private boolean isAd(int position) {
			return  kxNewsVo.data.get(position).isAdvert;
		}

		/**
		 * 点击列表响应事件
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Set before any check, so even a click on a null item marks the pause.
			clickItemPause = true;
			Adapter adapter = parent.getAdapter();
			// The item comes through the parent's adapter so the list's own position numbering is
			// used; a null item ends the click.
			KxItem item =(KxItem) adapter.getItem(position);
			if (item == null) {
				return;
			}
			if (item.isAdvert) {
				// An advert without advert data or without entries in advList is ignored.
				if (item.advertData == null
						|| item.advertData.advList == null
						|| item.advertData.advList.size() == 0) {
					return;
				}
				AdvItem advItem = item.advertData.advList.get(0);
				if (advItem == null) {
					return;
				}
				// The click is counted before navigation, for SSP and normal adverts alike.
				Functions.countAdvertClick(item.advertData, advItem);
				// SSP adverts delegate the click to SSPManager, which needs sspAdvertData; other
				// adverts navigate to callurl with the count id.
				if (advItem.ssp) {
					if (advItem.sspAdvertData != null) {
						SSPManager.getInstance().handleAdClick(advItem.sspAdvertData,
								advItem.countid, context, null, null);
					}
				} else {
					String url = advItem.callurl;
					StockNavigator.navigate(url, context, advItem.countid);
				}
				try {
					AdvertData advertData = item.advertData;
					// After the click some close types also drop the advert: 5 hides it in memory
					// only, 4 and 6 store the key persistently; other types keep it listed. A
					// non-numeric closetype only logs.
					int closeType = Integer.parseInt(advertData.closetype);
					String key = advertData.vs + advertData.pcode;
					if (closeType == 5) {
						AdvertManager.getInstance().closedAdverts.put(key, true);
						kxNewsVo.data.remove(item);
						notifyDataSetChanged();
					} else if (closeType == 4 || closeType == 6) {
						AppPreferences.getInstance();
						AppPreferences.addClosedAdvert(key);
						kxNewsVo.data.remove(item);
						notifyDataSetChanged();
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

			} else {

				// Only the first click on an unread story marks it, updates the local cache and
				// redraws so the title turns to the read colour.
				boolean haveLook = NewsListFragment.hasLooked(item.id);
				if (!haveLook) {
					NewsListFragment.markLooked(item.id);
					haveLookedMap.put(item.id, true);
					notifyDataSetChanged();
				}

				String countId = String.valueOf(item.countid);
				String id1 = item.id;
				// The click is reported when either the count id or the id is non-empty; the count
				// id is parsed to int and defaults to 0 when empty.
				if ((countId != null && !countId.isEmpty())
						|| ((id1 != null) && !id1.isEmpty())) {
					int count = 0;
					if ((countId != null && !countId.isEmpty())) {
						count = Integer.parseInt(countId);
					}
					Functions.countNewsClick(id1, count);
				}
				// Type "2" opens the special-report screen with the story URL under "url".
				if ("2".equals(item.type)) {
					// 跳转专题界面
					Intent intent = new Intent(context,
							NewsSpecialReportScreen.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", item.url);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {

					// A URL ending in ".json" opens the native detail screen; any other URL opens
					// BrowserActivity with "nexturl" and the list title under "names". url must
					// not be null.
					if (item.url.endsWith(".json")) {
						NewsDetailInfo.launch(context, item.url, id1, item.title,
								titleName, item.source, item.summary, "",
								item.advTypeShare);
					} else {
						// 跳转web界面
						Intent intent = new Intent(context,
								BrowserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("nexturl", item.url);
						bundle.putString("names", this.titleName);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			}
		}

		public static class AdHolder {
			public ImageView rightImage;
			public TextView news_title;
			public ImageView iv_big;
			public View ll_ads;
			public ImageView iv_ad1;
			public ImageView iv_ad2;
			public ImageView iv_ad3;
			public ImageView close_ad;
			public View ll_iv;
		}

		public static class Holder {
			public ImageView image;
			public TextView news_title;
			public TextView news_time;
			public TextView news_yuedu;
			public TextView news_biaozhi;
			public TextView news_summary;
			public TextView news_comment;
			public View divider;
			public NewsStockView stock1;
			public NewsStockView stock2;
			public NewsStockView stock3;
			public View ll_stock;
			public View blank;
			public View ll_iv;
			public View ll_center_iv;
			public ImageView iv_zx0;
			public ImageView iv_zx1;
			public ImageView iv_zx2;

		}
	}

	/**
	 * Adapter over a JpNewsVo data list, drawing each NewsVo with title, summary, optional
	 * picture, time or source, view count and up to three stocks.
	 */
	public static class MyStockInfoAdapter extends BaseAdapter {
		Context context;
		JpNewsVo mDataVo;

		public JpNewsVo getmDataVo() {
			return mDataVo;
		}

		public MyStockInfoAdapter(Context context, JpNewsVo jpnNewsVo) {
			this.mDataVo = jpnNewsVo;
			this.context = context;
		}

		/**
		 * getDataList must not return null here.
		 */
		public int getCount() {
			// 精品数据
			return mDataVo.getDataList().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, so callers that need the item read it through
			// getmDataVo.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			// Inflated without a parent, so the row's root layout params come from the list rather
			// than the XML.
			if (convertView == null) {
				// 加载列表item样式
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ui_json_news_item, null);
				mHolder.layout_img = (LinearLayout) convertView
						.findViewById(R.id.ll_iv);
				mHolder.newsLeftImg = (ImageView) convertView
						.findViewById(R.id.newsLeftImg);
				mHolder.newsTitle = (TextView) convertView
						.findViewById(R.id.news_title);
				mHolder.news_summary = (TextView) convertView
						.findViewById(R.id.news_summary);
				mHolder.news_biaozhi = (TextView) convertView
						.findViewById(R.id.news_biaozhi);
				mHolder.news_time = (TextView) convertView
						.findViewById(R.id.news_time);
				mHolder.diliver = (View) convertView
						.findViewById(R.id.divider);
				mHolder.news_yuedu = (TextView) convertView
						.findViewById(R.id.news_yuedu);
				mHolder.ll_stock = (LinearLayout) convertView
						.findViewById(R.id.ll_stock);
				mHolder.stock1 = (NewsStockView) convertView
						.findViewById(R.id.stock1);
				mHolder.stock2 = (NewsStockView) convertView
						.findViewById(R.id.stock2);
				mHolder.stock3 = (NewsStockView) convertView
						.findViewById(R.id.stock3);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			// Entries are cast to NewsVo, so the data list must hold only that type.
			NewsVo item = (NewsVo) mDataVo.getDataList()
					.get(position);

			String newsSummary = item.getContent();

			mHolder.newsTitle.setVisibility(View.VISIBLE);
			mHolder.newsTitle.setText(item.getTitle());
			mHolder.newsTitle.setMaxLines(2);
			//设置标题颜色
			boolean haveLook = NewsListFragment.hasLooked(item.getId());
			if (haveLook) {
				mHolder.newsTitle.setTextColor(context.getResources().getColor(R.color.zixun_title_haslook));
			} else {
				mHolder.newsTitle.setTextColor(context.getResources().getColor(R.color.zixun_title));
			}
			// A summary limits the title to one line, as in the flash-news rows.
			if (newsSummary != null && !newsSummary.isEmpty()) {
				mHolder.news_summary.setVisibility(View.VISIBLE);
				mHolder.news_summary.setText(newsSummary);
				mHolder.newsTitle.setMaxLines(1);
			} else {
				mHolder.news_summary.setVisibility(View.GONE);
			}
			String newsImgUrl = item.getImgUrl();

			// Picture rows load through ImageLoader with news_default_img as placeholder; rows
			// without a picture clear the bitmap so a recycled row shows nothing stale.
			if (newsImgUrl != null && !newsImgUrl.isEmpty()) {
				mHolder.layout_img.setVisibility(View.VISIBLE);
				mHolder.newsLeftImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayImage(newsImgUrl,
						mHolder.newsLeftImg, R.drawable.news_default_img);
			} else {
				mHolder.layout_img.setVisibility(View.GONE);
				mHolder.newsLeftImg.setImageBitmap(null);
				mHolder.newsLeftImg.setVisibility(View.GONE);
			}
			String otime = item.getTime();
			String dateTime = Functions.formatNewsTime(otime);
			mHolder.news_time.setText(dateTime);
			// Without a label the origin text is appended to the time after six spaces, taking the
			// label's place.
			if (!TextUtils.isEmpty(item.getResType())) {
				mHolder.news_biaozhi.setVisibility(View.VISIBLE);
				mHolder.news_biaozhi.setText(item.getResType());
			} else {
				mHolder.news_biaozhi.setVisibility(View.GONE);
				// 无标志时在时间后显示来源
				mHolder.news_time.setText(dateTime + "      " + item.getOrigins());
			}
			if (TextUtils.isEmpty(item.getViews()) == false
					&& item.getViews().equals("0") == false) {
				mHolder.news_yuedu.setVisibility(View.VISIBLE);
				mHolder.diliver.setVisibility(View.VISIBLE);
				mHolder.news_yuedu.setText(item.getViews() + "阅读");
			} else {
				mHolder.news_yuedu.setVisibility(View.GONE);
				mHolder.diliver.setVisibility(View.GONE);
			}
			// Unlike the flash-news rows there is no blank spacer here; the stock strip is simply
			// hidden when there are no stocks.
			int stockCount = 0;
			if (item.stock == null) {
				stockCount = 0;
			} else {
				stockCount = item.stock.size();
			}
			// 刷新股票
			mHolder.ll_stock.setVisibility(View.VISIBLE);
			if (stockCount == 0) {
				mHolder.ll_stock.setVisibility(View.GONE);
				mHolder.stock1.setNewsStock(null);
				mHolder.stock2.setNewsStock(null);
				mHolder.stock3.setNewsStock(null);
			} else if (stockCount == 1) {
				mHolder.stock1.setNewsStock(item.stock.get(0));
				mHolder.stock2.setNewsStock(null);
				mHolder.stock3.setNewsStock(null);
			} else if (stockCount == 2) {
				mHolder.stock1.setNewsStock(item.stock.get(0));
				mHolder.stock2.setNewsStock(item.stock.get(1));
				mHolder.stock3.setNewsStock(null);
			} else {
				mHolder.stock1.setNewsStock(item.stock.get(0));
				mHolder.stock2.setNewsStock(item.stock.get(1));
				mHolder.stock3.setNewsStock(item.stock.get(2));
			}
			return convertView;
		}

		// 缓存类
		class Holder {
			LinearLayout layout_img;
			ImageView newsLeftImg;
			TextView newsTitle;
			TextView news_time;
			TextView news_biaozhi;
			TextView news_yuedu;
			TextView news_summary;
			View diliver;
			NewsStockView stock1;
			NewsStockView stock2;
			NewsStockView stock3;
			LinearLayout ll_stock;
		}

	}

	/**
	 * Carousel adapter for a ViewFlow, combining the JpNewsVo head list with a separate advert
	 * list into one sequence of NewsVo pages. Rows appear only after refresh, since adsList starts
	 * empty.
	 */
	public static class AdsAdapter extends BaseAdapter {
		private JpNewsVo mDataVo;
		/**
		 * Merged, displayed list rebuilt by each refresh; getCount, getItem and getView all read
		 * it.
		 */
		private List<NewsVo> adsList = new ArrayList<NewsVo>();
		/**
		 * Advert items passed in by the owner; the list object is kept, so changes the owner makes
		 * show up at the next refresh.
		 */
		List<NewsVo> avdList113;
		private ViewFlow mViewFlow;
		private Context context;

		public JpNewsVo getmDataVo() {
			return mDataVo;
		}

		public AdsAdapter(Context context, ViewFlow flow, JpNewsVo jpnNewsVo,
				List<NewsVo> avdList113) {
			this.context = context;
			this.mViewFlow = flow;
			this.mDataVo = jpnNewsVo;
			this.avdList113 = avdList113;
		}

		@Override
		public int getCount() {
			return adsList.size();
		}

		@Override
		public Object getItem(int position) {
			return adsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Auto-scroll starts only when playstyle is "1"; intervals is in seconds, e.g. "5" gives a
		 * 5000 ms period. playstyle must not be null and intervals must be numeric.
		 */
		public void carouselAdvert(AdvertData advertData) {
			if (advertData != null && advertData.playstyle.equals("1")) {
				int time = Integer.parseInt(advertData.intervals) * 1000;
				this.mViewFlow.startAutoCarousel(time);
			}
		}

		public void stopCarousel() {
			this.mViewFlow.stopAutoCarousel();
		}

		/**
		 * 刷新显示数据
		 * 
		 * @param advertData
		 *            广告全局配置数据
		 */
		public void refresh(AdvertData advertData) {
			// Rebuilds the merged list from scratch, so calling refresh twice does not duplicate
			// pages.
			adsList.clear();
			List<NewsVo> headList = mDataVo.getHeadList();
			// Head stories and adverts alternate by index until both run out: heads H0, H1, H2
			// with advert A0 give H0, A0, H1, H2.
			int width = headList.size() > avdList113.size() ? headList.size()
					: avdList113.size();
			for (int i = 0; i < width; i++) {
				if (headList.size() > i)
					adsList.add(headList.get(i));
				if (avdList113.size() > i)
					adsList.add(avdList113.get(i));
			}
			// Selection returns to the first page only when there is something to show.
			if (adsList.size() > 0)
				mViewFlow.setSelection(0);
			notifyDataSetChanged();
			// A null config leaves any running carousel as it is.
			if (advertData != null)
				carouselAdvert(advertData);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HeaderNews mHeaderNews;
			if (convertView == null) {
				// 加载列表item样式
				mHeaderNews = new HeaderNews();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.news_head_image_item, parent, false);
				mHeaderNews.imageView = (ImageView) convertView
						.findViewById(R.id.headImage);
				mHeaderNews.textView = (TextView) convertView
						.findViewById(R.id.headText);
				convertView.setTag(mHeaderNews);
			} else {
				mHeaderNews = (HeaderNews) convertView.getTag();
			}

			// Each page loads its picture with no placeholder and sets the title text.
			NewsVo item = adsList.get(position);
			ImageLoader.getInstance(context).displayImage(item.getImgUrl(),
					mHeaderNews.imageView);
			mHeaderNews.textView.setText(item.getTitle());
			return convertView;
		}

		public class HeaderNews {
			public ImageView imageView;
			public TextView textView;
		}
	}

	/**
	 * Carousel adapter for the flash-news header, interleaving the header's big-image news with
	 * advert KxItems. Page heights follow either the declared imgpx sizes or, when no item
	 * declares one, the downloaded image bounds.
	 */
	public static class KxAdsAdapter extends BaseAdapter {

		private List<KxItem> adsList = new ArrayList<KxItem>();

		List<KxItem> avdList113;

		private ViewFlow mViewFlow;

		private KxNewsVo mDataVo;
		private Context context;

		public KxNewsVo getmDataVo() {
			return mDataVo;
		}

		public KxAdsAdapter(Context context, ViewFlow flow, KxNewsVo jpnNewsVo,
				List<KxItem> avdList113) {
			this.context = context;
			this.mViewFlow = flow;
			this.mDataVo = jpnNewsVo;
			this.avdList113 = avdList113;
		}

		@Override
		public int getCount() {
			return adsList.size();
		}

		@Override
		public Object getItem(int position) {
			return adsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void carouselAdvert(AdvertData advertData) {
			if (advertData != null && advertData.playstyle.equals("1")) {
				int time = Integer.parseInt(advertData.intervals) * 1000;
				this.mViewFlow.startAutoCarousel(time);
			}
		}

		public void stopCarousel() {
			this.mViewFlow.stopAutoCarousel();
		}

		/**
		 * 刷新显示数据
		 * 
		 * @param advertData
		 *            广告全局配置数据
		 */
		public void refresh(AdvertData advertData) {
			// Same interleaving as AdsAdapter.refresh, taken from header.bigImgNews; header and
			// its list must not be null.
			adsList.clear();
			List<KxItem> headList = mDataVo.header.bigImgNews;
			int width = headList.size() > avdList113.size() ? headList.size()
					: avdList113.size();
			for (int i = 0; i < width; i++) {
				if (headList.size() > i)
					adsList.add(headList.get(i));
				if (avdList113.size() > i)
					adsList.add(avdList113.get(i));
			}
			if (adsList.size() > 0)
				mViewFlow.setSelection(0);
			notifyDataSetChanged();
			if (advertData != null) {
				carouselAdvert(advertData);
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderNews mHeaderNews;
			if (convertView == null) {
				// 加载列表item样式
				mHeaderNews = new HeaderNews();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.news_kuaixun_head_image_item, parent, false);

				mHeaderNews.imageView = (ImageView) convertView
						.findViewById(R.id.headImage);
				mHeaderNews.textView = (TextView) convertView
						.findViewById(R.id.headText);
				convertView.setTag(mHeaderNews);
			} else {
				mHeaderNews = (HeaderNews) convertView.getTag();
			}
			// A negative position returns the row unbound.
			if (position < 0) {
				return convertView;
			}
			KxNewsVo.KxItem item = adsList.get(position);
			// With no declared sizes anywhere, the height is worked out from the downloaded image;
			// otherwise every page is sized from imgpx first.
			if (allEmpty()) {
				ImageLoader.getInstance(context).displayImage(item.img,
						mHeaderNews.imageView, null,
						new AdImageLoadListener(mHeaderNews.imageView));
			} else {
				// The view is sized before loading so the page takes its height before the picture
				// arrives.
				resetViewParams(mHeaderNews.imageView, item.imgpx);
				final ImageView iv = mHeaderNews.imageView;
				ImageLoader.getInstance(context).loadImage(
						item.img,
						new ImageLoadListener() {
							// Decoded bitmaps are shared through the static weak cache by URL; a
							// collected entry is decoded again from the bytes. With an empty URL
							// the bytes are decoded without caching.
							public void loadOver(String url, byte[] data) {
								Bitmap bitmap = null;
								if (TextUtils.isEmpty(url) == false) {
									// 按url缓存已解码的图片
									WeakReference<Bitmap> reference = map
											.get(url);
									if (reference != null) {
										bitmap = reference.get();
									}
									if (bitmap == null && data != null) {
										bitmap = BitmapFactory.decodeByteArray(
												data, 0, data.length);
										if (bitmap != null) {
											map.put(url,
													new WeakReference<Bitmap>(
															bitmap));
										}
									}
								} else {

									if (data != null) {
										bitmap = BitmapFactory.decodeByteArray(
												data, 0, data.length);
									}
								}
								// A failed decode sets a null bitmap and clears the page image.
								iv.setImageBitmap(bitmap);
							}
						});
			}
			// The title is set on every bind, whichever loading path was taken.
			mHeaderNews.textView.setText(item.title);
			return convertView;
		}

		/**
		 * True when no item in the merged list carries imgpx, including when the list is empty.
		 */
		private boolean allEmpty() {
			boolean flag = true;
			for (KxItem info : adsList) {
				if (info.imgpx != null) {
					flag = false;
					break;
				}
			}
			return flag;
		}

		/**
		 * Sets the page height from the downloaded image's ratio, reading only the bounds so no
		 * full bitmap is built.
		 */
		private class AdImageLoadListener implements ImageLoadListener {
			private ImageView imageView;

			public AdImageLoadListener(ImageView iv) {
				this.imageView = iv;
			}

			@Override
			public void loadOver(String url, byte[] data) {
				if (imageView == null || data == null) {
					return;
				}
				// 只读取图片尺寸，按宽高比设置高度
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeByteArray fills outWidth and outHeight and
				// returns no bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int height = options.outHeight * options.outWidth;
				// A zero product means the bounds could not be read, so the layout is left alone
				// and the division below never runs.
				if (height == 0) {
					return;
				}
				// Example: a 600x300 image in a 1000 px wide view gives 1000 * 300 / 600 = 500. A
				// view not yet laid out has width 0, giving height 0.
				int newHeight = imageView.getWidth() * options.outHeight
						/ options.outWidth;
				ViewGroup.LayoutParams params = imageView
						.getLayoutParams();
				// New params are RelativeLayout ones, so the page image's parent is expected to be
				// a RelativeLayout.
				if (params == null) {
					params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
					imageView.setLayoutParams(params);
				} else {
					if (params.height != newHeight) {
						params.height = newHeight;
						imageView.setLayoutParams(params);
					}
				}
			}

		}

		/**
		 * Registers the view, then sets every registered page image to the same height from imgpx,
		 * so all pages in the carousel line up. Example: imgpx "640","320" and a 1080 px wide view
		 * give 1080 * 320 / 640 = 540 for every page.
		 */
		private void resetViewParams(ImageView iv, String[] imgpx) {
			if (imageViews.contains(iv) == false) {
				imageViews.add(iv);
			}
			if (imgpx == null) {
				return;
			}
			int width = 0;
			int height = 0;
			// imgpx needs at least two entries; a non-numeric one is logged and leaves its side at
			// 0, which stops the resize below.
			try {
				width = Integer.parseInt(imgpx[0]);
				height = Integer.parseInt(imgpx[1]);
			} catch (NumberFormatException e) {
				ThrowableExtension.printStackTrace(e);
			}
			int imageViewWidth = iv.getWidth();
			// A zero size or an unmeasured view stops before dividing; the view stays registered
			// and gets resized by a later call.
			if (width == 0 || height == 0 || imageViewWidth == 0) {
				return;
			}
			int newHeight = imageViewWidth * height / width;
			// Applied to every registered view, not only the one being bound, since pages share
			// one height.
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView imageView = imageViews.get(i);
				ViewGroup.LayoutParams params = imageView
						.getLayoutParams();
				if (params == null) {
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
				} else {
					if (params.height != newHeight) {
						params.height = newHeight;
						imageView.setLayoutParams(params);
					}
				}
			}
		}

		/**
		 * Static, so the bitmap cache is shared by all KxAdsAdapter instances; weak references let
		 * bitmaps be collected when no page holds them.
		 */
		private static final Map<String, WeakReference<Bitmap>> map = new HashMap<String, WeakReference<Bitmap>>();
		/**
		 * Every page image ever bound by this adapter, used by resetViewParams to give all pages
		 * one height.
		 */
		private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

		public class HeaderNews {
			public ImageView imageView;
			public TextView textView;
		}
	}

	/**
	 * Adapter over a list of JsonNewsItem for the user's own stocks, showing the title and an
	 * AutoLineTextView suffix built from stock name, type label and time.
	 */
	public static class SelfStockAdapter extends BaseAdapter {
		Context context;
		private ArrayList<JsonNewsItem> mineStockNewsList;

		public ArrayList<JsonNewsItem> getMineStockNewsList() {
			return mineStockNewsList;
		}

		public SelfStockAdapter(Context context,
				ArrayList<JsonNewsItem> array) {
			this.mineStockNewsList = array;
			this.context = context;
		}

		public int getCount() {
			// 决定有多少Item供使用
			if (mineStockNewsList != null) {
				return mineStockNewsList.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			// Out-of-range positions and a null list give null instead of throwing.
			if (mineStockNewsList != null && mineStockNewsList.size() > position) {
				return mineStockNewsList.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ui_news_item, null);
				mHolder.news_title = (TextView) convertView
						.findViewById(R.id.news_title);
				mHolder.mTitle = (AutoLineTextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			// A position beyond the list returns the row unbound; the list must not be null here.
			if (mineStockNewsList.size() <= position) {
				return convertView;
			}
			JsonNewsItem item = mineStockNewsList.get(position);
			String stockName = item.getStockname();
			mHolder.news_title.setVisibility(View.VISIBLE);
			mHolder.news_title.setSingleLine(false);
			mHolder.news_title.setMaxLines(2);
			mHolder.news_title.setText(item.getTitle());
			//设置标题颜色
			boolean haveLook = NewsListFragment.hasLooked(item.getId());
			if (haveLook) {
				mHolder.news_title.setTextColor(context.getResources().getColor(R.color.zixun_title_haslook));
			} else {
				mHolder.news_title.setTextColor(context.getResources().getColor(R.color.zixun_title));
			}
			// AutoLineTextView is fixed to two lines; the suffix set below is laid out with the
			// text, using its own size and colour.
			mHolder.mTitle.fixedLines = 2;
			// getType must be numeric, or parseInt throws. An unknown type gives null here and
			// then shows as an empty label inside the suffix.
			String type = NewsAdapter.getTypeName(Integer
					.parseInt(item.getType()));
			if (type != null) {
				type = "[" + type + "]";
			} else {
				type = "";
			}
			// Parts are joined with three spaces, e.g. a stock name, "[研究报告]" for type 2 and the
			// formatted time.
			String suffix = stockName + "   " + type + "   "
					+ Functions.formatNewsTime(item.getOtime());
			// Suffix size comes from the font12 dimension and its colour from zixun_time.
			int suffixSize = context.getResources().getDimensionPixelSize(
					R.dimen.font12);
			int colorGray = context.getResources().getColor(R.color.zixun_time);
			mHolder.mTitle.setSuffix(suffix, suffixSize, colorGray);
			return convertView;
		}

		class Holder {
			AutoLineTextView mTitle;
			TextView news_title;
		}

	}

	/**
	 * Adapter over a StockNewsVo's news list, drawing each StockNewItem in the black or white
	 * theme with a suffix of source, type and time.
	 */
	public static class StockNewsAdapter extends BaseAdapter {

		private Context context;
		private StockNewsVo mStockNewsVo;
		private Object mExtralData;
		/**
		 * Theme for row backgrounds and text colours; it starts BLACK and changes only through
		 * changeLookFace.
		 */
		private LookFace mLookFace = LookFace.BLACK;

		public StockNewsVo getmStockNewsVo() {
			return mStockNewsVo;
		}

		public StockNewsAdapter(Context context, StockNewsVo stockNewsVo) {
			this.context = context;
			this.mStockNewsVo = stockNewsVo;
		}

		
		public int getCount() {
			if (mStockNewsVo == null) {
				return 0;
			}
			return mStockNewsVo.getNews().size();
		}

		public Object getItem(int position) {

			// Reads getNews directly, so mStockNewsVo must be set when this is called, unlike
			// getCount which allows null.
			return mStockNewsVo.getNews().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				// 加载列表item样式
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ui_news_item, null);
				convertView
						.setBackgroundResource(R.drawable.theme_black_item_stock_news_bg);
				mHolder.newsLeftImg = (ImageView) convertView
						.findViewById(R.id.newsLeftImg);
				mHolder.newsTitle = (TextView) convertView
						.findViewById(R.id.news_title);
				mHolder.news_summary = (TextView) convertView
						.findViewById(R.id.news_summary);
				mHolder.newsBottom = (AutoLineTextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			// The background is set again on every bind so recycled rows follow the current theme.
			if (mLookFace == LookFace.WHITE) {
				convertView
						.setBackgroundResource(R.drawable.theme_white_item_stock_news_bg);
			} else {
				convertView
						.setBackgroundResource(R.drawable.theme_black_item_stock_news_bg);
			}
			StockNewItem item = (StockNewItem) mStockNewsVo.getNews()
					.get(position);
			String newsSummary = item.getSummary();

			mHolder.newsTitle.setVisibility(View.VISIBLE);
			mHolder.newsTitle.setText(item.getTitle());
			// The white theme takes colours from resources; the black theme uses fixed values,
			// light grey-blue for read items and white with grey summary for unread ones.
			if (mLookFace == LookFace.WHITE) {
				//设置标题颜色
				boolean haveLook = NewsListFragment.hasLooked(item.getId());
				if (haveLook) {
					mHolder.newsTitle.setTextColor(context.getResources().getColor(R.color.zixun_title_haslook));
					mHolder.news_summary.setTextColor(context.getResources().getColor(R.color.zixun_title_haslook));
				} else {
					mHolder.newsTitle.setTextColor(context.getResources().getColor(R.color.zixun_title));
					mHolder.news_summary.setTextColor(context.getResources().getColor(R.color.zixun_summary));

				}
			} else {
				//设置标题颜色
				boolean haveLook = NewsListFragment.hasLooked(item.getId());
				if (haveLook) {
					mHolder.newsTitle.setTextColor(0xffb4bdce);
					mHolder.news_summary.setTextColor(0xffb4bdce);
				} else {
					mHolder.newsTitle.setTextColor(0xffffffff);
					mHolder.news_summary.setTextColor(0xff808080);
				}
			}
			if (newsSummary != null && !newsSummary.isEmpty()) {
				mHolder.news_summary.setVisibility(View.VISIBLE);
				mHolder.news_summary.setText(newsSummary);
			} else {
				mHolder.news_summary.setVisibility(View.GONE);
			}
			String newsImgUrl = item.getImg();

			if (newsImgUrl != null && !newsImgUrl.isEmpty()) {
				mHolder.newsLeftImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayImage(newsImgUrl,
						mHolder.newsLeftImg, R.drawable.news_default_img);
			} else {
				mHolder.newsLeftImg.setImageBitmap(null);
				mHolder.newsLeftImg.setVisibility(View.GONE);
			}
			String otime = item.getOtime();
			mHolder.newsBottom.fixedLines = 2;
			mHolder.newsBottom.showBorder=false;
			// The type map is keyed by the item's type; a missing key gives an empty label.
			String type = (String) mStockNewsVo.getTypes().get(item.getType());
			if (type != null) {
				// 去掉类型名两侧的括号
				type = type.substring(1, type.length() - 1);
			} else {
				type = "";
			}
			String suffix = "";
			// Type 2 adds the source and uses the date format; other types show only type and
			// time.
			if (item.getType() == 2) {
				String dateTime = Functions.formatNewsDate(otime);
				suffix = item.getSource() + "      " + type + "     "
						+ dateTime;
			} else {
				String dateTime = Functions.formatNewsTime(otime);
				suffix = type + "     " + dateTime;
			}
			int suffixSize = context.getResources().getDimensionPixelSize(
					R.dimen.font12);

			int color = context.getResources().getColor(R.color.zixun_time);
			// The suffix uses the font12 size and zixun_time colour whatever the theme.
			mHolder.newsBottom.setSuffix(suffix, suffixSize, color);
			return convertView;
		}

		class Holder {
			ImageView newsLeftImg;
			TextView news_summary;
			TextView newsTitle;
			AutoLineTextView newsBottom;
		}

		/**
		 * A null theme is ignored; otherwise rows redraw with the new theme.
		 */
		public void changeLookFace(LookFace lookFace) {
			if (lookFace != null) {
				mLookFace = lookFace;
				notifyDataSetChanged();
			}
		}

		/**
		 * Opaque extra data kept for the owner; this adapter never reads it.
		 */
		public Object getExtraData() {
			return mExtralData;
		}

		public void setExtraData(Object extralData) {
			this.mExtralData = extralData;
		}

	}

	/**
	 * Adapter listing NewsXgfxVo rows with three text fields per row.
	 */
	public static class NewStockAdapter extends BaseAdapter {
		Context context;
		private List<NewsXgfxVo> xgfaList;

		public List<NewsXgfxVo> getXgfaList() {
			return xgfaList;
		}

		public NewStockAdapter(Context context, List<NewsXgfxVo> xgfaList) {
			this.context = context;
			this.xgfaList = xgfaList;
		}

		public int getCount() {
			if (xgfaList == null) {
				return 0;
			}
			return xgfaList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns null and getItemId returns 0 for every position, so callers read
			// items through getXgfaList.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				// 加载列表item样式
				mHolder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_stock_item, null);
				mHolder.stockName = (TextView) convertView
						.findViewById(R.id.stockName);
				mHolder.sgr = (TextView) convertView.findViewById(R.id.sgr);
				mHolder.ssr = (TextView) convertView.findViewById(R.id.ssr);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			NewsXgfxVo item = xgfaList.get(position);
			mHolder.stockName.setText(item.getGpmc());
			mHolder.sgr.setText(item.getOipsdate());
			mHolder.ssr.setText(item.getLdate());

			return convertView;
		}

		class Holder {
			private TextView stockName;
			private TextView sgr;
			private TextView ssr;
		}

	}

	/**
	 * Maps type ids 0 to 6 to their display labels; any other id gives null, which
	 * SelfStockAdapter turns into an empty label.
	 */
	private static String getTypeName(int typeId) {
		String type = null;
		switch (typeId) {
		case 0:
			type = "个股资讯";
			break;

		case 1:
			type = "信息地雷";
			break;
		case 2:
			type = "研究报告";
			break;
		case 3:
			type = "公司新闻";
			break;
		case 4:
			type = "公司公告";
			break;
		case 5:
			type = "舆情";
			break;
		case 6:
			type = "通信社新闻";
			break;

		default:
			type = null;
			break;
		}
		return type;
	}
}
