/*
 * Holds advert settings and items and picks among them: getAdvert finds the AdvertData for a
 * pcode, and each AdvItem chooses one of its images for the screen width from AppConfig2.
 * getMatchImg picks the nearest listed width, while getMatchImg1 picks an index from fixed width
 * bands and the list size. AdvertBitmap pairs loaded image bytes with the AdvertData and AdvItem
 * they belong to.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.widget.adv.ssp.bean.Ads;

import java.util.ArrayList;
import java.util.Arrays;

public class AdvertVo {

    public String jsonUrl;

    public String updataTime;//广告更新时间

    public AdvHeader header;

    public ArrayList<AdvertData> data;

    public static class AdvHeader {
        public String error;
        public String vs;
        public String dsp = "0";

        @Override
        public String toString() {
            return "AdvHeader{" +
                    "error='" + error + '\'' +
                    ", vs='" + vs + '\'' +
                    ", dsp='" + dsp + '\'' +
                    '}';
        }
    }

    public static class AdvertData {//业务广告

        public String vs;
        public String pcode;
        public String closetype = "0";
        public String viewtype = "1";

        public String[] stocks;

        public String[] stocksGoto;

        public int showStockIndex;
        public String playstyle;
        public String intervals;
        public String preview;//样式
        public String previewtype;
        public String countid; // 动态广告id

        public ArrayList<AdvItem> advList;

        public long manageVs;
        public boolean ssp = false;
        /**
         * New AdvertData objects start with ssp false and the DZH display type until something
         * assigns them.
         */
        public DisplayType displayType = DisplayType.DZH;

        @Override
        public String toString() {
            return "AdvertData{" +
                    "vs='" + vs + '\'' +
                    ", pcode='" + pcode + '\'' +
                    ", closetype='" + closetype + '\'' +
                    ", viewtype='" + viewtype + '\'' +
                    ", stocks=" + Arrays.toString(stocks) +
                    ", stocksGoto=" + Arrays.toString(stocksGoto) +
                    ", showStockIndex=" + showStockIndex +
                    ", playstyle='" + playstyle + '\'' +
                    ", intervals='" + intervals + '\'' +
                    ", preview='" + preview + '\'' +
                    ", previewtype='" + previewtype + '\'' +
                    ", countid='" + countid + '\'' +
                    ", advList=" + advList +
                    ", manageVs=" + manageVs +
                    ", displayType=" + displayType +
                    '}';
        }
    }

    /**
     * Returns the first item whose pcode, parsed as an int, equals the argument, or null when none
     * does; data must be non-null, and a pcode that is not an integer string makes parseInt throw
     * NumberFormatException. Example: pcode "0105" parses to 105 and matches getAdvert(105).
     */
    public AdvertData getAdvert(int pcode){
        AdvertData advertData = null;
        for (AdvertData item: data){
            int advPcode = Integer.parseInt(item.pcode);
            if (advPcode == pcode){
                advertData = item;
                break;
            }
        }
        return advertData;
    }

    public static class AdvItem {
        public String countid;
        public String calltype;
        public String text;
        public String apppackage;
        public String callurl;
        public String colour;
        public ArrayList<String> img;
        public ArrayList<String> img_ext;//图片点击放大 (中间页)
        public ArrayList<String> imgpx;//图片的分辨率
        public boolean ssp = false;
        public Ads sspAdvertData;
        /**
         * Picks the image whose width in imgpx, written as "width*height", is nearest the screen
         * width; ties keep the earlier index. Example: screen 1080 with widths 720 and 1080 gives
         * differences 360 and 0, so index 1. An entry without "*" is never preferred over one
         * with it. Returns url, width, height and enlarged url or null; null when imgpx is null
         * or empty.
         */
        public String[] getMatchImg() {
            int orderWidth = AppConfig2.getInstance().screenWidth;
            if (imgpx != null && imgpx.size() > 0) {
                // One difference per imgpx entry, kept by position so the winning index also
                // selects from img and img_ext.
                int[] orderDiffValue = new int[imgpx.size()];
                for (int i = 0; i < imgpx.size(); i++) {
                    String pxSz = imgpx.get(i);
                    if (pxSz != null && pxSz.contains("*")) {
                        // Only the part before "*" is parsed; a non-numeric width makes parseInt
                        // throw.
                        int wi = Integer.parseInt(pxSz.split("\\*")[0]);
                        int diffValue = Math.abs(orderWidth - wi);
                        orderDiffValue[i] = diffValue;
                    } else {
                        orderDiffValue[i] = Integer.MAX_VALUE;
                    }
                }
                int minValue = Integer.MAX_VALUE;
                // Starting at index 0 means that when no entry contains "*", every difference
                // stays MAX_VALUE, none passes the strict less-than test, and the first image is
                // used.
                int minIndex = 0;
                for (int i = 0; i < orderDiffValue.length; i++) {
                    if (orderDiffValue[i] < minValue) {
                        minValue = orderDiffValue[i];
                        minIndex = i;
                    }
                }
                String[] imgDetail = new String[4];
                // img must have at least minIndex + 1 entries, matched to imgpx by position.
                imgDetail[0] = img.get(minIndex);
                String[] pxSz = imgpx.get(minIndex).split("\\*");
                imgDetail[1] = pxSz[0];
                // Height is null only in that all-missing case, when the chosen entry has no "*".
                imgDetail[2] = pxSz.length > 1 ? pxSz[1] : null;
                // img_ext is optional; when it is absent or shorter than imgpx, the fourth slot is
                // null.
                if (img_ext != null && img_ext.size() > minIndex) {
                    imgDetail[3] = img_ext.get(minIndex);
                } else {
                    imgDetail[3] = null;
                }
                return imgDetail;
            }
            return null;
        }

        /**
         * Chooses by width band rather than nearest width: up to 720 takes index 0; above 720 and
         * below 1080 takes 1 when imgpx has two or three entries; 1080 or more takes the last of
         * two or three entries; any other list size uses 0. Example: width 1440 with two entries
         * gives 1, with four gives 0. Returns url, width and height only, or null for a null or
         * empty imgpx.
         */
        public String[] getMatchImg1() {
            int orderWidth = AppConfig2.getInstance().screenWidth;//根据当前的屏幕宽度，来决定显示哪个屏幕分辨率的广告
            if (imgpx != null && imgpx.size() > 0) {
                int orderDiffValue = 0;//选用的图片序号

                //屏幕宽度720以上并且1080像素以下才会返回1
                if (orderWidth <= 720) {
                    orderDiffValue = 0;
                } else if (orderWidth > 720 && orderWidth < 1080) {
                    if (imgpx.size() == 3 || imgpx.size() == 2) {
                        orderDiffValue = 1;
                    } else {
                        orderDiffValue = 0;
                    }

                } else {
                    if (imgpx.size() == 3) {
                        orderDiffValue = 2;
                    } else if (imgpx.size() == 2) {
                        orderDiffValue = 1;
                    } else {
                        orderDiffValue = 0;
                    }
                }


                String[] imgDetail = new String[3];
                // img must hold an entry at the chosen index.
                imgDetail[0] = img.get(orderDiffValue);
                String[] pxSz = imgpx.get(orderDiffValue).split("\\*");
                imgDetail[1] = pxSz[0];
                // The chosen imgpx entry must contain "*", or reading the height throws
                // ArrayIndexOutOfBoundsException.
                imgDetail[2] = pxSz[1];
                return imgDetail;
            }
            return null;
        }

        @Override
        public String toString() {
            return "AdvItem{" +
                    "countid='" + countid + '\'' +
                    ", calltype='" + calltype + '\'' +
                    ", text='" + text + '\'' +
                    ", apppackage='" + apppackage + '\'' +
                    ", callurl='" + callurl + '\'' +
                    ", colour='" + colour + '\'' +
                    ", img=" + img +
                    ", img_ext=" + img_ext +
                    ", imgpx=" + imgpx +
                    ", ssp=" + ssp +
                    ", sspAdvertData=" + sspAdvertData +
                    '}';
        }
    }

    /**
     * Plain holder; both constructors store the given references without copying the byte array.
     */
    public static class AdvertBitmap {
        public byte[] bytes; // 当广告加载成功后存放的广告图片字节数组
        public AdvertData advData; // 存放当前广告的数据
        public AdvItem advItem; // 选择的AdvItem广告数据

        public AdvertBitmap() {
        }

        public AdvertBitmap(byte[] bytes, AdvertData advData, AdvItem advItem) {
            this.bytes = bytes;
            this.advData = advData;
            this.advItem = advItem;
        }
    }
    /**
     * The four values displayType can take; AdvertData starts with DZH.
     */
    public enum DisplayType {
        DZH, HY_DSY, TENCENT, SSP;
    }
}
