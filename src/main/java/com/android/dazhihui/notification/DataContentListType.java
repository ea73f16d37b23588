package com.android.dazhihui.notification;

import com.android.dazhihui.ui.model.stock.DataContent;

import java.util.ArrayList;

// Type token for parsing a list of DataContent
final class DataContentListType extends com.google.gson.reflect.TypeToken<ArrayList<DataContent>> {
    final WebSocketManager manager;

    DataContentListType(WebSocketManager webSocketManager) {
        super();
        this.manager = webSocketManager;
    }
}
