package com.evvirio.vchat.bean;

/** The server's answer to a version check. */
public class CheckVersionBean {
	public String version;
	public String url;
	public String result;
}
