/*
 * Carries the nine values that QueryAgentAudioChatRoom writes, in this order, as attributes of its
 * query. All of them are strings, create and record included, and a null or empty value is left
 * out of the element.
 */
package com.evvirio.vchat.param;

/** Query for (or creation of) the media server's chat room of a video witness. */
public class QueryAgentAudioRoomParam {
	public final String type;
	public final String roomId;
	public final String create;
	public final String roomName;
	public final String record;
	public final String role;
	public final String desc;
	public final String tag;
	public final String version;

	public QueryAgentAudioRoomParam(String type, String roomId, String create, String roomName,
			String record, String role, String desc, String tag, String version) {
		this.type = type;
		this.roomId = roomId;
		this.create = create;
		this.roomName = roomName;
		this.record = record;
		this.role = role;
		this.desc = desc;
		this.tag = tag;
		this.version = version;
	}
}
