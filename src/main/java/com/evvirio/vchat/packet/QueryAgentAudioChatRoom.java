package com.evvirio.vchat.packet;

import com.evvirio.vchat.bean.QueryAgentAudioRoomBean;
import com.evvirio.vchat.param.QueryAgentAudioRoomParam;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Asks a media server for the chat room of a video witness; it answers with its address and ports. */
public class QueryAgentAudioChatRoom extends IQ {

	public static final String NAMESPACE = "http://selmelin.com.cn/xmpp/extend-protocol/agentaudioserver";
	public static final String ELEMENT_NAME = "query";

	private QueryAgentAudioRoomParam param;
	private QueryAgentAudioRoomBean bean;

	public QueryAgentAudioChatRoom(QueryAgentAudioRoomParam param) {
		this.param = param;
	}

	private QueryAgentAudioChatRoom() {
	}

	public QueryAgentAudioRoomBean getBean() {
		return bean;
	}

	@Override
	public CharSequence getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\"");
		if (param != null) {
			AgentaudioServer.attr(buf, "type", param.type);
			AgentaudioServer.attr(buf, "room-id", param.roomId);
			AgentaudioServer.attr(buf, "create", param.create);
			AgentaudioServer.attr(buf, "room-name", param.roomName);
			AgentaudioServer.attr(buf, "record", param.record);
			AgentaudioServer.attr(buf, "role", param.role);
			AgentaudioServer.attr(buf, "desc", param.desc);
			AgentaudioServer.attr(buf, "tag", param.tag);
			AgentaudioServer.attr(buf, "version", param.version);
		}
		buf.append("/>");
		return buf;
	}

	public static class Provider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			QueryAgentAudioChatRoom result = new QueryAgentAudioChatRoom();
			result.bean = new QueryAgentAudioRoomBean(parser.getAttributeValue("", "server-ip"),
					parser.getAttributeValue("", "server-port"), parser.getAttributeValue("", "data-port"));
			return result;
		}
	}
}
