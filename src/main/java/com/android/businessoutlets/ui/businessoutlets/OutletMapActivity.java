/*
 * Shows one outlet on a map, given its city, address, coordinates and an external-map address
 * passed as intent extras. init starts a city POI search whose keyword is the part of the address
 * before the first building marker, retrying on a background thread until the search is accepted.
 * onGetPoiResult centres on and marks the first hit; on an ambiguous keyword it restarts the
 * search with a matching suggested city, and in any other case it falls back to the latitude and
 * longitude extras. The goto button hands the external-map address to another map app through a
 * geo URI.
 */
package com.android.businessoutlets.ui.businessoutlets;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.android.dazhihui.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

public class OutletMapActivity extends BaseActivity implements OnGetPoiSearchResultListener {

	private MapView mapView = null;
	private BaiduMap baiduMap = null;
	private ImageView backButton = null;
	private Button gotoButton = null;
	
	private PoiSearch poiSearch = null;
	private Thread searchThread = null;
	private volatile boolean searchCancelled;
	private String city = "";
	private String address = "";
	
	//标注常量
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
	
	@Override
	protected void init(Bundle bundle) {
		setContentView(R.layout.outlet_map_layout);
		
		mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		backButton = (ImageView) findViewById(R.id.ivBack);
		gotoButton = (Button) findViewById(R.id.btnGoto);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		gotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					String googAddress = getIntent().getStringExtra("googaddress");
					// A missing extra becomes an empty query, so the intent is still built.
					Uri location = Uri.parse("geo:0,0?q=" + Uri.encode(googAddress == null ? "" : googAddress));     
			        Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);     
			        startActivity(mapIntent);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					showShortToast("未检测到手机中有其他地图，无法跳转！");
				}
			}
		});
		
		if(getIntent() != null) {
			city = getIntent().getStringExtra("city");
			address = getIntent().getStringExtra("address");
			
			poiSearch = PoiSearch.newInstance();
			poiSearch.setOnGetPoiSearchResultListener(this);
			startPoiSearch(city, address);
			
		}
	}
	
	private void startPoiSearch(final String city, final String address) {
		// Search requests are retried on a background thread every 100 ms until one is accepted or
		// the activity is destroyed.
		// The flag is reset for each new search, so a retry started from onGetPoiResult
		// runs again after an earlier one stopped.
		searchCancelled = false;
		searchThread = new Thread() {
			public void run() {
				super.run();
				PoiCitySearchOption citySearchOpt = new PoiCitySearchOption();
				String[] ads;
				// Markers are tried in order (幢, then 座, then 号), and only the text before the
				// first match is kept; for example, "A幢B" gives keyword "A". With none of them
				// present, split returns the whole address.
				if (address.contains("幢")) {
					ads = address.split("幢");
				} else if (address.contains("座")) {
					ads = address.split("座");
				} else {
					ads = address.split("号");
				}

				citySearchOpt.city(city).keyword(ads[0]).pageNum(0);

				// The volatile flag is set by onDestroy, so this loop stops at its next check
				// after the activity ends.
				while (!searchCancelled) {
					if (poiSearch.searchInCity(citySearchOpt)) {
						break;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			};
		};
		searchThread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// These calls keep the MapView in step with the activity's pause, resume and destroy.
		mapView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		MapView.setMapCustomEnable(false);
		if(poiSearch != null) {
			poiSearch.destroy();
		}
		// Lets any running retry loop exit, since the poiSearch it uses has just been destroyed.
		this.searchCancelled = true;
		this.searchThread = null;
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		try {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				List<PoiInfo> demoData = result.getAllPoi();
				MapStatus.Builder builder = new MapStatus.Builder();
				// Only the first POI is used; an empty list throws here, and the catch below
				// absorbs it, so no marker is added.
				builder.target(demoData.get(0).location).zoom(18.0f);
				baiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
				MarkerOptions oo = new MarkerOptions()
						.position(demoData.get(0).location).icon(markerIcon)
						.zIndex(8).draggable(true);
				baiduMap.addOverlay(oo);
			} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) { // 检索关键字有歧义,通过获取的建议搜索词列表去搜索

				List<CityInfo> cityInfos = result.getSuggestCityList();
				boolean hasChanged = false;
				for (CityInfo ci : cityInfos) {
					// Each suggested name is cut at the first 市; for example, "X市" becomes "X".
					// Only the first suggestion found in the address or current city is used.
					String c = ci.city.split("市")[0];
					if (address.contains(c) || city.contains(c)) {
						hasChanged = true;
						city = c;
						// Updates the city field and starts a new search and thread, and the
						// result comes back through this method again.
						startPoiSearch(city, address);
						break;
					}
				}
				if(!hasChanged) {
					showLatLngMarker();
				}

			} else {
				showLatLngMarker();
			}
		} catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	private void showLatLngMarker() {
		String lon = getIntent().getStringExtra("lon");
		String lat = getIntent().getStringExtra("lat");
		// A missing or non-numeric lat or lon extra throws here; when called from onGetPoiResult,
		// its catch absorbs the error.
		LatLng ll = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(ll).zoom(18.0f);
		baiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.build()));
		MarkerOptions oo = new MarkerOptions()
				.position(ll).icon(markerIcon).zIndex(8)
				.draggable(true);
		baiduMap.addOverlay(oo);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Detail and indoor results are not used; these handlers only satisfy the listener
		// interface.
		SearchResult.ERRORNO errorno = SearchResult.ERRORNO.NO_ERROR;
	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult result) {
		SearchResult.ERRORNO errorno = SearchResult.ERRORNO.NO_ERROR;
	}

}
