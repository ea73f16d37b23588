/*
 * Downloads an advertised app's APK in a started service, resuming from a saved byte offset with
 * an HTTP Range request, and then offers to install it. The static starters send Intents that
 * carry a "cmd" extra, and onStartCommand queues MSG_START_DOWNLOAD on a worker HandlerThread.
 * That message resets progress and schedules MSG_DOWNLOAD_FILE, which runs downloadFile and then
 * either reports completion or shows a paused notification. Progress, total size and URL are kept
 * in fields, static fields and AppDatabase keys, so a new service instance can pick up where the
 * last one stopped. A broadcast receiver refreshes the network flags and toggles pause from the
 * notification button, and the main-thread handler's only job is to stop the service on MSG_QUIT.
 */
package com.android.dazhihui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.AppPreferences;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.cache.CacheFileUtils;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.screen.stock.DialogActivity;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Native_Material;
import com.android.dazhihui.ui.widget.adv.ssp.control.MaterialCache;
import com.android.dazhihui.ui.widget.adv.ssp.control.SSPManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.crypto.HashUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Implements Handler.Callback so that mainHandler, built on the main looper in onCreate, sends
 * MSG_QUIT here.
 */
public class SSPDownloadService extends Service implements Handler.Callback{
	/**
	 * These values are matched against the "cmd" extra in onStartCommand; any other value only
	 * re-checks for a finished download.
	 */
	public static final String CMD_START_DOWNLOAD = "cmd_start_download";
	public static final String CMD_INSTALL = "cmd_install";
	/**
	 * The first two codes go to downloadHandler on the worker thread, and MSG_QUIT goes to
	 * mainHandler.
	 */
	private static final int MSG_START_DOWNLOAD = 4096;
	private static final int MSG_DOWNLOAD_FILE = 4097;
	private static final int MSG_QUIT = 110;
	/**
	 * These are the screenId values that showDialog passes to DialogActivity; only the completion
	 * value stops the service.
	 */
	public static final int MESSAGE_TYPE_DOWNLOAD_COMPLETE = 11;
	public static final int MESSAGE_TYPE_WIFI_NOTIFY = 12;
	/**
	 * Set by stopDownloadService and cleared by startDownload; every worker message and every
	 * onStartCommand checks it first and stops the service when it is set.
	 */
	public static boolean stopRequested = false;
	/**
	 * The broadcast sent by the notification's pause button; the same receiver that listens for
	 * connectivity changes handles it.
	 */
	private static final String ACTION_DOWNLOAD_REQUEST = "action_download_ssp_app";
	
	/**
	 * Volatile because the receiver toggles it on the main thread while the download loop reads it
	 * on the worker thread.
	 */
	private static volatile boolean paused = false;
	private boolean started = false;
	private HandlerThread workerThread;
	private Handler downloadHandler;
	/**
	 * In-memory copies of the persisted sspApkUpdateTotal and sspApkUpdatePrpgress;
	 * downloadedBytes is also the file seek offset and the Range start.
	 */
	private int totalBytes;
	private int downloadedBytes;
	private Context context = this;
	/**
	 * Static so that the static getDownloadPath can derive the file name from it; it is persisted
	 * as sspApkDownloadUrl.
	 */
	public static String downloadUrl;
    /**
     * Set in onCreate; getDownloadPath returns null until it is set.
     */
    public static String saveDirectory;
    
