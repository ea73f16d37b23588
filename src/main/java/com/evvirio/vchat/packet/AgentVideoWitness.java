package com.evvirio.vchat.packet;

import com.evvirio.vchat.bean.AgentVideoWitnessBean;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AgentVideoWitness extends IQ{
	
	/**
	 * Parse results live in this field, so each AgentVideoWitness returns the bean from
	 * the parse of its own packet.
	 */
	private AgentVideoWitnessBean bean;
	
	public static final String NAMESPACE = "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness";
	public static final String ELEMENT_NAME = "agentvideowitness-result";
	
	public AgentVideoWitnessBean getBean() {
		return bean;
	}


	@Override
	public CharSequence getChildElementXML() {
        // This IQ is only received, so no child XML is produced for it.
        return null;
		
	}

	@Override
	public CharSequence toXML() {
		return null;
	}
	
	public static class Provider implements IQProvider {

		@Override
		public AgentVideoWitness parseIQ(XmlPullParser parser)
				throws XmlPullParserException,IOException, SmackException {

			// The parsed result is kept in this packet's own bean
			AgentVideoWitness iq = new AgentVideoWitness();
			AgentVideoWitnessBean bean = new AgentVideoWitnessBean();
			iq.bean = bean;
			// Attributes not present on the element give null here.
			bean.setReason(parser.getAttributeValue("", "reason"));
			bean.setParam(parser.getAttributeValue("", "param"));
			bean.setRoomId(parser.getAttributeValue("", "room-id"));
			
			LogUtils.d("reason::"+parser.getAttributeValue("", "reason"));
			
			// The returned IQ carries the parsed bean; callers read the result through getBean().
			return iq;
		}

    }
}
