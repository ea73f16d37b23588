/*
 * Turns styled text into plain text. Each ImageSpan whose source contains "[" has its text
 * replaced by the characters encoded in that source; other spans keep their underlying text. All
 * spans are then cleared and a String is returned.
 */
package com.android.dazhihui.ui.widget;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

public class EmojiParser
{
  private static final String TAG = "ac";
  
  public static String replaceEmoji(CharSequence text)
  {
    SpannableStringBuilder builder = new SpannableStringBuilder(text);
    ImageSpan[] spans = builder.getSpans(0, text.length(), ImageSpan.class);
    int count = spans.length;
    for (int i = 0; i < count; i++)
    {
      ImageSpan span = spans[i];
      String source = span.getSource();
      // Positions are read just before each replace, so length changes from earlier replacements
      // do not misplace later spans.
      int start = builder.getSpanStart(span);
      int end = builder.getSpanEnd(span);
      if (source.contains("["))
      {
        source = emojiToString(source);
        builder.replace(start, end, source);
      }
    }
    builder.clearSpans();
    return builder.toString();
  }
  
  // The source holds a hex code point in brackets, or two joined by '_'
  private static String emojiToString(String source)
  {
    // Strips the first and last characters, e.g. "[1f600]" gives "1f600".
    String code = source.substring(1, source.length() - 1);
    // "1f600" (5 chars) parses to one supplementary code point, which yields a two-char surrogate
    // pair; "1f600_1f601" takes the split path, and its two code points are joined in order.
    if (code.length() < 6) {
      return new String(Character.toChars(Integer.parseInt(code, 16)));
    }
    String[] parts = code.split("_");
    char[] first = Character.toChars(Integer.parseInt(parts[0], 16));
    char[] second = Character.toChars(Integer.parseInt(parts[1], 16));
    char[] result = new char[first.length + second.length];
    for (int i = 0; i < first.length; i++) {
      result[i] = first[i];
    }
    for (int i = first.length; i < result.length; i++) {
      result[i] = second[(i - first.length)];
    }
    return new String(result);
  }
}
