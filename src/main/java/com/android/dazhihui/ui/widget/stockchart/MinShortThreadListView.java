/*
 * Shows a short list of short-thread items under the minute chart, fetched over the packet
 * protocol only once a holder whose stock is SH000001 is attached. setHolder calls requestData,
 * which builds a 3205 request, sends it through requestAdapter and, if the hour is below 15, also
 * registers it for automatic re-sending. requestAdapter routes replies back to handleResponse,
 * which decodes 2977, 3205 or 2976 bodies into the shared shortThreads list that the adapter
 * renders, then shows the footer and header only while that list has items. release stops the auto
 * request and empties the list.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSwitches;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.ShortThreadListAdapter;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MinShortThreadListView extends NoScrollListView implements
		AdapterView.OnItemClickListener, ResponseListener {
	/**
	 * handleResponse tells replies apart by comparing the answering handle with these two fields
	 * by identity; initialRequest is the one built and sent by requestData.
	 */
	private PacketRequest initialRequest, loadMoreRequest;
	private ShortThreadListAdapter adapter;
	/**
	 * Passed to requestAdapter.setAutoRequestPeriod as the re-send interval for the auto request.
	 */
	private int refreshPeriod = 5000;
	/**
	 * Written as a short into the 3205 request as the number of items asked for.
	 */
	private int requestCount = 10;
    MinChartContainer holder;
	/**
	 * Shared with the adapter through setListDatas in initView, so handleResponse edits this same
	 * list in place and then calls adapter.refresh instead of handing over a new list.
	 */
	private List<ShortThreadVo> shortThreads = new ArrayList<ShortThreadVo>();
	/**
	 * Forwards each callback to this view's ResponseListener methods, so replies, errors and
	 * timeouts for requests sent through it end up in handleResponse, netException and
	 * handleTimeout.
	 */
	RequestAdapter requestAdapter = new RequestAdapter() {
		@Override
		public final void handleResponseEx(RequestHandle requestHandle,
				Response response) {
			MinShortThreadListView.this.handleResponse(requestHandle, response);
		}

		@Override
		public final void netExceptionEx(RequestHandle requesthandle,
				Exception exception) {
			MinShortThreadListView.this.netException(requesthandle, exception);
		}

		@Override
		public final void handleTimeoutEx(RequestHandle requestHandle) {
			MinShortThreadListView.this.handleTimeout(requestHandle);
		}
	};

	private int maxItems = 4;
	/**
	 * Set from the first int of each decoded reply; stays -1 until a reply is decoded.
	 */
	private int nextPosition = -1;
	/**
	 * Set by requestData and cleared by a reply for one of the two request handles, a null
	 * response, a network error or a timeout.
	 */
	private boolean requesting = false;

	private String stockCode;
	private String stockName;
	private TextView moreFooter;

 

	public MinShortThreadListView(Context context) {
		super(context);
		initView();
	}

	public MinShortThreadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MinShortThreadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MinShortThreadListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}

    /**
     * Attaching the holder is what lets requestData go ahead: the call made from initView runs
     * while holder is still null and returns at once.
     */
    public void setHolder(MinChartContainer holder) {
        this.holder = holder;
		requestData();
    }
	List<SelfStock> selfStocks = null;
	/**
	 * Filled in initView with the codes of self-selected stocks whose type is 1.
	 */
	Vector<String> selfStockCodes = new Vector<String>();
	private TextView headerView;

	private void initView() {
		setOnItemClickListener(this);
		selfStocks = SelfSelectedStockManager.getInstance()
				.getSelfStockVector();
		for (int i = 0; i < selfStocks.size(); i++) {
			if (selfStocks.get(i).type == 1) {
				selfStockCodes.add(selfStocks.get(i).getStockCode());
			}
		}
		// Resets paging state and the list so every constructor starts with no items and nothing
		// pending.
		nextPosition = -1;
		requesting = false;
		if (shortThreads != null)
			shortThreads.clear();
		requestData();
		moreFooter = new TextView(getContext());
		moreFooter
				.setHeight((int) getResources().getDimension(R.dimen.dip40));
		moreFooter.setText("查看更多");
		moreFooter.setGravity(Gravity.CENTER);
		moreFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addFooterView(moreFooter);
		// The footer starts hidden and becomes visible only after handleResponse leaves a
		// non-empty list.
		moreFooter.setVisibility(GONE);
		moreFooter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK, for example when the view was built with the application
				// context.
				if (!(getContext() instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.setClass(getContext(), ShortThreadListActivity.class);
				getContext().startActivity(intent);
				Functions.recordUserAction("", 20468);
			}
		});

		headerView = new TextView(getContext());
		// A one-pixel header used as a themed strip above the items; onItemClick subtracts the
		// header count so row positions still map to list indices.
		headerView.setHeight(1);
		addHeaderView(headerView);
		headerView.setVisibility(GONE);
 
		adapter = new ShortThreadListAdapter(getContext());
		adapter.setListDatas(shortThreads);
		setAdapter(adapter);
		// Runs last because applyTheme touches the adapter, the header and the footer, which all
		// exist only from here on.
		applyTheme(AppConfig2.getInstance().lookFace);
	}

	/**
	 * 发起请求*
	 */
	final void requestData() {
        // Returns without sending when no holder is set or the holder's stock is not SH000001.
        if (holder == null) {
			return;
		}
        // Only requested for the Shanghai composite index
        if (!"SH000001".equalsIgnoreCase(holder.getStockVo() != null ? holder.getStockVo().getCode() : "")) {
			return;
		}

		Functions.debugTrace();
		requesting = true;
		int flags = ShortThreadSwitches.getInstance().buildFlags(false);

		// Request body, in this order: the byte 3, the int -1, the item count (10) as a short,
		// then the switch flags from ShortThreadSwitches.
		PacketWriter writer = new PacketWriter(3205);
		writer.writeByte(3);
		writer.writeInt(-1);
		writer.writeShort(requestCount);
		writer.writeInt(flags);

		initialRequest = new PacketRequest(writer);
		initialRequest.label = "MinShortThreadListView 3205 or 2976----自动包  mAutoRequest";
		requestAdapter.registRequestListener(initialRequest);
		requestAdapter.setAutoRequestPeriod(refreshPeriod);
		requestAdapter.sendRequest(initialRequest);
		// The request is always sent once, but it is kept as the auto request only when
		// Functions.getCurrentHour returns less than 15; from hour 15 on, the list loads just
		// once.
		if (Functions.getCurrentHour() < 15) {
			requestAdapter.setAutoRequest(initialRequest);
		}
	}


	/**
	 * Dispatches first on which handle answered, then on the body type. For the initial request
	 * the list is cleared and refilled; for the load-more request the new items are added after
	 * the existing ones. A null response only resets requesting and returns, leaving the footer
	 * and header as they were.
	 */
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		if (requestHandle == initialRequest) {
			ResponsePacket resp = (ResponsePacket) response;
			if (resp == null) {
				requesting = false;
				return;
			}
			ResponsePacket.ResponseBody body = resp.body;
			if (body.type == 2977) {
				// 2977 layout: nextPosition as a little-endian int, a second int that is skipped,
				// an unsigned short item count, then that many items, each read by decode2977.
				byte[] listBuffer = body.data;
				shortThreads.clear();
				// An empty or null body still leaves the list cleared, so the view shows nothing
				// until the next reply.
				if (listBuffer != null && listBuffer.length != 0) {
					PacketReader reader = new PacketReader(listBuffer);
					try {
						nextPosition = reader.readIntLE();
						reader.readIntLE();
						int length = reader.readUnsignedShort();
						for (int i = 0; i < length; i++) {
							ShortThreadVo shortThreadVo = new ShortThreadVo();
							shortThreadVo.decode2977(reader);
							// Inserting at index 0 reverses the packet order: items A, B, C arrive
							// and are shown as C, B, A.
							shortThreads.add(0, shortThreadVo);
						}

					} catch (Exception e) {
						// A failure part way through decoding keeps the items already added, and
						// the list is still refreshed with them.
						ThrowableExtension.printStackTrace(e);
					}
					reader.close();
				}
				adapter.refresh();
			} else if (body.type == 3205) {
				byte[] listBuffer = body.data;
				shortThreads.clear();
				if (listBuffer != null && listBuffer.length != 0) {
					PacketReader reader = new PacketReader(listBuffer);
					try {
						// A 3205 body carries one leading byte before the same header as 2977.
						reader.readByte();
						nextPosition = reader.readIntLE();
						reader.readIntLE();
						int length = reader.readUnsignedShort();
						for (int i = 0; i < length; i++) {
							ShortThreadVo shortThreadVo = new ShortThreadVo();
							shortThreadVo.decode3205(reader);
							shortThreads.add(0, shortThreadVo);
						}

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					reader.close();
				}
				adapter.refresh();
			} else if (body.type == 2976) {
				byte[] listBuffer = body.data;
				shortThreads.clear();
				// Unlike the 2977 and 3205 branches, only null is tested here, not an empty body.
				if (listBuffer != null) {
					PacketReader reader = new PacketReader(listBuffer);
					try {
						// skip 14 leading short fields
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						// After the 14 shorts, 28 bytes in all, the header has the same layout as
						// in 2977.
						nextPosition = reader.readIntLE();
						reader.readIntLE();
						int length = reader.readUnsignedShort();
						for (int i = 0; i < length; i++) {
							ShortThreadVo shortThreadVo = new ShortThreadVo();
							shortThreadVo.decode2976(reader);
							// Items decoded from 2976 are labelled with this view's stockCode and
							// stockName when those are set; otherwise the packet's values are kept.
							if (stockCode != null) {
								shortThreadVo.code = stockCode;
							}
							if (stockName != null) {
								shortThreadVo.name = stockName;
							}
							shortThreads.add(0, shortThreadVo);
						}

					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					reader.close();
				}
				adapter.refresh();
			}
			requesting = false;
		} else if (requestHandle == loadMoreRequest) {
			ResponsePacket resp = (ResponsePacket) response;
			if (resp == null) {
				requesting = false;
				return;
			}
			ResponsePacket.ResponseBody body = resp.body;
			if (body.type == 2977) {
				byte[] listBuffer = body.data;
				if (listBuffer != null && listBuffer.length != 0) {
					PacketReader reader = new PacketReader(listBuffer);
					try {
						nextPosition = reader.readIntLE();
						reader.readIntLE();
						int length = reader.readUnsignedShort();
						// p is fixed before the loop, so every new item goes in at the same index:
						// with 3 items present and a batch A, B, the list becomes old1, old2,
						// old3, B, A, which keeps each batch reversed like the initial load but
						// places it after the older items.
						int p = shortThreads.size();
						for (int i = 0; i < length; i++) {
							ShortThreadVo shortThreadVo = new ShortThreadVo();
							shortThreadVo.decode2977(reader);
							shortThreads.add(p, shortThreadVo);
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					reader.close();
				}
				adapter.refresh();
			} else if (body.type == 3205) {
				byte[] listBuffer = body.data;
				if (listBuffer != null && listBuffer.length != 0) {
					PacketReader reader = new PacketReader(listBuffer);
					try {
						reader.readByte();
						nextPosition = reader.readIntLE();
						reader.readIntLE();
						int length = reader.readUnsignedShort();
						int p = shortThreads.size();
						for (int i = 0; i < length; i++) {
							ShortThreadVo shortThreadVo = new ShortThreadVo();
							shortThreadVo.decode3205(reader);
							shortThreads.add(p, shortThreadVo);
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					reader.close();
				}
				adapter.refresh();
			} else if (body.type == 2976) {
				byte[] listBuffer = body.data;
				if (listBuffer != null) {
					PacketReader reader = new PacketReader(listBuffer);
					try {
						// skip 14 leading short fields
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						reader.readUnsignedShort();
						nextPosition = reader.readIntLE();
						reader.readIntLE();
						int length = reader.readUnsignedShort();
						int p = shortThreads.size();
						for (int i = 0; i < length; i++) {
							ShortThreadVo shortThreadVo = new ShortThreadVo();
							shortThreadVo.decode2976(reader);
							if (stockCode != null) {
								shortThreadVo.code = stockCode;
							}
							if (stockName != null) {
								shortThreadVo.name = stockName;
							}
							shortThreads.add(p, shortThreadVo);
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
					reader.close();
				}
				adapter.refresh();
			}
			requesting = false;
		}

		// Also reached when the handle matches neither request; the footer and header are shown
		// exactly when the list has items.
		if (shortThreads.size() == 0) {
			moreFooter.setVisibility(GONE);
		} else {
			moreFooter.setVisibility(VISIBLE);
		}
		if (shortThreads.size() == 0) {
			headerView.setVisibility(GONE);
		} else {
			headerView.setVisibility(VISIBLE);
		}
	}

	@Override
	public void netException(RequestHandle requesthandle, Exception exception) {
		// Errors and timeouts only clear the flag; the current list and any auto request are left
		// as they are.
		requesting = false;
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		requesting = false;
	}

	/**
	 * BLACK and WHITE set the list background, divider and header colours, while any other value,
	 * null included, keeps them; the footer text takes the black-theme colour only for BLACK and
	 * the white-theme colour otherwise.
	 */
	protected final void applyTheme(LookFace lookFace) {
		adapter.notifyDataSetChanged();
		if (lookFace != null) {
			switch (lookFace) {
			case BLACK:
				setBackgroundColor(0xff11141a);
				setDivider(new ColorDrawable(0xff1d2029));
				setDividerHeight(1);
				headerView.setBackgroundColor(0xff1b2027);
				break;
			case WHITE:
				setBackgroundColor(0xffffffff);
				setDivider(new ColorDrawable(0xffe5e5e5));
				setDividerHeight(1);
				headerView.setBackgroundColor(0xfff0f0f0);
				break;
			default:
				break;
			}
		}
		moreFooter
				.setTextColor(getResources()
						.getColor(
								lookFace == LookFace.BLACK ? R.color.min_tab_txt_theme_black
										: R.color.min_tab_txt_theme_white));
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the one-pixel header, so it is subtracted; the bounds check also drops
		// clicks on the footer, whose index comes out equal to the list size.
		int index = position - getHeaderViewsCount();
		if (index >= 0 && index < shortThreads.size()) {
			// Only the item's code is passed on; the chart is opened with an empty name and type
			// 1.
			StockVo stockVo = new StockVo("", shortThreads.get(index).code, 1,
					false);
			Bundle bundle = new Bundle();
			bundle.putParcelable("stock_vo", stockVo);
			StockNavigator.openStockChart(getContext(), stockVo, bundle);
		}
	}

	/**
	 * Stops the auto request and drops initialRequest and the other queued requests before
	 * clearing the list and hiding the footer.
	 */
	public final void release() {
		String code = (holder != null && holder.getStockVo() != null ? holder
				.getStockVo().getCode() : "");
		Functions.debugTrace();
		requestAdapter.stop();
		requestAdapter.removeRequest(initialRequest);
		requestAdapter.clearRequest();
		shortThreads.clear();
		adapter.notifyDataSetChanged();
		moreFooter.setVisibility(GONE);
	}
}
