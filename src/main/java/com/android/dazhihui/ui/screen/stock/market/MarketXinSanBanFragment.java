/*
 * A market screen for marketType 14 that builds a list header with a shortcut grid, a paged grid
 * of index quotes and two linked tab bars, and places the base fragment's ranking lists beneath
 * them. requestData builds one batched PacketRequest from buildRequest: one 2990 packet per list
 * title for the selected tab, then one 2955 packet for the index codes. That request is sent at
 * once and repeated on the refresh period. handleResponse routes each reply by body type. 2955
 * replies become index entries that are lined up with indexCodes and stored by showStockList under
 * key listTitles.length of listData, which every IndexGridAdapter reads. 2990 replies go to
 * parseStockList, which posts the decoded rows to the handler. selectedTab, set through switchTab,
 * picks the parameters of every ranking request.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.PacketReader;
import com.android.dazhihui.network.PacketRequest;
import com.android.dazhihui.network.PacketWriter;
import com.android.dazhihui.network.RequestHandle;
import com.android.dazhihui.network.Response;
import com.android.dazhihui.network.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.TopMenuItem;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.ui.widget.CirclePageIndicator;
import com.android.dazhihui.ui.widget.CustomGridView;
import com.android.dazhihui.ui.widget.MarketIndexAutoScaleView;
import com.android.dazhihui.ui.widget.USHKIndicatorLayout;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.SanbanDataManager;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class MarketXinSanBanFragment extends MarketBaseFragment {
    /**
     * The current auto request. handleResponse, netException and handleTimeout find it by
     * identity. Its data flag is Boolean.TRUE from the time it is built until a reply, a failure
     * or a timeout sets it to false.
     */
    private PacketRequest marketRequest;
    private View dividerView1;
    private View dividerView2;
    private View dividerView3;
    private CustomGridView headFuncGrid;
    private TopFuncAdapter headFuncAdapter;
    private CirclePageIndicator pageIndicator;
    /**
     * Gets one empty list per list title on the first requestData. While its size is zero,
     * requestData treats the placeholder index entries as not yet shown.
     */
    private ArrayList<ArrayList<MarketStockVo>> stockGroups;
    /**
     * One three-column grid per pager page, built in initView. IndexPagerAdapter adds and removes
     * these grids by page index.
     */
    private List<CustomGridView> indexGrids;
    private ViewPager indexPager;
    private PagerAdapter indexPagerAdapter;
    protected USHKIndicatorLayout topIndicator;
    /**
     * A copy of the tab bar taken from rootView. onScroll shows it only once topIndicator has
     * reached the top edge of the list.
     */
    protected USHKIndicatorLayout hiddenIndicator;
    /**
     * The index codes sent in the 2955 request. Their order sets the slot order in the index grid.
     * indexNames has one more entry than this vector, for the "More" cell.
     */
    private Vector<String> indexCodes;
    private String selectedTab;
    /**
     * selectedOffset and selectedPosition hold the last scroll state of either tab bar, so the
     * other bar can be moved to match.
     */
    private int selectedOffset;
    private int selectedPosition;
    /**
     * The last top position of topIndicator inside the list. It keeps its old value if
     * topIndicator is null.
     */
    private int scrollTop;
    private com.nostra13.universalimageloader.b.c_2 imageOptions;
    private List<TopMenuItem> topMenuItems;
    /**
     * Seven tab names when AppConfig.isSupportBjStockExchange() is true, otherwise nine.
     */
    private String[] tabNames;

    /**
     * Reads the header as a short structType, an int field mask, a skipped short and a short
     * record count. It then decodes at most 10 records. The message sent to the handler depends on
     * the header: what 0 if the mask is 0 and count is exactly 10, what 1 if the mask is 0 with
     * any other count, and what 2 for any nonzero mask.
     */
    private void parseStockList(ResponsePacket.ResponseBody body) {
        ArrayList<MarketStockVo> stockList = new ArrayList<>();
        PacketReader reader = new PacketReader(body.data);
        int structType = reader.readShort();
        int askFieldsBit = reader.readInt();
        reader.readShort();
        int count = reader.readShort();
        Stock2990Vo stock2990 = new Stock2990Vo();
        // The cap of 10 applies even when the packet declares more records. Any records after the
        // tenth are left unread before the reader is closed.
        for (int i = 0; i < count && i < 10; i++) {
            MarketStockVo vo = new MarketStockVo();
            // One Stock2990Vo is decoded again on every pass. Each value is copied into the new vo
            // before the next decode overwrites it.
            stock2990.decode(reader, structType, askFieldsBit);
            vo.setStockCode(stock2990.code);
            vo.checkIsSelfStock();
            vo.setStockName(stock2990.name);
            vo.setDecl(stock2990.decLen);
            vo.setZs(stock2990.zshou);
            vo.setZxData(stock2990.zx);
            vo.setCje(stock2990.cje);
            vo.setType(stock2990.type);
            vo.ggss = stock2990.ggsm;
            vo.setLb(stock2990.lb);
            vo.isKStock = stock2990.isKStock;
            vo.gdr = stock2990.gdr;
            vo.isCDR = stock2990.isCDR;
            // The rate text is built from zsu and the formatted price. "--" is kept as it is. A
            // value holding a minus only gets "%" added, for example "-0.50" gives "-0.50%". Any
            // other value gets a plus sign and a percent sign, for example "1.23" gives "+1.23%".
            String fiveZfData = PriceFormatter.formatRate(stock2990.zsu, PriceFormatter.formatPrice(stock2990.zx, stock2990.decLen));
            if (fiveZfData.trim().equals("--")) {
                vo.setFiveZf(fiveZfData);
            } else if (fiveZfData.contains("-")) {
                vo.setFiveZf(fiveZfData + "%");
            } else {
                vo.setFiveZf("+" + fiveZfData + "%");
            }
            vo.setLoanable(stock2990.isLoanable);
            // zsu is shifted by 10000 and compared with 10000, so its sign picks the color. For
            // example, zsu 250 compares 10250 with 10000.
            vo.setFiveColor(PriceFormatter.getCompareColor(stock2990.zsu + 10000, 10000));
            // The net amount is drzjlr minus drzjlc, taken as an int. For example, 500 - 800 =
            // -300 is formatted with its own minus sign, while a non-negative result gets a "+"
            // prefix.
            int jd = stock2990.drzjlr - stock2990.drzjlc;
            String cjc = Functions.formatAmount((long) jd);
            if (!cjc.contains("-")) {
                cjc = "+" + cjc;
            }
            vo.setJe(cjc);
            vo.setJeColor(PriceFormatter.getSignColor(stock2990.drzjlr - stock2990.drzjlc));
            // Turnover text "--" is kept as it is; any other value gets a percent sign.
            String hsl = PriceFormatter.formatTurnover(stock2990.hs);
            if (hsl.trim().equals("--")) {
                vo.setHsl(hsl);
            } else {
                vo.setHsl(hsl + "%");
            }
            // The turnover color is a fixed value that depends on whether the current theme is
            // WHITE.
            if (AppConfig2.getInstance().lookFace == LookFace.WHITE) {
                vo.setHslColor(-10066330);
            } else {
                vo.setHslColor(-5655360);
            }
            stockList.add(vo);
        }
        reader.close();
        Message msg = null;
        // A nonzero field mask overrides the count check, so such replies always post what 2.
        if (askFieldsBit == 0) {
            if (count == 10) {
                msg = handler.obtainMessage(0, stockList);
            } else {
                msg = handler.obtainMessage(1, stockList);
            }
        } else {
            msg = handler.obtainMessage(2, stockList);
        }
        handler.sendMessage(msg);
    }

    /**
     * Sets up the three list titles (gainers, losers, turnover) and the index slots. If
     * loadCybIndexes returns null, two default codes are used with the names "三板做市" and "三板成指".
     * Otherwise every name starts as "--". In both cases indexNames ends with the "More" entry, so
     * its length is always indexCodes.size() + 1. An empty index list gives just ["更多"] and no
     * codes.
     */
    public MarketXinSanBanFragment() {
        this.marketType = 14;
        listTitles = new String[]{"涨幅榜", "跌幅榜", "成交榜"};
        this.extraTitles = null;
        this.indexCodes = new Vector();
        List<IndexItem> indexItems = SanbanDataManager.getInstance().loadCybIndexes();
        if (indexItems == null) {
            indexNames = new String[]{"三板做市", "三板成指", "更多"};
            this.indexCodes.add("SO899002");
            this.indexCodes.add("SO899001");
        } else {
            indexNames = new String[indexItems.size() + 1];
            for (int i = 0; i < indexItems.size(); i++) {
                IndexItem item = indexItems.get(i);
                indexNames[i] = "--";
                this.indexCodes.add(item.getIndexCode());
            }
            indexNames[indexItems.size()] = "更多";
        }
        this.indexGrids = new ArrayList();
        this.stockGroups = new ArrayList();
        com.nostra13.universalimageloader.b.c_2.a_2 configBuilder = new com.nostra13.universalimageloader.b.c_2.a_2();
        configBuilder.b = R.drawable.my_collection;
        configBuilder.c = R.drawable.my_collection;
        configBuilder.h = true;
        configBuilder.i = true;
        this.imageOptions = configBuilder.a();
        // initView calls size() on this list to set the column count of the shortcut grid, so it
        // must be non-null by then.
        this.topMenuItems = SanbanDataManager.getInstance().loadCybSanbanMenus();
        if (AppConfig.isSupportBjStockExchange()) {
            this.tabNames = new String[]{"挂牌公司", "创新层", "基础层", "做市交易", "集合竞价交易", "两网及退市", "优先股"};
        } else {
            this.tabNames = new String[]{"挂牌公司", "精选层", "创新层", "基础层", "连续竞价交易", "做市交易", "集合竞价交易", "两网及退市", "优先股"};
        }
        // The first tab is selected at the start. switchTab replaces it later.
        this.selectedTab = this.tabNames[0];
    }

    /**
     * Inflates the header and adds it as the list's first header view. topIndicator is added after
     * it as the second header, so the tabs sit below the index pager and scroll with the list.
     * hiddenIndicator comes from rootView and stays pinned. Each tab bar's listener copies
     * selection and scroll state onto the other bar.
     */
    @Override
    protected final void initView() {
    	
        super.initView();
        this.headerView = LayoutInflater.from(getActivity()).inflate(R.layout.market_xinsanban_head_layout, null);
        this.listView.addHeaderView(this.headerView);
    
        this.dividerView1 = this.headerView.findViewById(R.id.div_view1);
        this.dividerView2 = this.headerView.findViewById(R.id.div_view2);
        this.dividerView3 = this.headerView.findViewById(R.id.div_view3);

        this.headFuncGrid = (CustomGridView) this.headerView.findViewById(R.id.headFuncGrid);
        this.indexPager = (ViewPager) this.headerView.findViewById(R.id.vp_index);
        this.pageIndicator = (CirclePageIndicator) this.headerView.findViewById(R.id.cpi_index);
      
        this.headFuncGrid.setNotDrawDivider(true);
        this.headFuncGrid.setNumColumns(this.topMenuItems.size());
        this.headFuncAdapter = new TopFuncAdapter();
        this.headFuncGrid.setAdapter(this.headFuncAdapter);

        // The page count rounds up to whole pages of three slots. For example, 3 names give
        // (3+2)/3 = 1 page, and 5 names give 7/3 = 2 pages.
        int fragNum = (indexNames.length + 2) / 3;
        for (int index = 0; index < fragNum; index++) {
        	
            List<CustomGridView> list = this.indexGrids;
            final CustomGridView gridView = new CustomGridView(getActivity());
            gridView.setNumColumns(3);
            int padding = getResources().getDimensionPixelOffset(R.dimen.dip5);
            gridView.setPadding(padding, 0, 0, 0);
            gridView.setNotDrawDivider(true);
            // Each grid's adapter gets its page index, so it reads slots pageIndex*3 to
            // pageIndex*3+2.
            final IndexGridAdapter gridAdapter = new IndexGridAdapter(index);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
         	
            	//指数列表点击 
				@Override
				public final void onItemClick(AdapterView<?> parent,View view, int position, long id) {
					
                    // The "More" cell opens the market list screen for market id 2315. Every other
                    // cell opens the index it shows.
                    if (gridAdapter.isMoreCell(position)) {
                  
                        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
                        intent.putExtra("market_vo", new MarketVo("新三板指数", false, false, 2315));
                        startActivity(intent);
                    } else {
                        // Index data is kept in listData under key listTitles.length, one past the
                        // ranking lists. That entry is null after switchTab clears listData and
                        // before showStockList runs again.
                        ArrayList<MarketStockVo> xsb = listData.get(listTitles.length);
                        if (xsb == null) {
                            return;
                        }
                        // The absolute slot is page*3 + position. For example, page 1, position 0
                        // is slot 3.
                        MarketStockVo indexVo = xsb.get((gridAdapter.rowIndex * 3) + position);
                        
                        StockVo stockVo = new StockVo(indexVo.getStockName(), indexVo.getStockCode(), indexVo.getType(), indexVo.isLoanable());
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("stock_vo", stockVo);
                        StockNavigator.openStock(getActivity(), stockVo, bundle);
                        
                    }
                }
            });
            list.add(gridView);
        }

        this.indexPagerAdapter = new IndexPagerAdapter();
        this.indexPager.setAdapter(this.indexPagerAdapter);
        this.pageIndicator.setViewPager(this.indexPager);
        // The values 8 and 0 are View.GONE and View.VISIBLE. With no pages both the pager and the
        // dots are hidden. With one page only the dots are hidden.
        if (fragNum == 0) {
        	
            this.indexPager.setVisibility(8);
            this.pageIndicator.setVisibility(8);
        } else if (fragNum == 1) {
        	
            this.indexPager.setVisibility(0);
            this.pageIndicator.setVisibility(8);
        } else {
            this.pageIndicator.setVisibility(0);
            this.indexPager.setVisibility(0);
        }
      
        this.topIndicator = new USHKIndicatorLayout(getActivity());
        this.topIndicator.setShowTitle(false);
        this.listView.addHeaderView(this.topIndicator);
        this.hiddenIndicator = (USHKIndicatorLayout) this.rootView.findViewById(R.id.hide_indicator);
        this.hiddenIndicator.setShowTitle(false);
        
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener(){
        	
            @Override
			public final void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}

			// Once topIndicator's top reaches 0 or less, the pinned copy is shown and moved to the
			// saved offset and position. Otherwise it is hidden.
			@Override
			public final void onScroll(AbsListView absListView, int num, int num1, int num2) {
				
                if (topIndicator != null) {
                    scrollTop = topIndicator.getTop();
                }
                if (scrollTop <= 0) {
                    hiddenIndicator.setVisibility(View.VISIBLE);
                    // scrollToPositionWithOffset takes the offset first and the position second.
                    // The same order is used in both onScrolled callbacks.
                    hiddenIndicator.scrollToPositionWithOffset(selectedOffset, selectedPosition);
                } else {
                    hiddenIndicator.setVisibility(View.GONE);
                }
                
            }
        });
        this.topIndicator.setChilds(this.tabNames);
        
        //切换菜单的item监听，显示不同的item和数据 
        this.topIndicator.setIndexInter(new USHKIndicatorLayout.IndicatorListener() {
        	
            // Finds the index of the tapped tab name with a linear search; a name that is not
            // found leaves position at 0. It then switches the tab and selects the same index on
            // the pinned bar.
            @Override
			public final void onItemClick(String s) {
                int position = 0;
                int i = 0;
                while (true) {
                    if (i < tabNames.length) {
                        if (!tabNames[i].equals(s)) {
                            i++;
                        } else {
                            position = i;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                switchTab(s);
                hiddenIndicator.setSelected(position);
            }

      
            // Saves the scroll state so onScroll can restore it when the pinned bar appears, and
            // mirrors it onto the pinned bar right away.
            @Override
			public final void onScrolled(int position, int offset) {
				
                selectedPosition = position;
                selectedOffset = offset;
                hiddenIndicator.scrollToPositionWithOffset(offset, position);
            }
        });
        
        this.hiddenIndicator.setChilds(this.tabNames);
        this.hiddenIndicator.setIndexInter(new USHKIndicatorLayout.IndicatorListener() {
        
        	//切换菜单的item监听，显示不同的item和数据
            @Override
			public final void onItemClick(String s) {
			
                // The same search as in the top bar's listener. Here the top bar's selection is
                // updated before the tab is switched.
                int position = 0;
                int i = 0;
                while (true) {
                    if (i < tabNames.length) {
                        if (!tabNames[i].equals(s)) {
                            i++;
                        } else {
                            position = i;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                topIndicator.setSelected(position);
                switchTab(s);
            }

      
            // Saves the scroll state and mirrors the pinned bar's scroll onto the top bar, so both
            // bars stay lined up.
            @Override
			public final void onScrolled(int position, int offset) {
				
                selectedPosition = position;
                selectedOffset = offset;
                topIndicator.scrollToPositionWithOffset(offset, position);
            }
        });
        
    }
    
    /**
     * The page state is updated only while the fragment is visible to the user, not hidden and
     * active. onResume below uses the same condition.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !isHidden() && isActive()) {
            DzhApplication.updatePageState();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden() && isActive()) {
            DzhApplication.updatePageState();
        }
    }
    
    /**
     * On being shown, the page state is updated only if the fragment is already resumed.
     */
    @Override
    public final void onShown() {
        super.onShown();
        if (isResumed()) {
            DzhApplication.updatePageState();
        }
    }
    
    /**
     * Runs only for a non-null theme while the activity exists and is not finishing. BLACK and
     * WHITE set the grid selectors, the footer and the three divider colors. Any other theme value
     * refreshes the shortcut grid and the tab bars but leaves selectors, footer and dividers
     * unchanged.
     */
    @Override
    public final void changeLookFace(LookFace defaultLook) {
    	
        super.changeLookFace(defaultLook);
        if (defaultLook != null && getActivity() != null && !getActivity().isFinishing()) {
        	
            if(this.headFuncAdapter != null){
            	
            	headFuncAdapter.notifyDataSetChanged();
            	
            	switch (defaultLook) {
	            case BLACK:
            		if(this.headFuncGrid != null){
            			this.headFuncGrid.setSelector(R.drawable.theme_black_gridview_selected_bg);
            		}
            		break;
            	case WHITE:
            		if(this.headFuncGrid != null){
            			this.headFuncGrid.setSelector(R.drawable.theme_white_gridview_selected_bg);
            		}
            		break;
            	}
            }
            
            // The index grids get the same selector as the shortcut grid. The switch's continue
            // statements move on to the next grid.
            for (CustomGridView cus6 : this.indexGrids) {
                switch (defaultLook) {
                	case BLACK:
                		cus6.setSelector(R.drawable.theme_black_gridview_selected_bg);
                		continue;
                	case WHITE:
                		cus6.setSelector(R.drawable.theme_white_gridview_selected_bg);
                		continue;
                	default:
                		continue;
                }
            }
            
            if (this.hiddenIndicator != null) {
                this.hiddenIndicator.changeLookFace(defaultLook);
            }
            if (this.topIndicator != null) {
                this.topIndicator.changeLookFace(defaultLook);
            }
            
            switch (defaultLook) {
                case BLACK:
                	if (this.footerView != null) {
                		this.footerView.setBackgroundResource(R.drawable.market_hs_footer_bg_black);
                	}
                	if (this.dividerView1 != null) {
                		this.dividerView1.setBackgroundResource(R.color.back_color);
                	}
                	if (this.dividerView2 != null) {
                		this.dividerView2.setBackgroundResource(R.color.back_color);
                	}
                	if (this.dividerView3 != null) {
                		this.dividerView3.setBackgroundResource(R.color.back_color);
                	}
                	return;
                case WHITE:
                	
                	if (this.footerView != null) {
                		this.footerView.setBackgroundResource(R.drawable.market_hs_footer_bg_white);
                	}
                	if (this.dividerView1 != null) {
                		this.dividerView1.setBackgroundResource(R.color.color_dddd);
                	}
                	if (this.dividerView2 != null) {
                		this.dividerView2.setBackgroundResource(R.color.color_dddd);
                	}
                	if (this.dividerView3 != null) {
                		this.dividerView3.setBackgroundResource(R.color.color_dddd);
                	}
                	break;
            }
        }
    }
    
    /**
     * 切换tab
     */
    public final void switchTab(String s) {
        // Updates both tab bars and clears listData, including the index entry at key
        // listTitles.length. It then empties every list adapter and calls requestData, which
        // builds new 2990 packets from the new tab.
        this.selectedTab = s;
        this.hiddenIndicator.setType(this.selectedTab);
        this.topIndicator.setType(this.selectedTab);
        if (this.listData != null) {
            this.listData.clear();
        }
        if (!(this.listAdapters == null || this.listAdapters.length <= 0 || this.listAdapters == null)) {
            for (MarketListAdapter marketListAdapter : this.listAdapters) {
                marketListAdapter.setData(null, marketListAdapter);
            }
        }
        requestData();
    }
    
    @Override
    public final void requestData() {
    	
        // On the first call only, it adds the empty groups and shows placeholder index entries
        // built from indexNames and indexCodes, so the grid has named slots before any 2955 reply.
        // The "More" name is never used, because the loop runs over indexCodes only.
        super.requestData();
        if (this.stockGroups.size() == 0) {
        	
            for (int i = 0; i < listTitles.length; i++) {
            	
                ArrayList<MarketStockVo> list = new ArrayList<>();
                this.stockGroups.add(list);
            }

            if (this.indexCodes != null && this.indexCodes.size() > 0) {
            	
                ArrayList<MarketStockVo> itemList = new ArrayList<>();
                for (int i = 0; i < this.indexCodes.size(); i++) {
                    itemList.add(new MarketStockVo(indexNames[i], this.indexCodes.get(i), 0));
                }
                showStockList(itemList);
            }
        }
        
        // The refresh interval is in seconds, and 0 becomes 5. For example, an interval of 3 gives
        // a 3000 ms auto-request period.
        int requestSeconds = AppState.getInstance().refreshInterval;
        
        if (requestSeconds == 0) {
            requestSeconds = 5;
        }
        this.setAutoRequestPeriod(1000 * requestSeconds);
        
        // A new request is built on every call and replaces marketRequest. The identity checks in
        // the response, failure and timeout handlers then match only this newest request.
        this.marketRequest = buildRequest();
        this.marketRequest.label = "新三板----自动包  NioRequest";
        // The TRUE flag lets netException show a toast only if this request has had no reply,
        // failure or timeout yet.
        this.marketRequest.data = Boolean.TRUE;
        this.registRequestListener(this.marketRequest);
      
        // The request becomes the repeating auto request and is also sent at once. The ranking
        // list data is then requested and the loading view shown. handleResponse hides the loading
        // view once a reply with data arrives.
        this.setAutoRequest(this.marketRequest);
        this.sendRequest(this.marketRequest);
        
        this.requestListData();
        this.showLoading();
    }

    @Override
    public final void refresh() {
        super.refresh();
        requestData();
        if (isResumed()) {
            DzhApplication.updatePageState();
        }
    }
    
    
    /**
     * Builds one 2990 writer per list title, using MarketRankParams for the selected tab and that
     * title. Each holds the request id, the structure type byte, the sort field, the sort type, a
     * start position of 0 and a row count. One 2955 writer for the index codes goes in the last
     * slot, so with three titles the array holds four packets.
     */
    private PacketRequest buildRequest() {
    	
        PacketWriter writer[] = new PacketWriter[listTitles.length + 1];
        
        for (int i = 0; i < listTitles.length; i++) {
        	
            MarketRankParams params = new MarketRankParams(selectedTab, listTitles[i]);
            PacketWriter pw = new PacketWriter(2990);  //请求的数值
            pw.writeShort(params.requestId);
            pw.writeByte(params.requestType); //请求结构类型
            pw.write(params.sortId);  // 排序字段号
            pw.write(params.sortType);   // 排序类型
            pw.writeShort(0); //请求的首个股票位置, 第一页默认为0
            pw.writeShort(params.count); 
            pw.label = String.format(Locale.CHINESE, "市场-新三板-%s-%s,requestId:%d,requestType:%d,sortId:%d,sortType:%d,count:%d",
            		               params.tabName, params.listName,
                                   params.requestId, params.requestType, params.sortId, Byte.valueOf(params.sortType), params.count);
            writer[i] = pw;
        }
        
        PacketWriter pw2 = new PacketWriter(2955);

        // Request id 107 is what handleResponse checks for in the first field of a 2955 reply
        // before reading any entries.
        pw2.writeShort(107); // 2955的请求编号
        // 0 & 255 is simply 0. The second header field of the reply must also be 0.
        pw2.writeShort(0 & 255);
        // The whole code vector is written as the request's code list, so the reply can be matched
        // against indexCodes.
        pw2.write(indexCodes);
        pw2.label = "市场-新三板-指数-" + indexCodes;
        writer[listTitles.length] = pw2;
        
        PacketRequest pr = new PacketRequest(writer);
        return pr;
    }

    /**
     * Clears the data flag of the current auto request, then ignores a null response, a null body
     * or empty data; in those cases the loading view stays. Otherwise it dispatches on body type.
     * Parse errors are printed, and hideLoading always runs for a reply that has data.
     */
    @Override
    public void handleResponse(RequestHandle requstHandle, Response response) {
    
    	if (requstHandle == this.marketRequest) {
            requstHandle.setData(false);
        }
        ResponsePacket responsePacket = (ResponsePacket) response;
        
        if (responsePacket != null) {
        	
            ResponsePacket.ResponseBody responseBody = responsePacket.body;
            
            if(responseBody == null){
            	return;
            }
            
            if (responseBody.data != null && responseBody.data.length != 0) {
            	
                try {
                	
                    if (responseBody.type == 2955) {
                    	
                        PacketReader reader = new PacketReader(responseBody.data);
                        try {
                            // The 2955 header is two echo fields, one skipped short and the entry
                            // count. Entries are read only when the echo fields are 107 and 0;
                            // otherwise nothing is shown.
                            int n1 = reader.readShort();
                            int n2 = reader.readShort();
                            reader.readShort();
                            int count = reader.readShort();
                            ArrayList<MarketStockVo> xsbList = new ArrayList<>();

                            if (n1 == 107 && n2 == 0) {
                            	
                                for (int j = 0; j < count; j++) {
                                	
                                    MarketStockVo item = new MarketStockVo();
                               
                                    // Layout of each entry: code string, name string, decimal
                                    // byte, type byte, an int kept as zs, a skipped int, the
                                    // latest value, two skipped ints and the amount.
                                    String code = reader.readString();
                                    String name = reader.readString();
                                  
                                    item.setStockCode(code);
                                    item.setStockName(name);
                                  
                                    item.setDecl(reader.readByte());
                                    item.setType(reader.readByte());
                                  
                                    item.setZs(reader.readInt());
                                 
                                    reader.readInt();
                                    
                                    item.setZxData(reader.readInt());
                                    reader.readInt();
                                    reader.readInt();
                                    item.setCje(reader.readInt());
                                 
                                    item.setLoanable(false);
                                    xsbList.add(item);
                                }
                                int len = indexCodes.size();
                                int size = xsbList.size();
                                
                                // This runs only when the reply has fewer entries than indexCodes.
                                // size is the count before any insertion. At each position whose
                                // code does not match, a matching entry found later in the list is
                                // moved there; otherwise a placeholder built from indexNames and
                                // indexCodes is inserted.
                                if( size < len ){
                                	
                                	// Example: with indexCodes [A, B] and a reply of [B], k=0
                                	// finds no A later in the list and inserts a placeholder,
                                	// giving [A*, B]; k=1 then matches B. A reply with at least as
                                	// many entries as codes keeps the server's order.
                                	for (int k = 0; k < len; k++) {
                                     
                                        String code = indexCodes.get(k);
                                        
                                        if (xsbList.size() > k && code.equals(xsbList.get(k).code)) {
                                            continue;
                                        } else {    
                                            int found = -1;
                                            for (int m = k + 1; m < xsbList.size(); m++) {
                                                if (code.equals(xsbList.get(m).code)) {
                                                    found = m;
                                                    break;
                                                }
                                            }
                                            if (found >= 0) {
                                                xsbList.add(k, xsbList.remove(found));
                                            } else {
                                                xsbList.add(k, new MarketStockVo(indexNames[k], code, 0));
                                            }
                                        }
                                    }
                                }
                               
                                // showStockList appends the extra trailing entry for the "More"
                                // slot and refreshes the grids.
                                showStockList(xsbList);
                            }
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        // The reader is closed after the inner catch, so a parse error still
                        // closes it.
                        reader.close();
                    }
                    
                    //股票请求回包
                    if (responseBody.type == 2990) {
                        // Ranking replies are decoded and handed to the handler by parseStockList.
                        parseStockList(responseBody);
                    }
                } catch (Exception e2) {
                   
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
                } finally {
                    hideLoading();
                }
            }

        }
    }

    /**
     * Builds the ranking parameters for the selected tab and the tapped list title. The MarketVo
     * flag is true only for request ids 124 and 125. The sort field and sort type travel as extras
     * to the full list screen.
     */
    @Override
    public final void openMarketList(int i) {
    
        Bundle extras = new Bundle();
        String listName = listTitles[i];
       
        MarketRankParams params = new MarketRankParams(this.selectedTab, listName);
        
        MarketVo marketVo = new MarketVo(Functions.getMarketName(params.requestId), (params.requestId == 124 || params.requestId == 125), false, params.requestId);
    
        extras.putParcelable("market_vo", marketVo);
        extras.putInt("sequenceID", params.sortId);
        extras.putByte("SortType", params.sortType);
        Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    
    /**
     * Adds an empty MarketStockVo to the caller's list, so the list covers the "More" slot too.
     * For example, two index entries become three, matching three indexNames. The list is stored
     * under key listTitles.length and every grid adapter is refreshed.
     */
    private void showStockList(ArrayList<MarketStockVo> list) {
   
        list.add(new MarketStockVo());
        this.listData.put(listTitles.length, list);
    
        for (CustomGridView cus : this.indexGrids) {
            ((IndexGridAdapter) cus.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Shows the error toast only while the request is still marked TRUE, then clears the flag.
     * Repeated failures stay silent until requestData builds a new request.
     */
    @Override
    public void netException(RequestHandle requstHandle, Exception exception) {
    
        if (requstHandle == this.marketRequest) {
        	
            if (requstHandle.getData() == Boolean.TRUE) {
                showToast(R.string.request_data_exception);
            }
            requstHandle.setData(false);
        }
    }

    /**
     * Clearing the flag here means a later network exception for this request shows no toast.
     */
    @Override
    public void handleTimeout(RequestHandle requstHandle) {
    
        super.handleTimeout(requstHandle);
        if (requstHandle == this.marketRequest) {
            Boolean isTimeOut = true;
            requstHandle.setData(false);
        }
    }

    
    
    /**
     * Serves the prebuilt index grids as pager pages, using the same page count as initView.
     * getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager rebuild its
     * pages.
     */
    final class IndexPagerAdapter extends PagerAdapter {
    	
        private int pageState;

        private IndexPagerAdapter() {
            this.pageState = 0;
        }

        @Override
        public final int getCount() {
            return ((indexNames.length + 2) / 3);
        }

        @Override
        public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public final void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            arg0.removeView((CustomGridView) indexGrids.get(arg1));
        }

        /**
         * Re-adds the prebuilt grid for this page instead of inflating a new view. It refreshes
         * the grid's adapter and applies the current theme each time the page is created.
         */
        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int index) {
        	
            CustomGridView cgv = (CustomGridView) indexGrids.get(index);
            viewGroup.addView(cgv);
            ((BaseAdapter) cgv.getAdapter()).notifyDataSetChanged();
            cgv.changeLookFace(AppConfig2.getInstance().lookFace);
            return cgv;
        }

        @Override
        public final void notifyDataSetChanged() {
        	
            // Refreshes each grid's adapter before the pager itself, so rebuilt pages show current
            // data.
            for (int i = 0; i < indexGrids.size(); i++) {
            	
                ((BaseAdapter) ((CustomGridView) indexGrids.get(i)).getAdapter()).notifyDataSetChanged();
            }
            super.notifyDataSetChanged();
        }

        @Override
        public final int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * 顶部菜单栏适配器
     */
    final class TopFuncAdapter extends BaseAdapter {
    	
        private TopFuncAdapter() {
        }

        /**
         * One cell per topMenuItems entry. getView reuses convertView through a holder set as its
         * tag.
         */
        @Override
        public final int getCount() {
            return topMenuItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return topMenuItems.get(position);
        }

      
        @Override
        public final long getItemId(int i) {
            return i;
        }

      
        @Override
        public final View getView(int i, View convertView, ViewGroup parent) {
        	
        	TopFuncHolder holder;
        	
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.three_market_func_item, null);
                holder = new TopFuncHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.show_iv);
                holder.label = (TextView) convertView.findViewById(R.id.show_tv);
                convertView.setTag(holder);
            } else {
                holder = (TopFuncHolder) convertView.getTag();
            }
            
            // The click listener holds on to this item, so each cell opens its own item's call
            // URL.
            final TopMenuItem menuItem = topMenuItems.get(i);
           
            // Four known flag ids pick an icon. Any other id leaves the icon as inflated, or as it
            // was on the recycled view.
            if (menuItem.getFlag_id().equals("xsbsg")) {
                holder.icon.setImageResource(R.drawable.three_sbfx);
            } else if (menuItem.getFlag_id().equals("xsbyy")) {
                holder.icon.setImageResource(R.drawable.three_sbyy);
            } else if (menuItem.getFlag_id().equals("xsbzf")) {
                holder.icon.setImageResource(R.drawable.three_zfgp);
            } else if (menuItem.getFlag_id().equals("xsbgp")) {
                holder.icon.setImageResource(R.drawable.three_xjgp);
            }
            
            holder.label.setText(menuItem.getMenuname());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
				public final void onClick(View view) {
                    StockNavigator.openUrl(menuItem.getCallurl(), getActivity(), null);
                }
            });
            return convertView;
        }

        final class TopFuncHolder {
            ImageView icon;
            TextView label;
        }
    }

 
    final class IndexGridAdapter extends BaseAdapter {
    	
        int rowIndex;

        /**
         * pageIndex is the pager page. Every slot lookup adds pageIndex*3 to the grid position.
         */
        public IndexGridAdapter(int pageIndex) {
        	
            this.rowIndex = pageIndex;
        }

        /**
         * With marketType 14, which the constructor always sets, the count comes from indexNames
         * as min(length - page*3, 3). For example, 5 names give 3 cells on page 0 and 2 on page 1.
         * Other market types use the size of the stored list when it has entries.
         */
        @Override
        public final int getCount() {
        	
            ArrayList<MarketStockVo> xsbList = listData.get(listTitles.length);
            int rowCount = 3;
            
            if (marketType == 14) {
            	
                rowCount = Math.min((indexNames.length - (this.rowIndex * 3)), 3);
            } else {
            	
                if (xsbList != null && xsbList.size() > 0) {
                    rowCount = Math.min((xsbList.size() - (this.rowIndex * 3)), 3);
                } else {
                    rowCount = Math.min((indexNames.length - (this.rowIndex * 3)), 3);
                }
            }
            return rowCount;
        }

        /**
         * Returns the stored entry at i when index data exists, otherwise the name at i.
         */
        @Override
        public final Object getItem(int i) {
            ArrayList<MarketStockVo> xsb = listData.get(listTitles.length);
            if (xsb != null && xsb.size() > 0) {
                return xsb.get(i);
            }
            return indexNames[i];
        }

        @Override
        public final long getItemId(int i) {
            return 0;
        }

        /**
         * True only on the last page, at the slot of the final indexNames entry. For example, 5
         * names give 2 pages, and page 1, position 1 is slot 3+1 = 4 = 5-1.
         */
        final boolean isMoreCell(int i) {
        	
            int rowCount = (indexNames.length + 2) / 3;
            return marketType == 14 && this.rowIndex == rowCount + (-1) && (this.rowIndex * 3) + i == indexNames.length - 1;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            View view;
            IndexGridHolder holder;
            
            // The layout is picked by isMoreCell when the view is inflated. Only the holder fields
            // for that layout are filled: textView and arrowImage for the "More" cell,
            // leftIndicator and indexView for an index cell.
            if (convertView == null) {
                holder = new IndexGridHolder();
                if (isMoreCell(position)) {
                	
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.market_index_grid_item_ggt, null);
                    holder.textView = (TextView) view.findViewById(R.id.hkt_text);
                    holder.arrowImage = (ImageView) view.findViewById(R.id.hkt_right_image);
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.market_new_index_grid_item, null);
                    holder.leftIndicator = view.findViewById(R.id.left_indicator);
                    holder.indexView = (MarketIndexAutoScaleView) view.findViewById(R.id.index_view);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (IndexGridHolder) convertView.getTag();
            }
            
            // The "More" cell's text color and arrow image depend on whether the theme is WHITE.
            if (isMoreCell(position)) {
                if (lookFace == LookFace.WHITE) {
                	holder.textView.setTextColor(-12686651);
                    holder.arrowImage.setImageResource(R.drawable.arrow_right_hk_w);
                } else {
                    holder.textView.setTextColor(-1117193);
                    holder.arrowImage.setImageResource(R.drawable.hk_queue_more);
                }
                holder.textView.setText("更多");
            } else {
            	
                // Each index cell first shows a themed "--" name and a gray price. These stay
                // until index data exists in listData.
                Resources resources = getActivity().getResources();
                holder.indexView.setNameColor(resources.getColor(lookFace == LookFace.WHITE ? R.color.theme_white_market_list_item_stock_name : R.color.color_f7f8fd));
                holder.indexView.setName("--");
                holder.indexView.setPriceColor(-7829368);
                ArrayList<MarketStockVo> list = listData.get(listTitles.length);
                if (list != null && list.size() > 0) {
                    // The absolute slot is position + page*3, the same mapping the click listener
                    // uses.
                    MarketStockVo indexVo = list.get(position + (this.rowIndex * 3));
                    holder.leftIndicator.setBackgroundResource(indexVo.getResForMarketIndexIndicator());
                    MarketIndexAutoScaleView indexView = holder.indexView;
                    String name = indexVo.getStockName();
                    String price = indexVo.getZx();
                    String change = indexVo.getZd();
                    String changePercent = indexVo.getZf();
                    // The view's fields are set directly, and postInvalidate asks for a redraw
                    // with the new values.
                    indexView.name = name;
                    indexView.price = price;
                    indexView.change = change;
                    indexView.changePercent = changePercent;
                    indexView.postInvalidate();
                    // The price color comes from the entry itself and replaces the gray default.
                    holder.indexView.setPriceColor(indexVo.getColor());
                }
            }
            return view;
        }

        final class IndexGridHolder {
            MarketIndexAutoScaleView indexView;
            ImageView arrowImage;
            View leftIndicator;
            TextView textView;
        }
    }
}
