/*
 * Lets the user create or edit price and movement alerts for one stock through seven number
 * fields, each paired with a toggle image. initData reads the stock from the activity's intent,
 * prefills the fields from the stored warning list when editing, and sends a quote request.
 * handleResponse then stores the latest price in zx, decimal and priceScale, which
 * checkInputColor, the save checks and the delayed tip handler all compare input against. Until
 * that reply arrives zx is empty, so price checks are skipped on typing and price targets drop to
 * -1 on save. Saving packs the toggled values as JSON into a sub-packet and sends it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.notification.PushNotifier;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.JsonWarnVo;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.widget.CustomImgview;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * Field listeners, the save click, the settings click and the rate click all meet here; each text
 * field is tied to its toggle by a watcher index from 0 to 6, and that index also picks its
 * openFlag slot.
 */
public class AddWarningFragment extends AdvertBaseFragment implements OnClickListener, ResponseListener, DzhHeader.HeaderClickListener {
	EditText et_one, et_two, et_three;
	EditText et_four, et_five, et_six,et_seven;
	CustomImgview cb_one, cb_two,cb_three,cb_four,cb_five,cb_six,cb_seven;
	private View vSave;
	private View vSetting;
	private View content_ll;
	private Button gotoSetting_btn;
	private TextView tvZx, tvZf;
	private TextView tvName, tvCode;
	/**
	 * Written into the quote request right after the value 106.
	 */
	private int fieldCode = 16;
	private final int ON = 1;
	private final int OFF = 0;

	private String stockCode, stockName, stockDisplayCode;
	private int marketType;
	boolean isSave = false;

	private int rowIndex = -1;
	/**
	 * One slot per alert field, in field order; save clears it and then sets a slot only when that
	 * field passes its checks.
	 */
	boolean[] openFlag = { false, false, false, false, false, false, false };

	/**
	 * zx holds the latest price as text and stays "" until the quote reply, so checkInputColor
	 * returns early and the save's price comparisons throw until then.
	 */
	private String zx = "", zf = "", zd = "";
	/**
	 * Digit scale of raw prices; replaced by the quote reply.
	 */
	int priceScale = 2;
	private int screenId;
	private String mUserName, mPassword,mPhoneNum,mUserId,mclientId,mDeviceId,mSessionId;
	private WarningItem item;
	/**
	 * Gets a message from a field watcher 100 ms after each edit; msg.what is the field index and
	 * msg.obj the trimmed text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			String price = (String) msg.obj;
			// A decimal of 0 means no quote has arrived yet, and an empty field has nothing to
			// compare, so either case only removes any tip.
			if (decimal != 0 && !price.equals("")) {
				try {
					Float.valueOf(price);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "输入数字不合法", Toast.LENGTH_SHORT).show();
					return;
				}
				// The typed price is scaled to the raw integer form before formatting against the
				// raw latest price, e.g. "10.5" with priceScale 2 becomes 1050.
				String precent = (!price.equals("") ? PriceFormatter.formatChangePercent((int) (Float.valueOf(price) * Math.pow(10, priceScale)), decimal) : "");
				String content = "较当前价涨" + precent + "%";
				tipPop = new PopupWindow(getActivity());
				// Only the up and down price fields, indexes 0 and 1, get a floating tip; messages
				// from the other five fields just remove it.
				if (what == 0) {
					showTip(et_one, content);
				} else if (what == 1) {
					showTip(et_two, content);
				} else {
					dismissPopup();
				}
			} else {
				dismissPopup();
			}
		}
	};
	/**
	 * 行情返回的最新价原始值
	 */
	private int decimal;
	PopupWindow tipPop;
	View rootView;
	private TextView tv_tip;
	/**
	 * Kept so dismissPopup can remove the tip that showTip added; it stays null until the first
	 * tip is shown.
	 */
	private WindowManager wManager;
	private View tipView;
	private LayoutParams layoutParams;
	/**
	 * 进入提醒频率设置页时置为false，返回后只刷新频率显示
	 */
	private boolean isFirstOpen = true;
	private TextView tvReaRateHint;
	private View viewReaRate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Inflated with no parent, so the layout's root layout parameters are not applied from a
		 // container.
		 rootView = inflater.inflate(R.layout.add_warn_screen, null);
		View view = rootView;
		vSave = view.findViewById(R.id.save);
		vSave.setOnClickListener(this);
		tvName = (TextView) view.findViewById(R.id.add_warn_name);
		tvCode = (TextView) view.findViewById(R.id.add_warn_code);
		tvZx = (TextView) view.findViewById(R.id.add_warn_zx);
		tvZf = (TextView) view.findViewById(R.id.add_warn_zf);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		et_one = (EditText) view.findViewById(R.id.warning_up_value);
		et_two = (EditText) view.findViewById(R.id.warning_down_value);
		et_three = (EditText) view.findViewById(R.id.warning_down_zf_value);
		et_four = (EditText) view.findViewById(R.id.warning_down_df_value);
		et_five = (EditText) view.findViewById(R.id.warning_down_five_zf_value);
		et_six = (EditText) view.findViewById(R.id.warning_down_five_df_value);
		et_seven = (EditText) view.findViewById(R.id.warning_hsl_value);
		// The turnover field gets watcher index 6, so its edits recolour it and check its toggle,
		// but the handler never shows a tip for it.
		et_seven.addTextChangedListener(new PriceDecimalWatcher(6));

