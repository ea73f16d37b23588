/*
 * Static drawing and text-measuring helpers built on a few shared Paint objects. Many methods
 * change the shared paints (textPaint's color, style, alignment and size), so each call's settings
 * carry into the next caller's drawing. The text drawers treat y as the top of the text by moving
 * the baseline down by the font ascent. wrapText splits text into paragraphs and fits each line by
 * measuring with textPaint at screenWidth/16. There are also null-tolerant measure helpers and
 * number parsers that return 0 on failure.
 */
package com.android.dazhihui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.android.dazhihui.AppConfig2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Color;

public final class DrawUtils {
    public static Paint linePaint = new Paint();
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public static Paint textPaint = new Paint(1);
    public static Paint fillPaint = new Paint(1);
    public static Paint bitmapPaint = new Paint(1);
    public static Paint secondaryTextPaint = new Paint(1);
    public static Paint auxPaint = new Paint(1);
    /**
     * Overwritten by every text draw, so it holds the metrics of the most recently used paint.
     */
    public static Paint.FontMetrics fontMetrics = null;
    /**
     * Reassigned by measureScaledWidth to screenWidth / 16 every time it measures.
     */
    public static int fontSize = 20;

    // Splits at \n, \r or \r\n; a trailing line break yields a final empty line.
    private static ArrayList<String> splitLines(String text) {
        if (text != null) {
            int i = 0;
            ArrayList<String> arrayList = new ArrayList<>();
            int length = text.length();
            while (true) {
                // 10 and 13 are the character codes of '\n' and '\r'.
                int index = text.indexOf(10, i);
                int crIndex = text.indexOf(13, i);
                if (index < 0) {
                    index = length;
                }
                // An earlier '\r' caps the segment end, so "a\r\nb" yields "a", then the '\n'
                // after the '\r' is skipped and "b" follows; an empty string yields a single empty
                // line.
                if (crIndex >= 0) {
                    length = crIndex;
                }
                if (index > length) {
                    index = length;
                }
                arrayList.add(text.substring(i, index));
                if (index == text.length()) {
                    return arrayList;
                }
                int nextStart = index + 1;
                // Skipping the '\n' of a "\r\n" pair keeps it from producing an extra empty line.
                if (text.charAt(index) == '\r' && nextStart < text.length() && text.charAt(nextStart) == '\n') {
                    nextStart++;
                }
                if (nextStart == text.length()) {
                    arrayList.add("");
                    return arrayList;
                }
                i = nextStart;
                length = text.length();
            }
        } else {
            throw new NullPointerException();
        }
    }

    // Only the very first line is limited to splitWidth, every later line to width.
    public static ArrayList<String> wrapText(String txt, int width, int splitWidth) {
        if (txt != null) {
            // Tabs become single spaces before any measuring.
            String text = txt.replaceAll("\t", " ");
            ArrayList<String> paragraphs = splitLines(text);
            ArrayList<String> lines = new ArrayList<>();
            int i = width;
            // The first guess for a line's length is how many "国" glyphs fit in width, at least 1;
            // for example, width 300 and a glyph 30 wide give 10 characters.
            int approxPhraseLength = Math.max(width / measureScaledWidth("国"), 1);
            for (String paragraph : paragraphs) {
                if (paragraph.length() > 0) {
                    while (true) {
                        int len = paragraph.length();
                        int start = approxPhraseLength > len ? len : approxPhraseLength;
                        String line = paragraph.substring(0, start);
                        int lineWidth = measureScaledWidth(line);
                        // The guess is then adjusted. It shrinks while the prefix is too wide, but
                        // never below one character, so a paragraph always advances even when one
                        // glyph is wider than the limit. It grows while the next character still
                        // fits.
                        if (lineWidth > splitWidth && start > 1) {
                            start--;
                            for (; start > 1 && measureScaledWidth(paragraph.substring(0, start)) > splitWidth; start--) {
                            }
                        } else if (lineWidth < splitWidth && start < len) {
                            for (; start < len && measureScaledWidth(paragraph.substring(0, start + 1)) <= splitWidth; start++) {
                            }
                        }
                        if (start >= len) {
                            lines.add(paragraph);
                            break;
                        }
                        String head = paragraph.substring(0, start);
                        lines.add(head);
                        paragraph = paragraph.substring(start);
                        // Every line after the first one uses the plain width.
                        splitWidth = i;
                    }
                } else {
                    // Empty paragraphs become blank lines, so line breaks are kept.
                    lines.add(paragraph);
                }
                splitWidth = i;
            }
            return lines;
        }
        throw new NullPointerException();
    }

