/*
 * Shows a fund product's details and a list of protocol links parsed from a delimited string
 * passed in the launching intent, then lets the user agree and submit. The agreement checkbox can
 * only stay checked once every link has been tapped, and confirm requires it. When mark equals
 * BUSI_PROTOCOL, confirm sends a 12380 signing request; otherwise it sends a 12386 commitment
 * request that carries send_no. handleResponse tells the replies apart by comparing the stored
 * request handles. A 12386 reply with protocol text opens a dialog whose confirm resends with
 * send_no incremented, while cancel or dismiss resets it to 1; a 12380 success sets a result code
 * and finishes.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomMaxWidthTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 详情页面
 */
public class FundsCommitmentDetail extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener
{
	/** 标题 */
	private String title;
	/** 提示文本 */
	private TextView tipsView;
	/** 基金名称 */
	private CustomMaxWidthTextView fundNameView;
	/** 基金代码 */
	private TextView fundCodeView;
	/** 渠道名称 */
	private TextView qsNameView;
	/** 协议编号 */
	private TextView agreementNumView;
	/** 风险等级 */
	private TextView riskLevelView;
	/** 渠道类型 */
	private TextView qsTypeView;
	/** 确认按钮 */
	private Button confirmButton;
	/** 取消按钮 */
	private Button cancelButton;
	/** 协议链接容器 */
	private LinearLayout bookFrame;
	/** 勾选框 */
	CheckBox checkBox;
	/** 文档集合 */
	private ArrayList<ProtocolItem> items;
	
	/**
	 * Raw protocol list, with fields separated by char 2 and read in groups of four: title, code,
	 * kind, target.
	 */
	private String generalInfo;
	private String callArg;
	private String qsCode;
	// 界面头部
	private DzhHeader header;
	// 有没有阅读协议
	boolean[] readFlags;
	
	/**
	 * From the "sh_sz_type" extra; when no protocols exist, 0 selects the first error text and any
	 * other value selects the second.
	 */
	private int marketType;

	/**
	 * When mark equals this value, the top info block is hidden and confirm signs through 12380
	 * instead of 12386.
	 */
	private final static int BUSI_PROTOCOL = 12376;
	//电子产品开通请求/12386
	private TradeRequest2 protocolRequest;
	//提交签署协议/12380
	private TradeRequest2 signRequest;
	/*用于上送请求的流水号*/
	int send_no = 1;
	
	/**
	 * 顶部信息区域
	 */
	private LinearLayout topLayout;
	private String protocolId;
	private String signType;
	/**
	 * From the "id_Mark" extra; it is compared only against BUSI_PROTOCOL.
	 */
	private int mark;
	private String accountType;
	private String accountId;
	/**
	 * Chooses the result code set after a successful signing: 2 when true, 3 otherwise.
	 */
	private boolean isElectric;
	private String fundCode;
	/**
	 * From the "str6225" extra; it is sent as field 6225 only when it is non-null.
	 */
	private String cardNumber;

