/*
 * Activity that shows a one-off notice or update prompt as a dialog over an otherwise empty
 * layout, then closes itself and, in some cases, moves the app on. It reads screenId, title and
 * nexturl from the intent extras. On first creation, ids 1 and 2 go through the shared
 * UpdateManager, id 10 shows a fixed risk reminder, and any other id shows AppConfig2's
 * noticeMessage in a BaseDialog. Each BaseDialog and AlertDialog handler here clears noticeMessage
 * after acting, and startNextScreen picks the next activity. onCreateDialog separately builds an
 * update-layout AlertDialog for ids 1 and 2.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.UpdateDialog;
import com.android.dazhihui.util.UpdateManager;

import java.io.File;

public class TestBulletScreen extends BaseActivity {
  /**
   * Dialog title; falls back to the gonggao string resource when the extra is missing.
   */
  private String title;
  /**
   * Holds the AlertDialog built by onCreateDialog, so a rebuild can dismiss the old one and the
   * menu clicks can close it.
   */
  private AlertDialog dialog;
  /**
   * Selects the flow: 1 or 2 for update, 10 for the risk reminder, anything else for the plain
   * notice. It is 0 when the extras lack the key.
   */
  int screenId;
  private String nextUrl;

  @Override
  protected void init(Bundle savedInstanceState) {
    setContentView(R.layout.bullet_layout);
    Bundle bundle = getIntent().getExtras();
    // With no extras the activity stays open on its layout with no dialog and never finishes by
    // itself.
    if (bundle == null) { return; }
    screenId = bundle.getInt("screenId");
    title = bundle.getString("title");
    nextUrl = bundle.getString("nexturl", "");
    if (title == null) {
      title = getString(R.string.gonggao);
    }
    // Dialogs are only built on a fresh start, not when the activity is restored from saved state.
    if (savedInstanceState == null) {
      // screenId 为 1 或 2 时，进行升级检查和版本更新
      if (screenId == 1 || screenId == 2) {
        UpdateManager manager = UpdateManager.getInstance();
        String url = nextUrl;
        // The update dialog reports back through this callback, which only closes this activity.
        UpdateDialog.UpdateListener listener = new UpdateDialog.UpdateListener() {
          @Override
          public void onUpdate() {
            finish();
          }
        };
        // FileDownloader must be set up before getImpl is used. The download task is created once
        // and kept on the singleton manager, so a later launch reuses it rather than calling
        // create again.
        com.liulishuo.filedownloader.FileDownloader.setup(DzhApplication.getInstance());
        if (manager.downloader == null) {
          com.liulishuo.filedownloader.FileDownloader.getImpl();
          manager.downloader = com.liulishuo.filedownloader.FileDownloader.getImpl().create(url);
        }
        manager.callback = listener;
        // The local path comes from the stored task's URL, which may differ from this launch's
        // nexturl if the task already existed.
        File file = new File(UpdateManager.getLocalPath(manager.downloader.getUrl()));
        // An empty nexturl shows no dialog, and the early return leaves the activity open.
        if (!TextUtils.isEmpty(url)) {
          // 安装包已下载则直接提示，否则开始下载
          if (file.exists()) {
            // A file already at the local path means the package is present, so the dialog is
            // shown in its downloaded state.
            manager.buildDialog(true, true);
            return;
          }
          // A task that is both in use and running is paused before the not-yet-downloaded dialog
          // is shown.
          manager.cellularDownload = true;
          // A task already downloading is paused; the dialog's update button starts it again.
          if (manager.downloader.isUsing() && manager.downloader.isRunning()) {
            manager.downloader.pause();
          }
          manager.buildDialog(false, true);
        }
        return;
      }
      BaseDialog dialog = new BaseDialog();
      // The risk reminder shows fixed text and clears any pending notice message before it is
      // displayed.
      if (screenId == 10) {
        AppConfig2.getInstance().noticeMessage = null;
        dialog.setTitle(title);
        dialog.content = "风险提醒";
        dialog.setConfirmButton(getString(R.string.agree), new DialogListener() {
          @Override
          public void onListener() {
            AppDatabase db = AppDatabase.getInstance();
            // Writes 0 under FIRST_WARN and releases the database before leaving the screen.
            db.saveInt("FIRST_WARN", 0);
            db.releaseResources();
            // Inside this branch screenId is always 10, so only the first case runs.
            if (screenId == 0 || screenId == 10) {// 提示进入app主页
              startNextScreen();
              finish();
            } else if (screenId == 1 || screenId == 2) {// 提示版本更新
              finish();
            } else if (screenId == 3) {
              finish();
            }
            AppConfig2.getInstance().noticeMessage = null;
          }
        });

        dialog.setCancelButton(getString(R.string.quit), new DialogListener() {
          @Override
          public void onListener() {
            // This dialog only appears for id 10, so these id 1 checks never start the next
            // screen. Quitting, back and dismiss all simply finish.
            if (screenId == 1) { // 如果是版本更新的时候，那么点击屏幕之后就应该进入app主页
              startNextScreen();
            }
            finish(); // 并且当前页面关闭
            AppConfig2.getInstance().noticeMessage = null;
          }
        });
        dialog.searchKeyListener = new DialogListener() {
          @Override
          public void onListener() {
            if (screenId == 1) { // 如果是版本更新的时候，那么点击屏幕之后就应该进入app主页
              startNextScreen();
            }
            finish();
            AppConfig2.getInstance().noticeMessage = null;
          }
        };
        dialog.dismissListener = new DialogListener() {
          @Override
          public void onListener() {
            if (screenId == 1) {// 如果是版本更新的时候，那么点击屏幕之后就应该进入app主页
              startNextScreen();
            }
            finish();// 并且当前页面关闭
            AppConfig2.getInstance().noticeMessage = null;
          }
        };
        dialog.showIfAttached(this);
        return;
      }
      // Plain notice path for every id other than 1, 2 and 10, including 0 and 3.
      dialog.setTitle(title);
      dialog.content = AppConfig2.getInstance().noticeMessage;
      // For an id outside 0–3 and 10, confirming only clears the message and leaves the activity
      // open. For example, id 5 matches no branch.
      dialog.setConfirmButton(getString(R.string.confirm), new DialogListener() {
        @Override
        public void onListener() {
          if (screenId == 0 || screenId == 10) { // 提示进入app主页
            startNextScreen();
            finish();
          } else if (screenId == 1 || screenId == 2) {// 提示版本更新
            finish();
          } else if (screenId == 3) {
            finish();
          }
          AppConfig2.getInstance().noticeMessage = null;
        }
      });
      dialog.searchKeyListener = new DialogListener() {
        @Override
        public void onListener() {
          if (screenId == 0 || screenId == 10) { // 提示进入app主页
            startNextScreen();
            finish();
          } else if (screenId == 1 || screenId == 2) {// 提示版本更新
            finish();
          } else if (screenId == 3) {
            finish();
          }
          AppConfig2.getInstance().noticeMessage = null;
        }
      };
      dialog.dismissListener = new DialogListener() {
        @Override
        public void onListener() {
          if (screenId == 0 || screenId == 10) { // 提示进入app主页
            startNextScreen();
            finish();
          } else if (screenId == 1 || screenId == 2) {// 提示版本更新
            finish();
          } else if (screenId == 3) {
            finish();
          }
          AppConfig2.getInstance().noticeMessage = null;
        }
      };
      dialog.showIfAttached(this);
    }
  }

  /**
   * Builds a dialog only for ids 1 and 2 and returns null for any other id.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 1:
      case 2:
        title = getString(R.string.xtsjts);
        getString(R.string.xzsj);
        getString(R.string.xczs);
        break;
    }
    Dialog dg = null;
    if ((id == 1) || (id == 2)) {
      // The layout root is cast to ScrollView, so update_layout must have a ScrollView at its
      // root.
      View view = LayoutInflater.from(this).inflate(R.layout.update_layout, null);
      ScrollView sv = (ScrollView) view;
      TextView tx01 = (TextView) sv.findViewById(R.id.update_tx01);
      TextView tx02 = (TextView) sv.findViewById(R.id.update_tx02);
      TextView tx03 = (TextView) sv.findViewById(R.id.update_tx03);
      View updateCancelMenu = sv.findViewById(R.id.update_cancel_menu);
      View updateOkMenu = sv.findViewById(R.id.update_ok_menu);
      CheckBox cb = (CheckBox) sv.findViewById(R.id.update_cb);
      View cbGroup = sv.findViewById(R.id.update_cb_group);
      // The checkbox row is unchecked and hidden, so this dialog never offers that option.
      cb.setChecked(false);
      cbGroup.setVisibility(View.GONE);
      tx01.setText(getString(R.string.nowversion) + AppConfig2.getInstance().getVersionName());
      tx02.setText(getString(R.string.newversion) + AppConfig2.getInstance().newVersion);
      tx03.setText(AppConfig2.getInstance().noticeMessage);
      // Cancelling moves on to the next screen only for id 1. For id 2 it just closes.
      updateCancelMenu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (dialog != null) {
            dialog.dismiss();
          }
          if (screenId == 1) {
            startNextScreen();
          }
          finish();
          AppConfig2.getInstance().noticeMessage = null;
        }
      });
      updateOkMenu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (dialog != null) {
            dialog.dismiss();
          }
          if (screenId == 0 || screenId == 10) { // 提示进入app主页
            startNextScreen();
            finish();
          } else if (screenId == 1 || screenId == 2) {// 提示版本更新
            finish();
          } else if (screenId == 3) {
            finish();
          }
          AppConfig2.getInstance().noticeMessage = null;
        }
      });
      // The previous AlertDialog is dismissed before the field is replaced, so the old instance is
      // not left showing.
      if (dialog != null) {
        dialog.dismiss();
      }
      // Back or outside-touch cancel mirrors the cancel menu: id 1 starts the next screen, then
      // the activity finishes and the message is cleared.
      dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_dialog_Transparent)).setView(sv)
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              if (screenId == 1) {
                startNextScreen();
              }
              finish();
              AppConfig2.getInstance().noticeMessage = null;
            }
          }).create();
      dg = dialog;
    }
    return dg;
  }

  final void startNextScreen() {
    // When the lead flag is set, LeadScreen opens with gallry set to 1. Otherwise PageRouter
    // resolves the intent for a request with code 2.
    if (AppState.getInstance().showLeadScreen) {
      Bundle bundle = new Bundle();
      bundle.putInt("gallry", 1);
      Intent i = new Intent(this, LeadScreen.class);
      i.putExtras(bundle);
      startActivity(i);
    } else {
      PageRequest entryReq = new PageRequest(this, null, 2);
      startActivity(PageRouter.resolveIntent(entryReq));
    }
  }
}
