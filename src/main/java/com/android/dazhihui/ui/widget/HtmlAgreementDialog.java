/*
 * Variant of AgreementDialog whose hint is rendered from HTML and whose checkbox, bound on the
 * image itself, toggles freely without any read-all check. It does not call the parent's
 * onViewInflated, so checkLayout, tipView and showCheckBox play no part here. Confirm passes when
 * the box is ticked or skipCheck is true; otherwise a prompt is shown and the dialog stays open.
 */
package com.android.dazhihui.ui.widget;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;

public final class HtmlAgreementDialog
  extends AgreementDialog
{
  /**
   * When true, confirm is forwarded even if the box is unticked.
   */
  public boolean skipCheck = false;
  
  /** The hint next to the box, as HTML. */
  public final void setHtmlContent(String html)
  {
    // Read once in onViewInflated, so it must be set before the view is inflated.
    this.hintText = html;
  }

  @Override
  public final void onViewInflated(View view)
  {
    this.checkImage = ((ImageView)view.findViewById(R.id.imgCheck));
    this.hintView = ((TextView)view.findViewById(R.id.tvHint));
    if (!TextUtils.isEmpty(this.hintText)) {
      this.hintView.setText(Html.fromHtml(this.hintText));
    }
    this.checkImage.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View clicked)
      {
        if (HtmlAgreementDialog.this.checked3)
        {
          HtmlAgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
          HtmlAgreementDialog.this.checked3 = false;
          return;
        }
        HtmlAgreementDialog.this.checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
        HtmlAgreementDialog.this.checked3 = true;
      }
    });
  }
  
  @Override
  public final void onButtonClick(View view)
  {
    if (view.getId() == R.id.confirm)
    {
      if (this.confirmListener != null)
      {
        // keepOpen is set on refusal so that the dismiss below is skipped once.
        if ((!this.checked3) && (!this.skipCheck))
        {
          this.keepOpen = true;
          String title = "提示";
          // Always builds the prompt from the hint text; confirmMessage is not consulted here.
          String message = "阅读完以上协议,请打钩“" + this.hintView.getText().toString() + "”";
          showMessage(title, message);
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
      this.keepOpen = false;
      return;
    }
    dismiss();
  }
}
