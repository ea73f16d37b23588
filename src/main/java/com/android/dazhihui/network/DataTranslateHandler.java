/*
 * Keeps one long-lived native connection for a caller that sends raw bytes with send2(); handling
 * of received data is left to subclasses. Progress is reported through onStateChanged(). connect()
 * closes any current connection, chooses proxy settings, and then either starts a worker thread or
 * wakes the idle one. Each pass of run() reports state 1, creates and registers a connection,
 * reports 2 on success or 0 on failure, and then waits. The generation counter and the connecting
 * flag let connect() replace a worker that is still mid-attempt without the old attempt's results
 * surfacing.
 */
package com.android.dazhihui.network;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.android.dazhihui.jni.DzhNative;

public abstract class DataTranslateHandler implements DzhNative.IDispatchReceive, Runnable {
    private Context context;
    private String host;
    private int port;
    private String proxyHost = null;
    private int proxyPort = -1;
    private int connectionId = -1;
    private int proxyType = 0;
    /**
     * Holds 0, 1 or 2 as set by run() and disconnect(); it is volatile so that other threads read
     * the latest value.
     */
    public volatile int state = 0;
    private Thread workerThread = null;
    private boolean running = false;
    private volatile boolean connecting = false;
    private volatile int generation = 0;

    public abstract void onStateChanged(int newState);

    public DataTranslateHandler(Context context) {
        this.context = context;
    }

    public final void setEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public final void connect() {
        disconnect();
        if (NetworkManager.useSystemProxy) {
            this.proxyHost = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A null or empty port property becomes -1, which the check below treats as no proxy.
            this.proxyPort = Integer.parseInt(TextUtils.isEmpty(portStr) ? "-1" : portStr);
        } else {
            this.proxyHost = Proxy.getHost(this.context);
            this.proxyPort = Proxy.getPort(this.context);
        }
        NetworkManager.ConnectionState state2 = NetworkManager.getInstance().networkState;
        int type = NetworkManager.getInstance().mobileType;
        // A proxy is kept, with type 1, only on 2G WAP or Wi-Fi with both host and port known;
        // otherwise the connection goes direct.
        if (TextUtils.isEmpty(this.proxyHost) || this.proxyPort == -1) {
            this.proxyHost = "";
            this.proxyPort = 0;
            this.proxyType = 0;
        } else if ((state2 != NetworkManager.ConnectionState.NETWORK_2G || type != NetworkManager.MobileNetworkType.WAP) && state2 != NetworkManager.ConnectionState.NETWORK_WIFI) {
            this.proxyHost = "";
            this.proxyPort = 0;
            this.proxyType = 0;
        } else {
            this.proxyType = 1;
        }
        this.connectionId = -1;
        // Lets a running connect attempt tell whether its state report is still current.
        this.generation++;
        // A worker still inside createConnection is interrupted and replaced, so two quick
        // connect() calls leave the first thread to discard its connection while the second starts
        // over; an idle worker is only woken.
        if (this.workerThread == null || this.connecting) {
            if (this.connecting && this.workerThread != null) {
                this.workerThread.interrupt();
            }
            this.connecting = false;
            this.workerThread = new Thread(this);
            this.workerThread.start();
            return;
        }
        synchronized (this) {
            notify();
        }
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        this.running = true;
        while (this.running) {
            this.connecting = true;
            // Captured before the attempt; if connect() runs meanwhile, the generation moves on
            // and this pass skips its report of 2 or 0.
            int gen = this.generation;
            this.state = 1;
            onStateChanged(this.state);
            int connectionId2 = DzhNative.getInstance().createConnection(this.host, this.port, this.proxyHost, this.proxyPort, this.proxyType);
            boolean islive = false;
            // Interrupted or superseded threads close what they opened and leave the loop without
            // reporting.
            if (this.workerThread == null || !Thread.currentThread().equals(this.workerThread) || this.workerThread.isInterrupted()) {
                DzhNative.getInstance().closeConnection(connectionId2);
            } else {
                if (connectionId2 >= 0) {
                    this.connectionId = connectionId2;
                    DzhNative.getInstance().registDispatchReceive(this, this.connectionId);
                    this.state = 2;
                    if (gen == this.generation) {
                        onStateChanged(this.state);
                    }
                } else {
                    this.state = 0;
                    if (gen == this.generation) {
                        onStateChanged(this.state);
                    }
                }
                islive = true;
            }
            if (!islive) {
                break;
            }
            synchronized (this) {
                try {
                    // Cleared under the lock before waiting, so that connect() reuses this thread
                    // through notify() instead of starting another.
                    this.connecting = false;
                    wait();
                    // Ends the thread when wait() returns normally but the thread has still been
                    // interrupted.
                    if (Thread.currentThread().isInterrupted()) {
                        this.running = false;
                        this.workerThread = null;
                        return;
                    }
                } catch (InterruptedException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    this.running = false;
                    this.workerThread = null;
                    return;
                }
            }
        }
        // Only the current worker clears the shared fields, so a superseded thread that exits late
        // does not erase its replacement.
        if (Thread.currentThread().equals(this.workerThread)) {
            this.running = false;
            this.workerThread = null;
        }
    }

    public final void send2(byte[] buffer) {
        // Uses whatever id is current, which is -1 before a connection succeeds.
        DzhNative.getInstance().send(buffer, this.connectionId);
    }

    final void disconnect() {
        // Resets state to 0 without calling onStateChanged; if closing throws, the error is
        // printed and the id and state keep their values.
        if (this.connectionId != Integer.MIN_VALUE) {
            try {
                DzhNative.getInstance().closeConnection(this.connectionId);
                this.state = 0;
                this.connectionId = -1;
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
