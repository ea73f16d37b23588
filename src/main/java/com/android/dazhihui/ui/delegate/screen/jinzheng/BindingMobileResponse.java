/*
 * Turns a JSON response string into its Status and Message strings and a nested BizData holding
 * Mobile and UserName, keeping the raw text in data. All parsing happens once in the constructor;
 * the getters and setters afterwards only read or replace the stored values.
 */
package com.android.dazhihui.ui.delegate.screen.jinzheng;

import com.android.dazhihui.util.Functions;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingMobileResponse {
    private String data;
    private String Status;
    private String Message;
    private BizData bizData;

    public static class BizData {
        private String Mobile;
        private String UserName;

        public String getMobile() {
            return Mobile;
        }

        public void setMobile(String mobile) {
            Mobile = mobile;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }
    }

    /**
     * data is stored before parsing, so the raw text survives a parse failure. Fields are assigned
     * in order, so a missing Message leaves Status set but Message and bizData null; the
     * JSONException goes to Functions.handleException and never reaches the caller.
     */
    public BindingMobileResponse(String json) {
        data = json;
        try {
            JSONObject jsonObject = new JSONObject(json);
            Status = jsonObject.getString("Status");
            Message = jsonObject.getString("Message");
            JSONObject bizDataJson = jsonObject.getJSONObject("BizData");
            // bizData is filled only when both values are present
            BizData parsedBizData = new BizData();
            parsedBizData.setMobile(bizDataJson.getString("Mobile"));
            parsedBizData.setUserName(bizDataJson.getString("UserName"));
            bizData = parsedBizData;
        } catch (JSONException e) {
            Functions.handleException();
        }
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * Returns null unless setBizData was called or the constructor parsed a complete BizData.
     */
    public BizData getBizData() {
        return bizData;
    }

    public void setBizData(BizData bizData) {
        this.bizData = bizData;
    }
}
