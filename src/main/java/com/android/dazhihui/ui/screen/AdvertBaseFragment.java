/*
 * Adds advert and stock-page visibility handling on top of BaseFragment. A lazily created
 * AdvertManager is refreshed when the page comes into view and unregistered when it leaves.
 * setAdvertShown drives both the manager and the optional stockPage, and onDestroy releases both.
 * The visibleNotified flag links stopRequests, startRequests and setUserVisibleHint, so that each
 * pause or resume is passed on only once.
 */
package com.android.dazhihui.ui.screen;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.presenter.Presenter;
import com.android.dazhihui.ui.screen.stock.StockPage;
import com.android.dazhihui.ui.widget.adv.AdvertCallback;
import com.android.dazhihui.ui.widget.adv.AdvertManager;

public class AdvertBaseFragment<P extends Presenter> extends BaseFragment<P> {

    protected StockPage stockPage;

    /**
     * It is cleared by dispatchVisibility when stopRequests pauses the page. It is set again when
     * startRequests resumes the page, or when setUserVisibleHint next fires while the page is
     * resumed.
     */
    protected boolean visibleNotified = true;
    private AdvertManager advertManager;

    /**
     * 添加Advert回调，
     * 添加后，有相关事件将通知到callback中
     *
     * @param _callback 需要监听的回调
     */
    public final void addAdvertListener(AdvertCallback _callback) {
        if (advertManager == null) {
            // The manager is created on the first listener. A fragment that never adds one has no
            // manager, and every advert call below is skipped.
            advertManager = new AdvertManager();
        }
        advertManager.addListener(_callback);
    }

    @Override
    public void onResume() {
        // Refreshes only when the page is on screen and not paused through stopRequests.
        // onAdvertVisibility receives false here, the same value setAdvertShown passes when it
        // resumes adverts.
        if (!isHidden() && getUserVisibleHint() && visibleNotified) {
            if (advertManager != null) {
                advertManager.refreshAll();
            }

            onAdvertVisibility(false);
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            // 已经resume了，本方法是Fragment的内部显示和隐藏，
            // 这时我们需要通知Advert内部的现实和隐藏事件
            if (isVisibleToUser && visibleNotified) {
                // Passes !isVisibleToUser. Becoming visible gives setAdvertShown(false), which
                // refreshes adverts and shows the stock page. Becoming hidden gives true, which
                // unregisters adverts and hides the stock page.
                setAdvertShown(!isVisibleToUser);
            } else if (isVisibleToUser && !visibleNotified) {
                visibleNotified = true;
            } else if (!isVisibleToUser && visibleNotified) {
                setAdvertShown(!isVisibleToUser);
            } else if (!isVisibleToUser && !visibleNotified) {
                visibleNotified = true;
            }
        }
    }

    public void onAdvertVisibility(boolean _visible) {
        // 广告的显示还是隐藏
    }

    /**
     * 设置Advert的显示或隐藏
     *
     * @param _shown 为true时暂停Advert，为false时恢复Advert
     */
    public final void setAdvertShown(boolean _shown) {
        if (advertManager != null) {
            if (_shown) {
                advertManager.unregister();
            } else {
                advertManager.refreshAll();
            }
        }
        onAdvertVisibility(_shown);

        if (stockPage != null) {
            if (_shown) {
                stockPage.hide();
            } else {
                stockPage.show();
            }
        }
    }

    private void dispatchVisibility(boolean visible) {
        if (getUserVisibleHint()) {
            // Skipped entirely while this page is not the user-visible one. Otherwise it records
            // false on a pause and true on a resume, so the paired call runs only once.
            visibleNotified = !visible;
            setAdvertShown(visible);
        }
    }

    @Override
    public void stopRequests() {
        super.stopRequests();
        // Only the first stop pauses adverts. A second stop finds visibleNotified false and does
        // nothing, and startRequests likewise resumes only once.
        if (visibleNotified) {
            dispatchVisibility(true);
        }
    }

    @Override
    public void startRequests() {
        super.startRequests();
        if (!visibleNotified) {
            dispatchVisibility(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (advertManager != null) {
            advertManager.release();
        }
        if (stockPage != null) {
            stockPage.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden() && getUserVisibleHint() && visibleNotified) {
            if (advertManager != null) {
                advertManager.unregister();
            }
            onAdvertVisibility(true);
        }
    }

    @Override
    public final void syncActivityState() {
        LookFace pager = AppConfig2.getSettings().lookFace;
        if (pager != null && pager != activityCallback) {
            setActivityCallback(pager);
            activityCallback = pager;
        }
    }

    @Override
    public void setActivityCallback(LookFace _callback) {
        if (_callback != null && _callback != this.activityCallback) {
            this.activityCallback = _callback;
        }
    }
}
