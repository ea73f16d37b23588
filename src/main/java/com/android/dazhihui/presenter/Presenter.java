/*
 * Lifecycle contract for presenters: detach from the view, resume and pause.
 */
package com.android.dazhihui.presenter;

import com.android.dazhihui.view.ViewCallback;

/**
 * 类的描述：MVP中Presenter层的接口 <br>
 */
public interface Presenter<T extends ViewCallback> {

    void detach();

    void resume();

    void pause();

}
