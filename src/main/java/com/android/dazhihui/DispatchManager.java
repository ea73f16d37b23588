/*
 * Fetches and applies the server dispatch. requestDispatch asks for a JSON list, and
 * handleResponse checks its first entry, saves a trimmed copy under DISPATCH_JSON and applies it.
 * On a network error or timeout, or when getServers finds an empty address, loadDispatch reapplies
 * that copy or falls back to string resources. applyDispatch sets the upgrade flags, builds
 * servers and serverNames, and picks a start image, which may start a second request whose bytes
 * are stored as a blob. A separate new-stock request can show a full-screen list once per day.
 * Callbacks tell responses apart by comparing the handle with the stored request fields.
 */
package com.android.dazhihui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;
import com.android.dazhihui.ui.delegate.domain.NewStockInfo;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public final class DispatchManager implements ResponseListener {
  /**
   * Created on the first getInstance call, and returned by every later call.
   */
  private static DispatchManager instance;
  private ParamRequest adsRequest;
  public ParamRequest dispatchRequest;
  /**
   * Set only by applyDispatch's version checks. hasUpgrade reads it together with forceUpgrade.
   */
  boolean needUpgrade;
  private ParamRequest newStockRequest;
  private String TAG = DispatchManager.class.getSimpleName();
  /**
   * Replaced on every applyDispatch call. A reload from the saved copy therefore sets it to null,
   * because that copy stores no notice.
   */
  public DispatchBean.Notice notice;
  public DispatchBean.UpdateAndroidMsg updateInfo;
  public final int requestType = 1;
  public String downloadUrl;
  public boolean forceUpgrade;
  public String feedbackUrl;
  /**
   * Host, separator and port for each dispatch entry, built by setServers in step with
   * serverNames. It stays null until a dispatch or the resource defaults are applied.
   */
  private String[] servers;
  

  public String[] serverNames;
  /**
   * Set to true when a fresh dispatch brings a different server list. Nothing in this class clears
   * it.
   */
  boolean serverChanged;
  public Context context;

  private DispatchManager() {
  }
  
  private void setServers(List<DispatchBean.DisPatchAdd> dddz, List<DispatchBean.DisPatchAdd> xdDddz) {
    if ( (AppConfig.isSupportNewTradeFlag()) && xdDddz != null && !xdDddz.isEmpty()) {
      dddz = xdDddz;
    }
    this.servers = new String[dddz.size()];
    this.serverNames = new String[dddz.size()];
    for (int i = 0; i < dddz.size(); i++) {
      this.servers[i] = dddz.get(i).getDspip() + getPortSeparator(dddz.get(i).getDspip()) + dddz.get(i).getDspport();
      this.serverNames[i] = dddz.get(i).getDspname();
    }
  }
  
  // Addresses containing several colons take '/' before the port instead of ':'
  private static String getPortSeparator(String dspIp) {
    String portSeparator = ":";
    if (!TextUtils.isEmpty(dspIp)) {
      // Example: "fe80:0:0:1" splits into 4 parts, so the port is joined with '/'. An IPv4 address
      // gives 1 part and keeps ':'.
      int index = dspIp.split(":").length;
      if (index > 3) {
        portSeparator = "/";
      }
    }
    return portSeparator;
  }
  
  public static DispatchManager getInstance() {
    if (instance == null) {
      instance = new DispatchManager();
    }
    return instance;
  }
  
  public final boolean hasUpgrade() {
    return (this.needUpgrade) || (this.forceUpgrade);
  }

  /**
   * Whether to offer the update: there is one and the user has not asked (UPDATE_NOT_HINT of the
   * update dialog) to hear no more of this version.
   */
  public final boolean shouldShowUpdate() {
    if (!hasUpgrade()) {
      return false;
    }
    String skipped = PreferenceStore.getInstance(DzhApplication.getInstance()).getString("UPDATE_NOT_HINT");
    // A forced upgrade is offered even when its version equals the skipped one.
    return this.forceUpgrade || !getUpdateVersion().equals(skipped);
  }
  
  public final boolean isServiceOpen() {
    // With no update info the service counts as open. Otherwise only a ts value of 1 means open.
    if (this.updateInfo == null) {
      return true;
    }
    return this.updateInfo.getTs() == 1;
  }
  
  public final String getUpdateVersion() {
    // With a static home page the version comes from AppConfig2, not the dispatch. The empty
    // string returned without update info is what shouldShowUpdate compares against the skipped
    // version.
    if (AppConfig.isStaticHomePage()) {
      return AppConfig2.getInstance().updateVersion;
    }
    if (this.updateInfo == null) {
      return "";
    }
    return this.updateInfo.getSjbb();
  }
  
  public final String getUpdateContent() {
    if (AppConfig.isStaticHomePage()) {
      return AppConfig2.getInstance().updateContent;
    }
    if (this.updateInfo == null) {
      return "";
    }
    return this.updateInfo.getSjnr();
  }
  
  public final String[] getServers() {
    // Reloads when the array is empty or any entry is empty. It then returns the internal array
    // itself, as loadDispatch left it.
    if ((this.servers == null) || (this.servers.length <= 0)) {
      loadDispatch();
    }
    for (String server : this.servers) {
      if (TextUtils.isEmpty(server)) {
        loadDispatch();
        break;
      }
    }

    return this.servers;
  }
  
  /**
   * Checks only the first list entry. It picks xdddz or dddz the same way setServers does, and
   * passes when that list has entries and every entry has a non-empty dspip.
   */
  private static boolean isDispatchValid(List<DispatchBean> dispatchBean) {
    List<DispatchBean.DisPatchAdd> dddz = null;

    if (dispatchBean == null || dispatchBean.size() <= 0) {
      return false;
    }
    if (AppConfig.isSupportNewTradeFlag() && dispatchBean.get(0).getXdddz() != null && !dispatchBean.get(0).getXdddz().isEmpty()) {
      dddz = dispatchBean.get(0).getXdddz();
    } else {
      dddz = dispatchBean.get(0).getDddz();
    }
    if (dddz == null || !(dddz.size() > 0)) {
      return false;
    }
    for (int i = 0; i < dddz.size(); i++) {
      if (TextUtils.isEmpty(dddz.get(i).getDspip())) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * The start step: asks the dispatch address for the quote servers, the start image and the
   * upgrade notice; the answer (or its failure) is handled in handleResponse / netException.
   */
  public final void requestDispatch(Context context) {
    // Kept for the new-stock popup and for TradeEntryClickListener, which open views with it.
    this.context = context;
    this.dispatchRequest = new ParamRequest();
    this.dispatchRequest.path = AppConfig.getDispatchUrl();
    this.dispatchRequest.setListener(this);
    NetworkManager.getInstance().sendRequest(this.dispatchRequest);
  }

  /**
   * Its answer arrives in handleResponse. The popup inflates views from the context saved by
   * requestDispatch, so that call must have run for the popup to appear.
   */
  public final void requestNewStockInfo() {
    if (AppConfig.getFlag() == 8663) {
      return;
    }
    this.newStockRequest = new ParamRequest();
    this.newStockRequest.path = AppConfig.getXgsgJsonUrl();
    this.newStockRequest.setListener(this);
    NetworkManager.getInstance().sendRequest(this.newStockRequest);
  }
  
  @Override
  public final void handleResponse(RequestHandle requestHandle, Response response) {
    // Each branch matches by reference against the latest request of its kind. An answer to a
    // request that has since been replaced matches none of them and is ignored.
    if (requestHandle == dispatchRequest) {
      RawResponse rawResponse = (RawResponse) response;
      if (rawResponse == null) {
        return;
      }
      AppDatabase appDatabase = AppDatabase.getInstance();
      try {
        byte[] data = rawResponse.data;
        String json = new String(data, "UTF-8");
        // The anonymous TypeToken subclass keeps the generic type List<DispatchBean> so Gson can
        // build the list elements.
        Type type = new TypeToken<List<DispatchBean>>() {}.getType();

        List<DispatchBean> dispatchList = (List) new Gson().fromJson(json, type);
        if (isDispatchValid(dispatchList)) {
          Gson gson = new Gson();
          // Only the server lists, feedback URL and start image are saved, with notice and tip
          // cleared. A later reload of this copy therefore leaves updateInfo as it was.
          DispatchBean disBean = new DispatchBean();
          disBean.setDddz(dispatchList.get(0).getDddz());
          disBean.setXdddz(dispatchList.get(0).getXdddz());
          disBean.setFeedbackurl(dispatchList.get(0).getFeedbackurl());
          disBean.setStartimg(dispatchList.get(0).getStartimg());
          disBean.setNotice(null);
          disBean.setTip(null);
          appDatabase.saveString("DISPATCH_JSON", gson.toJson(disBean));
          // Computed before applyDispatch replaces servers, so the comparison is against the
          // previous list.
          boolean serverChanged = isServerChanged(dispatchList.get(0).getDddz(), dispatchList.get(0).getXdddz());
          // This runs only when validation passed, so an invalid list never replaces the servers.
          applyDispatch(dispatchList.get(0), appDatabase);
          if (serverChanged) {
            this.serverChanged = true;
            NetworkManager.getInstance().requestNow();
          }
        }
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
      } finally {
        // In finally so the database is released even after a failure.
        appDatabase.releaseResources();
      }
    } else if (requestHandle == this.adsRequest) {
      // The raw start-image bytes are stored under OPEN_ADS_PICTURE. selectStartImage checks this
      // blob to decide whether to download again.
      RawResponse rawResponse = (RawResponse) response;
      if (rawResponse == null) {
        return;
      }
      byte[] data = rawResponse.data;
      if (data != null) {
        AppDatabase appDatabase = AppDatabase.getInstance();
        appDatabase.saveBlob("OPEN_ADS_PICTURE", data);
        appDatabase.releaseResources();
      }
    } else {
      if (requestHandle == this.newStockRequest) {
        RawResponse rsp = (RawResponse) response;
        if (rsp == null) {
          return;
        }
        byte[] data = rsp.data;
        try {
          String newStockInfoJson = new String(data, "UTF-8");
          try {
            NewStockInfo newStockInfo = new Gson().fromJson(newStockInfoJson, NewStockInfo.class);
            PreferenceStore instance = PreferenceStore.getInstance(this.context);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date();
            String curTime = sdf.format(curDate);
            // The popup is skipped when xgsgTime already holds today's date, which
            // DateSaveDismissListener writes. btnCancel stores nothing, so after it the popup can
            // show again on the next new-stock answer.
            if (!curTime.equals(instance.getString("xgsgTime"))) {
              // No data entries means no popup. The date is left untouched.
              if (newStockInfo.getData() == null || newStockInfo.getData().size() == 0) {
                return;
              }
              LayoutInflater from = LayoutInflater.from(this.context);
              final View inflate = from.inflate(R.layout.xgsg_info_dialog, null);
              TextView textView = (TextView) inflate.findViewById(R.id.tvToday);
              Button button = (Button) inflate.findViewById(R.id.btn);
              RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.listView);
              recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
              DispatchManager.StockAdapter stockAdapter = new DispatchManager.StockAdapter(from, newStockInfo);
              recyclerView.setAdapter(stockAdapter);
              final PopupWindow popupWindow = new PopupWindow(this.context);
              popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
              popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
              popupWindow.setBackgroundDrawable(new BitmapDrawable());
              popupWindow.setContentView(inflate);
              popupWindow.setFocusable(true);
              // Outside touches do not dismiss the popup, so it closes through the listeners set
              // below.
              popupWindow.setOutsideTouchable(false);
              // The popup covers the whole window.
              popupWindow.showAtLocation(AppContext.getInstance().getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
              // There are three exits. btnCancel only dismisses, tvToday also saves today's date,
              // and btn also calls TradeSession.openTrade.
              inflate.findViewById(R.id.btnCancel).setOnClickListener(new PopupDismissListener(this, popupWindow));
              textView.setOnClickListener(new DateSaveDismissListener(this, popupWindow));
              button.setOnClickListener(new TradeEntryClickListener(this, popupWindow));
              return;
            }
            return;
          } catch (Exception e) {
            new StringBuilder("新股申购信息解析异常:").append(e.getMessage());
          }
        } catch (UnsupportedEncodingException e) {
          ThrowableExtension.printStackTrace(e);
        }
      }
    }
  }
  
  @Override
  public final void netException(RequestHandle handle, Exception e) {
    // Only the dispatch request has a fallback. Failures of the image or new-stock requests are
    // ignored.
    if (handle == this.dispatchRequest) {
      loadDispatch();
    }
  }
  
  @Override
  public final void handleTimeout(RequestHandle handle) {
    if (handle == this.dispatchRequest) {
      loadDispatch();
    }
  }
  
  /**
   * Reapplies the DispatchBean saved under DISPATCH_JSON. An empty value, or any exception while
   * applying it, falls back to the resource lists.
   */
  private void loadDispatch() {
    AppDatabase appDatabase = AppDatabase.getInstance();
    String string = appDatabase.getString("DISPATCH_JSON");
    if (!TextUtils.isEmpty(string)) {
      try {
        Type type = new TypeToken<DispatchBean>() {
        }.getType();
        applyDispatch((DispatchBean) new Gson().fromJson(string, type), appDatabase);
      } catch (Exception e) {
        useDefaultServers();
        ThrowableExtension.printStackTrace(e);
      }
    } else {
      useDefaultServers();
    }
    appDatabase.releaseResources();
  }
  
/**
 * Loads comma-separated lists from string resources. Test mode picks the server list, but names
 * always come from MARKET_SERVER_NAME, so the resources must list entries in the same order for
 * the arrays to line up.
 */
private void useDefaultServers() {
    if (AppConfig.isTestMode()) {
      this.servers = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_TEST).split(",");
    } else {
      this.servers = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER).split(",");
    }
    this.serverNames = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_NAME).split(",");
  }
  
  /**
   * Upgrade state is recomputed only when updateInfo is set, and only inside the stime to etime
   * window. Outside that window needUpgrade becomes false.
   */
  private void applyDispatch(DispatchBean dispatchBean, AppDatabase appDatabase) {
    if (dispatchBean.getTip() != null) {
      this.updateInfo = dispatchBean.getTip().getAndroid();
    }
    this.notice = dispatchBean.getNotice();
    this.feedbackUrl = dispatchBean.getFeedbackurl();
    if (this.updateInfo != null) {
      this.downloadUrl = this.updateInfo.getXzdz();
      // parseTime returns 0 on a parse failure. A bad stime therefore removes the lower bound,
      // while a bad etime closes the window.
      long parseTime = parseTime(this.updateInfo.getStime());
      long parseTime2 = parseTime(this.updateInfo.getEtime());
      long currentTimeMillis = System.currentTimeMillis();
      if (currentTimeMillis >= parseTime && currentTimeMillis <= parseTime2) {
        // A current version not lower than sjbb means no upgrade. Otherwise a non-empty xysjbb
        // restricts which current versions are asked to upgrade.
        if (!Functions.isVersionLower(AppConfig2.getInstance().getVersion(), this.updateInfo.getSjbb())) {
          this.needUpgrade = false;
        } else {
          String xysjbb = this.updateInfo.getXysjbb();
          String version = AppConfig2.getInstance().getVersion();
          float currentVersion = Float.parseFloat(version);
          try {
            if (TextUtils.isEmpty(xysjbb)) {
              if (Functions.isVersionLower(version, this.updateInfo.getSjbb())) {
                this.needUpgrade = true;
              }
            } else {
              // Entries are either single versions or "from-to" ranges
              String[] xysjbbs = xysjbb.split(",");
              // Example: with xysjbb "7.5-8.0,8.2", version 7.8 falls in the first range and sets
              // needUpgrade. Version 8.1 matches neither entry, so the loop does not set it.
              for (int i = 0; i < xysjbbs.length; i++) {
                if (xysjbbs[i].contains("-")) {
                  String[] split2 = xysjbbs[i].split("-");
                  float parseFloat2 = Float.parseFloat(split2[0]);
                  float parseFloat3 = Float.parseFloat(split2[1]);
                  if (currentVersion >= parseFloat2 && currentVersion <= parseFloat3) {
                    this.needUpgrade = true;
                  }
                } else {
                  if (Float.valueOf(xysjbbs[i]).floatValue() == currentVersion) {
                    this.needUpgrade = true;
                  }
                }
              }
            }
          } catch (Exception e) {
            this.needUpgrade = false;
            new StringBuilder("下发数据异常=").append(e.getMessage());
          }
          // A qz value of 1 makes the upgrade forced. This is decided only on the lower-version
          // path.
          if (this.updateInfo.getQz() == 1) {
            this.forceUpgrade = true;
          } else {
            this.forceUpgrade = false;
          }
          // Below SDK 14 a normal upgrade is never offered. forceUpgrade is not touched, so
          // hasUpgrade can still be true.
          if (Build.VERSION.SDK_INT < 14) {
            this.needUpgrade = false;
          }
          new StringBuilder("是否需要升级咯=").append(this.needUpgrade);
        }
      } else {
        this.needUpgrade = false;
      }
    }
    // Runs whether or not the dispatch carries update info.
    setServers(dispatchBean.getDddz(), dispatchBean.getXdddz());
    try {
      // Image selection runs before OPEN_ADS_PICTURE_CONFIG is overwritten. That way it compares
      // the new image list with the one saved last time.
      selectStartImage(dispatchBean.getStartimg(), appDatabase);
      if (dispatchBean.getStartimg() != null && dispatchBean.getStartimg().getData() != null && dispatchBean.getStartimg().getData().size() > 0) {
    	  appDatabase.saveString("OPEN_ADS_PICTURE_CONFIG", new Gson().toJson(dispatchBean.getStartimg().getData().get(0).getQuanshang()));
      }
    } catch (JSONException e) {
      ThrowableExtension.printStackTrace(e);
    } catch (IOException e) {
      ThrowableExtension.printStackTrace(e);
    }
  }
  
  /**
   * Expects "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
   */
  private static long parseTime(String dateTime) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      return sdf.parse(dateTime).getTime();
    } catch (ParseException e) {
      ThrowableExtension.printStackTrace(e);
    }
    return 0L;
  }
  
  private String selectStartImage(DispatchBean.StartImg img, AppDatabase appDatabase) throws JSONException, IOException {
    if (img == null || img.getData() == null || img.getData().size() == 0) {
      return "";
    }
    List<DispatchBean.ImgBean> quanshang = img.getData().get(0).getQuanshang();
    List<DispatchBean.ImgBean> morenList = null;
    String listStr = appDatabase.getString("OPEN_ADS_PICTURE_CONFIG");
    // With no saved list, the new list is compared with itself. Every image then matches, so only
    // a missing blob triggers a download.
    if (listStr == null) {
      morenList = img.getData().get(0).getQuanshang();
    } else {
      Type type = new TypeToken<List<DispatchBean.ImgBean>>() {}.getType();
      morenList = (List) new Gson().fromJson(listStr, type);
    }
    // Example: a 1080x1920 screen gives 0.5625. Images with pi "750*1334" and "1242*2208" differ
    // by about 0.0003 and by 0, so the second is taken and the scan stops.
    float screenRatio = (float)AppConfig2.getInstance().screenWidth / AppConfig2.getInstance().screenHeight;
    // Choose the Android image whose aspect ratio is closest to the screen's
    int minIndex = -1;
    float minDifference = 0.0F;
    for (int i = 0; i < quanshang.size(); i++) {
      DispatchBean.ImgBean imgBean = quanshang.get(i);
      List<Integer> plat = imgBean.getPlat();
      boolean isPlatContainAndroid = false;
      for (int j = 0; j < plat.size(); j++) {
        // An image is a candidate only if its plat list contains 1.
        if (plat.get(j) == 1) {
          isPlatContainAndroid = true;
          break;
        }
      }
      if (isPlatContainAndroid) {
        String[] sizes = imgBean.getPi().split("\\*");
        float f = Math.abs(Float.parseFloat(sizes[0]) / Float.parseFloat(sizes[1]) - screenRatio);
        // Only a strictly smaller difference replaces the current pick, so ties keep the earlier
        // image. An exact match found after the first candidate ends the scan.
        if (minIndex != -1) {
          if (f < minDifference) {
            if (f == 0.0F) {
              minIndex = i;
              break;
            }
            minIndex = i;
            minDifference = f;
          }
        } else {
          minIndex = i;
          minDifference = f;
        }
      }
    }
    // If no image lists Android, minIndex stays -1 and there is no image to choose.
    if (minIndex == -1) {
      return "";
    }
    DispatchBean.ImgBean chooseImageBean = quanshang.get(minIndex);
    boolean needDownload = false;
    // Images equal to a saved one by pi and vs are swapped for the saved object. imgBean is read
    // before the swap, so the identity test against chooseImageBean still works.
    for (int i = 0; i < quanshang.size(); i++) {
      DispatchBean.ImgBean imgBean = quanshang.get(i);
      boolean found = false;
      for (int j = 0; j < morenList.size(); j++)
      {
        DispatchBean.ImgBean moorenImgBean = morenList.get(j);
        if ((imgBean.getPi().equals(moorenImgBean.getPi())) && (imgBean.getVs().equals(moorenImgBean.getVs()))) {
          quanshang.set(i, moorenImgBean);
          found = true;
        }
      }
      if (imgBean == chooseImageBean) {
        // The chosen image needs a download only when no saved image has its pi and vs.
        needDownload = !found;
      }
    }
    // A missing stored blob forces a download even when the image is unchanged. The bytes arrive
    // in handleResponse under adsRequest.
    if ((needDownload) || (appDatabase.getBlob("OPEN_ADS_PICTURE") == null))
    {
      String url = chooseImageBean.getUrl();
      this.adsRequest = new ParamRequest();
      this.adsRequest.path = url;
      this.adsRequest.setListener(this);
      NetworkManager.getInstance().sendRequest(this.adsRequest);
    }
    AppDatabase db = AppDatabase.getInstance();
    // showtime and adlink are joined with ",,," and saved whether or not a download started.
    db.saveString("OPEN_ADS_PICTURE_TIME_AND_LINK", chooseImageBean.getShowtime() + ",,," + chooseImageBean.getAdlink());
    db.releaseResources();
    return new Gson().toJson(quanshang);
  }
  

  /**
   * Rebuilds each address the way setServers does and compares them in order. No current servers
   * counts as a change, and an empty new list counts as none. Example: the same hosts in a
   * different order return true.
   */
  private boolean isServerChanged(List<DispatchBean.DisPatchAdd> dddz, List<DispatchBean.DisPatchAdd> xdDddz)
  {
    if ((this.servers == null) || (this.servers.length == 0)) {
      return true;
    }
    if ((AppConfig.isSupportNewTradeFlag()) && (xdDddz != null) && (!xdDddz.isEmpty())) {
      dddz = xdDddz;
    }
    if ((dddz == null) || (dddz.size() == 0)) {
      return false;
    }
    if (this.servers.length != dddz.size()) {
      return true;
    }
    for (int i = 0; i < this.servers.length; i++) {
      if (!this.servers[i].equals(dddz.get(i).getDspip() + getPortSeparator(dddz.get(i).getDspip()) + dddz.get(i).getDspport())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Shows one row per entry of stockInfo.getData(). The item count and positions come straight
   * from that list.
   */
  private final class StockAdapter extends RecyclerView.Adapter
  {
    private LayoutInflater inflater;
    private NewStockInfo stockInfo;
    
    public StockAdapter(LayoutInflater from, NewStockInfo info)
    {
      inflater = from;
      stockInfo = info;
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View view = inflater.inflate(R.layout.xgsg_info_dialog_item, parent, false);
      DispatchManager.StockAdapter.StockViewHolder holder = new DispatchManager.StockAdapter.StockViewHolder(view);
      return holder;
    }
    
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position)
    {
      DispatchManager.StockAdapter.StockViewHolder holder = (DispatchManager.StockAdapter.StockViewHolder)rawHolder;
      NewStockInfo.DataBean dataBean = stockInfo.getData().get(position);
      holder.nameView.setText(dataBean.getName());
      holder.codeView.setText(dataBean.getCode());
      holder.priceView.setText(String.valueOf(dataBean.getFxj()));
      // A kcb of 1 takes priority. Otherwise a dSymbol longer than two characters picks the label
      // from its first two letters, and any other prefix hides the label.
      if (dataBean.getKcb() == 1)
      {
        holder.marketView.setVisibility(View.VISIBLE);
        holder.marketView.setText("科");
        holder.marketView.setBackgroundColor(Color.parseColor("#00b6cf"));
      }
      else if (dataBean.getDSymbol().length() > 2)
      {
        String tag = dataBean.getDSymbol().substring(0, 2);
        if (tag.equals("SH"))
        {
          holder.marketView.setVisibility(View.VISIBLE);
          holder.marketView.setText("沪");
          holder.marketView.setBackgroundColor(Color.parseColor("#2786ff"));
        }
        else if (tag.equals("SZ"))
        {
          holder.marketView.setVisibility(View.VISIBLE);
          holder.marketView.setText("深");
          holder.marketView.setBackgroundColor(Color.parseColor("#fb7907"));
        }
        else
        {
          holder.marketView.setVisibility(View.GONE);
        }
      }
    }
    
    @Override
    public final int getItemCount()
    {
      return stockInfo.getData().size();
    }
    
    public final class StockViewHolder
      extends RecyclerView.ViewHolder
    {
      private TextView codeView;
      private TextView marketView;
      private TextView nameView;
      private TextView priceView;
      
      public StockViewHolder(View itemView)
      {
        super(itemView);
        this.marketView = ((TextView)itemView.findViewById(R.id.tvMarket));
        this.nameView = ((TextView)itemView.findViewById(R.id.tvStockName));
        this.codeView = ((TextView)itemView.findViewById(R.id.tvStockCode));
        this.priceView = ((TextView)itemView.findViewById(R.id.tvStockPrice));
      }
    }
  }
}
