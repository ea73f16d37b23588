// Stand-in for WebRTC's video engine renderer (org.webrtc.videoengine, shipped with the native video
// engine, not served by any registry). The engine is not rebuilt: this gives a plain SurfaceView.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {

	public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
		return new SurfaceView(context);
	}
}
