/*
 * A square badge that draws short advert text on a band rotated 45 degrees across its top corner.
 * setAdvCode schedules updateAdvert, which fetches the advert for that code from the AdvertManager
 * singleton. It then decides whether to show, replace or hide the badge by comparing the vs field.
 * showAdvert consults the in-memory closed map and the close times saved in AppPreferences before
 * setAdvert fills in the text. The advert and state fields are shared: state 1 lets flushAd count
 * impressions, and hideAdvert resets both. A click follows the item's link and, for some close
 * types, records the close and hides the badge.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.mall.AdvertManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvItem;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvertData;
import com.android.dazhihui.ui.widget.adv.AdvertCallback;
import com.android.dazhihui.ui.widget.adv.AdvertRecord;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LeanTextView extends TextView implements AdvertCallback {
	/** 画笔 */
	private Paint bgPaint;
	private int bgColor;
	private int textColor;
	private Paint textPaint;
	private int viewWidth;
	private int textWidth;
	private int advCode;
	private String adText;
	private float defaultTextWidth;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to the measured width so the view is square and the rotation centre
		// (w/2, w/2) is its middle.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	public LeanTextView(Context context) {
		super(context);
		init();
	}

	public LeanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeanTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The width of the default label becomes the minimum width for every later label. The view
	 * stays GONE until an advert is shown.
	 */
	private void init() {
		bgColor = Color.parseColor("#eb1a28");
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		
		textColor = Color.WHITE;
		setText(" 热销 ");
		setTextSize(11);
		defaultTextWidth = getPaint().measureText(" 热销 ");
		int w = (int) (getContext().getResources().getDimension(R.dimen.dip4));
		setPadding(w, w, w, w);
		setVisibility(View.GONE);
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (advert != null && advert.advList != null && advert.advList.size() > 0) {
					AdvItem item = advert.advList.get(0);
					// Prefers the view's own Activity context, then the root view's, and otherwise
					// unwraps the theme wrapper's base context.
					Context con;
					if (getContext() instanceof Activity) {
						con = getContext();
					} else if (getRootView() != null && getRootView().getContext() instanceof Activity){
						con = getRootView().getContext();
					} else {// 包装过的context
						con = ((ContextThemeWrapper) getContext()).getBaseContext();
					}
					StockNavigator.navigate(item.callurl, con, item.countid);
					// 按关闭类型记录关闭状态
					if (advert.closetype.equals("4") || advert.closetype.equals("5") || advert.closetype.equals("6")) {
						if (advert != null) {
							String str;
							int closetype = Integer.parseInt(advert.closetype);
							str = advert.vs + advert.pcode;
							if (closetype == 2 || closetype == 5) {//设置为已关闭
								AdvertManager.getInstance().closedAdverts.put(str, true);
							} else {//设置记忆时间
								AppPreferences preferences = AppPreferences.getInstance();
								preferences.saveAdvertCloseTime(str);
							}
						}
						hideAdvert();
					}
				}
			}
		});
	}
	
	/**
	 * Adds a space on each side until the text is at least as wide as the default label, so a
	 * short word like "ab" grows to " ab " and so on. It stores the final width for centring in
	 * onDraw.
	 */
	public void setAdText(String adText) {
		float f = getPaint().measureText(adText);
		while (f < defaultTextWidth) {
			adText = " " + adText + " ";
			f = getPaint().measureText(adText);
		}
		setText(adText);
		this.adText = adText;
		textPaint = getPaint();
		textWidth = (int) textPaint.measureText(adText);
		postInvalidate();
	}

	/**
	 * Does not call super; all drawing happens in a canvas rotated 45 degrees about the centre.
	 * The band runs from -0.5w to 1.5w so it still spans the square after rotation. The text
	 * baseline is paddingTop minus ascent; ascent is negative, so with padding 8 and ascent -10
	 * the baseline is at 18.
	 */
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		textPaint = getPaint();
		canvas.save();
		canvas.rotate(45, viewWidth / 2.0f, viewWidth / 2.0f);
		canvas.drawRect(-0.5f * viewWidth, getPaddingTop() * 0.95f, 1.5f * viewWidth, getPaddingTop() * 1.4f
				+ getTextSize(), bgPaint);
		// 设置文字颜色
		textPaint.setColor(textColor);
		canvas.drawText(adText, (viewWidth - textWidth) / 2, getPaddingTop() - textPaint.ascent(), textPaint);
		canvas.restore();
	}
	
	public void setAdvCode(int advCode) {
		// advCode is assigned only inside the runnable, 200 ms later, and the lookup runs right
		// after it.
		postDelayed(new Runnable() {
			public void run() {
				LeanTextView.this.advCode = advCode;
				updateAdvert();
			}
		}, 200);
	}
	
	/**
	 * The advert currently on display; null means none. showAdvert and the click handler read
	 * their keys from it.
	 */
	AdvertData advert;
	// 1: 已展示, 2: 已关闭
	private int state = 2;
	/**
	 * With no pushed advert, the current one is hidden. With no current one, the pushed one is
	 * adopted, but viewtype 1 or 2 needs a non-empty advList. With a different vs, it is replaced,
	 * or hidden if viewtype 1/2 has no items. An equal vs changes nothing.
	 */
	@Override
	public void updateAdvert() {
		AdvertVo advertVo = AdvertManager.getInstance().advertVo;
		if (advertVo != null) {
			AdvertData ad = advertVo.getAdvert(advCode);
			if (ad == null) {// 0.1推送广告为空
				if (advert != null) {// 0.2当前广告不为空
					// 0.2.1当前广告不为空，推送广告为空，直接关闭当前广告
					hideAdvert();
					advert = null;
				}
			} else {// 0.3推送广告不为空
				if (advert == null) {// 0.3.1展示的广告为空
					if (ad.viewtype.equals("1") || ad.viewtype.equals("2")) {// 0.3.1.2图标类型为标鸽
						if (ad.advList != null && ad.advList.size() != 0) {// 0.3.1.2.1标鸽有广告内容
							advert = ad;
							showAdvert(advert);
						}
					} else {
						advert = ad;
						showAdvert(advert);
					}
				} else {// 0.3.2展示的广告不为空
					if (!advert.vs.equals(ad.vs)) {// 0.3.2.1如果当前广告VS不同
						if (ad.viewtype.equals("1") || ad.viewtype.equals("2")) {// 0.3.2.1.1图标类型为标鸽
							if (ad.advList == null || ad.advList.size() == 0) {// 0.3.2.1.1.1标鸽无内容
								// 关闭当前广告
								hideAdvert();
								advert = null;
							} else {// 0.3.2.1.1.2标鸽有内容
								advert = ad;
								setAdvert(advert);
							}
						} else {// 0.3.2.1.2图标非标鸽直接更新
							advert = ad;
							setAdvert(advert);
						}
					}// 0.3.2.2当前广告VS相同，直接return.
				}
			}
		}
	}
	
	/**
	 * Accepts only short labels. If byte length equals char length in the default charset, up to 4
	 * characters pass, so "HOT" is shown; otherwise at most 2 characters pass. A rejected text
	 * leaves text and visibility unchanged.
	 */
	private void setAdvert(AdvertData ad) {
		if (ad != null && ad.advList != null && ad.advList.size() > 0) {
			String text = ad.advList.get(0).text;
			boolean flag = false;
			if (!TextUtils.isEmpty(text)) {
				int length = text.length();
				byte[] bytes = text.getBytes();
				if (length == bytes.length) {// 纯英文
					if (text.length() <= 4) {
						flag = true;
					}
				} else {// 有中文
					if (text.length() <= 2) {
						flag = true;
					}
				}
			}
			if (flag) {
				if (getVisibility() != VISIBLE) {
					setVisibility(VISIBLE);
				}
				setAdText(ad.advList.get(0).text);
			}
		}
	}
	
	/**
	 * The key comes from the advert field, so callers set it first. Closed-map entries block
	 * display. With a stored close time, types 1 and 4 never show again, and types 3 and 6 are
	 * blocked while the stored day equals today in yyyy-MM-dd form. state becomes 1 even if
	 * setAdvert rejects the text.
	 */
	@Override
	public void showAdvert(AdvertData ad) {
		String key = advert.vs + advert.pcode;
		// 2.1当前页面已经关闭了
		if (AdvertManager.getInstance().closedAdverts.containsKey(key)) {
			return;
		} else {// 2.2当前页面没有关闭
			AppPreferences preferences = AppPreferences.getInstance();
			if (preferences.hasAdvertCloseTime(key)) {// 2.2.1该广告做过标记
				int closetype = Integer.parseInt(advert.closetype);
				// 2.2.1.1广告不用展示
				if (closetype == 1 || closetype == 4) {
					return;
				} else {
					long key_time = preferences.getAdvertCloseTime(key);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					String key_time_str = sdf.format(new Date(key_time));
					String now = sdf.format(new Date());
					// 2.2.1.1同一天内不用打开
					if ((closetype == 3 || closetype == 6) && key_time_str.equals(now)) {
						return;
					}
				}
			}
		}
		setAdvert(ad);
		state = 1;
	}
	
	@Override
	public void applyAdvert(AdvertData ad) {
		setAdvert(ad);
	}
	
	@Override
	public void hideAdvert() {
		advert = null;
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
		}
		state = 2;
	}
	
	@Override
	public void reset() {
		hideAdvert();
	}
	
	@Override
	public void flushAd() {
		if (state == 1) {
			if (advert != null && advert.advList != null && advert.advList.size() > 0) {
				ArrayList<AdvertRecord> data = new ArrayList<AdvertRecord>();
				for (AdvItem item : advert.advList) {
					if (!TextUtils.isEmpty(item.countid)) {
						Functions.countAdvert(String.valueOf(advCode), Integer.parseInt(item.countid));
					}
				}
				Functions.sendAdvertRecords(data);
			}
		}
		if (getVisibility() == VISIBLE) {
			postInvalidate();
		}
	}
	
	@Override
	public void clearAdvert() {
	}
}
