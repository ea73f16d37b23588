package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;

/**
 * One live video room of the hot list: its owner's name and picture, its topic, the colour of its
 * mark and the page it opens. Field names start with capitals, which Gson needs so they match the JSON keys.
 */
public class HotVideoPushStockVo implements Serializable {
    String OwnerName;
    String OwnerAccountImg;
    String RoomTopic;
    String Color;
    String ClickUrl;

    public String getOwnerName() {
        return OwnerName;
    }

    public void setOwnerName(String ownerName) {
        OwnerName = ownerName;
    }

    public String getOwnerAccountImg() {
        return OwnerAccountImg;
    }

    public void setOwnerAccountImg(String ownerAccountImg) {
        OwnerAccountImg = ownerAccountImg;
    }

    public String getRoomTopic() {
        return RoomTopic;
    }

    public void setRoomTopic(String roomTopic) {
        RoomTopic = roomTopic;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    /** The page the room's row opens. */
    public String getClickUrl() {
        return ClickUrl;
    }

    public void setClickUrl(String clickUrl) {
        ClickUrl = clickUrl;
    }
}
