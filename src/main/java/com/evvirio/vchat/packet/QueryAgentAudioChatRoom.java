/*
 * Asks for a media server's chat room by writing the nine QueryAgentAudioRoomParam fields as
 * attributes of a query element. The reply's server-ip, server-port and data-port attributes
 * become a QueryAgentAudioRoomBean. A packet built for sending holds a param and no bean, and one
 * built by the Provider holds the reverse.
 */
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
		// Only a parsed reply has a null param, so it serializes as a bare query element.
		if (param == null) {
			return AgentaudioServer.element(ELEMENT_NAME, NAMESPACE);
		}
		return AgentaudioServer.element(ELEMENT_NAME, NAMESPACE,
				"type", param.type, "room-id", param.roomId, "create", param.create,
				"room-name", param.roomName, "record", param.record, "role", param.role,
				"desc", param.desc, "tag", param.tag, "version", param.version);
	}

	public static class Provider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			QueryAgentAudioChatRoom result = new QueryAgentAudioChatRoom();
			// The ports stay strings here; a missing attribute gives null, and the parser is not
			// advanced.
			result.bean = new QueryAgentAudioRoomBean(parser.getAttributeValue("", "server-ip"),
					parser.getAttributeValue("", "server-port"), parser.getAttributeValue("", "data-port"));
			return result;
		}
	}
}
