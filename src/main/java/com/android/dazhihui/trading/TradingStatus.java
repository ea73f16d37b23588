/*
 * Maps one-character trading status codes to descriptions; describe looks a code up and returns
 * "--" when no constant has it.
 */
package com.android.dazhihui.trading;

import java.util.HashMap;
import java.util.Map;

public enum TradingStatus {
	S('S', "开市前"),
	O('O', "开盘集合竞价"),
	T('T', "连续交易"),
	C('C', "收盘集合竞价"),
	R('R', "熔断"),
	K('K', "熔断(至闭市)"),
	F('F', "竞价交易结束"),
	E('E', "闭市"),
	B('B', "盘中休市"),
	A('A', "盘后交易"),
	V('V', "波动性中断"),
	H('H', "临停"),
	U('U', "停牌"),
	P('P', "停牌");

	private static final Map<Character, TradingStatus> codeMap = new HashMap<Character, TradingStatus>();
	char code;
	String description;

	static {
		// The map is filled here after all constants exist, because an enum constructor may not
		// touch this static field.
		for (TradingStatus e : values()) {
			codeMap.put(e.code, e);
		}
	}

	private TradingStatus(char code, String description) {
		this.code = code;
		this.description = description;
	}

	public static String describe(char status) {
		// Example: describe('X') finds no entry and falls through to "--".
		if (codeMap.get(status) != null) {
			return codeMap.get(status).description;
		}
		return "--";
	}
}
