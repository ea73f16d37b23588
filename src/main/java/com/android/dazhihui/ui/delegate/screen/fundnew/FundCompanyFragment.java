/*
 * Shows a pull-to-load list of fund companies and opens an account-opening form for the one
 * tapped. requestData sends one of two trade requests, depending on
 * AppConfig.isSupportFundNewInterface(). handleResponse saves every returned row to
 * FundHistoryStore, filters the rows, and then either replaces or extends items, which
 * CompanyAdapter renders. Paging state is shared between the refresh listener, requestData and
 * handleResponse: requestOffset, pageSize, loadedCount and totalCount. The request's data flag
 * tells handleResponse whether to clear the list or append to it.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.FundHistoryStore;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 公司列表
 */
public class FundCompanyFragment extends TradeTabViewBaseFragment
{
	private View rootView;
	DzhRefreshListView refreshListView;
	private ListView listView;
	private ImageView noRecordImage;
	private CompanyAdapter adapter;

	String sourceTag;

	private TradeRequest2 companyRequest;
    private TradeRequest2 accountRequest;
	/**
	 * Starts at 20 for the first page and becomes 10 once the user pulls for more; requestData
	 * resets it to 20 only on the old-interface path.
	 */
	public int pageSize = 20;
    int requestOffset = 0;

