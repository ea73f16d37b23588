/*
 * Presenter base that holds its view and a lazily created lifecycle manager, forwarding resume and
 * pause to registered requests; detach destroys them and drops the view.
 */
package com.android.dazhihui.presenter;

import com.android.dazhihui.callback.LifecycleCallback;
import com.android.dazhihui.base.callback.LifecycleManager;
import com.android.dazhihui.view.ViewCallback;

/**
 * 类的描述：UI对应的presenter层的基类 <br>
 */
public abstract class BasePresenter<T extends ViewCallback> implements Presenter<T> {
    protected T view;
    protected LifecycleManager lifecycleManager = null;


    protected final void addRequest(LifecycleCallback request) {
        // Created only on the first request.
        if (lifecycleManager == null) {
            lifecycleManager = new LifecycleManager();
        }
        lifecycleManager.add(request);
    }

    public final void attachView(T view) {
        this.view = view;
    }


    @Override
    public final void detach() {
        if (lifecycleManager != null) {
            lifecycleManager.destroy();
            // After destroy the manager is dropped, so resume and pause do nothing until
            // addRequest creates a new one.
            lifecycleManager = null;
        }
        view = null;
    }

    @Override
    public final void resume() {
        if (lifecycleManager != null) {
            lifecycleManager.resume();
        }
    }

    @Override
    public final void pause() {
        if (lifecycleManager != null) {
            lifecycleManager.pause();
        }
    }

}
