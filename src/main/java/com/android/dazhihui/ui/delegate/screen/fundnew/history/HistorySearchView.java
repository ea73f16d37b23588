/*
 * Builds a search panel from history_search_layout, with an input box, a result list, a titled
 * block with a clear button, and an empty-state image. search fills the shared results list, which
 * SearchAdapter reads directly. With keywords it takes the AccountCache fund search records whose
 * name or code contains them. With none it takes the records from
 * FundHistoryStore.getSelectedRecords(). Text edits call search only in fuzzy mode; Enter always
 * goes to the SearchListener, as do row taps with the row's title, code and type. The fuzzy flag
 * is read at event time, so changing it affects later edits, clears and row binding.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.notification.AppContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 集成搜索页面，用于选择基金code
 */
public class HistorySearchView extends LinearLayout {
	/**
	 * Also used by SearchAdapter to inflate rows, so it must be set in initViews before the list
	 * asks for any row.
	 */
	private LayoutInflater inflater;
	private Context context;

	public SearchListView listView;
	private EditText searchEdit;// 搜索输入框
	public TextView resultTitle, clearButton;
	public ImageView emptyView;

	public RelativeLayout historyBlock;
	private ImageView backButton;// 取消查看
	// 布局属性
	private Float textSize;
	private int textColor;
	private String hintText;
	private int blockHeight;
	private int blockColor;

	public SearchAdapter adapter;
	/**
	 * Single source for the adapter and the item click handler. Positions must match the list, so
	 * every change is followed by notifyDataSetChanged.
	 */
	public List<SearchResult2> results = new ArrayList<SearchResult2>();

	private LinearLayout searchBlock;

	private SearchListener searchListener; // 搜索回调
	private FundHistoryListener backListener; // 返回回调
	/**
	 * Chooses the data source for the clear button, whether typing searches live, and whether rows
	 * show the code or the icon.
	 */
	private boolean fuzzy = false;





	/**
	 * This constructor reads the default attribute values, since no AttributeSet is given.
	 */
	public HistorySearchView(Context context) {
		super(context);
		this.context = context;
		// readAttributes must run before initViews, which applies textSize, textColor, hintText,
		// blockHeight and blockColor to the inflated views.
		readAttributes(context, null);
		initViews();
	}

