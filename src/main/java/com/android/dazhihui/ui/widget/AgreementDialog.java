/*
 * Shows a list of agreement items above a checkbox, and lets confirm through only when the box is
 * ticked. setItems must run before the view is inflated, because it sets customView and noItems
 * and onViewInflated reads noItems. Tapping an item turns its text gray, marks it read in
 * readStates and opens it in one of five ways, chosen from its tags and the useWebDialog and
 * useInlineDialog flags. While allowToggle is true and items exist, the box can be ticked only
 * after every item has been opened. onButtonClick then forwards confirm or cancel to BaseDialog's
 * listeners.
 */
package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import android.view.Gravity;
import android.graphics.Paint;

public class AgreementDialog
  extends BaseDialog
{
  /**
   * Only its nullness is read: when it is non-null, nested dialogs get a cancel button, and that
   * button is wired to cancelListener.
   */
  public BaseDialog.DialogListener cancelListener2;
  protected TextView hintView;
  private TextView tipView;
  protected ImageView checkImage;
  protected LinearLayout checkLayout;
  protected String hintText;
  /**
   * Checkbox state, flipped by taps on checkLayout and read by onButtonClick and clearListeners.
   */
  protected boolean checked3;
  /**
   * When false, ticking the box skips the check that every item has been read.
   */
  public boolean allowToggle = true;
  public String tipText;
  public boolean useWebDialog = false;
  public boolean useInlineDialog = true;
  /**
   * Index i here, view id i and key i in readStates all refer to the same item.
   */
  private List<TextView> itemViews = new ArrayList();
  private Map<Integer, Boolean> readStates = new HashMap();
  /**
   * Stays true until setItems accepts its arrays; it decides whether tipView is shown and whether
   * the read-all check applies.
   */
  private boolean noItems = true;
  public boolean showCheckBox = true;
  public String confirmMessage;
  public String unreadMessage;
  /**
   * The view id is the item index, and the tags carry the item: first is the title, second the
   * content or URL, third isLink, fourth openInBrowser.
   */
  private View.OnClickListener itemClickListener3 = new View.OnClickListener()
  {
    @Override
    public final void onClick(View view)
    {
      int index = view.getId();
      AgreementDialog.this.itemViews.get(index).setTextColor(AgreementDialog.this.getResources().getColor(R.color.text_gray));
      // The item is marked read before the branch, so any way of opening it counts toward the
      // read-all check.
      AgreementDialog.this.readStates.put(Integer.valueOf(index), Boolean.valueOf(true));
      boolean openInBrowser = ((Boolean)view.getTag(R.id.tag_fourth)).booleanValue();
      boolean isLink = ((Boolean)view.getTag(R.id.tag_third)).booleanValue();
      // Links go to the browser, the web dialog or the full-screen activity, in that order of
      // preference; plain items go to the inline message or the full-screen activity.
      if (isLink)
      {
        if (openInBrowser)
        {
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          intent.setData(Uri.parse(view.getTag(R.id.tag_second).toString()));
          AgreementDialog.this.getActivity().startActivity(intent);
          return;
        }
        if (AgreementDialog.this.useWebDialog)
        {
          AgreementDialog owner = AgreementDialog.this;
          view.getTag(R.id.tag_first).toString();
          String url = view.getTag(R.id.tag_second).toString();
          BaseDialog webDialog = new BaseDialog();
          if (!TextUtils.isEmpty(url)) {
            if ((url.startsWith("https")) || (url.startsWith("http")))
            {
              LinearLayout webLayout = (LinearLayout)LayoutInflater.from(owner.getActivity()).inflate(R.layout.dialog_webview, null);
              ((MyWebVeiw)webLayout.findViewById(R.id.webview)).loadUrl(url);
              webDialog.customView = webLayout;
            }
            else
            {
              webDialog.content = url;
            }
          }
          webDialog.setConfirmButton(owner.getResources().getString(R.string.confirm), null);
          if (owner.cancelListener2 != null) {
            webDialog.setCancelButton(owner.getResources().getString(R.string.cancel), owner.cancelListener);
          }
          // The nested dialog can be closed only through its buttons.
          webDialog.setCancelable(false);
          webDialog.showIfAttached(owner.getActivity());
          return;
        }
        Intent intent = new Intent(AgreementDialog.this.getActivity(), FullScreenDialogActivity.class);
        Bundle bundle = new Bundle();
        // Type "1" asks the activity to load nexturl as a page.
        bundle.putString("type", "1");
        bundle.putString("nexturl", view.getTag(R.id.tag_second).toString());
        // The GBK encoding hint is added only when AppConfig.getFlag() returns 8635.
        if (8635 == AppConfig.getFlag()) {
          bundle.putString("encode_type", "GBK");
        }
        intent.putExtras(bundle);
        AgreementDialog.this.getActivity().startActivity(intent);
        return;
      }
      if (AgreementDialog.this.useInlineDialog)
      {
        AgreementDialog.this.showMessage(view.getTag(R.id.tag_first).toString(), view.getTag(R.id.tag_second).toString());
        return;
      }
      Intent intent = new Intent(AgreementDialog.this.getActivity(), FullScreenDialogActivity.class);
      Bundle bundle = new Bundle();
      // Type "0" passes the title and the text directly instead of a URL.
      bundle.putString("type", "0");
      bundle.putString("title", view.getTag(R.id.tag_first).toString());
      bundle.putString("content", view.getTag(R.id.tag_second).toString());
      if (8635 == AppConfig.getFlag()) {
        bundle.putString("encode_type", "GBK");
      }
      intent.putExtras(bundle);
      AgreementDialog.this.getActivity().startActivity(intent);
    }
  };
  
  @Override
  public final View createContentView(LayoutInflater inflater)
  {
    // The layout must contain check_ll, imgCheck, tvHint and tvTip, which onViewInflated looks up.
    return inflater.inflate(R.layout.basedialog_layout2, null);
  }
  
  @Override
  public void onViewInflated(View view)
  {
    this.checkLayout = ((LinearLayout)view.findViewById(R.id.check_ll));
    this.checkImage = ((ImageView)view.findViewById(R.id.imgCheck));
    this.hintView = ((TextView)view.findViewById(R.id.tvHint));
    this.tipView = ((TextView)view.findViewById(R.id.tvTip));
    if (!this.noItems) {
      this.tipView.setVisibility(View.VISIBLE);
    }
    if (!TextUtils.isEmpty(this.hintText)) {
      this.hintView.setText(this.hintText);
    }
    if (!TextUtils.isEmpty(this.tipText)) {
      this.tipView.setText(this.tipText);
    }
    if (this.showCheckBox) {
      this.checkLayout.setVisibility(View.VISIBLE);
    } else {
      this.checkLayout.setVisibility(View.GONE);
    }
    // Unticking is always allowed; ticking may be refused by the read-all check below.
    this.checkLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View clicked)
      {
        if (AgreementDialog.this.checked3)
        {
          AgreementDialog.this.checked3 = false;
          AgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
          return;
        }
        // with agreement items, every item has to be opened before checking
        if ((AgreementDialog.this.allowToggle) && (!AgreementDialog.this.noItems))
        {
          boolean allRead = true;
          // With an empty map, allRead stays true and the tick goes through.
          Iterator iterator = AgreementDialog.this.readStates.entrySet().iterator();
          while (iterator.hasNext())
          {
            if (!((Boolean)((Map.Entry)iterator.next()).getValue()).booleanValue())
            {
              allRead = false;
              break;
            }
          }
          if (!allRead)
          {
            AgreementDialog.this.showMessage("提示", TextUtils.isEmpty(AgreementDialog.this.unreadMessage) ? "经检测您还未阅读完以上协议,请按顺序依次阅读" : AgreementDialog.this.unreadMessage);
            return;
          }
        }
        AgreementDialog.this.checked3 = true;
        AgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
      }
    });
  }
  
  @Override
  public void onButtonClick(View view)
  {
    if (view.getId() == R.id.confirm)
    {
      if (this.confirmListener != null)
      {
        // Refusing confirm sets keepOpen, so the dialog survives the dismiss step below; without a
        // confirmListener, confirm just dismisses whatever the box state.
        if ((this.showCheckBox) && (!this.checked3))
        {
          this.keepOpen = true;
          // The default prompt quotes the hint view's current text.
          showMessage("提示", TextUtils.isEmpty(this.confirmMessage) ? "阅读完以上协议,请打勾“" + this.hintView.getText().toString() + "”" : this.confirmMessage);
        }
        else
        {
          this.confirmListener.onListener();
        }
      }
    }
    else if ((view.getId() == R.id.cancel) && (this.cancelListener != null)) {
      this.cancelListener.onListener();
    }
    if (this.keepOpen)
    {
      // Reset so that the next click can dismiss again.
      this.keepOpen = false;
      return;
    }
    dismiss();
  }
  
  public final void setItems(Context context, String[] titles, String[] contents, boolean[] isLinks)
  {
    // Items opened from this overload never go to the browser.
    setItems(context, titles, contents, isLinks, false);
  }
  
  public final void setItems(Context context, String[] titles, String[] contents, boolean[] isLinks, boolean openInBrowser)
  {
    // Empty or mismatched titles and contents are ignored and noItems stays true; isLinks must
    // have at least titles.length entries or the loop throws ArrayIndexOutOfBoundsException.
    if ((titles.length <= 0) || (titles.length != contents.length)) {
      return;
    }
    this.noItems = false;
    LinearLayout container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    int i = 0;
    TextView itemView;
    while (i < titles.length)
    {
      itemView = new TextView(context);
      itemView.setGravity(Gravity.CENTER_VERTICAL);
      // The id doubles as the index used by itemClickListener3.
      itemView.setId(i);
      itemView.setTag(R.id.tag_first, titles[i]);
      itemView.setTag(R.id.tag_second, contents[i]);
      itemView.setTag(R.id.tag_third, Boolean.valueOf(isLinks[i]));
      itemView.setTag(R.id.tag_fourth, Boolean.valueOf(openInBrowser));
      itemView.setOnClickListener(this.itemClickListener3);
      itemView.setTextColor(context.getResources().getColor(R.color.contract_color));
      itemView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dip20), context.getResources().getDimensionPixelOffset(R.dimen.dip10), context.getResources().getDimensionPixelOffset(R.dimen.dip20), context.getResources().getDimensionPixelOffset(R.dimen.dip10));
      itemView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
      itemView.getPaint().setAntiAlias(true);
      itemView.setClickable(true);
      itemView.setText(titles[i]);
      this.itemViews.add(itemView);
      container.addView(itemView);
      // Every item starts unread, so with allowToggle true the box cannot be ticked until each one
      // is tapped.
      this.readStates.put(Integer.valueOf(i), Boolean.valueOf(false));
      i += 1;
    }
    // The item list replaces any earlier customView.
    this.customView = container;
  }
  
  @Override
  protected final void showMessage(String title, String message)
  {
    // A separate BaseDialog with a confirm button that has no listener, so tapping it just closes
    // the message.
    BaseDialog messageDialog = new BaseDialog();
    messageDialog.setTitle(title);
    messageDialog.content = message;
    messageDialog.setConfirmButton("确认", null);
    if (this.cancelListener2 != null) {
      messageDialog.setCancelButton(getResources().getString(R.string.cancel), this.cancelListener);
    }
    messageDialog.showIfAttached(getActivity());
  }
  
  public final void setHint(String hint)
  {
    this.hintText = hint;
  }
  
  public final boolean clearListeners()
  {
    // Returns the checkbox state without changing anything.
    return this.checked3;
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null)
    {
      DisplayMetrics metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // Width is 90% of the screen and height is -2 (WRAP_CONTENT); e.g. a 1080 px wide display
      // gives 972 px.
      dialog.getWindow().setLayout((int)(metrics.widthPixels * 0.9D), -2);
    }
  }
}
