/*
 * Shows a bottom popup with a wheel whose items are supplied after construction, and reports the
 * confirmed item and its index. setItems must run before show, because it fills the wheel and
 * wires the buttons; show does nothing while the list is null or empty. setSelectedIndex can run
 * before or after setItems: before, it only records initialIndex for setItems to apply; after, it
 * also moves the wheel and selectedIndex. OK dismisses and calls listener 500 ms later with
 * selectedItem and selectedIndex.
 */
package com.android.dazhihui.ui.delegate.account;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public final class OnePickerPopup {
  private Context context;
  public OnItemPickedListener listener;
  /**
   * Wheel position to apply when setItems builds the wheel. It keeps a choice made before the
   * wheel exists.
   */
  private int initialIndex;
  PopupWindow popupWindow;
  private View contentView;
  private LoopView loopView;
  /**
   * Label for btnCircle. It is read only inside setItems, so it must be assigned before that call.
   */
  public String confirmText;
  List<String> items;
  /**
   * Assigned only in the wheel's selection callback. Until that callback runs, OK reports null as
   * the item, even after setSelectedIndex.
   */
  String selectedItem;
  int selectedIndex;

  public OnePickerPopup(Context context) {
    super();
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(context.LAYOUT_INFLATER_SERVICE);
    contentView = inflater.inflate(R.layout.picker_one, null);
    popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT, true);
    popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  /**
   * 显示
   */
  public final void show(View parent) {
    // An empty or missing list never reaches the screen. This also covers the case where setItems
    // was never called.
    if (items == null || items.size() <= 0) {
      return;
    }
    popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
  }

  public final void setItems(List<String> items) {
    this.items = items;
    Button btnCancel = ((Button) contentView.findViewById(R.id.btnCancel));
    Button btnOK = ((Button) contentView.findViewById(R.id.btnOK));
    Button btCircle = ((Button) contentView.findViewById(R.id.btnCircle));
    if (!TextUtils.isEmpty(confirmText)) {
      btCircle.setText(confirmText);
    }
    loopView = (LoopView) contentView.findViewById(R.id.loopView);
    // A null list becomes an empty one, so the wheel and the size check in the callback never see
    // null.
    if (null == this.items) {
      this.items = new ArrayList<String>();
    }
    loopView.setList(this.items);
    loopView.loopEnabled = false;
    // selectedIndex is not updated here. For example, setSelectedIndex(3) followed by setItems
    // moves the wheel to 3, but selectedIndex stays 0 until the wheel reports a change.
    loopView.setCurrentItem(initialIndex);
    loopView.setListener(new OnItemSelectedListener() {
      public void onItemSelected(int index) {
        selectedIndex = index;
        // An index at or past the end of the list leaves the previous selectedItem in place, while
        // selectedIndex still takes the new value.
        if (OnePickerPopup.this.items.size() > index) {
          selectedItem = OnePickerPopup.this.items.get(index);
        }
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        popupWindow.dismiss();
      }
    });

    btnOK.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        popupWindow.dismiss();
        // The delayed call reads both fields when it runs, and listener must be non-null by then.
        new Handler().postDelayed(new Runnable() {
          public void run() {
            listener.onItemPicked(selectedItem, selectedIndex);
          }
        }, 500);
      }
    });
  }

  /**
   * 设置初始化选择
   */
  public final void setSelectedIndex(int index) {
    // -1 is treated as "no selection" and keeps the earlier choice. Any other value, including one
    // outside the list, is passed to the wheel.
    if (index == -1) {
      return;
    }
    initialIndex = index;
    if (loopView != null) {
      loopView.setCurrentItem(initialIndex);
      selectedIndex = initialIndex;
    }
  }

  public static interface OnItemPickedListener {
    public void onItemPicked(String item, int index);
  }
}