    /**
     * The baseline is y - ascent; ascent is negative, so an ascent of -18 draws the baseline at y
     * + 18 and the glyph tops near y.
     */
    public static void drawText(String txt, int x, int y, Paint.Align alignment, Canvas canvas) {
        textPaint.setTextAlign(alignment);
        fontMetrics = textPaint.getFontMetrics();
        canvas.drawText(txt, x, y - fontMetrics.ascent, textPaint);
    }

    public static void drawTextWithPaint(String txt, int x, int y, Paint.Align alignment, Canvas canvas, Paint paint) {
        paint.setTextAlign(alignment);
        // Null shows as "--", and the literal text "null" shows as nothing.
        if (txt == null) {
            txt = "--";
        }
        if (txt.equals("null")) {
            txt = "";
        }
        fontMetrics = paint.getFontMetrics();
        canvas.drawText(txt, x, y - fontMetrics.ascent, paint);
    }

    /**
     * This uses textPaint's current color and leaves it in STROKE style for later fills and text.
     */
    public static void strokeRect(int x, int y, int width, int height, Canvas canvas) {
        Paint paint = textPaint;
        Paint.Style style = Paint.Style.STROKE;
        paint.setStyle(style);
        canvas.drawRect(x, y, x + width, y + height, textPaint);
    }

    /**
     * textPaint keeps this color and FILL style afterwards, which affects later drawText calls.
     */
    public static void fillRect(int x, int y, int width, int height, int color, Canvas canvas) {
        textPaint.setColor(color);
        Paint paint = textPaint;
        Paint.Style style = Paint.Style.FILL;
        paint.setStyle(style);
        canvas.drawRect(x, y, x + width, y + height, textPaint);
    }

    /** Fills the circle (oval) in the box at x, y of width by height with color. */
    public static void drawCircle(int x, int y, int width, int height, int color, Canvas canvas) {
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawOval(new RectF(x, y, x + width, y + height), fillPaint);
    }

