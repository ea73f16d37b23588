/*
 * Enumerates the device cameras into info records holding index, mounting orientation and a
 * descriptive name such as "Camera 1, Facing front, Orientation 270". Any failure is logged and
 * the list gathered so far is returned instead of throwing.
 */
package com.selmelin.vchatengine;

import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VChatCameraDevice {
	
	private static final String TAG = "AxIM CameraDevice";
	
	public static List<VChatCameraDeviceInfo> GetDeviceList(){
		List<VChatCameraDeviceInfo> device_list = new ArrayList<VChatCameraDeviceInfo>();
        try {
        	// Only API 9 and above are enumerated; on older versions an empty list comes back.
        	if(Build.VERSION.SDK_INT>8){
        	for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
        		VChatCameraDeviceInfo info = new VChatCameraDeviceInfo();
			      android.hardware.Camera.CameraInfo camInfo =
			          new android.hardware.Camera.CameraInfo();
			      Camera.getCameraInfo(i, camInfo);
			      info.index = i;
			      info.orientation = camInfo.orientation;
			      // Any facing other than back is labeled front; VChatEngineApi matches this exact
			      // name against the one given to SetCameraDeviceName, so the format must stay in
			      // step.
			      if(camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
			    	  info.deviceUniqueName = "Camera " + 
			    			  i + 
			    			  ", Facing " +
			    			  "back" +
			    			  ", Orientation "+ 
			    			  camInfo.orientation;
			      else
			    	  info.deviceUniqueName = "Camera " + 
			    			  i + 
			    			  ", Facing " +
			    			  "front" +
			    			  ", Orientation "+ 
			    			  camInfo.orientation;
				      
			      
			      device_list.add(info);
        	  
        	}
        	 
        }
        	}
        	
        catch (Exception ex) {
			Log.e(TAG, new StringBuilder("Failed to init VideoCaptureDeviceInfo ex").append(ex.getLocalizedMessage()).toString(), ex);

        }
        
        return device_list;
	}
}
