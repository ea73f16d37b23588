/*
 * Shows the push-message settings page, where each on/off switch is an ImageView whose picture
 * mirrors a boolean field of the shared AppConfig2 object. init reads per-feature support flags
 * from AppConfig to hide rows for unsupported pushes, then paints each remaining switch from its
 * config field. onClick flips one field through its setter and repaints the switch; the
 * self-stock-warning and new-stock switches also call an extra update with 1 or 0. onResume
 * repaints those two switches because login state can change while the screen is away, and onStop
 * calls updatePushSettings on every exit.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

/**
 * 消息中心的设置页面
*/
public class MessageCenterSettingScreen extends BaseActivity implements OnClickListener, DzhHeader.HeaderClickListener,
		DzhHeader.HeaderConfigListener {

	private DzhHeader header;

	private ImageView selfStockToggle; // 自选消息开关
	
	private ImageView warnStockToggle; // 股票消息开关

	private ImageView publicMessageToggle; // 公共消息开关

	private ImageView lotteryToggle;
	
	private ImageView warnZixuanToggle; // 自选预警开关
	
	private ImageView newStockToggle; // 新股首开消息
	
	private ImageView cloudStrategyToggle; // 量化策略消息
	
	/**
	 * Fetched once when the activity is built and used for reads and setters; the update calls
	 * further down go through AppConfig2.getInstance() instead.
	 */
	private AppConfig2 config = AppConfig2.getInstance(); // 存储设置内容

	/**
	 * Rows and the notice texts under them are hidden in pairs, so a disabled feature leaves no
	 * orphan caption.
	 */
	private View cloudStrategyRow,
			cloudStrategyNotice,
			publicNewsNotice,
			stockWarnNotice,
			selfStockNewsRow,
			selfStockNewsNotice,
			selfStockRow,
			selfStockNotice,
			newStockRow,
			newStockNotice,
			stockWarnRow,
			publicNewsRow;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.message_center_setting);
		header = (DzhHeader) findViewById(R.id.title);
		selfStockToggle = (ImageView) findViewById(R.id.setting_self_stock_toggle);
		warnStockToggle = (ImageView) findViewById(R.id.setting_warn_stock_toggle);
		publicMessageToggle = (ImageView) findViewById(R.id.setting_public_message_toggle);
		lotteryToggle = (ImageView) findViewById(R.id.setting_lottery_toggle);
		warnZixuanToggle = (ImageView) findViewById(R.id.setting_warn_zixuan_toggle);
		newStockToggle = (ImageView) findViewById(R.id.setting_new_stock_toggle);
		cloudStrategyToggle =  (ImageView) findViewById(R.id.setting_cloud_strategy_toggle);
		
		cloudStrategyRow = findViewById(R.id.rl_cloud_strategy);
		cloudStrategyNotice = findViewById(R.id.tv_cloud_strategy_notice);
		publicNewsNotice = findViewById(R.id.tv_public_news_notice);
		stockWarnNotice = findViewById(R.id.tv_stock_warn_notice);
		selfStockNewsRow = findViewById(R.id.rl_self_stock_news);
		selfStockNewsNotice = findViewById(R.id.tv_self_stock_news_notice);
		selfStockRow = findViewById(R.id.rl_self_stock);
		stockWarnRow = findViewById(R.id.rl_stock_warn);
		publicNewsRow = findViewById(R.id.rl_public_news);
		selfStockNotice = findViewById(R.id.tv_self_stock_notice);
		newStockRow = findViewById(R.id.rl_new_stock);
		newStockNotice = findViewById(R.id.tv_new_stock_notice);
		
		header.setup(this, this);
		selfStockToggle.setOnClickListener(this);
		warnStockToggle.setOnClickListener(this);
		publicMessageToggle.setOnClickListener(this);
		lotteryToggle.setOnClickListener(this);
		warnZixuanToggle.setOnClickListener(this);
		newStockToggle.setOnClickListener(this);
		cloudStrategyToggle.setOnClickListener(this);
		// The self-stock warning switch shows "on" only when the stored flag is true and a trade
		// session is logged in. For example, zixuanWarnOn true while logged out paints "off", but
		// the stored value stays true. When the feature is unsupported its image is never set
		// here.
		if(!AppConfig.isSupportSelfTransactionPush()){
			selfStockRow.setVisibility(View.GONE);
			selfStockNotice.setVisibility(View.GONE);
		}else if (config.zixuanWarnOn && TradeSession.isLoggedIn()) {
			warnZixuanToggle.setImageResource(R.drawable.setting_switch_on);
		} else {
			warnZixuanToggle.setImageResource(R.drawable.setting_switch_off);
		}

		if(!AppConfig.isSupportStockWarnPush()){
			stockWarnNotice.setVisibility(View.GONE);
			stockWarnRow.setVisibility(View.GONE);
		}else{
			if (config.pushPriceAlert) {
				warnStockToggle.setImageResource(R.drawable.setting_switch_on);
			} else {
				warnStockToggle.setImageResource(R.drawable.setting_switch_off);
			}
		}
		
		if(!AppConfig.isSupportPublicNewsPush()){
			publicNewsNotice.setVisibility(View.GONE);
			publicNewsRow.setVisibility(View.GONE);
		}else{
			if (config.pushCommonMsg) {
				publicMessageToggle.setImageResource(R.drawable.setting_switch_on);
			} else {
				publicMessageToggle.setImageResource(R.drawable.setting_switch_off);
			}
		}
		
		if(!AppConfig.isSupportNewStockFirstOpenPush()){
			newStockRow.setVisibility(View.GONE);
			newStockNotice.setVisibility(View.GONE);
		}else{
			if (config.newStockPush) {
				newStockToggle.setImageResource(R.drawable.setting_switch_on);
			} else {
				newStockToggle.setImageResource(R.drawable.setting_switch_off);
			}
		}
		
		// These three switches are painted without any support check, unlike the ones above.
		if (config.pushSelfStock) {
			selfStockToggle.setImageResource(R.drawable.setting_switch_on);
		} else {
			selfStockToggle.setImageResource(R.drawable.setting_switch_off);
		}

		if (config.lotteryOn) {
			lotteryToggle.setImageResource(R.drawable.setting_switch_on);
		} else {
			lotteryToggle.setImageResource(R.drawable.setting_switch_off);
		}
		if (config.pushStrategy) {
			cloudStrategyToggle.setImageResource(R.drawable.setting_switch_on);
		} else {
			cloudStrategyToggle.setImageResource(R.drawable.setting_switch_off);
		}
		// The cloud strategy and self-stock news rows are hidden on every start, after their
		// switches were painted, whatever pushStrategy holds.
		cloudStrategyRow.setVisibility(View.GONE);
		cloudStrategyNotice.setVisibility(View.GONE);
		selfStockNewsRow.setVisibility(View.GONE);
		selfStockNewsNotice.setVisibility(View.GONE);
	}

	/**
	 * Left empty; the header is wired through configureHeader and header.setup in init.
	 */
	@Override
	public final void setHeader(DzhHeader header) {
	}


	// 返回页面时按当前手机号登录状态刷新自选预警与新股开关
	@Override
	protected void onResume() {
		super.onResume();
		// Each branch is gated on the support flag, so switches hidden in init keep their images
		// untouched. After the login dialog opens the login screen and the user returns logged in,
		// a stored true now shows "on".
		if (AppConfig.isSupportSelfTransactionPush() && config.zixuanWarnOn && TradeSession.isLoggedIn()) {
			warnZixuanToggle.setImageResource(R.drawable.setting_switch_on);
		} else if (AppConfig.isSupportSelfTransactionPush()) {
			warnZixuanToggle.setImageResource(R.drawable.setting_switch_off);
		}
		if (AppConfig.isSupportNewStockFirstOpenPush() && config.newStockPush) {
			newStockToggle.setImageResource(R.drawable.setting_switch_on);
		} else if (AppConfig.isSupportNewStockFirstOpenPush()) {
			newStockToggle.setImageResource(R.drawable.setting_switch_off);
		}
	}

	@Override
	protected void onStop() {
		// Runs before super.onStop on every stop, so setter changes made in onClick are followed
		// by this call once the page leaves the foreground.
		AppConfig2.getInstance().updatePushSettings();
		super.onStop();
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// The tag is unboxed to int for the comparison; tag 0 closes the page, and every header
		// click reports itself handled by returning true.
		Integer tag = (Integer) v.getTag();
		if (tag == 0) {
			finish();
		}
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// The flag value is handed to DzhHeader as is; the title comes from the push_setting
		// string resource.
		config.flags = 40;
		config.title = getString(R.string.push_setting);
		config.clickListener = this;
	}

	/**
	 * Kept as a field so the anonymous button listeners can dismiss it; each click while logged
	 * out builds a fresh dialog.
	 */
	Dialog warnDialog;

	
	@Override
	public void onClick(View v) {
		
		// While logged out, tapping this switch changes nothing stored and only offers a login
		// prompt.
		if (v == warnZixuanToggle) {
			if (!TradeSession.isLoggedIn()) {
				warnDialog = new Dialog(this, R.style.dialog_zixuan_warn);
				warnDialog.setContentView(R.layout.warn_zixuan_dialog);
				Button cancelBtn = (Button) warnDialog.findViewById(R.id.btn_exit_cancel);
				Button loginBtn = (Button) warnDialog.findViewById(R.id.btn_exit_login);
				TextView messageTxt = (TextView) warnDialog.findViewById(R.id.message);
				messageTxt.setText("自选预警需要登录手机号后才能收到通知哦！");
				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View v) {
						warnDialog.dismiss();
					}
				});
				loginBtn.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View v) {
						// Login is opened before the dialog is dismissed; onResume repaints the
						// switch when this screen comes back.
						TradeSession.openLogin(MessageCenterSettingScreen.this);
						warnDialog.dismiss();
					}
				});
				warnDialog.show();
			} else {
				// Logged in, the stored value is flipped, the image follows, and updateZixuanWarn
				// gets 1 for on and 0 for off, e.g. true becomes false and sends 0.
				if (config.zixuanWarnOn) {
					config.setZixuanWarn(false);
					warnZixuanToggle.setImageResource(R.drawable.setting_switch_off);
					AppConfig2.getInstance().updateZixuanWarn(0);
				} else {
					config.setZixuanWarn(true);
					warnZixuanToggle.setImageResource(R.drawable.setting_switch_on);
					AppConfig2.getInstance().updateZixuanWarn(1);
				}
			}
		} else if (v == newStockToggle) {
			// Same flip pattern as the warning switch, with updateNewStock receiving 1 or 0, but
			// no login check.
			if (config.newStockPush) {
				config.setmNewStockPush(false);
				newStockToggle.setImageResource(R.drawable.setting_switch_off);
				AppConfig2.getInstance().updateNewStock(0);
			} else {
				config.setmNewStockPush(true);
				newStockToggle.setImageResource(R.drawable.setting_switch_on);
				AppConfig2.getInstance().updateNewStock(1);
			}
		} else if (v == selfStockToggle) {
			// The remaining switches only call their setter and swap the image; none of them makes
			// an extra update call.
			if (config.pushSelfStock) {
				config.setPushSelfStock(false);
				selfStockToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				config.setPushSelfStock(true);
				selfStockToggle.setImageResource(R.drawable.setting_switch_on);
			}
		} else if (v == warnStockToggle) {
			if (config.pushPriceAlert) {
				config.setPushPriceAlert(false);
				warnStockToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				config.setPushPriceAlert(true);
				warnStockToggle.setImageResource(R.drawable.setting_switch_on);
			}
		} else if (v == publicMessageToggle) {
			if (config.pushCommonMsg) {
				config.setPushCommonMsg(false);
				publicMessageToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				config.setPushCommonMsg(true);
				publicMessageToggle.setImageResource(R.drawable.setting_switch_on);
			}
		} else if (v == lotteryToggle) {
			if (config.lotteryOn) {
				config.setLotteryPush(false);
				lotteryToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				config.setLotteryPush(true);
				lotteryToggle.setImageResource(R.drawable.setting_switch_on);
			}
		} else if (v == cloudStrategyToggle) {
			if (config.pushStrategy) {
				config.setPushStrategy(false);
				cloudStrategyToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				config.setPushStrategy(true);
				cloudStrategyToggle.setImageResource(R.drawable.setting_switch_on);
			}
		}
	}

	@Override
	protected void changeLookFace(LookFace face) {
		// The base class runs first; a null face then returns early.
		super.changeLookFace(face);
		if (null == face) {
			return;
		}
		switch (face) {
		// BLACK and WHITE both pass the face to the header, which is null-checked because it is
		// only set in init.
		case BLACK:
			if (null != header) {
				header.changeLookFace(face);
			}
			break;
		case WHITE:
			if (null != header) {
				header.changeLookFace(face);
			}
			break;
		default:
			break;
		}
	}
}