    protected int totalCount = 0;//列表对应的总数(功能号里取)
	/**
	 * Starts equal to the first pageSize, so the first "load more" asks from offset 20.
	 */
	int loadedCount = 20;//加载过的数量(累加pageSize)
	List<CompanyInfo> items = new ArrayList<CompanyInfo>();

	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fund_company_layout, null);

		// 设置RefreshListView
		refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
		noRecordImage = (ImageView) rootView.findViewById(R.id.norecordIv);

		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// Only pulling past the end triggers onRefresh, so a pull always means "load the next
		// page"; a full reload comes through onDataRefresh.
		refreshListView.setMode(Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// totalCount comes from the last response. With totalCount 35 and loadedCount 20,
				// the next request asks for offset 20, size 10, and loadedCount becomes 30; at 30
				// one more page is fetched, and at 40 nothing more is requested.
				if (loadedCount < totalCount)
                {
                    pageSize = 10;
                    requestOffset = loadedCount;
					loadedCount += pageSize;
					requestData(false);
				} else {
					// With nothing left to load, the refresh indicator is still dismissed, after a
					// short delay instead of at once.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							refreshListView.finishRefresh(true);
						}
					},100);
				}
			}
		});

		listView = refreshListView.getRefreshableView();
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The list view's position is taken as one ahead of the index into items, hence
				// the minus one.
				CompanyInfo info = items.get(position -1);
				Bundle bundle = new Bundle();
				bundle.putString("cid", Functions.nonNull(info.code));
				bundle.putString("cname", Functions.nonNull(info.name));
				// The company code sent as "cid" is the 1115 value, the same field
				// filterCompanyType reads as the company type.
				bundle.putString("ctype", "0");
                if(!TextUtils.isEmpty(sourceTag)){
                    bundle.putString("str6225", sourceTag);
                }

					Intent intent = new Intent(getActivity(), FundOpenFormNew.class);
					intent.putExtras(bundle);
					getActivity().startActivityForResult(intent,0);
			}
		});

		this.inflater = LayoutInflater.from(getActivity());
		adapter = new CompanyAdapter();
		listView.setAdapter(adapter);

		// sourceTag is read after requestData's listeners are set up but before the first request,
		// and is only forwarded on item clicks.
		Bundle bundle = getArguments();
		if (bundle != null){
			sourceTag = bundle.getString("str6225", "");
		}

		// The first load passes false, so its rows are appended to the still-empty items.
		requestData(false);
		super.notifyViewCreated();
		return rootView;
	}

	@Override
	public final void onDataRefresh()
	{
		// A full reload passes true, which resets paging on the old-interface path and makes
		// handleResponse clear items before adding rows.
		requestData(true);
	}

	public final void requestData(boolean historyUpdata)
	{
		// 公司代码信息
		if(AppConfig.isSupportFundNewInterface())
        {
            if(TradeSession.isLoggedIn())
            {
                // In new-interface mode nothing is sent when not logged in, and the request is
                // built as accountRequest. handleResponse parses its rows as it does companyRequest's.
                TradeResult tradeResult = TradeSession.createRequest("12898").set("1011", "1").set("2315", "2");
                // On this path no offset or page size is sent and the paging fields are not reset.
                Packet2[] packets = {new Packet2(tradeResult.toBytes())};
                accountRequest = new TradeRequest2(packets);
                // The flag rides on the request so handleResponse can tell a reload from a page
                // append via requestId.getData().
                accountRequest.data = historyUpdata;
                registRequestListener(accountRequest);
                sendRequest(accountRequest, true);
            }
        }
        else
        {
            if(!TradeSession.isLoggedIn())
            {
                return;
            }
            if(historyUpdata)
            {
                // A reload restarts from the first page, with the same values the fields start
                // with.
                pageSize = 20;
                requestOffset = 0;
                loadedCount = 20;
            }
            TradeResult tradeResult = TradeSession.createRequest("11924").set("1011", "");
            // Only under this flag are the offset (1206) and page size (1277) added; otherwise the
            // whole list is asked for in one request.
            if(AppConfig.getFlag() == 8651){
                tradeResult.set("1011", "0").set("1206", String.valueOf(requestOffset)).set("1277", String.valueOf(pageSize));
            }
            Packet2[] packets = {new Packet2(tradeResult.toBytes())};
            companyRequest = new TradeRequest2(packets);
            companyRequest.data = historyUpdata;
            registRequestListener(companyRequest);
            sendRequest(companyRequest, true);
        }
	}

	/**
	 * 只保留类型为98(或无类型)的公司
	 */
	private static TradeResult filterCompanyType(TradeResult result){
		// Works on result in place: rows is replaced and the same object is returned.
		if(result == null)
		{
			return null;
		}
		if(result.rows==null)
		{
			return result;
		}
		List items  = Arrays.asList(result.rows);
		List<Hashtable<String, String>> lists = new ArrayList<Hashtable<String, String>>();
		lists.addAll(items);
		if (lists.size() > 0)
		{
			// Iterating from the end keeps indexes valid while removing. Rows whose 1115 is absent
			// or "98" are kept, so rows typed "98", "01" and absent leave the first and third.
			for (int i = lists.size() - 1; i >= 0; i--)
			{
				Hashtable<String, String> table = lists.get(i);
				String type = table.get("1115");
				if(type!=null && !type.equals("98")){
					lists.remove(i);
				}
			}
		}
		if(lists.size()>0)
		{
			Hashtable<String, String>[] array1 = new Hashtable[lists.size()];
			for (int i = lists.size() - 1; i >= 0; i--)
			{
				array1[i] = lists.get(i);
			}
			result.rows = array1;
		}
		else
		{
			// An empty result is stored as null rows rather than an empty array.
			result.rows = null;
		}
		return result;
	}

	/**
	 * 只保留AC标志(1944)为0的公司
	 */
	private static TradeResult filterACCompany(TradeResult result){
		if(result == null)
		{
			return null;
		}
		if(result.rows==null)
		{
			return result;
		}
		List items  = Arrays.asList(result.rows);
		List<Hashtable<String, String>> lists = new ArrayList<Hashtable<String, String>>();
		lists.addAll(items);
		if (lists.size() > 0)
		{
			for (int i = lists.size() - 1; i >= 0; i--)
			{
				Hashtable<String, String> table = lists.get(i);
				// Only rows whose value is exactly "0" are kept.
				if(!"0".equals(table.get("1944"))){
					lists.remove(i);
				}
			}
		}
		if(lists.size()>0)
		{
			Hashtable<String, String>[] array1 = new Hashtable[lists.size()];
			for (int i = lists.size() - 1; i >= 0; i--)
			{
				array1[i] = lists.get(i);
			}
			result.rows = array1;
		}
		else
		{
			result.rows = null;
		}
		return result;
	}

	@Override
	public void handleResponse(RequestHandle requestId, Response response)
	{
		super.handleResponse(requestId, response);
		// The refresh indicator is dismissed for every response, including ones for other requests
		// or null.
		refreshListView.finishRefresh(true);
		if(response == null)
        {
			return;
		}

		// companyRequest and, on the new-interface path, accountRequest responses are handled
		// below; both carry the companies as 1089/1115 rows with their AC flag 1944.
		if (requestId == companyRequest || requestId == accountRequest)
        {
			TradeResponse2 tradeResponse = (TradeResponse2)response;
            Packet2 packet = tradeResponse.packet;
			if(Packet2.checkConnected(packet, getActivity()))
            {
				TradeResult tradeResult = TradeResult.parse(packet.payload);
				if(tradeResult.isSuccess())
                {
					int i, rowNum = tradeResult.getRowCount();
					String companyName, companyType, isACFund;

					boolean isInPublicRange = false;

					for(i=0; i<rowNum; i++){
						companyName = Functions.nonNull(tradeResult.getString(i, "1089")).trim();
						companyType = Functions.nonNull(tradeResult.getString(i, "1115")).trim();
						isACFund = Functions.nonNull(tradeResult.getString(i, "1944")).trim();//1944返回AC标志
						isInPublicRange = false;

						// Each row is matched on name (column 0) and type (column 1) against the
						// cached public companies. The first match decides, and column 3 equal to
						// "1" marks the row as public.
						if(AccountCache.getInstance().publicFundCompanies != null){
							//判断当前的公司/代码是否存在于公共公司代码范围内
							for(int j=0; j<AccountCache.getInstance().publicFundCompanies.length; j++){
								if( AccountCache.getInstance().publicFundCompanies[j][0].equals(companyName) && AccountCache.getInstance().publicFundCompanies[j][1].equals(companyType) ){
									isInPublicRange = AccountCache.getInstance().publicFundCompanies[j][3].equals("1");
									//有相同公司时，跳出循环
									break;
								}
							}

						}

						//保存基金公司
						FundHistoryStore.saveRecord(companyName, companyType, isACFund, isInPublicRange?"1":"0");

					}

					//公司筛选AC网上交易返回的公司
					TradeResult filterForACResult = filterACCompany(tradeResult);
					tradeResult = filterForACResult;
					if(getArguments() != null)
					{
						if(getArguments().getBoolean("xjb", false))
						{
							tradeResult = filterCompanyType(tradeResult);
						}
					}

					int companyCount = tradeResult.getRowCount();
					// totalCount is taken from the filtered result and drives the next "load more"
					// decision in onRefresh.
					totalCount = tradeResult.getInt("1289");
					if(companyCount == 0){
						noRecordImage.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
						// Returning here leaves items and the adapter unchanged.
						return;
					}else{
						noRecordImage.setVisibility(View.GONE);
						refreshListView.setVisibility(View.VISIBLE);
					}
					List<CompanyInfo> companys = new ArrayList<CompanyInfo>();
					for(int row=0; row<companyCount; row++)
					{
						CompanyInfo info = new CompanyInfo();
						info.name = Functions.nonNull(tradeResult.getString(row, "1089")).trim();
						info.code = Functions.nonNull(tradeResult.getString(row, "1115")).trim();
						companys.add(info);
					}

					// A reload scrolls to the top and drops earlier pages; an append keeps them
					// and adds this page after them.
					if((Boolean) requestId.getData())
					{
						// 清空刷新
						listView.setSelection(0);
						items.clear();
					}
					if(companys.size() > 0)
					{
						items.addAll(companys);
					}
                    adapter.notifyDataSetChanged();
				}
				else
				{
					showErrorMessage(tradeResult.getValue("21009"));
					// On a failed request the list is hidden only when nothing has been loaded
					// yet, so earlier pages stay visible.
					if (items.isEmpty())
					{
						refreshListView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Holds the display name (1089) and the code (1115) of one company row.
	 */
	final class CompanyInfo
	{
		String name;
		String code;
	}

	final class ViewHolder
	{
		TextView nameText;
		TextView codeText;
		ImageView gotoImage;
	}

	/**
	 * Reads items directly, so notifyDataSetChanged must follow every change to that list.
	 */
	final class CompanyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag; only new rows are inflated and
			// looked up.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fund_company_item, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
				viewHolder.codeText = (TextView) convertView.findViewById(R.id.code);
				viewHolder.gotoImage = (ImageView) convertView.findViewById(R.id.img_goto);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.gotoImage.setImageResource(R.drawable.button_kaihu);
			CompanyInfo info = items.get(position);
			viewHolder.nameText.setText(info.name);
			viewHolder.codeText.setText(info.code);
			return convertView;
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestId)
	{
		super.handleTimeout(requestId);
		// Without this, a timed-out page request would leave the pull indicator spinning.
		refreshListView.finishRefresh(true);
	}

	@Override
	public void netException(RequestHandle requestId, Exception e)
	{
		super.netException(requestId, e);
		// Network failures dismiss the indicator the same way timeouts do.
		refreshListView.finishRefresh(true);
	}
}
