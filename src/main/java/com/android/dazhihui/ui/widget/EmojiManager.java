/*
 * Loads emoji definitions from the emoji.xml asset once and helps turn emoji text into image
 * spans. The private constructor parses the file into two maps: categories, from each category key
 * to its emoji codes in file order, and codeToName, from each code's list of code points back to
 * the code string. getInstance creates the single shared instance on first use, so only the
 * Context passed to that first call is used for parsing. The static helpers stand alone: one
 * splits a string into code points, the other wraps text in a drawable-backed span.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EmojiManager
{
  private static final String TAG = "i";
  /**
   * Keyed by a list of Integers; List equality compares elements, so a freshly built list with the
   * same code points finds the entry.
   */
  HashMap<List<Integer>, String> codeToName = new HashMap();
  private static EmojiManager instance = null;
  private HashMap<String, ArrayList<String>> categories;

  private EmojiManager(Context context)
  {
    this.categories = new HashMap();
    loadEmojis(context);
  }

  public static EmojiManager getInstance(Context context)
  {
    if (instance == null)
      instance = new EmojiManager(context);
    return instance;
  }

  private void loadEmojis(Context context)
  {
    // The field initializer leaves the map empty, so parsing runs on the first call.
    if ((codeToName == null) || (codeToName.size() == 0))
    {
      codeToName = new HashMap();
      InputStream input = null;
      try
      {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        input = context.getAssets().open("emoji.xml");
        parser.setInput(input, "UTF-8");
        int eventType = parser.getEventType();
        String categoryKey = null;
        ArrayList<String> codes = null;
        for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
        {
          switch (eventType)
          {
          case XmlPullParser.START_TAG:
            // A key tag starts a new category: its text names the category, and the e tags that
            // follow fill a fresh list.
            if (parser.getName().equals("key"))
            {
              codes = new ArrayList<String>();
              categoryKey = parser.nextText();
            }
            if (parser.getName().equals("e"))
            {
              String code = parser.nextText();
              codes.add(code);
              List<Integer> codePoints = new ArrayList<Integer>();
              // longer codes are underscore-separated sequences of hex code points
              if (code.length() > 6)
              {
                // E.g. "1f1e8_1f1f3" yields [0x1F1E8, 0x1F1F3]; a code of six characters or fewer
                // is read as a single hex value.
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
            // A category is stored only when its enclosing dict closes, pairing the last key seen
            // with the list built since.
            if (parser.getName().equals("dict"))
              this.categories.put(categoryKey, codes);
            break;
          default:
            break;
          }
        }
        return;
      }
      catch (Exception e)
      {
        // Any parse or I/O failure ends loading; entries already put into the maps stay there.
        e.toString();
        return;
      }
      finally
      {
        // The asset stream is closed on every path, including after an exception.
        if (input != null)
        {
          try
          {
            input.close();
          }
          catch (IOException e)
          {
          }
        }
      }
    }
  }

  /**
   * Returns one int per Unicode code point and joins surrogate pairs; e.g. "a" followed by an
   * emoji outside the BMP is 3 chars but yields 2 ints.
   */
  static int[] toCodePoints(String text)
  {
    char[] chars = text.toCharArray();
    int i = 0;
    int j = chars.length;
    int k = Character.codePointCount(chars, 0, j);
    int[] codePoints = new int[k];
    int m = 0;
    while (i < j)
    {
      int n = Character.codePointAt(chars, i);
      codePoints[m] = n;
      i += Character.charCount(n);
      m++;
    }
    return codePoints;
  }

  public static SpannableString buildEmojiSpan(Context context, int drawableId, String text)
  {
    // Null or empty text yields null rather than an empty span.
    if (TextUtils.isEmpty(text))
      return null;
    Drawable drawable = context.getResources().getDrawable(drawableId);
    // Bounds are set to the drawable's intrinsic size because a drawable that was never given
    // bounds has empty ones and draws nothing.
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    ImageSpan imageSpan = new ImageSpan(drawable, text);
    SpannableString span = new SpannableString(text);
    // The image covers the whole text and text inserted at either edge is not covered.
    span.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return span;
  }
}
