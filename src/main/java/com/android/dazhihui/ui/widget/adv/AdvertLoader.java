/*
 * Performs the HTTP work behind adverts: a fire-and-forget GET that requests a URL, and a
 * real-time-bidding request built from the ad slot and the device's network state. Both paths hand
 * the network call to an AsyncLoadTask, fetching in doInBackground and delivering any result in
 * onPostExecute. The two private helpers read a 200 response line by line into one string, adding
 * a newline after each line, and return null on any other status or on an exception, so callers
 * must treat null as failure. requestRtbAdvert serialises the bid request with Gson, posts it as
 * raw bytes, parses the reply into RTBAdvertResultVo and passes it to the listener.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.model.stock.RTBAdvertResultVo;
import com.android.dazhihui.ui.model.stock.RTBAdvertVo;
import com.android.dazhihui.ui.widget.image.AsyncLoadTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public final class AdvertLoader {

	public static interface AdvertLoadListener{
		void onResult(RTBAdvertResultVo ret);
	}

	private static boolean enabled = true;

	/**
	 * Plain GET with the connection's default timeouts; the body comes back only for HTTP 200,
	 * otherwise null, and the connection is disconnected in finally whenever it was opened.
	 */
	private static String fetchUrl(String address){
		HttpURLConnection conn = null;
		String ret = null;
		try {
			URL url = new URL(address);
			conn = (HttpURLConnection) url.openConnection();

			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				StringBuffer strBuf = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));

				String line = null;
				while ((line = reader.readLine()) != null) {
					strBuf.append(line).append("\n");
				}
				reader.close();
				ret = strBuf.toString();
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return ret;
	}

	/**
	 * POSTs the bytes as application/octet-stream with a 5 s connect and 3 s read timeout;
	 * Content-length is taken from postData.length, so postData must not be null. Returns the body
	 * for HTTP 200, else null.
	 */
	private static String postBytes(String url, byte[] postData){
		HttpURLConnection conn = null;
		String ret = null;
		try {
			URL reqUrl = new URL(url);
			conn = (HttpURLConnection) reqUrl.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(3000);
			conn.setRequestProperty("Content-length",
					"" + postData.length);
			conn.setRequestProperty("Content-Type",
					"application/octet-stream");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");

			// The body must be fully written and the stream closed before getResponseCode, which
			// sends the request and waits for the reply.
			OutputStream outStream = conn.getOutputStream();
			outStream.write(postData);
			outStream.flush();
			outStream.close();

			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				StringBuffer strBuf = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						conn.getInputStream(), "utf-8"));

				String line = null;
				while ((line = reader.readLine()) != null) {
					strBuf.append(line).append("\n");
				}
				reader.close();

				ret = strBuf.toString();
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return ret;
	}

	/**
	 * The fetched body is dropped because onPostExecute does nothing; the call only causes the
	 * request to be made.
	 */
	public static void preloadUrl(final String url){
		new AsyncLoadTask(){
			@Override
			protected Object doInBackground(Object[] params) {
				return fetchUrl(((String[])params)[0]);
			}

			@Override
			protected void onPostExecute(Object msg) {
			}
		}.execute(new String[]{url});
	}


	public static void requestRtbAdvert(Context context, int planId, final AdvertLoadListener listener){
		RTBAdvertVo vo = new RTBAdvertVo();
		final int imgHeight = 480;
		final int imgWidth = 78;

		Random rand = new Random();
		// The request id mixes the clock, a random long and the Random object's hash code, so two
		// requests in the same millisecond rarely share an id.
		vo.id = String.valueOf(System.currentTimeMillis() + rand.nextLong() + rand.hashCode());
		vo.adunit = new RTBAdvertVo.Adunit();
		vo.adunit.id = String.valueOf(planId);
		vo.adunit.height = String.valueOf(imgHeight);
		vo.adunit.width = String.valueOf(imgWidth);
		vo.device = new RTBAdvertVo.Device();
		vo.istest = true;
		vo.device.carrier = 0;

		// netType is an intermediate code: 2 for Wi-Fi, 4, 3 and 5 for the 2G, 3G and LTE subtype
		// groups below, and 0 for no connection or anything unrecognised.
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
		int netType;
		if (activeInfo != null && activeInfo.isConnected()) {
			String typeName = activeInfo.getTypeName();
			if (typeName.equalsIgnoreCase("WIFI")) {
				netType = 2;
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				// The subtype is read from the mobile NetworkInfo; if that is missing or not of
				// mobile type, the network counts as unknown (0).
				NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileInfo != null && mobileInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					switch (mobileInfo.getSubtype()) {
						// 2G subtypes
						case 1:
						case 2:
						case 4:
						case 7:
						case 11:
							netType = 4;
							break;
						// 3G subtypes
						case 3:
						case 5:
						case 6:
						case 8:
						case 9:
						case 10:
						case 12:
						case 14:
						case 15:
							netType = 3;
							break;
						// LTE
						case 13:
							netType = 5;
							break;
						default:
							netType = 0;
							break;
					}
				} else {
					netType = 0;
				}
			} else {
				netType = 0;
			}
		} else {
			netType = 0;
		}

		// map the local network type to the bid request's connection type
		int tmpConType = 4;
		// Trace: Wi-Fi 2 becomes 1, 2G 4 becomes 2, 3G 3 stays 3, LTE 5 keeps the initial 4, and
		// any other value, including 0, becomes 0.
		if (netType == 2) {
			tmpConType = 1;
		} else if (netType == 4) {
			tmpConType = 2;
		} else if (netType == 3) {
			tmpConType = 3;
		} else if (netType != 5) {
			tmpConType = 0;
		}
		vo.device.connectiontype = tmpConType;

		// The device id comes from the app-wide config singleton; user agent and IP are sent
		// empty.
		vo.device.deviceid = AppConfig2.getInstance().deviceId;
		vo.device.os = "android";
		vo.device.osv = Build.VERSION.SDK;
		vo.device.ua = "";
		vo.device.type = 0;

		vo.geo = new RTBAdvertVo.Geo();
		vo.geo.ip = "";

		// doInBackground serialises the request and posts it; every exception is caught there, so
		// the listener may receive null when the post or the parsing fails.
		AsyncLoadTask loadTask = new AsyncLoadTask(){
			@Override
			protected Object doInBackground(Object[] params) {
				return requestResult((RTBAdvertVo[]) params);
			}

			private RTBAdvertResultVo requestResult(RTBAdvertVo... vo){
				RTBAdvertResultVo ret = null;
				String reqStr = null;
				try{
					com.google.gson.Gson gson = new com.google.gson.Gson();
					reqStr = gson.toJson(vo[0]);
					String result = postBytes(UrlConstants.BID_URL, reqStr.getBytes());
					ret = gson.fromJson(result, RTBAdvertResultVo.class);
				} catch(Exception e){
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				}
				return ret;
			}

			@Override
			protected void onPostExecute(Object msg) {
				// The listener is optional; when present it gets the parsed result, which is null
				// if the request failed.
				RTBAdvertResultVo ret = (RTBAdvertResultVo)msg;
				if(listener != null){
					listener.onResult(ret);
				}
			}
		};

		loadTask.execute(new RTBAdvertVo[]{vo});
	}

}
