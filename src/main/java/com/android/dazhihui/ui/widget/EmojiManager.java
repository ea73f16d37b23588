package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Process-wide emoji table, loaded once from the emoji.xml asset and grouped by category.
 */
public class EmojiManager
{
  private static final String TAG = "i";
  /**
   * Keys are lists of code points, so a multi-code-point emoji looks up by value; the value is the
   * code string as written in the XML.
   */
  HashMap<List<Integer>, String> codeToName = new HashMap();
  private static EmojiManager instance = null;
  private HashMap<String, ArrayList<String>> categories;

  private EmojiManager(Context paramContext)
  {
    this.categories = new HashMap();
    loadEmojis(paramContext);
  }

  /**
   * Lazy singleton with no locking; it must be called from one thread, usually the main thread.
   */
  public static EmojiManager getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new EmojiManager(paramContext);
    return instance;
  }

  private void loadEmojis(Context paramContext)
  {
    // Parses only when the map is empty, and any exception leaves it partly filled with the error
    // ignored.
    if ((codeToName == null) || (codeToName.size() == 0))
    {
      codeToName = new HashMap();
      InputStream localInputStream = null;
      try
      {
        XmlPullParser localXmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        localInputStream = paramContext.getAssets().open("emoji.xml");
        localXmlPullParser.setInput(localInputStream, "UTF-8");
        int eventType = localXmlPullParser.getEventType();
        String categoryKey = null;
        ArrayList<String> codes = null;
        for (; eventType != XmlPullParser.END_DOCUMENT; eventType = localXmlPullParser.next())
        {
          switch (eventType)
          {
          case XmlPullParser.START_TAG:
            // Each key element opens a new category, so every e element must come after a key or
            // codes is null.
            if (localXmlPullParser.getName().equals("key"))
            {
              codes = new ArrayList<String>();
              categoryKey = localXmlPullParser.nextText();
            }
            if (localXmlPullParser.getName().equals("e"))
            {
              String code = localXmlPullParser.nextText();
              codes.add(code);
              List<Integer> codePoints = new ArrayList<Integer>();
              // longer codes are underscore-separated sequences of hex code points
              if (code.length() > 6)
              {
                String[] parts = code.split("\\_");
                for (String part : parts)
                  codePoints.add(Integer.valueOf(Integer.parseInt(part, 16)));
              }
              else
              {
                codePoints.add(Integer.valueOf(Integer.parseInt(code, 16)));
              }
              codeToName.put(codePoints, code);
            }
            break;
          case XmlPullParser.END_TAG:
            // The category is stored at its closing dict tag, under the key read last.
            if (localXmlPullParser.getName().equals("dict"))
              this.categories.put(categoryKey, codes);
            break;
          default:
            break;
          }
        }
        return;
      }
      catch (Exception localException)
      {
        localException.toString();
        return;
      }
      finally
      {
        if (localInputStream != null)
        {
          try
          {
            localInputStream.close();
          }
          catch (IOException localIOException)
          {
          }
        }
      }
    }
  }

  /**
   * Splits a string into Unicode code points, so a surrogate pair counts as one entry; "a😀" gives
   * two ints.
   */
  static int[] toCodePoints(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int i = 0;
    int j = arrayOfChar.length;
    int k = Character.codePointCount(arrayOfChar, 0, j);
    int[] arrayOfInt = new int[k];
    int m = 0;
    while (i < j)
    {
      int n = Character.codePointAt(arrayOfChar, i);
      arrayOfInt[m] = n;
      i += Character.charCount(n);
      m++;
    }
    return arrayOfInt;
  }

  public static SpannableString buildEmojiSpan(Context paramContext, int paramInt, String paramString)
  {
    // Returns null for null or empty text.
    if (TextUtils.isEmpty(paramString))
      return null;
    Drawable localDrawable = paramContext.getResources().getDrawable(paramInt);
    localDrawable.setBounds(0, 0, localDrawable.getIntrinsicWidth(), localDrawable.getIntrinsicHeight());
    ImageSpan localImageSpan = new ImageSpan(localDrawable, paramString);
    SpannableString localSpannableString = new SpannableString(paramString);
    // 33 is SPAN_EXCLUSIVE_EXCLUSIVE; the image covers the whole text and text inserted at either
    // edge is not covered.
    localSpannableString.setSpan(localImageSpan, 0, paramString.length(), 33);
    return localSpannableString;
  }
}
