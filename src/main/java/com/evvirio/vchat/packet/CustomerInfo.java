/*
 * Builds an XMPP extension element carrying customer information for a room, in the same namespace
 * as the video-witness result IQ; callers set the room id and text, and toXML assembles the
 * element.
 */
package com.evvirio.vchat.packet;

import com.evvirio.vchat.api.XmlUtil;

import org.jivesoftware.smack.packet.PacketExtension;

public class CustomerInfo implements PacketExtension{
	
	public static final String NAMESPACE = "http://selmelin.com.cn/xmpp/extend-protocol/fastpath/agent-video-witness";
	public static final String ELEMENT_NAME = "agentvideowitness-customer-info";
	private String roomId;
	private String customerInfo;

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setCustomerInfo(String customerInfo) {
		this.customerInfo = customerInfo;
	}
	
	@Override
	public CharSequence toXML() {
		StringBuilder buf = new StringBuilder();
		
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\" ");
		// A null or empty room id leaves the room-id attribute out.
		if(roomId != null && !"".equals(roomId)){
			buf.append(" room-id=\""+roomId+"\"");
		}
		buf.append(">");
		// Null or empty info yields an empty element; other text goes through XmlUtil.getNewString
		// first.
		if(customerInfo != null && !"".equals(customerInfo)){
			buf.append(XmlUtil.getNewString(customerInfo));
		}
		buf.append("</").append(ELEMENT_NAME).append(">");

		return buf;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}


	
}
