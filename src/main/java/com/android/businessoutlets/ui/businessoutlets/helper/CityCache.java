/*
 * Keeps a process-wide table from city name to numeric code. The table is filled from one server
 * request whose response is a list of city names, and each name gets its 1-based position as its
 * code. A caller sets the single callback field, then either calls requestCityCode when the table
 * is empty or dispatchCityCode with getCityCode. The response handler refills the table, then
 * dispatches the code for the attached name, or the whole table when no name was attached. A null
 * packet, a missing body, a network error or a timeout on the current request goes to onFailure.
 */
package com.android.businessoutlets.ui.businessoutlets.helper;

import com.android.businessoutlets.ui.businessoutlets.pojo.CityMatcher;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CityCache implements ResponseListener {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile CityCache instance;
    //城市代码缓存
    public ConcurrentHashMap<String, Integer> cityCodes = null;
    /**
     * One listener at a time; each caller overwrites it, and null means results are dropped.
     */
    public CityCallback callback = null;
    //代码请求
    private PacketRequest request = null;

    private CityCache() {
        cityCodes = new ConcurrentHashMap<>();
    }

    public static CityCache getInstance() {
        if (instance == null) {
            synchronized (CityCache.class) {
                if (instance == null) instance = new CityCache();
            }
        }
        return instance;
    }

    /**
     * Splits on "省" and tries several key forms in turn. "深圳" tries "深圳", then "深圳市", then "深圳省".
     * "广东省深圳" tries "广东", then "深圳", then "深圳市". Any other split yields the default.
     */
    public final int getCityCode(String cityName) {
        // Returned when no key form matches.
        int code = 1;
        String[] cities = cityName.split("省");
        if (cities.length == 1) {
            if (cityCodes.get(cities[0]) != null) {
                //先匹配完整的名字
                code = cityCodes.get(cities[0]);
            } else if (cityCodes.get(cities[0] + "市") != null) {
                //再匹配含有"市"的名字
                code = cityCodes.get(cities[0] + "市");
            } else if (cityCodes.get(cities[0] + "省") != null) {
                //再匹配含有"省"的名字
                code = cityCodes.get(cities[0] + "省");
            }
        } else if (cities.length == 2) {
            if (cityCodes.get(cities[0]) != null) {
                //先匹配省名
                code = cityCodes.get(cities[0]);
            } else if (cityCodes.get(cities[1]) != null) {
                //再匹配"市名"
                code = cityCodes.get(cities[1]);
            } else if (cityCodes.get(cities[1] + "市") != null) {
                //再匹配含有"市"的名字
                code = cityCodes.get(cities[1] + "市");
            }
        }
        return code;
    }

    public final void dispatchCities(ConcurrentHashMap<String, Integer> cities) {
        if (callback != null) callback.onCitiesLoaded(cities);
    }

    public final void dispatchCityCode(int code) {
        if (callback != null) callback.onCityCode(code);
    }

    public final void requestCityCode(String city) {
        //发送请求代码
        PacketWriter writer = new PacketWriter(1004);

        // 0 in place of a city code; the response is read as the full list of city names.
        writer.writeInt(0);
        request = new PacketRequest(writer);
        request.setListener(this);
        // The name rides on the request so the response handler can resolve it.
        request.data = city;
        NetworkManager.getInstance().send(request);
    }

    @Override
    public void handleResponse(RequestHandle req, Response response) {
        if (req == request) {
            ResponsePacket packet = (ResponsePacket) response;
            if (packet == null) {
                notifyFailure();
                return;
            }
            if (packet.body != null) {
                PacketReader reader = new PacketReader(packet.body.data);
                //读取城市名列表
                String[] cities = reader.readStringArray();
                reader.close();
                // Cleared first, so names absent from the new list are not kept.
                cityCodes.clear();
                for (int i = 0; i < cities.length; i++) {
                    // Codes follow list order, e.g. ["北京","上海"] gives 北京=1 and 上海=2.
                    cityCodes.put(cities[i], i + 1);
                }
                if (req.getData() != null) {
                    dispatchCityCode(getCityCode((String) req.getData()));
                } else {
                    dispatchCities(cityCodes);
                }
            } else {
                notifyFailure();
            }
        }
    }

    /**
     * Keeps the names that CityMatcher.matchesRange accepts for begin..end and returns them sorted
     * with Chinese-locale collation.
     */
    public final List<String> searchCities(Map<String, Integer> cityCodes, char begin, char end) {
        Iterator<String> it = cityCodes.keySet().iterator();
        final List<String> result = new ArrayList<>();
        while (it.hasNext()) {
            String city = it.next();
            if (CityMatcher.matchesRange(city, begin, end)) {
                result.add(city);
            }
        }
        //排序
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(result, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                String s1 = (String) o;
                String s2 = (String) o2;
                // A collation key is built for both strings on every comparison.
                CollationKey c1 = collator.getCollationKey(s1);
                CollationKey c2 = collator.getCollationKey(s2);
                return c1.compareTo(c2);
            }
        });
        return result;
    }

    @Override
    public void netException(RequestHandle req, Exception e) {
        // Failures on requests other than the current one are ignored.
        if (req == request) notifyFailure();
    }

    @Override
    public void handleTimeout(RequestHandle req) {
        if (req == request) notifyFailure();
    }

    private void notifyFailure() {
        if (callback != null) callback.onFailure();
    }

    public interface CityCallback {
        public void onFailure();

        public void onCityCode(int cityCode);

        public void onCitiesLoaded(Map<String, Integer> cities);
    }
}
