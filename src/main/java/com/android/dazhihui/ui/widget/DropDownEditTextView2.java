/*
 * Holds the account as two strings that are always set together, realContent and hiddenContent
 * (its masked form), and writes one of them into the field through showContent, according to the
 * hidden-part flag. Picking a row and setData go through select, which sets both strings and can
 * notify the item listener. Typing goes through the text watcher: the typed text becomes the real
 * account, the selection is dropped, and the clear and text listeners are told. The adapter draws
 * every account of dataList, masked the same way as the field, and the delete icon of a row hands
 * that row's account to the delete listener.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

/**
 * The account field of the trade login: a text field with the list of the saved accounts under a
 * button. With the hidden-part flag on, an account is shown with its middle masked ("12****78")
 * while {@link #getmRealContent()} keeps the real one. A row of the list can carry a delete icon
 * ({@link #setCanDelItem}); the owner hears of picks, deletions, typing, touches and focus.
 */
public class DropDownEditTextView2 extends RelativeLayout {

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence text);
    }

    public interface OnItemClickListener {
        void onItemClick(String account);
    }

    public interface OnDeleteListener {
        void onDelete(String account);
    }

    public interface OnClearListener {
        void onClear();
    }

    public interface OnMyTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMyFocusChangeListener {
        void onFocusChange(boolean hasFocus);
    }

    private EditText editText;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Public, so an owner that changed the list returned by getDataList (the same object as
     * dataList) can redraw the rows.
     */
    public final AccountAdapter adapter = new AccountAdapter();
    private ArrayList<String> dataList = new ArrayList<>();
    /**
     * -1 means no row picked; getView colours the row at this position blue.
     */
    private int selectedPosition = -1;
    /**
     * Only read by showContent and getView, so setting it changes nothing on screen until the
     * field is next written or the rows are next drawn.
     */
    private boolean hiddenPart;
    private boolean canDelItem;
    /**
     * True only while showContent writes the field, so that the watcher does not take the write
     * for typing.
     */
    private boolean settingText;
    private String realContent = "";
    private String hiddenContent = "";

    /**
     * Each listener added is called in the order it was added; none is ever removed.
     */
    private final ArrayList<OnTextChangedListener> textChangedListeners = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnDeleteListener deleteListener;
    private OnClearListener clearListener;
    private OnMyTouchListener touchListener;
    private OnMyFocusChangeListener focusChangeListener;

    public DropDownEditTextView2(Context context) {
        super(context);
        initView();
    }

    public DropDownEditTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.trade_edit_selecter, this);
        editText = (EditText) findViewById(R.id.et_input);
        ImageView selectButton = (ImageView) findViewById(R.id.btn_select);
        selectButton.setImageResource(R.drawable.trade_dropdown);
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button opens the list and closes it.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    showList();
                }
            }
        });
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_edittext_popup, null);
        ListView listView = (ListView) popupView.findViewById(R.id.dropdown_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows every row of dataList, so a row's position is the account's
                // position in dataList.
                select(position, true);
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
                // The owner shows the account masked or whole by setting one of the two texts
                // (ProtectAccountClickListener): that is no typing, the account stays.
                if (settingText || s.toString().equals(hiddenContent) || s.toString().equals(realContent)) {
                    return;
                }
                // Typed text is the account itself; a masked account typed over starts anew.
                realContent = s.toString();
                // Typed text is masked as well, so switching the flag later shows it in either
                // form.
                hiddenContent = mask(realContent);
                selectedPosition = -1;
                // The clear listener hears only of a field emptied by typing; clearContent writes
                // under settingText and never reaches it.
                if (s.length() == 0 && clearListener != null) {
                    clearListener.onClear();
                }
                for (OnTextChangedListener l : textChangedListeners) {
                    l.onTextChanged(s);
                }
            }
        });
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is passed on, and false is returned either way so the EditText
                // still handles the touch (cursor, focus).
                if (touchListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    touchListener.onTouch(event);
                    return false;
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(hasFocus);
                }
            }
        });
    }

    /** The account with all but its first and last two characters masked. */
    static String mask(String account) {
        // Null gives "", and accounts of four characters or fewer are returned unmasked.
        if (account == null || account.length() <= 4) {
            return account == null ? "" : account;
        }
        // For "12345678" this keeps "12", adds four '*' and ends with "78", giving "12****78";
        // "12345" gives "12*45".
        StringBuilder sb = new StringBuilder(account.substring(0, 2));
        for (int i = 2; i < account.length() - 2; i++) {
            sb.append('*');
        }
        return sb.append(account.substring(account.length() - 2)).toString();
    }

    private void showList() {
        // With no accounts no popup is shown.
        if (dataList.isEmpty()) {
            return;
        }
        adapter.notifyDataSetChanged();
        if (popupWindow == null) {
            // Built once, at the view's width at that time (at least 1, since the width is 0
            // before layout), and reused later. Focusable with outside touches on, so a touch
            // outside closes it; the transparent background is what lets PopupWindow take outside
            // touches on older platform versions.
            popupWindow = new PopupWindow(popupView, Math.max(getWidth(), 1), LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        popupWindow.showAsDropDown(this);
    }

    private void select(int position, boolean notify) {
        selectedPosition = position;
        // The position must be within dataList; setData and the row clicks are the only callers.
        realContent = dataList.get(position);
        hiddenContent = mask(realContent);
        showContent();
        if (notify && itemClickListener != null) {
            // The listener gets the unmasked account even when the field shows the masked one.
            itemClickListener.onItemClick(realContent);
        }
    }

    private void showContent() {
        settingText = true;
        editText.setText(hiddenPart ? hiddenContent : realContent);
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
        settingText = false;
    }

    /** Puts in the accounts and selects position; notify: the item listener hears of it. */
    public void setData(ArrayList<String> list, int position, boolean notify) {
        // The list is kept, not copied; null becomes an empty list.
        dataList = list == null ? new ArrayList<String>() : list;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        adapter.notifyDataSetChanged();
        if (position >= 0 && position < dataList.size()) {
            select(position, notify);
        } else {
            // A position out of range, such as -1, empties the field without telling any listener.
            clearContent();
        }
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }

    /** Empties the field. */
    public void clearContent() {
        selectedPosition = -1;
        realContent = "";
        hiddenContent = "";
        showContent();
    }

    /** Masks the middle of the accounts shown (true) or shows them whole. */
    public void setHiddenPartContentFlag(boolean hidden) {
        hiddenPart = hidden;
    }

    /** Rows of the list carry a delete icon. */
    public void setCanDelItem(boolean can) {
        canDelItem = can;
        adapter.notifyDataSetChanged();
    }

    public EditText getMEditText() {
        return editText;
    }

    /** The account as it is (not masked). */
    public String getmRealContent() {
        return realContent;
    }

    /** The account as shown masked. */
    public String getmHiddenContent() {
        return hiddenContent;
    }

    /** Adds one, as its name says: each listener set hears the typing (TradeLogin sets two). */
    public void setAddTextChangedListener(OnTextChangedListener l) {
        textChangedListeners.add(l);
    }

    public void setMyOnItemClickedListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setOnListItemImageClickListener(OnDeleteListener l) {
        deleteListener = l;
    }

    public void setOnClearListener(OnClearListener l) {
        clearListener = l;
    }

    public void setMyOnTouchListener(OnMyTouchListener l) {
        touchListener = l;
    }

    public void setMyOnFocusChangeListener(OnMyFocusChangeListener l) {
        focusChangeListener = l;
    }

    public final class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_list_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            String account = dataList.get(position);
            // Masked the same way as the field, so a row matches what picking it shows.
            text.setText(hiddenPart ? mask(account) : account);
            text.setTextColor(getResources().getColor(position == selectedPosition ? R.color.bule_color : R.color.black));
            View delete = convertView.findViewById(R.id.image);
            delete.setVisibility(canDelItem ? View.VISIBLE : View.GONE);
            // Set on every getView because rows are recycled, and each click must delete the
            // account of the position the row shows now.
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // The position is checked again because the list may have shrunk since the row
                    // was drawn.
                    if (deleteListener != null && position < dataList.size()) {
                        deleteListener.onDelete(dataList.get(position));
                    }
                }
            });
            return convertView;
        }
    }
}
