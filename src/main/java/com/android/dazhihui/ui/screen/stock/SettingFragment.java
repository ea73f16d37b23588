/*
 * Builds a side-menu fragment whose rows come from a string-array resource, with a header that
 * shows the version and a masked phone number. A tap on a row is routed by matching the row's text
 * against string resources. Depending on the row, it opens a screen or a web page, dials the
 * service hotline, or toggles the theme, the large-font mode or the ShortThreadSwitches flag. The
 * hotline number is fetched by a network request on first use and kept in servicePhone, and
 * handleResponse finishes the call that started it. The inherited activityCallback and
 * screenCallback fields hold the current theme and font mode and are shared by the click handler,
 * the row checkboxes and setActivityCallback. onCreateView must run first, because the adapter and
 * setActivityCallback use the inflater and views it stores.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSwitches;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.model.stock.UserDataStorageManager;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.StatusBarUtil;
import com.android.dazhihui.util.StockNavigator;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingFragment extends AdvertBaseFragment implements View.OnClickListener, AppContext.Listener, ResponseListener {
    /**
     * Divider views in the header; setActivityCallback gives them a different color resource for
     * each theme.
     */
    private View deliver1;
    private View deliver2;
    /**
     * Kept from onCreateView so MenuAdapter.getView can inflate rows; it is null until
     * onCreateView has run.
     */
    private LayoutInflater inflater;
    private TextView versionText;
    private TextView versionText1;
    /**
     * Phone text view in the layTitle header; onLoadingEnd writes the masked number here or hides
     * the view.
     */
    private TextView kfrx;
    /**
     * Phone text view in the alternate layTitle1 header, filled the same way as kfrx.
     */
    private TextView kfrxDizhi;
    /**
     * Two alternative header layouts; onCreateView makes exactly one visible (VISIBLE is 0, GONE
     * is 8), chosen by AppConfig.getFlag().
     */
    private LinearLayout layTitle;
    private LinearLayout layTitle1;
    /**
     * Cache for getMenuTitles; its order fixes the row positions and the indices of the icon
     * array.
     */
    private String[] menuTitles;
    private AppConfig2 settings = AppConfig2.getInstance();
    private ImageView imgText = null;
    private ListView listviewFunc = null;
    private MenuAdapter adapter = null;
    private View rootView = null;
    /**
     * Drawable ids that line up index for index with menuTitles; null means getView must rebuild
     * the table for the current theme.
     */
    private int[] icon = null;
    /**
     * Null until a hotline response has been parsed; once set, later hotline taps act at once
     * without another request.
     */
    String servicePhone = null;
    /**
     * Held so handleResponse can check that a response belongs to the hotline request and ignore
     * any other.
     */
    ParamRequest request;
    /**
     * A value of -1 means no refresh is owed; onCreateView resets it, and refreshIfPending
     * consumes any value of 0 or more.
     */
    int pendingRefresh = -1;
    /**
     * Optional listeners told about theme, font and short-wizard changes; every call site checks
     * them for null first.
     */
    SystemSetingScreen.ThemeChangeListener themeCallback;
    SystemSetingScreen.FontChangeListener fontCallback;
    RefreshCallback wizardCallback;

    /**
     * Single-method hook that the short-wizard checkbox listener calls after each change, whether
     * or not it was a touch.
     */
    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Does nothing, so servicePhone stays null after a timeout and the next hotline tap sends the
     * request again.
     */
    @Override
    public void handleTimeout(RequestHandle requestHandle) {
    }

    /**
     * Ignored as well; a failed hotline request leaves servicePhone null and the next tap retries.
     */
    @Override
    public void netException(RequestHandle requestHandle, Exception exc) {
    }

    /**
     * Called at the end of onCreateView, after both phone views have been found, to fill in the
     * header's phone line.
     */
    @Override
    public void onLoadingEnd() {
        if (AppConfig.getFlag() == 8646) {
            // Shows the bound phone number with its middle digits masked
            if (AppConfig.getFlag() == 8624) {
                // Masking keeps the first three and the last four characters: an 11-character
                // number keeps indices 0–2 and 7–10, giving 3 + 4 + 4 = 11 characters. The
                // substring calls rely on the number having at least four characters.
                if (this.kfrxDizhi != null && AccountCache.phones != null && AccountCache.phones.length > 0 && !TextUtils.isEmpty(AccountCache.phones[0])) {
                    String str = AccountCache.phones[0];
                    String str2 = str.substring(0, 3) + "****" + str.substring(str.length() - 4, str.length());
                    TextView textView = this.kfrxDizhi;
                    textView.setText("手机号  " + str2);
                    this.kfrxDizhi.setVisibility(0);
                    return;
                }
                // INVISIBLE (4) hides the text but keeps its space in the header, unlike GONE.
                this.kfrxDizhi.setVisibility(4);
                return;
            }
            // Same masking for the main header's phone view, used when the alternate header is not
            // chosen.
            if (this.kfrx != null && AccountCache.phones != null && AccountCache.phones.length > 0 && !TextUtils.isEmpty(AccountCache.phones[0])) {
                String str3 = AccountCache.phones[0];
                String str4 = str3.substring(0, 3) + "****" + str3.substring(str3.length() - 4, str3.length());
                TextView textView2 = this.kfrx;
                textView2.setText("手机号  " + str4);
                this.kfrx.setVisibility(0);
                return;
            }
            this.kfrx.setVisibility(4);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * Posts an empty message with a 300 ms delay on a Handler bound to the calling thread's
     * looper, then calls MainScreen.a(1). The view argument is not used. The cast assumes the host
     * activity is a MainScreen when the message runs.
     */
    @Override
    public void onClick(View view) {
        new Handler() {
            @Override
            public void handleMessage(Message message) {
                ((MainScreen) SettingFragment.this.getActivity()).a(1);
            }
        }.sendMessageDelayed(Message.obtain(), 300L);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    /**
     * Empty; notifications from AppContext cause no change on this screen.
     */
    @Override
    public void onNotified(byte b) {
    }

    /**
     * Handles only the hotline request stored in this.request. The body is decoded as UTF-8 and
     * read as a JSON array; the result is the first string of the "phone" array in the first
     * object. For a body of [{"phone":["X","Y"]}], servicePhone becomes "X". The assignment comes
     * only after the whole chain succeeds, so a parse error leaves servicePhone unchanged.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        if (requestHandle == this.request) {
            RawResponse rawResponse = (RawResponse) response;
            if (rawResponse == null) {
                return;
            }
            try {
                this.servicePhone = new JSONArray(new String(rawResponse.data, "UTF-8")).getJSONObject(0).getJSONArray("phone").getString(0);
                // For flags other than 8647, 8680 and 8627, the number goes straight to the dialer
                // with ACTION_DIAL, which needs no call permission. Those three flags get a
                // confirm dialog that places the call itself.
                if (AppConfig.getFlag() != 8647 && AppConfig.getFlag() != 8680 && AppConfig.getFlag() != 8627) {
                    startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + this.servicePhone)));
                    return;
                }
                BaseDialog baseDialog = new BaseDialog();
                baseDialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
                baseDialog.content = "欢迎拨打" + AppConfig.getTradeName() + "客服热线 电话:" + this.servicePhone;
                baseDialog.setConfirmButton("拨打电话", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // The number is copied into a final local here so the permission callback
                        // below can use it later.
                        final String str = SettingFragment.this.servicePhone;
                        // The requester is stored in the inherited permissionHelper so onDenied
                        // can reach it and show the rationale dialog. ACTION_CALL is started only
                        // after CALL_PHONE has been granted.
                        SettingFragment.this.permissionHelper = new PermissionRequester(SettingFragment.this, new String[]{"android.permission.CALL_PHONE"}, new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onDenied(List<String> list) {
                                SettingFragment.this.permissionHelper.buildRationaleDialog(list, true);
                            }

                            @Override
                            public void onGranted(boolean z, int i) {
                                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + str));
                                SettingFragment.this.startActivity(intent);
                            }
                        });
                        SettingFragment.this.permissionHelper.requestPermissions();
                    }
                });
                baseDialog.setCancelButton("取消", null);
                baseDialog.showIfAttached(getActivity());
            } catch (UnsupportedEncodingException e) {
                Functions.dipToPx();
            } catch (JSONException e) {
                Functions.dipToPx();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
    }

    /**
     * Each of resume, pause, startRequests and stopRequests funnels into refreshIfPending. That
     * method checks visibility, resume state and the pending flag itself, so the call does nothing
     * when they don't all hold.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshIfPending();
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshIfPending();
    }

    @Override
    public void startRequests() {
        super.startRequests();
        refreshIfPending();
    }

    @Override
    public void stopRequests() {
        super.stopRequests();
        refreshIfPending();
    }

    /**
     * Empty; a finished refresh changes nothing on this screen.
     */
    @Override
    public void onRefreshDone() {
    }

    /**
     * Runs from resume, pause, startRequests and stopRequests, but fires only while the fragment
     * is both visible to the user and resumed. A pendingRefresh value of 0 or more marks a refresh
     * as owed; it is reset to -1 before DzhApplication.getAppInstance() runs, so each pending refresh fires at
     * most once.
     */
    public final void refreshIfPending() {
        if (getUserVisibleHint() && isResumed() && this.pendingRefresh >= 0) {
            this.pendingRefresh = -1;
            DzhApplication.getAppInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.inflater = layoutInflater;
        // The layout is inflated with a null parent, so the root view takes no layout params from
        // a container.
        this.rootView = layoutInflater.inflate(R.layout.home_menu, (ViewGroup) null);
        this.imgText = (ImageView) this.rootView.findViewById(R.id.imgText);
        this.versionText = (TextView) this.rootView.findViewById(R.id.tv_version);
        this.versionText1 = (TextView) this.rootView.findViewById(R.id.tv_version1);
        this.listviewFunc = (ListView) this.rootView.findViewById(R.id.listview_func);
        this.kfrx = (TextView) this.rootView.findViewById(R.id.tv_phone);
        this.kfrxDizhi = (TextView) this.rootView.findViewById(R.id.tv_phone1);
        this.deliver1 = this.rootView.findViewById(R.id.deliver1);
        this.deliver2 = this.rootView.findViewById(R.id.deliver2);
        this.layTitle = (LinearLayout) this.rootView.findViewById(R.id.layTitle);
        this.layTitle1 = (LinearLayout) this.rootView.findViewById(R.id.layTitle1);
        // Flag 8624 selects layTitle1 and hides layTitle; every other flag shows layTitle.
        if (AppConfig.getFlag() == 8624) {
            this.layTitle.setVisibility(8);
            this.layTitle1.setVisibility(0);
        } else {
            this.layTitle.setVisibility(0);
            this.layTitle1.setVisibility(8);
        }
        // Resets the pending marker each time the view is rebuilt, so a refresh owed by an earlier
        // view is dropped.
        this.pendingRefresh = -1;
        // The version is written to both headers because either one may be the visible one.
        this.versionText.setText("V" + AppConfig2.getInstance().getVersionName());
        TextView textView = this.versionText1;
        textView.setText("V" + AppConfig2.getInstance().getVersionName());
        this.adapter = new MenuAdapter();
        // The list's own divider is removed; each row draws its own divider view (deliver3), which
        // getView colors per theme.
        this.listviewFunc.setDivider(null);
        this.listviewFunc.setSelector(R.drawable.main_left_item_bg_white);
        this.listviewFunc.setAdapter(this.adapter);
        // Rows are told apart by their displayed text, not their position. Each branch compares
        // the row's TextView text with a string resource, so a title must match its resource
        // exactly. A title that matches no branch only reaches the closing step at the end.
        this.listviewFunc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                String charSequence = ((TextView) view.findViewById(R.id.tv)).getText().toString();
                Resources resources = SettingFragment.this.getResources();
                if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
                    // First hotline tap with no cached number: it registers this fragment as
                    // listener and sends the request, and handleResponse then finishes the call.
                    // Until a response arrives, each further tap sends another request.
                    if (SettingFragment.this.servicePhone == null) {
                        SettingFragment.this.request = new ParamRequest();
                        SettingFragment.this.request.path = AppConfig.getFunctionalKfrxUrl();
                        SettingFragment.this.registRequestListener(SettingFragment.this.request);
                        SettingFragment.this.sendRequest(SettingFragment.this.request);
                    } else if (AppConfig.getFlag() != 8647 && AppConfig.getFlag() != 8680 && AppConfig.getFlag() != 8627) {
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + SettingFragment.this.servicePhone));
                        SettingFragment.this.startActivity(intent);
                    } else {
                        BaseDialog baseDialog = new BaseDialog();
                        baseDialog.setTitle(resources.getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
                        baseDialog.content = "欢迎拨打" + AppConfig.getTradeName() + "客服热线 电话:" + SettingFragment.this.servicePhone;
                        baseDialog.setConfirmButton("拨打电话", new BaseDialog.DialogListener() {
                            @Override
                            public void onListener() {
                                // As in handleResponse, the number is copied at confirm time and
                                // dialed with ACTION_CALL only after CALL_PHONE is granted.
                                final String str = SettingFragment.this.servicePhone;
                                SettingFragment.this.permissionHelper = new PermissionRequester(SettingFragment.this, new String[]{"android.permission.CALL_PHONE"}, new PermissionRequester.PermissionCallback() {
                                    @Override
                                    public void onDenied(List<String> list) {
                                        SettingFragment.this.permissionHelper.buildRationaleDialog(list, true);
                                    }

                                    @Override
                                    public void onGranted(boolean z, int i2) {
                                        Intent intent2 = new Intent("android.intent.action.CALL", Uri.parse("tel:" + str));
                                        SettingFragment.this.startActivity(intent2);
                                    }
                                });
                                SettingFragment.this.permissionHelper.requestPermissions();
                            }
                        });
                        baseDialog.setCancelButton("取消", null);
                        baseDialog.showIfAttached(SettingFragment.this.getActivity());
                    }
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) {
                    // Both message rows open MessageCenterList and differ only in the "type" byte
                    // extra: 1 here, 2 for the MyMessage row.
                    Intent intent2 = new Intent(SettingFragment.this.getActivity(), MessageCenterList.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putByte("type", (byte) 1);
                    intent2.putExtras(bundle2);
                    SettingFragment.this.startActivity(intent2);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_OpenAccount))) {
                    // Opens the page that PageRouter resolves from a PageRequest built with a null
                    // second argument and the code 5000.
                    Intent resolveIntent = PageRouter.resolveIntent(new PageRequest(SettingFragment.this.getActivity(), null, 5000));
                    SettingFragment.this.getActivity().startActivity(resolveIntent);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_MyMessage))) {
                    Intent intent3 = new Intent(SettingFragment.this.getActivity(), MessageCenterList.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putByte("type", (byte) 2);
                    intent3.putExtras(bundle3);
                    SettingFragment.this.startActivity(intent3);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_BusinessOutlets))) {
                    // For flags other than 8661 and 8635, both location permissions are requested
                    // first, and the routed page opens only once they are granted. Those two flags
                    // open a fixed web page instead and ask for no permission.
                    if (AppConfig.getFlag() != 8661 && AppConfig.getFlag() != 8635) {
                        SettingFragment.this.permissionHelper = new PermissionRequester(SettingFragment.this.getActivity(), new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onDenied(List<String> list) {
                                SettingFragment.this.permissionHelper.buildRationaleDialog(list, true);
                            }

                            @Override
                            public void onGranted(boolean z, int i2) {
                                Intent resolveIntent = PageRouter.resolveIntent(new PageRequest(SettingFragment.this.getActivity(), 5002));
                                SettingFragment.this.getActivity().startActivity(resolveIntent);
                            }
                        });
                        SettingFragment.this.permissionHelper.requestPermissions();
                    } else {
                        StockNavigator.openUrl(SettingFragment.this.getActivity(), SettingFragment.this.getResources().getString(R.string.BusinessOutletsUrl), SettingFragment.this.getActivity().getString(R.string.DrawerSettingMenu_BusinessOutlets));
                    }
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_ChangeLook))) {
                    // Toggles the theme. Only BLACK turns into WHITE; any other value, including
                    // null, becomes BLACK. The stored "dzh_look_face" value is 1 for WHITE and 0
                    // for BLACK, the same mapping the checkbox listener uses.
                    AppDatabase databaseInstance = AppDatabase.getInstance();
                    if (SettingFragment.this.activityCallback == LookFace.BLACK) {
                        AppConfig2.getInstance().lookFace = LookFace.WHITE;
                        databaseInstance.saveInt("dzh_look_face", 1);
                        databaseInstance.releaseResources();
                        SettingFragment.this.activityCallback = LookFace.WHITE;
                    } else {
                        AppConfig2.getInstance().lookFace = LookFace.BLACK;
                        databaseInstance.saveInt("dzh_look_face", 0);
                        databaseInstance.releaseResources();
                        SettingFragment.this.activityCallback = LookFace.BLACK;
                    }
                    // The order after the flip is: sync state, notify themeCallback, restyle this
                    // fragment through setActivityCallback, and finally color the status bar for
                    // the new theme.
                    SettingFragment.this.syncActivityState();
                    if (SettingFragment.this.themeCallback != null) {
                        SettingFragment.this.themeCallback.onThemeChanged();
                    }
                    SettingFragment settingFragment = SettingFragment.this;
                    settingFragment.setActivityCallback(settingFragment.activityCallback);
                    if (SettingFragment.this.activityCallback == LookFace.BLACK) {
                        StatusBarUtil.setStatusBarColor(SettingFragment.this.getActivity(), SettingFragment.this.getResources().getColor(R.color.theme_black_head_bg_color));
                    } else {
                        StatusBarUtil.setStatusBarColor(SettingFragment.this.getActivity(), SettingFragment.this.getResources().getColor(R.color.theme_white_head_bg_color));
                    }
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_SystemSetting))) {
                    Intent intent4 = new Intent(SettingFragment.this.getActivity(), SystemSetingScreen.class);
                    SettingFragment.this.startActivity(intent4);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_CompanyProfile))) {
                    StockNavigator.openUrl(SettingFragment.this.getActivity(), resources.getString(R.string.CompanyProfileUrl), charSequence);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_ImportantNotice))) {
                    StockNavigator.openUrl(SettingFragment.this.getActivity(), resources.getString(R.string.ImportantNoticeUrl), charSequence);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_CommonProblem))) {
                    StockNavigator.openUrl(SettingFragment.this.getActivity(), resources.getString(R.string.CommonProblemUrl), charSequence);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_RiskWarning))) {
                    // Flag 8646 opens the risk-warning web page. Every other flag opens
                    // SettingThirdScreen with screenType 3, the same target as the Disclaimer row.
                    if (AppConfig.getFlag() == 8646) {
                        StockNavigator.openUrl(SettingFragment.this.getActivity(), resources.getString(R.string.RiskWarningUrl), charSequence);
                    } else {
                        Intent intent5 = new Intent(SettingFragment.this.getActivity(), SettingThirdScreen.class);
                        intent5.putExtra("screenType", 3);
                        SettingFragment.this.startActivity(intent5);
                    }
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_OnlineService))) {
                    StockNavigator.openUrl(SettingFragment.this.getActivity(), resources.getString(R.string.OnlineServiceUrl), charSequence);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {
                    // Same permission-gated routing as the BusinessOutlets row. The web fallback
                    // reuses the BusinessOutlets URL and title.
                    if (AppConfig.getFlag() != 8661 && AppConfig.getFlag() != 8635) {
                        SettingFragment.this.permissionHelper = new PermissionRequester(SettingFragment.this.getActivity(), new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onDenied(List<String> list) {
                                SettingFragment.this.permissionHelper.buildRationaleDialog(list, true);
                            }

                            @Override
                            public void onGranted(boolean z, int i2) {
                                Intent resolveIntent = PageRouter.resolveIntent(new PageRequest(SettingFragment.this.getActivity(), 5002));
                                SettingFragment.this.getActivity().startActivity(resolveIntent);
                            }
                        });
                        SettingFragment.this.permissionHelper.requestPermissions();
                    } else {
                        StockNavigator.openUrl(SettingFragment.this.getActivity(), SettingFragment.this.getResources().getString(R.string.BusinessOutletsUrl), SettingFragment.this.getActivity().getString(R.string.DrawerSettingMenu_BusinessOutlets));
                    }
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_Disclaimer))) {
                    Intent intent6 = new Intent(SettingFragment.this.getActivity(), SettingThirdScreen.class);
                    intent6.putExtra("screenType", 3);
                    SettingFragment.this.startActivity(intent6);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) {
                    // Starts the trade flow through TradeSession with arguments 1, null and 33.
                    TradeSession.startTrade(SettingFragment.this.getActivity(), 1, null, 33);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_AccountManagement))) {
                    Intent resolveIntent = PageRouter.resolveIntent(new PageRequest(SettingFragment.this.getActivity(), 5005));
                    SettingFragment.this.getActivity().startActivity(resolveIntent);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_Shopping_Mall))) {
                    // Opens a fixed web address with an empty title and no title bar.
                    StockNavigator.openUrlNoTitle(SettingFragment.this.getActivity(), "http://203.0.113.10:8081/mpay-trader/jsp/pay/product/index.jsp", "");
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_SuggesttionFeedback))) {
                    String str = DispatchManager.getInstance().feedbackUrl;
                    // TextUtils.isEmpty is also true for null, so a missing feedback URL opens
                    // nothing, though the closing step below still runs.
                    if (!TextUtils.isEmpty(str)) {
                        StockNavigator.openUrlNoTitle(SettingFragment.this.getActivity(), str, "");
                    }
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_LargeSwitch))) {
                    // Toggles the font size. Only NORMAL becomes LARGE; any other value becomes
                    // NORMAL. The stored "dzh_type_face" value is 1 for LARGE and 0 for NORMAL.
                    AppDatabase databaseInstance2 = AppDatabase.getInstance();
                    if (SettingFragment.this.screenCallback == ScreenMode.NORMAL) {
                        AppConfig2.getInstance().screenMode = ScreenMode.LARGE;
                        databaseInstance2.saveInt("dzh_type_face", 1);
                        databaseInstance2.releaseResources();
                        SettingFragment.this.screenCallback = ScreenMode.LARGE;
                    } else {
                        AppConfig2.getInstance().screenMode = ScreenMode.NORMAL;
                        databaseInstance2.saveInt("dzh_type_face", 0);
                        databaseInstance2.releaseResources();
                        SettingFragment.this.screenCallback = ScreenMode.NORMAL;
                    }
                    // Syncs the screen state, notifies fontCallback, and then re-applies the mode
                    // through setScreenCallback with the updated field.
                    SettingFragment.this.syncScreenState();
                    if (SettingFragment.this.fontCallback != null) {
                        SettingFragment.this.fontCallback.onFontChanged();
                    }
                    SettingFragment settingFragment2 = SettingFragment.this;
                    settingFragment2.setScreenCallback(settingFragment2.screenCallback);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_ShortWizard))) {
                    // Flips the ShortThreadSwitches flag. Functions.a gets one of two codes,
                    // depending on the new state, before the flag is set. dataStoragePush then
                    // saves the user data.
                    boolean z = !ShortThreadSwitches.getInstance().isEnabled();
                    if (z) {
                        Functions.a("", 20378);
                    } else {
                        Functions.a("", 20374);
                    }
                    ShortThreadSwitches.getInstance().setEnabled(z);
                    UserDataStorageManager.getInstance().dataStoragePush();
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_CostPrice))) {
                    // This row only acts for flag 8635; for any other flag a tap opens nothing and
                    // only the closing step runs.
                    if (AppConfig.getFlag() == 8635) {
                        StockNavigator.openUrl(SettingFragment.this.getActivity(), "http://static.example/news/20200323/19.shtml", charSequence);
                    }
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_ContactUs))) {
                    // The page address ends with the numeric flag, so flag 8646 gives
                    // ".../lxwm/8646.html".
                    StockNavigator.openUrl(SettingFragment.this.getActivity(), "https://news.example/wap/news/intro/qsxx/lxwm/" + AppConfig.getFlag() + ".html", charSequence);
                } else if (charSequence.equals(resources.getString(R.string.DrawerSettingMenu_MoreEntrustWay))) {
                    StockNavigator.openUrl(SettingFragment.this.getActivity(), SettingFragment.this.getResources().getString(R.string.SystemSettingMenu_MoreEntrustWays_Url), charSequence);
                }
                // After every row except the theme row, MainScreen.a(1) is called, and only when
                // the host activity really is a MainScreen. Rows whose branch opened nothing still
                // reach this step.
                if ((SettingFragment.this.getActivity() instanceof MainScreen) && !charSequence.equals(resources.getString(R.string.DrawerSettingMenu_ChangeLook))) {
                    ((MainScreen) SettingFragment.this.getActivity()).a(1);
                }
            }
        });
        // Runs last, because it needs the phone views found above.
        onLoadingEnd();
        return this.rootView;
    }

    /**
     * Loads the title array once and reuses it; the first call needs the fragment to be attached
     * so getResources works.
     */
    private String[] getMenuTitles() {
        if (this.menuTitles == null) {
            this.menuTitles = getResources().getStringArray(R.array.DrawerSettingMenu);
        }
        return this.menuTitles;
    }

    /**
     * Restyles the header, background, list selector, dividers and version text for the given
     * theme. Setting icon to null before notifyDataSetChanged makes the next getView rebuild the
     * icon table with that theme's drawables. Any other enum value leaves the views as they are.
     */
    @Override
    public void setActivityCallback(LookFace lookFace) {
        switch (lookFace) {
            case BLACK:
                this.layTitle.setBackgroundResource(R.drawable.menu_bg_black);
                this.layTitle1.setBackgroundResource(R.drawable.menu_bg_black);
                this.rootView.setBackgroundColor(-15064016);
                this.imgText.setImageResource(R.drawable.left_menu_black);
                this.listviewFunc.setSelector(R.drawable.main_left_item_bg_white);
                this.deliver1.setBackgroundResource(R.color.theme_black_main_screen_left_deliver1);
                this.deliver2.setBackgroundResource(R.color.theme_black_main_screen_left_deliver2);
                this.versionText.setTextColor(Color.parseColor("#a4a4a4"));
                this.versionText1.setTextColor(Color.parseColor("#a4a4a4"));
                this.icon = null;
                this.adapter.notifyDataSetChanged();
                return;
            case WHITE:
                this.layTitle.setBackgroundResource(R.drawable.menu_bg);
                this.layTitle1.setBackgroundResource(R.drawable.menu_bg);
                this.rootView.setBackgroundColor(getResources().getColor(R.color.white));
                this.imgText.setImageResource(R.drawable.left_menu_white);
                this.listviewFunc.setSelector(R.drawable.main_left_item_bg_white);
                this.deliver1.setBackgroundResource(R.color.theme_white_main_screen_left_deliver1);
                this.deliver2.setBackgroundResource(R.color.theme_white_main_screen_left_deliver2);
                this.versionText.setTextColor(Color.parseColor("#f9f9f9"));
                this.versionText1.setTextColor(Color.parseColor("#f9f9f9"));
                this.icon = null;
                this.adapter.notifyDataSetChanged();
                return;
            default:
                return;
        }
    }

    /**
     * Adapter with one row per menu title; the item is the title string and the item id is the
     * position.
     */
    final class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SettingFragment.this.getMenuTitles().length;
        }

        @Override
        public Object getItem(int i) {
            return SettingFragment.this.getMenuTitles()[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles row views through a MenuItemHolder stored as the view's tag, so the child
         * lookups happen only when a new row is inflated.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            MenuItemHolder menuItemHolder;
            if (view == null) {
                view = SettingFragment.this.inflater.inflate(R.layout.homemenu_func_layout, (ViewGroup) null);
                menuItemHolder = new MenuItemHolder();
                menuItemHolder.title = (TextView) view.findViewById(R.id.tv);
                menuItemHolder.icon = (ImageView) view.findViewById(R.id.img);
                menuItemHolder.arrow = (ImageView) view.findViewById(R.id.img_arrow);
                menuItemHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                menuItemHolder.divider = view.findViewById(R.id.deliver3);
                view.setTag(menuItemHolder);
            } else {
                menuItemHolder = (MenuItemHolder) view.getTag();
            }
            // The title is set from the cached array at this position; the click handler later
            // reads this same text to decide the action.
            menuItemHolder.title.setText(SettingFragment.this.getMenuTitles()[i]);
            // The icon table is built once per theme and cleared when the theme changes
            if (SettingFragment.this.icon == null) {
                String[] menuTitles = SettingFragment.this.getMenuTitles();
                SettingFragment.this.icon = new int[menuTitles.length];
                // Any theme other than WHITE, including null, uses the dark icon set. A title that
                // matches no branch keeps the default 0 in its slot.
                if (SettingFragment.this.activityCallback == null || SettingFragment.this.activityCallback != LookFace.WHITE) {
                    for (int i2 = 0; i2 < menuTitles.length; i2++) {
                        if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
                            SettingFragment.this.icon[i2] = R.drawable.kfrx;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) {
                            SettingFragment.this.icon[i2] = R.drawable.yjsz;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_MyMessage))) {
                            SettingFragment.this.icon[i2] = R.drawable.wdxx;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets))) {
                            SettingFragment.this.icon[i2] = R.drawable.yywd;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_SystemSetting))) {
                            SettingFragment.this.icon[i2] = R.drawable.xtsz;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
                            SettingFragment.this.icon[i2] = R.drawable.hf;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) {
                            SettingFragment.this.icon[i2] = R.drawable.open_account;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_OnlineService))) {
                            SettingFragment.this.icon[i2] = R.drawable.zxkf;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) {
                            SettingFragment.this.icon[i2] = R.drawable.ow_black;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {
                            SettingFragment.this.icon[i2] = R.drawable.fjyyb;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) {
                            SettingFragment.this.icon[i2] = R.drawable.zygg;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_CommonProblem))) {
                            SettingFragment.this.icon[i2] = R.drawable.cjwt;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_RiskWarning))) {
                            SettingFragment.this.icon[i2] = R.drawable.fxts;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_Disclaimer))) {
                            SettingFragment.this.icon[i2] = R.drawable.mzsm;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) {
                            SettingFragment.this.icon[i2] = R.drawable.wt;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_AccountManagement))) {
                            SettingFragment.this.icon[i2] = R.drawable.am;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall))) {
                            SettingFragment.this.icon[i2] = R.drawable.sc;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_SuggesttionFeedback))) {
                            SettingFragment.this.icon[i2] = R.drawable.yjfk_black;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_LargeSwitch))) {
                            SettingFragment.this.icon[i2] = R.drawable.dazi_black;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ShortWizard))) {
                            SettingFragment.this.icon[i2] = R.drawable.dxjl_black;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_CostPrice))) {
                            SettingFragment.this.icon[i2] = R.drawable.costprice_black;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ContactUs))) {
                            SettingFragment.this.icon[i2] = R.drawable.contact_us;
                        } else if (menuTitles[i2].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_MoreEntrustWay))) {
                            SettingFragment.this.icon[i2] = R.drawable.more_wt_way;
                        }
                    }
                } else {
                    for (int i3 = 0; i3 < menuTitles.length; i3++) {
                        if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
                            SettingFragment.this.icon[i3] = R.drawable.kfrx_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings))) {
                            SettingFragment.this.icon[i3] = R.drawable.yjsz_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_MyMessage))) {
                            SettingFragment.this.icon[i3] = R.drawable.wdxx_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets))) {
                            SettingFragment.this.icon[i3] = R.drawable.yywd_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_SystemSetting))) {
                            SettingFragment.this.icon[i3] = R.drawable.xtsz_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
                            SettingFragment.this.icon[i3] = R.drawable.hf_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_OpenAccount))) {
                            SettingFragment.this.icon[i3] = R.drawable.open_account_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_OnlineService))) {
                            SettingFragment.this.icon[i3] = R.drawable.zxkf_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_CompanyProfile))) {
                            SettingFragment.this.icon[i3] = R.drawable.ow_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_NearbyBusinessOutlets))) {
                            SettingFragment.this.icon[i3] = R.drawable.fjyyb_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ImportantNotice))) {
                            SettingFragment.this.icon[i3] = R.drawable.zygg_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_CommonProblem))) {
                            SettingFragment.this.icon[i3] = R.drawable.cjwt_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_RiskWarning))) {
                            SettingFragment.this.icon[i3] = R.drawable.fxts_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_Disclaimer))) {
                            SettingFragment.this.icon[i3] = R.drawable.mzsm_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_OnlineBusinessHall))) {
                            SettingFragment.this.icon[i3] = R.drawable.wt_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_AccountManagement))) {
                            SettingFragment.this.icon[i3] = R.drawable.am_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_Shopping_Mall))) {
                            SettingFragment.this.icon[i3] = R.drawable.sc_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_SuggesttionFeedback))) {
                            SettingFragment.this.icon[i3] = R.drawable.yjfk_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_LargeSwitch))) {
                            SettingFragment.this.icon[i3] = R.drawable.dazi_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ShortWizard))) {
                            SettingFragment.this.icon[i3] = R.drawable.dxjl_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_CostPrice))) {
                            SettingFragment.this.icon[i3] = R.drawable.costprice_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ContactUs))) {
                            SettingFragment.this.icon[i3] = R.drawable.contact_us_white;
                        } else if (menuTitles[i3].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_MoreEntrustWay))) {
                            SettingFragment.this.icon[i3] = R.drawable.more_wt_way_white;
                        }
                    }
                }
            }
            // A position outside the icon array falls back to R.drawable.icon; otherwise the table
            // entry is used.
            int iconRes = (i < 0 || i >= SettingFragment.this.icon.length) ? R.drawable.icon : SettingFragment.this.icon[i];
            menuItemHolder.icon.setImageResource(iconRes);
            // The arrow image is hidden on every row.
            menuItemHolder.arrow.setVisibility(8);
            // Row colors follow the current theme. Any value other than BLACK or WHITE leaves a
            // recycled view with whatever styling it had before.
            switch (SettingFragment.this.activityCallback) {
                case BLACK:
                    menuItemHolder.divider.setBackgroundColor(-14404792);
                    menuItemHolder.title.setTextColor(-6776936);
                    view.setBackgroundResource(R.drawable.left_selector_black);
                    break;
                case WHITE:
                    menuItemHolder.divider.setBackgroundColor(-13347456);
                    menuItemHolder.title.setTextColor(-13421773);
                    view.setBackgroundResource(R.drawable.bg_white);
                    break;
                default:
                    break;
            }
            // The theme row shows a checkbox that is checked when the global lookFace is BLACK.
            if (SettingFragment.this.getMenuTitles()[i].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ChangeLook))) {
                menuItemHolder.checkBox.setVisibility(0);
                if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
                    menuItemHolder.checkBox.setChecked(true);
                } else {
                    menuItemHolder.checkBox.setChecked(false);
                }
                // A new listener is set on each bind and replaces the one left on the recycled
                // view.
                menuItemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                        AppDatabase databaseInstance = AppDatabase.getInstance();
                        // isPressed is true only for a user touch, not for setChecked during
                        // binding. So only a touch changes the theme, while the sync, notify and
                        // restyle steps below run on every change.
                        if (compoundButton.isPressed()) {
                            // The theme changes only when the checkbox state and the current theme
                            // disagree, so a repeated event does not flip it back. The mapping is
                            // checked for BLACK (stored 0) and unchecked for WHITE (stored 1).
                            if (z && SettingFragment.this.activityCallback == LookFace.WHITE) {
                                AppConfig2.getInstance().lookFace = LookFace.BLACK;
                                databaseInstance.saveInt("dzh_look_face", 0);
                                databaseInstance.releaseResources();
                                SettingFragment.this.activityCallback = LookFace.BLACK;
                            } else if (!z && SettingFragment.this.activityCallback == LookFace.BLACK) {
                                AppConfig2.getInstance().lookFace = LookFace.WHITE;
                                databaseInstance.saveInt("dzh_look_face", 1);
                                databaseInstance.releaseResources();
                                SettingFragment.this.activityCallback = LookFace.WHITE;
                            }
                        }
                        SettingFragment.this.syncActivityState();
                        if (SettingFragment.this.themeCallback != null) {
                            SettingFragment.this.themeCallback.onThemeChanged();
                        }
                        SettingFragment settingFragment = SettingFragment.this;
                        settingFragment.setActivityCallback(settingFragment.activityCallback);
                        if (SettingFragment.this.activityCallback == LookFace.BLACK) {
                            StatusBarUtil.setStatusBarColor(SettingFragment.this.getActivity(), SettingFragment.this.getResources().getColor(R.color.theme_black_head_bg_color));
                        } else {
                            StatusBarUtil.setStatusBarColor(SettingFragment.this.getActivity(), SettingFragment.this.getResources().getColor(R.color.theme_white_head_bg_color));
                        }
                    }
                });
            } else if (SettingFragment.this.getMenuTitles()[i].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_LargeSwitch))) {
                // The large-font row is checked whenever screenMode is anything other than NORMAL.
                menuItemHolder.checkBox.setVisibility(0);
                if (AppConfig2.getInstance().screenMode == ScreenMode.NORMAL) {
                    menuItemHolder.checkBox.setChecked(false);
                } else {
                    menuItemHolder.checkBox.setChecked(true);
                }
                menuItemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                        AppDatabase databaseInstance = AppDatabase.getInstance();
                        // Changes the mode only on a touch and only when the checkbox state and
                        // screenCallback disagree: checked moves NORMAL to LARGE (stored 1), and
                        // unchecked moves LARGE to NORMAL (stored 0).
                        if (compoundButton.isPressed()) {
                            if (z && SettingFragment.this.screenCallback == ScreenMode.NORMAL) {
                                AppConfig2.getInstance().screenMode = ScreenMode.LARGE;
                                databaseInstance.saveInt("dzh_type_face", 1);
                                databaseInstance.releaseResources();
                                SettingFragment.this.screenCallback = ScreenMode.LARGE;
                            } else if (!z && SettingFragment.this.screenCallback == ScreenMode.LARGE) {
                                AppConfig2.getInstance().screenMode = ScreenMode.NORMAL;
                                databaseInstance.saveInt("dzh_type_face", 0);
                                databaseInstance.releaseResources();
                                SettingFragment.this.screenCallback = ScreenMode.NORMAL;
                            }
                        }
                        // Sync, fontCallback and setScreenCallback run on every change, even one
                        // made while binding.
                        SettingFragment.this.syncScreenState();
                        if (SettingFragment.this.fontCallback != null) {
                            SettingFragment.this.fontCallback.onFontChanged();
                        }
                        SettingFragment settingFragment = SettingFragment.this;
                        settingFragment.setScreenCallback(settingFragment.screenCallback);
                    }
                });
            } else if (SettingFragment.this.getMenuTitles()[i].equals(SettingFragment.this.getResources().getString(R.string.DrawerSettingMenu_ShortWizard))) {
                // The short-wizard row mirrors ShortThreadSwitches.isEnabled() in its checkbox.
                menuItemHolder.checkBox.setVisibility(0);
                if (ShortThreadSwitches.getInstance().isEnabled()) {
                    menuItemHolder.checkBox.setChecked(true);
                } else {
                    menuItemHolder.checkBox.setChecked(false);
                }
                menuItemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                        // The flag is written and pushed to storage only on a touch and only when
                        // it differs from the checkbox state. wizardCallback is called on every
                        // change, pressed or not.
                        if (compoundButton.isPressed()) {
                            boolean isEnabled = ShortThreadSwitches.getInstance().isEnabled();
                            if (z && !isEnabled) {
                                ShortThreadSwitches.getInstance().setEnabled(true);
                            } else if (!z && isEnabled) {
                                ShortThreadSwitches.getInstance().setEnabled(false);
                            }
                            UserDataStorageManager.getInstance().dataStoragePush();
                        }
                        if (SettingFragment.this.wizardCallback != null) {
                            SettingFragment.this.wizardCallback.onRefresh();
                        }
                    }
                });
            } else {
                // Hiding the checkbox matters because a recycled view may still carry a visible
                // checkbox from one of the toggle rows.
                menuItemHolder.checkBox.setVisibility(8);
            }
            return view;
        }
    }

    /**
     * Holds the child views of one row so getView can rebind a recycled view without looking them
     * up again.
     */
    final class MenuItemHolder {
        ImageView arrow;
        CheckBox checkBox;
        View divider;
        ImageView icon;
        TextView title;
    }
}
