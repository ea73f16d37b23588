package com.evvirio.vchat.bean;

/** Where the media server holds the chat room: its address, signalling port and data port. */
public class QueryAgentAudioRoomBean {
	private String server_ip;
	private String server_port;
	private String data_port;

	public QueryAgentAudioRoomBean(String server_ip, String server_port, String data_port) {
		this.server_ip = server_ip;
		this.server_port = server_port;
		this.data_port = data_port;
	}

	public String getServer_ip() {
		return server_ip;
	}

	public String getServer_port() {
		return server_port;
	}

	public String getData_port() {
		return data_port;
	}
}
