/*
 * Holds one level entry as a plain value: its kind, name, code, score, hint, and option labels
 * with their checked flags, all set once by the constructor.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

public final class LevelConfig {

	/**
	 * 类型，0 表示无
	 * */
	private int kind;

	public final boolean isNone() {
		return kind == 0;
	}

	String name;

	String hint;

	String code;

	int score;

	String[] options;

	boolean[] checked;


	public LevelConfig(int kind, String name, String code, int score, String[] options, boolean[] checked, String hint) {
		this.kind = kind;
		this.name = name;
		this.options = options;
		this.code = code;
		this.score = score;
		this.checked = checked;
		this.hint = hint;
	}
}
