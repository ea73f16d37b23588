package com.evvirio.vchat.param;

/** The room and media server that an agent is told to join for the video witness. */
public class AgentVideoWitnessParam {
	private final String room_id;
	private final String agentaudioserver_domain;
	private final String agentaudioserver_desc;

	public AgentVideoWitnessParam(String room_id, String agentaudioserver_domain, String agentaudioserver_desc) {
		this.room_id = room_id;
		this.agentaudioserver_domain = agentaudioserver_domain;
		this.agentaudioserver_desc = agentaudioserver_desc;
	}

	public String getRoom_id() {
		return room_id;
	}

	public String getAgentaudioserver_domain() {
		return agentaudioserver_domain;
	}

	public String getAgentaudioserver_desc() {
		return agentaudioserver_desc;
	}
}
