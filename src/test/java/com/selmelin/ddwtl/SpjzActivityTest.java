package com.selmelin.ddwtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpjzActivityTest {

    private XmppServer server;

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void customerInfoReachesTheAgentAndTheVerdictIsReturned() throws Exception {
        server = new XmppServer();
        // the device trusts the witness server's certificate
        ConnectionConfiguration config = ReflectionHelpers.getField(
                SendPacketManager.getInstance("127.0.0.1", server.getPort()).getConnection(), "config");
        config.setCustomSSLContext(server.trustingContext());
        VideoEngine engine = new VideoEngine();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);

        // the opening screen hands over the server, the queue and the customer ("1": start at once)
        VideoData data = new VideoData();
        data.startMode = "1";
        data.serverIp = "127.0.0.1";
        data.serverPort = String.valueOf(server.getPort());
        data.groupName = "openaccount_1@workgroup.example";
        data.branch = "0101";
        data.customerName = "张三";
        data.customerCertNo = "110101199001011234";
        data.url = "http://127.0.0.1/wskh";
        Intent intent = new Intent(app, SpjzActivity.class).putExtra("vedioJson", data);
        SpjzActivity activity = Robolectric.buildActivity(SpjzActivity.class, intent).setup().get();

        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no verdict came back", activity.isFinishing());
        assertEquals("openaccount_1@workgroup.example", server.workgroup);
        assertNotNull(server.customerInfo);
        assertTrue(server.customerInfo, server.customerInfo.contains("<khxm>张三</khxm>"));
        assertTrue(server.customerInfo.contains("<khzjbh>110101199001011234</khzjbh>"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        VideoCallbackData result = (VideoCallbackData) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("1", result.passFlag);
        assertEquals(XmppServer.AGENT, result.agentId);
    }
}
