// Stand-in for WebRTC's camera capture (org.webrtc.videoengine, shipped with the native video engine,
// not served by any registry). The camera is not driven: it keeps the preview surface it is given.
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public class VideoCaptureAndroid {

	private static SurfaceHolder localPreview;

	public static void setLocalPreview(SurfaceHolder holder) {
		localPreview = holder;
	}

}
