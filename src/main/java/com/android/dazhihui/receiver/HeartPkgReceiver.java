/*
 * Drives a repeating heartbeat. Each time this broadcast arrives, it schedules the next RTC_WAKEUP
 * alarm aimed back at itself 60 seconds ahead, then asks NetworkManager to send a heartbeat.
 */
package com.android.dazhihui.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.dazhihui.network.NetworkManager;

public class HeartPkgReceiver extends BroadcastReceiver {
	
	// 心跳时间间隔60000ms;
	private static final long interval = 60000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(context, HeartPkgReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		// set fires once, so rescheduling on every receipt is what keeps the chain of heartbeats
		// going.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+interval, sender);
		
		NetworkManager.getInstance().sendHeartbeat();
	}

}
