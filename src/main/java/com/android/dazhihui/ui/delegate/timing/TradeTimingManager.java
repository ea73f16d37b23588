/*
 * Times how fast the user moves between trade input fields and sends orders, using intervals,
 * prompts and modes loaded from the server. When an action comes too fast, it reports the event to
 * the trade server and either warns the user (mode 2) or forces a new login (mode 3). A successful
 * response to configRequest stores these settings and then starts a background thread. That thread
 * scans the installed package for the files listed in resources and reports their names, sizes and
 * MD5 values. A response to versionRequest gives a file name, and the cached MD5 for that file is
 * sent back in a file-data request.
 */
package com.android.dazhihui.ui.delegate.timing;

import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.trade.data.TradeDataHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// 交易定时管理类
public class TradeTimingManager implements ResponseListener {
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile TradeTimingManager instance;

	/**
	 * Filled lazily from a string resource by initVersionInfo and sent with the version, file-list
	 * and file-data requests.
	 */
	String bigVersion;
	private String accountKey;

	/**
	 * handleResponse routes responses by comparing the handle with these fields by identity, so
	 * each field must hold the request most recently sent.
	 */
	TradeRequest2 versionRequest;
	private TradeRequest2 reportRequest;
	public TradeRequest2 configRequest;

	/**
	 * Zero means no action has been timed yet: the first qualifying action only starts the clock.
	 */
	private long lastSendTime;
	private long lastTouchTime;
	/**
	 * Milliseconds, taken from the seconds value in config field 7016 times 1000; zero turns the
	 * check off.
	 */
	private int sendIntervalMs;
	private int touchIntervalMs;

	private String sendPrompt;
	private String touchPrompt;

	/**
	 * Taken from config field 7046: 2 reports and warns, 3 reports and forces logout, any other
	 * value skips timing.
	 */
	private int sendMode;
	private int touchMode;

	public EditAction currentEdit;// 记录当前焦点所在的edittext 对象
	/**
	 * Set on each text change and cleared after a timed dismissal, so only a field edited since
	 * then can be timed again.
	 */
	private EditAction lastEdit;
	private EditAction dismissedEdit;

	/**
	 * Built once by requestFileList and then reused, also for the MD5 lookup in requestFileData.
	 */
	private List<CachedFile> cachedFiles;
	private TradeRequest2 fileRequest;
	private TradeRequest2 fileListRequest;

	final String kindOne;
	final String kindFive;
	final String defaultCount;
	final String stateOne;
	final String stateTwo;
	final String stateThree;
	final String stateFour;
	final String stateFive;
	/**
	 * These key strings equal the literals handleResponse matches in field 7015, and reports send
	 * them back in that same field.
	 */
	final String touchTimeKey;
	final String sendTimeKey;
	final int modeOne;
	final int modeTwo;
	final int modeThree;

	public enum EditAction {
		ACTION_KIND_PUTONG_CODE_EDITTEXT, ACTION_KIND_PUTONG_PRICE_EDITTEXT, ACTION_KIND_PUTONG_COUNT_EDITTEXT
	}

	public static TradeTimingManager getInstance() {
		if (instance == null) {
			synchronized (TradeTimingManager.class) {
				if (instance == null) {
					instance = new TradeTimingManager();
				}
			}
		}
		return instance;
	}

	public TradeTimingManager() {
		this.kindOne = "1";
		this.kindFive = "5";
		this.defaultCount = "100";
		this.stateOne = "1";
		this.stateTwo = "1";
		this.stateThree = "1";
		this.stateFour = "2";
		this.stateFive = "3";
		this.touchTimeKey = "app_touch_time";
		this.sendTimeKey = "app_send_time";
		this.modeOne = 1;
		this.modeTwo = 2;
		this.modeThree = 3;

		// Both intervals start at zero, so no timing happens until a config response arrives.
		this.touchIntervalMs = 0;
		this.sendIntervalMs = 0;
	}

	// 编辑框内容改变
	public final void onEditTextChanged(final TradeTimingManager.EditAction editAction) {
		// Only records which field was edited; the timing happens when that field loses focus.
		this.lastEdit = editAction;
		new StringBuilder().append("editTextContentChanged:").append(editAction.toString());
	}

