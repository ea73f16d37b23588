package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.service.SSPDownloadService;

/**
 * The prompt the advert app download (SSPDownloadService) shows: title and message from the
 * extras. For a finished download (screenId MESSAGE_TYPE_DOWNLOAD_COMPLETE) 安装 has the service
 * install the package at ssp_app_path; for the no-WIFI notice (MESSAGE_TYPE_WIFI_NOTIFY) 继续 has it
 * go on downloading ssp_download_url over the mobile network. 取消 closes the prompt.
 */
public class DialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final int screenId = extras.getInt("screenId");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 24, 32, 24);
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(extras.getString("title"));
        layout.addView(title);
        TextView message = new TextView(this);
        message.setText(extras.getString("message"));
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        buttons.addView(cancel);
        Button confirm = new Button(this);
        confirm.setText(screenId == SSPDownloadService.MESSAGE_TYPE_WIFI_NOTIFY ? "继续" : "安装");
        confirm.setOnClickListener(v -> {
            if (screenId == SSPDownloadService.MESSAGE_TYPE_WIFI_NOTIFY) {
                Intent intent = new Intent(this, SSPDownloadService.class);
                intent.putExtra("cmd", SSPDownloadService.CMD_START_DOWNLOAD);
                intent.putExtra("download_url", extras.getString("ssp_download_url"));
                intent.putExtra("download_only_wifi", false);
                startService(intent);
            } else if (extras.getBoolean("install_ssp_app")) {
                SSPDownloadService.startInstall(this, extras.getString("ssp_app_path"), extras.getString("ssp_download_url"));
            }
            finish();
        });
        buttons.addView(confirm);
        layout.addView(buttons);
        setContentView(layout);
    }
}
