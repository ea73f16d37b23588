/*
 * Cuts WML page text into one Vector, in page order, holding WmlTag objects and the non-blank
 * texts between tags as Strings. tokenize reads the Reader one character at a time and flushes any
 * pending text whenever a '<' opens a tag. unescape then builds a new Vector in which each text
 * has its character references decoded and each tag is passed through unchanged. tokenize's result
 * is what unescape takes, and neither keeps state between calls.
 */
package com.android.dazhihui.ui.widget.wml;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * wml语义分析器: cuts a wml page into its tags ({@link WmlTag}, from each "&lt;...&gt;") and the
 * texts between them (String, whitespace-only texts dropped), and turns the character entities of
 * the texts back into characters.
 */
public final class WmlTokenizer {

    public WmlTokenizer() {
    }

    public static Vector tokenize(Reader reader) {
        Vector tokens = new Vector();
        StringBuilder text = new StringBuilder();
        try {
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '<') {
                    addText(tokens, text);
                    StringBuilder tag = new StringBuilder("<");
                    // Holds '"' while inside a double-quoted value, so a '>' there does not end
                    // the tag; single quotes are not tracked.
                    char quote = 0;
                    while ((c = reader.read()) != -1) {
                        tag.append((char) c);
                        if (quote != 0) {
                            if (c == quote) {
                                quote = 0;
                            }
                        } else if (c == '"') {
                            quote = '"';
                        } else if (c == '>') {
                            break;
                        }
                    }
                    // A tag cut off by the end of input has no closing '>', so the check below
                    // drops it, as it drops "<>" because the length must exceed 2.
                    String raw = tag.toString();
                    // comments, declarations and processing instructions are no tags of the page
                    if (raw.length() > 2 && raw.endsWith(">") && raw.charAt(1) != '!' && raw.charAt(1) != '?') {
                        tokens.addElement(new WmlTag(raw));
                    }
                } else {
                    text.append((char) c);
                }
            }
        } catch (IOException e) {
            // what was read so far is kept
        }
        // Flushes text after the last tag, so "<p>hi" gives a tag and then "hi".
        addText(tokens, text);
        return tokens;
    }

    private static void addText(Vector tokens, StringBuilder text) {
        String s = text.toString();
        // Whitespace-only text is dropped, but other text keeps its surrounding blanks.
        if (s.trim().length() > 0) {
            tokens.addElement(s);
        }
        text.setLength(0);
    }

    /** A copy of {@code tokens} whose texts have their entities (&amp;amp; &amp;#20013; ...) decoded. */
    public static Vector unescape(Vector tokens) {
        Vector result = new Vector(tokens.size());
        for (int i = 0; i < tokens.size(); i++) {
            Object o = tokens.elementAt(i);
            result.addElement(o instanceof String ? unescape((String) o) : o);
        }
        return result;
    }

    static String unescape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // The name must be non-empty, so "&;" is skipped; an '&' with no later ';' or an
            // unknown name is copied as is, so "a & b" stays "a & b".
            int end = c == '&' ? s.indexOf(';', i) : -1;
            if (end > i + 1) {
                String name = s.substring(i + 1, end);
                String value = entity(name);
                if (value != null) {
                    out.append(value);
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String entity(String name) {
        if (name.equals("amp")) {
            return "&";
        } else if (name.equals("lt")) {
            return "<";
        } else if (name.equals("gt")) {
            return ">";
        } else if (name.equals("quot")) {
            return "\"";
        } else if (name.equals("apos")) {
            return "'";
        } else if (name.equals("nbsp")) {
            return " ";
        } else if (name.startsWith("#")) {
            try {
                // "#x4E2D" is read as hex and "#65" as decimal, giving "A"; a bad number or code
                // point throws IllegalArgumentException, and the reference is kept as text.
                int code = name.startsWith("#x") || name.startsWith("#X")
                        ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                return new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