	// 释放当前的焦点
	public final void dismissCurrentEdit() {
		// Nothing to release while no field has had the focus.
		if (this.currentEdit != null) {
			this.onEditTextFocusDismissed(this.currentEdit);
		}
	}

	// 编辑框失去焦点
	public final void onEditTextFocusDismissed(final TradeTimingManager.EditAction editAction) {
		new StringBuilder().append("editTextFocusDismissed:").append(editAction.toString());
		// Timing checks apply only when the server configured touch mode 2 or 3; in any other mode
		// focus changes are ignored.
		if (this.touchMode == 2 || this.touchMode == 3) {
			if (this.touchIntervalMs == 0) {
				return;
			}
			// First timed dismissal: the clock starts only if the field losing focus is the one
			// just edited, and nothing is compared yet.
			if (this.lastTouchTime == 0l) {
				this.dismissedEdit = editAction;
				if (this.dismissedEdit == this.lastEdit && this.dismissedEdit != null) {
					this.lastTouchTime = System.currentTimeMillis();
				}
				return;
			}
			this.dismissedEdit = editAction;
			// Only the field last edited counts, and the span runs from the previous counted
			// dismissal. Clearing lastEdit stops a repeated dismissal without a new edit from
			// being counted.
			if (this.dismissedEdit == this.lastEdit && this.dismissedEdit != null) {
				editAction.toString();
				final long timeSpan = System.currentTimeMillis() - this.lastTouchTime;
				this.lastTouchTime = System.currentTimeMillis();
				this.lastEdit = null;
				// Example: touchIntervalMs 3000 and a span of 1200 ms counts as too fast. Mode 2
				// only reports and warns; mode 3 reports a forced logout and shows the logout
				// dialog, even if the prompt is empty.
				if (timeSpan < this.touchIntervalMs) {
					if (this.touchMode == 2) {
						this.reportTimingRecord(false, this.touchTimeKey);
						if (!TextUtils.isEmpty(touchPrompt)) {
							this.showPrompt(this.touchPrompt, false);
						}
						return;
					} else {
						this.reportTimingRecord(true, this.touchTimeKey);
						this.showPrompt(this.touchPrompt, true);
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns whether the send may go ahead, and is false only in mode 3 when sends are too close.
	 * Example: with interval 2000 and the last call 500 ms ago, mode 2 reports, warns and returns
	 * true, while mode 3 reports a forced logout and returns false. lastSendTime is updated even
	 * for a too-fast call, so each span is measured from the previous call.
	 */
	public final boolean checkSendInterval() {
		if (this.sendMode == 2 || this.sendMode == 3) {
			if (this.sendIntervalMs == 0) {
				return true;
			}
			if (this.lastSendTime == 0l) {
				this.lastSendTime = System.currentTimeMillis();
				return true;
			}
			final long timeSpan = System.currentTimeMillis() - this.lastSendTime;
			this.lastSendTime = System.currentTimeMillis();
			if (timeSpan < this.sendIntervalMs) {
				if (this.sendMode == 2) {
					this.reportTimingRecord(false, this.sendTimeKey);
					if (!TextUtils.isEmpty(this.sendPrompt)) {
						this.showPrompt(this.sendPrompt, false);
					}
					return true;
				} else {
					this.reportTimingRecord(true, this.sendTimeKey);
					this.showPrompt(this.sendPrompt, true);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Shows a dialog the user cannot cancel. With finishFlag set, confirming clears the trade
	 * login state, resets the login manager and opens the login screen.
	 */
	private void showPrompt(final String content, boolean finishFlag) {
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle("提示信息");
		dialog.content = content;// 显示的内容
		if (finishFlag) {
			dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

				@Override
				public final void onListener() {
					TradeSession.loggedIn = false;
					TradeSession.clearLoginState();
					AccountLoginManager.getInstance().reset();
					TradeSession.openLogin(AppContext.getInstance().getCurrentActivity());
				}
			});
		} else {
			dialog.setConfirmButton("确定", null);
		}

		dialog.setCancelable(false);
		dialog.showIfAttached(AppContext.getInstance().getCurrentActivity());
	}

	// 将输入流的内容拷贝到输出流，完成后关闭输出流
	private static void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
		final byte[] array = new byte[2048];
		while (true) {
			final int read = inputStream.read(array);
			if (read == -1) {
				break;
			}
			outputStream.write(array, 0, read);
		}
		outputStream.close();
	}

	// 获取文件的md5字符串
	private static String computeMd5(final File file) {
		if (file.isFile()) {
			final byte[] array = new byte[1024];
			MessageDigest instance;
			try {
				instance = MessageDigest.getInstance("MD5");
				final FileInputStream fileInputStream = new FileInputStream(file);
				try {
				while (true) {
					final int read = fileInputStream.read(array, 0, 1024);
					if (read == -1) {
						break;
					}
					instance.update(array, 0, read);
				}
				} finally {
					fileInputStream.close();
				}
			} catch (Exception ex) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
				return null;
			}
			return new BigInteger(1, instance.digest()).toString(16);
		}
		return "";
	}

	/**
	 * Must run before a request that sends bigVersion or accountKey; each value is loaded only
	 * while it is still null, and loading bigVersion needs a current activity.
	 */
	final void initVersionInfo() {
		if (this.bigVersion == null) {
			this.bigVersion = AppContext.getInstance().getCurrentActivity().getResources().getString(R.string.key_file_big_version);
		}
		if (this.accountKey == null) {
			final String savedKey = TradeSession.getSavedAccountKey();
			this.accountKey = ((savedKey == null) ? AccountCache.defaultAccountKeys[0] : savedKey);
		}
	}

	/**
	 * Sends function 40002 with the action key in 7015 and 7012 set to 1 for a forced logout; its
	 * response goes through handleResponse's common processing but matches neither branch.
	 */
	private void reportTimingRecord(final boolean forceLogout, final String value) {
		final TradeResult result = TradeSession.createResult("40002");
		result.put("7005", "").put("7000", "1").put("7001", TradeConstants.clientId)
				.put("7002", TradeConstants.clientVersion).put("7006", "100").put("7008", TradeSession.getAccountKey())
				.put("7011", "3").put("7012", forceLogout ? "1" : "0")
				.put("7015", value);
		final Packet2[] array = { new Packet2(result.getData()) };
		this.reportRequest = new TradeRequest2(array);
		this.reportRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(this.reportRequest);
	}

	@Override
	public void handleResponse(final RequestHandle requestHandle, final Response response) {
		final Packet2 packet = ((TradeResponse2) response).packet;
		// Nothing is parsed unless checkConnected accepts the packet.
		if (Packet2.checkConnected(packet, AppContext.getInstance().getCurrentActivity())) {
			TradeDataHelper.process(packet.payload);
			final TradeResult result = TradeResult.parse(packet.payload);
			result.toString();
			// Each row names a setting in 7015 and has "seconds|prompt" in 7016. Example: "3|slow
			// down" gives an interval of 3000 and the prompt "slow down". Without a '|', the
			// interval is still stored, the missing prompt throws and is swallowed, and the mode
			// is read anyway.
			if (requestHandle == this.configRequest) {
				if (result.isSuccess() && result.getRowCount() > 0) {
					final int rowCount = result.getRowCount();
					for (int i = 0; i < rowCount; ++i) {
						if ("app_touch_time".equals(result.getString(i, "7015"))) {
							final String[] split = result.getStringOrDefault(i, "7016", "").split("\\|");
							try {
								this.touchIntervalMs = Functions.multiply(split[0], "1000").intValue();
								this.touchPrompt = split[1];
							} catch (Exception ex) {
							}
							this.touchMode = result.getInt(i, "7046");
						} else if ("app_send_time".equals(result.getString(i, "7015"))) {
							final String[] split2 = result.getStringOrDefault(i, "7016", "").split("\\|");
							try {
								this.sendIntervalMs = Functions.multiply(split2[0], "1000").intValue();
								this.sendPrompt = split2[1];
							} catch (Exception ex2) {
							}
							this.sendMode = result.getInt(i, "7046");
						}
					}
					// Runs off the response thread because the scan reads the whole package and
					// hashes files; it happens only after a successful config response with rows.
					new Thread() {
						@Override
						public void run() {
							TradeTimingManager.this.requestFileList();
						}
					}.start();
					return;
				}
			} else if (requestHandle == this.versionRequest && result.isSuccess() && result.getRowCount() > 0) {
				// Row 0, field 7050, names the file whose data is asked for; an empty name sends
				// nothing.
				final String fileName = result.getString(0, "7050");
				if (!TextUtils.isEmpty(fileName)) {
					new Thread() {
						@Override
						public void run() {
							TradeTimingManager.this.requestFileData(fileName);
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Sends function 40030 with 7023 set to 5 and the big version; VersionRequestTask calls it.
	 */
	void requestVersion() {
		this.initVersionInfo();
		final TradeResult result = TradeSession.createResult("40030");
		result.put("7023", "5").put("7025",
				this.bigVersion);
		final Packet2[] array = { new Packet2(result.getData()) };
		this.versionRequest = new TradeRequest2(array);
		this.versionRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(this.versionRequest);
	}

	/**
	 * On the first call, each package entry whose full path is listed in key_file_name is copied
	 * to a temporary file so it can be hashed. The last path segment, the entry size and the MD5
	 * are recorded, and the temporary file is then deleted. Later calls reuse the list and only
	 * resend it.
	 */
	private void requestFileList() {
		if (this.cachedFiles == null) {
			final String cacheDir = DzhApplication.getInstance().getCacheDir().getPath() + File.separator;
			final String tempDir = (cacheDir + AppConfig.getDirPrefix()) + "tempdata";
			this.cachedFiles = new ArrayList<CachedFile>();
			final String[] stringArray = AppContext.getInstance().getCurrentActivity().getResources().getStringArray(R.array.key_file_name);
			// 遍历安装包，记录指定文件的名称、大小与md5
			try {
				final ZipInputStream in = new ZipInputStream(new FileInputStream(AppContext.getInstance().getCurrentActivity()
						.getPackageCodePath()));
				try {
				while (true) {
					final ZipEntry nextEntry = in.getNextEntry();
					if (nextEntry != null) {
						final String name = nextEntry.getName();
						if (nextEntry.isDirectory()) {
							continue;
						}
						for (int i = 0; i < stringArray.length; ++i) {
							if (name.equals(stringArray[i])) {
								final CachedFile cachedFile = new CachedFile();
								final String[] split = name.split("\\/");
								cachedFile.fileName = split[split.length - 1];
								// ZipEntry.getSize returns -1 when the entry header gives no size.
								cachedFile.fileSize = nextEntry.getSize();
								File file = new File(tempDir + File.separator + name);
								// The parent directory is the absolute path up to its last '/'.
								final int lastIndex = file.getAbsolutePath().lastIndexOf(47);
								final File file2 = new File(file.getAbsolutePath().substring(0, lastIndex));
								if (!file2.exists()) {
									new StringBuilder().append("\u6587\u4ef6\u5939\u4e0d\u5b58\u5728\uff1a").append("mkdir ")
											.append(file2.getAbsolutePath()).append(" result ").append(file2.mkdirs());
								}
								if (!file.exists()) {
									new StringBuilder().append("\u6587\u4ef6\u4e0d\u5b58\u5728\uff1a").append("create new file ")
											.append(file.getAbsolutePath());
									file.createNewFile();
								}
								final FileOutputStream out = new FileOutputStream(file);
								try {
									copyStream(in, out);
								} catch (IOException e) {
									out.close();
									file.delete();
									throw e;
								}
								cachedFile.md5 = computeMd5(file);
								this.cachedFiles.add(cachedFile);
								new StringBuilder().append(cachedFile.fileName).append("\u7684md5 = ").append(cachedFile.md5);
								file.delete();
							}
						}
						// Scanning stops at the end of the package or once every listed name has
						// been found.
						if (this.cachedFiles.size() != stringArray.length) {
							continue;
						}
						in.close();
					}
					in.close();
					break;
				}
				} finally {
					in.close();
				}
			} catch (Exception ex) {
				new StringBuilder().append("doZipException:").append(ex.toString());
			}
			// Names not found are still reported, as placeholders with size 0 and a null MD5.
			if (this.cachedFiles.size() == 0) {
				for (int j = 0; j < stringArray.length; ++j) {
					final CachedFile cachedFile = new CachedFile();
					final String[] split2 = stringArray[j].split("\\/");
					cachedFile.fileName = split2[split2.length - 1];
					this.cachedFiles.add(cachedFile);
				}
			} else if (this.cachedFiles.size() < stringArray.length) {
				// Adds a placeholder for each listed path that contains none of the recorded
				// names. Example: listed a/x.so and b/y.so, with only x.so found; for b/y.so the
				// check at n = 0 fails, and since n is the last index, y.so is added.
				for (int k = 0; k < stringArray.length; ++k) {
					int n = 0;
					while (n < this.cachedFiles.size()) {
						if (stringArray[k].contains(this.cachedFiles.get(n).fileName)) {
							break;
						}
						if (n == this.cachedFiles.size() - 1) {
							final CachedFile cachedFile = new CachedFile();
							final String[] split3 = stringArray[k].split("\\/");
							cachedFile.fileName = split3[split3.length - 1];
							this.cachedFiles.add(cachedFile);
							break;
						}
						++n;
					}
				}
			}
		}
		this.initVersionInfo();
		AppContext.getInstance().getCurrentActivity().getPackageCodePath();
		final TradeResult result = TradeSession.createResult("40026");
		// Builds a 40026 table with one row per cached file; 1552 is "0" when accountType is 0 and
		// "1" otherwise.
		result.beginTable(this.cachedFiles.size());
		for (int size = this.cachedFiles.size(), l = 0; l < size; ++l) {
			this.cachedFiles.get(l);
			result.beginRow(l);
			result.putInRow("7032", "1")
					.putInRow("7023", "5")
					.putInRow("7025", this.bigVersion)
					.putInRow("7008", this.accountKey)
					.putInRow("7018", this.cachedFiles.get(l).fileName)
					.putInRow("7020", new StringBuilder().append(this.cachedFiles.get(l).fileSize).toString())
					.putInRow("7021", Functions.normalize(this.cachedFiles.get(l).md5))
					.putInRow("7039", "1")
					.putInRow("1203", TradeSession.getSessionCode())
					.putInRow("1016", TradeConstants.clientChannel)
					.putInRow("1552", (TradeSession.accountType == 0) ? "0" : "1");
			result.endRow(l);
		}
		result.endTable(this.cachedFiles.size());
		final Packet2[] array = { new Packet2(result.getTableData()) };
		(this.fileListRequest = new TradeRequest2(array)).setListener(this);
		NetworkManager.getInstance().sendRequest(this.fileListRequest);
	}

	// 请求文件数据
	private void requestFileData(final String fileName) {
		this.initVersionInfo();
		String md5 = "";
		for (final CachedFile cachedFile : this.cachedFiles) {
			if (cachedFile.fileName.equals(fileName)) {
				md5 = cachedFile.md5;
				break;
			}
		}
		final TradeResult result = TradeSession.createResult("40032");
		result.put("7023", "5").put("7025", this.bigVersion)
				.put("7008", this.accountKey).put("7049", md5);
		final Packet2[] array = { new Packet2(result.getData()) };
		(this.fileRequest = new TradeRequest2(array)).setListener(this);
		NetworkManager.getInstance().sendRequest(this.fileRequest);
	}

	/**
	 * Timeouts and network errors are ignored, so a failed request is not retried.
	 */
	@Override
	public void handleTimeout(final RequestHandle requestHandle) {
	}

	@Override
	public void netException(final RequestHandle requestHandle, final Exception ex) {
	}

	// 安装包中的文件信息
	final class CachedFile {
		String fileName;
		long fileSize;
		String md5;

		public CachedFile() {
		}
	}
}
