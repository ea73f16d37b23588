/*
 * Checks that starting the application sends a heartbeat to the quote server and schedules the
 * next one on the AlarmManager at least a minute later. A plain ServerSocket plays the quote
 * server, its address set in AppConfig2, and a local web server answers the dispatch request the
 * start makes.
 */
package com.android.dazhihui.receiver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class HeartPkgReceiverTest {
    @Test
    public void startSendsAHeartbeatToTheQuoteServerAndSchedulesTheNextOneAMinuteLater() throws Exception {
        ServerSocket server = new ServerSocket(0);
        // accept gives up after 5 seconds instead of hanging when no heartbeat connection arrives.
        server.setSoTimeout(5000);
        AppConfig2.getInstance().hqAddress = "127.0.0.1";
        AppConfig2.getInstance().hqPort = server.getLocalPort();
        com.android.dazhihui.stub.WebServer web = com.android.dazhihui.stub.WebServer.start(0);
        com.android.dazhihui.util.AppConfig.setDispatchUrl(web.url("/config/dispatch.json")); // the start's dispatch request
        Application app = RuntimeEnvironment.getApplication();
        NetworkManager.getInstance().init(app);
        // Taken before init, so the scheduled trigger time must be at least 60000 ms past it.
        long now = System.currentTimeMillis();

        ((DzhApplication) app).init(); // the start sends the first heartbeat broadcast
        // Runs the work the start posted to the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = Shadows.shadowOf(am).getNextScheduledAlarm();
        assertNotNull(next);
        assertTrue(next.getTriggerAtMs() >= now + 60000L);
        Socket client = server.accept();
        // At least one byte came from the client, since read returns -1 only at end of stream.
        assertTrue(client.getInputStream().read() >= 0);
        client.close();
        server.close();
        web.stop();
    }
}
