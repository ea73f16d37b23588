package com.android.dazhihui.ui.delegate.model.task;

import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A short chain of work: a first step makes a value (often by asking the server), the steps added
 * by {@link #then} turn it into others, and the callback given to {@link #subscribe} gets the
 * last; a failed request reaches the callback instead. {@link #finish} ends the task, after
 * which nothing more is handed on.
 */
public final class RequestTask {

    /** The first step: makes a value and hands it to the callback (or tells of a failure). */
    public interface Listener {
        void onResult(QueryCallback callback);
    }

    /** A further step: turns the value before into the next one. */
    public interface Converter {
        Object convert(Object value);
    }

    private final Listener source;
    private final List<Converter> converters = new ArrayList<>();
    private boolean finished;

    private RequestTask(Listener source) {
        this.source = source;
    }

    public static RequestTask create(Listener source) {
        return new RequestTask(source);
    }

    public RequestTask then(Converter converter) {
        converters.add(converter);
        return this;
    }

    /** Runs the steps; callback gets the last value or the failure. */
    public void subscribe(final QueryCallback callback) {
        source.onResult(new QueryCallback() {
            @Override
            public void onResult(Object result) {
                if (finished) {
                    return;
                }
                Object value = result;
                for (Converter converter : converters) {
                    value = converter.convert(value);
                }
                callback.onResult(value);
            }

            @Override
            public void handleResponse(RequestHandle request, Response response) {
                if (!finished) {
                    callback.handleResponse(request, response);
                }
            }

            @Override
            public void handleTimeout(RequestHandle request) {
                if (!finished) {
                    callback.handleTimeout(request);
                }
            }

            @Override
            public void netException(RequestHandle request, Exception e) {
                if (!finished) {
                    callback.netException(request, e);
                }
            }
        });
    }

    /** Ends the task: what its steps still bring is dropped. */
    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
