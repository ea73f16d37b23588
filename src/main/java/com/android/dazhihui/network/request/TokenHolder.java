/*
 * Stores one static token shared by all callers, empty until setToken replaces it.
 */
package com.android.dazhihui.network.request;

/**
 * token 管理
 */
public final class TokenHolder extends ParamRequest {
	
	private static String token = "";

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		TokenHolder.token = token;
	}
}
