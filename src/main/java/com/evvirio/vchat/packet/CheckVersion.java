/*
 * Sends the client's version, url and client as attributes of a checkVersion element and reads the
 * server's reply attributes into a CheckVersionBean. It builds the element with
 * AgentaudioServer.element, so a null or empty field is left out. The Provider creates replies
 * through the private constructor, so only parsed packets have a bean.
 */
package com.evvirio.vchat.packet;

import com.evvirio.vchat.bean.CheckVersionBean;
import com.evvirio.vchat.param.CheckVersionParam;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** Sends the client's version to the server, which answers whether it is accepted. */
public class CheckVersion extends IQ {

	public static final String NAMESPACE = "jabbe:iq:checkVersion";
	public static final String ELEMENT_NAME = "checkVersion";

	private CheckVersionParam param;
	private CheckVersionBean bean;

	public CheckVersion(CheckVersionParam param) {
		this.param = param;
	}

	private CheckVersion() {
	}

	public CheckVersionBean getBean() {
		return bean;
	}

	@Override
	public CharSequence getChildElementXML() {
		if (param == null) {
			return AgentaudioServer.element(ELEMENT_NAME, NAMESPACE);
		}
		return AgentaudioServer.element(ELEMENT_NAME, NAMESPACE,
				"version", param.version, "url", param.url, "client", param.client);
	}

	public static class Provider implements IQProvider {

		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			CheckVersion result = new CheckVersion();
			// Reads the attributes of the element the parser is on, without advancing; an absent
			// attribute leaves its field null.
			result.bean = new CheckVersionBean();
			result.bean.version = parser.getAttributeValue("", "version");
			result.bean.url = parser.getAttributeValue("", "url");
			result.bean.result = parser.getAttributeValue("", "result");
			return result;
		}
	}
}
