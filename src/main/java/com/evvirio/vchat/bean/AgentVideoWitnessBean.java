package com.evvirio.vchat.bean;

/** The agent's verdict on a video witness: reason, extra param and room. */
public class AgentVideoWitnessBean {
	private String reason;
	private String param;
	private String roomId;

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getReason() {
		return reason;
	}

	public String getParam() {
		return param;
	}

	public String getRoomId() {
		return roomId;
	}
}
