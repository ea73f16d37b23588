/*
 * Static helpers that turn strings into numbers, dates and display text; they also read streams
 * and asset files, mask strings, look for emulator files, do AES/CBC encryption and build request
 * signatures. Most converters return a fallback (0, "", "--" or the input) instead of throwing.
 * The signing helpers chain by type. buildSignParams starts a mutable map with a timestamp and a
 * six-digit nonce, sortedEntries orders its entries by key ignoring case, and buildSignature joins
 * the non-empty pairs and returns an uppercase MD5 hex digest.
 */
package com.android.dazhihui.util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class NumberUtils {
  /**
   * Paths that isEmulator checks; the first one found to exist is enough.
   */
  private static String[] emulatorPaths = {"/system/lib/libc_malloc_debug_qemu.so",
      "/sys/qemu_trace", "/system/bin/qemu-props"};

  /**
   * Reads a stream into a String.
   *
   * @param in The stream to read.
   * @return The stream contents as String.
   */
  public static String readStream(InputStream in) throws IOException {
    // Reads one byte at a time until -1, leaves the stream open, and decodes with the platform
    // default charset in toString.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int b;
    while((b = in.read()) != -1) {
      bos.write(b);
    }

    return bos.toString();
  }

  /**
   * Ignores null and swallows an IOException from close.
   */
  public static void closeQuietly(Closeable closeable) {
    if(closeable != null) {
      try {
        closeable.close();
      } catch(IOException ioe) {
        // ignore
      }
    }
  }

  /**
   * 获取6位随机数字
   */
  public static String randomDigits() {
    String digits = "0123456789";
    StringBuffer sb = new StringBuffer();
    // Each digit is drawn independently, so leading zeros are kept and the result always has
    // exactly six characters.
    Random random = new Random();
    for(int i = 0; i < 6; i++) {
      sb.append(digits.charAt(random.nextInt(10)));
    }
    return sb.toString();
  }

  /**
   * 将string文本类型yyyyMMdd格式的日期转换为yyyy-MM-dd格式的日期
   */
  public static String formatDate(String dateStr) {
    try {
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
      // Strict parsing rejects out-of-range fields such as month 13, and on any parse failure the
      // input string is returned unchanged.
      df.setLenient(false);
      Date date = df.parse(dateStr);
      df = new SimpleDateFormat("yyyy-MM-dd");
      dateStr = df.format(date);
    } catch(ParseException exception) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
    }
    return dateStr;
  }

  /**
   * The parse here is lenient, and Calendar.add rolls over month and year ends; any failure yields
   * "".
   */
  public static String nextDay(String date) {
    String format = "yyyyMMdd";
    String result = "";
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    try {
      Date parseDate = sdf.parse(date);
      Calendar instance = Calendar.getInstance();
      instance.setTime(parseDate);
      instance.add(Calendar.DATE, 1);
      result = sdf.format(instance.getTime());
    } catch(Exception e) {
      Functions.handleException();
    }
    return result;
  }

  /**
   * Text outside the int range or with a fraction counts as not an integer, so toInt falls through
   * to its double branch.
   */
  private static boolean isInteger(String str) {
    if(TextUtils.isEmpty(str)) {
      return false;
    }
    try {
      Integer.parseInt(str);
      return true;
    } catch(final NumberFormatException e) {
      return false;
    }
  }

  private static boolean isFloat(String str) {
    if(TextUtils.isEmpty(str)) {
      return false;
    }
    try {
      Float.parseFloat(str);
      return true;
    } catch(final NumberFormatException e) {
      return false;
    }
  }

  private static boolean isDouble(String str) {
    if(TextUtils.isEmpty(str)) {
      return false;
    }
    try {
      Double.parseDouble(str);
      return true;
    } catch(final NumberFormatException e) {
      return false;
    }
  }

  public static int signum(double price) {
    // Compares the exact binary value of the double with zero, giving -1, 0 or 1.
    return new BigDecimal(price).compareTo(new BigDecimal(0.0));
  }

  /**
   * Null or unparseable text yields 0 after the stack trace is printed.
   */
  public static long toLong(String str) {
    long num = 0;
    try {
      num = Long.parseLong(str);
    } catch(final NumberFormatException exception) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
    }
    return num;
  }

  /**
   * Whole numbers parse directly; decimals are truncated toward zero ("3.9" gives 3, "-3.9" gives
   * -3), and "3000000000" parses as a double whose cast clamps to Integer.MAX_VALUE.
   */
  public static int toInt(String str) {
    int num = 0;
    if(isInteger(str)) {
      num = Integer.parseInt(str);
    } else if(isDouble(str)) {
      num = (int) Double.parseDouble(str);
    }
    return num;
  }

  /**
   * Keeps only indices above length-4, that is the last three characters: "123456" gives "***456";
   * three or fewer characters are returned as they are.
   */
  public static String maskString(String str) {
    if(str.length() > 3) {
      StringBuffer sb = new StringBuffer(str.length());
      for(int i = 0; i < str.length(); i++) {
        if(i > str.length() - 4) {
          sb.append(str.charAt(i));
        } else {
          sb.append('*');
        }
      }
      return sb.toString();
    }
    return str;
  }

  /**
   * Empty or unparseable text gives 0.
   */
  public static float toFloat(String str) {
    float num = 0f;
    if(isFloat(str)) {
      num = Float.parseFloat(str);
    }
    return num;
  }

  public static double toDouble(String str) {
    double num = 0;
    if(isDouble(str)) {
      num = Double.parseDouble(str);
    }
    return num;
  }

  /**
   * Lines are joined without line breaks, and on an IOException whatever was read before it is
   * returned.
   */
  public static String readAssetFile(String fileName) {
    StringBuffer sb = new StringBuffer();
    InputStreamReader inputStreamReader = null;
    BufferedReader reader = null;
    try {
      inputStreamReader = new InputStreamReader(DzhApplication.getInstance()
          .getApplicationContext().getAssets().open(fileName));
      reader = new BufferedReader(inputStreamReader);
      String line;
      while((line = reader.readLine()) != null) {
        sb.append(line);
      }
    } catch(IOException e) {
      Functions.handleException();
    } finally {
      closeStream(inputStreamReader);
      closeStream(reader);
    }

    return sb.toString();
  }

  private static void closeStream(Closeable closeable) {
    if(closeable != null) {
      try {
        closeable.close();
      } catch(IOException e) {
        Functions.handleException();
      }
    }
  }

  /**
   * 设置view的Margin
   *
   * @param view   需要设置边距的view
   * @param left   左边边距(像素)
   * @param top    上边边距(像素)
   * @param right  右边边距(像素)
   * @param bottom 下边边距(像素)
   */
  public static void setMargins2(View view, int left, int top, int right,
                                 int bottom) {
    // Layout params of any other type leave the view untouched; requestLayout makes the new
    // margins take effect.
    if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view
          .getLayoutParams();
      p.setMargins(left, top, right, bottom);
      view.requestLayout();
    }
  }

  /**
   * 将yyyy-MM-dd格式的数字转换为一个8位整数（例如2016-04-18转换为2016*10000+04*100+18=20160418）
   */
  public static String dateToNumber(String date) {
    String[] array = date.split("-");
    return String.valueOf(Functions.parseInt(array[0]) * 10000 + Functions.parseInt(array[1]) * 100
        + Functions.parseInt(array[2]));
  }

  /**
   * Lenient parse; the "M" and "d" patterns drop leading zeros, so month 4 day 8 ends in "-4-8"; a
   * failed parse gives "".
   */
  public static String formatDateSlash(String dateStr) {
    try {
      SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
      Date date = df.parse(dateStr);
      df = new SimpleDateFormat("yyyy-M-d");
      return df.format(date);
    } catch(ParseException exception) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
      return "";
    }
  }

  /**
   * Empty input returns full and non-numeric input returns itself. The 亿 form is used from an
   * absolute value of 1e9 but divides by 1e8, truncating to four places: "1234567890" gives
   * "12.3456亿". From 1e6 it divides by 1e4, truncated to two places: "2345678" gives "234.56万" and
   * "500000000" gives "50000万". Smaller values return the original text.
   */
  public static String formatLargeNumber(String num, String full) {
    if(TextUtils.isEmpty(num)) {
      return full;
    }

    BigDecimal number;
    try {
      number = new BigDecimal(num);
    } catch(NumberFormatException e) {
      return num;
    }

    int result1 = number.abs().compareTo(new BigDecimal("1000000000"));
    int result2 = number.abs().compareTo(new BigDecimal("1000000"));
    if(result1 >= 0) {
      DecimalFormat df = new DecimalFormat();
      df.applyPattern("#.####");
      num = df.format(number.divide(new BigDecimal("100000000"), 4, BigDecimal.ROUND_DOWN).doubleValue())
          + "亿";
    } else if(result2 >= 0) {
      DecimalFormat df = new DecimalFormat();
      df.applyPattern("#.##");
      num = df.format(number.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN).doubleValue())
          + "万";
    } else {
      return num;
    }
    return num;
  }

  public static String formatDateParts(String[] dateStrArray, String format) {
    // Expects year, 1-based month and day; the month is reduced by one for Calendar, and the time
    // of day is kept from now. Non-numeric parts become 0 via toInt, and lenient Calendar rolls
    // month 0 back to the previous December.
    Calendar cal = Calendar.getInstance();
    cal.set(NumberUtils.toInt(dateStrArray[0]), NumberUtils.toInt(dateStrArray[1]) - 1,
        NumberUtils.toInt(dateStrArray[2]));
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
    return simpleDateFormat.format(cal.getTime());
  }

  public static int daysBetween(Date smdate, Date bdate) throws ParseException {
    // Formatting and then parsing drops the time of day, so whole calendar days are counted; the
    // result is negative when bdate is earlier.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    smdate = sdf.parse(sdf.format(smdate));
    bdate = sdf.parse(sdf.format(bdate));
    Calendar cal = Calendar.getInstance();
    cal.setTime(smdate);
    long time1 = cal.getTimeInMillis();
    cal.setTime(bdate);
    long time2 = cal.getTimeInMillis();
    long between_days = (time2 - time1) / (1000 * 3600 * 24);

    return Integer.parseInt(String.valueOf(between_days));
  }

  /** A number as plain decimal text ("1E+3" gives "1000", " +3.50 " gives "3.50"); other text trimmed, null as "". */
  public static String normalizeNumber(String str) {
    String t = str == null ? "" : str.trim();
    try {
      return new BigDecimal(t).toPlainString();
    } catch(NumberFormatException e) {
      return t;
    }
  }

  /** A number with two decimals, half-up ("3.5" gives "3.50"); other text (such as "3.50%") as it is, null as "". */
  public static String formatDecimal(String str) {
    try {
      return new BigDecimal(str.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    } catch(RuntimeException e) {
      return str == null ? "" : str;
    }
  }

  /** A decimal number without the zeros that end its fraction ("3.500" gives "3.5", "100.00" gives "100"); other text as it is. */
  public static String formatNumber(String str) {
    // Text without a '.' skips BigDecimal entirely, so integers such as "100" come back untouched.
    if(str == null || str.indexOf('.') < 0) {
      return str == null ? "" : str;
    }
    try {
      return new BigDecimal(str.trim()).stripTrailingZeros().toPlainString();
    } catch(NumberFormatException e) {
      return str;
    }
  }

  /**
   * Null and "" both become "--".
   */
  public static String dashIfEmpty(String str) {
    if(TextUtils.isEmpty(str)) {
      return "--";
    }
    return str;
  }

  public static String formatPercent(String price) {
    // With flag 8661 the input is shown as given. Otherwise a fraction becomes a percent with two
    // decimals, half-up: "0.12345" gives 12.345, then "12.35%". Unparseable text counts as 0 and
    // gives "0.00%".
    if(AppConfig.getFlag() == 8661) {
      return price;
    }
    double num = toDouble(price);
    BigDecimal bigDecimal = BigDecimal.valueOf(num);
    bigDecimal = bigDecimal.multiply(new BigDecimal(100));
    bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

    return bigDecimal.toString() + "%";
  }

  /**
   * True for values strictly within plus or minus 0.000001.
   */
  public static boolean isZero(double num) {
    if(num < 0.000001 && num > -0.000001) {
      return true;
    }
    return false;
  }

  /**
   * A non-empty date is parsed as midnight of that day. When the date is empty and seconds is
   * above zero, seconds is multiplied by 60*60*24 and added to now, so 2 moves the time forward
   * 172800 s. Otherwise, or when parsing fails, the calendar holds the current time.
   */
  public static Calendar toCalendar(String date, int seconds) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    Calendar cal = Calendar.getInstance();
    try {
      Date dateTime = new Date();
      if (!TextUtils.isEmpty(date)) {
        dateTime = sdf.parse(date);
      } else if (seconds > 0) {
        long time = dateTime.getTime();
        dateTime.setTime((time / 1000 + seconds * 60 * 60 * 24) * 1000);
      }
      cal.setTime(dateTime);
    } catch(ParseException exception) {
      com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
    }
    return cal;
  }

  /**
   * Mutable holder whose defaults are 640x480 at 30 fps, plus the prompt text.
   */
  public static final class MediaConfigInfo {
    public int width = 640;
    public int height = 480;
    public int fps = 30;
    public String prompt = "我已理解各协议,同意提交开户申请,拍摄时请用普通话大声朗读以下数字:";
  }

  /**
   * Returns true at the first listed path that exists.
   */
  public static Boolean isEmulator() {
    Boolean flag = false;
    for(int i = 0; i < emulatorPaths.length; i++) {
      String filePath = emulatorPaths[i];
      File file = new File(filePath);
      if(file.exists()) {
        flag = true;
        break;
      }
    }
    return flag;
  }

  /**
   * aes加密
   *
   * @param value         加密的字符串
   * @param encryptKey    加密key
   * @param encryptIvParm CBC偏移量
   */
  public static String aesEncrypt(String value, String encryptKey, String encryptIvParm) throws Exception {
    // padKey fits both strings to 16 bytes, but the checks count characters. A key of five
    // three-byte UTF-8 characters becomes 15 bytes plus one space: 16 bytes but 6 characters, so
    // null is returned. The ciphertext is Base64 without line breaks.
    String key = padKey(encryptKey);
    String iv = padKey(encryptIvParm);

    if(key.length() != 16) {
      return null;
    }
    if(iv.length() != 16) {
      return null;
    }

    byte[] raw = key.getBytes("utf-8");
    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("utf-8"));
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

    byte[] encrypt_byte = cipher.doFinal(value.getBytes("utf-8"));

    String base64text = android.util.Base64.encodeToString(encrypt_byte, android.util.Base64.NO_WRAP);
    return base64text;
  }

  /**
   * 将key截断或用空格补足为16位
   */
  private static String padKey(String key) throws UnsupportedEncodingException {
    // Drops trailing characters until the default-charset encoding is at most 16 bytes, then pads
    // with spaces to 16 bytes: "abc" gets 13 spaces. Dropping a multi-byte character can leave 15
    // bytes, which then gets one space.
    byte[] bytes = key.getBytes();
    int j = bytes.length;
    if(key != null && j > 16) {
      while(key.getBytes().length > 16) {
        key = key.substring(0, key.length() - 1);
      }
    }
    String padding = "";
    int num = 16 - key.getBytes().length;
    for(int i = 0; i < num; i++) {
      padding += " ";
    }
    key += padding;
    return key;
  }

  /**
   * 创建一个保存通用参数的map
   */
  public static Map<String, String> buildSignParams() {
    // The returned HashMap is mutable, so callers can add their own parameters before sorting and
    // signing.
    Map<String, String> params = new HashMap<>();

    params.put("timestamp", String.valueOf(System.currentTimeMillis()));
    params.put("nonce", randomDigits());
    return params;
  }

  /**
   * 将params对象转换为键值对的对象并根据键(不区分大小写)进行排序
   */
  public static List<Map.Entry<String, String>> sortedEntries(Map<String, String> params) {
    // Sorts a new list, so the map itself keeps its order; keys equal apart from case keep the
    // map's iteration order because the sort is stable.
    List<Map.Entry<String, String>> entryList = new ArrayList<Map.Entry<String, String>>(params.entrySet());
    Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
      @Override
      public int compare(Map.Entry<String, String> entry1, Map.Entry<String, String> entry2) {
        return entry1.getKey().compareToIgnoreCase(entry2.getKey());
      }
    });
    return entryList;
  }

  /**
   * 创建签名
   */
  public static String buildSignature(List<Map.Entry<String, String>> entryList) {
    // Entries with an empty key or value are skipped, and the rest are joined as "k:v," before the
    // fixed key entry. For a=1 and b="" only "a:1," precedes it. The digest is 32 uppercase hex
    // characters, and any exception yields "".
    try {
      // 拼接非空的参数与API密钥后计算摘要并转大写
      StringBuilder paramBuilder = new StringBuilder();
      for(Map.Entry<String, String> entry : entryList) {
        String key = entry.getKey();
        if(TextUtils.isEmpty(key)) {
          continue;
        }
        String value = entry.getValue();
        if(TextUtils.isEmpty(value)) {
          continue;
        }
        paramBuilder.append(key).append(":").append(value).append(",");
      }
      paramBuilder.append("key:").append("API_SECRET_PLACEHOLDER");

      String md5Result = org.apache.commons.codec.digest.DigestUtils.md5Hex(
          paramBuilder.toString()).toUpperCase();
      return md5Result;
    } catch(Exception exception) {
      return "";
    }
  }

  /**
   * URL的编码，需要使用UTF-8字符集的URL编码
   * 空格编码为%20，以下特殊字符保持不编码：
   * !'()~
   */
  public static String urlEncode(String url) {
    // URLEncoder turns a space into '+', which becomes %20; a literal '+' was already %2B and
    // stays. The five characters listed are then restored: "a b!" becomes "a+b%21" and then
    // "a%20b!".
    try {
      url = URLEncoder.encode(url, "UTF-8");
      url = url.replaceAll("\\+", "%20");
      url = url.replaceAll("\\%21", "!");
      url = url.replaceAll("\\%27", "'");
      url = url.replaceAll("\\%28", "(");
      url = url.replaceAll("\\%29", ")");
      url = url.replaceAll("\\%7E", "~");
    } catch(UnsupportedEncodingException e) {
    }
    return url;
  }

  /** An account with its middle four characters as '*' (account protection); four or fewer stay as they are. */
  public static String maskAccount(String account) {
    // The index range (n-4)/2 to (n+4)/2 always spans four positions: "1234567890" masks indices 3
    // to 6, giving "123****890", and a length of 5 masks indices 0 to 3.
    if (!TextUtils.isEmpty(account) && account.length() > 4) {
      char[] chars = account.toCharArray();
      for (int i = (chars.length - 4) / 2; i < (chars.length + 4) / 2; ++i) {
        chars[i] = '*';
      }
      account = String.valueOf(chars);
    }
    return account;
  }
}
