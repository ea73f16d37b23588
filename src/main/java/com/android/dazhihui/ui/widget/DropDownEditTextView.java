package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down field of the trade screens (accounts, entrust types, banks, codes): a text field
 * with a button that opens the list of items under it. Picking an item shows it in the field and
 * tells the {@link OnItemChangeListener}. When the field is editable, typing opens the list of the
 * items that hold the typed text (a code or a part of one).
 */
public class DropDownEditTextView extends RelativeLayout {

    public interface OnItemChangeListener {
        void onItemChange(String item, int position);
    }

    private EditText editText;
    private ImageView selectButton;
    private ListView dropDownListView;
    private PopupWindow popupWindow;
    private View popupView;
    private final DropDownAdapter adapter = new DropDownAdapter();
    private ArrayList<String> dataList = new ArrayList<>();
    /** Positions in dataList of the rows the popup shows. */
    private final List<Integer> shown = new ArrayList<>();
    private int selectedPosition = -1;
    private OnItemChangeListener itemChangeListener;
    private boolean settingText;
    private EditText destEditText;

    public DropDownEditTextView(Context context) {
        super(context);
        initView();
    }

    public DropDownEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.trade_edit_selecter, this);
        editText = (EditText) findViewById(R.id.et_input);
        selectButton = (ImageView) findViewById(R.id.btn_select);
        selectButton.setImageResource(R.drawable.trade_dropdown);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    filter(null);
                }
            }
        });
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_edittext_popup, null);
        dropDownListView = (ListView) popupView.findViewById(R.id.dropdown_listview);
        dropDownListView.setAdapter(adapter);
        dropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(shown.get(position), true);
                popupWindow.dismiss();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText && editText.isEnabled() && selectButton.isEnabled() && s.length() > 0) {
                    filter(s.toString());
                }
            }
        });
    }

    /** Shows the items holding {@code typed} (all items for null); none: the popup closes. */
    void filter(String typed) {
        shown.clear();
        for (int i = 0; i < dataList.size(); i++) {
            if (typed == null || dataList.get(i).contains(typed)) {
                shown.add(i);
            }
        }
        adapter.notifyDataSetChanged();
        if (shown.isEmpty()) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            return;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, Math.max(getWidth(), 1), LayoutParams.WRAP_CONTENT, false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(this);
        }
    }

    private void select(int position, boolean notify) {
        selectedPosition = position;
        setFieldText(dataList.get(position));
        if (notify && itemChangeListener != null) {
            itemChangeListener.onItemChange(dataList.get(position), position);
        }
        if (notify && destEditText != null) {
            destEditText.requestFocus();
        }
    }

    private void setFieldText(String text) {
        settingText = true;
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        settingText = false;
    }

    /** Puts in the items and selects {@code position}; {@code notify}: the listener hears of it. */
    public void setDataList(ArrayList<String> list, int position, boolean notify) {
        dataList = list == null ? new ArrayList<String>() : list;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (position >= 0 && position < dataList.size()) {
            select(position, notify);
        } else {
            selectedPosition = -1;
            setFieldText("");
        }
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** The text in the field: the picked item or what was typed. */
    public String getCurrentItem() {
        return editText.getText().toString();
    }

    /** Selects {@code position} without telling the listener. */
    public void setCurrentPositon(int position) {
        if (position >= 0 && position < dataList.size()) {
            select(position, false);
        }
    }

    /** Renames an item in the list and in the field. */
    public void replaceItemText(String from, String to) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).equals(from)) {
                dataList.set(i, to);
            }
        }
        if (getCurrentItem().equals(from)) {
            setFieldText(to);
        }
        adapter.notifyDataSetChanged();
    }

    /** The large-screen look: the field's text in the large trade font. */
    public void setLargeStyle() {
        editText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.trade_large_text_size));
    }

    /** Whether the list can be opened; off: the item shown stays as it is. */
    public void setCanDropDown(boolean canDropDown) {
        selectButton.setEnabled(canDropDown);
        if (!canDropDown && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setSelectIcon(int resId) {
        selectButton.setImageResource(resId);
    }

    /** Whether the field takes typed text; off: only the list fills it. */
    public void setEditable(boolean editable) {
        editText.setEnabled(editable);
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
    }

    public void setText(String text) {
        setFieldText(text);
    }

    public EditText getEditText() {
        return editText;
    }

    /** The field that gets the focus once an item is picked. */
    public void setDestET(EditText dest) {
        destEditText = dest;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        itemChangeListener = listener;
    }

    final class DropDownAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(shown.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_list_item, parent, false);
                convertView.findViewById(R.id.image).setVisibility(View.GONE);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            int index = shown.get(position);
            text.setText(dataList.get(index));
            text.setTextColor(getResources().getColor(index == selectedPosition ? R.color.bule_color : R.color.black));
            return convertView;
        }
    }
}
