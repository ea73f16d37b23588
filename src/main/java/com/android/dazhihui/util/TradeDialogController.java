package com.android.dazhihui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.query.PendingQuery;
import com.android.dazhihui.ui.delegate.model.task.QueryCallback;
import com.android.dazhihui.ui.delegate.model.query.QueryHelper;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessResponseHandler;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.PhoneVerifier;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TradeDialogController
        implements ResponseListener, PhoneVerifier.VerifyCallback {

    private static String responseJson;

    public static String[] statusFlags;

    public static int savedIndex = -1;
    public static int savedType = -1;
    public static boolean browserOpened = false;

    private Runnable countdownTask;
    private int countdownStep = 1000;
    int countdownMillis;
    private CountdownHandler countdownHandler;

    private String confirmLabel;
    private String cancelLabel;
    ResultCallback callback;
    private String pendingAction = null;

    private TradeRequest2 riskRequest;
    private TradeRequest2 signQueryRequest;
    private TradeRequest2 signConfirmRequest;

    public boolean processing;

    BaseFragment fragment;
    Hashtable<String, String> signInfo;
    Hashtable<String, String> signInfoAlt;

    static BaseDialog currentDialog;

    public static void reset() {
        savedIndex = -1;
        savedType = -1;
        browserOpened = false;
    }

    private TradeDialogController() {
    }

    public TradeDialogController(ResultCallback callback) {
        this.callback = callback;
    }

    public final void showDialogForType(final int index, final Activity activity, BaseFragment fragment) {
        if (index >= TradeLoginInfoScreen.accountRecords.length)
            return;
        String status = TradeLoginInfoScreen.accountRecords[index][1];
        String message = TradeLoginInfoScreen.accountRecords[index][0];
        processing = true;
        String timeField = statusFlags[index];
        if (TextUtils.isEmpty(timeField)) {
            timeField = "0";
        }
        final int seconds = Functions.parseInt(timeField);
        if (status.equals("0")) {
            showConfirmDialog(activity, message, seconds, new OnConfirmAction() {
                @Override
                public final void onAction() {
                    TradeSession.clearSession();
                    AccountLoginManager.getInstance().reset();
                    TradeSession.backToLogin(activity);
                }
            });
            return;
        }
        if (status.equals("1")) {
            showOptionDialog(activity, message, seconds, "修改密码", new OnConfirmAction() {
                @Override
                public final void onAction() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(activity, AccountPass.class);
                    bundle.putInt("type", 0);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
            return;
        }
        if (status.equals("2")) {
            if (TradeLoginInfoScreen.hasSignedAgreement) {
                currentDialog = new BaseDialog();
                currentDialog.content = message;
                currentDialog.setTitle("信息提示");
                confirmLabel = "现在测评";
                if (AppConfig.getFlag() == 8638 && TradeSession.accountType == 1) {
                    confirmLabel = "马上重新评估";
                }
                cancelLabel = "退出委托";
                if (AppConfig.isRiskTestEnabled()) {
                    currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            if (countdownMillis < 0 || seconds <= 0) {
                                processing = false;
                                TradeSession.openTrade(activity, TradeSession.tradeType, null, 2);
                            } else {
                                currentDialog.keepOpenOnce();
                            }
                        }
                    });
                }
                if (AppConfig.getFlag() != 8638) {
                    currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            if (countdownMillis < 0 || seconds <= 0) {
                                processing = false;
                                TradeSession.clearSession();
                                AccountLoginManager.getInstance().reset();
                                TradeSession.backToLogin(activity);
                            } else {
                                currentDialog.keepOpenOnce();
                            }
                        }
                    });
                }
                if (seconds > 0) {
                    countdownHandler = new CountdownHandler(currentDialog);
                    startCountdown(seconds);
                }
                currentDialog.setCancelable(false);
                currentDialog.showIfAttached(activity);
                return;
            }
            if (AppConfig.isRiskTestEnabled()) {
                if (AppConfig.getFlag() == 8638) {
                    if (TradeSession.accountType == 1) {
                        confirmLabel = "马上重新评估";
                    } else {
                        confirmLabel = "现在测评";
                    }
                } else {
                    confirmLabel = "风险测评";
                }
                showOptionDialog(activity, message, seconds, confirmLabel, new OnConfirmAction() {
                    @Override
                    public final void onAction() {
                        TradeSession.openTrade(activity, TradeSession.tradeType, null, 2);
                    }
                });
            } else {
                showConfirmDialog(activity, message, seconds, null);
            }
            return;
        }
        if (status.equals("3")) {
            String[] parts = message.split(new StringBuilder("\\").append("\u0002").toString(), -1);
            currentDialog = new BaseDialog();
            currentDialog.content = parts[0];
            currentDialog.setTitle("信息提示");
            final boolean riskTestEnabled = AppConfig.isRiskTestEnabled();
            if (riskTestEnabled) {
                confirmLabel = "自行测评";
                cancelLabel = "认可测评";
            } else {
                confirmLabel = "认可测评";
                cancelLabel = "取消";
            }
            currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    if (countdownMillis < 0 || seconds <= 0) {
                        processing = false;
                        if (riskTestEnabled) {
                            TradeSession.openTrade(activity, TradeSession.tradeType, null, 2);
                        } else {
                            requestRiskStatus();
                        }
                    } else {
                        currentDialog.keepOpenOnce();
                    }
                }
            });
            currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    if (countdownMillis < 0 || seconds <= 0) {
                        processing = false;
                        if (riskTestEnabled) {
                            requestRiskStatus();
                        } else {
                            callback.onFinished();
                        }
                    } else {
                        currentDialog.keepOpenOnce();
                    }
                }
            });
            if (seconds > 0) {
                countdownHandler = new CountdownHandler(currentDialog);
                startCountdown(seconds);
            }
            currentDialog.setCancelable(false);
            currentDialog.showIfAttached(activity);
            return;
        }
        if (status.equals("4")) {
            showConfirmDialog(activity, message, seconds, null);
            return;
        }
        if (status.equals("5")) {
            currentDialog = new BaseDialog();
            currentDialog.content = message;
            currentDialog.setTitle("信息提示");
            confirmLabel = "签署";
            cancelLabel = "取消";
            this.fragment = fragment;
            currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    if (countdownMillis < 0 || seconds <= 0) {
                        processing = false;
                        requestSignInfo("0", 0);
                    } else {
                        currentDialog.keepOpenOnce();
                    }
                }
            });
            currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    if (countdownMillis < 0 || seconds <= 0) {
                        processing = false;
                        callback.onFinished();
                    } else {
                        currentDialog.keepOpenOnce();
                    }
                }
            });
            if (seconds > 0) {
                countdownHandler = new CountdownHandler(currentDialog);
                startCountdown(seconds);
            }
            currentDialog.setCancelable(false);
            currentDialog.showIfAttached(activity);
            return;
        }
        if (status.equals("6")) {
            showOptionDialog(activity, message, seconds, "风险测评", new OnConfirmAction() {
                @Override
                public final void onAction() {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (AppConfig.isNewAppropriateness()) {
                        TradeSession.openTrade(activity, TradeSession.tradeType, null, 2);
                    } else {
                        intent.setClass(activity, RiskEvaluationNew.class);
                        bundle.putInt("type", 1);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                }
            });
            return;
        }
        if (status.equals("7")) {
            currentDialog = new BaseDialog();
            currentDialog.content = message;
            currentDialog.setTitle("信息提示");
            cancelLabel = "确认";
            if (AppConfig.getFlag() == 8617) {
                currentDialog.setConfirmButton("确认", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (countdownMillis < 0 || seconds <= 0) {
                            processing = false;
                            showLoading(activity);
                            AppropriatenessResponseHandler handler = new AppropriatenessResponseHandler();
                            PendingQuery pending;
                            if (!TradeSession.isLoggedIn()) {
                                pending = handler.listenerHolder;
                            } else {
                                TradeResult result = TradeSession.createRequest("22010").put("1026", "1").put("9006", "").put("2315", "0");
                                result.put("1800", "");
                                Packet2[] packets = {new Packet2(result.getBytes())};
                                handler.request = new TradeRequest2(packets);
                                handler.request.setListener(handler);
                                NetworkManager.getInstance().send(handler.request);
                                pending = handler.listenerHolder;
                            }
                            pending.listener = new QueryCallback() {
                                @Override
                                public final void onResult(Object o) {
                                    TradeResult result = (TradeResult) o;
                                    hideLoading(activity);
                                    if (AppContext.getInstance().getCurrentActivity() != null && !AppContext.getInstance().getCurrentActivity().isFinishing()) {
                                        String message = !result.isSuccess() ? result.getHeader("21009") : result.getString(0, "1208");
                                        BaseDialog dialog = new BaseDialog();
                                        dialog.setTitle("提示");
                                        dialog.content = message;
                                        dialog.setConfirmButton("确定", null);
                                        dialog.showIfAttached(activity);
                                    }
                                    QueryHelper.release(pending);
                                }

                                @Override
                                public final void handleResponse(RequestHandle handle, Response response) {
                                }

                                @Override
                                public final void netException(RequestHandle handle, Exception exception) {
                                    hideLoading(activity);
                                    currentDialog.setCancelable(false);
                                    currentDialog.showIfAttached(activity);
                                    QueryHelper.release(pending);
                                }

                                @Override
                                public final void handleTimeout(RequestHandle handle) {
                                    hideLoading(activity);
                                    currentDialog.setCancelable(false);
                                    currentDialog.showIfAttached(activity);
                                    QueryHelper.release(pending);
                                }
                            };
                        } else {
                            currentDialog.keepOpenOnce();
                        }
                    }
                });
            } else if (AppConfig.getFlag() != 8679 && AppConfig.isRiskTestEnabled()) {
                confirmLabel = "重新测评";
                if (AppConfig.getFlag() == 8627) {
                    confirmLabel = "不确认";
                }
                if (AppConfig.getFlag() == 8635) {
                    cancelLabel = activity.getResources().getString(R.string.confirm);
                    confirmLabel = "去测评";
                }
                currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (countdownMillis < 0 || seconds <= 0) {
                            processing = false;
                            if (AppConfig.getFlag() == 8627) {
                                callback.onFinished();
                            } else {
                                AppropriatenessManager.getInstance().queryProduct("2");
                                TradeSession.openTrade(activity, TradeSession.tradeType, null, 2);
                            }
                        } else {
                            currentDialog.keepOpenOnce();
                        }
                    }
                });
                currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (countdownMillis < 0 || seconds <= 0) {
                            processing = false;
                            AppropriatenessManager.getInstance().queryProduct("1");
                            callback.onFinished();
                        } else {
                            currentDialog.keepOpenOnce();
                        }
                    }
                });
            } else {
                confirmLabel = "拒绝";
                currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (countdownMillis < 0 || seconds <= 0) {
                            processing = false;
                            AppropriatenessManager.getInstance().queryProduct("2");
                            callback.onFinished();
                        } else {
                            currentDialog.keepOpenOnce();
                        }
                    }
                });
                currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (countdownMillis < 0 || seconds <= 0) {
                            processing = false;
                            AppropriatenessManager.getInstance().queryProduct("1");
                            callback.onFinished();
                        } else {
                            currentDialog.keepOpenOnce();
                        }
                    }
                });
            }
            if (seconds > 0) {
                countdownHandler = new CountdownHandler(currentDialog);
                startCountdown(seconds);
            }
            currentDialog.setCancelable(false);
            currentDialog.showIfAttached(activity);
            return;
        }
        if (status.equals("8")) {
            String[] parts = message.split(new StringBuilder("\\").append("\u0002").toString(), -1);
            if (parts.length > 2 && parts[2].trim().equals("1")) {
                showJumpDialog(activity, message, seconds, true);
            } else {
                showJumpDialog(activity, message, seconds, false);
            }
            return;
        }
        if (status.equals("9")) {
            String[] parts = message.split(new StringBuilder("\\").append("\u0002").toString(), -1);
            currentDialog = new BaseDialog();
            currentDialog.content = parts[0];
            currentDialog.setTitle("信息提示");
            if (parts.length > 1 && parts[1].equals("8") && AppConfig.getFlag() == 8631) {
                confirmLabel = "前往签署";
                cancelLabel = "不签署";
                currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (countdownMillis < 0 || seconds <= 0) {
                            processing = false;
                            if (parts.length == 5) {
                                AppropriatenessManager.getInstance().showTipDialog(activity, Functions.safeString(parts[1]), Functions.safeString(parts[2]), Functions.safeString(parts[3]), Functions.safeString(parts[4]));
                            } else {
                                String[] padded = new String[4];
                                for (int i = 0; i < 4; i++) {
                                    padded[i] = "";
                                }
                                System.arraycopy(parts, 1, padded, 0, parts.length - 1);
                                AppropriatenessManager.getInstance().showTipDialog(activity, Functions.safeString(padded[0]), Functions.safeString(padded[1]), Functions.safeString(padded[2]), Functions.safeString(padded[3]));
                            }
                            callback.onFinished();
                        } else {
                            currentDialog.keepOpenOnce();
                        }
                    }
                });
                currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (countdownMillis < 0 || seconds <= 0) {
                            processing = false;
                            callback.onFinished();
                        } else {
                            currentDialog.keepOpenOnce();
                        }
                    }
                });
            } else {
                confirmLabel = "确定";
                cancelLabel = "取消";
                if (AppConfig.getFlag() == 8682) {
                    confirmLabel = "确认";
                }
                currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (countdownMillis < 0 || seconds <= 0) {
                            processing = false;
                            if (parts.length == 5) {
                                AppropriatenessManager.getInstance().submitDecision(Functions.safeString(parts[1]), Functions.safeString(parts[2]), Functions.safeString(parts[3]), Functions.safeString(parts[4]), null);
                                callback.onFinished();
                            } else {
                                String[] padded = new String[4];
                                for (int i = 0; i < 4; i++) {
                                    padded[i] = "";
                                }
                                System.arraycopy(parts, 1, padded, 0, parts.length - 1);
                                AppropriatenessManager.getInstance().submitDecision(Functions.safeString(padded[0]), Functions.safeString(padded[1]), Functions.safeString(padded[2]), Functions.safeString(padded[3]), null);
                                callback.onFinished();
                            }
                        } else {
                            currentDialog.keepOpenOnce();
                        }
                    }
                });
                if (AppConfig.getFlag() != 8665 && AppConfig.getFlag() != 8682) {
                    currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            if (countdownMillis < 0 || seconds <= 0) {
                                processing = false;
                                callback.onFinished();
                            } else {
                                currentDialog.keepOpenOnce();
                            }
                        }
                    });
                }
            }
            if (seconds > 0) {
                countdownHandler = new CountdownHandler(currentDialog);
                startCountdown(seconds);
            }
            currentDialog.setCancelable(false);
            currentDialog.showIfAttached(activity);
            return;
        }
        if (status.equals("10")) {
            if (AppConfig.getFlag() == 8634) {
                currentDialog = new BaseDialog();
                currentDialog.setTitle("新开户自主回访");
                currentDialog.content = message;
                currentDialog.setConfirmButton("现在就去", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        processing = false;
                        TradeSession.openTrade(activity, TradeSession.tradeType, null, 8);
                    }
                });
                currentDialog.setCancelButton("以后再说", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        processing = false;
                        callback.onFinished();
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.showIfAttached(activity);
            } else {
                currentDialog = new BaseDialog();
                currentDialog.setTitle("新开户自主回访");
                currentDialog.content = message;
                currentDialog.setConfirmButton("办理", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        processing = false;
                        TradeSession.openTrade(activity, TradeSession.tradeType, null, 8);
                    }
                });
                currentDialog.setCancelButton("取消", new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        processing = false;
                        TradeSession.clearSession();
                        AccountLoginManager.getInstance().reset();
                        TradeSession.backToLogin(activity);
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.showIfAttached(activity);
            }
        } else if (status.equals("11")) {
            String[] parts = message.split(new StringBuilder("\\").append("\u0002").toString(), -1);
            String firstPart = parts.length > 1 ? parts[0] : message;
            final String secondPart = parts.length > 1 ? parts[1] : "";
            currentDialog = new BaseDialog();
            currentDialog.setTitle("温馨提示");
            currentDialog.content = firstPart;
            currentDialog.setConfirmButton("拨打", new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    processing = false;
                    BaseActivity baseActivity = (BaseActivity) activity;
                    PermissionRequester.PermissionCallback permissionCallback = new PermissionRequester.PermissionCallback() {
                        @Override
                        public final void onGranted(boolean granted, int requestCode) {
                            Intent intent = new Intent("android.intent.action.CALL", Uri.parse(new StringBuilder("tel:").append(secondPart).toString()));
                            baseActivity.startActivity(intent);
                        }

                        @Override
                        public final void onDenied(List<String> list) {
                            baseActivity.getPermissionUtil().buildRationaleDialog(list, true);
                        }
                    };
                    baseActivity.setPermissionUtil(new PermissionRequester(baseActivity, new String[]{"android.permission.CALL_PHONE"}, permissionCallback));
                    baseActivity.getPermissionUtil().requestPermissions();
                }
            });
            currentDialog.setCancelButton("取消", new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    processing = false;
                }
            });
            currentDialog.setCancelable(false);
            currentDialog.showIfAttached(activity);
        } else if (status.equals("13")) {
            String[] parts = message.split(new StringBuilder("\\").append("\u0002").toString(), -1);
            if ((parts.length < 3 || !parts[2].equals("2")) && AppConfig.getFlag() == 8628 && !recordSignPrompt()) {
                this.callback.onFinished();
            } else {
                String[] parts1 = message.split(new StringBuilder("\\").append("\u0002").toString(), -1);
                String firstPart = parts1.length > 1 ? parts1[0] : message;
                final String secondPart = parts1.length > 1 ? parts1[1] : "";
                currentDialog = new BaseDialog();
                currentDialog.setTitle("提示");
                currentDialog.content = firstPart;
                String confirmText;
                String cancelText;
                if (AppConfig.getFlag() == 8662) {
                    confirmText = activity.getResources().getString(R.string.confirm);
                    cancelText = activity.getResources().getString(R.string.cancel);
                } else if (parts1.length >= 3 && parts1[2].equals("2")) {
                    confirmText = "去开通";
                    cancelText = "知道了";
                } else {
                    confirmText = "立即完善";
                    cancelText = "知道了";
                }
                currentDialog.setConfirmButton(confirmText, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        TradeSession.openTrade(activity, 1, null, 33);
                        processing = false;
                    }
                });
                if (!"1".equals(secondPart)) {
                    currentDialog.setCancelButton(cancelText, new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            processing = false;
                            callback.onFinished();
                        }
                    });
                }
                currentDialog.setCancelable(false);
                currentDialog.showIfAttached(activity);
            }
        } else {
            callback.onFinished();
        }
    }

    // Stores one "account:type:date" entry per account; returns false if the prompt was already shown on that date.
    private static boolean recordSignPrompt() {
        String nowStr = TradeSession.getDateString(0);
        String key = new StringBuilder().append(TradeConstants.currentAccount).append(":").append(TradeSession.accountType).append(":").append(nowStr).toString();
        boolean display = true;
        boolean handled = false;
        String storedData = AccountCache.signPromptRecords;
        if (storedData == null) {
            AccountCache.signPromptRecords = new String();
        } else {
            String[] entries = AccountCache.signPromptRecords.split(",");
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    String[] fields = entries[i].split(":");
                    if (fields != null && fields.length == 3 && fields[0].equals(TradeConstants.currentAccount) && fields[1].equals("" + TradeSession.accountType)) {
                        if (fields[2].equals(nowStr)) {
                            display = false;
                        } else {
                            AccountCache.signPromptRecords = AccountCache.signPromptRecords.replace(entries[i], key);
                        }
                        handled = true;
                    }
                }
            }
        }
        if (!handled) {
            AccountCache.signPromptRecords += key + ",";
        }
        AccountCache.getInstance().save(60);
        return display;
    }

    public final void showPendingMessage(final Activity activity, final int index, final BaseFragment fragment) {
        String pendingMessage = TradeLoginInfoScreen.lastSignType;
        if (!TextUtils.isEmpty(pendingMessage)) {
            TradeLoginInfoScreen.lastSignType = null;
            String[] parts = pendingMessage.split(new StringBuilder("\\").append("\u0002").toString(), -1);
            String type = "";
            String text = "";
            String url = "";
            String title = "";
            if (parts.length > 0) {
                type = parts[0];
            }
            if (parts.length > 1) {
                text = parts[1];
            }
            if (parts.length > 2) {
                url = parts[2];
            }
            if (parts.length > 3) {
                title = parts[3];
            }
            if (type.equals("1")) {
                processing = true;
                LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_webview, null);
                final MyWebVeiw webView = (MyWebVeiw) layout.findViewById(R.id.webview);
                webView.loadUrl(url);
                currentDialog = new BaseDialog();
                currentDialog.customView = layout;
                currentDialog.setTitle(title);
                confirmLabel = "确定";
                currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        processing = false;
                        showDialogForType(index, activity, fragment);
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.showIfAttached(activity);
            } else if (type.equals("2")) {
                processing = true;
                currentDialog = new BaseDialog();
                currentDialog.content = text;
                currentDialog.setTitle(title);
                confirmLabel = "确定";
                currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        processing = false;
                        showDialogForType(index, activity, fragment);
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.showIfAttached(activity);
            } else if (type.equals("3")) {
                processing = true;
                final String link = url;
                currentDialog = new BaseDialog();
                currentDialog.content = text;
                currentDialog.setTitle(title);
                confirmLabel = "跳转";
                cancelLabel = "取消";
                currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        if (TextUtils.isEmpty(link)) {
                            Toast.makeText(activity, "跳转链接不存在", Toast.LENGTH_SHORT).show();
                            processing = false;
                            currentDialog.keepOpenOnce();
                        } else {
                            processing = false;
                            browserOpened = true;
                            Intent intent = new Intent(activity, BrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("nexturl", link);
                            bundle.putString("names", AppConfig.getQsName());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                });
                currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        processing = false;
                        showDialogForType(index, activity, fragment);
                    }
                });
                currentDialog.setCancelable(false);
                currentDialog.showIfAttached(activity);
            } else {
                showDialogForType(index, activity, fragment);
            }
        } else {
            showDialogForType(index, activity, fragment);
        }
    }

    // Ticks once per second, updating the confirm button until the countdown runs out.
    private void startCountdown(int seconds) {
        countdownMillis = seconds * 1000;
        if (countdownTask == null) {
            countdownTask = new Runnable() {
                @Override
                public final void run() {
                    if (countdownMillis >= 0) {
                        countdownHandler.sendEmptyMessage(countdownMillis / 1000);
                        countdownHandler.postDelayed(this, countdownStep);
                        countdownMillis -= countdownStep;
                    } else {
                        stopCountdown();
                    }
                }
            };
        }
        countdownHandler.postDelayed(countdownTask, 0);
    }

    public final void stopCountdown() {
        countdownHandler.removeCallbacks(countdownTask);
    }

    // Reads the per-entry countdown seconds on a background thread; with prefixed, slot 0 is reserved.
    public static void parseStatusJson(String statusJson, boolean prefixed) {
        responseJson = statusJson;
        if (TradeLoginInfoScreen.hasAccountRecords()) {
            new Thread() {
                @Override
                public final void run() {
                    statusFlags = new String[TradeLoginInfoScreen.accountRecords.length];
                    if (!TextUtils.isEmpty(responseJson)) {
                        try {
                            JSONArray jsonArray = new JSONObject(responseJson).getJSONObject("data").getJSONArray("11100");
                            if (prefixed) {
                                if (jsonArray.length() >= TradeLoginInfoScreen.accountRecords.length) {
                                    statusFlags = new String[jsonArray.length() + 1];
                                }
                            } else if (jsonArray.length() > TradeLoginInfoScreen.accountRecords.length) {
                                statusFlags = new String[jsonArray.length()];
                            }
                            boolean usePrefix = prefixed;
                            int index = 0;
                            if (usePrefix) {
                                statusFlags[0] = "0";
                                for (; index < jsonArray.length(); index++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                                    if (jsonObject.has("null")) {
                                        statusFlags[index + 1] = "0";
                                    } else if (jsonObject.has("second")) {
                                        statusFlags[index + 1] = jsonObject.getString("second");
                                    }
                                }
                                return;
                            }
                            for (; index < jsonArray.length(); index++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(index);
                                if (jsonObject.has("null")) {
                                    statusFlags[index] = "0";
                                } else if (jsonObject.has("second")) {
                                    statusFlags[index] = jsonObject.getString("second");
                                }
                            }
                            return;
                        } catch (JSONException e) {
                            Functions.logError();
                            return;
                        }
                    }
                }
            }.start();
        }
    }

    private void showConfirmDialog(Activity activity, String message, int seconds, OnConfirmAction action) {
        currentDialog = new BaseDialog();
        currentDialog.content = message;
        currentDialog.setTitle("信息提示");
        confirmLabel = "确定";
        currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                if (countdownMillis < 0 || seconds <= 0) {
                    processing = false;
                    if (action != null) {
                        action.onAction();
                    } else if (callback != null) {
                        callback.onFinished();
                    }
                } else {
                    currentDialog.keepOpenOnce();
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(currentDialog);
            startCountdown(seconds);
        }
        currentDialog.setCancelable(false);
        currentDialog.showIfAttached(activity);
    }

    private void showOptionDialog(Activity activity, String message, int seconds, String label, OnConfirmAction action) {
        currentDialog = new BaseDialog();
        currentDialog.content = message;
        currentDialog.setTitle("信息提示");
        confirmLabel = label;
        if (AppConfig.getFlag() == 8638) {
            if (TradeSession.accountType == 0) {
                cancelLabel = "稍后测评";
            } else {
                cancelLabel = "已知晓";
            }
        } else {
            cancelLabel = "取消";
        }
        currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                if (countdownMillis < 0 || seconds <= 0) {
                    processing = false;
                    if (action != null) {
                        action.onAction();
                    }
                } else {
                    currentDialog.keepOpenOnce();
                }
            }
        });
        currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                if (countdownMillis < 0 || seconds <= 0) {
                    processing = false;
                    callback.onFinished();
                } else {
                    currentDialog.keepOpenOnce();
                }
            }
        });
        if (seconds > 0) {
            countdownHandler = new CountdownHandler(currentDialog);
            startCountdown(seconds);
        }
        currentDialog.setCancelable(false);
        currentDialog.showIfAttached(activity);
    }

    private void showJumpDialog(Activity activity, String message, int seconds, boolean resetOnFinish) {
        String[] parts = message.split(new StringBuilder("\\").append("\u0002").toString(), -1);
        if (TextUtils.isEmpty(parts[0]) && AppConfig.getFlag() == 8638) {
            final MyWebVeiw webView;
            LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_webview, null);
            webView = (MyWebVeiw) layout.findViewById(R.id.webview);
            webView.loadUrl(parts[1]);
            currentDialog = new BaseDialog();
            currentDialog.customView = layout;
            currentDialog.setTitle("信息提示");
            currentDialog.setConfirmButton("马上重新评估", new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    processing = false;
                    TradeSession.openTrade(activity, TradeSession.tradeType, null, 2);
                }
            });
            currentDialog.setCancelButton("已知并确认", new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    processing = false;
                    if (resetOnFinish) {
                        TradeSession.clearSession();
                        AccountLoginManager.getInstance().reset();
                        TradeSession.backToLogin(activity);
                    } else {
                        callback.onFinished();
                    }
                }
            });
            currentDialog.setCancelable(false);
            currentDialog.showIfAttached(activity);
        } else {
            currentDialog = new BaseDialog();
            currentDialog.content = parts[0];
            currentDialog.setTitle("信息提示");
            if (AppConfig.getFlag() == 8682) {
                confirmLabel = "去测评";
            } else {
                confirmLabel = "跳转";
            }
            cancelLabel = "取消";
            currentDialog.setConfirmButton(confirmLabel, new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    if (countdownMillis < 0 || seconds <= 0) {
                        if (TextUtils.isEmpty(parts[1])) {
                            Toast.makeText(activity, "跳转链接不存在", Toast.LENGTH_SHORT).show();
                            processing = false;
                            if (resetOnFinish) {
                                TradeSession.clearSession();
                                AccountLoginManager.getInstance().reset();
                                TradeSession.backToLogin(activity);
                            } else {
                                callback.onFinished();
                            }
                        } else {
                            processing = false;
                            Intent intent = new Intent(activity, BrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("nexturl", parts[1]);
                            bundle.putString("names", AppConfig.getQsName());
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    } else {
                        currentDialog.keepOpenOnce();
                    }
                }
            });
            currentDialog.setCancelButton(cancelLabel, new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    if (countdownMillis < 0 || seconds <= 0) {
                        processing = false;
                        if (resetOnFinish) {
                            TradeSession.clearSession();
                            AccountLoginManager.getInstance().reset();
                            TradeSession.backToLogin(activity);
                        } else {
                            callback.onFinished();
                        }
                    } else {
                        currentDialog.keepOpenOnce();
                    }
                }
            });
            if (seconds > 0) {
                countdownHandler = new CountdownHandler(currentDialog);
                startCountdown(seconds);
            }
            currentDialog.setCancelable(false);
            currentDialog.showIfAttached(activity);
        }
    }

    final void requestRiskStatus() {
        String riskName = Functions.safeString(AppropriatenessMenu.riskName);
        TradeResult result = TradeSession.createRequest("12362").put("1322", riskName);
        Packet2[] packets = {new Packet2(result.getBytes())};
        this.riskRequest = new TradeRequest2(packets);
        this.riskRequest.setListener(this);
        NetworkManager.getInstance().send(this.riskRequest);
    }

    public final void requestSignInfo(String tag, int type) {
        TradeResult result = TradeSession.createRequest("12376").putInt("1026", type);
        Packet2[] packets = {new Packet2(result.getBytes())};
        this.signQueryRequest = new TradeRequest2(packets);
        this.signQueryRequest.setListener(this);
        this.signQueryRequest.extraData = tag;
        NetworkManager.getInstance().send(this.signQueryRequest);
    }

    @Override
    public final void handleResponse(RequestHandle handle, Response response) {
        Packet2 packet = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet, AppContext.getInstance().getCurrentActivity())) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (handle == riskRequest) {
                if (!result.isSuccess()) {
                    showMessage(result.getHeader("21009"));
                    return;
                }
                if (result.getRowCount() == 0) {
                    return;
                }
                showMessage(result.getString(0, "1208"));
            } else if (handle == signQueryRequest) {
                if (!result.isSuccess()) {
                    showMessage(result.getHeader("21009"));
                    return;
                }
                if (result.getRowCount() == 0) {
                    return;
                }
                String type = (String) handle.getData();
                int rowCount = result.getRowCount();
                if (type.equals("1")) {
                    if (rowCount > 0) {
                        Hashtable[] rows = result.rows;
                        if (rows != null && rows.length > 0) {
                            signInfo = rows[0];
                        }
                    }
                    int signed = result.getInt(0, "1863");
                    result.getString(0, "1864");
                    result.getString(0, "1865");
                    if (signed == 0) {
                        startElectronSign(signInfo);
                    }
                } else if (type.equals("0")) {
                    if (rowCount > 0) {
                        Hashtable[] rows = result.rows;
                        if (rows != null && rows.length > 0) {
                            signInfoAlt = rows[0];
                        }
                    }
                    int signed = result.getInt(0, "1863");
                    result.getString(0, "1864");
                    String confirmMessage = result.getString(0, "1865");
                    if (signed == 0) {
                        if (!confirmMessage.equals("您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！")) {
                            confirmMessage = "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！";
                        }
                        if (this.fragment != null) {
                            currentDialog = new BaseDialog();
                            currentDialog.setTitle("提示");
                            currentDialog.content = confirmMessage;
                            currentDialog.setConfirmButton("马上签署", new BaseDialog.DialogListener() {
                                @Override
                                public final void onListener() {
                                    if (type.equals("8")) {
                                        startElectronSign(signInfo);
                                    } else if (type.equals("0")) {
                                        startElectronSign(signInfoAlt);
                                    }
                                }
                            });
                            currentDialog.setCancelButton("稍后签署", new BaseDialog.DialogListener() {
                                @Override
                                public final void onListener() {
                                    if (callback != null) {
                                        callback.onFinished();
                                    }
                                }
                            });
                            currentDialog.setCancelable(false);
                            currentDialog.showIfAttached(fragment.getActivity());
                        }
                    } else if (signed == 1) {
                        requestSignInfo("1", 8);
                    }
                }
            } else if (handle == signConfirmRequest) {
                if (!result.isSuccess()) {
                    callback.onFinished();
                } else if (result.getRowCount() == 0) {
                    callback.onFinished();
                } else {
                    this.fragment = fragment;
                    final String names = result.getString(0, "1083");
                    final String url = result.getString(0, "6227");
                    currentDialog = new BaseDialog();
                    currentDialog.setTitle("信息提示");
                    currentDialog.content = names;
                    currentDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            Intent intent = new Intent(fragment.getActivity(), BrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("nexturl", url);
                            bundle.putString("names", names);
                            bundle.putInt("type", 100);
                            intent.putExtras(bundle);
                            fragment.startActivityForResult(intent, 2);
                            processing = false;
                        }
                    });
                    currentDialog.setCancelButton("取消", new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            processing = false;
                            if (true) {
                                TradeSession.clearSession();
                                AccountLoginManager.getInstance().reset();
                                TradeSession.backToLogin(fragment.getActivity());
                            } else {
                                callback.onFinished();
                            }
                        }
                    });
                    currentDialog.setCancelable(false);
                    currentDialog.showIfAttached(fragment.getActivity());
                }
            }
        }
    }

    public interface OnConfirmAction {
        void onAction();
    }

    public interface ResultCallback {
        void onFinished();

        void onFinishedWithMessage(String message);
    }

    private void startElectronSign(Hashtable<String, String> hashtable) {
        if (Functions.safeString(hashtable.get("1863")).equals("1")) {
            showMessage("\t\t已签署");
        } else if (Functions.safeString(hashtable.get("1871")).equals("0")) {
            showMessage("不允许签约");
        } else {
            String accountType = Functions.safeString(hashtable.get("1021"));
            Functions.safeString(hashtable.get("1862"));
            Functions.safeString(hashtable.get("1043"));
            String signType = Functions.safeString(hashtable.get("1819"));
            String fundCode = Functions.safeString(hashtable.get("1090"));
            String fundCompany = Functions.safeString(hashtable.get("1115"));
            String protocol = Functions.safeString(hashtable.get("1864"));
            String promptText = Functions.safeString(hashtable.get("1865"));
            Functions.safeString(hashtable.get("1866"));
            String document = Functions.safeString(hashtable.get("1867"));
            String callArg = Functions.safeString(hashtable.get("1800"));
            String limits = Functions.safeString(hashtable.get("6007"));
            String capital = Functions.safeString(hashtable.get("6008"));
            Bundle bundle = new Bundle();
            bundle.putInt("id_Mark", 12376);
            bundle.putString("id_fundcode", fundCode);
            bundle.putString("id_fundcompany", fundCompany);
            bundle.putString("id_document", document);
            bundle.putString("id_callARG", callArg);
            bundle.putString("id_protocol", protocol);
            bundle.putString("id_prompttext", promptText);
            bundle.putString("id_signtype", signType);
            bundle.putString("id_accounttype", accountType);
            bundle.putString("id_limits", limits);
            bundle.putString("id_captial", capital);
            if (fragment == null) {
                return;
            }
            Intent intent = new Intent(fragment.getActivity(), CashBaoElectronSign.class);
            intent.putExtras(bundle);
            fragment.startActivityForResult(intent, 0);
        }
    }

    public final void startSignFlow() {
        requestSignInfo("1", 8);
    }

    private void showMessage(String message) {
        callback.onFinishedWithMessage(message);
    }

    @Override
    public final void onSuccess(String s, String s1) {
        processing = false;
        if (!TextUtils.isEmpty(pendingAction)) {
            if (pendingAction.equals("3")) {
                requestRiskStatus();
            } else if (pendingAction.equals("7")) {
                AppropriatenessManager.getInstance().queryProduct("1");
            }
        }
        pendingAction = null;
        callback.onFinished();
    }

    @Override
    public final void onFailure(String s) {
        pendingAction = null;
        processing = false;
        callback.onFinished();
    }

    public final void dismissDialog() {
        if (processing) {
            processing = false;
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        }
    }

    public static void showLoading(Activity activity) {
        if (activity != null && (activity instanceof BaseActivity)) {
            Dialog loadingDialog = ((BaseActivity) activity).getLoadingDialog();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    public static void hideLoading(Activity activity) {
        if (activity != null && (activity instanceof BaseActivity)) {
            Dialog loadingDialog = ((BaseActivity) activity).getLoadingDialog();
            loadingDialog.setCancelable(true);
            loadingDialog.dismiss();
        }
    }

    private final class CountdownHandler extends Handler {
        BaseDialog dialog = null;

        public CountdownHandler(BaseDialog dialog1) {
            this.dialog = dialog1;
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (this.dialog != null && !this.dialog.isHidden()) {
                int secondsLeft = message.what;
                if (secondsLeft > 0) {
                    this.dialog.setConfirmText(confirmLabel + "（" + secondsLeft + "）");
                    this.dialog.setConfirmButtonTextColor(this.dialog.getResources().getColor(R.color.dialog_gray));
                    this.dialog.setCancelButtonTextColor(this.dialog.getResources().getColor(R.color.dialog_gray));
                } else {
                    this.dialog.setConfirmText(confirmLabel);
                    this.dialog.setConfirmButtonTextColor(this.dialog.getResources().getColor(R.color.dialog_blue));
                    this.dialog.setCancelButtonTextColor(this.dialog.getResources().getColor(R.color.dialog_blue));
                    stopCountdown();
                }
            }
        }
    }

    @Override
    public final void handleTimeout(RequestHandle handle) {
    }

    @Override
    public final void netException(RequestHandle handle, Exception exception) {
    }
}
