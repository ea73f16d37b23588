/*
 * Shows the configured server hosts with a measured connection time for each, and lets the user
 * switch the active host. At startup the screen finds the current host, opens one connection per
 * host and records the elapsed time when each connection is validated. Results go through
 * messageHandler so rows are updated on the UI thread. pendingCount counts finished speed requests
 * and blocks a new test until every host has reported. Picking a row reconnects through one reused
 * changeHandler, then refreshes the selection mark and the masked market and trade addresses.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppConfig2.HostEntry;
import com.android.dazhihui.R;
import com.android.dazhihui.network.ConnectionHandler;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.LoadingDialog;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;

import java.util.List;

/**
 * 站点选择界面
 */

public class SelectHostScreen extends BaseActivity implements ResponseListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
	private Button testButton;
	private NoScrollListView hostListView;
	
	/**
	 * Reads hosts, hostNames, speedResults and selectedIndex from the enclosing screen each time a
	 * row is drawn.
	 */
	private HostAdapter adapter;//站点适配器
	AppConfig2 dataManager;
	
	/**站点集合*/
	List<HostEntry> hosts;
	
	/**
	 * Display names, used only when their count equals the host count; otherwise rows fall back to
	 * numbered labels.
	 */
	private String[] hostNames; 
	/**
	 * Start time of each host's connection, indexed like the host list, so a result can be turned
	 * into elapsed milliseconds.
	 */
	long startTimes[];
	/**
	 * Created once on the first speed test and reused by later tests; index i always probes host
	 * i.
	 */
	ConnectionHandler speedHandlers[];//测速连接
	String[] speedResults;//测速结果
	/**
	 * Created on the first host switch and reused afterwards, so its validator is attached only
	 * once.
	 */
	ConnectionHandler changeHandler;
	
	/**
	 * Stays -1 while currentDiaoduAddress matches no host, and then no row shows the check icon.
	 */
	private int selectedIndex = -1;// 选中的站点
	
	private Dialog progressDialog;
	/**
	 * Speed requests finished in the current round; a new round may start only when this is back
	 * to 0.
	 */
	private int pendingCount;
	/**
	 * When false, every row shows the no-response text instead of measured times.
	 */
	private boolean showSpeed = true;// 当前为显示速度
	
	private final String timeoutText = "站点未响应";
	@Override
	protected void init(Bundle savedInstanceState) 
	{
		// Views must be bound before anything below writes to them or sets the adapter.
		setContentView(R.layout.select_host_activity);
		findView();
		
		// The adapter's row count comes from this list, so it must be loaded before the adapter is
		// created.
		hosts = AppConfig2.getInstance().getHostList();
		hostNames = AppConfig.getServerNames();
		
		progressDialog = LoadingDialog.create(this, LoadingDialog.ProgressStyle.STYLE_COMM_ALT);
		progressDialog.setCanceledOnTouchOutside(false);
		// Runs before the adapter exists so the first drawing of the list already marks the
		// current host.
		findSelectedHost();
		adapter = new HostAdapter(this);
		hostListView.setAdapter(adapter);
		dataManager = AppConfig2.getInstance();
		// dataManager is assigned on the line above because testHostSpeed reads it to build the
		// requests.
		testHostSpeed();
		
		refreshIpText();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The device counts as offline only when both the mobile and the Wi-Fi info are missing or
		// disconnected; otherwise the label is rebuilt from the current network type.
		networkReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			    NetworkInfo activeNetInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			    NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			    // 没有移动网络的设备上getNetworkInfo会返回null
			    if ((activeNetInfo == null || !activeNetInfo.isConnected())
			    		&& (wifiInfo == null || !wifiInfo.isConnected())) {
			    	netTypeView.setText("无网络");
			    }else{
			    	refreshNetType();
			    }
			}
		};
		registerReceiver(networkReceiver, filter);
		
		// Switching hosts reconnects through changeHandler; when a trade session is active, the
		// user must confirm first, because the session is logged out before the switch.
		hostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
				// Without a network the click shows a hint and nothing is reset or reconnected.
				if (!NetworkManager.getInstance().networkAvailable) {
					ToastMaker.showTimedToast(SelectHostScreen.this, "请检查您的网络");
					return;
				}
				// Clicking the row that is already marked does nothing.
				if (selectedIndex == i) {//点击的站点是当前的站点
					return;
				}

				if (TradeSession.isLoggedIn()) {
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle(getString(R.string.warn));
					dialog.content = "您已登录交易，切换站点会退出交易，确认切换站点？";
					dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
						@Override
						public void onListener() {
							// The trade session and the account session are cleared before the old
							// connection is reset, so no trade state survives into the new host.
							TradeSession.logout();
							AccountLoginManager.getInstance().clearSession();
							
							//切换站点
							ConnectionHandler handler;
							// i comes from the click and indexes the same list the adapter draws.
							final HostEntry entry = hosts.get(i);
							AppConfig2.resetConnection();
							final PacketRequest request = dataManager.createHostRequest(entry);
							Message message = Message.obtain();
							message.what = 0;
							request.sendDelayed(message, request.getTimeout());
							request.data = "change_host";
							//主站点
							if (changeHandler == null) {
								handler = changeHandler = new ConnectionHandler(SelectHostScreen.this) {
									@Override
									protected void onError(Exception e) {
										super.onError(e);
									}
								};
								//当主站点连接成功后回调，记录当前站点地址并刷新显示
								handler.validator = new ConnectionHandler.ConnectionValidator() {
									@Override
									public boolean validate(String host, int port) {
										// If the screen is closing, returns false without
										// recording the address or posting UI messages.
										if (SelectHostScreen.this.isFinishing()) return false;
										String separator = host.contains(":") ? "/" : ":";
										ScrectScreen.currentDiaoduAddress = host + separator + port;
										
										// Message 2 re-runs findSelectedHost and redraws the list
										// at once; message 3 then refreshes the masked addresses
										// after 300 ms.
										Message msg = Message.obtain();
										msg.what = 2;
										messageHandler.sendMessage(msg);
				/* 300毫秒后更新站点显示 */
										Message refreshMsg = Message.obtain();
										refreshMsg.what = 3;
										messageHandler.sendMessageDelayed(refreshMsg, 300);
										return true;
									}
								};
							} else {
								handler = changeHandler;
							}
							// The request is attached to the handler before the endpoint is set
							// and the connection starts.
							handler.setMessageHandler(request);
							// The port part is parsed as an int, so an address without a numeric
							// second part throws here.
							String[] info = Functions.splitAddress(entry.address);

							//设置主站地址
							handler.setEndpoint(info[0].trim(), Integer.parseInt(info[1].trim()));
							handler.connect();
							// Shows placeholders until message 3 refreshes the addresses from
							// AppConfig2.
							marketIpView.setText("--");
							tradeIpView.setText("--");
						}
					});
					dialog.setCancelButton(getString(R.string.cancel), null);
					dialog.showIfAttached(SelectHostScreen.this);
				} else {
					// Same switch as in the confirm callback, run at once because there is no
					// trade session to end.
					ConnectionHandler handler;
					final HostEntry entry = hosts.get(i);
					AppConfig2.resetConnection();
					final PacketRequest request = dataManager.createHostRequest(entry);
					Message message = Message.obtain();
					message.what = 0;
					request.sendDelayed(message, request.getTimeout());
					request.data = "change_host";
					//主站点
					if(changeHandler == null) {
						handler = changeHandler = new ConnectionHandler(SelectHostScreen.this) {
							@Override
							protected void onError(Exception e) {
								super.onError(e);
							}
						};
				 //当主站点连接成功后回调，记录当前站点地址并刷新显示
						handler.validator = new ConnectionHandler.ConnectionValidator() {
							@Override
							public boolean validate(String host, int port) {
								if(SelectHostScreen.this.isFinishing()) return false;
								String separator = host.contains(":") ? "/" : ":";
								ScrectScreen.currentDiaoduAddress = host + separator + port;

								Message msg = Message.obtain();
								msg.what = 2;
								messageHandler.sendMessage(msg);
				/* 300毫秒后更新站点显示 */
								Message refreshMsg = Message.obtain();
								refreshMsg.what = 3;
								messageHandler.sendMessageDelayed(refreshMsg, 300);
								return true;
							}
						};
					} else {
						handler = changeHandler;
					}

					handler.setMessageHandler(request);
					String[] info = Functions.splitAddress(entry.address);
					// The host part and the port part are trimmed before the port is parsed.
					handler.setEndpoint(info[0].trim(), Integer.parseInt(info[1].trim()));
					handler.connect();
					marketIpView.setText("--");
					tradeIpView.setText("--");
				}
			}
		});
	}
	
	private TextView netTypeView;
	TextView marketIpView;
	TextView tradeIpView;
	
	/**
	 * Reads the current market and trade addresses from AppConfig2 and shows them masked.
	 */
	private void refreshIpText() {
		String ip = AppConfig2.getInstance().hqAddress;
		String ipTrade = AppConfig2.getInstance().tradeAddress;
		marketIpView.setText(maskIp(ip));
		tradeIpView.setText(maskIp(ipTrade));
	}
	
	private static String maskIp(String ip) {
		if (TextUtils.isEmpty(ip)) {
			return "--";
		} else {
			String[] ips = ip.split(":");
			if (ips.length > 3) {// ipv6
				return "***.**.**.**.**.**.".concat(ips[ips.length - 2] + "." + ips[ips.length - 1]);
			} else {// ipv4
				String[] ips2 = ips[0].split("\\.");
				return "***.**.".concat(ips2[2] + "." + ips2[3]);
			}
		}
	}
	
	/**
	 * 进行网络测速
	 */
	private void testHostSpeed() {
		// Offline: rows switch to the no-response text, no connections are opened, and
		// pendingCount is left unchanged.
		if (!NetworkManager.getInstance().networkAvailable) {
			showSpeed = false;
			adapter.notifyDataSetChanged();// 更新ListView列表
			netTypeView.setText("无网络");
			return;
		}
		// Refreshes selectedIndex, because a host switch may have changed currentDiaoduAddress
		// since the last test.
		findSelectedHost();
		showSpeed = true;
		// While a round is still running, only the network label is refreshed; no duplicate
		// connections are opened.
		if (pendingCount == 0) {
			progressDialog.show();
			List<HostEntry> list = dataManager.getHostList();
			//当前数据中站点集合数量
			startTimes = new long[list.size()];
			// Fresh arrays for each round clear the previous round's times; a row shows null text
			// until its host reports.
			speedResults = new String[list.size()];
			if (speedHandlers == null) {
				speedHandlers = new ConnectionHandler[list.size()];
				for (int i = 0; i < list.size(); i++) {
					speedHandlers[i] = new ConnectionHandler(SelectHostScreen.this) {
						@Override
						protected void onError(Exception e) {
							super.onError(e);
						}
					};
					// One validator per host; it finds its own index by matching the host and port
					// it is given against each handler's endpoint.
					speedHandlers[i].validator = new ConnectionHandler.ConnectionValidator() {
		/* 根据连接回来的IP匹配自己添加到集合中下标赋值 */
						@Override
						public boolean validate(String host, int port) {
							if (isFinishing()) {
								return false;
							}
							for (int i = 0; i < speedHandlers.length; i++) {
								ConnectionHandler handler = speedHandlers[i];
								if (handler.host.equals(host) && handler.port == port) {
									// Elapsed time since the stored start, for example a start of
									// 1000 and a validation at 1085 gives "85ms".
									speedResults[i] = (System.currentTimeMillis() - startTimes[i] + "ms");
									/*更新指定ListView项的UI*/
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = i + "," + speedResults[i];
									messageHandler.sendMessage(msg);
									break;
								}
							}
							return true;
						}
					};
				}
			}
			// Every request is attached before any connection starts. Each request's data holds
			// the trimmed address, which markHostFailed later splits to find the host.
			for (int i = 0; i < list.size(); i++) {
				PacketRequest packetRequest = dataManager.createHostRequest(list.get(i));
				packetRequest.setListener(this);
				packetRequest.data = list.get(i).address.trim();
				speedHandlers[i].setMessageHandler(packetRequest);
			}
			// The start time is stored right after connect() returns, so the measurement begins
			// once the connection has been started.
			for (int j = 0; j < list.size(); j++) {
				String[] info = Functions.splitAddress(list.get(j).address);
				speedHandlers[j].setEndpoint(info[0].trim(), Integer.parseInt(info[1].trim()));
				//对每个站点进行连接
				speedHandlers[j].connect();
				/* 记录各个站点的开始连接的时间和结束时间的差值以便统计*/
				startTimes[j] = System.currentTimeMillis();
			}
		}
		// Runs after the requests have been set up, including when a round is already in progress.
		refreshNetType();
	}
	
	private BroadcastReceiver networkReceiver = null;
	/**刷新网络类型*/
	public final void refreshNetType() {
		// Wi-Fi counts when its state is CONNECTED or CONNECTING; in any other case the carrier
		// label is used.
		ConnectivityManager connectionManager =
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		//判断是否是wifi网络
		NetworkInfo activeNetworkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiAvailable = false;
		if (activeNetworkInfo != null) {
			NetworkInfo.State wifiState = activeNetworkInfo.getState();
			if (wifiState != null && (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)) {
				isWifiAvailable = true;
			}
		}
		if(isWifiAvailable){
			/*当前位wifi网络*/
			netTypeView.setText("Wifi网络");
		}else{
			/*获取运营商*/
			permissionUtil = new PermissionRequester(this, new String[]{"android.permission.READ_PHONE_STATE"},
			new PermissionRequester.PermissionCallback() {
                @Override
                public void onGranted(boolean allGranted, int requestCode) {
                    // A null result from getOperatorName is shown as the unknown-network text.
                    String operator = getOperatorName();
                    operator = operator == null ? "未知网络" : operator;
                    netTypeView.setText(operator);
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                	// A denied permission still calls onGranted, so the label is always set;
                	// getOperatorName then likely falls back to null.
                	onGranted(true, ((PermissionRequester) permissionUtil).permissionRequestCode);
                }
            });
			// The label is filled in asynchronously, from the permission callback.
			permissionUtil.requestPermissions();
		}
	}
	
	/**
	 * Maps the IMSI prefix to one of three carrier labels. It returns null when no prefix matches
	 * or when reading the IMSI throws.
	 */
	private static String getOperatorName() {

		String operator = null;
		try {
			//需要READ_PHONE_STATE权限
			String phoneImsi = TradeSession.getImsi();
			if (phoneImsi.startsWith("46000") || phoneImsi.startsWith("46002")
					|| phoneImsi.startsWith("46004") || phoneImsi.startsWith("46007")
					|| phoneImsi.startsWith("46020")) {
				operator = "移动网络";
			} else if (phoneImsi.startsWith("46001") || phoneImsi.startsWith("46006") || phoneImsi.startsWith("46009")) {
				operator = "联通网络";
			} else if (phoneImsi.startsWith("46003") || phoneImsi.startsWith("46005") || phoneImsi.startsWith("46011")) {
				operator = "电信网络";
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return operator;
	}

	/**
	 * 从已连接的地址集合中找当前连接的站点
	 */
	private void findSelectedHost() {
		// Uses the first host whose trimmed address equals currentDiaoduAddress exactly. On no
		// match, selectedIndex keeps its previous value.
		for (int i = 0; i < hosts.size(); i++) {
			if(ScrectScreen.currentDiaoduAddress == null)
				continue;
			if (ScrectScreen.currentDiaoduAddress.equals(hosts.get(i).address.trim())) {
				selectedIndex = i;
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the dialog avoids a window leak if the screen closes during a round.
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Undoes the registration made in init.
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
	}

	@Override
	public void handleTimeout(RequestHandle request) 
	{
		// A timed-out speed request marks its host as failed and still counts toward the round.
		super.handleTimeout(request);
		if(isFinishing()) return;
		markHostFailed(request);
		onTestFinished();
	}
	
	/**
	 * 标记站点测速失败
	 */
	private void markHostFailed(RequestHandle handle)
	{
		String[] data = handle.getData().toString().split(":");
		for (int i = 0; i < speedHandlers.length; i++) {
			ConnectionHandler handler = speedHandlers[i];
			// Rows are matched on host and port because the handlers themselves do not carry an
			// index.
			if (handler.host.equals(data[0]) && handler.port == Integer.valueOf(data[1]).intValue()) {
				speedResults[i] = "站点未响应";
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = i + "," + speedResults[i];
				messageHandler.sendMessage(msg);
				break;
			}
		}
	}

	@Override
	public void handleResponse(RequestHandle request, Response response) 
	{
		super.handleResponse(request, response);
		if(isFinishing()) return;
        // A response only ends the wait; the row's time was already set by the validator.
        onTestFinished();
	}
	
	@Override
	public void netException(RequestHandle request, Exception e) 
	{
		super.netException(request, e);
		if(isFinishing()) return;
		// A network exception is handled like a timeout: the row shows the no-response text and
		// the request counts as finished.
		markHostFailed(request);
		onTestFinished();
	}
	
	/**
	 * When the count reaches the host count, for example 3 of 3, the dialog closes and the counter
	 * returns to 0 so the test button works again.
	 */
	private void onTestFinished() {
		pendingCount++;
		if (pendingCount == hosts.size()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			pendingCount = 0;
		}
	}
	
	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
        // Re-applies the current skin to the header after the base class has handled it.
        header.refreshLookFace();
	}

	/**
	 * 控件加载
	 */
	private void findView() {
		testButton = (Button) findViewById(R.id.btn_test);
		hostListView = (NoScrollListView) findViewById(R.id.listView);
		header = (DzhHeader) findViewById(R.id.customHeader);
		header.setup(this, this);

		netTypeView = (TextView)this.findViewById(R.id.tvCurNetType);
		marketIpView = (TextView)this.findViewById(R.id.tvMarketIp);
		tradeIpView = (TextView)this.findViewById(R.id.tvTradeIp);
		// The test button re-runs the speed test, which does nothing while a round is pending.
		testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				testHostSpeed();
			}
		});
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
		headerConfig.flags = 4392;
		headerConfig.title = "站点选择";
		// Handles header clicks by the clicked view's integer tag.
		headerConfig.clickListener = new IntroListener();
	}

	@Override
	public void setHeader(DzhHeader header) {
	}

	/**
	 * A tag of 0 closes the screen; other tags are consumed without action, because true is
	 * returned in every case.
	 */
	private final class IntroListener implements DzhHeader.HeaderClickListener {
		private IntroListener() {
		}

		@Override
		public final boolean onHeaderClick(View view) {
			switch (((Integer) view.getTag()).intValue()) {
				case 0:
					finish();
					break;
				default:
					break;
			}
			return true;
		}
	}

	/**
	 * Caches the row's views in the row tag, so getView and updateItemSpeed do not search the
	 * layout again.
	 */
	private final class HostViewHolder 
	{
		TextView hostNameView;
		TextView speedView;
		ImageView stateIcon;
	}

	/**
	 * Each row shows a host name, its speed text, and a check icon when it is the current host.
	 */
	private final class HostAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;

		public HostAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return hosts.size();
		}

		@Override
		public Object getItem(int i) {
			// Items and ids are not used; rows read the screen's arrays directly by position.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0L;
		}

		/**
		 * 创建或刷新站点项
		 */
		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			View rowView;
			HostViewHolder viewHolder;
			//创建
			if (view == null) {
				// A new row is inflated only when no recycled view is passed in; recycled rows
				// reuse the holder stored in their tag.
				viewHolder = new HostViewHolder();
				rowView = inflater.inflate(R.layout.select_host_item, null);
				viewHolder.hostNameView = (TextView) rowView.findViewById(R.id.tv_host);
				viewHolder.speedView = (TextView) rowView.findViewById(R.id.tv_speed);
				viewHolder.stateIcon = (ImageView) rowView.findViewById(R.id.img_state);
				rowView.setTag(viewHolder);
			}
			else
			{
				rowView = view;
				viewHolder = (HostViewHolder) view.getTag();
			}
			
			//当前站点名字
			if (hostNames == null || hostNames.length != hosts.size()) {
				// Numbered fallback label, for example position 0 gives 主站1.
				viewHolder.hostNameView.setText("主站" + (pos + 1));
			} else {
				viewHolder.hostNameView.setText(hostNames[pos].trim());
			}
			
			if (showSpeed) 
			{//更新站点速度
				// The speed text stays unchanged until the first round has created speedResults.
				if (speedResults != null && speedResults.length > 0) {
					viewHolder.speedView.setText(speedResults[pos]);
				}
			}
			else 
			{//无网络时显示未响应
				viewHolder.speedView.setText("站点未响应");
			}
			// Only the row equal to selectedIndex shows the icon; a recycled row hides it again.
			if (pos == SelectHostScreen.this.selectedIndex) {//当前选中的站点
				viewHolder.stateIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.stateIcon.setVisibility(View.GONE);
			}
			return rowView;
		}
	}

	// 更新指定ListView项的UI
	private final int MESSAGE_UPDATE_HOST_SPEED = 1;
	/**
	 * Message codes: 1 sets one row's speed from "index,text", 2 re-marks the selected host, 3
	 * refreshes the masked addresses.
	 */
	private final int MESSAGE_RECONNECT = 2;
	private final int MESSAGE_UPDATEIP = 3;
	/**
	 * The Handler is created on the activity's thread, so these cases touch views safely.
	 */
	Handler messageHandler = new Handler() 
	{
		@Override/*UI线程*/
		public void handleMessage(Message message) 
		{
			super.handleMessage(message);
			switch (message.what) 
			{
				case MESSAGE_UPDATE_HOST_SPEED:
					// The payload is "index,text", for example "2,85ms" updates row 2.
					String[] data = ((String) message.obj).split(",");
					updateItemSpeed(Integer.valueOf(data[0]).intValue(), data[1]);
					break;
				case MESSAGE_RECONNECT:
					findSelectedHost();
					adapter.notifyDataSetChanged();
					break;
				case MESSAGE_UPDATEIP: // 连接完ip之后，更新ip显示
					refreshIpText();
					break;
				default:
					break;
			}
		}
	};

	/** 只更新可见范围内的站点测速结果 */
	private void updateItemSpeed(int position, String msg) {
		int first, last;
		first = hostListView.getFirstVisiblePosition();
		last = hostListView.getLastVisiblePosition();
		// Rows that are off screen are skipped; getView reads speedResults when they scroll into
		// view.
		if (position >= first && position <= last) {
			View view;
			HostViewHolder hostViewHolder;
			// Child views are numbered from the first visible row, so position 5 with first 3 is
			// child 2.
			view = hostListView.getChildAt(position - first);
			hostViewHolder = (HostViewHolder) view.getTag();
			hostViewHolder.speedView.setText(msg);
		}
	}

}