    public static void fillRoundRect(int x, int y, int width, int height, int color, Canvas canvas) {
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        // The corners have a fixed radius of 6 pixels.
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), 6.0f, 6.0f, textPaint);
    }

    /**
     * The end point is pushed one pixel further along each axis in the direction of travel, so the
     * end pixel is drawn too; for example, (0,0) to (10,0) draws to (11,0), and (5,5) to (0,0)
     * draws to (-1,-1).
     */
    public static void drawLineWithPaint(float x1, float y1, float x2, float y2, Canvas canvas, Paint paint) {
        if (x1 == x2) {
            canvas.drawLine(x1, y1, x2, 1.0f + y2, paint);
            return;
        }
        if (y1 == y2) {
            canvas.drawLine(x1, y1, 1.0f + x2, y2, paint);
            return;
        }
        if (y2 > y1) {
            if (x2 > x1) {
                canvas.drawLine(x1, y1, 1.0f + x2, 1.0f + y2, paint);
                return;
            } else {
                canvas.drawLine(x1, y1, x2 - 1.0f, 1.0f + y2, paint);
                return;
            }
        } else if (x2 > x1) {
            canvas.drawLine(x1, y1, 1.0f + x2, y2 - 1.0f, paint);
        } else {
            canvas.drawLine(x1, y1, x2 - 1.0f, y2 - 1.0f, paint);
        }
    }

    /**
     * This extends the end point the same way as drawLineWithPaint. linePaint keeps stroke width 2
     * afterwards, so later drawLine calls are thick as well.
     */
    public static void drawThickLine(int x_0, int y_0, int x_1, int y_1, Canvas canvas) {
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2.0f);
        if (x_0 == x_1) {
            canvas.drawLine(x_0, y_0, x_1, 1.0f + y_1, linePaint);
            return;
        }
        if (y_0 == y_1) {
            canvas.drawLine(x_0, y_0, 1.0f + x_1, y_1, linePaint);
            return;
        }
        if (y_1 > y_0) {
            if (x_1 > x_0) {
                canvas.drawLine(x_0, y_0, 1.0f + x_1, 1.0f + y_1, linePaint);
                return;
            } else {
                canvas.drawLine(x_0, y_0, x_1 - 1.0f, 1.0f + y_1, linePaint);
                return;
            }
        } else if (x_1 > x_0) {
            canvas.drawLine(x_0, y_0, 1.0f + x_1, y_1 - 1.0f, linePaint);
        } else {
            canvas.drawLine(x_0, y_0, x_1 - 1.0f, y_1 - 1.0f, linePaint);
        }
    }

    public static void drawLine(float x1, float y1, float x2, float y2, int color, Canvas canvas) {
        linePaint.setAntiAlias(true);
        linePaint.setColor(color);
        if (x1 == x2) {
            canvas.drawLine(x1, y1, x2, 1.0f + y2, linePaint);
            return;
        }
        if (y1 == y2) {
            canvas.drawLine(x1, y1, 1.0f + x2, y2, linePaint);
            return;
        }
        if (y2 > y1) {
            if (x2 > x1) {
                canvas.drawLine(x1, y1, 1.0f + x2, 1.0f + y2, linePaint);
                return;
            } else {
                canvas.drawLine(x1, y1, x2 - 1.0f, 1.0f + y2, linePaint);
                return;
            }
        } else if (x2 > x1) {
            canvas.drawLine(x1, y1, 1.0f + x2, y2 - 1.0f, linePaint);
        } else {
            canvas.drawLine(x1, y1, x2 - 1.0f, y2 - 1.0f, linePaint);
        }
    }

    public static void drawRectOutline(int x, int y, int width, int height, int color, Canvas canvas) {
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, y, x + width, y + height, textPaint);
    }

    public static void drawBitmapStrip(Bitmap bitmap, int maxWidth, int y, Canvas canvas) {
        // This copies a strip 2 pixels high and maxWidth wide from the bitmap's top-left into the
        // canvas at x 2 and row y.
        canvas.drawBitmap(bitmap, new Rect(0, 0, maxWidth + 0, 2), new RectF(2.0f, y, maxWidth + 2, y + 2), textPaint);
    }

    public static void drawBitmap(Bitmap bitmap, int x, int y, Canvas canvas) {
        canvas.drawBitmap(bitmap, x, y, textPaint);
    }

    public static void drawBitmapCentered(Bitmap bitmap, int x, int y, Canvas canvas) {
        // The bitmap is centered horizontally on x, with its top edge at y.
        canvas.drawBitmap(bitmap, x - (bitmap.getWidth() / 2), y, textPaint);
    }

    /**
     * getTextBounds gives the tight glyph bounds, so leading or trailing spaces add little or
     * nothing, unlike Paint.measureText.
     */
    public static int measureTextWidthWithPaint(String text, Paint paint) {
        if (text == null) {
            return 0;
        }
        if (text.length() == 0) {
            return 0;
        }
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    public static int measureTextHeight(String text, int size) {
        if (text == null) {
            return 0;
        }
        if (text.length() == 0) {
            return 0;
        }
        // A fresh paint is used, so the shared paints keep their settings.
        Paint paint = new Paint(1);
        paint.setTextSize(size);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    public static int measureTextWidth(String text) {
        if (text == null) {
            return 0;
        }
        if (text.length() == 0) {
            return 0;
        }
        // This sets textPaint's size to PriceFormatter.defaultTextSize, and later text drawn with
        // textPaint keeps that size.
        textPaint.setTextSize(PriceFormatter.defaultTextSize);
        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    public static int measureTextWidthWithSize(String text, int size) {
        if (text == null) {
            return 0;
        }
        if (text.length() == 0) {
            return 0;
        }
        Paint paint = new Paint(1);
        paint.setTextSize(size);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    public static int measureTextHeightWithSize(String text, int size) {
        if (text == null) {
            return 0;
        }
        if (text.length() == 0) {
            return 0;
        }
        Paint paint = new Paint(1);
        paint.setTextSize(size);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    public static int measureTextWidthBySize(String text, float size) {
        if (text == null) {
            return 0;
        }
        if (text.length() == 0) {
            return 0;
        }
        Paint paint = new Paint(1);
        paint.setTextSize(size);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    public static Drawable getDrawableResource(Resources res, int id) {
        return res.getDrawable(id);
    }

    public static Bitmap decodeBitmap(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public static void clipCanvasRect(int left, int top, int width, int height, Canvas canvas) {
        canvas.clipRect(left, top, width + left, height + top);
    }

    public static void drawBlackText(String txt, int x, int y, Paint.Align alignment, Canvas canvas) {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(alignment);
        fontMetrics = textPaint.getFontMetrics();
        canvas.drawText(txt, x, y - fontMetrics.ascent, textPaint);
    }

    public static void drawSecondaryText(String txt, int x, int y, Paint.Align alignment, Canvas canvas) {
        secondaryTextPaint.setTextAlign(alignment);
        fontMetrics = secondaryTextPaint.getFontMetrics();
        canvas.drawText(txt, x, y - fontMetrics.ascent, secondaryTextPaint);
    }

    /**
     * The size is screenWidth / 16 with integer division, so a screen 1080 wide gives 67. The size
     * is written into fontSize and textPaint, so later drawText calls use it too.
     */
    private static int measureScaledWidth(String text) {
        if (text != null) {
            if (text.length() != 0) {
                fontSize = AppConfig2.getInstance().screenWidth / 16;
                textPaint.setTextSize(fontSize);
                Rect rect = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), rect);
                return rect.width();
            }
            return 0;
        }
        return 0;
    }

    public static Bitmap decodeBitmapCopy(Resources res, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // A scale of 1 leaves the size unchanged.
        matrix.postScale(1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static Bitmap rotateBitmap180(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Rotating by 180 degrees keeps the width and height.
        matrix.postRotate(180.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Null and non-numeric input return 0 after printing the stack trace, which cannot be told
     * apart from a real "0".
     */
    public static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return 0;
        }
    }

    /**
     * This breaks one string into pieces at most length pixels wide, judged by tight bounds. Text
     * that already fits comes back as a single element.
     */
    public static List<String> wrapTextByPaint(String string, int length, Paint paint) {
        List<String> strings = new ArrayList<>();
        int width = measureTextWidthWithPaint(string, paint);
        if (width > length) {
            // The step size is length divided by the first character's width, at least 1; for
            // example, 100 / 20 gives 5 characters per initial guess.
            int count = Math.max(length / Math.max(measureTextWidthWithPaint(string.substring(0, 1), paint), 1), 1);
            int index = 0;
            int i = count > string.length() ? string.length() : count;
            while (true) {
                int tempLength = measureTextWidthWithPaint(string.substring(index, i), paint);
                // A piece shrinks while too wide, but keeps at least one character, so the scan
                // always advances.
                if (tempLength > length && i > index + 1) {
                    i--;
                    continue;
                }
                if (i + 1 > string.length()) {
                    strings.add(string.substring(index));
                    return strings;
                } else if (measureTextWidthWithPaint(string.substring(index, i + 1), paint) < length) {
                    i++;
                } else {
                    strings.add(string.substring(index, i));
                    // The next piece starts where this one ended, with a fresh guess of count
                    // characters, capped at the string's end.
                    int proposedEnd = i + count;
                    int end = proposedEnd > string.length() ? string.length() : proposedEnd;
                    index = i;
                    i = end;
                }
            }
        } else {
            strings.add(string);
        }
        return strings;
    }

    /**
     * Null and non-numeric input return 0.0 after printing the stack trace.
     */
    public static double parseDoubleSafe(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return 0.0d;
        }
    }

    /**
     * The pattern uses DecimalFormat syntax, so 3.14159 with "0.00" gives "3.14".
     */
    public static String formatDecimal(double value, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        return format.format(value);
    }
}
