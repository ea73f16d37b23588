/*
 * Reads a classpath resource as UTF-8 text and turns its key=value lines into a Hashtable, and at
 * class load fills a static table from the resource named "c". loadProperties splits the text on
 * '\n' and hands each line to parseLine. It catches any failure, including a missing resource
 * where readResource returns null, and returns whatever was parsed so far, which may be an empty
 * table.
 */
package com.android.dazhihui.ui.delegate.model;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class PropertiesLoader {
	private static Hashtable<String, String> properties;

	static {
		properties = loadProperties("c");
	}

	public static Hashtable<String, String> loadProperties(String fileName) {
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        try {
            String config = new String(readResource(fileName), "UTF-8");
            int lineStart = 0;
            int lineEnd;
            while ((lineEnd = config.indexOf("\n", lineStart)) != -1) {
                parseLine(hashtable, config.substring(lineStart, lineEnd));
                lineStart = lineEnd + 1;
            }
            // Parses the text after the last newline too, so a final line without a trailing
            // newline is kept. A trailing '\r' is removed later by trim.
            parseLine(hashtable, config.substring(lineStart, config.length()));
        } catch (Throwable t) {
        }

        return hashtable;
    }
	
    private static void parseLine(Hashtable<String, String> hashtable, String line) {
        // Only a '#' in the first column marks a comment, so a '#' after leading spaces does not.
        if (line.startsWith("#")) {
            return;
        }
        int index;
        if ((index = line.indexOf("=")) == -1) {
            return;
        }
        // Splits at the first '=', so values may contain '='. A repeated key keeps its last value.
        hashtable.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
    }

    private static byte[] readResource(String name) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The leading slash resolves the name from the classpath root. If the resource is
            // missing, the stream is null, the read throws, and the catch returns null.
            InputStream inputStream = new PropertiesLoader().getClass().getResourceAsStream("/" + name);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            inputStream.close();
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception exception) {
            return null;
        }
    }


}
