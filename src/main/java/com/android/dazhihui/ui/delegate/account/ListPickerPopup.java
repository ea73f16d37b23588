/*
 * Shows a bottom popup with a wheel over a fixed list of strings and reports the one the user
 * confirms. Each wheel move stores its index in selectedIndex. OK dismisses the popup and, 500 ms
 * later, passes items.get(selectedIndex) to listener, so listener must be set before the user taps
 * OK. enableDimming darkens the hosting Activity's window, and OK restores it only when that flag
 * is set. Cancel and outside touches simply dismiss, and setOnDismissListener lets a caller react
 * to any close.
 */
package com.android.dazhihui.ui.delegate.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.OnItemSelectedListener;

import java.util.List;

public final class ListPickerPopup {
  private Context context;
  public OnSelectListener listener;
  PopupWindow popupWindow;
  private View contentView;
  /**
   * Set by enableDimming; the OK handler reads it to decide whether to bring the window back to
   * full opacity.
   */
  boolean confirmed = false;
  /**
   * Index into the constructor's list as last reported by the wheel. It starts at 0, so tapping OK
   * without scrolling reports the first item.
   */
  int selectedIndex;
  private String tipsText;
  private Button tipsButton;

  public interface OnSelectListener {
    void onItemSelected(String item);
  }

  public ListPickerPopup(Context context, final List<String> items) {
    super();
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(context.LAYOUT_INFLATER_SERVICE);
    contentView = inflater.inflate(R.layout.pop_sel_layout, null);
    popupWindow =
        new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
    popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    Button btnCancel = ((Button) contentView.findViewById(R.id.btnCancel));
    Button btnOK = ((Button) contentView.findViewById(R.id.btnOK));
    tipsButton = ((Button) contentView.findViewById(R.id.btn_tips));
    LoopView loopView = (LoopView) contentView.findViewById(R.id.loopView);
    loopView.loopEnabled = false;
    loopView.setList(items);
    loopView.setListener(new OnItemSelectedListener() {
      public void onItemSelected(int index) {
        selectedIndex = index;
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        popupWindow.dismiss();
      }
    });

    btnOK.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Opacity is restored to 1 only on this path. A caller that dims the window can reset it
        // in its dismiss listener with setWindowAlpha(1) to cover Cancel and outside touches.
        if (confirmed) {
          setWindowAlpha(1);
        }
        popupWindow.dismiss();
        // The Handler posts to the looper of the thread running this click, so the callback runs
        // on the UI thread after the popup has closed. It reads selectedIndex at that moment.
        new Handler().postDelayed(new Runnable() {
          public void run() {
            listener.onItemSelected(items.get(selectedIndex));
          }
        }, 500);
      }
    });
  }

  /**
   * 设置措辞
   */
  public final void setTips(String tipsText) {
    // A null or empty text leaves the tips button as the layout defines it.
    if (!TextUtils.isEmpty(tipsText)) {
      this.tipsText = tipsText;
      tipsButton.setText(tipsText);
      tipsButton.setVisibility(View.VISIBLE);
    }
  }

  public final void enableDimming() {
    confirmed = true;
    if (confirmed) {
      setWindowAlpha(0.5f);
    }
  }

  /**
   * The context must be an Activity, or these casts throw ClassCastException. FLAG_DIM_BEHIND is
   * added on every call and never cleared here, so the alpha value alone sets the window's shade.
   */
  public final void setWindowAlpha(float alpha) {
    LayoutParams params = ((Activity) context).getWindow().getAttributes();
    params.alpha = alpha;
    ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    ((Activity) context).getWindow().setAttributes(params);
  }

  /**
   * 显示
   */
  public final void showAt(View parent) {
    // The popup sits at the bottom of the parent's window with no offset; the parent only
    // identifies that window.
    popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
  }

  public final void setOnDismissListener(PopupWindow.OnDismissListener l) {
    popupWindow.setOnDismissListener(l);
  }


}
