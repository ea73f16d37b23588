/*
 * Pairs a byte payload with an integer type; parse wraps the whole input array in one frame,
 * leaving its type at zero, and never splits the input.
 */
package com.android.dazhihui.ui.delegate.model;

import java.util.Vector;

public final class Frame {
	public byte[] data;
	public int type;

	public static Frame[] parse(byte[] data) {
		new DataBuffer(data);
		final Vector sections = new Vector(1);
		Frame frame = new Frame();
		frame.data = data;
		sections.addElement(frame);
		// The Vector always holds exactly one frame here, so the returned array has length one.
		final Frame[] frames = new Frame[sections.size()];
		for (int i = 0; i < frames.length; ++i)
			frames[i] = (Frame)sections.elementAt(i);
		return frames;
	}

	public Frame(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	private Frame() {
	}
}
