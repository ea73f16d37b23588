/*
 * Runs the video witness screen SpjzActivity against a local XmppServer and a VideoEngine made in
 * the test, on a device prepared by openWitness. The first test opens with start mode 1, polls the
 * main looper until the screen finishes, then reads what the server received and the result intent
 * the screen set. The second opens with no start mode, presses the start button, steps the looper
 * until the media search succeeds and the agent's call is up, then checks that leaving with back
 * and destroying the screen ends that call.
 */
package com.selmelin.ddwtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.stub.VideoEngine;
import com.evvirio.vchat.api.SendPacketManager;
import com.android.dazhihui.stub.XmppServer;
import com.selmelin.ddwtl.util.VideoCallbackData;
import com.selmelin.ddwtl.util.VideoData;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpjzActivityTest {

    private XmppServer server;

    @After
    public void stop() throws Exception {
        // server is null when a test failed before creating it.
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void customerInfoReachesTheAgentAndTheVerdictIsReturned() throws Exception {
        server = new XmppServer();
        new VideoEngine();
        SpjzActivity activity = openWitness("1").get();

        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds, 50 ms a round; the screen finishing is the sign that the
        // verdict arrived, and the assertion after the loop reports it if it never did.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no verdict came back", activity.isFinishing());
        assertEquals("openaccount_1@workgroup.example", server.workgroup);
        assertNotNull(server.customerInfo);
        // The customer info the agent received must carry the name and certificate number fields
        // as the screen formats them.
        assertTrue(server.customerInfo, server.customerInfo.contains("<khxm>张三</khxm>"));
        assertTrue(server.customerInfo.contains("<khzjbh>110101199001011234</khzjbh>"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        VideoCallbackData result = (VideoCallbackData) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("1", result.passFlag);
        assertEquals(XmppServer.AGENT, result.agentId);
    }

    @Test
    public void leavingWithTheSystemBackEndsTheCall() throws Exception {
        server = new XmppServer();
        VideoEngine engine = new VideoEngine();
        ActivityController<SpjzActivity> screen = openWitness(null);
        TextView tip = screen.get().findViewById(R.id.top_tip);
        // 进入视频: the connection made above (to the stand-in) is the one the screen uses
        screen.get().findViewById(R.id.videostart_btn).performClick();
        long end = System.currentTimeMillis() + 30000;
        // one message at a time, up to the media servers found (1012), which starts the queueing
        while (!tip.getText().toString().contains("搜索成功") && System.currentTimeMillis() < end) {
            // runOneTask handles a single queued message per round, so the loop can stop as soon
            // as the tip shows the search result.
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // the agent takes the call (the screen hears of it later, on its looper)
        while (engine.call == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull("the call did not start: " + tip.getText(), engine.call);
        // Back is pressed and the screen is taken through pause, stop and destroy; by then
        // engine.call must be null, meaning the call was ended.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertNull("the call runs on after the screen closed", engine.call);
    }

    /** The screen as the opening screen starts it for 张三 ("1": the call at once), on a phone on Wi-Fi with camera and microphone allowed. */
    private ActivityController<SpjzActivity> openWitness(String startMode) throws Exception {
        // the device trusts the witness server's certificate
        ConnectionConfiguration config = ReflectionHelpers.getField(
                SendPacketManager.getInstance("127.0.0.1", server.getPort()).getConnection(), "config");
        config.setCustomSSLContext(server.trustingContext());

        Application app = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted and a connected Wi-Fi network is made active; its type
        // name is set by reflection because ShadowNetworkInfo.newInstance takes none.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);

        // the opening screen hands over the server, the queue and the customer
        VideoData data = new VideoData();
        // With startMode null the screen waits for the start button, which the second test
        // presses; "1" starts the call at once.
        data.startMode = startMode;
        data.serverIp = "127.0.0.1";
        data.serverPort = String.valueOf(server.getPort());
        data.groupName = "openaccount_1@workgroup.example";
        data.branch = "0101";
        data.customerName = "张三";
        data.customerCertNo = "110101199001011234";
        data.url = "http://127.0.0.1/wskh";
        // The screen takes its VideoData from the vedioJson extra.
        Intent intent = new Intent(app, SpjzActivity.class).putExtra("vedioJson", data);
        // setup takes the screen through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(SpjzActivity.class, intent).setup();
    }
}
