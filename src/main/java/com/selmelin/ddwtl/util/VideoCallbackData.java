package com.selmelin.ddwtl.util;

import java.io.Serializable;

/** The video witness result handed back to the caller ("data"). */
public class VideoCallbackData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String passFlag;
	public String agentId;
	public String roomId;
	public String reason;
	public String resultCode;
	public String resultMessage;
}
