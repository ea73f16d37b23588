package com.evvirio.vchat.param;

/** Client version sent to the server's version check. */
public class CheckVersionParam {
	public final String version;
	public final String url;
	public final String client;

	public CheckVersionParam(String version, String url, String client) {
		this.version = version;
		this.url = url;
		this.client = client;
	}
}
