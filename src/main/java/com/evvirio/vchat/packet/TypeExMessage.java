package com.evvirio.vchat.packet;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** A message that also names its extended type ("typeex" attribute), which the agent side routes on. */
public class TypeExMessage extends Message {

	private String typeEx;

	public void setTypeEx(String typeEx) {
		this.typeEx = typeEx;
	}

	@Override
	public XmlStringBuilder toXML() {
		XmlStringBuilder xml = super.toXML();
		if (typeEx == null || typeEx.isEmpty()) {
			return xml;
		}
		XmlStringBuilder withTypeEx = new XmlStringBuilder();
		withTypeEx.append("<message typeex=\"" + typeEx + "\"");
		withTypeEx.append(xml.toString().substring("<message".length()));
		return withTypeEx;
	}
}
