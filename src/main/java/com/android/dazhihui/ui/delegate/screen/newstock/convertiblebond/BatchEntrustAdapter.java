/*
 * Shows a list of batch entrust entries as rows, each with a checkbox, name, code, price,
 * available count, optional upper and lower limits, and a quantity field with minus, plus and
 * clear controls. Rows are recycled: each row view keeps one CheckChangeListener and one
 * NumTextWatcher in its tags, and getView points them at the current position on every bind.
 * Checkbox and quantity edits are written straight into the StockBatchEntrust objects in the
 * caller's list, so that list holds the state. A checkbox change reports whether every entry is
 * now checked to OnAllCheckedListener and redraws the list. extraValues must be assigned before
 * the list first draws, because getView reads its length.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;

public final class BatchEntrustAdapter extends BaseAdapter {
    /**
     * Row whose quantity field last received a touch-up, or -1 for none; after a redraw, that row
     * gets focus back and a cursor estimated from touchX.
     */
    private int selectedPosition = -1;
    /**
     * X of that touch-up, in the field's own coordinates, used only for the cursor estimate.
     */
    private float touchX = -1;
    /**
     * Held by reference, so check states and quantities written here are visible to whoever passed
     * in the list.
     */
    ArrayList<StockBatchEntrust> entrusts = null;
    private Context context = null;
    OnAllCheckedListener checkListener = null;
    /**
     * Per-row text for the quantity view, used only when its length equals the number of entries.
     */
    String[] extraValues;

    public BatchEntrustAdapter(ArrayList<StockBatchEntrust> entrusts, Context context) {
        this.entrusts = entrusts;
        this.context = context;
    }

    /**
     * Marks every entry checked and redraws; unlike a checkbox tap, this does not call
     * checkListener.
     */
    public void checkAll() {
        for (StockBatchEntrust entrust : entrusts) {
            entrust.setIschecked(true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entrusts.size();
    }

    @Override
    public Object getItem(int position) {
        return entrusts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list changes.
        return position;
    }

    /**
     * Builds or reuses a row view, fills it from the entry at position, and re-binds every
     * listener to that position. It restores focus and cursor for the row last touched, because
     * notifyDataSetChanged rebuilds all rows and would otherwise drop focus.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        CheckChangeListener listener;
        NumTextWatcher numTextWatcher;
        // Listener and watcher are made once per row view and stored under the child view ids, so
        // a recycled view returns the same instances instead of adding another TextWatcher on each
        // bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.trade_con_onekey_item, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.name);
            viewHolder.code = (TextView) convertView
                    .findViewById(R.id.code);
            viewHolder.price = (TextView) convertView
                    .findViewById(R.id.price);
            viewHolder.upperLimit = (TextView) convertView
                    .findViewById(R.id.upperLimit);
            viewHolder.lowerLimit = (TextView) convertView
                    .findViewById(R.id.lowerLimit);
            viewHolder.avaNum = (TextView) convertView
                    .findViewById(R.id.ava_num);
            viewHolder.quantity = (TextView) convertView
                    .findViewById(R.id.quantity);
            viewHolder.etNum = (EditText) convertView
                    .findViewById(R.id.et_num);
            viewHolder.reduceButton = (Button) convertView
                    .findViewById(R.id.reduce);
            viewHolder.plusButton = (Button) convertView
                    .findViewById(R.id.plus);
            viewHolder.clearImage = (ImageView) convertView
                    .findViewById(R.id.clear);
            viewHolder.llBound = (LinearLayout) convertView
                    .findViewById(R.id.ll_bound);
            //每行为Item绑定一个CheckedChangeListener适配器
            listener = new CheckChangeListener();
            viewHolder.checkBox.setOnCheckedChangeListener(listener);
            numTextWatcher = new NumTextWatcher();
            viewHolder.etNum.addTextChangedListener(numTextWatcher);
            convertView.setTag(viewHolder);
            convertView.setTag(viewHolder.checkBox.getId(), listener);
            convertView.setTag(viewHolder.etNum.getId(), numTextWatcher);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            listener = (CheckChangeListener) convertView
                    .getTag(viewHolder.checkBox.getId());
            numTextWatcher = (NumTextWatcher) convertView.getTag(viewHolder.etNum.getId());
        }

        viewHolder.name.setText(entrusts.get(position).getName());
        viewHolder.code.setText(entrusts.get(position).getCode());
        viewHolder.price.setText(entrusts.get(position).getPrice());
        viewHolder.avaNum.setText(entrusts.get(position).getAvanum());
        viewHolder.upperLimit.setText(entrusts.get(position).getUpperLimit());
        viewHolder.lowerLimit.setText(entrusts.get(position).getLowerLimit());
        // The limits row is shown only when both limits are non-empty.
        if (!TextUtils.isEmpty(entrusts.get(position).getUpperLimit()) && !TextUtils.isEmpty(entrusts.get(position).getLowerLimit())) {
            viewHolder.llBound.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llBound.setVisibility(View.GONE);
        }
        if (extraValues.length == entrusts.size()) {// 防止出现数组越界问题
            viewHolder.quantity.setText(extraValues[position]);
        }
        //复用的监听器更新为当前行
        numTextWatcher.position = position;
        numTextWatcher.clearButton = viewHolder.clearImage;
        numTextWatcher.numEditText = viewHolder.etNum;
        // Returning false lets the EditText still handle the touch; only the position and x are
        // recorded for the next redraw.
        viewHolder.etNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectedPosition = position;
                    touchX = event.getX();
                }
                return false;
            }
        });
        // Focus is cleared on every bound row and requested only on the selected one, so a
        // recycled view does not keep focus from a different row.
        viewHolder.etNum.clearFocus();
        if (selectedPosition != -1 && selectedPosition == position) {
            viewHolder.etNum.requestFocus();
        }
        // Through the watcher, this writes the same value back into the entry and updates the
        // clear icon.
        viewHolder.etNum.setText(entrusts.get(position).getNum());
        if (selectedPosition != -1 && selectedPosition == position) {
            // 按触摸位置估算光标位置
            float x = touchX;
            EditText editText = viewHolder.etNum;
            // Empty text is skipped because its measured width would be zero in the division
            // below.
            if (editText.getText() != null && !editText.getText().toString().equals("")) {
                int textWidth = DrawUtils.measureTextWidthBySize(editText.getText().toString(), editText.getTextSize());
                // The cursor index is estimated by assuming evenly wide characters. For example, a
                // tap 30px into a 60px-wide "1000" gives index 2. The result is capped at the text
                // length, and a tap left of the padding is floored at 0.
                int index = (int) ((x - editText.getPaddingLeft()) / textWidth * editText.getText().toString().length());
                editText.setSelection(Math.max(0, index > editText.getText().toString().length() ? editText.getText().toString().length() : index));
            }
        }
        // The clear icon is shown only while the field has focus and text; while typing, the
        // watcher keeps it in sync.
        if (viewHolder.etNum.hasFocus() && viewHolder.etNum.getText().length() > 0) {
            viewHolder.clearImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.clearImage.setVisibility(View.INVISIBLE);
        }
        // Click handlers are recreated on each bind so they capture the current position and
        // holder.
        viewHolder.clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.etNum.setText("");
                entrusts.get(position).setNum("");
            }
        });
        viewHolder.reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is left unchanged. Otherwise 10 is subtracted, with a floor of 0:
                // "25" becomes "15" and "5" becomes "0".
                if (viewHolder.etNum.getText().length() != 0) {
                    int i = NumberUtils.toInt(viewHolder.etNum.getText().toString()) - 10;
                    if (i <= 0) {
                        viewHolder.etNum.setText("0");
                        entrusts.get(position).setNum("0");
                    } else {
                        viewHolder.etNum.setText(String.valueOf(i));
                        entrusts.get(position).setNum(String.valueOf(i));
                    }
                    viewHolder.etNum.setSelection(viewHolder.etNum.length());
                }
            }
        });
        viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, so "" becomes "10" and "25" becomes "35".
                int i = 0;
                if (viewHolder.etNum.getText().length() != 0) {
                    i = NumberUtils.toInt(viewHolder.etNum.getText().toString());
                }
                i += 10;
                viewHolder.etNum.setText(String.valueOf(i));
                viewHolder.etNum.setSelection(String.valueOf(i).length());
                entrusts.get(position).setNum(String.valueOf(i));
            }
        });
        // Must be set before setChecked, which fires onCheckedChanged when the state differs; that
        // writes into entries.get(position) and redraws.
        listener.position = position;
        viewHolder.checkBox.setChecked(entrusts.get(position).ischecked());

        return convertView;
    }

    //CheckedChange 适配器
    final class CheckChangeListener implements CheckBox.OnCheckedChangeListener {

        /**
         * Row this listener is bound to, reassigned by getView on each bind.
         */
        int position;

        /**
         * Stores the new state, then scans every entry: the flag stays true only if none is
         * unchecked, so an empty list also reports true. It then notifies checkListener if set and
         * redraws the list.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            //点击事件处理
            entrusts.get(position).setIschecked(isChecked);
            // 判断是否全选
            boolean allIscheck = true;
            for (StockBatchEntrust entrust : entrusts) {
                if (!entrust.ischecked()) {
                    allIscheck = false;
                }
            }
            if (checkListener != null) {
                checkListener.onAllChecked(allIscheck);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Copies the field's text into the bound entry's quantity and toggles the clear icon; getView
     * reassigns all three fields on each bind.
     */
    final class NumTextWatcher implements TextWatcher {

        int position;
        EditText numEditText;
        ImageView clearButton;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The raw text is stored, including an empty string.
            entrusts.get(position).setNum(s.toString());
            if (numEditText.hasFocus() && s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Caches the row's child views so a recycled row skips the lookups.
     */
    static final class ViewHolder {
        CheckBox checkBox;
        TextView name;
        TextView code;
        TextView price;
        TextView upperLimit;
        TextView lowerLimit;
        TextView avaNum;
        TextView quantity;
        Button reduceButton;
        Button plusButton;
        EditText etNum;
        ImageView clearImage;
        LinearLayout llBound;
    }


    /**
     * 全选按钮监听回调
     */
    public interface OnAllCheckedListener {
        /**
         * Receives true when, after a checkbox change, every entry is checked, and false
         * otherwise.
         */
        void onAllChecked(boolean isAllChecked);
    }
}
