/*
 * Holds the four attribute values that AgentaudioServer writes into its request. A null or empty
 * field is left out of the element instead of being sent empty.
 */
package com.evvirio.vchat.param;

/** Request for the list of media servers. */
public class AgentAudioServerParam {
	public final String agentaudioserver_list_type;
	public final String agentaudioserver_domain;
	public final String agentaudioserver_name;
	public final String agentaudioserver_desc;

	public AgentAudioServerParam(String agentaudioserver_list_type, String agentaudioserver_domain,
			String agentaudioserver_name, String agentaudioserver_desc) {
		this.agentaudioserver_list_type = agentaudioserver_list_type;
		this.agentaudioserver_domain = agentaudioserver_domain;
		this.agentaudioserver_name = agentaudioserver_name;
		this.agentaudioserver_desc = agentaudioserver_desc;
	}
}
