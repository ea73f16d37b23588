package com.selmelin.ddwtl.util;

import java.io.Serializable;

/** What the caller of the video witness screen hands it ("vedioJson"). */
public class VideoData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** "1": start the call at once with serverIp, serverPort and groupName. */
	public String startMode;
	public String serverIp;
	public String serverPort;
	public String groupName;
	public String branch;
	public String customerName;
	public String customerCertNo;
	public String url;
}
