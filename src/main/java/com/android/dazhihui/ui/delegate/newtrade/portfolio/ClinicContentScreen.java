/*
 * Shows up to three stored position sets for the session's trade account, each in its own list,
 * and submits one chosen set for diagnosis to the advisor named in the launching intent. Three
 * check boxes act as one single-choice group: checking one clears the others and enables the send
 * button. On send, the chosen set's positions are converted to PortfolioDetail objects and put
 * into a signed JSON object. That object is RSA-encrypted and posted through the shared
 * ConsultSubmitter singleton, which also listens for the reply. Sets 2 and 3 are hidden when
 * empty, and a nested adapter formats each row's prices and percentages.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.PortfolioDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.FormRequest;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.ConsultSubmitter;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioDetail;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionItem;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诊断内容
 */
public class ClinicContentScreen extends NewTradeBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	/**
	 * At most one box stays checked, and the send button is enabled only while the most recently
	 * changed box is checked.
	 */
	CheckBox checkItem1,checkItem2,checkItem3;
	Button sendButton;
	private DzhHeader headerView;
	private LinearLayout layoutSet1,layoutSet2,layoutSet3;
	private NoScrollListView list1,list2,list3;
	private ScrollView scrollView;
	private PositionAdapter adapter1, adapter2,adapter3;
	/**
	 * Filled in init from set numbers "1", "2" and "3"; the send handler reads the list that
	 * matches the checked box.
	 */
	ArrayList<PositionItem> items1, items2, items3;
	/**
	 * Stays null when the launching intent carries no extras, and is then sent as such.
	 */
	String advisorId;
	// The portfolios are kept per trade account: the account of the session.
	private String accountId = TradeSession.getSessionCode();

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.clinic_content_screen);
		headerView = (DzhHeader) findViewById(R.id.main_header);
		layoutSet1=(LinearLayout)findViewById(R.id.linear_set1);
		layoutSet2=(LinearLayout)findViewById(R.id.linear_set2);
		layoutSet3=(LinearLayout)findViewById(R.id.linear_set3);
		list1 = (NoScrollListView) findViewById(R.id.listView1);
		list2 = (NoScrollListView) findViewById(R.id.listView2);
		list3 = (NoScrollListView) findViewById(R.id.listView3);
		checkItem1 = (CheckBox)findViewById(R.id.checkItem1);
		checkItem2 = (CheckBox)findViewById(R.id.checkItem2);
		checkItem3 = (CheckBox)findViewById(R.id.checkItem3);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		sendButton = (Button) findViewById(R.id.btn_send);
		checkItem1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Unchecking the other boxes fires their own listeners with false, which
					// disables the send button, so the enable below must come after these calls.
					// For example, checking box 2 while box 1 is checked runs box 1's listener
					// first, which disables the button, and this branch then re-enables it.
					checkItem2.setChecked(false);
					checkItem3.setChecked(false);
					sendButton.setEnabled(true);
				}else {
					sendButton.setEnabled(false);
				}
			}
		});
		checkItem2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkItem1.setChecked(false);
					checkItem3.setChecked(false);
					sendButton.setEnabled(true);
				}else {
					sendButton.setEnabled(false);
				}
			}
		});
		checkItem3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					checkItem1.setChecked(false);
					checkItem2.setChecked(false);
					sendButton.setEnabled(true);
				}else {
					sendButton.setEnabled(false);
				}
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each position of the chosen set becomes one PortfolioDetail: position goes to
				// amount, newPrice to quantity, costPrice to price, and code and name are copied
				// unchanged. With no box checked the list stays empty.
				ArrayList<PortfolioDetail> sendItems=new ArrayList<>();
				if(checkItem1.isChecked()){
					for (PositionItem p:items1) {
						PortfolioDetail pd=new PortfolioDetail();
						pd.amount=p.position;
						pd.quantity=p.newPrice;
						pd.code=p.code;
						pd.price=p.costPrice;
						pd.name=p.name;
						sendItems.add(pd);
					}
				}else if(checkItem2.isChecked()){
					for (PositionItem p:items2) {
						PortfolioDetail pd=new PortfolioDetail();
						pd.amount=p.position;
						pd.quantity=p.newPrice;
						pd.code=p.code;
						pd.price=p.costPrice;
						pd.name=p.name;
						sendItems.add(pd);
					}
				}else if(checkItem3.isChecked()){
					for (PositionItem p:items3) {
                        PortfolioDetail pd=new PortfolioDetail();
						pd.amount=p.position;
						pd.quantity=p.newPrice;
						pd.code=p.code;
						pd.price=p.costPrice;
						pd.name=p.name;
						sendItems.add(pd);
					}
				}
				// The singleton supplies appSign, md5Key, baseUrl and the RSA step, and is set as
				// the response listener below.
				ConsultSubmitter submitter = ConsultSubmitter.getInstance();
				JSONObject params = new JSONObject();
				JSONObject body = new JSONObject();
				try {
					params.put("appSign", submitter.appSign);
					params.put("advisorId", advisorId);
					// Gson turns the positions into a JSON array string, which is stored as a
					// string value, so it ends up serialized twice in the final text.
					params.put("positionJson", new com.google.gson.Gson().toJson(sendItems).toString());
					params.put("configName", "配置一");
					String timestamp = ConsultSubmitter.getTimestamp();
					params.put("timestamp", timestamp);
					// The signature is computed from md5Key and this timestamp only, so the same
					// timestamp has to be sent alongside it.
					params.put("sign", ConsultSubmitter.md5Sign(submitter.md5Key, timestamp));
					// The whole params object is encrypted and becomes the single "data" field of
					// the body.
					body.put("data", submitter.rsaEncrypt(params.toString()));
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
				// Each click builds a new request that replaces the submitter's previous
				// submitRequest.
				submitter.submitRequest = new FormRequest();
				String url = submitter.baseUrl + "/Api/commitHelpDiagnose";
				submitter.submitRequest.path = url;
				submitter.submitRequest.setListener(submitter);
				submitter.submitRequest.putParam("Content-Type", "application/json");
				try {
					StringEntity entity = new StringEntity(body.toString(), "UTF-8");
					submitter.submitRequest.entity = entity;
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				NetworkManager.getInstance().sendRequest(submitter.submitRequest);
			}
		});

		headerView.setup(this, this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			advisorId = bundle.getString("advisorId");
		}
		AccountLoginManager.getInstance();
		// Set 1 is always shown. Sets 2 and 3 get an adapter and become visible only when their
		// list is non-empty; otherwise their whole block is hidden.
		items1 = PortfolioDatabase.getInstance().loadPositions(accountId,"1");
		items2 = PortfolioDatabase.getInstance().loadPositions(accountId,"2");
		items3 = PortfolioDatabase.getInstance().loadPositions(accountId,"3");
		adapter1 = new PositionAdapter(this, items1);
		list1.setAdapter(adapter1);
		list1.setDivider(new ColorDrawable(0xFFe5e5e5));
		list1.setDividerHeight(1);
		if(items2.size()>0){
			layoutSet2.setVisibility(View.VISIBLE);
			adapter2 = new PositionAdapter(this, items2);
			list2.setAdapter(adapter2);
			list2.setDivider(new ColorDrawable(0xFFe5e5e5));
			list2.setDividerHeight(1);
		}else {
			layoutSet2.setVisibility(View.GONE);
		}
		if(items3.size()>0){
			layoutSet3.setVisibility(View.VISIBLE);
			adapter3 = new PositionAdapter(this, items3);
			list3.setAdapter(adapter3);
			list3.setDivider(new ColorDrawable(0xFFe5e5e5));
			list3.setDividerHeight(1);
		}else {
			layoutSet3.setVisibility(View.GONE);
		}
		// Returns the outer scroll view to its top after the lists are filled.
		scrollView.smoothScrollTo(0, 0);

	}

	@Override
	public boolean onHeaderClick(View v) {
		// The header passes its button index as an Integer tag; index 0 closes the screen. Every
		// click is reported as handled, whatever the tag.
		int id = (Integer) v.getTag();
		if (id == 0) {
			this.finish();
		}
		return true;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 16424;
		config.title = "诊断内容";
		// Makes this activity receive the header's taps in onHeaderClick.
		config.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {

	}

    /**
     * Binds one PositionItem per row. Profit/loss and position are shown as percentages, and the
     * position text is coloured by the sign of profit/loss.
     */
    final class PositionAdapter extends BaseAdapter{
        final class PositionViewHolder{
            TextView stockNameView;
            TextView stockCodeView;
            TextView costPriceView;
            TextView newPriceView;
            TextView profitLossView;
            TextView positionView;
        }

        private LayoutInflater inflater;
        private ArrayList<PositionItem> items;
        private NumberFormat percentFormat;
        public PositionAdapter(Context context, ArrayList<PositionItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            // Uses the default locale's percent format, which multiplies by 100 and keeps at most
            // two decimals, so 0.0523 is shown as 5.23%.
            percentFormat= NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(2);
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PositionViewHolder holder;

            // The holder is created once per inflated row and kept as its tag, but the child views
            // are looked up again on every call, recycled or not.
            if (convertView == null) {
                holder = new PositionViewHolder();
                convertView = inflater.inflate(R.layout.investgroup_item2, null);
                convertView.setTag(holder);
            } else {
                holder = (PositionViewHolder) convertView.getTag();
            }
            holder.stockNameView = (TextView) convertView.findViewById(R.id.stockName);
            holder.stockCodeView = (TextView) convertView.findViewById(R.id.stockCode);
            holder.costPriceView = (TextView) convertView.findViewById(R.id.costPrice);
            holder.newPriceView = (TextView) convertView.findViewById(R.id.newPrice);
            holder.profitLossView = (TextView) convertView.findViewById(R.id.profitLoss);
            holder.positionView = (TextView) convertView.findViewById(R.id.pos);

            holder.stockNameView.setText(Functions.nullToEmpty(items.get(position).name));
            holder.stockCodeView.setText(Functions.nullToEmpty(items.get(position).code));
            holder.costPriceView.setText(Functions.nullToEmpty(items.get(position).costPrice));
            holder.newPriceView.setText(Functions.nullToEmpty(items.get(position).newPrice));
            // Profit/loss is formatted only when present. A blank value clears the field.
            if(!Functions.nullToEmpty(items.get(position).profitLoss).equals((""))){
                // The text is parsed as a BigDecimal, so it must be a plain decimal number; for
                // example, "-0.015" is shown as -1.5%.
                holder.profitLossView.setText(percentFormat.format(new BigDecimal(Functions.nullToEmpty(items.get(position).profitLoss).toString())));
            }else {
                holder.profitLossView.setText("");
            }
            // Position is parsed and formatted in the same way without a blank check; for example,
            // "0.25" is shown as 25%.
            holder.positionView.setText(percentFormat.format(new BigDecimal(Functions.nullToEmpty(items.get(position).position).toString())));
            // Only the position text is coloured: red when profit/loss is above zero, gray at
            // exactly zero or when missing, and blue when below zero.
            if(null!=items.get(position).profitLoss&&!items.get(position).profitLoss.equals("")){
                float proftLoss= Functions.toFloat(items.get(position).profitLoss);
                holder.positionView.setTextColor(proftLoss>0?getResources().getColor(R.color.single_stock_diagosis_red):proftLoss==0?getResources().getColor(R.color.captial_stock_gray):getResources().getColor(R.color.single_stock_diagosis_blue));
            }else {
                holder.positionView.setTextColor(getResources().getColor(R.color.captial_stock_gray));
            }
            return convertView;
        }
    }

}
