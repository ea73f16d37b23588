/*
 * A RelativeLayout that shows a read-only line of text with a dropdown button; the button opens a
 * PopupWindow under the view that lists the strings in dataList. Tapping a row copies that string
 * into textView, closes the popup and reports the index through ItemChangeListener.
 * setDropDownListData supplies the list and selects its first entry. The inner adapter reads the
 * outer fields dataList, canDelItem and its own selectedIndex, which the outer view writes. The
 * popup is built on first open, sized to the view's width at that moment, and dims the window
 * behind it.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 只有下拉，没有文本输入功能的下拉控件,但是可以打印删除文本
 *
 */
public class DropDownEditTextView3 extends RelativeLayout {
	private RelativeLayout container;
	public CustomTextView textView;
	private ImageView selectButton;
	/**
	 * Captured once at init so setEditable can restore the full colour state list after switching
	 * to a single colour.
	 */
	private ColorStateList textColors;
	/** 下拉提示列表 */
	private ListView dropDownListView;

	private DropDownAdapter adapter;
	/** 下拉弹出窗口 */
	private PopupWindow popupWindow = null;
	/**
	 * Inflated once in initView; the PopupWindow that wraps it is only created on the first click
	 * of the dropdown button.
	 */
	private View popupView;
	/** 当前被选中的数据项 */
	private int selectedPosition = -1;
	/**
	 * Held by reference and null until setDropDownListData runs; the adapter treats null as an
	 * empty list.
	 */
	private ArrayList<String> dataList = null;
	/**
	 * Read by the adapter in getView, so a change shows on the next redraw, which happens at the
	 * latest when the popup is next opened.
	 */
	boolean			canDelItem = false;

	public DropDownEditTextView3(Context context) {
		super(context);
		// Stored before initView because the DropDownAdapter constructor and its getView read this
		// field for colours and row inflation.
		this.context = context;
		initView();
	}
	TextChangeListener textChangeListener;
	ItemChangeListener itemChangeListener;
	ListItemImageClickListener listItemImageClickListener;

