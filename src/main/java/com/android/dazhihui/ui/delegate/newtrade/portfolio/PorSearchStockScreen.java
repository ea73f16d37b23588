/*
 * Lets the user search for a stock and returns the chosen one to the caller as a new portfolio
 * position. Each edit of the search box sends a 2939 request with the upper-cased text, and
 * handleResponse parses the replies into parallel arrays (names, codes, display codes, types,
 * self-stock flags). It then posts message 1 to SearchHandler, which pushes those arrays into
 * StockListAdapter. Tapping a row fills selectedStock and sends one request holding 2939 and 2940
 * writers tagged "zxj". The 2939 part sets stockMarketFlag and stockMarket, and the 2940 part uses
 * them with the latest price to build the CODE/NAME/ZXJ result before finishing. That 2940 branch
 * therefore relies on the 2939 part having been handled first.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioUtils;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionItem;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.KeyboardHelper3;
import com.android.dazhihui.util.DrawableUtils;
import com.android.dazhihui.util.Functions;

import java.util.Vector;

/**
 * 组合交易 持仓添加股票页面
 */
public class PorSearchStockScreen extends NewTradeBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private int skinType;
	private DzhHeader header;
	private View inputLayout;
	private View searchBox;
	private ListView resultListView;
	private StockListAdapter stockAdapter;
	/**
	 * Parallel arrays filled by handleResponse: for a given index, displayCodes, stockNames,
	 * stockCodes, stockTypes and inSelfStock all describe the same list row, so they must always
	 * be replaced together.
	 */
	private String[] displayCodes;
	String[] stockNames;
	/**
	 * Holds the unfiltered codes of the last 2943 reply at full reply size; stockCodes is the
	 * trimmed copy the list actually uses.
	 */
	private String[] fullCodes;
	private boolean[] stockFlags;
	private int[] stockTypes;
	private int screenWidth;
	private int screenHeight;//屏幕宽高
	private float density;
	private float scaleFactor;
	EditText searchEdit;
	ImageView clearButton;
	String searchKeyword = "";
	CharSequence inputText;
	private SearchHandler searchHandler;//处理股票搜索
	private int replyStatus;
	KeyboardHelper3 keyboardHelper;
	private float textSize;
	private boolean[] inSelfStock;
	private float smallTextSize;
	/**
	 * Price-like value read from the 2939 reply of the row-click lookup; used when the 2940 reply
	 * reports a latest price of zero.
	 */
	private int stockMarket;
	boolean isUserTyping = false;
	private boolean hasAddedStock = false;
	private int stockMarketFlag = 2;//2为未获取到
	/**
	 * Created once in init and overwritten field by field on each row tap, so it always describes
	 * the most recently tapped stock.
	 */
	PositionItem selectedStock;
	long lastInputTime;
	private int pageIndex = 0;
	String[] stockCodes;

	public void onClick(View v) { }

	/**
	 * Builds the views, wires the custom keyboard and listeners, and derives text sizes;
	 * selectedStock and searchHandler are only created at the end, so no callback may reach them
	 * before init returns.
	 */
	protected void init(android.os.Bundle savedInstanceState) {
		super.init(savedInstanceState);
		this.setContentView(R.layout.por_seach_stock_screen);
		header = (DzhHeader) findViewById(R.id.main_header);
		searchEdit = (EditText) findViewById(R.id.edit);
		searchBox = findViewById(R.id.searchstock_input);
		inputLayout = findViewById(R.id.input_viewgroup);
        //创建键盘
        keyboardHelper = new KeyboardHelper3(this, this, searchEdit, this.findViewById(R.id.main_screen));
        keyboardHelper.showInput();
		resultListView = (ListView) findViewById(R.id.searchstock_listview);
		clearButton = (ImageView) findViewById(R.id.searchstock_cancel);
		clearButton.setVisibility(View.GONE);
		// Returning true consumes the touch so the EditText's own handling is skipped and only the
		// custom keyboard from KeyboardHelper3 opens.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				keyboardHelper.showInput();
				return true;
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
								// Setting empty text fires the TextWatcher, whose afterTextChanged
								// call to updateStockList hides this clear button again.
								inputText = "";
								searchEdit.setText(inputText);
						}
			});
        searchEdit.addTextChangedListener(new TextWatcher() {
                // onTextChanged stores the new text before afterTextChanged runs, so
                // updateStockList always reads the current input.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    isUserTyping = false;
                    inputText = s;
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void afterTextChanged(Editable s) {
                    isUserTyping = true;
                    lastInputTime = System.currentTimeMillis();
                    updateStockList();//更新列表
                }
			});
        // Returns false so the list still scrolls and receives item clicks after the keyboard is
        // hidden.
        resultListView.setOnTouchListener(new AdapterView.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                keyboardHelper.hideInput();
                keyboardHelper.hideKeyboardView();
                return false;
            }
        });
        // position indexes the outer stockNames/stockCodes arrays, which match the adapter's rows
        // because both are replaced by the same parse in handleResponse.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 添加股票
                selectedStock.name = stockNames[position];
                selectedStock.code = stockCodes[position];
                // A newly added position starts with zero cost and zero quantity; only the latest
                // price is filled in later from the 2940 reply.
                selectedStock.costPrice = "0";
                selectedStock.quantity = "0";
                PacketWriter writer1= new PacketWriter(2939);
                writer1.writeString(stockCodes[position]);
                PacketWriter writer2 = new PacketWriter(2940);//取最新价
                writer2.writeString(stockCodes[position]);
                PacketRequest request = new PacketRequest(new PacketWriter[] {writer1,writer2});
                request.setListener(PorSearchStockScreen.this);
                // The "zxj" tag lets handleResponse tell this price lookup apart from a search
                // reply, since both carry function 2939.
                request.data = "zxj";
                NetworkManager.getInstance().sendRequest(request);
            }
			});
		header.setup(this, this);//绑定进入退出方法
		screenWidth = AppConfig2.getInstance().screenWidth;//获取屏幕宽高
		screenHeight = AppConfig2.getInstance().screenHeight;
		// Width is scaled against a 320-pixel baseline using integer arithmetic, e.g. 1080 * 100 /
		// 320 = 337, so textSize = 15 * 337 / 100 = 50.55 pixels and smallTextSize = 40.44.
		scaleFactor = screenWidth * 100 / 320;
		textSize = (15 * scaleFactor) / 100;
		density = getResources().getDisplayMetrics().density;
		smallTextSize = (12 * scaleFactor) / 100;
		// The handler is bound to the looper of the thread running init; handleResponse posts to
		// it instead of touching the adapter directly.
		Looper looper = Looper.myLooper();
		this.searchHandler = new SearchHandler(looper);
		selectedStock = new PositionItem();
	}

	public void onResume() {
		super.onResume();
		keyboardHelper.hideInput();
	}

	@Override
	public boolean onHeaderClick(View v) {
		// Only the header button tagged 0 closes the screen; every click is reported as handled.
		if (((Integer) v.getTag()).intValue() == 0) {
			finish();
		}
		return true;
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.title = "搜索股票";
		config.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) { }

	/**
	 * Dispatches on body.funcId: 2943 is a list search reply, 2939 is either a single search hit
	 * or the first half of a row lookup (told apart by the "zxj" tag), and 2940 carries the latest
	 * price that completes a row selection.
	 */
	public void handleResponse(RequestHandle requestHandle, Response response) {
		if ((response instanceof ResponsePacket)) {
			ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
			String tag = Functions.nullToEmpty((String) requestHandle.getData());
			if (body.data != null) {
				// An empty search reply posts message 2, which SearchHandler does not act on, so
				// the previous results stay on screen.
				if (body.data.length == 0 && body.funcId == 2939 && !tag.equals("zxj")) {
					Message message = Message.obtain(searchHandler, 2);
					searchHandler.sendMessage(message);
					return;
				}
				PacketReader reader = new PacketReader(body.data);
				try {
					if (body.funcId == 2943) {
						// Entry count is a short; each entry is code, name and a type byte.
						int size = reader.readShort();
						String[] tmpStockNames = new String[size];
						String[] tmpDisplayCodes = new String[size];
						fullCodes = new String[size];
						int[] tmpStockTypes = new int[size];
						boolean[] tmpInSelfStock = new boolean[size];
						int index = 0;
						for (int i = 0; i < size; i++) {
							String code = reader.readString();
							String name = reader.readString();
							int X = reader.readByte();
							// Only type 1 entries with SH or SZ codes are kept and packed to the
							// front; e.g. entries (SH…,1), (HK…,1), (SZ…,2) leave index = 1.
							if (X == 1 && (code.startsWith("SH") || code.startsWith("SZ"))) {
								fullCodes[index] = code;
								tmpStockNames[index] = name;
								tmpDisplayCodes[index] = Functions.getDisplayCode(fullCodes[index]);
								tmpInSelfStock[index] = SelfSelectedStockManager.getInstance().exitSelfStock(fullCodes[index]);
								tmpStockTypes[index] = X;
								index ++;
							}
						}
						// The final arrays are sized to the kept count so getCount matches the
						// filtered results; stockFlags is left all false here.
						stockNames = new String[index];
						displayCodes = new String[index];
						stockTypes = new int[index];
						stockCodes = new String[index];
						inSelfStock = new boolean[index];
						stockFlags = new boolean[index];
						System.arraycopy(tmpStockNames, 0, stockNames, 0, index);
						System.arraycopy(tmpDisplayCodes, 0, displayCodes, 0, index);
						System.arraycopy(tmpStockTypes, 0, stockTypes, 0, index);
						System.arraycopy(fullCodes, 0, stockCodes, 0, index);
						System.arraycopy(tmpInSelfStock, 0, inSelfStock, 0, index);
						Message message = Message.obtain(searchHandler, 1);
						searchHandler.sendMessage(message);
						return;
					} else {
						if (body.funcId == 2939) {
							if (tag.equals("zxj")) {
								String code = reader.readString();
								// Fields are read only when the reply matches the stock last
								// tapped, so a late reply for an earlier tap does not overwrite
								// the values.
								if (selectedStock.code.equals(code)) {
									reader.readString();
									reader.readByte();
									// The fourth field is the flag passed to
									// PortfolioUtils.formatAmount, and the int after the following
									// short is stored as stockMarket; the other reads only advance
									// the reader.
									stockMarketFlag = reader.readByte();
									reader.readShort();
									stockMarket = reader.readInt();
									reader.readInt();
									reader.readInt();
									reader.readInt();
									reader.readInt();
									reader.readInt();
									reader.readByte();
									reader.readInt();
									reader.readByte();
									reader.readShort();
								}
								// Returning here, inside try, still closes the reader in finally
								// but skips message 2 below.
								return;
							} else {
								String code = reader.readString();
								String name = reader.readString();
								int X = reader.readByte();
								// A single hit is used only when this byte is 1 and the code is SH
								// or SZ; otherwise the method returns and the old list remains.
								int expire = reader.readByte();
								if (expire == 1) {
									if (code.startsWith("SH") || code.startsWith("SZ")) {
										fullCodes = new String[1];
										fullCodes[0] = code;
									} else {
										return;
									}
								} else {
									return;
								}
								stockNames = new String[1];
								displayCodes = new String[1];
								stockTypes = new int[1];
								stockCodes = new String[1];
								inSelfStock = new boolean[1];
								stockFlags = new boolean[1];
								stockNames[0] = name;
								stockCodes[0] = code;
								stockTypes[0] = X;
								displayCodes[0] = Functions.getDisplayCode(code);//显示码
								inSelfStock[0] = SelfSelectedStockManager.getInstance().exitSelfStock(code);//是否在自选股中
								reader.readByte();
								reader.readShort();
								reader.readInt();
								reader.readInt();
								reader.readInt();
								reader.readInt();
								reader.readInt();
								// The last byte read marks the hit in stockFlags.
								int B = reader.readByte();
								stockFlags[0] = (B == 1);
							}
							// Every path here posts message 1; when replyStatus is 0 control then
							// falls through to message 2 below, which SearchHandler does not act
							// on.
							if (replyStatus == 0) {
								try {
									Message message = Message.obtain(searchHandler, 1);
									searchHandler.sendMessage(message);
								} catch (Exception e) {
									Message message = Message.obtain(searchHandler, 1);
									searchHandler.sendMessage(message);
								}
							} else {
								Message message = Message.obtain(searchHandler, 1);
								searchHandler.sendMessage(message);
								return;
							}
						} else if (body.funcId == 2940) {
							// The type byte decides whether three extra ints follow before the
							// trailing short, so X must be read first to keep the reader aligned.
							int X = reader.readByte();
							int zxj = reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							reader.readInt();
							if (X == 1) {
								reader.readInt();
								reader.readInt();
								reader.readInt();
							}
							reader.readShort();
							String zx_str;
							// A zero latest price falls back to stockMarket from the paired 2939
							// reply, formatted with the same stockMarketFlag.
							if (zxj == 0) {
								zx_str = PortfolioUtils.formatAmount(stockMarket,stockMarketFlag);
							} else {
								zx_str = PortfolioUtils.formatAmount(zxj,stockMarketFlag);
							}
							// When both values are zero no usable price exists, so the user gets a
							// toast and stays on this screen.
							if (stockMarket == 0 && zxj == 0) {
								showShortToast("股票数据异常，无法添加该股票。");
								return;
							} else {
								selectedStock.newPrice = zx_str;
								Intent intent = new Intent();
								Bundle data = new Bundle();
								data.putString("CODE", selectedStock.code);
								data.putString("NAME", selectedStock.name);
								data.putString("ZXJ", selectedStock.newPrice);
								intent.putExtras(data);
								// Result code 1 with CODE, NAME and ZXJ extras hands the chosen
								// stock back to the calling screen.
								setResult(1,intent);
								finish();
							}
						}
					}
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				} finally {
					reader.close();
				}
				Message message = Message.obtain(searchHandler, 2);
				searchHandler.sendMessage(message);
			}
		}
	}

	final class SearchHandler extends Handler {

		public SearchHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Only message 1 changes the UI: the first one creates and attaches the adapter, later
		 * ones swap its arrays in place.
		 */
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (stockAdapter == null) {
					stockAdapter = new StockListAdapter(displayCodes,
						stockNames, inSelfStock, stockCodes, stockTypes);
					resultListView.setAdapter(stockAdapter);
				} else {
					stockAdapter.updateData(displayCodes, stockNames, inSelfStock, stockCodes, stockTypes);
				}
			}
		}
	}

	/**
	 * Keeps its own references to the parallel arrays given by SearchHandler; rows are built by
	 * position, so all arrays must have at least displayCodes.length entries.
	 */
	final class StockListAdapter extends BaseAdapter {

		final class ViewHolder {
			TextView typeView;
			ImageView addButton;
			ImageView deleteButton;
			TextView codeView;
			TextView nameView;
			TextView addedView;
			LinearLayout addLayout;
		}
		private LayoutInflater inflater;
		String[] displayCodes;
		String[] stockNames;
		String[] marketCodes;
		int[] stockTypes;
		boolean[] addedFlags;

		public StockListAdapter(String[] displayCodes, String[] stockNames,
                                boolean[] addedFlags, String[] stockCodes, int[] stockTypes) {
			super();
			this.displayCodes = displayCodes;
			this.stockNames = stockNames;
			marketCodes = stockCodes;
			this.addedFlags = addedFlags;
			inflater = LayoutInflater.from(PorSearchStockScreen.this);
			this.stockTypes = stockTypes;
		}

		public void updateData(String[] displayCodes, String[] stockNames, boolean[] addedFlags, String[] stockCodes, int[] stockTypes) {
			this.displayCodes = displayCodes;
			this.stockNames = stockNames;
			this.addedFlags = addedFlags;
			marketCodes = stockCodes;
			this.stockTypes = stockTypes;
			// Calling notifyDataSetInvalidated after notifyDataSetChanged also tells the list the
			// old data is no longer valid, so rows are rebuilt from the new arrays.
			notifyDataSetChanged();
			notifyDataSetInvalidated();
		}
		public int getCount() {
			return displayCodes.length;
		}

		public Object getItem(int position) {
			return displayCodes[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through a ViewHolder stored as the view tag, and re-applies colours,
		 * icons and text on each call because recycled rows keep whatever the previous position
		 * set.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_stock_list_item, null);
				holder = new ViewHolder();
				holder.codeView = ((TextView) convertView.findViewById(R.id.searchListStockCode));
				holder.nameView = ((TextView) convertView.findViewById(R.id.searchListStockName));
				holder.addedView = ((TextView) convertView.findViewById(R.id.searchListAdded));
				holder.addButton = ((ImageView) convertView.findViewById(R.id.searchListAddIcon));
				holder.deleteButton = ((ImageView) convertView.findViewById(R.id.searchListDelIcon));
				holder.typeView = ((TextView) convertView.findViewById(R.id.stockType));
				holder.addLayout = ((LinearLayout) convertView.findViewById(R.id.right_add_ll));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
			holder.codeView.setTextColor(getResources().getColor(R.color.theme_white_market_list_item_stock_name));
			holder.nameView.setTextColor(getResources().getColor(R.color.theme_white_market_list_item_stock_name));
			holder.typeView.setTextColor(0xff666666);
			holder.typeView.setBackgroundColor(0xffededf1);
			holder.addButton.setImageDrawable(DrawableUtils.tintDrawable(PorSearchStockScreen.this, R.drawable.search_add_stock, skinType));
			holder.deleteButton.setImageDrawable(DrawableUtils.tintDrawable(PorSearchStockScreen.this, R.drawable.search_delete_stock, skinType));
			holder.codeView.setText(displayCodes[position]);
			holder.nameView.setText(stockNames[position]);
			// textSize holds pixels, so dividing by density gives the dip value, e.g. 50.55 / 3.0
			// ≈ 16.85 dip.
			holder.codeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize / density);
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize / density);
			String type = "";
			// The type label is shown only when both type and code exist for this position;
			// otherwise the label stays INVISIBLE and still keeps its space in the row.
			if (stockTypes != null && stockTypes.length > position && marketCodes != null && marketCodes.length > position) {
				type = getMarketTypeName(PorSearchStockScreen.this, stockTypes[position], marketCodes[position]);
				if (!TextUtils.isEmpty(type)) {
					holder.typeView.setVisibility(View.VISIBLE);
					holder.typeView.setText(type);
				} else {
					holder.typeView.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.typeView.setVisibility(View.INVISIBLE);
			}
			// In both cases the add icon, delete icon and "added" label are set GONE; the added
			// case only prepares the label's text and size.
			if (addedFlags[position]) {
				holder.addButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.addedView.setVisibility(View.GONE);
				holder.addedView.setText(getString(R.string.alreadyadd));
				holder.addedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,smallTextSize / density);
			} else {
				holder.addButton.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.addedView.setVisibility(View.GONE);
			}
			holder.addButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// stockCodes here is the outer screen's array (the adapter names its copy
					// marketCodes), so both outer arrays are bounds-checked against this row's
					// position.
					if (stockCodes == null
						|| PorSearchStockScreen.this.stockNames == null
						|| position >= stockCodes.length
						|| position >= PorSearchStockScreen.this.stockNames.length) {
						return;
					}
					// A false result from addSelfStock leaves the row and the search box
					// unchanged.
					boolean added = SelfSelectedStockManager.getInstance().addSelfStock(stockCodes[position], PorSearchStockScreen.this.stockNames[position]);
					if (!added) {
						return;
					}
					Vector<String> subList = new Vector<String>();
					subList.add(stockCodes[position]);
					addedFlags[position] = true;
					notifyDataSetChanged();
					hasAddedStock = true;
					// Clearing the text runs the TextWatcher, which hides the clear button and
					// sends no new search because the input is empty.
					inputText = "";
					searchEdit.setText(inputText);
				}
			});
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Unlike the add listener, this one does not bounds-check position against the
					// outer stockCodes array.
					SelfSelectedStockManager.getInstance().removeSelfStock(stockCodes[position]);
					Vector<String> subList = new Vector<String>();
					subList.add(stockCodes[position]);
					addedFlags[position] = false;
					notifyDataSetChanged();
					hasAddedStock = true;
					inputText = "";
					searchEdit.setText(inputText);
				}
			});
			return convertView;
		}
	}

	/**
	 * Reads inputText, which the TextWatcher keeps current, and sends a search for every non-empty
	 * change; e.g. typing "pf" sends "PF". Empty input sends nothing and only hides the clear
	 * button.
	 */
	private void updateStockList() {
		if (inputText.length() > 0) {
			if (clearButton.getVisibility() == View.GONE) {
				clearButton.setVisibility(View.VISIBLE);
			}
			String seachString = inputText.toString();
			PacketWriter requestWriter = new PacketWriter(2939);
			searchKeyword = seachString.toUpperCase();
			requestWriter.writeString(searchKeyword);
			PacketRequest request = new PacketRequest(requestWriter);
			request.setListener(this);
			NetworkManager.getInstance().sendRequest(request);
		} else {
			if (clearButton.getVisibility() == View.VISIBLE) {
				clearButton.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Back first closes the custom keyboard if it is showing and finishes only on a later press;
     * false is returned for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyboardHelper != null && keyboardHelper.isKeyboardShowing()) {
                        keyboardHelper.hideInput();
                        keyboardHelper.hideKeyboardView();
                } else {
                        finish();
                }
        }
        return false;
    }

	/**
	 * Hides the custom keyboard on rotation or other configuration changes so it is not left
	 * showing over the new layout.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		keyboardHelper.hideInput();
		keyboardHelper.hideKeyboardView();
	};

	/**
	 * Both BLACK and WHITE are forwarded to the header; other values leave it unchanged.
	 */
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if (lookFace != null) {
			switch (lookFace) {
			case BLACK:
				if (header != null) {
					header.changeLookFace(lookFace);
				}
				break;
			case WHITE:
				if (header != null) {
					header.changeLookFace(lookFace);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps a type number and code prefix to a market label resource; types 0, 1 and 16 depend on
	 * the prefix, and the others use the type alone. For example, type 16 with an SZ code gives
	 * shenB, and type 10 returns "ETF" without any resource lookup.
	 */
	private static String getMarketTypeName(PorSearchStockScreen c, int type, String stockCode) {
			int nameId = 0;
			switch (type) {
					case 0:
					case 1:
							if (!TextUtils.isEmpty(stockCode)) {
									if (stockCode.startsWith("SH")) {
											nameId = R.string.huA;
									} else if (stockCode.startsWith("SZ")) {
											nameId = R.string.shenA;
									} else if (stockCode.startsWith("ZH")) {
											nameId = R.string.shenH;
									} else if (stockCode.startsWith("HK")) {
											nameId = R.string.ganggu;
									} else if (stockCode.startsWith("HH")) {
											nameId = R.string.hugangtong;
									} else if (stockCode.startsWith("NS") || stockCode.startsWith("NY")) {
											nameId = R.string.meigu;
									}
							}
							break;
					case 16:
							if (!TextUtils.isEmpty(stockCode)) {
									if (stockCode.startsWith("SH")) {
											nameId = R.string.huB;
									} else if (stockCode.startsWith("SZ")) {
											nameId = R.string.shenB;
									}
							}
							break;
					case 9:
							nameId = R.string.rgz;
							break;
					case 3:
							nameId = R.string.zhaiquan;
							break;
					case 2:
							nameId = R.string.jijin;
							break;
					case 10:
							return "ETF";
					case 11:
							return "LOF";
					case 12:
							nameId = R.string.zhuanzhai;
							break;
					case 5:
							nameId = R.string.xzq;
							break;
					case 8:
							nameId = R.string.qizhi;
							break;
					case 6:
							nameId = R.string.waihui;
							break;
					case 13:
							nameId = R.string.xintuo;
							break;
					case 7:
							nameId = R.string.qihuo;
							break;
					case 14:
							nameId = R.string.quanzheng;
							break;
					case 17:
							nameId = R.string.shangpin;
							break;
					case 15:
							nameId = R.string.huigou;
							break;
					default:
							break;
			}
			// An unknown type, or a prefix that is not matched, leaves nameId at 0 and yields an
			// empty label, which getView shows as an invisible type view.
			if (nameId == 0) {
					return "";
			}
			return c.getResources().getString(nameId);
	}

	/**
	 * Network errors are not handled, so the list keeps its last results and a pending row
	 * selection gets no reply.
	 */
	public void netException(RequestHandle requestHandle, Exception exception) {

	}

	/**
	 * Timeouts are ignored too, leaving the screen as it was.
	 */
	public void handleTimeout(RequestHandle requestHandle) {

	}
}
