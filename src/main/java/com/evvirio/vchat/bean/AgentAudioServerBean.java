package com.evvirio.vchat.bean;

/** One media (agent audio/video) server of the list the XMPP server returns. */
public class AgentAudioServerBean {
	private String domain;
	private String serverName;

	public AgentAudioServerBean(String domain, String serverName) {
		this.domain = domain;
		this.serverName = serverName;
	}

	public String getDomain() {
		return domain;
	}

	public String getServerName() {
		return serverName;
	}
}