	public DropDownEditTextView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();

	}

	private Context context;
	public DropDownEditTextView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.trade_edit_selecter3, this);

		container = (RelativeLayout) findViewById(R.id.rl);
		textView = (CustomTextView) findViewById(R.id.textView);
		textColors = textView.getTextColors();
		selectButton = (ImageView) findViewById(R.id.btn_select);
		selectButton.setImageResource(R.drawable.trade_dropdown);
		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count comes from the adapter, so a null list and an empty list both leave
				// the button doing nothing.
				if(adapter.getCount() > 0) {
					// A tap while the popup is open acts as a toggle and only closes it.
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return;
					}else{
						if (popupWindow == null) {
							// The width is read only when the popup is first created, so later
							// size changes of this view don't resize it; the transparent
							// background lets outside touches close it.
							popupWindow = new PopupWindow(popupView,
												   getWidth(),
													LayoutParams.WRAP_CONTENT, true);
							popupWindow.setTouchable(true);
							popupWindow.setOutsideTouchable(true);
					    	popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000)); 
						}
						if(adapter.getCount()	!= 0 ){
						// Refreshes the rows so the blue highlight and the delete icons match the
						// current selectedIndex and canDelItem.
						adapter.notifyDataSetChanged();
						// Shown before the parent lookup, because the content view gets its window
						// parents only once it is displayed.
						popupWindow.showAsDropDown(DropDownEditTextView3.this);
						PopupWindow window = popupWindow;
						View view = null;
					    Object object = null;
					    // API 23 起弹窗内容外多包了一层
					    if (Build.VERSION.SDK_INT >= 23) {
				            object = window.getContentView().getParent().getParent();
				        } else {
				            object = window.getContentView().getParent();
				        }
					    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					    // Whichever view is found is treated as the popup window's root; its
					    // WindowManager.LayoutParams are changed and reapplied through
					    // updateViewLayout.
					    if (object instanceof View) {
		                    view = (View) object;
		                    WindowManager.LayoutParams p = (WindowManager.LayoutParams) view.getLayoutParams();
		                    // The dim flag is added to the window flags the popup already had.
		                    p.flags |= 0x02;//FLAG_DIM_BEHIND
		                    //背景昏暗度
		                    p.dimAmount = 0.35f;                        
		                    windowManager.updateViewLayout(view, p);                        
		                } else {
		                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) window.getContentView().getLayoutParams();
		                    layoutParams.flags |= 0x02;//FLAG_DIM_BEHIND
		                    layoutParams.dimAmount = 0.35f;
		                    windowManager.updateViewLayout(window.getContentView(), layoutParams);	                            
		                }
						}
					}
				}
			}
		});
		
		
		adapter = new DropDownAdapter();
		popupView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_edittext_popup, null);
		dropDownListView = (ListView) popupView.findViewById(R.id.dropdown_listview);
		dropDownListView.setAdapter(adapter);
		dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions index dataList directly, matching what the adapter displays.
				String selected = dataList.get(position);
				textView.setText(selected);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// The listener fires only on a real change: if row 2 is already selected, tapping
				// row 2 again just closes the popup.
				if (itemChangeListener != null && position != selectedPosition)
					itemChangeListener.onItemChanged(position);
				selectedPosition = position;
				adapter.selectedIndex = position;
			}
		});
	}

	/**
	 * GONE also removes the button from the layout, so no dropdown can open until a non-empty list
	 * is set again.
	 */
	private void setCanDropDown(boolean b)
	{
		if(b == true)
		{
			selectButton.setVisibility(View.VISIBLE);
		}else
		{
			selectButton.setVisibility(View.GONE);
		}
	}
	/****
	 * 显示编辑框联想数据
	 * 
	 * @param list
	 */
	public final void setDropDownListData(ArrayList<String> list ) {
		// The list must not be null, since size() is called on it straight away.
		dataList = list;
		if (dataList.size() != 0) {
			setCanDropDown(true);
			// A non-empty list always selects entry 0 and notifies the listener, even if 0 was
			// already the selected index.
			selectedPosition = 0;
			adapter.selectedIndex = 0 ;
			String selected = dataList.get(selectedPosition);
			textView.setText(selected);
			if (itemChangeListener != null)
				itemChangeListener.onItemChanged(selectedPosition);
		}else{
			// An empty list clears the text and makes getSelectedItemPosition return -1; the
			// button's visibility is left as it was.
			textView.setText("");
			selectedPosition = -1;
				
		}
		// Closes an open popup so it doesn't keep showing rows from the previous list.
		if (popupWindow != null  ) {
			if(popupWindow.isShowing())
			{
				popupWindow.dismiss();
			}
			
		}
	}

	/**
	 * Moves only the index and the highlight: the text is not changed, no listener is called and
	 * the value is not range-checked.
	 */
	public void setCurrentPositon(int position){
		selectedPosition = position;
		adapter.selectedIndex = position;
	}
	
	public void setCanDelItem(boolean b)
	{
		canDelItem = b;
	}
	/**
	 * 下拉适配器
	 */
	public final class DropDownAdapter extends BaseAdapter {
		/**
		 * Written by the outer view; the row at this position is drawn in blueColor and every
		 * other row in blackColor.
		 */
		int selectedIndex = 0;
		private int blueColor;
		private int blackColor;

		public DropDownAdapter() {
			blueColor = context.getResources().getColor(R.color.bule_color);
			blackColor = context.getResources().getColor(R.color.black);
		}

		@Override
		public int getCount() {
			if (dataList != null && dataList.size() > 0) {
				return dataList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (dataList != null && dataList.size() > 0) {
				return dataList.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a fresh row is inflated only when the list passes no old view,
			// and the ViewHolder saves repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dropdown_list_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(dataList.get(position));
			//如果是选中的数据项，显示为蓝字
			if (selectedIndex == position) {
				holder.text.setTextColor(blueColor);
			} else {
				holder.text.setTextColor(blackColor);
			}
			if(canDelItem)
			{
				holder.image.setVisibility(View.VISIBLE);
			}else
			{
				holder.image.setVisibility(View.GONE);
				
			}
			// The listener is set again on each bind so that it captures this row's position
			// rather than the recycled row's old one.
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listItemImageClickListener != null)
					{
						// 接口没有回调方法，仅读取该项
						dataList.get(position);
					}
					if(popupWindow != null && popupWindow.isShowing())
					{
						popupWindow.dismiss();
					}
				}
			});
			return convertView;
		}

		final class ViewHolder {
			TextView text;
			ImageView image;
		}
		
	}

	/**
	 * 设置带删除图标的listview对应textview的文字样式
	 */
	public void setTransformationMethod(TransformationMethod method) {
		if (textView != null) {
			textView.setTransformationMethod(method);
		}
	}
	/**
	 * When enabled, the full state list is restored; when disabled, the default colour is fixed so
	 * the text doesn't take the disabled colour.
	 */
	public void setEditable(boolean canInput) {
		if(canInput)
		{
			textView.setTextColor(textColors);
		}else{
			textView.setTextColor(textColors.getDefaultColor());
		}
		textView.setEnabled(canInput);
	}

	/**
	 * 设置textview的文字，不显示下拉图标，不能下拉
	 */
	public void setText(String msg) {
		// After this, getCurrentItem returns msg even though it is not in dataList.
		setCanDropDown(false);
		textView.setText(msg);
	}

	public void setAddTextChangedListener(final TextChangeListener listener) {
		this.textChangeListener = listener;
	}

	public void setOnItemChangeListener(ItemChangeListener listener) {
		this.itemChangeListener = listener;
	}
	
	public ItemChangeListener getOnItemChangeListener() {
		return itemChangeListener;
	}

	public void setOnListItemImageClickListener(ListItemImageClickListener listItemImageClickListener) {
		this.listItemImageClickListener = listItemImageClickListener;
	}
	public interface TextChangeListener {
	}

	public interface ItemChangeListener {
		abstract void onItemChanged(int index);
	}
	public interface ListItemImageClickListener {
	}

	/**
	 * Returns whatever is displayed, whether it came from a row tap, setDropDownListData or
	 * setText.
	 */
	public String getCurrentItem() {
		return textView.getText().toString();
	}
	
	/**
	 * The same list object is returned, so a caller's changes appear the next time the popup
	 * opens, since opening calls notifyDataSetChanged.
	 */
	public ArrayList<String> getDataList(){
		return dataList;
	}

	/**
	 * 获得选择的下拉框的对应值的id(在下拉选择的时候)
	 * 
	 * @return -1: 数据为空或者还没有下拉过数据 新选择的下拉框项
	 */
	public int getSelectedItemPosition() {
		return selectedPosition;
	}
}
