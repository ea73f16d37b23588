/*
 * Turns customer-info XML into form fields and escapes text for XML. loadCustomerInfoToForm walks
 * the elements and adds one field per element.
 */
package com.evvirio.vchat.api;

import android.util.Xml;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

  public static String getNewString(String innerText) {
    // Replaces "&" first so the entities added for "<" and ">" aren't escaped again, e.g. "a<b&c"
    // becomes "a&lt;b&amp;c".
    return innerText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Null or blank XML leaves the form unchanged; a parse error stops the walk, but fields already
   * added stay in the form.
   */
  public static void loadCustomerInfoToForm(String xml, ExpandForm form) {
    ByteArrayInputStream bais = null;
    if (xml != null && !xml.trim().equals("")) {
      bais = new ByteArrayInputStream(xml.getBytes());
    }
    // 无访客信息时无需解析
    if (bais == null) {
      return;
    }
    XmlPullParser xmlParser = Xml.newPullParser();
    try {
      xmlParser.setInput(bais, "UTF-8");
      int evtType = xmlParser.getEventType();
      while (evtType != XmlPullParser.END_DOCUMENT) {
        switch (evtType) {
          case XmlPullParser.START_TAG:
            String name = xmlParser.getName();
            // The element named param is skipped; nextText needs elements holding only text and
            // throws on nested ones.
            if (name != null && !"".equals(name) && !name.equals("param")) {
              String text = xmlParser.nextText();
              if (name.equals("url")) {
                // Only url values get "&" escaped before they are stored.
                text = text.replace("&", "&amp;");
              }
              form.addDefaultField(name, text);
            }
            break;
          case XmlPullParser.END_TAG:
            break;
          default:
            break;
        }
        evtType = xmlParser.next();
      }
      bais.close();
    } catch (XmlPullParserException e) {
      ThrowableExtension.printStackTrace(e);
    } catch (IOException e) {
      ThrowableExtension.printStackTrace(e);
    }
  }
}