    /**
     * Non-null only while a pass is running; downloadFile refuses to start while it is set, so
     * every exit path must null it.
     */
    private HttpURLConnection connection;
	private Handler mainHandler;
	// 通知栏
    private NotificationManager notificationManager;
    private Notification notification;
	/**
	 * Refreshed by checkNetStatus and read by canDownloadNow; wifiOnly starts as true and each
	 * download command overwrites it.
	 */
	private volatile boolean netConnected = false;
	private volatile boolean wifiConnected = false;	
    /**
     * When true, all notifications are suppressed, and all dialogs except the completion dialog.
     */
    private boolean silentMode = false;
	private volatile boolean wifiOnly = true;
	public static String downloadMd5;
    /**
     * The tag together with the layout id forms the notification identity used by both notify and
     * cancel.
     */
    private String tag = "SSPDownloadService";
    private int notificationLayout = R.layout.download_notification_ssp;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // 下载目录缓存路径saveDirectory
        saveDirectory = CacheFileUtils.getCacheSubDir(this,"download").getAbsolutePath();
        new StringBuilder("DownloadService onCreate mSaveDirectory=").append(saveDirectory);
        // 清除标志位
        AppDatabase.getInstance().saveInt("is_downloding", 0);
        // Restores the URL and counters so that a restarted service resumes with a Range request
        // instead of starting from zero.
        downloadUrl = AppDatabase.getInstance().getString("sspApkDownloadUrl");
        totalBytes = AppDatabase.getInstance().getInt("sspApkUpdateTotal", 0);
        downloadedBytes = AppDatabase.getInstance().getInt("sspApkUpdatePrpgress", 0);
        paused = false;
        new StringBuilder("DownloadService onCreate mTotalByte=").append(totalBytes).append(" mAlreadyWrite=").append(downloadedBytes);
        new StringBuilder("DownloadService onCreate mUrl=").append(downloadUrl).append(" mMd5=").append(downloadMd5);
        // Each batch of AppDatabase calls in this class ends with releaseResources.
        AppDatabase.getInstance().releaseResources();
        // onCreate runs on the main thread, so this handler uses the main looper and dispatches to
        // handleMessage below.
        mainHandler = new Handler(this);
        // All network and file I/O runs on this thread; its single queue makes start and download
        // messages run one at a time.
        workerThread = new HandlerThread("DownloadService_thread");
        workerThread.start();
        downloadHandler = new Handler(workerThread.getLooper()) {
        	@Override
        	public void handleMessage(Message msg) {
        		if (stopRequested) {
        			stopDownload();
        			return;
        		}
        		switch (msg.what) {
        		case MSG_START_DOWNLOAD:
        			// The Intent that onStartCommand passed as msg.obj.
        			Intent intent = (Intent)msg.obj;
        			if (intent != null) {
        				String sspUrl = intent.getStringExtra("download_url");
        				String sspMd5 = intent.getStringExtra("download_MD5");
        				// This holds whenever sspUrl is non-empty, whatever download_MD5 holds,
        				// and then progress restarts from zero even if the same URL was partly
        				// downloaded.
        				if (!TextUtils.isEmpty(sspUrl) && !TextUtils.isEmpty(sspMd5) || !TextUtils.isEmpty(sspUrl)) {
        					// 服务器获取的TotalByte总字节数和alreadywrite已经下载的字节数
        					totalBytes = 0;
        					downloadedBytes = 0;
        					// 更新url
        					downloadUrl = sspUrl;
        					// 只是恢复下载的初始值在数据库中
            	 			AppDatabase.getInstance().saveInt("sspApkUpdateTotal", 0);
            	 			AppDatabase.getInstance().saveInt("sspApkUpdatePrpgress", 0);
            	 			AppDatabase.getInstance().saveString("sspApkDownloadUrl", downloadUrl);
            	 			new StringBuilder("Handler MSG_START_DOWNLOAD sspUrl=").append(downloadUrl);
        					AppDatabase.getInstance().releaseResources();
        				}
        				// 延迟1秒去下载
        				downloadHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_FILE, 1000L);
        			} 
        			return ;
        			// 下载文件
        		case MSG_DOWNLOAD_FILE:
        			try{
        				// Drops duplicate queued passes, such as those posted by checkNetStatus or
        				// the receiver, so only this pass runs.
        				downloadHandler.removeMessages(MSG_DOWNLOAD_FILE);
        				downloadFile(downloadUrl);
                  	}
        			catch(Exception e){
        				// 异常说明http异常应该中断下载
        				if (connection != null) {
            				connection.disconnect();
            				connection = null;
        				}
        				e.printStackTrace();
        				// 是否网络连接超时/或者网络断开
        				if (canDownloadNow()) {
        					downloadHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_FILE,
        							1000L);
        				}
        			}
        			// 更新已下载的字节数
                    AppDatabase.getInstance().saveInt("sspApkUpdatePrpgress",
                    		downloadedBytes);
                    AppDatabase.getInstance().releaseResources();
              		// Completion means the byte counters match, the total is positive and the file
              		// exists; see isDownloadComplete.
              		if (isDownloadComplete()) {//写字节是否等于总字节AND文件是否存在
              			MaterialCache materialCache = MaterialCache.getInstance();
              			String apkPath = getDownloadPath();
              			Functions.debugLog();
              			if (materialCache.material != null) {
              				new StringBuilder("download_dest_url:\t").append(materialCache.material.download_dest_url);
              				Functions.debugLog();
              			}
                  		if (materialCache.material!=null) {
                  			Functions.debugLog();
                      		NetworkManager networkManager = NetworkManager.getInstance();
                    		// NetworkManager is initialised before reporting, because this code
                    		// runs on the worker thread, possibly before the rest of the app has
                    		// set it up.
                    		if (!networkManager.isInitialized()) {
                    			networkManager.init(DzhApplication.getInstance());
                    		}
                    		SSPManager.reportUrls(materialCache.material.dend_monitor_url, "finished_download_app");
                    		// When the ad data carries no package name, it is read from the
                    		// downloaded APK and saved through updatePackageName.
                    		if (TextUtils.isEmpty(materialCache.material.app_pkg)) {
                    			//解析包名文件
                    			materialCache.material.app_pkg = MaterialCache.getArchivePackageName(apkPath);
                    			if (!TextUtils.isEmpty(materialCache.material.app_pkg)) {
                    				new StringBuilder("返回的数据无包名,读文件获得包名:")
                    						.append(materialCache.material.app_pkg);
                    				Functions.debugLog();
                    				materialCache.updatePackageName();
                    			}
                    		}
                  		}
                  		AppPreferences.getInstance();
                  		AppPreferences.putString("sspad", "curent_download_url", "");
                  		downloadHandler.removeMessages(msg.what);
                  		// The completion dialog also removes queued passes and posts MSG_QUIT, so
                  		// the service stops after this.
                  		showDialog(context , MESSAGE_TYPE_DOWNLOAD_COMPLETE);
                  		// Because written equals total, updateNotification switches the
                  		// notification to tap-to-install.
                  		updateNotification(downloadedBytes, totalBytes,
                  				MaterialCache.getInstance().getAppName()+"安装包下载完成");      
                  		AppDatabase.getInstance().saveInt("is_downloding", 0);
                  		AppDatabase.getInstance().releaseResources();
                  		return;
              		}
              		// When on Wi-Fi, checkNetStatus also posts another pass 15 s later, so a pass
              		// that ends short keeps being retried.
              		checkNetStatus();
              		// Asks the user about mobile data only when the download is limited to Wi-Fi
              		// and some other network is connected.
              		if (wifiOnly && !wifiConnected && netConnected) { // wifi匹配
              			showDialog(context , MESSAGE_TYPE_WIFI_NOTIFY);
              		}
              		// Any pass that ends without finishing, including one that failed, shows the
              		// paused text.
              		updateNotification(downloadedBytes, totalBytes, MaterialCache.getInstance().getAppName()+"安装包下载暂停");
              		break;
              	default:
              		break;
        		}
        	}
        };
        // 注册网络监听
        IntentFilter filter = new IntentFilter();
		// One receiver handles both network changes and the pause button; onDestroy unregisters
		// it.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ACTION_DOWNLOAD_REQUEST);
		registerReceiver(connectivityReceiver, filter);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
    
    /**
     * 自定义策略是否符合下载条件
     */
	private boolean canDownloadNow() {
    	// Example: with wifiOnly true on mobile data this returns false; with wifiOnly false any
    	// connected network returns true.
    	if ((wifiOnly && wifiConnected) || (!wifiOnly && netConnected)) {
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Returns true only when a start Intent was sent, which needs a context and a non-empty
	 * download_dest_url.
	 */
	public static boolean startDownload(Context context, Ads ads, boolean wifiLimit) {
		String updateUrl = "";
		if (ads != null && ads.native_material != null) {
			updateUrl = ads.native_material.download_dest_url;
		}
		boolean result = false;
			if ((context != null)
					&& (!TextUtils.isEmpty(updateUrl))) {
			// 传递url到下载服务中进行异步下载
			Intent intent = new Intent(context, SSPDownloadService.class);
			intent.putExtra("cmd", "cmd_start_download");
			String sspDonwloadUrl;
			if (TextUtils.isEmpty(updateUrl)) {
				sspDonwloadUrl = null;
			} else {
				// 截取?MD5=前面的Url
				int firstparamLoc = updateUrl.indexOf("?MD5=");
				if (firstparamLoc != -1) {
					sspDonwloadUrl = updateUrl.substring(0, firstparamLoc);
				} else {
					sspDonwloadUrl = updateUrl;
				}
			}
			if (!TextUtils.isEmpty(sspDonwloadUrl)) {
				// 是否静默下载
				intent.putExtra("download_silent", false);
				intent.putExtra("download_url", sspDonwloadUrl);
				intent.putExtra("download_only_wifi", wifiLimit);
				intent.putExtra("ssp_native_material", ads.native_material);
				// The URL is stored before the service starts, so that getDownloadPath and
				// isDownloadComplete in onStartCommand already see it.
				downloadUrl = sspDonwloadUrl;
				AppDatabase.getInstance().saveString("sspApkDownloadUrl", downloadUrl);
				AppDatabase.getInstance().releaseResources();
				// 默认false
				stopRequested = false;
				context.startService(intent);
				result = true;
			}
		}
		new StringBuilder("startDownloadService return=").append(result).append(" updateUrl=").append(updateUrl)
				.append(" silent=false wifiLimit=").append(wifiLimit);
		return result;
	}
	
    /**
     * Sends cmd_install; the service then opens the package installer for appPath and quits.
     */
    public static void startInstall(Context context,
			String appPath, String apkDownloadUrl) {
    	if (context != null) {
    		// 开始发送开始安装请求,根据标志(当前为安装)来startService;
    		Intent intent = new Intent(context,
    				SSPDownloadService.class);
    		intent.putExtra("cmd", "cmd_install");
    		intent.putExtra("ssp_app_path", appPath);
    		intent.putExtra("ssp_download_url", apkDownloadUrl);
    		context.startService(intent);
    	}
    }
    
    /**
     * 停止下载服务
     * @param context
     */
    public static void stopDownloadService(Context context) {
        // Set before stopService, so that any worker message still queued stops instead of
        // downloading, and onDestroy cancels the notification.
        stopRequested = true;
        context.stopService(new Intent(context, SSPDownloadService.class));
    }
    
    
	@Override
	public int onStartCommand(Intent intent, int flags,
			int startId) {
		String sspString = intent.getStringExtra("cmd");
		new StringBuilder("DownloadService onStartCommand CMD=").append(sspString).append(" flags=").append(flags)
				.append(" , startId=").append(startId);
		if (stopRequested) {
			stopDownload();
			return START_NOT_STICKY;
		} 
		    if (CMD_START_DOWNLOAD.equals(sspString)) {
				// The ad material is kept in MaterialCache for the completion report and also
				// saved as JSON under "sspad"/"json_material".
				Native_Material nativeMaterial = (Native_Material) intent
						.getParcelableExtra("ssp_native_material");
				if (nativeMaterial != null) {
					MaterialCache.getInstance().material = nativeMaterial;
					Gson gson = new Gson();
					if (nativeMaterial != null) {
						String json = gson
								.toJson(nativeMaterial);
						AppPreferences.getInstance();
						AppPreferences.putString("sspad",
								"json_material", json);
					}
				}
			// A file that is already downloaded goes straight to the completion dialog, which also
			// stops the service.
			if (isDownloadComplete()) {
				showDialog(this.context,
						MESSAGE_TYPE_DOWNLOAD_COMPLETE);
			} else {
				// 设置标识为正在下载
				AppDatabase.getInstance().saveInt("is_downloding", 1);
				AppDatabase.getInstance().releaseResources();

				// 判断是否静默下载
				silentMode = intent.getBooleanExtra("download_silent", false);
				wifiOnly = intent.getBooleanExtra("download_only_wifi",
						true);
				if (!started) {
					started = true;
					// 开启准备下载消息
					Message msg = downloadHandler.obtainMessage(MSG_START_DOWNLOAD, intent);
					downloadHandler.sendMessageDelayed(msg, 3000L);
				} else { // 新任务重新进入准备下载消息，重置下载进度
					Message msg = downloadHandler.obtainMessage(MSG_START_DOWNLOAD, intent);
					downloadHandler.sendMessageDelayed(msg, 3000L);
				}
			}
		} else if (CMD_INSTALL.equals(sspString)) {
			// 拿到地址->安装后停止服务
			String sspFileUrl = intent.getStringExtra("ssp_app_path");
			String sspDownloadUrl = intent.getStringExtra("ssp_download_url");
			File file = new File(sspFileUrl);
			/** 启动安装界面 */
			Intent installIntent = new Intent();
			// NEW_TASK is needed because the activity is started from a Service context.
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setAction(Intent.ACTION_VIEW);
			// The APK MIME type makes the system open its package installer for this file.
			installIntent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(installIntent);
			// After the installer is launched, queued passes are dropped and the service stops
			// itself.
			downloadHandler.removeMessages(MSG_DOWNLOAD_FILE);
			mainHandler.sendEmptyMessage(MSG_QUIT);
			MaterialCache.getInstance();
			MaterialCache.reportInstallStart(sspDownloadUrl);
		} else {
			// For any other command, the only action is to show the completion dialog if the file
			// is already done.
			if (isDownloadComplete()) {
				showDialog(this.context,
						MESSAGE_TYPE_DOWNLOAD_COMPLETE);
			}
		}
		// If the process is killed, the system redelivers the last Intent; a redelivered download
		// command runs MSG_START_DOWNLOAD again and resets progress.
		return Service.START_REDELIVER_INTENT;
	}

    
    
	@Override
    public void onDestroy() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
        // Quitting the looper drops any messages still queued on the worker thread.
        workerThread.quit();
        unregisterReceiver(connectivityReceiver);
        stopForeground(true);
        // The notification is cancelled only on an explicit stop; otherwise it stays, for example
        // the completed one that installs on tap.
        if (stopRequested) { 
            notificationManager.cancel(tag, notificationLayout); 
        }
        super.onDestroy();
    }
	
	// 网络监听广播接收器
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); // 获取action
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// 网络连接有变化
				checkNetStatus();
				return;
			}
			if (ACTION_DOWNLOAD_REQUEST.equals(action)) {
				 // The download loop checks this flag before each 4096-byte read, so pausing ends
				 // a running pass after at most one more read.
				 paused = !paused;
				 new StringBuilder("pause status changed,pause=").append(paused);
				 updateNotification(downloadedBytes, totalBytes, MaterialCache.getInstance().getAppName()+ (paused ? "安装包下载暂停" : "安装包下载中"));
				 // Resuming posts a pass at once, but only if the network policy allows it.
				 if (!paused && canDownloadNow()) {
					 downloadHandler.sendEmptyMessage(MSG_DOWNLOAD_FILE);
				 }
			}
		}
	};
	
	/**
	 * 检测网络连接状态,连接WIFI时15秒后重试下载
	 */
	private void checkNetStatus() {
		// Called from the receiver on the main thread and from the worker after an unfinished
		// pass; the flags it sets are volatile for that reason.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接信息
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			netConnected = false;
		} else {
			netConnected = info.isConnected();
			// Only a connected Wi-Fi network sets wifiConnected, and each such call queues a pass
			// 15 s later.
			if (netConnected && info.getType() == ConnectivityManager.TYPE_WIFI) {
				wifiConnected = true;
				new StringBuilder("checkNetStatus mIsWifi=").append(wifiConnected);
				downloadHandler.sendEmptyMessageDelayed(MSG_DOWNLOAD_FILE, 15000L);
				return;
			}
		}
		// No network, or any network type other than Wi-Fi, clears the Wi-Fi flag.
		wifiConnected = false;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = false;
        switch (msg.what) {
            case MSG_QUIT:
                stopSelf();
                handled = true;
                break;
            default:
                break;
        }
        return handled;
	}
	
	/**
	 * 判断是否下载完成,条件是 下载成功且文件存在
	 * @return
	 */
	private boolean isDownloadComplete() {
		// Example: if total is 5000 and written is 5000 but the file was deleted, both counters
		// reset to 0, are saved, and a fresh pass is queued.
		boolean complete = false;
		String reason = "";
		// totalBytes comes from Content-Length, which HttpURLConnection reports as -1 when the
		// header is absent; such a download never counts as complete here.
		if ((downloadedBytes == totalBytes) && (totalBytes > 0)) {
			if (TextUtils.isEmpty(downloadUrl)
					|| TextUtils.isEmpty(getDownloadPath())) {
				complete = false;
			} else {
				File file = new File(getDownloadPath());
				complete = file.exists();
				if (!complete) {
					totalBytes = 0;
					downloadedBytes = 0;
					AppDatabase.getInstance().saveInt("sspApkUpdateTotal", 0);
					AppDatabase.getInstance().saveInt("sspApkUpdatePrpgress", 0);
					AppDatabase.getInstance().releaseResources();
					downloadHandler.sendEmptyMessage(MSG_DOWNLOAD_FILE);
				}
				reason = "file not exists";
			}
		}
		else {
			reason = "byte error write=" + downloadedBytes + " total=" + totalBytes;
		}
		// When the file is complete, queued start messages are removed so that they cannot reset
		// its progress.
		if ((complete) && (downloadHandler != null)) {
			downloadHandler.removeMessages(MSG_START_DOWNLOAD);
		}
		new StringBuilder("isDownloadComplete=").append(complete).append(" why=").append(reason);
		return complete;
	}
	

	/**
	 * The file name is the last URL path segment; for example ".../files/app.apk" becomes
	 * saveDirectory + "/app.apk", and names longer than 127 characters are replaced by
	 * HashUtil.hash of the URL.
	 */
	public static String getDownloadPath() {
		String path = null;
				if ((!TextUtils.isEmpty(downloadUrl))
						&& (!TextUtils.isEmpty(saveDirectory))) {
					String savepath = downloadUrl.substring(
							downloadUrl.lastIndexOf("/") + 1,
							downloadUrl.length());
					// 文件名过长时使用url的md5作为文件名
					if (savepath.length() > 127) {
						savepath = HashUtil.hash(downloadUrl);
					}
					path = saveDirectory + File.separator + savepath;
		}
		return path;
	}

	/**
	 * Runs on the worker thread and does nothing unless a URL is set, no connection is open, the
	 * policy allows it, a path exists and the file is not yet complete.
	 */
	public final void downloadFile (String spath) throws Exception{
		new StringBuilder("downloadFile check url=").append(downloadUrl);
		new StringBuilder("downloadFile check isNetOk=").append(canDownloadNow()).append("  httpConn=").append(connection)
				.append(" write=").append(downloadedBytes).append(" total=").append(totalBytes);
		new StringBuilder("downloadFile check mIsWifi=").append(wifiConnected).append(" mWifiLimit=").append(wifiOnly)
				.append(" mIsNetConnected=").append(netConnected);
		String savepath = getDownloadPath(); // 获取下载完成保存的地址文件
		boolean isNetOk; // 是否联网正常
		// 是否在下载过程中和是否满足下载条件
		if ((!TextUtils.isEmpty(downloadUrl)) && (connection == null) && (canDownloadNow())) {
			isNetOk = true;
		} else {
			isNetOk = false;
		}
		if ((isNetOk) 
			&& (!TextUtils.isEmpty(savepath)) && (!isDownloadComplete())) {
			URL url = null;
			InputStream httpInput = null;
			RandomAccessFile savedfile = null;
			url = new URL(spath);

			// 开始新的下载HTTpURLConnection
			connection= (HttpURLConnection) url
					.openConnection();
			int contentLength = 0; // 远程文件的大小
			int responseStatus = 0;
			// Asks for the rest of the file; with 204800 bytes already written, the header is
			// "bytes=204800-".
			if (downloadedBytes > 0) {
				// url头属性标志已经下载的Range大小————>保证数据不丢失
				connection.addRequestProperty("Range", "bytes="
						+ downloadedBytes + "-");
			}
			// 获取http响应码
			responseStatus = connection.getResponseCode();
			// 服务器不支持断点续传时从头下载
			if (responseStatus == HttpURLConnection.HTTP_OK && downloadedBytes > 0) {
				downloadedBytes = 0;
			}
			// 成功保存大小为0 或者成功继续写大于0字节
			if ((responseStatus == HttpURLConnection.HTTP_OK && downloadedBytes == 0) 
		    	|| (responseStatus == HttpURLConnection.HTTP_PARTIAL && downloadedBytes > 0)) {
				connection.getContentType();
				contentLength = connection.getContentLength();
				 // The total is taken only on a fresh download, because a 206 reply's
				 // Content-Length counts just the remaining bytes: with a total of 1,000,000 and a
				 // resume at 400,000, the reply says 600,000 and the total stays 1,000,000.
				 if (downloadedBytes == 0) {
		        		     totalBytes = contentLength;
			        		 AppDatabase.getInstance().saveInt("sspApkUpdateTotal", totalBytes);
			        		 AppDatabase.getInstance().releaseResources();
					    }
				// 文件写入
				try {
				httpInput = connection.getInputStream();
				// Mode "rw" creates the file if it is missing and keeps its contents; seek puts
				// resumed bytes at the right offset.
				savedfile=new RandomAccessFile(savepath,"rw");//创建本地用于下载的文件
				new StringBuilder("osavedfile.length = ").append(savedfile.length());
				// 设置已下载的字节数,也就是下一个写的位置
				savedfile.length();
				savedfile.seek(downloadedBytes);
				int length;
				byte[] buffer = new byte[4096];
				long sysbegintime = SystemClock.elapsedRealtime();	
				// 开始下载写入文件指定的路径
				    while((!paused) && (canDownloadNow())) {
					length = httpInput.read(buffer);
					if (length == -1) //读取字节为空说明可能下载完成或者下载异常也可能是暂停下载
						break;
					savedfile.write(buffer,0,length);
					downloadedBytes = downloadedBytes+ length; // 更新已下载的Byte这里只是内存的updata并没数据库更新,  下次启动下载的时候初始化这个值并执行下载
					// The notification is refreshed at most once every 1.5 s, so the 4096-byte
					// writes do not flood it.
					if (SystemClock.elapsedRealtime() > sysbegintime + 1500L) { // 每1.5秒更新一次通知栏进度
						sysbegintime = SystemClock.elapsedRealtime();
						new StringBuilder("download write= ").append(downloadedBytes).append(" Total=").append(totalBytes)
								.append(" Content-Length = ").append(contentLength);
						updateNotification(downloadedBytes, totalBytes, String.format("%s安装包下载中", MaterialCache.getInstance().getAppName()));
					}	
			  }
				// 下载完成,关闭流
				new StringBuilder("write file bytes= ").append(downloadedBytes).append(" sTotalByte=").append(totalBytes)
						.append(" Content-Length = ").append(contentLength);
				} finally {
				// The file and stream are closed even if a read throws; the handler's catch block
				// then drops the connection.
				if (savedfile!=null) {
					  savedfile.close();		
					}
				  if(httpInput!=null){
					  httpInput.close();
				  }
				}
				new StringBuilder("downloadFile write file bytes= ").append(downloadedBytes).append(" mTotalByte=")
						.append(totalBytes).append(" Content-Length = ").append(contentLength);
			}
		// Nulling the connection lets the next pass open a new one.
		connection.disconnect();
		connection = null;
		return;
	}
      else {
		return;
		}
	}
	
	/**
	 * 更新通知栏显示
	 */
	private void updateNotification(int written, int total,
			String container) {
		if (silentMode) {
			return;
		}
		int progress = 0;
		if (total > 0) {
			// Example: 300 of 1200 bytes gives 25; the float result is cut down by the int cast,
			// and equal counts give 100.
			progress = (int) (100.0F * written / total);
			if (total == written) {
				progress = 100;
			}
		}
		// 初始化通知栏
		if (notification == null) {
			// Created once and reused; the content view is rebuilt on every call.
			notification = new Notification();
	    	notification.icon = R.drawable.notification_icon_download;
	    	notification.tickerText = MaterialCache.getInstance().getAppName() +"安装包下载";
		}
		notification.contentView = new RemoteViews(getPackageName(),
		R.layout.download_notification_ssp);
		notification.contentView.setImageViewResource(
				R.id.update_notification_icon,
				R.drawable.notification_icon_download);
		notification.contentView.setProgressBar(R.id.update_notification_progress, 100,
		    	progress, false);
		notification.contentView.setTextViewText(R.id.update_notification_text, container);
			// 通知栏显示增加，暂停
		notification.contentView.setTextViewText(R.id.progress_text, progress+"%");
		// The volatile flag is read once so that the label and the icon show the same state.
		boolean isPaused = paused;
		notification.contentView.setTextViewText(R.id.tv_pause,(isPaused ? "继续" : "暂停"));
		// 继续图标
		notification.contentView.setImageViewResource(R.id.click_bg,
			isPaused ? R.drawable.notification_icon_continue : R.drawable.notification_icon_pause);
		// 判断是否下载完成
		PendingIntent buildIntent;
		// When done, the pause button is hidden and a tap sends cmd_install to this service;
		// otherwise the button sends the pause-toggle broadcast.
		if ((written == total) && (written != 0)) {
			// 隐藏点击事件框
			notification.contentView.setViewVisibility(R.id.layout_click, View.INVISIBLE);
			notification.tickerText = (MaterialCache.getInstance().getAppName() + "安装包下载完成");
			Intent intent = new Intent(this, SSPDownloadService.class);
		    intent.putExtra("cmd", CMD_INSTALL);
		    intent.putExtra("ssp_app_path", getDownloadPath());
		    intent.putExtra("ssp_download_url", downloadUrl);
		    // Request code 0 with FLAG_UPDATE_CURRENT means each call refreshes the extras of the
		    // same PendingIntent.
		    buildIntent = PendingIntent.getService(this, 0, intent, 
		    		PendingIntent.FLAG_UPDATE_CURRENT);
		    notification.contentIntent = buildIntent;
		} else {
			  notification.contentView.setViewVisibility(R.id.layout_click, View.VISIBLE);
		     // 设置暂停事件相应
		 	 buildIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_DOWNLOAD_REQUEST),
				PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView.setOnClickPendingIntent(R.id.layout_click,buildIntent);
		}
		// The same tag and id replace the earlier notification instead of adding a new one.
		notificationManager.notify(tag, notificationLayout, notification);
	}
	
	/**
	 * Opens DialogActivity with the title, the message and the install path; in silent mode only
	 * the completion dialog is shown.
	 */
	private void showDialog(Context context, int screenId) {
    	if (context == null) 
	       return;
    	if (silentMode) {
    		if (screenId != MESSAGE_TYPE_DOWNLOAD_COMPLETE)
    			return;
    	}
		// 添加提示和更新
    	String title;
    	String container;
    	String appName = MaterialCache.getInstance().getAppName();
    	title = String.format("%s安装包下载", appName);
    	container = "\n" + appName + "安装包下载完成.\n";
			// The message defaults to the completion text and is swapped for the mobile-data
			// warning when the Wi-Fi notice is asked for.
			if (screenId == MESSAGE_TYPE_WIFI_NOTIFY) {
				container = String
						.format("当前没有连接WIFI网络, %s安装包下载需要较大流量， 是否继续更新?",
								appName);
			}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("screenId", screenId);
		bundle.putString("title", title);
		bundle.putString("message", container);
		String filePath = getDownloadPath();
		bundle.putString("save_path", filePath);
		bundle.putBoolean("install_ssp_app", true);
		bundle.putString("ssp_app_name", appName);
		bundle.putString("ssp_app_path", filePath);
		bundle.putString("ssp_download_url", downloadUrl);
		
		intent.setClass(context, DialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		context.startActivity(intent);
		// Showing the completion dialog ends the service: queued passes are dropped and MSG_QUIT
		// is posted.
		if (screenId == MESSAGE_TYPE_DOWNLOAD_COMPLETE) {
			downloadHandler.removeMessages(MSG_DOWNLOAD_FILE);
			mainHandler.sendEmptyMessage(MSG_QUIT);
		}
	}
	
	/**
	 * Only removes queued passes and posts MSG_QUIT; a pass already inside downloadFile keeps
	 * running until its loop exits.
	 */
	private void stopDownload() {
		downloadHandler.removeMessages(MSG_DOWNLOAD_FILE);
		mainHandler.sendEmptyMessage(MSG_QUIT);
	}
	/**
	 * 正在被下载中
	 */
	public static boolean isDownloading(){
		int result = AppDatabase.getInstance().getInt("is_downloding", 0) ;
		 AppDatabase.getInstance().releaseResources();
		return result == 1;
	}
}
