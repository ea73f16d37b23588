/*
 * An activity used as a dialog for entering a stock group name, either to create a group (type 0)
 * or to rename one (type 1). init reads type, groupId and groupName from the intent extras and
 * wires the clear, cancel and confirm listeners. It also adds a TextWatcher that restyles the
 * input frame and shows the clear icon only while text is present. Several fields are
 * package-private, which leaves them reachable from same-package classes; the result callbacks
 * report through showShortToast and the resources.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;

public class GroupOperationDialog extends BaseActivity {
  ImageView deleteView;
  /**
   * init sets this to 0 for create or 1 for rename. Any other value leaves the title unset and the
   * input empty.
   */
  int type;
  long groupId;
  EditText nameInput;
  private String groupName;
  private TextView titleView;
  private Button cancelButton;
  private Button confirmButton;
  FrameLayout editFrame;

  @Override
  protected void init(Bundle savedInstanceState) {
    this.setContentView(R.layout.self_group_dialog_layout);
    Bundle extras = this.getIntent().getExtras();
    this.type = extras.getInt("type", 0);
    // Falls back to -1 here, and groupName to an empty string, when the extras lack them.
    this.groupId = extras.getLong("groupId", -1L);
    this.groupName = extras.getString("groupName", "");
    this.titleView = (TextView) this.findViewById(R.id.title);
    this.nameInput = (EditText) this.findViewById(R.id.et);
    this.deleteView = (ImageView) this.findViewById(R.id.ivDelete);
    this.deleteView.setOnClickListener(new ClearTextListener(this));
    this.editFrame = (FrameLayout) this.findViewById(R.id.flEdit);
    this.cancelButton = (Button) this.findViewById(R.id.btnCancel);
    this.cancelButton.setOnClickListener(new CancelClickListener(this));
    this.confirmButton = (Button) this.findViewById(R.id.btnConfirm);
    this.confirmButton.setOnClickListener(new ConfirmClickListener(this));
    // The watcher is added before the rename branch calls setText. A pre-filled name therefore
    // fires afterTextChanged and starts with the selected frame and a visible clear icon. In
    // create mode, the first look comes from the layout.
    this.nameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      }

      @Override
      public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
      }

      @Override
      public final void afterTextChanged(Editable editable) {
        if (editable.length() == 0) {
          GroupOperationDialog.this.editFrame
              .setBackgroundResource(R.drawable.self_group_dialog_edit_bg_shape);
          GroupOperationDialog.this.deleteView.setVisibility(View.GONE);
        } else {
          GroupOperationDialog.this.editFrame.setBackgroundResource(
              R.drawable.self_group_dialog_edit_bg_selected_shape);
          GroupOperationDialog.this.deleteView.setVisibility(View.VISIBLE);
        }

      }
    });
    SpannableString hint = new SpannableString("\u8bf7\u8f93\u51652~8\u4e2a\u6c49\u5b57\u6216\u5b57\u6bcd\uff08\u6570\u5b57\uff09");
    // 13 is in dp because the second argument is true.
    hint.setSpan(new AbsoluteSizeSpan(13, true), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.nameInput.setHint(new SpannedString(hint));
    if (this.type == 0) {
      this.titleView.setText("\u65b0\u5efa\u5206\u7ec4");
    } else if (this.type == 1) {
      this.titleView.setText("\u4fee\u6539\u5206\u7ec4\u540d\u79f0");
      this.nameInput.setText(this.groupName);
      this.nameInput.setSelection(this.groupName.length());
    }

  }

  @Override
  public void showShortToast(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
}
