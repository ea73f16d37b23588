/*
 * Hosts a search screen whose content is picked by the integer "searchType" extra, shown as one
 * header tab over a frame of fragments. Each checked tab has its fragment looked up by the tag
 * "dzh:Search:" plus the tab id and shown, or created and added on first use, after the fragment
 * of currentTab is hidden. The tab listener writes currentTab and currentFragment, and onKeyDown
 * and finish read them to decide how Back behaves and which fragment to notify. Checking tab 1
 * also sends a logging request, and the lifecycle hooks refresh the application's active state and
 * route paired page requests when a build flag and a resource flag match.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class SearchStockScreen extends AdvertBaseActivity {
    ParamRequest request;
    /**
     * A value of 2 selects SearchPeopleFragment and the title "找人"; 1 and every other value select
     * SearchStockScreenNewFragment, with 1 differing only in its header title.
     */
    int searchType = 0;
    /**
     * Id of the tab whose fragment was shown last; the next tab check uses it to find the fragment
     * to hide.
     */
    int currentTab = 0;
    DzhHeader header;
    /**
     * Set on every tab check and read by onKeyDown and finish, so it always refers to the fragment
     * of the last checked tab.
     */
    Fragment currentFragment;

    public void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so an intent without "searchType" gets the
        // default stock search.
        if (bundle != null) this.searchType = bundle.getInt("searchType");
        setContentView(R.layout.search_stock_screen);
        this.header = (DzhHeader) findViewById(R.id.dzhMainHeader);
        ArrayList<String> headerTitles = new ArrayList();
        if (this.searchType == 2)
            headerTitles.add("找人");
        else if (this.searchType == 1)
            headerTitles.add("搜股");
        else
            headerTitles.add("搜股票");
        this.header.setupTabs(this, null, headerTitles);
        this.header.setOnCheckedChangeListener(new DzhHeader.OnTabCheckListener() {
            public final void onTabChecked(int checkedId, boolean isChecked) {
                if (checkedId == 0 && isChecked) {
                    FragmentManager fManager = getSupportFragmentManager();
                    // The field is refreshed from the FragmentManager by currentTab's tag, so the
                    // hide step acts on whatever fragment is registered under that tag.
                    SearchStockScreen.this.currentFragment = fManager.findFragmentByTag(SearchStockScreen.fragmentTag(SearchStockScreen.this.currentTab));
                    Fragment f = fManager.findFragmentByTag(SearchStockScreen.fragmentTag(checkedId));
                    // hide previous fragment
                    if (SearchStockScreen.this.currentFragment != null && SearchStockScreen.this.currentFragment.isVisible()) {
                        if (SearchStockScreen.this.currentFragment instanceof BaseFragment)
                            ((BaseFragment) SearchStockScreen.this.currentFragment).onFragmentHide();
                        fManager.beginTransaction().hide(SearchStockScreen.this.currentFragment).commit();
                    }
                    if (f != null) {
                        // just show
                        fManager.beginTransaction().show(f).commit();
                        // Only a BaseFragment gets onFragmentShow; any other fragment is hidden
                        // again in a second transaction right after being shown.
                        if (f instanceof BaseFragment) {
                            ((BaseFragment) f).onFragmentShow();
                        } else {
                            if (f instanceof BaseFragment)
                                ((BaseFragment) f).onFragmentHide();
                            fManager.beginTransaction().hide(f).commit();
                        }
                    } else {
                        // create and add
                        f = null;
                        switch (checkedId) {
                            case 0:
                                if (SearchStockScreen.this.searchType == 2)
                                    f = new SearchPeopleFragment();
                                else if (SearchStockScreen.this.searchType == 1)
                                    f = new SearchStockScreenNewFragment();
                                else
                                    f = new SearchStockScreenNewFragment();
                                break;
                            // Tab 1 always gets the stock search (which also searches the hui-sou
                            // index), whatever searchType is; only tab 0 depends on searchType.
                            case 1:
                                f = new SearchStockScreenNewFragment();
                                break;
                        }
                        // Adding under fragmentTag(checkedId) is what lets later checks of this
                        // tab take the show branch instead of building another instance.
                        fManager.beginTransaction().add(R.id.frame, f, SearchStockScreen.fragmentTag(checkedId)).commit();
                    }
                    // Recording the tab and fragment here is what the next check and the Back
                    // handling rely on.
                    SearchStockScreen.this.currentTab = checkedId;
                    SearchStockScreen.this.currentFragment = f;

                } else if (checkedId == 1 && isChecked) {
                    FragmentManager fManager = getSupportFragmentManager();
                    SearchStockScreen.this.currentFragment = fManager.findFragmentByTag(SearchStockScreen.fragmentTag(SearchStockScreen.this.currentTab));
                    Fragment f = fManager.findFragmentByTag(SearchStockScreen.fragmentTag(checkedId));
                    // hide previous fragment
                    if (SearchStockScreen.this.currentFragment != null && SearchStockScreen.this.currentFragment.isVisible()) {
                        if (SearchStockScreen.this.currentFragment instanceof BaseFragment)
                            ((BaseFragment) SearchStockScreen.this.currentFragment).onFragmentHide();
                        fManager.beginTransaction().hide(SearchStockScreen.this.currentFragment).commit();
                    }
                    if (f != null) {
                        // just show
                        fManager.beginTransaction().show(f).commit();
                        if (f instanceof BaseFragment) {
                            ((BaseFragment) f).onFragmentShow();
                        } else {
                            if (f instanceof BaseFragment)
                                ((BaseFragment) f).onFragmentHide();
                            fManager.beginTransaction().hide(f).commit();
                        }
                    } else {
                        // create and add
                        f = null;
                        switch (checkedId) {
                            case 0:
                                if (SearchStockScreen.this.searchType == 2)
                                    f = new SearchPeopleFragment();
                                else if (SearchStockScreen.this.searchType == 1)
                                    f = new SearchStockScreenNewFragment();
                                else
                                    f = new SearchStockScreenNewFragment();
                                break;
                            case 1:
                                f = new SearchStockScreenNewFragment();
                                break;
                        }
                        fManager.beginTransaction().add(R.id.frame, f, SearchStockScreen.fragmentTag(checkedId)).commit();
                    }
                    SearchStockScreen.this.currentTab = checkedId;
                    SearchStockScreen.this.currentFragment = f;

                    Functions.recordEvent("", 20302);
                    // A new request object is made on each check of tab 1, and handleResponse
                    // matches replies against the latest one by reference.
                    SearchStockScreen.this.request = new ParamRequest();
                    // The user token and device id go into the query string of a GET-style path.
                    SearchStockScreen.this.request.path = "https://gwapi.stockapp.example/log?origin=/&target=/homeNav&token="
                            + UserManager.getInstance().getToken() + "&deviceId=" + AppConfig2.getInstance().deviceId;
                    // Registering before sending routes the reply to this activity's
                    // handleResponse.
                    registRequestListener(SearchStockScreen.this.request);
                    sendRequest(SearchStockScreen.this.request);
                }
            }
        });
        // The listener is attached before this call, so any callback the selection fires finds the
        // listener in place.
        this.header.selectTab(0, -1);
        // Runs after the header exists, so the theme refresh reaches it.
        changeLookFace(lookFace);
    }

    /**
     * Builds per-tab fragment tags; tab 1 gives "dzh:Search:1".
     */
    private static String fragmentTag(int tabId) {
        return new StringBuilder("dzh:Search:").append(tabId).toString();
    }

    public void handleResponse(RequestHandle request, Response response) {
        // Only the reply to the current logging request is matched, compared by object identity.
        if (request == this.request) {
            new String(((RawResponse) response).data);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the two search fragments Back closes the keyboard first, and only a second Back
        // with the keyboard hidden finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a stock search fragment takes this path; any other fragment, including the
            // people search, falls through to super.onKeyDown.
            if (this.currentFragment instanceof SearchStockScreenNewFragment) {
                SearchStockScreenNewFragment fragment = (SearchStockScreenNewFragment) this.currentFragment;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // With the custom keyboard visible the first Back only closes it; with it
                    // hidden or absent the activity finishes.
                    if (fragment.keyboardHelper != null && (fragment.keyboardHelper.keyboardView.getVisibility() == View.VISIBLE)) {
                        fragment.keyboardHelper.close();
                    } else {
                        // The fragment's activity is this one, so the finish override below runs
                        // and notifies the fragment.
                        fragment.getActivity().finish();
                    }
                }
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finish() {
        // Gives the visible fragment the same onFragmentHide notice it gets when a tab switch
        // hides it.
        if (this.currentFragment instanceof BaseFragment) ((BaseFragment) this.currentFragment).onFragmentHide();
        super.finish();
    }

    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // A null face skips the header refresh; BLACK and WHITE both refresh it, and the null
        // check covers calls made before init assigns the header.
        if (face != null) {
            switch (face) {
                case BLACK:
                    if (this.header != null)
                        this.header.refreshLookFace();
                    break;
                case WHITE:
                    if (this.header != null)
                        this.header.refreshLookFace();
                    break;
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Page request 5022 is routed only when the flag is 8662 and isSupportYoupin is true;
        // onStop routes 5021 under the same test, so the two pair up around the visible period.
        if (AppConfig.getFlag() == 8662 && getResources().getBoolean(R.bool.isSupportYoupin)) {
            PageRouter.resolveIntent(new PageRequest(this, null, 5022));
        }
        // Called on both resume and pause so the application re-evaluates whether a screen is
        // active after each change.
        DzhApplication.refreshActiveState();
    }

    protected void onPause() {
        super.onPause();
        DzhApplication.refreshActiveState();
    }

    protected void onStop() {
        super.onStop();
        // Mirrors the onResume check with request 5021.
        if (AppConfig.getFlag() == 8662 && getResources().getBoolean(R.bool.isSupportYoupin)) {
            PageRouter.resolveIntent(new PageRequest(this, null, 5021));
        }
    }
}
