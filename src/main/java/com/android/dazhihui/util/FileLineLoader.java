/*
 * Reads a text file into a map whose keys and values are both the file's lines, so the map acts as
 * a set of distinct lines. A missing file gives an empty map rather than null, and a read error
 * returns whatever lines were stored before it.
 */
package com.android.dazhihui.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
public final class FileLineLoader {

    public static FileLineLoader instance = null;

    public static Map<String, String> loadFileLines(String filename) {
        Map<String, String> configMap = new HashMap<String, String>();
        BufferedReader reader = null;
        File f = new File(filename);
        if (f.exists()) {
            try {
                reader = new BufferedReader(new FileReader(filename));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line is both key and value, so a repeated line is stored once; an empty
                    // line becomes the key "".
                    configMap.put(line, line);
                }
                reader.close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return configMap;
    }

}
