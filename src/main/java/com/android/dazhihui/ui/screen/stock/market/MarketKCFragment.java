/*
 * Shows the 科创板 market page: eight ranking tabs, an index list and combined Shanghai/Shenzhen
 * rise/fall/flat counts. requestData builds one auto-repeating PacketRequest of nine packets
 * (seven rankings from buildRequest, the 0x4a list and the 0x6b index list). handleResponse
 * decodes each reply by its function number and sequence ID, then hands rows to showList or caches
 * index rows in pageData. Index replies call requestCountData, whose 0x89E replies fill
 * countHolder and the three count views. onResume and onPause register and remove the shared
 * refresh listener around each visible period.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.market.MarketHSListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.SanbanDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class MarketKCFragment extends MarketBaseFragment implements View.OnClickListener{
	/**
	 * Gate for requestCountData; while false, index replies do not lead to any count request.
	 */
	private boolean countRequestEnabled = false;

	/**
	 * The two count requests are kept so handleResponse can tell the markets apart by handle
	 * identity; autoRequest is the latest periodic request built by requestData.
	 */
	private PacketRequest shanghaiCountRequest, shenzhenCountRequest,autoRequest;

	/**
	 * Formats the send time that is appended to every packet and request label.
	 */
	public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Holds the latest counts per market; updateCountViews shows the sum of both markets.
	 */
	private CountHolder countHolder = new CountHolder();
	
	/**
	 * Index codes written into the 0x6b packet; filled by initIndexNames.
	 */
	private Vector<String> indexCodes;
	
	/**
	 * Set at the start of each requestData, before buildKcRequest and requestCountData read it for
	 * their labels.
	 */
	private String timeStr;
	/***
	 * 红，绿，平数据类
	 */
	public static final class CountHolder{
		/**
		 * Each market's three values are overwritten together by one 2206 reply for that market
		 * and stay zero until the first reply.
		 */
		public int shanghaiUp = 0, shanghaiDown = 0, shanghaiFlat = 0;
		public int shenzhenUp = 0,shenzhenDown = 0,shenzhenFlat = 0;
	}
	public MarketKCFragment() {
		pageLoaded = new boolean[] { false, false, false, false };
		pageKeys = new String[] { "", "", "", "" };
		pageType = 13;
		// Tab positions 0 to 7 follow this order; createListAdapter, the dispatch in
		// handleResponse and openMarketList all use the same numbering.
		titles = new String[] { "涨幅榜", "跌幅榜", "5分钟涨跌幅", "资金流", "换手率", "量比", "成交额", "无涨跌限制"};
		titleText = null;
		initIndexNames();
	}
	/**
	 * 初始化指数名称和指数代码
	 */
	private void initIndexNames()
	{
		// A fresh vector is made on every call, so a retry from buildKcRequest replaces the codes
		// instead of appending to them.
		indexCodes = new  Vector<String>();
		final List<IndexItem> list = SanbanDataManager.getInstance().loadSanbanIndexes();
		// With a loaded list, every index gets the same title and its own code; an empty list
		// leaves both empty, and buildKcRequest then calls this again before the next build.
		if(list!=null)
		{
			pageTitles = new String[list.size()];
			for(int i=0;i<list.size();i++)
			{
				pageTitles[i] = "科创板指";
				indexCodes.add(list.get(i).getIndexCode());
			}
		}
		else
		{
			// Fallback when the loader returns null: three fixed indexes, with titles and codes in
			// matching order.
			pageTitles = new String[] { "上证指数", "深证指数" ,"创业板指"};
			indexCodes.add("SH000001");
			indexCodes.add("SZ399001");
			indexCodes.add("SZ399006");
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// 用于添加 配置请求的刷新动作
		if (refreshListener == null) {
			// Created only once and then reused, so the unregister in onPause removes the same
			// instance that onResume registered.
			refreshListener = new NetworkManager.RefreshListener() {
				@Override
				public void onRefresh() {
					if(getActivity() == null)
						return;
					// Refreshes only while hosted by MainScreen and while this page is active,
					// resumed and visible; in all other states the periodic refresh skips this
					// fragment.
					if (!(getActivity() instanceof MainScreen)
							|| !pageActive
							|| !isResumed() 
							|| !isVisible()) {
						return;
					}
					MarketKCFragment.this.requestData();
					
					boolean isAPP = AppConfig2.getInstance().showFlag;
				}
			};
		}
		NetworkManager.getInstance().registerRefreshListener(refreshListener);
		// The status refresh runs here only when the fragment is shown, selected and visible
		// to the user.
		if (getUserVisibleHint() && !isHidden() && isTabSelected()){
			DzhApplication.refreshStatus();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// 用于移除 配置请求的刷新动作
		NetworkManager.getInstance().unregisterRefreshListener(
				refreshListener);
		// Unlike onResume, this check does not look at isHidden.
		if (getUserVisibleHint() && isTabSelected()){
			DzhApplication.refreshStatus();
		}	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 按标签位置创建列表适配器
	 * @param position
	 * @return
	 */
	@Override
	protected final MarketListAdapter createListAdapter(int position) {
		MarketListAdapter adapter = null;

		// Each tab passes a mode number to MarketHSListAdapter. Tabs 0 and 1 share mode 0, because
		// they differ only in sort direction. Any position above 7 passes the position itself.
		switch (position) {
			case 0: // 涨幅榜
					adapter = new MarketHSListAdapter(null, 0, getActivity(), adapterListener, 0);
				break;
			case 1: // 跌幅榜
					adapter = new MarketHSListAdapter(null, 0, getActivity(), adapterListener, 0);
				break;
			case 2: // 5分钟涨跌幅
					adapter = new MarketHSListAdapter(null, 1, getActivity(), adapterListener, 0);
				break;
			case 3: // 资金流
					adapter = new MarketHSListAdapter(null, 2, getActivity(), adapterListener, 0);
				break;
			case 4: // 换手率
					adapter = new MarketHSListAdapter(null, 3, getActivity(), adapterListener, 0);
				break;
			case 5: // 量比
					adapter = new MarketHSListAdapter(null, 8, getActivity(), adapterListener, 0);
				break;
			case 6: // 成交额
					adapter = new MarketHSListAdapter(null, 6, getActivity(), adapterListener, 0);
				break;
			case 7: //无涨跌限制
					adapter = new MarketHSListAdapter(null, 11, getActivity(), adapterListener, 0);
				break;
			default:
					adapter = new MarketHSListAdapter(null, position, getActivity(), adapterListener, 0);
				break;
		}

		return adapter;
	}
	/**
	 * 构造科创板请求
	 * @param requestKey 标签中的请求标识
	 * @return
	 */
	private PacketRequest buildKcRequest(String requestKey) {
		// All nine packets go out in one PacketRequest. Replies are routed by function number and
		// sequence ID, not by array index, so the order here does not control which tab gets which
		// list.
		PacketWriter[] packs = new PacketWriter[9];
		// Rise and fall lists share this sequence ID and differ in direction (0 or 1) and count
		// (10 or 11); handleResponse tells them apart by the echoed count.
		packs[0] = buildRequest(536904184, 0, 1, 10);
		packs[0].label = "科创板-涨幅榜" + requestKey + " TIME=" + timeStr;
		packs[1] = buildRequest(536904184, 1, 1, 11);
		packs[1].label = "科创板-跌幅榜" + requestKey + " TIME=" + timeStr;
		packs[2] = buildRequest(536903840, 0, 25, 10);
		packs[2].label = "科创板-5分钟涨跌幅" + requestKey + " TIME=" + timeStr;
		packs[3] = buildRequest(536908944, 0, 17, 10);
		packs[3].label = "科创板-资金流入" + requestKey + " TIME=" + timeStr;
		packs[4] = buildRequest(536904185, 0, 21, 10);
		// Packets 4 to 6 carry no requestKey or time in their labels, unlike the others.
		packs[4].label = "科创板-换手率榜";
		packs[5] = buildRequest(536870920, 0, 20, 10);
		packs[5].label = "科创板-量比";
		packs[6] = buildRequest(536903809, 0, 3, 10);
		packs[6].label = "科创板-成交额";
		// Written by hand with function 0x4a instead of buildRequest's 0x48; any 0x4a reply is
		// sent to tab 7 whatever its sequence ID.
		packs[7] = new PacketWriter(0xBAE); //发送2990包头
		packs[7].writeShort(0x4a); //功能号
		packs[7].writeInt(0x20000000);    //sequenceID 无涨跌限制
		packs[7].writeByte(1);		//排序字段
		packs[7].writeByte(0);		//排序方向
		packs[7].writeShort(0);   //默认分组赋值为 0
		packs[7].writeShort(10);	//个数 10个
		
		packs[7].label = "科创板-无涨跌限制" + requestKey + " TIME=" + timeStr;
		
		//发送2990包头获取个指数信息
		if(indexCodes==null|| indexCodes.size()==0)
			initIndexNames();
		// Uses sequence ID 0 because handleResponse parses 0x6b index rows only when the echoed
		// sequence ID is 0.
		packs[8] = new PacketWriter(0xBAE); //发送2990包头
		packs[8].writeShort(0x6B);  //指数列表的功能号
		packs[8].writeInt(0); 				 //sequenceID
		packs[8].writeStringVector(indexCodes);
		packs[8].label = "科创板-指数-列表" + requestKey + " TIME=" + timeStr;
		PacketRequest nioreq = new PacketRequest(packs);
		return nioreq;
	}
	// 构造2990排行请求
	private static PacketWriter buildRequest(int sequenceId, int sortFlow, int sort, int count) {

		PacketWriter pack = new PacketWriter(0xBAE);
		pack.writeShort(0x48);
		pack.writeInt(sequenceId);
		pack.writeByte(sort);// 排序字段
		pack.writeByte(sortFlow); // 排序方向
		pack.writeShort(0); // 默认分组赋值为 0
		pack.writeShort(count);

		return pack;
	}
	/**
	 * 从服务器获取上证、深证指数的红，绿，平家数 指令：(0x89E)2206
	 */
	private void requestCountData() {
		// Sends nothing unless enabled. When enabled, new request objects replace the stored ones,
		// so only replies to the latest pair match in handleResponse.
		if (!countRequestEnabled)
			return;
			//上证指数红绿家数
			PacketWriter shanghaiPack = new PacketWriter(0x89E);
			shanghaiPack.writeString("SH000001");
			shanghaiPack.label = "沪深市场2-上证指数-涨跌家数 TIME=" + timeStr;
			shanghaiCountRequest = new PacketRequest(shanghaiPack);
			shanghaiCountRequest.setListener(this);
			shanghaiCountRequest.label = "沪深市场2-上证指数-涨跌家数--单次包 NioRequest TIME=" + timeStr;
			
			//深证指数红绿家数
			PacketWriter shenzhenPack = new PacketWriter(0x89E);
			shenzhenPack.writeString("SZ399001");
			shenzhenPack.label = "沪深市场2-深证指数-涨跌家数 TIME=" + timeStr;
			shenzhenCountRequest = new PacketRequest(shenzhenPack);
			shenzhenCountRequest.setListener(this);
			shenzhenCountRequest.label = "沪深市场2-深证指数-涨跌家数--单次包 NioRequest TIME=" + timeStr;
			sendRequest(shanghaiCountRequest);
			sendRequest(shenzhenCountRequest);
	}
	@Override
	public void handleResponse(RequestHandle request, Response response) {
		// A null response is ignored. Any exception during parsing is caught at the end of this
		// method and only printed, so the previous lists stay on screen.
		ResponsePacket r = (ResponsePacket) response;
		if (r == null)
			return;

		if (r.body != null) {
			try {
				if (r.body.funcId == 0xB8B) { //2955包头
					PacketReader in = new PacketReader(r.body.data);
					int funcId = in.readUnsignedShort(); //功能号
					// In 2955 replies the sequence ID is an unsigned 16-bit value. The 0xBAE
					// branch reads it as a 32-bit little-endian int, so the two branches compare
					// against different constants.
					int sequeceId = in.readUnsignedShort(); // sequenceID
					// 标记，未使用
					int ignore = in.readUnsignedShort();
					int count = in.readUnsignedShort(); // 个数  请求个数
					ArrayList<MarketStockVo> stocks = new ArrayList<MarketStockVo>();
					// Function numbers outside 0, 0x39, 0x48 and 0x4a end parsing here, except
					// 0x6b with sequence ID 0, which is read as index rows.
					if ((funcId != 0x00) && (funcId != 0x39) && (funcId != 0x48) && (funcId != 0x4a)) {
						if (funcId != 0x6b) {
							in.close();
							return;
						} else if ((funcId == 0x6b) && (sequeceId == 0)) {
							try{
								// Each index row holds: code, name, decimal byte, market byte,
								// previous close, open (skipped), latest, high (skipped), low
								// (skipped) and amount, all ints little-endian.
								for (int i = 0; i < count; i++) {
									MarketStockVo stock = new MarketStockVo();
									String code = in.readString(); //代码
									String name = in.readString();	 //名称
									stock.setStockCode(code);
									stock.setStockName(name);
									stock.setDecl(in.readByte()); //小数位数
									stock.setType(in.readByte()); //市场代码
									stock.setZs(in.readIntLE());  //昨收(单位:分)
									in.readIntLE();//开盘价格*1000
									stock.setZxData(in.readIntLE());//最新成交价*1000
									in.readIntLE();//最高价格*1000
									in.readIntLE();//最低价格*1000
									stock.setCje(in.readIntLE());//成交金额
									stock.setLoanable(false);
									stocks.add(stock);
								}
								// Same cache slot as the 2990 branch: key titles.length, past
								// every tab position.
								pageData.put(titles.length, stocks);
								if (listAdapter != null)
									listAdapter.notifyDataSetChanged();
								 //取完指数信息后请求
								 requestCountData();
							}catch(Exception e){
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}
						}
						in.close();
						return;
					}
					Stock2955Vo vo = new Stock2955Vo();

					// Reads at most 10 rows even when count is 11, so the fall list also shows 10
					// rows. One Stock2955Vo is reused: each decode fills it, and its fields are
					// copied into a new holder.
					for (int i = 0; (i < count) && (i < 0xa); i++) {
						MarketStockVo dataHolder = new MarketStockVo();
						vo.decode(in, funcId, sequeceId);
						dataHolder.setStockCode(vo.code);//代码
						dataHolder.checkIsSelfStock(); //判断是否是自选股
						dataHolder.setStockName(vo.name);//名字
						dataHolder.setDecl(vo.decLen); //小数位数
						dataHolder.setZs(vo.zshou);    //昨收(单位:分)
						dataHolder.setZxData(vo.zx);   //最新成交价*1000
						dataHolder.setCje(vo.cje);//成交金额
						dataHolder.setType(vo.type); //市场代码
						dataHolder.ggss = vo.ggsm;
						
						// 5分钟涨跌幅
						String temp = PriceFormatter.formatChangeRate(vo.zsu, PriceFormatter.formatPrice(vo.zx, vo.decLen));
						// The formatted rate gets a sign and a percent mark: "1.25" becomes
						// "+1.25%", "-0.30" becomes "-0.30%", and "--" is kept unchanged.
						if (temp.trim().equals("--"))
							dataHolder.setFiveZf(temp); //5分钟涨跌幅
						else if (temp.contains("-"))
							dataHolder.setFiveZf(temp + "%");
						else
							dataHolder.setFiveZf("+" + temp + "%");
						
						dataHolder.setLoanable(vo.isLoanable);
						// Both arguments are offset by 10000, so the colour depends only on how
						// zsu compares to zero.
						dataHolder.setFiveColor(PriceFormatter.getCompareColor(vo.zsu + 10000, 10000));
						
						//资金净流入
						String netInflow = Functions.formatAmount((long) (vo.drzjlr - vo.drzjlc));
						// The net inflow is inflow minus outflow, e.g. 1200 - 500 = 700, shown as
						// "+" followed by the formatted 700; negative values keep their own minus
						// sign.
						if (!netInflow.contains("-"))
							netInflow = "+" + netInflow;
						dataHolder.setJe(netInflow);
						dataHolder.setJeColor(PriceFormatter.getSignColor(vo.drzjlr - vo.drzjlc));
						
						//换手率
						String hs_value = PriceFormatter.formatScaled(vo.hs);
						if (hs_value.trim().equals("--"))
							dataHolder.setHsl(hs_value); //换手率
						else
							dataHolder.setHsl(hs_value + "%");
						// The turnover colour depends only on the theme: grey on the WHITE face, a
						// light blue-grey otherwise.
						if (AppConfig2.getInstance().lookFace == LookFace.WHITE)
							dataHolder.setHslColor(0xff666666);
						else
							dataHolder.setHslColor(0xffa9b4c0);
						stocks.add(dataHolder);
					}
					in.close();

					// 按请求分发到对应列表
					if (funcId == 0) {
						if ((sequeceId == 33272) && (count == 10))
							showList(0, stocks);
						else if ((sequeceId == 33272) && (count == 11))
							showList(1, stocks);
						else if (sequeceId == 32928)
							showList(2, stocks);
						else if (sequeceId == 38032)
							showList(3, stocks);
						else if (sequeceId == 33273)
							showList(4, stocks);
						else if (sequeceId == 8)
							showList(5, stocks);
						else if (sequeceId == 32897)
							showList(6, stocks);
					} else if (funcId == 0x39) {
						showList(7, stocks);
					}
					// Runs after the dispatch, even when no tab matched.
					refreshPage();
				}else if(r.body.funcId == 0xBAE){
					//发送2990包头后发的包头号
					PacketReader in = new PacketReader(r.body.data);
					int funcId = in.readUnsignedShort(); //功能号
					// Read as a full 32-bit value so it can be compared with the sequence IDs
					// passed to buildRequest.
					int sequeceId = in.readIntLE(); // sequenceID
					// 标记，未使用
					int ignore = in.readUnsignedShort();
					int count = in.readUnsignedShort(); // 个数  请求个数
					ArrayList<MarketStockVo> stocks = new ArrayList<MarketStockVo>();
					if ((funcId != 0x00) && (funcId != 0x39) && (funcId != 0x48) && (funcId != 0x4a)) {
						if (funcId != 0x6b) {
							in.close();
							return;
						} else if ((funcId == 0x6b) && (sequeceId == 0)) {
							try {
								for (int i = 0; i < count; i++) {
									MarketStockVo stock = new MarketStockVo();
									String code = in.readString(); //代码
									String name = in.readString();	 //名称
									stock.setStockCode(code);
									stock.setStockName(name);
									stock.setDecl(in.readByte()); //小数位数
									stock.setType(in.readByte()); //市场代码
									stock.setZs(in.readIntLE());  //昨收(单位:分)
									in.readIntLE();//开盘价格*1000
									stock.setZxData(in.readIntLE());//最新成交价*1000
									in.readIntLE();//最高价格*1000
									in.readIntLE();//最低价格*1000
									stock.setCje(in.readIntLE());//成交金额
									stock.setLoanable(false);
									stocks.add(stock);
								}
								// The index rows are cached under key titles.length (8), one
								// past the last tab position 7, so they never overwrite a ranking
								// list.
								pageData.put(titles.length, stocks);
								if (listAdapter != null)
									listAdapter.notifyDataSetChanged();
								 //取完指数信息后请求
								 requestCountData();
							}catch (Exception e) {
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}
						}
						in.close();
						return;
					}
					Stock2990Vo vo = new Stock2990Vo();
					// Same 10-row cap and reuse of one decoder object as the 2955 branch. Rows
					// here also carry volume ratio and board flags (K, ChuangYe, CDR, GDR).
					for (int i = 0; (i < count) && (i < 10); i++) {
						MarketStockVo dataHolder = new MarketStockVo();
						vo.decode(in, funcId, sequeceId);
						dataHolder.setStockCode(vo.code);//代码
						dataHolder.checkIsSelfStock(); //判断是否是自选股
						dataHolder.setStockName(vo.name);// 名字
						dataHolder.setDecl(vo.decLen); //小数位数
						dataHolder.setZs(vo.zshou);    //昨收(单位:分)
						dataHolder.setZxData(vo.zx);   //最新成交价*1000
						dataHolder.setCje(vo.cje);//成交金额
						dataHolder.setType(vo.type); //市场代码
						dataHolder.ggss = vo.ggsm;
						dataHolder.setLb(vo.lb); //量比
						// 5分钟涨跌幅
						String temp = PriceFormatter.formatChangeRate(vo.zsu, PriceFormatter.formatPrice(vo.zx, vo.decLen));
						if (temp.trim().equals("--"))
							dataHolder.setFiveZf(temp); //5分钟涨跌幅
						else if (temp.contains("-"))
							dataHolder.setFiveZf(temp + "%");
						else
							dataHolder.setFiveZf("+" + temp + "%");
						dataHolder.setLoanable(vo.isLoanable);
						dataHolder.isKStock = vo.isKStock;
						dataHolder.isChuangYe = vo.isChuangYe;
						dataHolder.isChuangYeZhuCe = vo.isChuangYeZhuCe;
						dataHolder.isCDR = vo.isCDR;
						dataHolder.gdr = vo.gdr;
						dataHolder.setFiveColor(PriceFormatter.getCompareColor(vo.zsu + 10000, 10000));
						
						//资金净流入
						String netInflow = Functions.formatAmount((long) (vo.drzjlr - vo.drzjlc));
						if (!netInflow.contains("-"))
							netInflow = "+" + netInflow;
						dataHolder.setJe(netInflow);
						dataHolder.setJeColor(PriceFormatter.getSignColor(vo.drzjlr - vo.drzjlc));
						
						//换手率
						String hs_value = PriceFormatter.formatScaled(vo.hs);
						if (hs_value.trim().equals("--"))
							dataHolder.setHsl(hs_value); //换手率
						else
							dataHolder.setHsl(hs_value + "%");
						if (AppConfig2.getInstance().lookFace == LookFace.WHITE)
							dataHolder.setHslColor(0xff666666);
						else
							dataHolder.setHslColor(0xffa9b4c0);
						stocks.add(dataHolder);
					}
					in.close();

					// 按请求分发到对应列表
					if ((funcId == 0x48) && (sequeceId == 536904184)) {
						if (count == 10)
							showList(0, stocks);
						else if (count == 11)
							showList(1, stocks);
					} else if ((funcId == 0x48) && (sequeceId == 536903840))
						showList(2, stocks);
					else if ((funcId == 0x48) && (sequeceId == 536908944))
						showList(3, stocks);
					else if ((funcId == 0x48) && (sequeceId == 536904185))
						showList(4, stocks);
					else if ((funcId == 0x48) && (sequeceId == 536870920))
						showList(5, stocks);
					else if ((funcId == 0x48) && (sequeceId == 536903809))
						showList(6, stocks);
					else if (funcId == 0x4a)
						showList(7, stocks);
					
					refreshPage();
				} else if (r.body.funcId == 0x89E) {    //2206指数涨跌个数包头
					PacketReader in = new PacketReader(r.body.data);
					// A 2206 reply holds three unsigned shorts followed by 16 bytes that are read
					// and discarded.
					int rise = in.readUnsignedShort();  //上涨家数(涨)
					int fall = in.readUnsignedShort();	//下跌家数(跌)
					int tie = in.readUnsignedShort();	//平盘家数(平)
					// 以下16个字节不用
					in.readIntLE();
					in.readIntLE();
					in.readIntLE();
					in.readIntLE();
					in.close();
					// The market is chosen by comparing the handle with the stored requests. A
					// reply to an older, replaced request matches neither, and the counts are left
					// unchanged.
					if(request == shenzhenCountRequest){
						countHolder.shenzhenUp = rise;
						countHolder.shenzhenDown = fall;
						countHolder.shenzhenFlat = tie;
						updateCountViews();
					}else if(request == shanghaiCountRequest){
						countHolder.shanghaiUp = rise;
						countHolder.shanghaiDown = fall;
						countHolder.shanghaiFlat = tie;
						updateCountViews();
					}
					
				}
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void updateCountViews(){
		// Shows each count as the sum of both markets, e.g. 800 Shanghai rises plus 1200 Shenzhen
		// rises gives "2000家". Nothing is shown before the root view exists.
		if(rootView != null){
			((TextView)rootView.findViewById(R.id.sz)).setText(countHolder.shanghaiUp +countHolder.shenzhenUp +  "家");
			((TextView)rootView.findViewById(R.id.pp)).setText(countHolder.shanghaiDown + countHolder.shenzhenDown + "家");
			((TextView)rootView.findViewById(R.id.xd)).setText(countHolder.shanghaiFlat + countHolder.shenzhenFlat + "家");
		}
	}
	
	private void showList(int position, ArrayList<MarketStockVo> stocks) {
		// The message's what field is the tab position and obj is the row list, so the list update
		// goes through the fragment's handler rather than happening directly here.
		Message msg = handler.obtainMessage(position, stocks);
		handler.sendMessage(msg);
	}
	@Override
	public final void openMarketList(int sortType) {
		Intent intent = null;
		// 沪深市场的子项下标
		int szIndex = AppConfig.isSupportBjStockExchange()?4:3;
		
		final List<MarketVo> listStock = MarketManager.get().getChildList("决策");
		Bundle b = new Bundle();
		if (sortType == 0) {	//涨幅榜
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(szIndex);
			b.putParcelable("market_vo", vo);
			b.putByte("SortType", (byte) 0);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (sortType == 1) { //跌幅榜
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(szIndex);
			b.putParcelable("market_vo", vo);
			b.putByte("SortType", (byte) 1);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (sortType == 2) {	//五分钟涨跌幅
			MarketVo vo = listStock.get(3);
			vo.setCurrentChild(2);
			b.putParcelable("market_vo", vo);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (sortType == 3) { //资金流入
			// The sequenceID extras for tabs 3 to 7 (17, 21, 20, 3, 1) equal the sort field bytes
			// of the matching packets in buildKcRequest.
			b.putParcelable("market_vo",
					new MarketVo("科创板个股资金", true, false, 72));
			b.putInt("sequenceID", 17);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (sortType == 4) { //换手率榜
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(szIndex);
			b.putParcelable("market_vo", vo);
			b.putInt("sequenceID", 21);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (sortType == 5) { //量比
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(szIndex);
			b.putParcelable("market_vo", vo);
			b.putInt("sequenceID", 20);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		} else if (sortType == 6) { //成交额
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			vo.setCurrentChild(szIndex);
			b.putParcelable("market_vo", vo);
			b.putInt("sequenceID", 3);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		}else if (sortType == 7) { //无涨跌停限制
			
			MarketVo vo = new MarketVo("科创板无涨跌停", false, false, 0x4A);
			vo.setCurrentChild(0);
			b.putParcelable("market_vo", vo);
			b.putInt("sequenceID", 1);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		}else if (sortType == -100) {
			MarketVo vo = MarketManager.get().getMarketVo("沪深市场");
			if(AppConfig.isSupportBjStockExchange()){
				b.putInt("child_index", 2);
				vo.setCurrentChild(2);
			}else {
				b.putInt("child_index", 1);
				vo.setCurrentChild(1);
			}
			
			b.putParcelable("market_vo", vo);
			intent = new Intent(getActivity(), MarketListScreenActivity.class);
		}
		if (intent != null) {
			intent.putExtras(b);
			startActivity(intent);
		}
	}
	@Override
	public final void onBecomeVisible() {
		super.onBecomeVisible();
		// Each time the page becomes visible, a fresh request is built and sent.
		requestData();
		if (isResumed()){
			DzhApplication.refreshStatus();
		}
	}
	@Override
	public final void onBecomeHidden() {
		super.onBecomeHidden();
		if (isResumed()){
			DzhApplication.refreshStatus();
		}
	}
	@Override
	public final void onTabChanged(int newId) {
	}
	@Override
	public final void requestData() {
		  super.requestData();
		  // Must come before buildKcRequest, which puts this timestamp in every label.
		  timeStr = TIME_FORMAT.format(new Date());
		  int period = AppState.getInstance().refreshPeriod;
          // A refresh period of 0 falls back to 5 seconds; e.g. 0 becomes 5000 ms, and 3 becomes
          // 3000 ms.
          if (period == 0) {
              period = 5;
          }
          period *= 1000; // 转为毫秒
          setAutoRequestPeriod(period);
          autoRequest = buildKcRequest(" 自动包 ");
          autoRequest.label = "科创板----自动包  NioRequest TIME=" + timeStr;
          // The listener is registered and the request is set as the auto request before the first
          // send, so both periodic resends and the first reply reach handleResponse.
          registRequestListener(autoRequest);
          setAutoRequest(autoRequest);
          beforeSendRequest();
          sendRequest(autoRequest);
          afterSendRequest();
	}
	@Override
	public void netException(RequestHandle request, Exception e) {
		super.netException(request, e);
	}

	@Override
	public void handleTimeout(RequestHandle request) {
		super.handleTimeout(request);
	}
}
