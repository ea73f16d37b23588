/*
 * Parses one raw tag string into a name, a kind code and an attribute table, which WmlRenderer
 * reads directly. A string not wrapped in angle brackets becomes a kind 0 tag whose name is the
 * whole string. Attribute text is split into key=value pairs that are stored in a Hashtable.
 * toString prints the name, the kind and each attribute on its own line.
 */
package com.android.dazhihui.ui.widget.wml;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * wml标签类
 */
public final class WmlTag {
    // 标签名
    String name;
    // 属性
    Hashtable attributes;
    // 标签类型：0未知，1开始标签，2结束标签，3自闭合标签
    int kind;
    // 原始字符串
    private String raw;

    /**
     * 构造函数
     */
    public WmlTag() {
        name = "";
        attributes = null;
        kind = 0;
    }

    /**
     * 构造函数
     *
     * @param arg 原始字符串
     */
    public WmlTag(String arg) {
        this();

        raw = arg;
        // arg must not be empty, since charAt(0) throws on it. "<>" throws as well, because the
        // inner content is then empty.
        if (arg.charAt(0) == '<' && arg.charAt(arg.length() - 1) == '>') {
            String content = arg.substring(1, arg.length() - 1);

            // A leading slash is checked first, so "</x/>" counts as an end tag (kind 2) with the
            // name "x/".
            if (content.charAt(0) == '/') {
                content = content.substring(1).trim();
                kind = 2;
            } else if (content.charAt(content.length() - 1) == '/') {
                content = content.substring(0, content.length() - 1).trim();
                kind = 3;
            } else {
                content = content.trim();
                kind = 1;
            }

            // The first space splits the name from the attributes, and only then is the name
            // lower-cased. So "<BR/>" keeps the name "BR", while "<P align=x>" becomes "p" with
            // align=x.
            int index = content.indexOf(' ');
            if (index >= 0) {
                String attrStr = content.substring(index + 1).trim();
                String key;
                String value;
                int pos;

                attributes = new Hashtable();
                // Each pass takes one key=value pair. Trailing text with no further '=' ends the
                // loop and is dropped, and a repeated key keeps its last value.
                while ((pos = attrStr.indexOf('=')) >= 0) {
                    key = attrStr.substring(0, pos).trim();
                    attrStr = attrStr.substring(pos + 1).trim();

                    // A double-quoted value runs to the next double quote, or to the end if none
                    // closes it. Single quotes are not special: 'x' keeps its quotes and ends at
                    // the next space. An '=' with nothing after it leaves attrStr empty, and
                    // charAt(0) then throws.
                    if (attrStr.charAt(0) == '"') {
                        pos = attrStr.indexOf('"', 1);
                        if (pos == -1) {
                            pos = attrStr.length();
                        }
                        value = attrStr.substring(1, pos);
                    } else {
                        pos = attrStr.indexOf(' ');
                        if (pos == -1) {
                            pos = attrStr.length();
                        }
                        value = attrStr.substring(0, pos);
                    }

                    // pos points at the closing quote or the space, so skipping one character
                    // moves past it; pos equal to the length means the value used up the rest of
                    // the string.
                    attrStr = pos < attrStr.length() ? attrStr.substring(pos + 1).trim() : "";
                    attributes.put(key, value);
                }

                content = content.substring(0, index).trim().toLowerCase();
            }

            name = content;
        } else {
            name = arg;
        }
    }

    /**
     * 获取标签字符串
     *
     * @return 标签字符串
     */
    public final String toString() {
        // Gives, for example, "Tag name=``card'' state = 1"; attributes follow Hashtable
        // enumeration order, which is not insertion order.
        StringBuffer buff = new StringBuffer("Tag " + "name=`" + "`" + name + "'' state = "
                + kind);
        String key;
        if (attributes != null) {
            Enumeration e = attributes.keys();
            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                buff.append("\n\t" + key + "=``" + attributes.get(key) + "''");
            }
        }

        return buff.toString();
    }
}
