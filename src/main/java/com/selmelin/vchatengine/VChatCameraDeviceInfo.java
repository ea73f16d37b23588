package com.selmelin.vchatengine;

/** One camera as VChatCameraDevice lists it. */
public class VChatCameraDeviceInfo {
	public int index;
	public int orientation;
	public String deviceUniqueName;
}
