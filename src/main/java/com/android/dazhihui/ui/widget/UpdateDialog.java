/*
 * Dialog fragment that offers an app update, either by starting a download or by installing a
 * package that is already downloaded. Callers set the public fields and call setVersion before
 * showDialog, because onCreateView reads them once to pick the mode. With updateListener set, the
 * button calls that listener, and a background thread may fetch the package size to show a traffic
 * warning. Without it, the button installs apkPath. showProgress redraws size, speed and percent
 * during a download, and onCancel and onDismiss share the cancel callbacks and the exit rule.
 */
package com.android.dazhihui.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.util.ApkUpdater;
import com.android.dazhihui.util.FileProviderUtil;
import com.android.dazhihui.util.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 检查更新对话框
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class UpdateDialog extends DialogFragment {

    /**
     * 更新监听器。
     */
    public interface UpdateListener {
    	void onUpdate();
    }

    /**
     * 取消监听器
     */
    public interface CancelListener {
    	void onCancelled();
    }

    private ImageView	closeButton;
    TextView				tipText;
    private TextView		versionText;
    private TextView		contentView;
    private TextView		sizeText;
    private TextView		speedText;
    private TextView		percentText;
	private CheckBox		noHintCheck;
	private LinearLayout	hintLayout;
	private RelativeLayout	progressLayout;
	private TextView		questionText;
    public Button			updateButton;
    public ProgressBar		progressBar;

    public String			updateContent;
    public boolean			downloadRequired;
    public String			apkPath;
    String versionName;// 版本名
	private boolean exitOnCancel;// 取消即退出应用

	PreferenceStore prefs;

	String mobileSize = "";

	public UpdateListener updateListener;

	public CancelListener cancelListener;// 取消时的回调

	public UpdateListener dismissListener;// 消失的回调

	public boolean silentMode;

	public boolean forceInstall;// 强制安装

	URL downloadUrl = null;

	private boolean cancelHandled;// 取消时已回调

	/**
	 * 重写 onCreateView 生成所需布局view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		View view = inflater.inflate(R.layout.update_dialog, null);
		prefs = PreferenceStore.getInstance(getActivity());
		progressBar = (ProgressBar) view.findViewById(R.id.Pb);
		noHintCheck = (CheckBox) view.findViewById(R.id.cbUpdate);
		closeButton = (ImageView) view.findViewById(R.id.btnCancel);
		updateButton = (Button) view.findViewById(R.id.btnUpdate);
		tipText = (TextView) view.findViewById(R.id.tvTip);
		sizeText = (TextView) view.findViewById(R.id.tvSize);
		speedText = (TextView) view.findViewById(R.id.tvSpeed);
		versionText = (TextView) view.findViewById(R.id.tvVersion);
		percentText = (TextView) view.findViewById(R.id.tvPercent);
		contentView = (TextView) view.findViewById(R.id.tvUpdateContent);
		hintLayout = (LinearLayout) view.findViewById(R.id.layHint);
		progressLayout = (RelativeLayout) view.findViewById(R.id.relPb);
		questionText = (TextView) view.findViewById(R.id.question_tv);
		questionText.setText(Html.fromHtml("升级碰到问题，<font color='#3572f1'>点击这里</font>"));
		questionText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the dispatcher's download address with an ACTION_VIEW intent.
				Uri uri = Uri.parse(DispatchManager.getInstance().downloadUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateDialog.this.dismiss();
			}
		});
		// The default action installs the file at apkPath; it is replaced below when
		// updateListener is set.
		updateButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FileProviderUtil.installApk(new File(apkPath), DzhApplication.getInstance());
				UpdateDialog.this.dismiss();
			}
		});
		// Checking stores the current version name under UPDATE_NOT_HINT, and unchecking stores an
		// empty string there.
		noHintCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefs.putString("UPDATE_NOT_HINT", versionName);
				} else {
					prefs.putString("UPDATE_NOT_HINT", "");
				}
			}
		});
		questionText.setGravity(Gravity.CENTER);
		if (!TextUtils.isEmpty(versionName)) {
			versionText.setText(versionName);
		}
		if (!TextUtils.isEmpty(updateContent)) {
			contentView.setText(updateContent);
		}
		// updateListener picks the mode: when present the button reads 立即升级 and calls the
		// listener, when absent the dialog offers to install the ready package.
		if (updateListener != null) {     //检查更新
			if (downloadRequired) {
				// The size check runs only when the network is not connected or its networkType is
				// not 1; otherwise tipText keeps the text from the layout.
				if (!NetworkManager.getInstance().connected || NetworkManager.getInstance().networkType != 1) {
					try {
						// A malformed address leaves downloadUrl null, and the thread then returns
						// without touching the UI.
						downloadUrl = new URL(DispatchManager.getInstance().downloadUrl);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}// 下载地址
					new Thread() {
						@Override
						public void run() {
							if (downloadUrl == null) {
								return;
							}
							try {
								// A URL that failed to parse is skipped above, so downloadUrl is
								// set here.
								HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
								// The content length is also handed to ApkUpdater as the expected
								// total. It is rounded half up to one decimal of 1024 x 1024
								// bytes, so 12,345,678 bytes give 11.8M.
								int lenght = connection.getContentLength();
								ApkUpdater.getInstance().expectedTotalBytes = lenght;
								BigDecimal mobile = new BigDecimal(lenght).divide(new BigDecimal(1024 * 1024), 1,
										BigDecimal.ROUND_HALF_UP);
								connection.disconnect();
								mobileSize = mobile.toString() + "M";
								// The text is set on the UI thread, and only while the hosting
								// activity exists and is not finishing, since the thread can
								// outlive the dialog.
								Activity activity = getActivity();
								if (activity != null && !activity.isFinishing()) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											tipText.setText("当前为非wifi环境，升级将消耗" + mobileSize + "流量！");
										}
									});
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			} else {
				tipText.setVisibility(View.GONE);
			}
			updateButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					updateListener.onUpdate();
				}
			});
			updateButton.setText("立即升级");
		} else {
			// In install mode the tip depends on the UPDATE_WIFI preference, which reads as false
			// when it is unset.
			if (prefs.getBoolean("UPDATE_WIFI", false)) {
				tipText.setText("已在WI-FI下为您准备好新版的安装包");
			} else {
				tipText.setText("安装包已下载好，可直接升级覆盖");
			}
			updateButton.setText("现在安装");
		}
		// Either flag makes the dialog non-cancelable and hides the do-not-remind option; only
		// exitOnCancel also turns the close button into an app exit.
		if ((exitOnCancel) || (forceInstall)) {

			setCancelable(false);

			hintLayout.setVisibility(View.GONE);
			if (exitOnCancel) {
				closeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DzhApplication.getInstance().exitApp();
					}
				});
			}
		}
		return view;
	}

	/**
	 * Call this before the view is created, since onCreateView reads versionName for the title and
	 * the do-not-remind preference.
	 */
	public void setVersion(String version, boolean exitOnCancel) {
		this.versionName = version;
		this.exitOnCancel = exitOnCancel;
	}

	/**
	 * 退出关闭dialog
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog usually dismisses it as well; onDismiss skips these callbacks and
		// the exit when they already ran here.
		if (dismissListener != null) {
			dismissListener.onUpdate();
		}
		if (cancelListener != null) {
			cancelListener.onCancelled();
		}
		if (exitOnCancel) {
			DzhApplication.getInstance().exitApp();
		}
		cancelHandled = true;
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clearing the flag lets a later dismissal of the same fragment run the callbacks again.
		if (cancelHandled) {
			cancelHandled = false;
			super.onDismiss(dialog);
			return;
		}
		if (dismissListener != null) {
			dismissListener.onUpdate();
		}
		if (cancelListener != null) {
			cancelListener.onCancelled();
		}
		if (exitOnCancel) {
			DzhApplication.getInstance().exitApp();
		}
		super.onDismiss(dialog);
	}

	public void showProgress(int currentTotal, int total, int speed) {
		progressLayout.setVisibility(View.VISIBLE);
		updateButton.setVisibility(View.GONE);
		hintLayout.setVisibility(View.GONE);
		tipText.setVisibility(View.GONE);
		questionText.setGravity(Gravity.RIGHT);
		// currentTotal is scaled as bytes: below 1 MB it is shown in KB, otherwise in MB, so
		// 3,145,728 bytes show as 3 MB.
		float currentTotalText = Float.valueOf(String.valueOf(currentTotal));
		float totalText = Float.valueOf(String.valueOf(total));
		float temp = currentTotalText / 1024;
		float MBText = 0;
		String unit = "KB";
		if (temp / 1024 < 1) {
			MBText = temp;
		} else {
			MBText = temp / 1024;
			unit = "MB";
		}
		// Speeds below 1024 get the KB/s suffix; larger values are integer-divided by 1024, so
		// 1536 shows 1MB/s.
		if (speed < 1024) {
			speedText.setText(formatSize(speed) + "KB/s");
		} else {
			speedText.setText(formatSize(speed / 1024) + "MB/s");
		}
		// A total of -1 is shown as an unknown size with no percent. Otherwise the percent is
		// truncated: 3,145,728 of 6,291,456 bytes gives 50%.
		if (totalText == -1) {
			sizeText.setText(formatSize(MBText) + unit + "/未知大小");
		} else {
			int speed1 = (int) (currentTotalText / totalText * 100);
			progressBar.setProgress(speed1);
			percentText.setText(speed1 + "%");
			sizeText.setText(
					formatSize(MBText) + unit + "/" + formatSize(totalText / 1024 / 1024) + "MB");
		}
	}

	/**
	 * Formats to one decimal and drops a trailing .0: 3 gives 3, 2.5 gives 2.5, and any value that
	 * rounds to .0 gives 0.
	 */
	private static String formatSize(float size) {
		String formatted = new DecimalFormat(".0").format(size);
		if (formatted.endsWith(".0")) {
			return formatted.equals(".0") ? "0" : formatted.replace(".0", "");
		}
		return formatted;
	}

	/**
	 * 显示升级对话框
	 */
	public void showDialog() {
		// Nothing is shown when there is no current activity or it is finishing, so the dialog
		// attaches to an activity's fragment manager only while that activity is alive.
		Activity activity = AppContext.getInstance().getCurrentActivity();
		if (activity != null && !activity.isFinishing()) {
			super.show(activity.getFragmentManager(), "");
		}
	}

	/**
	 * 对话框宽高可以在DialogFragment 的 onStart()方法设置
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The width is 80 percent of the screen width, 864 px on a 1080 px display, and the
			// height wraps the content.
			getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), LayoutParams.WRAP_CONTENT);
		}
	}
}
