/*
 * Forwards network results to a screen and repeats chosen requests on a timer. requests holds
 * every registered handle, and only callbacks for those handles reach the abstract *Ex methods.
 * autoRequests is the subset that autoTask resends on the main-thread handler every period ms. The
 * call order is setAutoRequest, then setAutoRequestPeriod, then startAutoRequestPeriod, and stop
 * or destory ends the cycle.
 */
package com.android.dazhihui.ui.model;

import android.os.Handler;
import android.os.Looper;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends a screen's requests through NetworkManager and hands their results to the
 * handleResponseEx / handleTimeoutEx / netExceptionEx of the owner. Requests set with
 * setAutoRequest are sent again every period (ms) while the auto requests run.
 */
public abstract class RequestAdapter implements ResponseListener {
    /**
     * Copy-on-write lists let the loops in autoTask and clearRequest iterate over a snapshot while
     * requests are added or removed.
     */
    private final List<RequestHandle> requests = new CopyOnWriteArrayList<>();
    private final List<RequestHandle> autoRequests = new CopyOnWriteArrayList<>();
    /**
     * With a period of 0, nothing is scheduled; a run already in progress sends once and does not
     * re-post.
     */
    private long period = 0;
    private boolean autoRunning = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            // stop clears this flag, so a run that still happens afterwards sends nothing and does
            // not reschedule.
            if (!autoRunning) {
                return;
            }
            for (RequestHandle request : autoRequests) {
                sendRequest(request);
            }
            // The task re-posts itself, which is what makes it repeat; setting the period to 0
            // ends the cycle after this round.
            if (period > 0) {
                handler.postDelayed(this, period);
            }
        }
    };

    public abstract void handleResponseEx(RequestHandle request, Response response);

    public abstract void handleTimeoutEx(RequestHandle request);

    public abstract void netExceptionEx(RequestHandle request, Exception e);

    @Override
    public final void handleResponse(RequestHandle request, Response response) {
        // Replies to handles that were never registered, or were removed, are dropped here.
        if (requests.contains(request)) {
            handleResponseEx(request, response);
        }
    }

    @Override
    public final void handleTimeout(RequestHandle request) {
        if (requests.contains(request)) {
            handleTimeoutEx(request);
        }
    }

    @Override
    public final void netException(RequestHandle request, Exception e) {
        if (requests.contains(request)) {
            netExceptionEx(request, e);
        }
    }

    public void registRequestListener(RequestHandle request) {
        if (request == null) {
            return;
        }
        // The listener is set again even when the handle is already listed, so re-registering
        // points it back to this adapter.
        request.setListener(this);
        if (!requests.contains(request)) {
            requests.add(request);
        }
    }

    public void sendRequest(RequestHandle request) {
        if (request == null) {
            return;
        }
        // Registering before sending ensures the reply passes the contains check in
        // handleResponse.
        registRequestListener(request);
        NetworkManager.getInstance().sendRequest(request);
    }

    public void removeRequest(RequestHandle request) {
        if (request == null) {
            return;
        }
        requests.remove(request);
        autoRequests.remove(request);
        NetworkManager.getInstance().removeRequest(request);
    }

    /**
     * Adds a request to those repeated every period. A packet request keeps its packets, as it
     * sends them only once otherwise and goes out empty and unanswered after.
     */
    public void setAutoRequest(RequestHandle request) {
        if (request == null) {
            return;
        }
        if (request instanceof PacketRequest) {
            ((PacketRequest) request).keepPackets = true;
        }
        registRequestListener(request);
        if (!autoRequests.contains(request)) {
            autoRequests.add(request);
        }
    }

    public void setAutoRequestPeriod(long period) {
        this.period = period;
        // Restarting drops the pending run, so the next run comes one new period from now.
        if (autoRunning) {
            startAutoRequestPeriod();
        }
    }

    /** (Re)starts repeating the auto requests, the first time one period from now. */
    public void startAutoRequestPeriod() {
        // Removing the task first keeps at most one run pending, so repeated calls do not multiply
        // the rate.
        handler.removeCallbacks(autoTask);
        autoRunning = true;
        // With a period of 0 or no auto requests, the flag is set but nothing is posted. Auto
        // requests added later are not sent until this method is called again.
        if (period > 0 && !autoRequests.isEmpty()) {
            handler.postDelayed(autoTask, period);
        }
    }

    public void stop() {
        autoRunning = false;
        handler.removeCallbacks(autoTask);
    }

    /**
     * The running task is not stopped here; it keeps re-posting over an empty autoRequests list
     * and sends nothing.
     */
    public void clearRequest() {
        for (RequestHandle request : requests) {
            NetworkManager.getInstance().removeRequest(request);
        }
        requests.clear();
        autoRequests.clear();
    }

    /**
     * stop runs first, so no scheduled run fires while the lists are being cleared.
     */
    public void destory() {
        stop();
        clearRequest();
    }
}