	@Override
	protected void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);
		setContentView(R.layout.funds_commitemt_detail_activity);
		header = (DzhHeader) findViewById(R.id.header);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		fundNameView = (CustomMaxWidthTextView) findViewById(R.id.tv_fundName);
		fundCodeView = (TextView) findViewById(R.id.tv_fundCode);
		qsNameView = (TextView) findViewById(R.id.tv_qsName);
		agreementNumView = (TextView) findViewById(R.id.tv_agreementNum);
		riskLevelView = (TextView) findViewById(R.id.tv_risklevel);
		qsTypeView = (TextView) findViewById(R.id.tv_qsType);
		bookFrame = (LinearLayout) findViewById(R.id.BookFrame);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		topLayout = (LinearLayout)findViewById(R.id.top_linear);
		
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The listener reads readFlags, which buildProtocolLinks fills at the end of init.
		checkBox.setOnCheckedChangeListener(new ProtocolCheckListener(this));
		Bundle b = getIntent().getExtras();
		// With no extras, every field stays unset, but the header is still set up and
		// buildProtocolLinks still runs.
		if (b != null)
		{
			int type = b.getInt("type");
			// Type 2 is view-only: no buttons and no checkbox, so nothing can be submitted.
			if (type == 2)
			{
				confirmButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
			}
			title = b.getString("title");
			FundCommitmentData fundCommitmentData = (FundCommitmentData) b.getSerializable("data");
			generalInfo = fundCommitmentData.getGeneralInfo();//基金业务提示信息
			callArg = fundCommitmentData.getCallArg();
			qsCode = fundCommitmentData.getQsCode();
			marketType = b.getInt("sh_sz_type");
			if (generalInfo != null)
			{//解析业务提示信息（每4段为一个协议项）
				String info = generalInfo;
				ArrayList<ProtocolItem> docs = new ArrayList<ProtocolItem>();
				// A limit of -1 keeps trailing empty strings, so an empty last target stays in
				// place; for example, "T", "C", "1", "" joined by char 2 split into 4 parts,
				// giving one item.
				String[] lines = info.split(Pattern.quote("" + (char) 2), -1);
				// Integer division drops an incomplete trailing group; 9 parts give 2 items and
				// the ninth part is ignored.
				int count = lines.length / 4;
				for (int i = 0; i < count; i++)
				{
					ProtocolItem doc = new ProtocolItem();
					int base = i * 4;
					doc.title = lines[base + 0];
					doc.code = lines[base + 1];
					doc.kind = lines[base + 2];
					doc.target = lines[base + 3];
					// In the example above, kind "1" with an empty target means the item is
					// skipped and no link is built.
					if(doc.kind.equals("1") && TextUtils.isEmpty(doc.target)){
						//kind是1，但target的值为空时，则不显示文档
					}else{
					docs.add(doc);
					}
				}
				// Can be an empty list when every group was skipped; buildProtocolLinks treats
				// that the same as null.
				items = docs;
			}
			
			protocolId = b.getString("id_protocol");
			signType = b.getString("id_signtype");
			mark = b.getInt("id_Mark");
			accountId = b.getString("id_account");
			accountType = b.getString("id_accounttype");
			cardNumber = b.getString("str6225");
			isElectric = b.getBoolean("iselectric", false);
			// For business protocols fundCode is never assigned here, so the product fields stay
			// empty.
			if(mark == BUSI_PROTOCOL){
				topLayout.setVisibility(View.GONE);
				tipsView.setText("请仔细阅读以下相关协议文本，若您已阅读并同意相关协议内容，请选择“同意签署”按钮，反之可点击“不同意”按钮退出。");
			}else{
				tipsView.setText(fundCommitmentData.getTips());
				fundNameView.setText(fundCommitmentData.getFundName());
				fundCode = fundCommitmentData.getFundCode();
				fundCodeView.setText("("+fundCode+")");
				qsNameView.setText(fundCommitmentData.getQsName());
				agreementNumView.setText(fundCommitmentData.getAgreementNum());
				riskLevelView.setText(fundCommitmentData.getRiskLevel());
				qsTypeView.setText(fundCommitmentData.getQsType());
			}
		}
		// Runs after items is parsed, because buildProtocolLinks reads it.
		header.setup(this, this);
		buildProtocolLinks();
	}
	
	/**
	 * 确认提交电子产品购买确认信息
	 */
	final void requestCommitment()
	{
		// Builds a 12386 request from the fund code, qsCode and callArg plus send_no as field
		// 1396. Storing the handle in protocolRequest lets handleResponse recognise the reply. It
		// is called from the confirm button and again from ConfirmListener.
		String fundCode = Functions.safeString(this.fundCode);
		String qsCode = Functions.safeString(this.qsCode);
		String callArg = Functions.safeString(this.callArg);
		TradeResult req = TradeSession.newRequest("12386").put("1090", fundCode).put("1115", qsCode).put("1026", "0").put("1800", callArg).
				put("1396", send_no);
		Packet2[] packages = { new Packet2(req.toBytes()) };
		protocolRequest = new TradeRequest2(packages);
		registRequestListener(protocolRequest);
		sendRequest(protocolRequest, true);
	}
	
	/**
	 * 生成协议项
	 */
	private void buildProtocolLinks()
	{
		// Creates one clickable label per item, with readFlags at the same index, so the checkbox
		// can check that every label was opened.
		if (items != null && items.size() > 0)
		{
			final int size = items.size();
			readFlags = new boolean[size];
			for (int i = 0; i < size; i++)
			{
				// Copied into a final local so the click listener captures this item's index
				// rather than the loop variable.
				final int index = i;
				readFlags[index] = false;
				final TextView label = new TextView(this);
				label.setTextSize(16);
				label.setTextColor(0xff1688fd);
				label.setClickable(true);
				label.setText("《" + items.get(index).title + "》");
				// 添加事件
				label.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The item counts as read when it is tapped, even if its kind matches no
						// branch below.
						readFlags[index] = true;
						label.setTextColor(getResources().getColor(R.color.text_gray));
						ProtocolItem item = items.get(index);
						// Kind "0" opens the document in FundsSingleCommitmentDetail, "1" opens
						// target through StockNavigator, and "5" opens it through TradeSession.
						if (item.kind.equals("0"))
						{
							Bundle b = new Bundle();
							b.putBoolean("isneedsign", false);
							b.putSerializable("document", item);
							// Passes on the same FundCommitmentData this screen received.
							b.putSerializable("data", getIntent().getExtras().getSerializable("data"));
							startActivity(FundsSingleCommitmentDetail.class, b);
						}
						else if (item.kind.equals("1"))
						{
							StockNavigator.openUrl(FundsCommitmentDetail.this, item.target, item.title);
						}
						else if (item.kind.equals("5"))
						{
							TradeSession.openUrl(FundsCommitmentDetail.this, item.target);
						}
					}
				});
				// 添加到协议列表
				bookFrame.addView(label);
			}
		}
		else if(AppConfig.getFlag() == 8659 && mark==BUSI_PROTOCOL)
		{
			String content = marketType==0 ? "无相关协议，不能正常开通沪港通权限。": "无相关协议，不能正常开通深港通权限。";
			showMessage(content, true);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Confirm checks the checkbox first, then signs for business protocols or commits for
		// anything else; cancel just closes.
		if (id == R.id.btn_confirm)
		{
			// 点击确认时检测有没有勾选阅读协议
			if (!checkBox.isChecked())
			{
				promptTrade("\t\t请仔细阅读并接受相关条款");
			}
			else if(mark == BUSI_PROTOCOL){
				//业务协议签署
				String cardNo = cardNumber;
				String protocolId = Functions.safeString(this.protocolId);
				String signType = Functions.safeString(this.signType);
				String callArg = Functions.safeString(this.callArg);
				String accoutType = accountType+"";
				String accountId = this.accountId + "";
				TradeResult req = TradeSession.newRequest("12380").put("1864", protocolId).put("1026", "0").put("1021", accoutType)// 资金账户类型
						.put("1019", accountId).put("1800", callArg);
				// Field 6225 is omitted entirely when no card number was passed.
				if (cardNo != null)
					req.put("6225", cardNo);
				Packet2[] packages = { new Packet2(req.toBytes()) };
				signRequest = new TradeRequest2(packages);
				registRequestListener(signRequest);
				sendRequest(signRequest, true);
			}
			else
			{
				requestCommitment();
			}

		}
		else if (id == R.id.btn_cancel)
		{
			finish();
		}
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response)
	{
		// The base class handles the response first; this method only continues when
		// checkConnected accepts the packet.
		super.handleResponse(requestHandle, response);
		Packet2 rpcPacket = ((TradeResponse2) response).packet;
		if (Packet2.checkConnected(rpcPacket, this))
		{
			// Identity comparison works because each request method replaces the stored handle
			// before sending.
			if (requestHandle == protocolRequest)
			{
				// 交易返回
				TradeResult res = TradeResult.parse(rpcPacket.payload);
				if (res.isSuccess())
				{
					String message = res.getField(0, "1208");
					// 查询是否有用户协议信息
					String protocol_content = res.getField(0, "1947");
					// Non-blank protocol text in field 1947 must be accepted in a dialog first, so
					// the method returns before showing any success message.
					if (protocol_content != null && !TextUtils.isEmpty(protocol_content.trim()))
					{
						BaseDialog dialog = new BaseDialog();
						dialog.content = protocol_content;
						dialog.setConfirmButton(getString(R.string.confirm), new ConfirmListener(this));
						dialog.setCancelButton(getString(R.string.cancel), new CancelListener(this));
						dialog.dismissListener = new DismissListener(this);
						dialog.showIfAttached(this);
						return;
					}
					// A non-blank field 1208 is shown as is; a null or blank one falls back to the
					// default success text.
					if (message != null)
					{
						if (!TextUtils.isEmpty(message.trim()))
						{
							showMessage(message, true);
						}
						else
						{
							showMessage("电子产品开通成功!", true);
						}
					}
					else
					{
						showMessage("电子产品开通成功!", true);
					}

				}
				else
				{
					// On failure, the error text is taken from field 21009.
					promptTrade(res.getField("21009"));
					return;
				}

			}
			else if(requestHandle == signRequest){
				// 用户协议签订
				TradeResult res = TradeResult.parse(rpcPacket.payload);
				if (res.isSuccess())
				{
					String content = res.getField(0, "1208");
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle(getResources().getString(R.string.warn));
					dialog.content = content;
					// Not cancelable, so the only way out is confirm, which always sets a result
					// and finishes.
					dialog.setCancelable(false);
					dialog.setConfirmButton(getResources().getString(R.string.confirm), new BaseDialog.DialogListener()
					{
						@Override
						public void onListener()
						{
							if(isElectric)
							{
								setResult(  2);
							}
							else
							{
								setResult(  3);
							}
							finish();
						}
					});
					dialog.showIfAttached(FundsCommitmentDetail.this);
				}
				else
				{
					promptTrade(res.getField("21009"));
				}
			}	
		}
	}

	/**
	 * Adds nothing to the base class timeout handling.
	 */
	@Override
	public void handleTimeout(RequestHandle requestHandle)
	{
		super.handleTimeout(requestHandle);
	}

	@Override
	public void onBackPressed()
	{
		// Sets FundEntrust.backFlag to 1 before closing, the same as the header's tag-0 button.
		FundEntrust.backFlag = 1;
		finish();
	}

	@Override
	public boolean onHeaderClick(View v)
	{
		// The tag is assumed to be an Integer; tag 0 acts as back, and the click is always
		// reported as unhandled.
		int id = (Integer) v.getTag();
		if (id == 0)
		{
			FundEntrust.backFlag = 1;
			finish();
		}

		return false;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config)
	{
		config.flags = 40;
		// The title comes from the "title" extra, so it is null when no extras were passed.
		config.title = title;
		config.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader dzhHeader)
	{
		// Replaces the header found in init with the instance the framework supplies.
		header = dzhHeader;
	}

	/**
	 * 协议项（供传递）
	 */
	public static final class ProtocolItem implements Serializable
	{
		/** 协议标题 */
		public String title;
		/** 协议编号 */
		public String code;
		/** 协议类型<br>
		 * 0表示在新页面查看;<br>
		 *  1表示跳转到target;<br>
		 *  5表示交由TradeSession打开target;*/
		public String kind;
		/** 跳转目标（kind为1或5时使用） */
		public String target;
	}
}