	public HistorySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(context, attrs);
		initViews();
	}

	public HistorySearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(context, attrs);
		initViews();
	}
	/**
	 * Takes effect on the next edit, click or row binding; rows already on screen are not rebound
	 * here.
	 */
	public void setFuzzy(boolean fuzzy){
		this.fuzzy = fuzzy;
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.Search_View);
		// getDimension gives pixels; the default is 20sp, turned into pixels the same way.
		textSize = ta.getDimension(R.styleable.Search_View_textSizeSearch,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
		textColor = context.getResources().getColor(R.color.colorText);
		textColor = ta.getColor(R.styleable.Search_View_textColorSearch,textColor);
		hintText = ta.getString(R.styleable.Search_View_textHintSearch);
		// Read as a raw integer and used directly as a pixel height in initViews, not as a
		// dimension.
		blockHeight = ta.getInteger(R.styleable.Search_View_searchBlockHeight,150);
		blockColor = context.getResources().getColor(R.color.colorDefault);
		blockColor = ta.getColor(R.styleable.Search_View_searchBlockColor,blockColor);
		ta.recycle();
	}

	public void setTextHintSearch(String hint) {
		searchEdit.setHint(hint);
	}

	public void setEditTextMaxLength(int maxLength) {
		// Replaces every existing input filter on the box with this single length limit.
		this.searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}

	private void initViews() {
		inflater = LayoutInflater.from(this.context);
		// Inflating with this as root attaches the layout to this view, so view is this and the
		// lookups search its children.
		View view = LayoutInflater.from(context).inflate(R.layout.history_search_layout, this);
		searchEdit = (EditText) view.findViewById(R.id.et_search);
		searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		searchEdit.setTextColor(textColor);
		searchEdit.setHint(hintText);
		searchBlock = (LinearLayout) view.findViewById(R.id.search_block);
		// The cast requires search_block's parent in the layout to be a RelativeLayout; otherwise
		// construction fails here.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchBlock.getLayoutParams();
		params.height = blockHeight;
		searchBlock.setBackgroundColor(blockColor);
		searchBlock.setLayoutParams(params);
		listView = (SearchListView) view.findViewById(R.id.listView);
		clearButton = (TextView) view.findViewById(R.id.tv_clear);
		resultTitle = (TextView) view.findViewById(R.id.tv_result);
		backButton = (ImageView) view.findViewById(R.id.search_back);
		historyBlock = (RelativeLayout) view.findViewById(R.id.rl_history);
		// Hidden until search finds results, so a fresh panel shows no title or clear button.
		historyBlock.setVisibility(View.GONE);
		emptyView = (ImageView) view.findViewById(R.id.emptyView);
		// 设置adapter
		adapter = new SearchAdapter();
		listView.setAdapter(adapter);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fuzzy) {
					AccountCache db = AccountCache.getInstance();
					// In fuzzy mode, column 3 of each search record is set to "0" before save(56).
					// Otherwise column 2 of each history record is set to "0" before save(57). The
					// arrays are changed in place on the shared cache instance.
					for (int i = 0; i < AccountCache.getInstance().fundSearchRecords.length; i++) {
						AccountCache.getInstance().fundSearchRecords[i][3] = "0";
					}
					db.save(56);
					db.close();
				} else {
					AccountCache db = AccountCache.getInstance();
					for (int i = 0; i < AccountCache.getInstance().fundHistoryRecords.length; i++) {
						AccountCache.getInstance().fundHistoryRecords[i][2] = "0";
					}
					db.save(57);
					db.close();
				}
				// The list and title block are hidden and the empty image shown at once, without
				// calling search again.
				listView.setVisibility(View.GONE);
				historyBlock.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		});
		// 监听回车点击
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (searchListener != null) {
						// Enter hands the raw text to the listener instead of calling search, so
						// in non-fuzzy mode the listener decides what to do.
						searchListener.onSearch(searchEdit.getText().toString());
					}
				}
				// Returning false lets the key event reach the EditText as well.
				return false;
			}
		});
		// 监听输入变化，即要查询
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (fuzzy) {
					String keywords = searchEdit.getText().toString();
					search(keywords);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (searchListener != null) {
					// Reads results at the tapped position, which is valid only while results and
					// the adapter agree.
					searchListener.onSelect(results.get(position).title,
							results.get(position).code,
							results.get(position).type);
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backListener != null) {
					Toast.makeText(context,"返回到上一页", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,"返回到上一页", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@SuppressWarnings("unused")
	private void setInputType(EditText edit) {
		if (Build.VERSION.SDK_INT <= 10) {// 小于版本11的，禁止输入
			edit.setInputType(InputType.TYPE_NULL);
		} else {
			AppContext.getInstance().getTopActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Method method = null;
			try {
				method = EditText.class.getMethod("setShowSoftInputOnFocus", Boolean.TYPE);
			} catch (Exception e) {
				try {
					method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
				} catch (NoSuchMethodException e1) {
					method = null;
				}
			}
			if (method != null) {
				method.setAccessible(false);
				try {
					method.invoke(edit, false);
				} catch (Exception e) {
					edit.setInputType(InputType.TYPE_NULL);
				}
			} else {
				edit.setInputType(InputType.TYPE_NULL);
			}
		}
	}

	/**
	 * The result is shown by toggling visibility. Non-empty keywords with matches show the list
	 * titled 搜索结果 and hide the clear button. Non-empty keywords without matches show the empty
	 * image. Empty keywords show the history records titled 历史记录 with the clear button, or the
	 * empty image if there are none. When fundSearchRecords is null, neither branch runs: results
	 * stay empty and the empty image stays hidden.
	 */
	public final void search(String keywords) {
		emptyView.setVisibility(View.GONE);
		List<String[]> closeShares = null;
		// Cleared first so every path rebuilds the list from scratch.
		results.clear();
		if (AccountCache.getInstance().fundSearchRecords == null) {
		}else{
			if (TextUtils.isEmpty(keywords)) {
			}else{
				closeShares = new ArrayList<String[]>();
				if(AccountCache.getInstance().fundSearchRecords != null){
					for (int j =0; j < AccountCache.getInstance().fundSearchRecords.length; j++) {
						// A row is added at most once: the code column is checked only when the
						// name column does not match. For example, keywords "00" against a row
						// {name, "000001", type} match on the code. String.contains is
						// case-sensitive.
						if (AccountCache.getInstance().fundSearchRecords[j][0].contains(keywords)) {
							closeShares.add(AccountCache.getInstance().fundSearchRecords[j]);
						}else{
							if (AccountCache.getInstance().fundSearchRecords[j][1].contains(keywords)) {
								closeShares.add(AccountCache.getInstance().fundSearchRecords[j]);
							}
						}
					}
				}
				if (closeShares != null) {
	
					if (closeShares != null && closeShares.size() > 0) {
						for (String[] list : closeShares) {
							SearchResult2 result = new SearchResult2();
							// Columns map in order to title, code and type, so each record needs
							// at least three entries.
							result.title = list[0];
							result.code = list[1];
							result.type = list[2];
	
							results.add(result);
						}
					}
					if (results.size() > 0) {
	
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						historyBlock.setVisibility(View.VISIBLE);
						resultTitle.setText("搜索结果");
						// Search results cannot be cleared from here; the clear button belongs to
						// the history view only.
						clearButton.setVisibility(View.GONE);
						return;
					}
				}
				
				if (!TextUtils.isEmpty(keywords)) {
					if (results.size() == 0) {
						historyBlock.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						return;
					} 
				}
			}
			if (TextUtils.isEmpty(keywords)) {
				// History rows use the same three-column layout as search records.
				List<String[]> closeShares2 = FundHistoryStore.getSelectedRecords();
				if (closeShares2 != null && closeShares2.size() > 0) {
					for (String[] list : closeShares2) {
						SearchResult2 result = new SearchResult2();
						result.title = list[0];
						result.code = list[1];
						result.type = list[2];
	
						results.add(result);
					}
				}
				if (results.size() > 0) {
	
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					historyBlock.setVisibility(View.VISIBLE);
					resultTitle.setText("历史记录");
					clearButton.setVisibility(View.VISIBLE);
					return;
				} else {
					historyBlock.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
		// Reached on the paths that did not return early, including a null record array, so the
		// adapter still sees the emptied results.
		adapter.notifyDataSetChanged();
	}

	public void setOnClickSearch(SearchListener listener) {
		this.searchListener = listener;
	}

	public void setOnClickBack(FundHistoryListener listener) {
		this.backListener = listener;
	}

	public final class SearchAdapter extends BaseAdapter {
		SearchAdapter() {
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are inflated once and then reused through the ViewHolder stored as the tag,
			// avoiding repeated findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.history_search_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.codeView = (TextView) convertView.findViewById(R.id.code);
				holder.icon = (ImageView) convertView.findViewById(R.id.goto_open);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both visibilities are set on every bind because a reused row may carry the other
			// mode's state.
			if(fuzzy) {
				holder.codeView.setVisibility(View.GONE);
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.codeView.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.GONE);
			}
			SearchResult2 result = results.get(position);
			holder.nameView.setText(result.title);
			holder.codeView.setText(result.code);
			// A type of "0" picks button_kaihu; any other value picks button_xinzeng.
			if(result.type.equals("0")){
				holder.icon.setImageResource(R.drawable.button_kaihu);
			}else{
				holder.icon.setImageResource(R.drawable.button_xinzeng);
			}

			return convertView;
		}
	}

	final class ViewHolder {
		TextView nameView;
		TextView codeView;
		ImageView icon;
	}

	/**
	 * One list row built from a record's first three columns.
	 */
	public final class SearchResult2 {
		public String title;
		public String code;
		public String type;
	}
}
