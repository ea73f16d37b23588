/*
 * Opens one native connection per request, sends the encoded packet from a PacketRequest and posts
 * the results back to that request as Android messages. connect() chooses proxy settings and then
 * starts or wakes a single worker thread. The worker's run() loop creates the connection,
 * registers this object as its receiver and sends the packet. The native layer then calls
 * receiveData() or exception(), and both end in disconnect(), which closes the connection and
 * interrupts the worker so that it exits. setMessageHandler() must be called before connect(),
 * because run() uses the handler without a null check.
 */
package com.android.dazhihui.network;

import android.content.Context;
import android.net.Proxy;
import android.os.Message;
import android.text.TextUtils;

import com.android.dazhihui.jni.DzhNative;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.RequestBase;
import com.android.dazhihui.network.request.ResponsePacket;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class ConnectionHandler implements DzhNative.IDispatchReceive, RequestBase.Callback, Runnable {
    private Context context;
    private PacketRequest messageHandler;
    public String host;
    public int port;
    private String proxyHost = null;
    private int proxyPort = -1;
    /**
     * Starts below zero, so the first connect() and disconnect() close nothing; it is set to -1
     * while an attempt runs and to the native id once one succeeds.
     */
    private int connectionId = Integer.MIN_VALUE;
    private int proxyType = 0;
    private Thread workerThread = null;
    private boolean running = false;
    private boolean reconnectPending = false;
    /**
     * When set, receiveData() forwards responses only if validate(host, port) returns true;
     * otherwise they are dropped and the connection is closed.
     */
    public ConnectionValidator validator;

    /**
     * Called after exception() has posted its error message and disconnected; it does nothing
     * unless overridden.
     */
    protected void onError(Exception e) {
    }

    public ConnectionHandler(Context context, String host, int port) {
        this.context = context;
        setEndpoint(host, port);
    }

    public ConnectionHandler(Context context) {
        this.context = context;
    }

    public final void setEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public final void setMessageHandler(PacketRequest handler) {
        this.messageHandler = handler;
        handler.callback = this;
    }

    public final void connect() {
        synchronized (this) {
            if (this.connectionId >= 0) {
                DzhNative.getInstance().closeConnection(this.connectionId);
            }
            if (NetworkManager.useSystemProxy) {
                this.proxyHost = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                // A missing port property becomes -1, which the check below treats as no proxy.
                this.proxyPort = Integer.parseInt(portStr == null ? "-1" : portStr);
            } else {
                this.proxyHost = Proxy.getHost(this.context);
                this.proxyPort = Proxy.getPort(this.context);
            }
            NetworkManager.ConnectionState state = NetworkManager.getInstance().networkState;
            int type = NetworkManager.getInstance().mobileType;
            // A proxy is kept, with type 1, only when host and port are both known and the network
            // is 2G WAP or Wi-Fi; a proxy on port 80 over 3G, for example, is cleared to "" and 0,
            // and the connection goes direct.
            if (TextUtils.isEmpty(this.proxyHost) || this.proxyPort == -1) {
                this.proxyHost = "";
                this.proxyPort = 0;
                this.proxyType = 0;
            } else if ((state != NetworkManager.ConnectionState.NETWORK_2G || type != NetworkManager.MobileNetworkType.WAP) && state != NetworkManager.ConnectionState.NETWORK_WIFI) {
                this.proxyHost = "";
                this.proxyPort = 0;
                this.proxyType = 0;
            } else {
                this.proxyType = 1;
            }
            this.connectionId = -1;
            // An existing worker may still be busy or parked in wait(); the pending flag makes it
            // rerun its loop with the proxy settings just chosen.
            if (this.workerThread != null) {
                synchronized (this) {
                    this.reconnectPending = true;
                    notify();
                }
            } else {
                this.reconnectPending = false;
                this.workerThread = new Thread(this);
                this.workerThread.start();
            }
        }
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        this.running = true;
        while (this.running) {
            Message msg = Message.obtain();
            msg.what = 0;
            // Queues message 0 to the request after its timeout; because it is queued before
            // createConnection, the delay counts from before the attempt.
            this.messageHandler.sendDelayed(msg, this.messageHandler.getTimeout());
            int newConnectionId = DzhNative.getInstance().createConnection(this.host, this.port, this.proxyHost, this.proxyPort, this.proxyType);
            // If disconnect() cleared workerThread, or another thread now owns it while
            // createConnection ran, the fresh connection is closed at once instead of being used.
            if (this.workerThread == null || !Thread.currentThread().equals(this.workerThread)) {
                DzhNative.getInstance().closeConnection(newConnectionId);
            } else if (newConnectionId >= 0) {
                this.connectionId = newConnectionId;
                DzhNative.getInstance().registDispatchReceive(this, this.connectionId);
                this.messageHandler.handled = false;
                NetworkManager.getInstance().onRequestSent(this.messageHandler);
                byte[] sendBytes = this.messageHandler.encode();
                DzhNative.getInstance().send(sendBytes, this.connectionId);
            } else {
                // A negative id means the attempt failed; exception(-1) posts the error and
                // disconnects, and the interrupt it sends makes the wait below throw, so the
                // thread ends.
                exception(-1);
            }
            synchronized (this) {
                try {
                    // The loop absorbs spurious wake-ups, so only a pending reconnect restarts the
                    // attempt; an interrupt from disconnect() reaches the catch and ends the
                    // thread.
                    while (!this.reconnectPending) {
                        wait();
                    }
                    this.reconnectPending = false;
                } catch (InterruptedException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    this.running = false;
                    this.workerThread = null;
                    return;
                }
            }
        }
        this.running = false;
        this.workerThread = null;
    }

    /**
     * Clears workerThread after interrupting it, so the next connect() starts a new thread.
     */
    public final synchronized void disconnect() {
        if (this.connectionId >= 0) {
            DzhNative.getInstance().closeConnection(this.connectionId);
        }
        if (this.workerThread != null && this.workerThread.isAlive() && this.workerThread != null) {
            this.workerThread.interrupt();
            this.workerThread = null;
        }
    }

    @Override
    public void receiveData(byte[] datas) {
        // All packets are parsed before validation; each forwarded packet notifies NetworkManager
        // and posts message 2 carrying that packet.
        List<ResponsePacket> responseBeans = this.messageHandler.parseResponse(datas);
        if (this.validator == null || this.validator.validate(this.host, this.port)) {
            for (ResponsePacket bean : responseBeans) {
                NetworkManager.getInstance().onDataReceived();
                NetworkManager.getInstance().onResponseReceived(this.messageHandler);
                Message response = Message.obtain();
                response.what = 2;
                response.obj = bean;
                this.messageHandler.send(response);
            }
            // Either way the connection is closed after this first batch of data.
            disconnect();
            return;
        }
        disconnect();
    }

    @Override
    public void exception(int reason) {
        // The reason code is not used; the handler always receives a plain Exception as message 1.
        Exception error = new Exception();
        if (this.messageHandler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = error;
            this.messageHandler.send(msg);
        }
        disconnect();
        onError(error);
    }

    // Bit 1: a non-loopback IPv4 address exists, bit 2: a non-loopback IPv6 address exists.
    public static int getAddressFlags() {
        // Returns 0 when no such address exists or listing fails; an exception stops the scan but
        // keeps bits already set, so a device with an IPv4 address and a link-local IPv6 address
        // returns 3.
        int flag = 0;
        try {
            Enumeration<NetworkInterface> infterfaces = NetworkInterface.getNetworkInterfaces();
            while (infterfaces.hasMoreElements()) {
                Enumeration<InetAddress> addrs = infterfaces.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!(addr == null || addr.isLoopbackAddress())) {
                        if (addr instanceof Inet6Address) {
                            flag |= 2;
                        } else {
                            flag |= 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return flag;
    }

    @Override
    public final void onFinished() {
        // Reached through RequestBase.Callback when the request finishes; it closes the connection
        // and stops the worker.
        disconnect();
    }

    public interface ConnectionValidator {
        boolean validate(String host, int port);
    }
}
