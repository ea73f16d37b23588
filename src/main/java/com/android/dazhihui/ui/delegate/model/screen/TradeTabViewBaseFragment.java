/*
 * Fragment base that defers loading until its view exists and it is visible to the user.
 * notifyViewCreated and setUserVisibleHint each set a flag, and onLazyLoad runs once both hold, in
 * either order.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

/**
 * 交易模块Tab切换页的基Fragment,视图就绪且对用户可见时才加载数据
 */
public abstract class TradeTabViewBaseFragment extends DelegateBaseFragment {
    private boolean viewCreated;
    private boolean visibleToUser;

    /**
     * Subclasses must call this after creating their view, or onLazyLoad never runs.
     */
    public final void notifyViewCreated() {
        viewCreated = true;
        dispatchLoadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            dispatchLoadIfReady();
        } else {
            visibleToUser = false;
        }
    }

    /**
     * Runs again on every later visible hint.
     */
    private void dispatchLoadIfReady() {
        if (viewCreated && visibleToUser) {
            onLazyLoad();
        }
    }

    //子类重写
    public void onLazyLoad() {
    }
}
