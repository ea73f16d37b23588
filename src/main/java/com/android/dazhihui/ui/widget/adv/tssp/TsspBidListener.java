/*
 * Turns a bid response into the app's AdvertData and passes it to a TsspCallback. handleResponse
 * parses the raw body into BidReponse and logs a nonzero nbr through saveLog. The conversion uses
 * only the first bid of the first seat bid. Network errors and timeouts are logged and deliver
 * null. The callback also gets null whenever the body cannot be parsed or lacks the response id,
 * bids or image URLs the conversion needs. Each non-null image URL becomes one TsspAdItem with a
 * size, click URL, monitor URLs and a count id chosen by slot.
 */
package com.android.dazhihui.ui.widget.adv.tssp;

import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.widget.adv.tssp.bean.Bid;
import com.android.dazhihui.ui.widget.adv.tssp.bean.BidReponse;
import com.android.dazhihui.ui.widget.adv.tssp.bean.SeatBid;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;

public final class TsspBidListener implements ResponseListener {
    private TsspCallback callback;

    public TsspBidListener(TsspCallback callback2) {
        this.callback = callback2;
    }

    /**
     * The callback gets null before the message is saved, so a failed bid still ends the caller's
     * wait.
     */
    @Override
    public final void netException(RequestHandle requestHandle, Exception e) {
        e.toString();
        Functions.logError();
        ThrowableExtension.printStackTrace(e);
        if (this.callback != null) {
            this.callback.onAdvertLoaded(null);
        }
        TsspRequestBuilder.saveLog("netException while getting data:" + e.toString());
    }

    @Override
    public final void handleTimeout(RequestHandle requestHandle) {
        Functions.logDebug();
        if (this.callback != null) {
            this.callback.onAdvertLoaded(null);
        }
        TsspRequestBuilder.saveLog("handleTimeout while getting data");
    }

    @Override
    public final void handleResponse(RequestHandle requestHandle, Response response) {
        // Responses of any other type end here without calling the callback.
        if (response instanceof RawResponse) {
            RawResponse rawResponse = (RawResponse) response;
            String responseString = new String(rawResponse.data);
            Functions.logDebug();
            Gson gson = new Gson();
            BidReponse parseObject = null;
            try {
                parseObject = gson.fromJson(responseString, BidReponse.class);
            } catch (JsonSyntaxException e) {
                ThrowableExtension.printStackTrace(e);
                TsspRequestBuilder.saveLog("exception while parsing data :" + e.toString());
            }
            // A nonzero nbr is only logged. Conversion still runs and may still produce data.
            if (parseObject != null && parseObject.nbr != 0) {
                TsspRequestBuilder.saveLog("error! response is :" + parseObject.toString());
            }
            AdvertVo.AdvertData data = convertToAdvertData(parseObject);
            if (this.callback != null) {
                this.callback.onAdvertLoaded(data);
            }
        }
    }

    /**
     * Each guard below returns null as soon as a required level is missing. Only seatbid[0] and
     * its bid[0] are read, and any further entries are ignored.
     */
    private static AdvertVo.AdvertData convertToAdvertData(BidReponse response) {
        if (response == null) {
            return null;
        }
        if (response.id == null || response.seatbid == null || response.seatbid.length == 0) {
            return null;
        }
        SeatBid seatbid = response.seatbid[0];
        if (seatbid == null || seatbid.bid == null || seatbid.bid.length == 0) {
            return null;
        }
        Bid bid = seatbid.bid[0];
        if (bid == null || bid.ext == null || bid.ext.aurl == null) {
            return null;
        }
        AdvertVo.AdvertData advertData = new AdvertVo.AdvertData();
        ArrayList<AdvertVo.AdvItem> advList = new ArrayList<>();
        advertData.advList = advList;
        advertData.pcode = bid.impid;
        // Slot "105" gets close type "0". Every other slot gets "3".
        advertData.closetype = "105".equals(advertData.pcode) ? "0" : "3";
        advertData.vs = bid.id;
        int i = 0;
        // One item per non-null entry in aurl. Null entries add nothing, so the list can be
        // shorter than aurl.
        while (i < bid.ext.aurl.length) {
            TsspAdItem item = new TsspAdItem();
            String url = bid.ext.aurl[i];
            if (url != null) {
                item.img = new ArrayList<>();
                item.img.add(url);
                item.text = bid.ext.title;
                item.imgpx = new ArrayList<>();
                // without a size in the bid, fall back to the slot's default size
                if (bid.w * bid.h == 0) {
                    // Each case matches on the string's hash code and then confirms with equals.
                    // impid "112" selects 640x96, "105" and "138" select 640x246, and any other
                    // impid keeps the bid's own values.
                    int sizeIndex = -1;
                    switch (bid.impid.hashCode()) {
                        case 48630:
                            if (bid.impid.equals("105")) {
                                sizeIndex = 1;
                                break;
                            }
                            break;
                        case 48658:
                            if (bid.impid.equals("112")) {
                                sizeIndex = 0;
                                break;
                            }
                            break;
                        case 48726:
                            if (bid.impid.equals("138")) {
                                sizeIndex = 2;
                                break;
                            }
                            break;
                    }
                    // The size is written back into the bid itself. Later iterations then see a
                    // nonzero product and reuse it.
                    switch (sizeIndex) {
                        case 0:
                            bid.w = 640;
                            bid.h = 96;
                            break;
                        case 1:
                        case 2:
                            bid.w = 640;
                            bid.h = 246;
                            break;
                    }
                }
                // Written as width*height, for example "640*246".
                item.imgpx.add(bid.w + "*" + bid.h);
                item.callurl = bid.ext.curl;
                item.calltype = "0";
                // Arrays.asList throws on a null array, so a missing cmurl or murl is skipped.
                if (bid.ext.cmurl != null) {
                    item.clickMonitorUrls.addAll(Arrays.asList(bid.ext.cmurl));
                }
                if (bid.ext.murl != null) {
                    item.monitorUrls.addAll(Arrays.asList(bid.ext.murl));
                }
                advertData.advList.add(item);
                // statistics id per ad slot
                String pcode = advertData.pcode;
                int countIndex = -1;
                // Count ids follow pcode, which equals the bid's impid. For example, "112" gives
                // "20345", and any slot not listed gives "0".
                switch (pcode.hashCode()) {
                    case 48630:
                        if (pcode.equals("105")) {
                            countIndex = 0;
                            break;
                        }
                        break;
                    case 48658:
                        if (pcode.equals("112")) {
                            countIndex = 1;
                            break;
                        }
                        break;
                    case 48726:
                        if (pcode.equals("138")) {
                            countIndex = 2;
                            break;
                        }
                        break;
                }
                switch (countIndex) {
                    case 0:
                        item.countid = "20344";
                        break;
                    case 1:
                        item.countid = "20345";
                        break;
                    case 2:
                        item.countid = "20343";
                        break;
                    default:
                        item.countid = "0";
                        break;
                }
            }
            i++;
        }
        // Counts only items actually added. Three URLs with two null entries yield one item and
        // play style "0".
        advertData.playstyle = advertData.advList.size() > 1 ? "2" : "0";
        // Every non-null result gets this display type, whatever the slot.
        advertData.displayType = AdvertVo.DisplayType.TENCENT;
        new StringBuilder("data is :").append(advertData.toString());
        Functions.logDebug();
        return advertData;
    }
}
