/*
 * Shows the user's risk-tolerance assessment and, depending on the app build flag and the category
 * extra, offers to start a new test or open a protocol page. requestRiskLevel sends the query from
 * init and again from every onResume. handleResponse reads row 0 of the reply and stores
 * protocolTitle, protocolUrl, protocolType, expireDate and canTest, which the button listeners
 * read later. It then reveals only the rows whose values are non-empty and places the
 * RiskLevelView marker. The category field, read from the intent, chooses both the request
 * parameters and the header title.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

/*
*风险承受能力查询Activity
*/
public class RiskAbilityQuery extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	/**
	 * 头部标题栏布局文件
	 */
	private DzhHeader mHeader;
	/**
	 * 风险等级布局
	 */
	private ScrollView sv_risk_level;
	/**
	 * 风险等级滑块布局
	 */
	private RiskLevelView riskLevelView;
	/**
	 * 测试日期TextView
	 */
	private TextView tv_test_date;
	/**
	 * 到期日期名称TextView
	 */
	private TextView tv_dq_date_name;
	/**
	 * 到期日期TextView
	 */
	private TextView tv_dq_date;
	/**
	 * 到期状态
	 */
	private TextView tv_dq_flag;
	/**
	 * 投资标的
	 */
	private TextView tv_invest_sign;
	/**
	 * 投资期限布局
	 */
	private LinearLayout ll_invest_term;
	/**
	 * 投资期限TextView
	 */
	private TextView tv_invest_term;
	/**
	 * 投资品种布局
	 */
	private LinearLayout ll_invest_kind;
	/**
	 * 投资品种TextView
	 */
	private TextView tv_invest_kind;
	/**
	 * 可接受最大亏损布局
	 */
	private LinearLayout ll_ava_max_loss;
	/**
	 * 可接受最大亏损TextView
	 */
	private TextView tv_ava_max_loss;
	/**
	 * 预期收益布局
	 */
	private LinearLayout ll_expected_return;
	/**
	 * 预期收益率TextView
	 */
	private TextView tv_expected_return;
	/**
	 * 投资经验布局
	 */
	private LinearLayout ll_investment_expert;
	/**
	 * 投资经验TextView
	 */
	private TextView tv_investment_expert;
	/**
	 * 风险控制布局
	 */
	private LinearLayout ll_risk_control;
	/**
	 * 风险控制TextView
	 */
	private TextView tv_risk_control;
	/**
	 * 参加测评次数布局
	 */
	private LinearLayout ll_risk_num;
	/**
	 *参加测评次数TextView
	 */
	private TextView tv_risk_num;
	/**
	 * 顶部提示TextView
	 */
	private TextView tv_topTip;
	/**
	 * 底部提示TextView
	 */
	TextView tv_bottomTip;
	/**
	 * 底部风险提示TextView
	 */
	private TextView riskTip;
	/**
	 * 风险测试Button
	 */
	private Button btn;
	/**
	 * 协议Button
	 */
	private Button btn_qrs;
	/**
	 * 点击TextView后加载的url网址
	 */
	String riskExplainUrl;
	/**
	 * protocolTitle, protocolUrl and protocolType are overwritten by each successful reply and
	 * stay null until the first one arrives. The btn_qrs listener reads them.
	 */
	String protocolTitle;
	String protocolUrl;
	String protocolType;
	/**
	 * Raw value from key 6280. It is compared numerically with today to derive canTest and is
	 * shown in the 8650 "可测评" hint.
	 */
	String expireDate;
	/**
	 * Defaults to 2 when the intent has no extra. Values 7 and 1 change the request fields, and 7
	 * also changes the title.
	 */
	int category = 2;
	/**
	 * Recomputed on every reply; the risk-test button reads it for flags 8650 and 8677.
	 */
	boolean canTest = false;
	private boolean isLowestLevel = false;
	/**
	 * Replaced on each requestRiskLevel call, so only the reply to the newest query is processed.
	 */
	private TradeRequest2 request1 = null;
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.risk_ability_query_layout);
		
		mHeader = (DzhHeader) findViewById(R.id.header);
		sv_risk_level = (ScrollView) findViewById(R.id.sv_risk_level);
		riskLevelView = (RiskLevelView) findViewById(R.id.risklevelview);
		tv_test_date = (TextView) findViewById(R.id.tv_test_date);
		tv_dq_date_name = (TextView) findViewById(R.id.tv_dq_date_name);
		tv_dq_date = (TextView) findViewById(R.id.tv_dq_date);
		tv_dq_flag = (TextView) findViewById(R.id.tv_dq_flag);
		tv_invest_sign = (TextView) findViewById(R.id.tv_invest_sign);
		ll_invest_term = (LinearLayout) findViewById(R.id.ll_invest_term);
		tv_invest_term = (TextView) findViewById(R.id.tv_invest_term);
		ll_invest_kind = (LinearLayout) findViewById(R.id.ll_invest_kind);
		tv_invest_kind = (TextView) findViewById(R.id.tv_invest_kind);
		ll_ava_max_loss = (LinearLayout) findViewById(R.id.ll_ava_max_loss);
		tv_ava_max_loss = (TextView) findViewById(R.id.tv_ava_max_loss);
		ll_expected_return = (LinearLayout) findViewById(R.id.ll_expected_return);
		tv_expected_return = (TextView) findViewById(R.id.tv_expected_return);
		ll_investment_expert = (LinearLayout) findViewById(R.id.ll_investment_expert);
		tv_investment_expert = (TextView) findViewById(R.id.tv_investment_expert);
		ll_risk_control = (LinearLayout) findViewById(R.id.ll_risk_control);
		tv_risk_control = (TextView) findViewById(R.id.tv_risk_control);
		ll_risk_num = (LinearLayout) findViewById(R.id.ll_risk_num);
		tv_risk_num = (TextView) findViewById(R.id.tv_risk_num);
		tv_topTip = (TextView) findViewById(R.id.tv_topTip);
		tv_bottomTip = (TextView) findViewById(R.id.tv_bottomTip);
		riskTip = (TextView) findViewById(R.id.riskTip);
		btn = (Button) findViewById(R.id.btn);
		btn_qrs = (Button) findViewById(R.id.btn_qrs);
		
		//这些版本不显示风险测评按钮
		if (AppConfig.getFlag() == 8624 
				|| AppConfig.getFlag() == 8660 
				|| AppConfig.getFlag() == 8642 
				|| AppConfig.getFlag() == 8665
				|| AppConfig.getFlag() == 8702
				|| (AppConfig.getFlag() == 8602 && TradeSession.riskTestMode == 1)) {
			btn.setVisibility(View.GONE);
		}
		if(AppConfig.getFlag() == 8678){
			tv_invest_sign.setVisibility(View.GONE);
		}
		// The category is read before mHeader.setup, which receives this activity as its header
		// config listener, and configureHeader chooses the title from category.
		Bundle data = getIntent().getExtras();
		if(data != null)
		{
			category = data.getInt("category", 2);
		}
		mHeader.setup(this, this);
		
		if ( AppConfig.getFlag() == 8638) {//不显示风险测试按钮
			btn.setVisibility(View.GONE);
		} 
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With these two flags a disallowed test is refused before startRiskTest. 8650
				// shows the date hint inline, and 8677 shows a dialog.
				if (8650 == AppConfig.getFlag() && !canTest) {
					tv_bottomTip.setVisibility(View.VISIBLE);
					tv_bottomTip.setText(expireDate + "可测评");
					return;
				}
				if (8677 == AppConfig.getFlag() && !canTest) {
					promptTrade("尊敬的客户： \n根据投资者适当性管理规则，目前您不能进行风险测评！有问题请与开户券商及时联系！ ");
					return;
				}
				TradeSession.startRiskTest((Activity) RiskAbilityQuery.this,category);
			}
		});
		btn_qrs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A page opens only when all three protocol values are non-empty. Type "1" opens
				// it without a title, type "0" passes protocolTitle, and any other type does
				// nothing.
				if (protocolTitle != null && protocolTitle.length() > 0) {
					if (protocolUrl != null && protocolUrl.length() > 0) {
						if (protocolType != null && protocolType.length() > 0) {
							if (protocolType.trim().equals("1")) {//打开网页
								StockNavigator.openWebPage(RiskAbilityQuery.this, protocolUrl, null);
							} else if (protocolType.trim().equals("0")) {//打开App内置浏览器
								StockNavigator.openWebPage(RiskAbilityQuery.this, protocolUrl, protocolTitle);
							}
						}
					}
				}
			}
		});
		tv_topTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the level-explanation URL saved for risk-control users when present, and
				// the fixed page otherwise.
				if (!TextUtils.isEmpty(riskExplainUrl)) {
					StockNavigator.openWebPage(RiskAbilityQuery.this, riskExplainUrl, null);
				} else {
					StockNavigator.openWebPage(RiskAbilityQuery.this, "https://c.broker.example/cuser/riskexplain", null);
				}
			}
		});
		requestRiskLevel();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The query is resent on each resume so the screen reflects a test finished in another
		// screen. The previous request1 is superseded.
		requestRiskLevel();
	}
	
	private void requestRiskLevel()
	{
		TradeResult t = TradeSession.buildRequest("12282");
		// Category 7 adds key 2315 = "2" and sends 1671 empty. Category 1 sends 1671 = "1", and
		// every other category sends "2".
		if (category == 7) {
			t.put("2315", "2");
			t.put("1671", "");
		}else if (category == 1) {
			t.put("1671", "1");
		}else {
			t.put("1671", "2");
		}
		Packet2[] packets = { new Packet2(t.toBytes()) };
		request1 = new TradeRequest2(packets);
		registRequestListener(request1);
		sendRequest(request1, true);
	}
	
	@Override
    public void handleResponse(RequestHandle requestHandle, Response response)
    {
        super.handleResponse(requestHandle, response);
        if (response == null)
		{
			return;
		}
        if (requestHandle == request1)
        {
        	Packet2 packet=((TradeResponse2) response).packet;
        	if (!Packet2.checkConnected(packet, this))
            {
                return;
            }
        	TradeResult result = TradeResult.parse(packet.payload);
        	// On a failed reply or zero rows, the 21009 header text is toasted at screen centre
        	// and views from any earlier reply stay as they were.
        	if(!result.isOk() || result.getRowCount() == 0)
        	{
        		Toast toast = Toast.makeText(this, result.getHeader("21009"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
        		return;
        	}
        	// Functions.nonNull guards resultLevel before trim and equals, so a missing 1580
        	// compares as not equal to "0".
        	String resultLevel = Functions.nonNull(result.getString(0, "1580")).trim();
        	String level = Functions.nonNull(result.getString(0, "1336"));//风险等级
        	// The shared session level is stored before the 8684 relabelling further down, so
        	// TradeSession keeps the server's value.
        	TradeSession.riskLevel = level;
        	String validDate = result.getString(0, "1337");//有效期
        	String time = result.getString(0, "1351");//评测日期
        	String investTerm = result.getString(0, "6079");//投资期限
        	String investKind = result.getString(0, "6080");//投资品种
            String canTestFlag = result.getString(0, "6085");//8650下为1时可测评
        	String  maxLoss = result.getString(0, "6217");//可接受最大亏损比例
        	String expectedReturn = result.getString(0, "6222");//预期收益率
        	String levelExplainUrl = result.getString(0, "6227");//级别说明
        	String levelScores = result.getString(0, "6228");//级别区间分隔
        	String score = result.getString(0, "1393");//总得分
        	String investmentExpertFlag = result.getString(0, "6233");//投资经验标志
        	String riskControlFlag = result.getString(0, "6234");//是否风险控制用户（1是）
        	String tip = result.getString(0, "1208");//成功信息
        	String joinRiskAssessment=result.getString(0,"2451");//参加风险测评次数
        	// getStringOrDefault keeps these three non-null, which the length checks near the end
        	// of this method rely on.
        	protocolTitle = result.getStringOrDefault(0, "6219", "");//协议标题
        	protocolUrl = result.getStringOrDefault(0, "6220", "");//协议地址
        	protocolType = result.getStringOrDefault(0, "6224", "");//0：通过APP内置浏览器打开，1：通过浏览器
        	expireDate = result.getString(0, "6280");
            // Testing is allowed when flag 8650 sends 6085 as "1", or when today's number is not
            // below expireDate's. For example, if today parses to 120 and expireDate to 100,
            // canTest becomes true; if expireDate parses to 130, it stays false unless the 8650
            // case applies.
            if ((AppConfig.getFlag() == 8650 && !TextUtils.isEmpty(canTestFlag) && "1".equals(canTestFlag)) || (Functions.parseNumber(TradeSession
					.getToday()) >= Functions.parseNumber(expireDate))) {
                canTest = true;
            } else {
                canTest = false;
            }
        	//风险控制信息
            if (AppConfig.getFlag() == 8650 && "1".equals(riskControlFlag)) {
            	tv_topTip.setVisibility(View.VISIBLE);
            	tv_topTip.setText("您是风险承受能力最低类别投资者");
            	riskExplainUrl = levelExplainUrl;
            	isLowestLevel = true;
            }
        	// A 1580 result of "0" forces canTest on for 8650 and shows the 1208 tip. Other builds
        	// get toasts for a missing level or for a valid date numerically below today.
        	if (resultLevel.equals("0")) {
        		if ( AppConfig.getFlag() == 8650) {
        			canTest = true;
        			if (!TextUtils.isEmpty(tip)) {
        				promptTrade(tip);
        			}
				}else {
					if (level == null || level.length() == 0) {
	        			showShortToast("未查询到风险等级，您可能还未测评，请进行测评。");
	        		}
	        		if (Functions.nonNull(validDate).length() >0) {
	        			if (Functions.parseNumber(validDate) < Functions.parseNumber(TradeSession.getToday())) {
	        				showShortToast("您的风险测评已过期，请再次参加测评。");
						}
					}
				}
			}
        	
        	tv_test_date.setText(Functions.nonNull(time));
        	// Flag 8661 replaces the date with a status word from 6073: "0" shows 已过期, "1" shows
        	// 未过期, and anything else shows "--".
        	if (AppConfig.getFlag() == 8661) {
        		tv_dq_flag.setVisibility(View.VISIBLE);
            	tv_dq_date.setVisibility(View.GONE);
            	tv_dq_date_name.setVisibility(View.GONE);
            	String status = result.getString(0, "6073");
            	if (status != null && status.equals("0")) {
            		tv_dq_flag.setText("已过期");
				}else if (status != null && status.equals("1")) {
					tv_dq_flag.setText("未过期");
				}else {
					tv_dq_flag.setText("--");
				}
			}else {
				tv_dq_date.setText(Functions.nonNull(validDate));
			}
        	// Each optional row is made visible only when its trimmed value is non-empty, and this
        	// method never hides it again. On 8678 any one of these four rows also reveals
        	// tv_invest_sign, which init hid.
        	if (Functions.nonNull(investTerm).trim().length() > 0) {
        		ll_invest_term.setVisibility(View.VISIBLE);
        		tv_invest_term.setText(investTerm);
        		if(AppConfig.getFlag() == 8678){
        			tv_invest_sign.setVisibility(View.VISIBLE);
        		}
			}
        	if (Functions.nonNull(investKind).trim().length() > 0) {
        		ll_invest_kind.setVisibility(View.VISIBLE);
        		tv_invest_kind.setText(investKind);
        		if(AppConfig.getFlag() == 8678){
        			tv_invest_sign.setVisibility(View.VISIBLE);
        		}
			}
        	if (Functions.nonNull(maxLoss).trim().length() > 0) {
        		ll_ava_max_loss.setVisibility(View.VISIBLE);
        		tv_ava_max_loss.setText(Functions.nonNull(maxLoss));
        		if(AppConfig.getFlag() == 8678){
        			tv_invest_sign.setVisibility(View.VISIBLE);
        		}
			}
        	if (Functions.nonNull(expectedReturn).trim().length() > 0) {
        		ll_expected_return.setVisibility(View.VISIBLE);
        		tv_expected_return.setText(Functions.nonNull(expectedReturn));
        		if(AppConfig.getFlag() == 8678){
        			tv_invest_sign.setVisibility(View.VISIBLE);
        		}
			}
        	// "1" shows 是; any other non-empty value shows 否.
        	if (Functions.nonNull(investmentExpertFlag).trim().length() > 0) {
        		ll_investment_expert.setVisibility(View.VISIBLE);
        		if (Functions.nonNull(investmentExpertFlag).equals("1")) {
        			tv_investment_expert.setText("是");
				}else {
					tv_investment_expert.setText("否");
				}
			}
        	if (Functions.nonNull(riskControlFlag).trim().length() > 0) {
        		ll_risk_control.setVisibility(View.VISIBLE);
        		if (Functions.nonNull(riskControlFlag).equals("1")) {
        			tv_risk_control.setText("是");
				}else {
					tv_risk_control.setText("否");
				}
			}
        	if (!TextUtils.isEmpty(tip)) {
        		riskTip.setVisibility(View.VISIBLE);
        		riskTip.setText(tip);
			}
        	// Only flag 8635 passes the total score to the slider view.
        	if (8635 == AppConfig.getFlag() && Functions.nonNull(score).trim().length()>0 ) {
        		riskLevelView.setMyScore(score);
        	}
        	//风险控制用户显示为最低类别
        	if (AppConfig.getFlag() == 8684 && !TextUtils.isEmpty(riskControlFlag) && riskControlFlag.equals("1")) {
        		level = "C1（最低类别）";
			}
        	if (Functions.nonNull(level).trim().length() > 0) {
               riskLevelView.setMyLevel(level);
        	}
        	// Labels come from splitting 6228 on '|', and each label gets an equal share of 100
        	// with its marker at the share's midpoint. For example, "L1|L2|L3|L4" gives step 25
        	// and positions 12.5, 37.5, 62.5 and 87.5, so level "L2" sits at 37.5.
        	if (Functions.nonNull(levelScores).trim().length() > 0) {
        		RiskLevelView levelView = riskLevelView;
        		String[] levels = levelScores.split("\\|");
        		String currentLevel = Functions.nonNull(level);
        		levelView.currentPosition = 0.0F;
        		levelView.myLevel = currentLevel;
        		levelView.scaleLabels = levels;
        		int length = levelView.scaleLabels.length;
        		levelView.scaleValues = new float[length];
        		//各级别等分100，滑块位于所在区间的中点
        		float step = Functions.divide("100", String.valueOf(length)).floatValue();
        		for (int i = 0; i < length; i++) {
        			levelView.scaleValues[i] = i * step + step / 2.0F;
        			// There is no break in this loop, so if several labels match exactly, the last
        			// one sets the position.
        			if (levelView.myLevel.equals(levelView.scaleLabels[i])) {
        				levelView.currentPosition = levelView.scaleValues[i];
        			}
        		}
        		//没有完全相同的级别时，按前两个字符匹配
        		if (levelView.currentPosition == 0.0F) {
        			for (int i = 0; i < length; i++) {
        				if ((levelView.myLevel.length() < 2 ? levelView.myLevel : levelView.myLevel.substring(0, 2))
        						.equals(levelView.scaleLabels[i].length() < 2 ? levelView.scaleLabels[i] : levelView.scaleLabels[i].substring(0, 2))) {
        					levelView.currentPosition = levelView.scaleValues[i];
        					break;
        				}
        			}
        		}
        		// When neither pass matches, the marker animates to position 0.
        		levelView.setAnimator(levelView.currentPosition);
        	}
        	if(AppConfig.getFlag() == 8638){
        		ll_risk_num.setVisibility(View.VISIBLE);
				// Flag 8638 shows the assessment count from key 2451 with the suffix "次".
				tv_risk_num.setText(joinRiskAssessment+"次");
        	}
        	// This uses the same all-three-non-empty rule as the btn_qrs click handler, so the
        	// button shows only when clicking it can open a page.
        	if (protocolTitle.length()>0 && protocolUrl.length()>0 && protocolType.length()>0) {
        		btn_qrs.setVisibility(View.VISIBLE);
			}else {
				btn_qrs.setVisibility(View.GONE);
			}
		}
        
    }
	/**
	 * 点击事件
	 */
	@Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 closes the screen; every tag returns false.
        int tag = (Integer)v.getTag();
        switch (tag) 
        {
	        case 0:
	        	finish();
	            break;
        }
        return false;
    }

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// Category 7 gets the OTC title, and every other category uses the string resource.
		if (category == 7) {
			config.title = "OTC投资者适当性信息";
		}else {
			config.title = getString(R.string.TradeAppropriatenessMenu_FXXXCX);
		}
		config.flags = 40;
		config.clickListener = this;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		mHeader = header;
	}
	
	@Override
	protected void changeLookFace(LookFace skin) 
	{
		super.changeLookFace(skin);
		mHeader.refreshLookFace();
	}
}
