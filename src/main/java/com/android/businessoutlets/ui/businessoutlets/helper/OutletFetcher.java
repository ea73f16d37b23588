/*
 * Parses one city's outlet list from a server response and reports it through a callback. The
 * caller sets callback and request, registers this object as the request's listener and sends it.
 * handleResponse reads a record count and then six strings per outlet, and passes the built list
 * to onOutletsLoaded. A missing packet or body, a network error or a timeout goes to onFailure.
 * The inner DistanceComparator orders outlets by distance from a given point.
 */
package com.android.businessoutlets.ui.businessoutlets.helper;

import android.location.Location;
import android.text.TextUtils;

import com.android.businessoutlets.ui.businessoutlets.pojo.OutletInfo;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.baidu.mapapi.model.inner.GeoPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class OutletFetcher implements ResponseListener {
    public OutletCallback callback = null;
    /**
     * Set by the caller before sending; handleResponse parses only responses to this request.
     */
    public PacketRequest request = null;

    @Override
    public final void handleResponse(RequestHandle req, Response response) {
        if (req == request) {
            ResponsePacket packet = (ResponsePacket) response;
            if (packet == null || packet.body == null) {
                notifyFailure();
                return;
            }
            if (packet.body != null) {
                PacketReader reader = new PacketReader(packet.body.data);
                // Record count as an unsigned 16-bit value, 0 to 65535; a count of 0 is delivered
                // as an empty list, not a failure.
                int length = reader.readUnsignedShort();
                List<OutletInfo> result = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    OutletInfo outletInfo = new OutletInfo();
                    // Fields are read in a fixed order: name, address, phone, detailed address,
                    // then two coordinate strings.
                    outletInfo.name = reader.readString();
                    outletInfo.address = reader.readString();
                    outletInfo.phone = reader.readString();
                    outletInfo.detailAddress = reader.readString();
                    String lat = reader.readString();
                    String lng = reader.readString();
                    // Coordinates are kept only when both strings are present; otherwise location
                    // stays unset, and the distance sort places the outlet last.
                    if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                        outletInfo.area = lat;
                        outletInfo.code = lng;
                        // The server sends longitude before latitude, so lat holds the longitude and
                        // lng the latitude; GeoPoint takes latitude first.
                        outletInfo.location = new GeoPoint((int) (Double.valueOf(lng) * 1E6), (int) (Double.valueOf(lat) * 1E6));
                    }
                    result.add(outletInfo);
                }
                // A response without body is reported as a failure above.
                if (callback != null) {
                    callback.onOutletsLoaded(result);
                }
                // The reader is closed only after the callback has used the parsed list.
                reader.close();
            }
        }
    }

    @Override
    public final void netException(RequestHandle req, Exception e) {
        // No request check here, so an error on any request reaches onFailure.
        notifyFailure();
    }

    @Override
    public final void handleTimeout(RequestHandle req) {
        notifyFailure();
    }

    public final void notifyFailure() {
        if (callback != null) callback.onFailure();
    }

    //两点之间的距离（米）
    static float distance(GeoPoint from, GeoPoint to) {
        float[] results = new float[3];
        Location.distanceBetween(from.getLatitudeE6() / 1E6, from.getLongitudeE6() / 1E6,
                to.getLatitudeE6() / 1E6, to.getLongitudeE6() / 1E6, results);
        return results[0];
    }

    public interface OutletCallback {
        public void onFailure();

        public void onOutletsLoaded(List<OutletInfo> outlets);
    }

    //按与指定位置的距离由近到远排序
    public final class DistanceComparator implements Comparator {
        /**
         * Must be non-null whenever two compared outlets both have a location, since it is passed
         * to distance.
         */
        final GeoPoint point;

        public DistanceComparator(GeoPoint point) {
            this.point = point;
        }

        @Override
        public final int compare(Object o1, Object o2) {
            OutletInfo info1 = (OutletInfo) o1;
            OutletInfo info2 = (OutletInfo) o2;
            // Outlets without a location order after all others; equal distances compare as 0.
            if (info1.location == null || info2.location == null) {
                return info1.location == null ? (info2.location == null ? 0 : 1) : -1;
            }
            // For example, outlets 500 m and 1200 m away compare negative, so the nearer one sorts
            // first.
            return Float.compare(distance(info1.location, point), distance(info2.location, point));
        }
    }
}
