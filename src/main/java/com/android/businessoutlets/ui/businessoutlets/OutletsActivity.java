/*
 * Shows a list of business outlets, either near the device or in one named city, chosen by the
 * OUTLETS_TYPE intent extra. In nearby mode a Baidu location client delivers a fix, the city part
 * is cut from its address and the position is kept for sorting. In city mode the CITY_NAME extra
 * is used directly. Both modes call loadCityOutlets, which turns the name into a code through the
 * shared CityCache, then has OutletFetcher ask the server for that city's outlets and fill the
 * list, sorted by distance in nearby mode. Tapping an outlet opens OutletMapActivity with a city
 * and address split from the outlet's text.
 */
package com.android.businessoutlets.ui.businessoutlets;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.businessoutlets.ui.businessoutlets.helper.CityCache;
import com.android.businessoutlets.ui.businessoutlets.helper.LocationHelper;
import com.android.businessoutlets.ui.businessoutlets.helper.OutletFetcher;
import com.android.businessoutlets.ui.businessoutlets.pojo.OutletAdapter;
import com.android.businessoutlets.ui.businessoutlets.pojo.OutletInfo;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.LoadingDialog;
import com.android.dazhihui.util.PermissionRequester;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.android.dazhihui.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OutletsActivity extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    private LoadingDialog loadingDialog;
    private DzhHeader header;

    ListView outletList;
    /**
     * Cleared by the first fix that reaches the listener, so later fixes from the one-second scan
     * are ignored.
     */
    boolean locating = true;
    LocationHelper locationHelper = null;
    /**
     * Device position in degrees times 1E6, set before the outlet request is made; the distance
     * sort measures against it.
     */
    GeoPoint location = null;
    /**
     * City part of the located address, for example "中国广东省深圳" from "中国广东省深圳市南山区…"; item clicks
     * fall back to it when an outlet address has no "市".
     */
    String currentCity = "";
    OutletFetcher outletFetcher = null;

    int outletsType;

    //0.附近营业部，1.城市营业部
    @Override
    protected void init(Bundle bundle) {
        if (getIntent() != null) {
            // A missing extra gives 0, so the screen defaults to nearby mode.
            outletsType = getIntent().getIntExtra("OUTLETS_TYPE", 0);
            if (outletsType == 0) {
                locationHelper = new LocationHelper(this);
                BDLocationListener listener = new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        if (bdLocation == null) return;
                        // The scan span makes the client report again and again; only the first
                        // fix with a non-null location gets past this check.
                        if (locating) {
                            locating = false;
                            // A fix without an address string is treated as a failed location: the
                            // dialog is closed and updates stop.
                            if (TextUtils.isEmpty(bdLocation.getAddrStr())) {
                                showShortToast("定位失败，请确保已打开应用的定位权限！");
                                getLoadingDialog().dismiss();
                                locationHelper.stopLocation();
                                return;
                            }
                            // Everything before the first "市" is kept, e.g. "中国广东省深圳市南山区" gives
                            // "中国广东省深圳"; loadCityOutlets later drops the "中国" prefix.
                            String city = bdLocation.getAddrStr().split("市")[0];
                            currentCity = city;
                            // Degrees become integer micro-degrees, e.g. 22.5431 gives 22543100;
                            // the cast drops any further fraction.
                            int lat = (int) (bdLocation.getLatitude() * 1E6);
                            int lng = (int) (bdLocation.getLongitude() * 1E6);
                            location = new GeoPoint(lat, lng);
                            // location is set before this call, so the distance sort in
                            // onOutletsLoaded has a point to measure from.
                            loadCityOutlets(city);
                            locationHelper.stopLocation();
                        }
                    }
                };
                // The client is built and configured here; LocationHelper only holds it and stops
                // it.
                locationHelper.client = new LocationClient(locationHelper.context);
                locationHelper.client.registerLocationListener(listener);
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setCoorType("bd09ll");
                // A 1000 ms scan span means repeated fixes, which is why the listener checks
                // locating.
                option.setScanSpan(1000);
                option.setIsNeedAddress(true);
                locationHelper.client.setLocOption(option);
                locationHelper.client.start();
                getLoadingDialog().show();
            } else {
                // In city mode the intent's city name is resolved directly; an empty or missing
                // name makes loadCityOutlets do nothing.
                loadCityOutlets(getIntent().getStringExtra("CITY_NAME"));
                getLoadingDialog().show();
            }
        }
        setContentView(R.layout.business_outlets_layout);
        header = (DzhHeader) findViewById(R.id.dzh_header);
        header.setup(this, this);
        outletList = (ListView) findViewById(R.id.lvOutlets);
        outletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (outletList.getAdapter() != null) {
                    OutletInfo outletInfo = (OutletInfo) outletList.getAdapter().getItem(position);
                    String city;
                    String address;
                    String[] array;
                    // The detailed address is preferred, and the short address is used only when
                    // the detailed one is empty.
                    if (TextUtils.isEmpty(outletInfo.detailAddress)) {
                        array = outletInfo.address.split("市");
                    } else {
                        array = outletInfo.detailAddress.split("市");
                    }
                    Intent it = new Intent(OutletsActivity.this, OutletMapActivity.class);
                    // With a "市", the text before it gives the city and the text after it the
                    // address. For example, "广东省深圳市南山区某路" yields city "深圳" and address "南山区某路". A
                    // name without "省" is kept whole as the city.
                    if (array.length > 1) {
                        String[] array1 = array[0].split("省");
                        if (array1.length == 1) {
                            city = array1[0];
                        } else {
                            city = array1[1];
                        }
                        address = array[1];
                        it.putExtra("city", city);
                        it.putExtra("address", address);
                    } else if (array.length == 1) {
                        if (outletsType == 0) {
                            // The province is stripped only when "省" splits currentCity into
                            // exactly two parts, e.g. "中国广东省深圳" gives "深圳".
                            if (currentCity.contains("省")) {
                                String[] cityParts = currentCity.split("省");
                                if (cityParts.length == 2) {
                                    city = cityParts[1];
                                } else {
                                    city = currentCity;
                                }
                            } else {
                                city = currentCity;
                            }
                            address = array[0];
                        } else {
                            city = getIntent().getStringExtra("CITY_NAME");
                            address = array[0];
                        }
                        it.putExtra("city", city);
                        it.putExtra("address", address);
                    }
                    // area and code hold the first and second coordinate strings read by
                    // OutletFetcher, and stay unset when the server sent no coordinates.
                    it.putExtra("lon", outletInfo.area);
                    it.putExtra("lat", outletInfo.code);
                    // The full address is passed as well, whichever of the two fields was used
                    // above.
                    it.putExtra("googaddress", TextUtils.isEmpty(outletInfo.detailAddress) ? outletInfo.address : outletInfo.detailAddress);
                    startActivity(it);
                }
            }
        });
    }

    /**
     * Resolves cityName to a code through CityCache; on success it sends the outlet request, and
     * results return through the nested callbacks. If the code table is empty, it is fetched first
     * and the code is dispatched from that response; otherwise the code is looked up and
     * dispatched right away. A null or empty name does nothing.
     */
    private void loadCityOutlets(String cityName) {
        CityCache cityCache = CityCache.getInstance();
        CityCache.CityCallback cityCallback = new CityCache.CityCallback() {
            @Override
            public void onCityCode(int cityCode) {
                // One fetcher is reused; its callback and request are replaced on each call, so
                // only the latest request's response is parsed.
                if (outletFetcher == null) {
                    outletFetcher = new OutletFetcher();
                }
                OutletFetcher.OutletCallback outletCallback = new OutletFetcher.OutletCallback() {
                    @Override
                    public void onOutletsLoaded(List<OutletInfo> outlets) {
                        getLoadingDialog().dismiss();
                        // Nearby mode sorts by distance from the located point; city mode keeps
                        // the server's order.
                        if (outletsType == 0) {
                            final OutletFetcher fetcher = outletFetcher;
                            final GeoPoint point = location;
                            Collections.sort(outlets, fetcher.new DistanceComparator(point));

                            outletList.setAdapter(new OutletAdapter(outlets, OutletsActivity.this));
                        } else {
                            outletList.setAdapter(new OutletAdapter(outlets, OutletsActivity.this));
                        }
                    }

                    @Override
                    public void onFailure() {
                        getLoadingDialog().dismiss();
                        showShortToast("获取营业部信息失败!");
                    }
                };
                // The callback is set before the code check and the send, so the failure path
                // and the response handler find it.
                outletFetcher.callback = outletCallback;
                // getCityCode yields codes from 1 upward, and an unmatched name also yields 1.
                if (cityCode <= 0) {
                    outletFetcher.notifyFailure();
                    return;
                }
                // Same packet type CityCache uses, but carrying the city code instead of 0.
                PacketWriter writer = new PacketWriter(1004);
                writer.writeInt(cityCode);
                outletFetcher.request = new PacketRequest(writer);
                // request is stored before sending, so the fetcher's req == request check matches
                // the response.
                outletFetcher.request.setListener(outletFetcher);
                NetworkManager.getInstance().send(outletFetcher.request);
            }

            @Override
            public void onFailure() {
                getLoadingDialog().dismiss();
                showShortToast("获取城市信息失败!");
            }

            @Override
            public void onCitiesLoaded(Map<String, Integer> cities) {
            }
        };
        if (!TextUtils.isEmpty(cityName)) {
            //去掉"中国"前缀
            if (cityName.contains("中国")) {
                // Keeps the text after the first "国", e.g. "中国广东省深圳" becomes "广东省深圳".
                cityName = cityName.substring(cityName.indexOf("国") + 1, cityName.length());
            }
            // CityCache has a single callback slot, so this call replaces any earlier one.
            cityCache.callback = cityCallback;
            // With no codes cached yet, the name table is requested, and the code is dispatched
            // from its response.
            if (cityCache.cityCodes.isEmpty()) {
                cityCache.requestCityCode(cityName);
                return;
            }
            cityCache.dispatchCityCode(cityCache.getCityCode(cityName));
        }
    }

    @Override
    public Dialog getLoadingDialog() {
        // Created on first use and reused for every show and dismiss.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, LoadingDialog.ProgressStyle.STYLE_COMM_ALT);
            loadingDialog.setLoadInfo("正在获取营业部信息，请稍等...");
        }
        return loadingDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CityCache is process-wide and the fetcher may answer late; clearing both callbacks stops
        // responses from reaching this destroyed activity.
        CityCache.getInstance().callback = null;
        if (outletFetcher != null) outletFetcher.callback = null;
        if (locationHelper != null) locationHelper.stopLocation();
    }

    @Override
    public boolean onHeaderClick(View view) {
        // The header button's tag holds its index: 0 closes the screen, 3 opens
        // AllOutletsActivity, and any other index does nothing.
        int index = (Integer) view.getTag();
        if (index == 0) {
            finish();
        } else if (index == 3) {
            startActivity(new Intent(this, AllOutletsActivity.class));
        }
        return false;
    }

    /**
     * The view's tag holds phone numbers separated by "/", and only the first is dialed, e.g.
     * "111/222" dials "111". CALL_PHONE is requested first, and a denial builds a rationale
     * dialog.
     */
    public void OnCallMobileBtnClick(View v) {
        String num = (String) v.getTag();
        String[] nums = num.split("/");
        final String phone = nums[0];
        permissionUtil = new PermissionRequester(this, new String[]{Manifest.permission.CALL_PHONE}, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted(boolean granted, int requestCode) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }

            @Override
            public void onDenied(List<String> list) {
                permissionUtil.buildRationaleDialog(list, true);
            }
        });
        permissionUtil.requestPermissions();
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Nearby mode gets its own title and a right-side "全部" text; city mode shows the city name
        // as title.
        if (outletsType == 0) {
            config.flags = 16424;
            config.title = "附近营业部";
            config.rightText = "全部";
        } else {
            config.flags = 40;
            config.title = getIntent().getStringExtra("CITY_NAME");
        }
        config.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // The header may be null if the look changes before init has found it.
        if (header != null) header.refreshLookFace();
    }
}
