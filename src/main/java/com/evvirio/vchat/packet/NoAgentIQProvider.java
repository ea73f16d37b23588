package com.evvirio.vchat.packet;

import com.evvirio.vchat.api.EngineManager;
import com.evvirio.vchat.api.JsonMessage;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the server's answer to join-queue: a "no-agent" child means no agent is serving the queue,
 * which is told to the engine as 1003.
 */
public class NoAgentIQProvider implements IQProvider {

	private EngineManager engineManager;

	public void setEngineManager(EngineManager engineManager) {
		this.engineManager = engineManager;
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		boolean noAgent = false;
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "no-agent".equals(parser.getName())) {
				noAgent = true;
			}
		}
		if (noAgent && engineManager != null) {
			engineManager.getVchatEngine().OnMessageNotify(1003,
					new JsonMessage(1003, "当前无坐席", null).toJson(), 0, 0);
		}
		return new IQ() {
			@Override
			public CharSequence getChildElementXML() {
				return null;
			}
		};
	}
}