		cb_one = (CustomImgview) view.findViewById(R.id.wraning_cb_one);
		cb_two = (CustomImgview) view.findViewById(R.id.wraning_cb_two);
		cb_three = (CustomImgview) view.findViewById(R.id.wraning_cb_three);
		cb_four = (CustomImgview) view.findViewById(R.id.wraning_cb_four);
		cb_five = (CustomImgview) view.findViewById(R.id.wraning_cb_five);
		cb_six = (CustomImgview) view.findViewById(R.id.wraning_cb_six);
		cb_seven = (CustomImgview) view.findViewById(R.id.wraning_cb_seven);

		vSetting = view.findViewById(R.id.setting_ll);
		content_ll = view.findViewById(R.id.content_ll);
		gotoSetting_btn = (Button) view.findViewById(R.id.goto_setting);
		gotoSetting_btn.setOnClickListener(this);
		mUserName = UserManager.getInstance().getUserName();
		mPassword = "";
		mPhoneNum = UserManager.getInstance().getPhoneNumber();
		mUserId = UserManager.getInstance().getUserId();
		mclientId = AppConfig2.getInstance().clientId;
		mDeviceId = AppConfig2.getInstance().deviceId;
		mSessionId = AppConfig2.getInstance().getSessionId();
		layoutParams = new LayoutParams();
		// Indexes 0 to 5 follow field order, and checkInputColor and the handler branch on them.
		et_one.addTextChangedListener(new PriceDecimalWatcher(0));
		et_two.addTextChangedListener(new PriceDecimalWatcher(1));
		et_three.addTextChangedListener(new PriceDecimalWatcher(2));
		et_four.addTextChangedListener(new PriceDecimalWatcher(3));
		et_five.addTextChangedListener(new PriceDecimalWatcher(4));
		et_six.addTextChangedListener(new PriceDecimalWatcher(5));
		// Focusing the up-price field turns its toggle on; leaving it empty turns the toggle off;
		// the tip is removed after 100 ms.
		et_one.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText et = (EditText) view;
				String price = et.getText().toString();
				if (hasFocus) {
					cb_one.setChecked(true);
				} else {
					if (price == null || "".equals(price)) {
						cb_one.setChecked(false);
					}
				}
				// The delay runs after the handler's own 100 ms message from the watcher, so a tip
				// still open when focus changes is removed.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissPopup();
					}
				}, 100);
			}
		});
		et_two.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText et = (EditText) view;
				String price = et.getText().toString();
				if (hasFocus) {
					cb_two.setChecked(true);
				} else {
					if (price == null || "".equals(price)) {
						cb_two.setChecked(false);
					}
				}
			}
		});
		// One shared listener flips whichever toggle was tapped, so all seven toggles act the same
		// way.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomImgview cb = (CustomImgview) v;
				cb.setChecked(!cb.checked);
				dismissPopup();
			}
		};
		cb_one.setOnClickListener(listener);
		cb_two.setOnClickListener(listener);
		cb_three.setOnClickListener(listener);
		cb_four.setOnClickListener(listener);
		cb_five.setOnClickListener(listener);
		cb_six.setOnClickListener(listener);
		cb_seven.setOnClickListener(listener);

		// Unlike the two price fields, these five also turn the toggle on when focus is lost with
		// text present.
		et_three.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText et = (EditText) view;
				String price = et.getText().toString();
				if (!hasFocus && (price == null || "".equals(price))) {
					cb_three.setChecked(false);
				} else {
					cb_three.setChecked(true);
				}
				dismissPopup();
			}
		});

		et_four.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText et = (EditText) view;
				String price = et.getText().toString();
				if (!hasFocus && (price == null || "".equals(price))) {
					cb_four.setChecked(false);
				} else {
					cb_four.setChecked(true);
				}
				dismissPopup();
			}
		});
		et_five.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText et = (EditText) view;
				String price = et.getText().toString();
				if (!hasFocus && (price == null || "".equals(price))) {
					cb_five.setChecked(false);
				} else {
					cb_five.setChecked(true);
				}
				dismissPopup();
			}
		});
		et_six.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText et = (EditText) view;
				String price = et.getText().toString();
				if (!hasFocus && (price == null || "".equals(price))) {
					cb_six.setChecked(false);
				} else {
					cb_six.setChecked(true);
				}
				dismissPopup();
			}
		});

		et_seven.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText et = (EditText) view;
				String price = et.getText().toString();
				if (!hasFocus && (price == null || "".equals(price))) {
					cb_seven.setChecked(false);
				} else {
					cb_seven.setChecked(true);
				}
				dismissPopup();
			}
		});

		viewReaRate = view.findViewById(R.id.warning_rate_rl);
		tvReaRateHint = (TextView) view.findViewById(R.id.warning_rate_tv);
		viewReaRate.setOnClickListener(this);
		setActivityCallback(activityCallback);
		// initData also runs from startRequests and onResume, so the request goes out on each of
		// those calls as well.
		initData();
		return rootView;
	}

	private void initData() {
		// isFirstOpen is false only after the rate page was opened; coming back then just reloads
		// the rate text and leaves the user's unsaved input alone.
		if (!isFirstOpen) {
			isFirstOpen = true;
			AppPreferences.getInstance();
			int warnType = AppPreferences.getInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", 0);
			setRateText(warnType);
			return;
		} else {
			// With notifications off, the form and save button are hidden and a prompt to open
			// settings is shown instead.
			if (PushNotifier.areNotificationsEnabled(getActivity())) {
				content_ll.setVisibility(View.VISIBLE);
				vSave.setVisibility(View.VISIBLE);
				vSetting.setVisibility(View.GONE);
			} else {
				content_ll.setVisibility(View.GONE);
				vSave.setVisibility(View.GONE);
				vSetting.setVisibility(View.VISIBLE);
				tv_tip.setText(tv_tip.getText().toString().replace("应用名称", getString(R.string.app_name)));
			}
		}
		// Without extras, stockCode stays null and the request below carries a null code.
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			screenId = bundle.getInt("screenId");
			stockCode = bundle.getString("code");
			stockName = bundle.getString("name");
			stockDisplayCode = Functions.getDisplayCode(stockCode);
			rowIndex = bundle.getInt("index");
		}
		tvName.setText(stockName);
		tvCode.setText(stockDisplayCode);
		List<WarningItem> list = AppState.getInstance().getWarningList();
		// Edit mode needs screenId 8002 and an index inside the stored list; otherwise the screen
		// opens as a new alert with every toggle off.
		if (screenId == 8002 && rowIndex >= 0 && rowIndex < list.size()) {
			item = list.get(rowIndex);
			float OverPrice = item.getmOverPrice();
			int decimal = item.getmDecimalNum();
			String strOver = "";
			// A negative stored value means that alert was off, so the field is left empty and
			// unchecked; each value is shown with the item's own decimal count.
			if (OverPrice >= 0) {
				strOver = Functions.formatDecimal(OverPrice, decimal);
				et_one.setText(strOver);
				cb_one.setChecked(true);
			} else {
				et_one.setText("");
				cb_one.setChecked(false);
			}
			float LowPrice = item.getmBelowPrice();
			if (LowPrice >= 0) {
				String strlow = Functions.formatDecimal(LowPrice, decimal);
				et_two.setText(strlow);
				cb_two.setChecked(true);
			} else {
				et_two.setText("");
				cb_two.setChecked(false);
			}
			float RisePrice = item.getmDayIncrease();
			if (RisePrice >= 0) {
				String strrise = Functions.formatDecimal(RisePrice, decimal);
				et_three.setText(strrise);
				cb_three.setChecked(true);
			} else {
				et_three.setText("");
				cb_three.setChecked(false);
			}

			float FallPrice = item.getmDayFall();
			if (FallPrice >= 0) {
				String strfall = Functions.formatDecimal(FallPrice, decimal);
				et_four.setText(strfall);
				cb_four.setChecked(true);
			} else {
				et_four.setText("");
				cb_four.setChecked(false);
			}

			float RiseFive = item.getMfiveMinIncrease();
			if (RiseFive >= 0) {
				String strRiseFive = Functions.formatDecimal(RiseFive, decimal);
				et_five.setText(strRiseFive);
				cb_five.setChecked(true);
			} else {
				et_five.setText("");
				cb_five.setChecked(false);
			}

			float FallFive = item.getMfiveMinFall();
			if (FallFive >= 0) {
				String strFallFive = Functions.formatDecimal(FallFive, decimal);
				et_six.setText(strFallFive);
				cb_six.setChecked(true);
			} else {
				et_six.setText("");
				cb_six.setChecked(false);
			}

			float TurnOver = item.getmDayHandOver();
			if (TurnOver >= 0) {
				String strTurnOver = Functions.formatDecimal(TurnOver, decimal);
				et_seven.setText(strTurnOver);
				cb_seven.setChecked(true);
			} else {
				et_seven.setText("");
				cb_seven.setChecked(false);
			}
			AppPreferences.getInstance();
			// The item's rate is written back to preferences because save reads the rate only from
			// there.
			AppPreferences.putInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", item.getVA());
			setRateText(item.getVA());
		} else {
			cb_one.setChecked(false);
			cb_two.setChecked(false);
			cb_three.setChecked(false);
			cb_four.setChecked(false);
			cb_five.setChecked(false);
			cb_six.setChecked(false);
			cb_seven.setChecked(false);
			AppPreferences.getInstance();
			int warnType = AppPreferences.getInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", 0);
			setRateText(warnType);
		}
		// Two packets share one request: 2955 carries 106, fieldCode and the one-element code
		// array, and 2939 carries the code; handleResponse splits the replies by the same ids.
		PacketWriter[] writers = new PacketWriter[2];
		writers[0] = new PacketWriter(2955);
		int id_push_stock_refresh_topic = 106;
		writers[0].writeShort(id_push_stock_refresh_topic);
		writers[0].writeShort(fieldCode);
		String[] temp = new String[1];
		temp[0] = stockCode;
		writers[0].writeStringArray(temp);
		writers[1] = new PacketWriter(2939);
		writers[1].writeString(stockCode);
		PacketRequest request = new PacketRequest(writers);
		request.setListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * Rate value 1 shows the daily text; any other value, including the default 0, shows the
	 * one-time text.
	 */
	private void setRateText(int warnType) {
		if (warnType == 1) {
			tvReaRateHint.setText("每日一次");
		} else {
			tvReaRateHint.setText("仅提醒一次");
		}
	}

	@Override
	public void startRequests() {
		super.startRequests();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View view) {
		// Fields are checked in order; the first invalid toggled field shows a toast and aborts
		// with nothing sent and no old alert removed.
		if (view.getId() == R.id.save) {
			Arrays.fill(openFlag, false);
			PacketWriter writer = new PacketWriter(3001);
			writer.writeByte(2);

			// The sub-packet carries user name, client id, token and session id, then the JSON
			// body written after validation.
			int comThsj = 340;
			PacketWriter subWriter = new PacketWriter(comThsj);
			subWriter.writeString(mUserName);
			subWriter.writeString(mclientId);
			AppConfig2.getInstance();
			subWriter.writeString(AppConfig2.getToken());
			subWriter.writeString(mSessionId);

			JsonWarnVo.AddWarnVo ad = new JsonWarnVo.AddWarnVo();
			ad.SC = stockCode;
			AppPreferences.getInstance();
			// The rate comes from preferences, set either by the rate page or by initData in edit
			// mode.
			ad.VA = AppPreferences.getInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", 0);
			String strdata = et_one.getText().toString().trim();//上涨
			try {
				// An empty field with its toggle on is rejected; an empty field with its toggle
				// off makes parseFloat throw and falls to -1 in the catch.
				if (TextUtils.isEmpty(strdata) && cb_one.checked) {
					showToast("上涨目标设置无效");
					return;
				} else {
					float futurePrice = Float.parseFloat(strdata);
					// The up target must be above the latest price, e.g. 9.8 against zx 10.00 is
					// rejected; if zx is still "", parsing it throws and PG becomes -1 with its
					// flag left false.
					if(futurePrice <= Float.parseFloat(zx) && cb_one.checked){
						showToast("上涨目标价低于最新");
						return;
					}
					// A typed 0 parses the empty string instead, which throws, so PG ends as -1
					// and the flag stays false.
					ad.PG = Float.parseFloat((futurePrice == 0) ? "" : strdata);
					openFlag[0] = cb_one.checked;
				}
			} catch (Exception e) {
				ad.PG = -1;
			}
			// Any field whose toggle is off is always sent as -1, whatever text it holds.
			if (!cb_one.checked) {
				ad.PG = -1;
			}
			strdata = et_two.getText().toString().trim();//下跌
			try {
				if (TextUtils.isEmpty(strdata) && cb_two.checked) {
					showToast("下跌目标设置无效");
					return;
				} else {
					float DownToPrice = Float.parseFloat(strdata);
					if(DownToPrice >= Float.parseFloat(zx) && cb_two.checked){
						showToast("下跌目标价高于最新");
						return;
					}else{
						ad.PS = Float.parseFloat((DownToPrice == 0) ? "" : strdata);
						openFlag[1] = cb_two.checked;
					}
				}
			} catch (Exception e) {
				ad.PS = -1;
			}
			if (!cb_two.checked) {
				ad.PS = -1;
			}
			strdata = et_three.getText().toString().trim();//日涨
			try {
				// For percentage fields an empty or zero value is rejected when toggled; text that
				// fails to parse also throws here and ends as -1.
				if ((TextUtils.isEmpty(strdata) || Float.parseFloat(strdata) == 0) && cb_three.checked) {
					showToast("涨幅设置无效");
					return;
				} else {
					ad.Inc = Float.parseFloat(strdata);
					openFlag[2] = cb_three.checked;
				}
			} catch (Exception e) {
				ad.Inc = -1;
			}
			if (!cb_three.checked)
				ad.Inc = -1;
			strdata = et_four.getText().toString().trim();//日跌
			try {
				if ((TextUtils.isEmpty(strdata) || Float.parseFloat(strdata) == 0) && cb_four.checked) {
					showToast("跌幅设置无效");
					return;
				} else {
					ad.Dec = Float.parseFloat(strdata);
					openFlag[3] = cb_four.checked;

				}
			} catch (Exception e) {
				ad.Dec = -1;
			}
			if (!cb_four.checked)
				ad.Dec = -1;

			strdata = et_five.getText().toString().trim();//5分上涨
			try {
				if ((TextUtils.isEmpty(strdata) || Float.parseFloat(strdata) == 0) && cb_five.checked) {
					showToast("5分钟涨幅设置无效");
					return;
				} else {
					ad.HS = Float.parseFloat(strdata);
					openFlag[4] = cb_five.checked;
				}
			} catch (Exception e) {
				ad.HS = -1;
			}
			if (!cb_five.checked)
				ad.HS = -1;

			strdata = et_six.getText().toString().trim();//5分下跌
			try {
				if ((TextUtils.isEmpty(strdata) || Float.parseFloat(strdata) == 0) && cb_six.checked) {
					showToast("5分钟跌幅设置无效");
					return;
				} else {
					ad.FS = Float.parseFloat(strdata);
					openFlag[5] = cb_six.checked;
				}
			} catch (Exception e) {
				ad.FS = -1;
			}
			if (!cb_six.checked)
				ad.FS = -1;

			strdata = et_seven.getText().toString().trim();

			try {
				if ((TextUtils.isEmpty(strdata) || Float.parseFloat(strdata) == 0) && cb_seven.checked) {
					showToast("换手率设置无效");
					return;
				} else {
					ad.Exc = Float.parseFloat(strdata);
					openFlag[6] = cb_seven.checked;
				}
			} catch (Exception e) {
				ad.Exc = -1;
			}
			if (!cb_seven.checked)
				ad.Exc = -1;

			// At least one toggled field must have passed its checks; with none, nothing is sent.
			boolean isEnable = false;
			for (int i = 0; i < openFlag.length; i++) {
				if (openFlag[i] == true) {
					isEnable = true;
					break;
				}
			}
			if (!isEnable) {
				showToastRes(R.string.no_warn_set);
				return;
			}
			// When editing, the old alert is removed once the input is valid, so saving replaces
			// it instead of adding a duplicate.
			if (screenId == 8002) {
				Functions.removeWarning(stockCode);
			}

			// serializeNulls keeps null members of the value object in the JSON as explicit nulls.
			com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
			gson.serializeNulls();
			Type listType = new com.google.gson.reflect.TypeToken<JsonWarnVo.AddWarnVo>() {
			}.getType();
			String textStr = gson.create().toJson(ad, listType);
			subWriter.writeString(textStr);
			// The sub-packet is wrapped in the outer 3001 packet, which began with byte 2, using
			// id 1 and the app session id.
			writer.writeSubPacketWithIds(subWriter, 1, AppState.getInstance().sessionId);
			PacketRequest packet = new PacketRequest(writer);
			NetworkManager.getInstance().sendRequest(packet);
		} else if (view.getId() == R.id.goto_setting) {
			Activity activity = getActivity();
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// API 9 and later open the app details page for this package; older levels use the
			// settings class with the package name as an extra.
			if (Build.VERSION.SDK_INT >= 9) {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= 8) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
			}
			activity.startActivity(intent);
		} else if (view.getId() == R.id.warning_rate_rl) {
			// Cleared so the next initData from onResume only refreshes the rate text after the
			// rate page closes.
			isFirstOpen = false;
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddWarningSetRateActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void stopRequests() {
		Boolean isFocus = false;
		View et = et_one;
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isFocus) {
			et.requestFocus();
			imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		} else {
			// Hides the soft keyboard through the first field's window token before the base class
			// stops requests.
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		super.stopRequests();
	}

	@Override
	public void onDestroy() {
		// A tip still pending or shown would outlive the screen in the window manager.
		mHandler.removeCallbacksAndMessages(null);
		dismissPopup();
		super.onDestroy();
	}

	/**
	 * Removes the tip overlay if one was added; removeView throws when the view is not attached,
	 * which is ignored, so repeated calls do no harm.
	 */
	public final void dismissPopup() {
		if (tipView != null) {
			try {
				wManager.removeView(tipView);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 内部类，监听小数点后位数的输入
	 * 
	 */
	final class PriceDecimalWatcher implements TextWatcher {
		private int fieldIndex;
		private boolean deleteLast = false;
		private boolean overFlow = false;
		private int modelType = 0;
		private int maxLength = 2;

		public PriceDecimalWatcher(int index) {
			fieldIndex = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		/**
		 * Runs on every change and only sets flags; trimming happens in afterTextChanged so the
		 * Editable is changed after the update finishes.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 根据市场类型确定允许输入的小数位数
			if (modelType == 1) {
				if (marketType == 1 && (stockCode.startsWith("SH") || stockCode.startsWith("SZ"))) {
					maxLength = 2;
				} else {
					maxLength = 3;
				}
			} else {
				maxLength = 2;
			}
			// With the default modelType the limit is two decimals, so "12.34" sets overFlow and
			// "12.345" sets deleteLast.
			overFlow = (countDecimals(String.valueOf(s)) == maxLength);
			deleteLast = countDecimals(String.valueOf(s)) > maxLength;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Deleting the last character changes the text again, so this watcher runs once more
			// with "12.34" and does not delete again.
			if (deleteLast) {
				s.delete(s.length() - 1, s.length());
			}
			checkInputColor(fieldIndex);
			// Every edit posts its own delayed message to the handler with the field index and
			// text.
			Message notice = mHandler.obtainMessage();
			notice.what = fieldIndex;
			notice.obj = s.toString().trim();
			mHandler.sendMessageDelayed(notice, 100);
		}

		/**
		 * Counts the characters after the first dot: "12.5" gives 1, ".25" gives 2, and "12."
		 * gives 0 because split drops the trailing empty part.
		 */
		private int countDecimals(String value) {
			String regular = "\\.";
			int count = 0;
			try {
				String values[] = value.split(regular);
				if (values.length > 1) {
					count = values[1].length();
				}
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			return count;
		}
	}

	/**
	 * Colours one field against the latest price and may turn its toggle on; it never turns the
	 * two price toggles off.
	 */
	private void checkInputColor(int index) {
		String up = et_one.getText().toString();
		String low = et_two.getText().toString();
		String riseDay = et_three.getText().toString();
		String fallDay = et_four.getText().toString();
		String riseFiveMinute = et_five.getText().toString();
		String fallFiveMinute = et_six.getText().toString();
		String changeHandover = et_seven.getText().toString();
		// Before the quote arrives, or when the price is "--", fields are neither coloured nor
		// toggled.
		if (zx == null || zx.equals("") || zx.equals("--"))
			return;
		if (index == 0) {
			try {
				// Text that cannot be parsed, including an empty field, turns red and leaves the
				// toggle as it is.
				try {
					Float.valueOf(up);
				} catch (Exception e) {
					et_one.setTextColor(Color.RED);
					return;
				}
				// The up target is black and toggled on when at or above zx, e.g. 10.50 against
				// 10.00; below zx it turns red.
				if (up.equals("") || Float.valueOf(up) >= Float.valueOf(zx)) {
					et_one.setTextColor(Color.BLACK);
					cb_one.setChecked(true);
				} else {
					et_one.setTextColor(Color.RED);
				}
			} catch (NumberFormatException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		} else if (index == 1) {
			try {
				try {
					Float.valueOf(low);
				} catch (Exception e) {
					et_two.setTextColor(Color.RED);
					return;
				}
				// The down target mirrors the up rule: at or below zx is accepted, above it is
				// red.
				if (low.equals("") || Float.valueOf(low) <= Float.valueOf(zx)) {
					et_two.setTextColor(Color.BLACK);
					cb_two.setChecked(true);
				} else {
					et_two.setTextColor(Color.RED);
				}
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		} else if (index == 2) {
			try {
				Float hs = null;
				try {
					hs = Float.valueOf(riseDay);
				} catch (Exception e) {
					cb_three.setChecked(false);
					et_three.setTextColor(Color.RED);
					return;
				}
				// Percentage fields accept any nonzero number; 0 turns red, and text that fails to
				// parse also unchecks the toggle.
				if ((riseDay.equals("") || Float.valueOf(riseDay) != 0)) {
					cb_three.setChecked(true);
					et_three.setTextColor(Color.BLACK);
				} else {
					et_three.setTextColor(Color.RED);
				}
			} catch (NumberFormatException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		} else if (index == 3) {
			try {
				Float hs = null;
				try {
					hs = Float.valueOf(fallDay);
				} catch (Exception e) {
					cb_four.setChecked(false);
					et_four.setTextColor(Color.RED);
					return;
				}
				if ((fallDay.equals("") || Float.valueOf(fallDay) != 0)) {
					cb_four.setChecked(true);
					et_four.setTextColor(Color.BLACK);
				} else {
					et_four.setTextColor(Color.RED);
				}
			} catch (NumberFormatException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		} else if (index == 4) {
			try {
				Float hs = null;
				try {
					hs = Float.valueOf(riseFiveMinute);
				} catch (Exception e) {
					cb_five.setChecked(false);
					et_five.setTextColor(Color.RED);
					return;
				}
				if ((riseFiveMinute.equals("") || Float.valueOf(riseFiveMinute) != 0)) {
					cb_five.setChecked(true);
					et_five.setTextColor(Color.BLACK);
				} else {
					et_five.setTextColor(Color.RED);
				}
			} catch (NumberFormatException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		} else if (index == 5) {
			try {
				Float hs = null;
				try {
					hs = Float.valueOf(fallFiveMinute);
				} catch (Exception e) {
					cb_six.setChecked(false);
					et_six.setTextColor(Color.RED);
					return;
				}
				if ((fallFiveMinute.equals("") || Float.valueOf(fallFiveMinute) != 0)) {
					cb_six.setChecked(true);
					et_six.setTextColor(Color.BLACK);
				} else {
					et_six.setTextColor(Color.RED);
				}
			} catch (NumberFormatException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		} else if (index == 6) {
			try {
				Float hs = null;
				try {
					hs = Float.valueOf(changeHandover);
				} catch (Exception e) {
					cb_seven.setChecked(false);
					et_seven.setTextColor(Color.RED);
					return;
				}
				if ((changeHandover.equals("") || Float.valueOf(changeHandover) != 0)) {
					cb_seven.setChecked(true);
					et_seven.setTextColor(Color.BLACK);
				} else {
					et_seven.setTextColor(Color.RED);
				}
			} catch (NumberFormatException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response baseResponse) {
		// Replies are told apart by function id, matching the two packets sent from initData.
		if (baseResponse instanceof ResponsePacket) {
			int packetID = ((ResponsePacket) baseResponse).body.funcId;
			byte[] content = ((ResponsePacket) baseResponse).body.data;
			if (packetID == 2955) {
				if (content != null && content.length > 0) {
					PacketReader reader = new PacketReader(content);
					// The first short must be 106 and the later count must be 1, or the reply is
					// dropped without changing the price.
					int dataLen = reader.readShort();
					reader.readShort();
					if (dataLen != 106) {
						reader.close();
						return;
					}
					reader.readShort();
					dataLen = reader.readShort();
					if (dataLen != 1) {
						reader.close();
						return;
					}
					reader.readString();
					reader.readString();
					// Reply fields are read strictly in order; only priceScale, preClose and
					// decimal are kept.
					priceScale = reader.readByte();
					reader.readByte();
					int preClose = reader.readInt();
					reader.readInt();
					decimal = reader.readInt();
					reader.readInt();
					reader.readInt();
					reader.readInt();
					reader.readShort();
					reader.close();
					// zx, zf and zd are all derived from the raw latest price; zf also uses the
					// previous close.
					zx = PriceFormatter.formatPrice(decimal, priceScale);
					zf = PriceFormatter.formatChangePercent(decimal, preClose);
					zd = PriceFormatter.formatChange(decimal, preClose, priceScale);
					tvZx.setText(zx);
					// A change percent starting with "-" sets one colour on the price and percent;
					// any other value sets another.
					if (zf.startsWith("-")) {
						tvZf.setText(zf + "%");
						tvZf.setTextColor(0xff4CA92A);
						tvZx.setTextColor(0xff4CA92A);
						tvZx.setTextColor(0xff4CA92A);
					} else {
						tvZf.setText(zf + "%");
						tvZf.setTextColor(0xffE30000);
						tvZx.setTextColor(0xffE30000);
						tvZx.setTextColor(0xffE30000);
					}
					// The two price fields are rechecked because their colour depends on zx, which
					// has just changed.
					checkInputColor(0);
					checkInputColor(1);
				}
			} else if (packetID == 2939) {
				try {
					if (content != null && content.length > 0) {
						PacketReader reader = new PacketReader(content);
						reader.readString();
						reader.readString();
						// marketType is kept for the decimal watcher; the close values are read
						// and formatted but not stored.
						marketType = reader.readByte();
						int precision = reader.readByte();
						reader.readShort();
						reader.readInt();
						int close = reader.readInt();
						int close2 = reader.readInt();
						PriceFormatter.formatPrice(close, precision);
						PriceFormatter.formatPrice(close2, precision);
						reader.close();
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Draws the tip as a window-manager overlay above the field, removing any earlier one first so
	 * only one shows.
	 */
	final void showTip(View clickView, String content) {
		dismissPopup();
		tipView = getActivity().getLayoutInflater().inflate(R.layout.warning_pop_window, null);
		int[] location = new int[2];
		clickView.getLocationOnScreen(location);
		TextView tipTextView = (TextView) tipView.findViewById(R.id.warning_tv_tips);
		tipTextView.setText(content);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Places the tip's left edge 160 dip left of the field's right edge and 48 dip above the
		// field's top.
		layoutParams.x = location[0] + clickView.getWidth() - getResources().getDimensionPixelOffset(R.dimen.dip160);
		layoutParams.y = location[1] - getResources().getDimensionPixelOffset(R.dimen.dip48);
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so the keyboard and typing in the field keep working
		// while the tip is shown.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;
		wManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wManager.addView(tipView, layoutParams);
	}

	/**
	 * Returns false for every header click and handles none of them here.
	 */
	@Override
	public boolean onHeaderClick(View view) {
		return false;
	}
}
