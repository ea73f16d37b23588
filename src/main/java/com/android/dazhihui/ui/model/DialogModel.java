/*
 * Collects ordered key/value rows: add runs both strings through Functions.formatText and appends
 * them as a two-element array, and getTableList returns the list itself rather than a copy.
 */
package com.android.dazhihui.ui.model;

import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class DialogModel {

    public DialogModel() {
        tableList = new ArrayList<String[]>();
    }

    public static DialogModel create() {
        return new DialogModel();
    }

    public void add(String key, String value) {
        tableList.add(new String[]{Functions.formatText(key), Functions.formatText(value)});
    }

    public ArrayList<String[]> getTableList() {
        return tableList;
    }

    private ArrayList<String[]> tableList;

}
