/*
 * Decodes a 3304 packet of static listing figures for a stock and formats them for display. The
 * figures are three capital amounts, a declaration range, two day counts, a trade volume, a holder
 * count and four price limits. decode reads them in a fixed order. Any exception stops the reading
 * and makes it return false. The string getters return "--" for zero values.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
public class Stock3304Vo {

  private float zhuCeZiBen;// 注册资本
  private float faXingZiBen;// 发行资本
  private float tongGuTongQuan;

  private int shenBaoFanWei;// 申报范围
  private int jiaGeTianShu;
  private int shiZhiTianShu;

  private long jiaoYiLiang;

  private long guDongRenShu;

  private int up30Price;// 30%有效申报上限
  private int up60Price;// 60%有效申报上限
  private int down30Price;// 30%有效申报下限
  private int down60Price;// 60%有效申报下限

  public boolean decode(byte[] buffer) {
    // clear does not reset the four price limits, so they keep their old values if reading fails
    // before them.
    clear();
    PacketReader reader = new PacketReader(buffer);
    boolean ret = true;
    try {
      // The fields must be read in exactly this order because the packet has no field tags.
      zhuCeZiBen = reader.readFloat();
      faXingZiBen = reader.readFloat();
      tongGuTongQuan = reader.readFloat();

      shenBaoFanWei = reader.readUnsignedShort();
      jiaGeTianShu = reader.readUnsignedShort();
      shiZhiTianShu = reader.readUnsignedShort();

      jiaoYiLiang = reader.readCompactLong();

      guDongRenShu = reader.readCompactLong();

      // The four limits follow in the order up 30%, up 60%, down 30%, down 60%.
      up30Price = reader.readSignMagnitudeInt();
      up60Price = reader.readSignMagnitudeInt();
      down30Price = reader.readSignMagnitudeInt();
      down60Price = reader.readSignMagnitudeInt();
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      ret = false;
    }
    reader.close();
    return ret;
  }

  private void clear() {
    zhuCeZiBen = 0;
    faXingZiBen = 0;
    tongGuTongQuan = 0;
    shenBaoFanWei = 0;
    jiaGeTianShu = 0;
    shiZhiTianShu = 0;
    jiaoYiLiang = 0;
    guDongRenShu = 0;
  }

  public String getZhuCeZiBenStr() {
    if (zhuCeZiBen == 0) return "--";
    // The cast drops the fraction before formatting, e.g. 1234.9 is formatted as 1234.
    return Functions.formatNumber(String.valueOf((long) zhuCeZiBen));
  }

  public String getFaXingZiBenStr() {
    if (faXingZiBen == 0) return "--";
    return Functions.formatNumber(String.valueOf((long) faXingZiBen));
  }

  public String getTongGuTongQuanStr() {
    if (tongGuTongQuan == 0) return "--";
    // Printed as the raw float, without the grouping used for the capital fields.
    return String.valueOf(tongGuTongQuan);
  }

  public String getShenBaoFanWeiStr() {
    if (shenBaoFanWei == 0) return "--";
    return String.valueOf(shenBaoFanWei);
  }

  public String getJiaGeTianShuStr() {
    if (jiaGeTianShu == 0) return "--";
    return String.valueOf(jiaGeTianShu);
  }

  public String getShiZhiTianShuStr() {
    if (shiZhiTianShu == 0) return "--";
    return String.valueOf(shiZhiTianShu);
  }

  public String getJiaoYiLiangStr() {
    if (jiaoYiLiang == 0) return "--";
    return String.valueOf(jiaoYiLiang);
  }

  public String getGuDongRenShuStr() {
    if (guDongRenShu == 0) return "--";
    return String.valueOf(guDongRenShu);
  }

  public int getUp30Price() {
    return up30Price;
  }

  public int getUp60Price() {
    return up60Price;
  }

  public int getDown30Price() {
    return down30Price;
  }

  public int getDown60Price() {
    return down60Price;
  }


}
