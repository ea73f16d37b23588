/*
 * Describes one function entry: name, id, link and image addresses, titles, flags for more, fixed,
 * removable, new and self-selected, a category that defaults to 300, and two child lists, one of
 * DragGridItem and one of FunctionItemInfo. It can travel through an Android Parcel or through
 * Java serialization. The Parcel path carries only seven strings and two flags, in a fixed order
 * that writeToParcel and CREATOR must share. Reading the id through getFunid strips whitespace
 * from the stored value.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.dazhihui.ui.widget.dragexpandgrid.model.DragGridItem;

import java.io.Serializable;
import java.util.ArrayList;

public class FunctionItemInfo implements Parcelable, Serializable {
	/**
	 * 图片
	 */
	private int icon;
	/**
	 * 是否是更多
	 */
	private boolean isMore;
	/**
	 * 是否固定不移动
	 */
	private boolean isFixed = false;
	/**
	 * 是否可移除
	 */
	private boolean isRemovable = true;
    /*
     * 我的功能编号
     */
	private String mytype;
	/**
	 * Stored and returned unchanged; it is not written to a Parcel.
	 */
	private String sgamer;
	/**
	 * 是否为更新的功能
	 */
	private boolean isNew;
	/**
	 * 功能名称
	 */
	private String funname;

	/**
	 * 二级菜单功能名称
	 */
	private String funsubname;

	/**
	 * 功能ID号
	 */
	private String funid;
	/**
	 * 支持此功能的最低版本号
	 */
	private String compversion;
	/**
	 * 嵌入界面类型
	 */
	private String linktype;
	/**
	 * 链接地址
	 */
	private String linkurl;
	/**
	 * 图片地址
	 */
	private String imgurl;
	/**
	 * 短标题
	 */
	private String shorttitle;
	/**
	 * 标题
	 */
	private String title;

	/**
	 * Along with isNew, one of only two flags carried through a Parcel.
	 */
	private boolean isSelfSelect;

	/**
	 * Stays 300 for the no-argument constructor and after createFromParcel, because the Parcel
	 * does not carry category.
	 */
	private int category = 300;

    /**
     * Starts as an empty list, but the five-argument constructor and setChildList replace it with
     * the given reference, which may be null.
     */
    private ArrayList<DragGridItem> childList = new ArrayList<DragGridItem>();

    /**
     * Separate from childList and starts null; it is neither parceled nor set by any constructor.
     */
    private ArrayList<FunctionItemInfo> mChildrenList;

	/**
	 * Read and written through isFarther and setFarther.
	 */
	private boolean isFather;

    /**
     * Leaves every field at its declared default; createFromParcel relies on this before filling
     * in the parceled fields.
     */
    public FunctionItemInfo() {

    }

	/**
	 * Stores the name, category, icon, childList and isMore arguments.
	 */
	public FunctionItemInfo(String name, int category, int icon, ArrayList<DragGridItem> childList, boolean isMore) {
	    // Fields not assigned here keep their defaults, e.g. isFixed false, isRemovable true and
	    // funid null.
	    this.isMore = isMore;
		this.category = category;
		this.childList = childList;
		this.icon = icon;
		this.funname = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isFixed() {
		return isFixed;
	}

	public void setIsMore(boolean isMore) {
		this.isMore = isMore;
	}

	public boolean isMore() {
		return isMore;
	}

	public void setFixed(boolean isFixed) {
		this.isFixed = isFixed;
	}

	public boolean isRemovable() {
		return isRemovable;
	}

	public void setRemovable(boolean isRemovable) {
		this.isRemovable = isRemovable;
	}

	public String getMytype() {
		return mytype;
	}

	public void setMytype(String mytype) {
		this.mytype = mytype;
	}

	public String getSgamer() {
		return sgamer;
	}

	public void setSgamer(String sgamer) {
		this.sgamer = sgamer;
	}
	
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getFunname() {
		return funname;
	}

	public void setFunname(String funname) {
		this.funname = funname;
	}

	public String getFunSubname() {
		return funsubname;
	}

	public void setFunSubname(String funsubname) {
		this.funsubname = funsubname;
	}

	public String getFunid() {
		// Removes all whitespace and writes the result back into funid, so reading the id changes
		// the stored value. For example, " 10 2\n" becomes "102"; a null id stays null.
		if (funid != null) {
			funid = funid.replaceAll("\\s*", "");
		}
		return funid;
	}

	public void setFunid(String funid) {
		this.funid = funid;
	}

	public String getCompversion() {
		return compversion;
	}

	public void setCompversion(String compversion) {
		this.compversion = compversion;
	}

	public String getLinktype() {
		return linktype;
	}

	public void setLinktype(String linktype) {
		this.linktype = linktype;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getSelfSelect() {
		return isSelfSelect;
	}

	public void setSelfSelect(boolean isSelfSelect) {
		this.isSelfSelect = isSelfSelect;
	}

	/*************************** Parcelable ************************************/

	@Override
	public int describeContents() {
		// Nothing special such as a file descriptor is written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes funid straight from the field, not through getFunid, so its whitespace survives
		// unless an earlier getFunid call already stripped it. The write order must match the read
		// order in createFromParcel exactly, or values land in the wrong fields.
		dest.writeString(funname);
		dest.writeString(funid);
		dest.writeString(compversion);
		dest.writeString(linktype);
		dest.writeString(linkurl);
		dest.writeString(imgurl);
		dest.writeString(shorttitle);
		// Packs the two flags into a two-element array; the reader allocates an array of the same
		// length to read them back.
		boolean[] booleans = new boolean[2];
		booleans[0] =  isNew;
		booleans[1] = isSelfSelect;
		dest.writeBooleanArray(booleans);
	}
	
	public static final Parcelable.Creator<FunctionItemInfo> CREATOR = new Creator<FunctionItemInfo>() {
		
		@Override
		public FunctionItemInfo[] newArray(int size) {
			return new FunctionItemInfo[size];
		}
		
		@Override
		public FunctionItemInfo createFromParcel(Parcel source) {
			// Fields not in the Parcel come back at their constructor defaults: icon 0, isMore
			// false, isFixed false, isRemovable true, category 300, childList empty, and mytype,
			// sgamer, funsubname, title and mChildrenList null.
			FunctionItemInfo info = new FunctionItemInfo();
			info.setFunname(source.readString());
			info.setFunid(source.readString());
			info.setCompversion(source.readString());
			info.setLinktype(source.readString());
			info.setLinkurl(source.readString());
			info.setImgurl(source.readString());
			info.setShorttitle(source.readString());
			boolean[] booleans = new boolean[2];
			source.readBooleanArray(booleans);
			info.setNew(booleans[0]);
			info.setSelfSelect(booleans[1]);
			return info;
		}
	};
	
	/**
	 * Fixed id for Java serialization, which, unlike the Parcel path, writes every non-transient
	 * field, including both child lists.
	 */
	private static final long serialVersionUID = 1L;

    public void setChildrenList(ArrayList<FunctionItemInfo> mChildrenList) {
        this.mChildrenList = mChildrenList;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this item's children directly.
     */
    public ArrayList<FunctionItemInfo> getChildrenList() {
        return mChildrenList;
    }

    public void setFarther(boolean father) {
        this.isFather = father;
    }

    public boolean isFarther() {
        return this.isFather;
    }

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

    /**
     * Returns the live list, which may be null after the five-argument constructor or
     * setChildList; edits by the caller apply to this item.
     */
    public ArrayList<DragGridItem> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<DragGridItem> childList) {
        this.childList = childList;
    }

}
