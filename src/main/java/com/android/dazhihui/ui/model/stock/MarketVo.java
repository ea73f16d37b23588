/*
 * Node of a market tree: MarketManager builds it with the constructor and addChild, and screens
 * receive it as a Parcelable. writeToParcel and the Parcel constructor handle the same fields in
 * the same order. The children go through CREATOR, so a whole subtree is copied recursively.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An entry of the market menu: its name, whether it opens a menu of children rather than a list,
 * whether it is a plate, the market list id the quote server knows it by, and the child the
 * screen opens on.
 */
public class MarketVo implements Parcelable {
    private final String name;
    private final boolean menu;
    private final boolean plate;
    private final int id;
    /**
     * Not final and not range-checked against the children, so it is 0, the first child, until
     * set, and may point past the list.
     */
    private int currentChild;
    /**
     * getChildList hands out this live list, so a caller that adds to it changes the tree.
     * addChild appends, which keeps the order that index lookups rely on.
     */
    private final ArrayList<MarketVo> children = new ArrayList<>();

    public MarketVo(String name, boolean menu, boolean plate, int id) {
        this.name = name;
        this.menu = menu;
        this.plate = plate;
        this.id = id;
    }

    /**
     * Must read in exactly the order writeToParcel writes; changing one side without the other
     * shifts every later value.
     */
    protected MarketVo(Parcel in) {
        this.name = in.readString();
        this.menu = in.readInt() != 0;
        this.plate = in.readInt() != 0;
        this.id = in.readInt();
        this.currentChild = in.readInt();
        // Fills the already-created children list, and decodes each child with this same CREATOR,
        // so nested menus are rebuilt to any depth.
        in.readTypedList(children, CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Booleans are written as 1 or 0 because the reader turns them back with != 0.
        dest.writeInt(menu ? 1 : 0);
        dest.writeInt(plate ? 1 : 0);
        dest.writeInt(id);
        dest.writeInt(currentChild);
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MarketVo> CREATOR = new Creator<MarketVo>() {
        @Override
        public MarketVo createFromParcel(Parcel in) {
            return new MarketVo(in);
        }

        @Override
        public MarketVo[] newArray(int size) {
            return new MarketVo[size];
        }
    };

    public String getName() {
        return name;
    }

    public boolean isMenu() {
        return menu;
    }

    public boolean isPlate() {
        return plate;
    }

    public int getId() {
        return id;
    }

    public int getCurrentChild() {
        return currentChild;
    }

    public void setCurrentChild(int currentChild) {
        this.currentChild = currentChild;
    }

    public ArrayList<MarketVo> getChildList() {
        return children;
    }

    public void addChild(MarketVo child) {
        children.add(child);
    }
}
