/*
 * Shows a dialog-styled screen where the user picks how self-selected stocks are synchronized
 * between cloud and local storage, then starts that sync. onCreate binds the views, sends every
 * click to onClick, and shows cloud and local counts taken from the launching intent. onClick
 * keeps syncMode and the three check images in step as option rows are tapped. The confirm button
 * passes the chosen mode to the SelfSelectedStockManager singleton and then closes the screen.
 */
package com.android.dazhihui.ui.screen.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;

public class SelfStockDialog extends Activity implements View.OnClickListener
{
	private TextView cloudCountText;
	private TextView localCountText;
	private Button confirmButton;
	private ImageView cloudCheckImage, localCheckImage, mergeCheckImage;
	private LinearLayout cloudLayout, localLayout, mergeLayout;
	private TextView autoSelectButton;
	/** 1表示从云端同步到本地,2表示从本地同步到云端,3表示合并 */
	int syncMode = SyncMode.DOWNLOAD;
	
	/** 同步方式枚举 */
	public static final class SyncMode {
	  public static final int DOWNLOAD = 0x1;
	  public static final int UPLOAD = 0x2;
	  public static final int MERGE = 0x3;
	  private static final int[] values = {
	    SyncMode.DOWNLOAD,
	    SyncMode.UPLOAD,
	    SyncMode.MERGE
	  };
	  protected SyncMode() {}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With no title bar and outside touches ignored, the screen stays open; in this class
		// finish() is called only from the confirm branch of onClick.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.sync_self_stock_dialog);
		confirmButton = (Button) findViewById(R.id.sync_self_confirm);
		// Every clickable view uses this activity as its listener, and onClick tells them apart by
		// comparing references.
		confirmButton.setOnClickListener(this);
		cloudCountText = (TextView) findViewById(R.id.dialog_cloud_str);
		localCountText = (TextView) findViewById(R.id.dialog_local_str);
		cloudCheckImage = (ImageView) findViewById(R.id.dialog_sync_stock_cloud);
		localCheckImage = (ImageView) findViewById(R.id.dialog_sync_stock_local);
		mergeCheckImage = (ImageView) findViewById(R.id.dialog_sync_stock_merge);
		cloudLayout = (LinearLayout) findViewById(R.id.dialog_sync_stock_cloud_layout);
		localLayout = (LinearLayout) findViewById(R.id.dialog_sync_stock_local_layout);
		mergeLayout = (LinearLayout) findViewById(R.id.dialog_sync_stock_merge_layout);
		cloudLayout.setOnClickListener(this);
		localLayout.setOnClickListener(this);
		mergeLayout.setOnClickListener(this);
		autoSelectButton = (TextView) findViewById(R.id.auto_select_btn);
		autoSelectButton.setOnClickListener(this);
		int cloudNum = 0;
		int localNum = 0;
		// If the extras bundle or a key is missing, that count stays 0, so the label shows "0"
		// instead of failing.
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			cloudNum = b.getInt("cloud_num", 0);
			localNum = b.getInt("local_num", 0);
		}
		cloudCountText.setText(String.valueOf(cloudNum));
		localCountText.setText(String.valueOf(localNum));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back returns false before super runs, so Activity's own back-key handling is skipped;
		// other keys behave as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		if (v == confirmButton)
		{
			// At most one request branch runs, and finish() follows in every case, including a
			// mode outside the three constants.
			if (syncMode == SyncMode.DOWNLOAD)
			{
				// 云同步到本地
				SelfSelectedStockManager.getInstance().requestDownloadSelfStock();
			}
			else if (syncMode == SyncMode.UPLOAD)
			{
				// 本地同步到云端
				SelfSelectedStockManager.getInstance().requestUploadSelfStock();
			}
			else if (syncMode == SyncMode.MERGE) {
				SelfSelectedStockManager.getInstance().syncSelfStockByProtocol_3003_110();
			}
			finish();
		}
		else if (v == cloudLayout) {
			// Tapping the row that is already selected returns early: with syncMode at DOWNLOAD, a
			// cloud tap changes neither the mode nor the images.
			if (syncMode == SyncMode.DOWNLOAD) { return ; }
			
			// 云同步到本地
			syncMode = SyncMode.DOWNLOAD;
			// Each option branch sets all three images, so only the row matching syncMode shows
			// the selected drawable.
			cloudCheckImage.setImageResource(R.drawable.dialog_sync_stock_select_img);
			localCheckImage.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
			mergeCheckImage.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
		}
		else if (v == localLayout) {
			if (syncMode == SyncMode.UPLOAD) { return ; }
			
			syncMode = SyncMode.UPLOAD;
			cloudCheckImage.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
			localCheckImage.setImageResource(R.drawable.dialog_sync_stock_select_img);
			mergeCheckImage.setImageResource(R.drawable.dialog_sync_stock_unselect_img); 
		}
		else if (v == mergeLayout) {
			if (syncMode == SyncMode.MERGE) { return ; }
			
			syncMode = SyncMode.MERGE;
			cloudCheckImage.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
			localCheckImage.setImageResource(R.drawable.dialog_sync_stock_unselect_img);
			mergeCheckImage.setImageResource(R.drawable.dialog_sync_stock_select_img);
		}
		else if (v == autoSelectButton) {
			// Shows the upload and merge rows and hides this button; syncMode is left unchanged.
			localLayout.setVisibility(View.VISIBLE);
			mergeLayout.setVisibility(View.VISIBLE);
			autoSelectButton.setVisibility(View.GONE);
		}
	}
}
