/*
 * Parses sectioned text into a Regions tree. The text has a [YYB] header with a branch count, then
 * a [ZONE] section with a zone count and numbered ZCODE/ZNAME/ZYYB entries, then numbered item
 * sections [1], [2] and so on, each holding yyb_code and yyb_name. Zones are parsed first, and
 * each item is then attached through Regions.findZone to the zone whose ZYYB list contains its
 * code. Items whose code matches no zone are dropped.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.regionParser;

import android.text.TextUtils;

import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;

public final class RegionParser {

    public static Regions parse(String param) {
        // Empty or null text gives null rather than an empty Regions, so callers must check the
        // result.
        if (TextUtils.isEmpty(param)) {
            return null;
        }
        int yybPos = param.indexOf("[YYB]");
        int zonePos = param.indexOf("[ZONE]");
        int itemStart = param.indexOf("[1]");
        // The branch count is the key=value text between [YYB] and [ZONE]. For example, "[YYB]
        // num=3 [ZONE]" gives "num=3", and the part after = becomes 3. If either marker is
        // missing, indexOf returns -1 and substring throws.
        String yybCountContent = param.substring(yybPos + "[YYB]".length(), zonePos).trim();

        Regions regions = new Regions();
        String[] yybCountKV = yybCountContent.split("=");
        regions.yybCount = NumberUtils.toInt(yybCountKV[1].trim());

        String zoneContent = param.substring(zonePos + "[ZONE]".length(), itemStart);
        // The zone count sits before the first zone entry, which may start with ZCODE or ZNAME, so
        // firstOf cuts at whichever key comes first.
        String zoneCountContent = zoneContent.substring(0, firstOf(zoneContent, "ZCODE", "ZNAME"));
        String[] zoneCountKV = zoneCountContent.split("=");
        regions.zoneCount = NumberUtils.toInt(zoneCountKV[1].trim());

        String zoneItemContent = zoneContent.substring(firstOf(zoneContent, "ZCODE", "ZNAME"), zoneContent.length());


        regions.zones = new ArrayList<>();
        // Zone i runs from the first of "ZCODEi"/"ZNAMEi" up to the first of "ZCODE(i+1)"/"ZNAME(i+1)",
        // and the last zone runs to the end of the text. For example, with zoneCount=2 the text is
        // split at "ZCODE2" or "ZNAME2", whichever comes first.
        for (int i = 1, len = regions.zoneCount; i <= len; i++) {
            String tag = "ZCODE" + i;
            int endIndex = firstOf(zoneItemContent, "ZCODE" + (i + 1), "ZNAME" + (i + 1));
            if (i == len) {
                endIndex = zoneItemContent.length();
            }
            // Each zone slice starts at its own first key, whichever of ZCODEi and ZNAMEi comes
            // first, so leading text is skipped before parseRegionZone sees it.
            RegionZone zone = parseRegionZone(zoneItemContent.substring(firstOf(zoneItemContent, tag, "ZNAME" + i), endIndex).trim());
            regions.zones.add(zone);
        }

        // Item i runs from just after "[i]" up to "[i+1]", and the last item runs to the end. For
        // example, with a count of 2, "[1] yyb_code=01 yyb_name=A [2] ..." gives the slice
        // "yyb_code=01 yyb_name=A".
        String regionItemContent = param.substring(itemStart, param.length());
        for (int i = 1, len = regions.yybCount; i <= len; i++) {
            String tag = "[" + i + "]";
            int endIndex = regionItemContent.indexOf("[" + (i + 1) + "]");
            if (i == len) {
                endIndex = regionItemContent.length();
            }
            RegionItem item = parseRegionItem(regionItemContent.substring(regionItemContent.indexOf(tag) + tag.length(), endIndex).trim());
            // findZone returns null for an empty code or for no match, and such items are not kept
            // anywhere.
            RegionZone zone = regions.findZone(item.yybCode);

            if (zone != null) {
                // A zone's item list is created on its first match, so zones that receive no items
                // keep a null list.
                if (zone.items == null)
                    zone.items = new ArrayList<>();
                zone.items.add(item);
            }
        }
        return regions;
    }

    /**
     * Code and name may appear in either order; the second of them ends at ZYYB, which must come
     * last because its slice runs to the end. For example, "ZCODE1=10 ZNAME1=East ZYYB1=01,02"
     * gives code 10, name East and codes {01, 02}.
     */
    private static RegionZone parseRegionZone(String content) {
        int zCodePos = content.indexOf("ZCODE");
        int zNamePos = content.indexOf("ZNAME");

        String zCodeContent;
        String zNameContent;
        if (zCodePos < zNamePos) {
            zCodeContent = content.substring(zCodePos, zNamePos);
            zNameContent = content.substring(zNamePos, content.indexOf("ZYYB"));
        } else {
            zNameContent = content.substring(zNamePos, zCodePos);
            zCodeContent = content.substring(zCodePos, content.indexOf("ZYYB"));
        }

        String zYybContent = content.substring(content.indexOf("ZYYB"), content.length());

        RegionZone zone = new RegionZone();
        String[] zCodeKV = zCodeContent.split("=");
        // A code or name with nothing after = splits into one element, so index 1 throws. An empty
        // ZYYB value only leaves yybCodes null.
        zone.code = zCodeKV[1].trim();

        String[] zNameKV = zNameContent.split("=");
        zone.name = zNameKV[1].trim();

        String[] zYybKV = zYybContent.split("=");
        if (zYybKV.length > 1) {
            // Only the whole list is trimmed, not each entry, so "01, 02" yields " 02", which
            // findZone will not match against "02".
            zone.yybCodes = zYybKV[1].trim().split(",");
        }
        return zone;
    }

    /**
     * Reads yyb_code and yyb_name in either order, with the second key running to the end of the
     * slice. A missing value becomes an empty string: "yyb_name=A yyb_code=" gives name A and code
     * "".
     */
    private static RegionItem parseRegionItem(String content) {
        int yybCodePos = content.indexOf("yyb_code");
        int yybNamePos = content.indexOf("yyb_name");
        String yybCodeContent;
        String yybNameContent;
        if (yybCodePos < yybNamePos) {
            yybCodeContent = content.substring(yybCodePos, yybNamePos);
            yybNameContent = content.substring(yybNamePos, content.length());
        } else {
            yybNameContent = content.substring(yybNamePos, yybCodePos);
            yybCodeContent = content.substring(yybCodePos, content.length());
        }

        RegionItem item = new RegionItem();
        // Only the text between the first and second = is kept, so a value that itself contains =
        // is cut short.
        String[] yybCodeKV = yybCodeContent.split("=");
        String[] yybNameKV = yybNameContent.split("=");
        if (yybCodeKV.length > 1)
            item.yybCode = yybCodeKV[1].trim();
        else
            item.yybCode = "";

        if (yybNameKV.length > 1)
            item.yybName = yybNameKV[1].trim();
        else
            item.yybName = "";

        return item;
    }

    /**
     * Returns the earlier index of a or b, ignoring one that is absent, and -1 only when both are
     * absent. For example, indexes 7 and -1 give 7, and 7 and 3 give 3.
     */
    private static int firstOf(String s, String a, String b) {
        int i = s.indexOf(a);
        int j = s.indexOf(b);
        if (i < 0) return j;
        if (j < 0) return i;
        return Math.min(i, j);
    }
}
