/*
 * Shows the fund agreements of the trade session in two tabs, unsigned (signState 1) and signed
 * (signState 2), loaded page by page with trade request "12382". init wires the views and the
 * pull-up listener. onResume, tab clicks and the code search all go through reloadFirstPage, which
 * resets paging and calls requestData. handleResponse adds the parsed rows to fundList, which the
 * inner adapter draws. The paging fields are shared by the refresh listener, requestData and
 * handleResponse. When an appropriateness code came with the intent and the first returned row
 * matches it, the screen opens that fund's detail screen directly and closes itself.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class FundsCommitment extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private View signView;
	private View unsignView;
	private TextView tvSign;
	private TextView tvUnsign;
	private LinearLayout signLayout;
	private LinearLayout unsignLayout;
	DzhRefreshListView refreshListView;
	private ListView listView;
	private Button searchButton;
	private EditText codeEdit;
	private String code;
	private DzhHeader header;
	private CommitmentAdapter adapter;
	/**
	 * Tab selector: 1 is the unsigned tab and 2 the signed tab. It is sent as field "1863" and
	 * sets the row button label and the detail screen type.
	 */
	private int signState = 1;
	private String str1026;
	private TradeRequest2 request;
	private ImageView noRecordView;
	private ArrayList<FundCommitmentData> fundList;
	/**
	 * Comes from the intent extras. When non-empty, requestData copies it into code on every
	 * request, so it replaces any typed search text.
	 */
	private String approriatenessCode;
	private String title;
	
	//若totalCount为-1，则按本次返回条数是否满页判断是否还有数据
	public int pageSize = 20;				//页大小
	/**
	 * Row offset of the page being requested, sent as "1206". nextOffset is always offset plus the
	 * pageSize of that request.
	 */
	int offset = 0;
	protected int totalCount = -1;			//总记录数
	int nextOffset = 20;					//下页起始位置
	/**
	 * Only recomputed when the server reports totalCount as -1.
	 */
	boolean hasMore;						//判断是否还有数据
	private String lastKey;					//最后一个key（用于分页）
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.funds_commitment_activity);
		
		signView = findViewById(R.id.v_sign);
		unsignView = findViewById(R.id.v_unsign);
		tvSign = (TextView)findViewById(R.id.tv_sign);
		tvUnsign = (TextView)findViewById(R.id.tv_unsign);
		signLayout = (LinearLayout)findViewById(R.id.lay_sign);
		unsignLayout = (LinearLayout)findViewById(R.id.lay_unsign);
		header = (DzhHeader)findViewById(R.id.header);
		searchButton = (Button)findViewById(R.id.btn_codesearch);
		codeEdit = (EditText)findViewById(R.id.edit_code);
		refreshListView = (DzhRefreshListView)findViewById(R.id.listView);
		noRecordView = (ImageView)findViewById(R.id.norecord);
		signLayout.setOnClickListener(this);
		unsignLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// Pulling from the end is the only gesture, so a refresh always means "load the next
		// page".
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging trace: the first page uses pageSize 20 and nextOffset 20. The first pull
				// sets pageSize 10, offset 20 and nextOffset 30. The next pull asks for offset 30
				// and sets nextOffset 40.
				if (totalCount == -1) {
					if (hasMore) {
						pageSize = 10;
						offset = nextOffset;
						nextOffset += pageSize;
						requestData();
					} else {
						// With nothing left to load, the spinner is still ended, 100 ms later,
						// through a posted Runnable.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								refreshListView.finishRefresh(true);
							}
						}, 100);
					}
				} else {
					// Example with a known total of 25: after the first page, nextOffset 20 < 25
					// requests offset 20. Then nextOffset is 30, which is not below 25, so paging
					// stops.
					if (nextOffset < totalCount) {
						pageSize = 10;
						offset = nextOffset;
						nextOffset += pageSize;
						requestData();
					} else {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								refreshListView.finishRefresh(true);
							}
						}, 100);
					}
				}
			}
		});
		listView = refreshListView.getRefreshableView();
		
		// Created before the adapter because getCount reads fundList directly.
		fundList = new ArrayList<FundCommitmentData>();
		adapter = new CommitmentAdapter(this);
		listView.setAdapter(adapter);
		
		// Extras are optional. Without them title, str1026 and the appropriateness code stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			str1026 = bundle.getString("str1026");
			title = bundle.getString("title");
			approriatenessCode = bundle.getString("approriateness_code_mark");
		}
		
		header.setup(this, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads from scratch so rows signed in the detail screen do
		// not stay listed.
		reloadFirstPage();
	}

	/** Empties the list and asks for it again from the first page (offset, nextOffset, pageSize, lastKey). */
	private void reloadFirstPage() {
		pageSize = 20;
		offset = 0;
		nextOffset = 20;
		lastKey = null;
		// The old rows are dropped before the request, so the list shows only rows from the coming
		// responses.
		fundList.clear();
		adapter.notifyDataSetChanged();
		noRecordView.setVisibility(View.GONE);
		requestData();
	}
	
	/**
	 * Packs the current filter and paging state into a single Packet2. A null code is sent as an
	 * empty string, and "1026" is added only when given. The new request is kept in the field so
	 * handleResponse can ignore any older handle.
	 */
	final void requestData() {
		TradeResult tr = TradeSession.createRequest("12382");
		if (!TextUtils.isEmpty(approriatenessCode)) {
			code = approriatenessCode;
		}
		tr.put("6002", code == null ? "" : code);
		tr.put("1863", signState);
		tr.put("1206", offset);
		tr.put("1277", pageSize);
		tr.put("1972", lastKey == null ? "" : lastKey);
		if (!TextUtils.isEmpty(str1026)) tr.put("1026", str1026);
		Packet2[] p = new Packet2[1];
		p[0] = new Packet2(tr.build());
		request = new TradeRequest2(p);
		registRequestListener(request);
		sendRequest(request, true);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the tab that is already active returns early, so no reload happens.
		if (signState == 1 && id == R.id.lay_unsign) {
			return;
		} else if (signState == 2 && id == R.id.lay_sign) {
			return;
		} else if (id == R.id.lay_unsign) {
			signState = 1;
			// Changing tabs clears the search code, so the new tab starts unfiltered unless an
			// appropriateness code is set.
			code = null;
			unsignView.setVisibility(View.VISIBLE);
			signView.setVisibility(View.GONE);
			tvSign.setTextColor(Color.parseColor("#666666"));
			tvUnsign.setTextColor(Color.parseColor("#1688fd"));
		} else if (id == R.id.lay_sign) {
			signState = 2;
			code = null;
			unsignView.setVisibility(View.GONE);
			signView.setVisibility(View.VISIBLE);
			tvUnsign.setTextColor(Color.parseColor("#666666"));
			tvSign.setTextColor(Color.parseColor("#1688fd"));
		} else if (id == R.id.btn_codesearch) {
			// A search keeps the current tab and filters by the typed fund code.
			code = codeEdit.getText().toString();
		}
		// Every path that did not return early restarts from the first page.
		reloadFirstPage();
	}
	
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		// The spinner is stopped before any check, so it also ends when the packet is rejected.
		refreshListView.finishRefresh(true);
		Packet2 packet = ((TradeResponse2) response).packet;
		if (!Packet2.checkConnected(packet, this)) return;
		// Only the latest request from requestData is parsed.
		if (requestHandle == request) {
			TradeResult result = TradeResult.parse(packet.payload);
			if (!result.isSuccess()) {
				noRecordView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				// The server's message under "21009" is shown to the user.
				promptTrade(result.getString("21009"));
				return;
			}
			// "1289" is the total row count. A value of -1 means unknown, and then a full page
			// means more may follow. For example, 20 rows for pageSize 20 give hasMore true, and
			// 13 rows give false.
			totalCount = result.getInt("1289");
			int rowCount = result.getRowCount();
			if (totalCount == -1) {
				if (rowCount == pageSize) {
					hasMore = true;
				} else {
					hasMore = false;
				}
			}
			// An empty page shows the no-record image. Rows from earlier pages stay in fundList.
			if (rowCount == 0) {
				noRecordView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				return;
			}
			for (int i = 0; i < rowCount; i++) {
				// The paging key comes from the last row or the first row, depending on
				// AppConfig.getTradeFlag(). Each pass of the loop assigns the same value.
				if (AppConfig.getTradeFlag()) {
					lastKey = result.getString(rowCount - 1, "1972");
				} else {
					lastKey = result.getString(0, "1972");
				}
				FundCommitmentData item = new FundCommitmentData();
				item.setFundCode(Functions.nonNull(result.getString(i, "1090")));
				item.setFundName(Functions.nonNull(result.getString(i, "1091")));
				item.setQsName(Functions.nonNull(result.getString(i, "1089")));
				item.setQsCode(Functions.nonNull(result.getString(i, "1115")));
				item.setQsType(Functions.nonNull(result.getString(i, "1261")));
				item.setAgreementNum(Functions.nonNull(result.getString(i, "1866")));
				item.setRiskLevel(Functions.nonNull(result.getString(i, "1336")));
				item.setTips(Functions.nonNull(result.getString(i, "1865")));
				item.setGeneralInfo(Functions.nonNull(result.getString(i, "1867")));
				item.setCallArg(Functions.nonNull(result.getString(i, "1800")));
				fundList.add(item);
			}
			// Auto-open: runs when the first row's fund code ("1090") equals the code passed in. A
			// missing code on either side is wrapped in Functions.nonNull before the compare.
			if (rowCount > 0 && Functions.nonNull(approriatenessCode).equals(Functions.nonNull(result.getString(0, "1090")))) {
				Bundle intent = new Bundle();
    			FundCommitmentData commitmentData = fundList.get(0);
    			// An agreement count of 1 opens the single-agreement screen. Any other value opens
    			// the multi-agreement screen with title and tab type. The activity then finishes.
    			if (Functions.parseInt(commitmentData.getAgreementNum()) == 1) {
    				intent.putSerializable("data", commitmentData);
        			startActivity(FundsSingleCommitmentDetail.class, intent);
    			} else {
    				intent.putSerializable("data", commitmentData);
        			intent.putString("title", title);
        			intent.putInt("type", signState);
        			startActivity(FundsCommitmentDetail.class, intent);
    			}
    			finish();
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		// On timeout only the spinner is stopped. Nothing is sent again.
		super.handleTimeout(requestHandle);
		refreshListView.finishRefresh(true);
	}
	
	/**
	 * Reads the outer fundList and signState directly, so notifyDataSetChanged must follow every
	 * change to either of them.
	 */
	final class CommitmentAdapter extends BaseAdapter {
		Context context;
		public CommitmentAdapter(Context context) {
			this.context = context;
		}
		@Override
		public final int getCount() {
			return fundList.size();
		}
		@Override
		public final Object getItem(int position) {
			return fundList.get(position);
		}
		@Override
		public final long getItemId(int position) {
			return position;
		}
		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			CommitmentViewHolder holder;
			View view;
			// New rows are inflated once and keep their views in a holder tag. Recycled rows reuse
			// that holder.
			if (convertView == null) {
				holder = new CommitmentViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.fund_commitment_item, null);
				holder.tvFundName = (TextView)view.findViewById(R.id.tv_fundName);
				holder.tvFundCode = (TextView)view.findViewById(R.id.tv_fundCode);
				holder.tvQsName = (TextView)view.findViewById(R.id.tv_qsName);
				holder.tvAgreementNum = (TextView)view.findViewById(R.id.tv_agreementNum);
				holder.tvRiskLevel = (TextView)view.findViewById(R.id.tv_risklevel);
				holder.tvQsType = (TextView)view.findViewById(R.id.tv_qsType);
				holder.btnRead = (Button)view.findViewById(R.id.btn_read);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (CommitmentViewHolder)view.getTag();
			}
			FundCommitmentData commitmentData = fundList.get(position);
			holder.tvFundName.setText(commitmentData.getFundName());
			holder.tvFundCode.setText("("+commitmentData.getFundCode()+")");
			holder.tvQsName.setText(commitmentData.getQsName());
			holder.tvQsType.setText(commitmentData.getQsType());
			holder.tvAgreementNum.setText(commitmentData.getAgreementNum());
			holder.tvRiskLevel.setText(commitmentData.getRiskLevel());
			// The button text follows the current tab, not any field of the row.
			if (signState == 2) {
				holder.btnRead.setText("查看协议");
			} else {
				holder.btnRead.setText("立即签署");
			}
			// The listener is set again on every bind, so a recycled row opens the item at its
			// current position.
			holder.btnRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					Bundle intent = new Bundle();
	    			FundCommitmentData commitmentData = fundList.get(position);
	    			// Same routing as the auto-open. In addition, the signed tab tells the
	    			// single-agreement screen that no signing is needed.
	    			if (Functions.parseInt(commitmentData.getAgreementNum()) == 1) {
	    				intent.putSerializable("data", commitmentData);
	    				if (signState == 2) {
	    					intent.putBoolean("isneedsign", false);
	    				}
	        			startActivity(FundsSingleCommitmentDetail.class, intent);
	    			} else {
	    				intent.putSerializable("data", commitmentData);
	        			intent.putString("title", title);
	        			intent.putInt("type", signState);
	        			startActivity(FundsCommitmentDetail.class, intent);
	    			}
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Caches the child views of one row so getView skips findViewById on recycled rows.
	 */
	final class CommitmentViewHolder {
		TextView tvFundCode;
		TextView tvFundName;
		TextView tvQsName;
		TextView tvQsType;
		Button btnRead;
		TextView tvRiskLevel;
		TextView tvAgreementNum;
	}
	
	@Override
	public final boolean onHeaderClick(View v) {
		// A tag of 0 closes the screen. The method returns false for every tag.
		int id = (Integer) v.getTag();
		if (id == 0) finish();
		return false;
	}
	
	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		// The header title is the one passed in the intent extras and may be null.
		String title = this.title;
		config.flags = 40;
		config.title = title;
		config.clickListener = this;
	}
	
	@Override
	public final void setHeader(DzhHeader header) {
		// Replaces the header found in init with the one the header framework hands over.
		this.header = header;
	}
	
	@Override
	protected void changeLookFace(LookFace ADAPTER_TYPE) {
		super.changeLookFace(ADAPTER_TYPE);
		// The base class restyles first, then the header redraws in the new look.
		header.refreshLookFace();
	}
}
