/*
 * Builds the request for the list of media servers as an IQ child element and turns the reply into
 * a list of AgentAudioServerBean. The four AgentAudioServerParam fields become attributes of the
 * request element. The static element and attr helpers are also used by CheckVersion and
 * QueryAgentAudioChatRoom. The Provider creates replies through the private constructor, so a
 * parsed packet has no param and carries its result only in agentaudioServers.
 */
package com.evvirio.vchat.packet;

import com.evvirio.vchat.bean.AgentAudioServerBean;
import com.evvirio.vchat.param.AgentAudioServerParam;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Asks the XMPP server for its media servers; the answer lists one child per server. */
public class AgentaudioServer extends IQ {

	public static final String NAMESPACE = "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agentaudioserver";
	public static final String ELEMENT_NAME = "agentaudioserver-list-request";

	private AgentAudioServerParam param;
	private final List<AgentAudioServerBean> agentaudioServers = new ArrayList<AgentAudioServerBean>();

	public AgentaudioServer(AgentAudioServerParam param) {
		this.param = param;
	}

	/**
	 * Used only by Provider; param stays null on a parsed reply.
	 */
	private AgentaudioServer() {
	}

	/**
	 * Returns the field itself, so a caller's changes to the list show in this packet.
	 */
	public List<AgentAudioServerBean> getAgentaudioServers() {
		return agentaudioServers;
	}

	@Override
	public CharSequence getChildElementXML() {
		// Only a parsed reply has a null param; serializing it gives a bare element with just the
		// namespace.
		if (param == null) {
			return element(ELEMENT_NAME, NAMESPACE);
		}
		return element(ELEMENT_NAME, NAMESPACE,
				"agentaudioserver-list-type", param.agentaudioserver_list_type,
				"agentaudioserver-domain", param.agentaudioserver_domain,
				"agentaudioserver-name", param.agentaudioserver_name,
				"agentaudioserver-desc", param.agentaudioserver_desc);
	}

	/** The empty element name of namespace with the attributes given as name, value pairs (empty ones left out). */
	static StringBuilder element(String name, String namespace, String... attrs) {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(name).append(" xmlns=\"").append(namespace).append("\"");
		// Walks name, value pairs, and a trailing name without a value is ignored; for example,
		// eight arguments give i = 0, 2, 4, 6.
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			attr(buf, attrs[i], attrs[i + 1]);
		}
		buf.append("/>");
		return buf;
	}

	static void attr(StringBuilder buf, String name, String value) {
		// Both null and "" drop the attribute, so an unset field never appears as name="".
		if (value != null && !"".equals(value)) {
			buf.append(" ").append(name).append("=\"").append(value).append("\"");
		}
	}

	public static class Provider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			AgentaudioServer result = new AgentaudioServer();
			int depth = parser.getDepth();
			// Stops only at the end tag back at the starting depth, which closes the IQ child; end
			// tags of nested elements are deeper and do not end the loop.
			while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// Any start tag with a domain attribute counts as a server, whatever its
					// element name; tags without one are skipped, and the name may be null.
					String domain = parser.getAttributeValue("", "agentaudioserver-domain");
					if (domain != null) {
						result.agentaudioServers.add(new AgentAudioServerBean(domain,
								parser.getAttributeValue("", "agentaudioserver-name")));
					}
				}
			}
			return result;
		}
	}
}
