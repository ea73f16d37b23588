/*
 * Looks up stocks as the user types. Each text edit sends a query packet through NetworkManager,
 * and handleResponse parses the reply into parallel arrays of codes, names, display codes, market
 * ids and flags. SearchHandler then applies those arrays to the list on the looper that created
 * it. The arrays are replaced as a set and shared by the handler, the adapter and onItemClick,
 * which reports the tapped row to OnStockSelectedListener. onViewCreated must run before any reply
 * arrives, since it creates resultHandler and the list's listeners.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.KeyboardHelper3;
import com.android.dazhihui.util.Functions;

public class SearchStockFragment extends BaseFragment implements  TextWatcher, AdapterView.OnItemClickListener{
	//声明接口变量
	OnStockSelectedListener stockSelectListener;
	/**
	 * Notified with the row count after each list update.
	 */
	OnCountChangedListener countListener;
	//私有变量
	private SearchHandler resultHandler;
	private SearchResultAdapter resultAdapter;
	private int searchMode;
	/**
	 * Starts at 3, the value that lets a single-quote reply update the list and lets row taps be
	 * reported.
	 */
	private int searchType = 3;
	private int textColor;
	private int screenWidth;
	private int screenHeight;
	private float density;
	private CharSequence keyword;
	private View rootView;
	private SelfSelectedStockManager selfStockManager;
	//上证指数和深证指数
	private static String szIndexCode = "SZ399001";
	private static String shIndexCode = "SH000001";
	private float scaleFactor;
	private float textSize;
	private ListView listView;
	/**
	 * Parallel arrays indexed by row; each parse branch reallocates all of them to one length.
	 * pinyinAbbrs holds the display form of each code and sets the row count.
	 */
	private String[] pinyinAbbrs;
	private int[] marketIds;
	private String[] stockNames;
	private String[] stockCodes;
	private String[] tempCodes;
	private boolean[] selfFlags;
	/**
	 * Set only by the 2939 reply from its final byte; other replies leave every entry false.
	 */
	private boolean[] extraFlags;
	private String lastQuery = "";
	private boolean pendingSearch = false;
	private long lastInputTime = 0;


	EditText searchEdit;
	KeyboardHelper3 touchController;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_stock, container, false);
		listView = (ListView) rootView.findViewById(R.id.searchstock_listview);
		return rootView;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		resultHandler = new SearchHandler(Looper.myLooper());
		textColor = getResources().getColor(R.color.theme_white_self_stock_label_name);
		screenWidth = AppConfig2.getInstance().screenWidth;
		screenHeight = AppConfig2.getInstance().screenHeight;
		// Integer arithmetic before the cast: a 1080-pixel width gives 108000 / 320 = 337, not
		// 337.5, so textSize becomes 15 * 337 / 100 = 50.55.
		scaleFactor = (float) (screenWidth * 100 / 320);
		textSize = 15.0f * scaleFactor / 100.0f;
		density = getResources().getDisplayMetrics().density;
		selfStockManager = SelfSelectedStockManager.getInstance();
		listView.setOnItemClickListener(this);
		listView.setOnTouchListener( new View.OnTouchListener() {

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				// touchController must be assigned before the list is touched; returning false
				// lets the list still scroll and take clicks.
				touchController.hideKeyboardView();
				touchController.hideInput();
				return false;
			}
		});
	}

	/**
	 * 发送股票查询请求
	 */
	private void requestStockQuote(String stock){
		PacketWriter writer = new PacketWriter(2939);
		// The query is upper-cased and kept in lastQuery, so typing "sh6" sends "SH6".
		lastQuery = stock.toUpperCase();
		writer.writeString(lastQuery);
		PacketRequest request = new PacketRequest(writer);
		request.setListener(this);
		NetworkManager.getInstance().sendRequest(request);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
		byte[] data = body.data;
		int funcId = body.funcId;
		if (data != null) {
			// An empty 2939 reply posts message 2, which SearchHandler ignores, so the current
			// rows stay on screen.
			if (data.length == 0 && funcId == 2939) {
				Message msg = Message.obtain(resultHandler, 2);
				resultHandler.sendMessage(msg);
				return;
			}
			PacketReader reader = new PacketReader(data);
			// Snapshot restored in the catch block, so a reply that fails halfway never leaves
			// arrays of different lengths, such as names resized to 5 while codes still hold 3.
			String[] oldCodes = stockCodes, oldNames = stockNames, oldPinyin = pinyinAbbrs, oldTemp = tempCodes;
			int[] oldMarkets = marketIds;
			boolean[] oldSelf = selfFlags, oldExtra = extraFlags;
			try {
				if (funcId == 2955) {

					// Three leading unsigned shorts are skipped before the record count; each
					// record is code, name, a skipped byte, the market byte and six skipped
					// little-endian ints.
					reader.readUnsignedShort();
					reader.readUnsignedShort();
					reader.readUnsignedShort();
					int stockSize = reader.readUnsignedShort();
					stockCodes = new String[stockSize];
					pinyinAbbrs = new String[stockSize];
					marketIds = new int[stockSize];
					stockNames = new String[stockSize];
					selfFlags = new boolean[stockSize];
					extraFlags = new boolean[stockSize];
					for (int i = 0; i < stockSize; i++) {
						stockCodes[Math.abs(i + 0)] = reader.readString();
						stockNames[Math.abs(i + 0)] = reader.readString();
						reader.readByte();
						int marketId = reader.readByte();
						marketIds[i] = marketId;

						reader.readIntLE();
						reader.readIntLE();
						reader.readIntLE();
						reader.readIntLE();
						reader.readIntLE();
						reader.readIntLE();

						selfFlags[Math.abs(i + 0)] = SelfSelectedStockManager.getInstance().exitSelfStock(stockCodes[(Math.abs(i + 0))]);
						pinyinAbbrs[(Math.abs(i + 0))] = Functions.getDisplayCode(stockCodes[Math.abs(i + 0)]);
					}
					// This branch does not return, so after message 1 it also reaches the close
					// and message 2 below.
					Message msg = Message.obtain(resultHandler, 1);
					resultHandler.sendMessage(msg);
				}

				// 2943
				else if (funcId == 2943) {
					// Each record is code, name and market byte; count rises on every record, so
					// it ends equal to size and the copies below move all rows.
					int size = reader.readUnsignedShort();
					String[] tempNames = new String[size];
					String[] tempPinyin = new String[size];
					tempCodes = new String[size];
					int[] tempMarkets = new int[size];
					boolean[] tempSelf = new boolean[size];
					int count = 0;
					for (int i = 0; i < size; i++) {


						String code = reader.readString();
						String name = reader.readString();
						int marketId = reader.readByte();

						tempCodes[count] = code;
						tempNames[count] = name;
						tempPinyin[count] = Functions.getDisplayCode(tempCodes[count]);
						tempSelf[count] = SelfSelectedStockManager.getInstance().exitSelfStock(tempCodes[count]);
						tempMarkets[count] = marketId;
						count++;
					}

					stockNames = new String[count];
					pinyinAbbrs = new String[count];
					marketIds = new int[count];
					stockCodes = new String[count];
					selfFlags = new boolean[count];
					// Reallocated to the same length to stay aligned, though this reply sets none
					// of it.
					extraFlags = new boolean[count];
					System.arraycopy(tempNames, 0, stockNames, 0, count);
					System.arraycopy(tempPinyin, 0, pinyinAbbrs, 0, count);
					System.arraycopy(tempMarkets, 0, marketIds, 0, count);
					System.arraycopy(tempCodes, 0, stockCodes, 0, count);
					System.arraycopy(tempSelf, 0, selfFlags, 0, count);
					Message msg = Message.obtain(resultHandler, 1);
					resultHandler.sendMessage(msg);
					reader.close();
					return;
				}

				else if (funcId == 2939) {
					// One record fills a one-row result, followed by skipped fields and a final
					// flag byte.
					String code = reader.readString();
					String name = reader.readString();
					int marketId = reader.readByte();
					tempCodes = new String[1];
					tempCodes[0] = code;
					stockNames = new String[1];
					pinyinAbbrs = new String[1];
					marketIds = new int[1];
					stockCodes = new String[1];
					selfFlags = new boolean[1];
					extraFlags = new boolean[1];
					stockNames[0] = name;
					stockCodes[0] = code;
					marketIds[0] = marketId;
					pinyinAbbrs[0] = Functions.getDisplayCode(code);
					selfFlags[0] = SelfSelectedStockManager.getInstance().exitSelfStock(code);


					reader.readByte();
					reader.readUnsignedShort();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					int flag = reader.readByte();
					extraFlags[0] = flag == 1;
					// A nonzero searchMode or a searchType of 3 shows the row and returns;
					// otherwise control falls to the close and message 2 with no list update.
					if (searchMode != 0) {
						Message msg = Message.obtain(resultHandler, 1);
						resultHandler.sendMessage(msg);
						reader.close();
						return;
					}

					try {

						if (searchType == 3) {
							Message msg = Message.obtain(resultHandler, 1);
							resultHandler.sendMessage(msg);
							reader.close();
							return;
						}

					} catch (Exception e) {
						Message msg = Message.obtain(resultHandler, 1);
						resultHandler.sendMessage(msg);
					}

				}


			} catch (Exception e) {
				// On any parse error the earlier arrays come back and message 2 is posted, so the
				// list keeps its previous rows.
				e.printStackTrace();
				stockCodes = oldCodes;
				stockNames = oldNames;
				pinyinAbbrs = oldPinyin;
				tempCodes = oldTemp;
				marketIds = oldMarkets;
				selfFlags = oldSelf;
				extraFlags = oldExtra;
			}

			reader.close();
			Message msg = Message.obtain(resultHandler, 2);
			resultHandler.sendMessage(msg);
		}

	}

	/**
	 * Keeps its own references to the fragment's arrays; SearchHandler swaps in the new set before
	 * notifying, so the row count follows the latest pinyinAbbrs.
	 */
	final class SearchResultAdapter extends BaseAdapter {
		String[] pinyinAbbrs;
		String[] stockNames;
		String[] stockCodes;
		boolean[] selfFlags;
		private LayoutInflater inflater;
		int[] marketIds;

		public SearchResultAdapter(String[] pinyinAbbrs, String[] stockNames, boolean[] selfFlags,String[] stockCodes,int[] marketIds) {
			this.pinyinAbbrs = pinyinAbbrs;
			this.stockNames = stockNames;
			this.stockCodes = stockCodes;
			this.selfFlags = selfFlags;
			this.inflater = LayoutInflater.from(getContext());
			this.marketIds = marketIds;
		}

		@Override
		public final int getCount() {
			return pinyinAbbrs.length;
		}

		@Override
		public final Object getItem(int position) {
			return pinyinAbbrs[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view stores a ViewHolder in its tag, and a reused view
			// reads it back instead of looking up its children again.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.profit_stocks_lv_item, null);
				holder = new ViewHolder();
				holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.codeView.setText(pinyinAbbrs[position]);
			holder.nameView.setText(stockNames[position]);
			return convertView;
		}

		final class ViewHolder {
			TextView codeView;
			TextView nameView;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Stores the text for afterTextChanged, which Android calls after this method for the same
		// edit.
		this.pendingSearch = false;
		this.keyword = s;
	}

	@Override
	public void afterTextChanged(Editable s) {

		pendingSearch = true;
		lastInputTime = System.currentTimeMillis();
		// Each non-empty edit sends a request at once; clearing the field sends nothing and leaves
		// the old rows.
		if (keyword.length() > 0) {
			// Shortcuts: "03" queries the Shanghai index code and "04" the Shenzhen one instead of
			// the typed text.
			if (keyword.toString().equals("03")) {
				requestStockQuote(shIndexCode);
				return;
			}
			if (keyword.toString().equals("04")) {
				requestStockQuote(szIndexCode);
				return;
			}
			requestStockQuote(keyword.toString());
		}
	}

	@Override
	public final void setActivityCallback(LookFace lookFace) {
		super.setActivityCallback(lookFace);
		if (lookFace != null) {
			switch (lookFace) {
				case BLACK:
					break;
				case WHITE:
					break;
			}
		}
	}


	/**
	 * 搜索结果处理
	 */
	final class SearchHandler extends Handler {


		public SearchHandler(Looper looper) {
			super(looper);
		}

		/**
		 * 处理消息
		 *
		 * @param msg
		 */
		@Override
		public final void handleMessage(Message msg) {
			// Only message 1 changes the list; other codes such as 2 pass through unhandled.
			if (msg.what == 1) {
				// The first result creates the adapter; later ones reuse it with the new arrays.
				if (resultAdapter == null) {
					resultAdapter = new SearchResultAdapter(pinyinAbbrs, stockNames, selfFlags,stockCodes,marketIds);
					listView.setAdapter(resultAdapter);
				} else {
					SearchResultAdapter adapter = resultAdapter;
					String[] codes = pinyinAbbrs;
					String[] names = stockNames;
					boolean[] flags = selfFlags;
					String[] stockCodes = SearchStockFragment.this.stockCodes;
					int[] ids = marketIds;
					adapter.pinyinAbbrs = codes;
					adapter.stockNames = names;
					adapter.selfFlags = flags;
					adapter.stockCodes = stockCodes;
					adapter.marketIds = ids;
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}
				if (countListener != null) {
					countListener.onCountChanged(pinyinAbbrs.length);
				}


			}
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {

	}

	@Override
	public void netException(RequestHandle requestHandle, Exception e) {

	}

	public interface OnStockSelectedListener {
		void onStockSelected(String stockName, String stockCode, int marketId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the fragment's arrays, which match the rows shown after the last
		// update.
		if (searchType == 3 && stockSelectListener != null) {
			stockSelectListener.onStockSelected(stockNames[position], stockCodes[position], marketIds[position]);
		}
	}


	public interface OnCountChangedListener {
		void onCountChanged(int count);
	}
}
