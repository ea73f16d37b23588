package com.android.dazhihui.ui.delegate;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.FieldHolder;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.AesCipher;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.Md5Digest;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.crypto.AccountInfo;
import com.android.dazhihui.ui.delegate.model.crypto.SmCipher;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.bank.TransferConfig;
import com.android.dazhihui.ui.delegate.screen.fund.FundMenu;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.MarColVerify;
import com.android.dazhihui.ui.delegate.screen.margin.MarginConfig;
import com.android.dazhihui.ui.delegate.screen.newTrade.TradeOption;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionTableConfig;
import com.android.dazhihui.ui.delegate.screen.trade.AuthenticationPass;
import com.android.dazhihui.ui.delegate.screen.trade.EarmarkedEitor;
import com.android.dazhihui.ui.delegate.screen.trade.Security;
import com.android.dazhihui.ui.delegate.screen.trade.TradeConfig;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.model.X509cer;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.TradeDialogController;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public final class AccountLoginManager extends Observable implements ResponseListener {
	public static boolean loginReady;
	private static AccountLoginManager instance;
	public String accountId = "";
	public boolean loggingIn = false;
	public int state = 0;
	public FieldHolder currentRequest;
	public ArrayList<FieldHolder> pendingRequests;
	public LoginListener listener;
	TradeActionListener actionListener;
	private SessionCallback sessionCallback;
	TradeRequest2 queryRequest = null;

	private AccountLoginManager() {
	}

	public static AccountLoginManager getInstance() {
		if (instance == null) {
			instance = new AccountLoginManager();
		}
		return instance;
	}

	public boolean isListener(LoginListener l) {
		return listener == l;
	}

	/**
	 * 发送登录请求
	 */
	void sendLoginRequest() {
		Functions.showLoading();
		if (currentRequest.count == 0) {
			sendTradeLoginQuery();
		} else if (currentRequest.count == 1) {
			sendMarginLoginQuery();
		} else if (currentRequest.count == 2) {
			TradeSession.tradeType = TradeSession.accountType = TradeSession.marketType = 2;
			TradeSession.tradeTypeName = "stockoptions";
			String account = currentRequest.text3;
			String accountType = currentRequest.text4;
			String tradeMode = currentRequest.text9;
			String market = currentRequest.text8;
			Cursor c = AccountCache.getInstance().query(TradeSession.tradeTypeName);
			int index = c.getColumnIndex("dict_key");
			String tag = "";
			if (index != -1 && c.getCount() > 0) {
				tag = c.getString(index);
			}
			c.close();
			TradeResult result = new TradeResult("11100");
			result.put("1205", "13");
			result.put("1203", currentRequest.text1);
			result.put("1016", account);
			result.put("1019", account);
			result.put("1005", currentRequest.text10 == null ? "" : currentRequest.text10);
			result.put("1030", accountType);
			result.put("1325", "11,12569,12573,12575,12577,12579,12581,12587,12589,12591,12593,11125");
			result.put("1329", tag);
			result.put("1330", "1");
			result.put("1021", currentRequest.text6);
			result.put("2315", "1");
			result.put("1202", "android " + AppConfig2.getVersion());
			result.put("6129", TradeSession.getDeviceModel());
			result.put("6130", TradeSession.getOsVersion());
			result.put("6131", TradeSession.getDeviceName());
			result.put("6260", TradeSession.getNetworkType());
			result.put("6183", TradeSession.getDeviceId());
			result.put("1750", TradeSession.getClientInfo());
			result.put("2606", TradeSession.getProductVersion());
			result.put("6296", TradeSession.getLanguage());
			result.put("6297", "ERR9400");
			result.put("6298", TradeSession.getTimeZone());
			boolean exist = false;
			if (pendingRequests != null && pendingRequests.size() > 0) {
				for (FieldHolder holder : pendingRequests) {
					if (holder.text3.equals(currentRequest.text3) && holder.count == 2) {
						exist = true;
						break;
					}
				}
			}
			if (exist) {
				result.put("2316", "1");
			} else {
				result.put("1324", market.equals("6") ? "" : tradeMode);
				result.put("1332", market);
			}
			Packet2[] packets = new Packet2[]{new Packet2(result.toBytes())};
			tradeLoginRequest = new TradeRequest2(packets);
			tradeLoginRequest.setListener(this);
			NetworkManager.getInstance().sendRequest(tradeLoginRequest);
		}
	}

	private static void showWarning(String msg) {
		BaseDialog dialog = new BaseDialog();
		dialog.setTitle(AppContext.getInstance().getActivity().getString(R.string.warn));
		dialog.content = msg;
		dialog.setConfirmButton(AppContext.getInstance().getActivity().getString(R.string.confirm), null);
		dialog.showIfAttached(AppContext.getInstance().getActivity());
	}

	@Override
	public void handleResponse(RequestHandle request, Response response) {
		MallManager.getInstance();
		if (request == verifyRequest) {
			Functions.showLoading();
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, AppContext.getInstance().getActivity())) {
				DataBuffer buffer = new DataBuffer(packet.payload);
				boolean pass = buffer.readBoolean();
				byte[] randomB = buffer.readBytes(16);
				byte[] randomA = buffer.readBytes(16);
				int sessionId = buffer.readInt();
				if (pass) {
					byte[] accountKeyBytes = currentRequest.text2.getBytes();
					byte[] temp = new byte[randomB.length + accountKeyBytes.length + sessionKey.length];
					System.arraycopy(randomB, 0, temp, 0, randomB.length);
					System.arraycopy(accountKeyBytes, 0, temp, randomB.length, accountKeyBytes.length);
					System.arraycopy(sessionKey, 0, temp, randomB.length + accountKeyBytes.length, sessionKey.length);
					byte[] hash = Md5Digest.digest(temp);
					if (!Packet2.equalBytes(randomB, AesCipher.decrypt(randomA, hash))) {
						if (actionListener != null) {
							actionListener.onResult(LoginResultCode.LOGIN_FAILED);
							actionListener = null;
							BaseDialog alertDialog = new BaseDialog();
							alertDialog.setTitle("提示信息");
							alertDialog.content = "　　通信密码错误。";
							alertDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

								@Override
								public void onListener() {
									TradeSession.logout(AppContext.getInstance().getActivity(), 0);
								}
							});
							alertDialog.dismissListener = new BaseDialog.DialogListener() {

								@Override
								public void onListener() {
									TradeSession.logout(AppContext.getInstance().getActivity(), 0);
								}
							};
							alertDialog.showIfAttached(AppContext.getInstance().getActivity());
						} else {
							showNetworkError();
						}
						state = 0;
						removeRequest(currentRequest);
					} else {
						Packet2.setSessionKey(hash, sessionId);
						boolean logout = (Boolean) verifyRequest.data;
						if (logout) {
							state = 1;
							sendLoginRequest();
						} else if (TradeSession.isLoggedIn()) {
							if (actionListener != null) {
								actionListener.onHide();
								actionListener = null;
							}
							state = 5;
							TradeSession.loginDone = true;
							IdleMonitor.getInstance(AppContext.getInstance().getActivity()).startMonitoring();
							Functions.hideLoading();
							if (listener != null) {
								listener.onLoginDone();
							}
						} else {
							state = 0;
						}
					}
				} else {
					if (actionListener != null) {
						actionListener.onResult(LoginResultCode.LOGIN_FAILED);
						actionListener = null;
						BaseDialog alertDialog = new BaseDialog();
						alertDialog.setTitle("提示信息");
						alertDialog.content = "验证失败";
						alertDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

							@Override
							public void onListener() {
								TradeSession.logout(AppContext.getInstance().getActivity(), 0);
							}
						});
						alertDialog.dismissListener = new BaseDialog.DialogListener() {

							@Override
							public void onListener() {
								TradeSession.logout(AppContext.getInstance().getActivity(), 0);
							}
						};
						alertDialog.showIfAttached(AppContext.getInstance().getActivity());
					} else {
						showNetworkError();
					}
					state = 0;
					removeRequest(currentRequest);
				}
			}
		} else if (request == certRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, AppContext.getInstance().getActivity())) {
				state = 0;
				DataBuffer.decodeBytes(packet.payload);
				TradeResult result = TradeResult.parse(packet.payload);
				if (result == null) {
					return;
				}
				String certString = result.getString(0, "9030");
				if (certString == null || !X509cer.setX509(certString.getBytes()) || X509cer.x509cer == null) {
					if (sessionCallback != null) {
						sessionCallback.onFailure();
						sessionCallback = null;
					}
					Toast.makeText(AppContext.getInstance().getActivity(), "校验证书失败！", Toast.LENGTH_SHORT).show();
					return;
				}

				if (X509cer.cer == null) {
					InputStream inStream;
					try {
						inStream = AppContext.getInstance().getActivity().getAssets().open("root.cer");
						X509cer.setCer(inStream);
					} catch (IOException e) {
						Functions.logError();
						if (sessionCallback != null) {
							sessionCallback.onFailure();
							sessionCallback = null;
						}
						Toast.makeText(AppContext.getInstance().getActivity(), "加载本地证书失败！", Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						inStream.close();
					} catch (IOException e) {
						Functions.logError();
					}
				}
				try {
					X509cer.x509cer.verify(X509cer.cer.getPublicKey());
				} catch (InvalidKeyException e) {
					Functions.logError();
					if (sessionCallback != null) {
						sessionCallback.onFailure();
						sessionCallback = null;
					}
					Toast.makeText(AppContext.getInstance().getActivity(), "证书验证失败！", Toast.LENGTH_SHORT).show();
					return;
				} catch (CertificateException e) {
					Functions.logError();
					if (sessionCallback != null) {
						sessionCallback.onFailure();
						sessionCallback = null;
					}
					Toast.makeText(AppContext.getInstance().getActivity(), "证书验证失败！", Toast.LENGTH_SHORT).show();
					return;
				} catch (NoSuchAlgorithmException e) {
					Functions.logError();
					if (sessionCallback != null) {
						sessionCallback.onFailure();
						sessionCallback = null;
					}
					Toast.makeText(AppContext.getInstance().getActivity(), "证书验证失败！", Toast.LENGTH_SHORT).show();
					return;
				} catch (NoSuchProviderException e) {
					Functions.logError();
					if (sessionCallback != null) {
						sessionCallback.onFailure();
						sessionCallback = null;
					}
					Toast.makeText(AppContext.getInstance().getActivity(), "证书验证失败！", Toast.LENGTH_SHORT).show();
					return;
				} catch (SignatureException e) {
					Functions.logError();
					if (sessionCallback != null) {
						sessionCallback.onFailure();
						sessionCallback = null;
					}
					Toast.makeText(AppContext.getInstance().getActivity(), "证书验证失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				sendSignRequest(((boolean[]) certRequest.data)[0]);
			} else {
				state = 0;
				if (sessionCallback != null) {
					sessionCallback.onFailure();
					sessionCallback = null;
				}
			}
		} else if (request == signRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, AppContext.getInstance().getActivity())) {
				state = 0;
				DataBuffer.decodeBytes(packet.payload);
				TradeResult result = TradeResult.parse(packet.payload);

				Packet2.setSessionId(result.getInt(0, "1208"), result.getString(0, "9033"));

				result.getString(0, "9030");
				result.getString(0, "9031");
				result.getString(0, "9032");
				result.getString(0, "9034");
				if (sessionCallback != null) {
					sessionCallback.onSuccess();
					sessionCallback = null;
				}
				boolean logout = ((boolean[]) signRequest.data)[0];
				if (logout) {
					state = 1;
					sendLoginRequest();
				} else if (TradeSession.isLoggedIn()) {
					if (actionListener != null) {
						actionListener.onHide();
						actionListener = null;
					}
					state = 5;
					TradeSession.loginDone = true;
					IdleMonitor.getInstance(AppContext.getInstance().getActivity()).startMonitoring();
					Functions.hideLoading();
					if (listener != null) {
						listener.onLoginDone();
					}
				}
			} else {
				if (sessionCallback != null) {
					sessionCallback.onFailure();
					sessionCallback = null;
				}
			}
		} else if (request == smcertRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, AppContext.getInstance().getActivity())) {
				state = 0;
				String cert = TradeResult.parse(packet.payload).getString(0, "9030").trim();
				try {
					String pub = NumberUtils.readStream(AppContext.getInstance().getActivity().getAssets().open("smcert.txt"));
					if (AccountInfo.verifyCert(pub, cert) && AccountInfo.isValidCert(cert)) {
						AccountInfo.saveCert(cert);
						sendSmcertRequest(((boolean[]) request.getData())[0]);
					} else {
						Toast.makeText(AppContext.getInstance().getActivity(), "证书验证失败！", Toast.LENGTH_SHORT).show();
						if (sessionCallback != null) {
							sessionCallback.onFailure();
							sessionCallback = null;
						}
					}
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					Toast.makeText(AppContext.getInstance().getActivity(), "证书验证失败！", Toast.LENGTH_SHORT).show();
					if (sessionCallback != null) {
						sessionCallback.onFailure();
						sessionCallback = null;
					}
				}
			}
		} else if (request == smcertSignRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, AppContext.getInstance().getActivity())) {
				state = 0;
				DataBuffer.decodeBytes(packet.payload);
				TradeResult result = TradeResult.parse(packet.payload);
				Packet2.setRecvSeq(result.getInt(0, "1208"));

				String casFlowNo = result.getString(0, "9030");
				String userName = result.getString(0, "9031");
				result.getString(0, "9032");
				TradeOption.InstanceHolder.getInstance().code = casFlowNo;
				TradeOption.InstanceHolder.getInstance().desc = userName;

				String sessionId = result.getString(0, "9033");
				String keyReceipt = result.getString(0, "9034");
				AccountInfo.saveKey(AccountInfo.decrypt(AccountInfo.getCertString(), Base64.decode(keyReceipt.getBytes(), Base64.DEFAULT), sessionId.getBytes()));
				TradeSession.loginDone = true;
				if (sessionCallback != null) {
					sessionCallback.onSuccess();
					sessionCallback = null;
				}
				boolean logout = ((boolean[]) smcertSignRequest.data)[0];
				if (logout) {
					state = 1;
					sendLoginRequest();
				} else if (TradeSession.isLoggedIn()) {
					if (actionListener != null) {
						actionListener.onHide();
						actionListener = null;
					}
					state = 5;
					Functions.hideLoading();
					if (listener != null) {
						listener.onLoginDone();
					}
				}
			} else {
				if (sessionCallback != null) {
					sessionCallback.onFailure();
					sessionCallback = null;
				}
			}
		} else if (request == tradeLoginRequest) {
			Functions.showLoading();
			Packet2 packet = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet, AppContext.getInstance().getActivity())) {
				String payload = DataBuffer.decodeBytes(packet.payload);
				TradeResult result = TradeResult.parse(packet.payload);
				if (!result.isSuccess()) {
					int flag = result.getInt("1459");
					if (AppConfig.getFlag() == 8647 && flag == 1) {
						String msg = result.getString("21009");
						final BaseDialog alertDialog = new BaseDialog();
						alertDialog.setTitle("提示信息");
						alertDialog.content = msg;
						alertDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

							@Override
							public void onListener() {
								sendQueryRequest();
							}
						});
						alertDialog.setCancelButton("取消", new BaseDialog.DialogListener() {

							@Override
							public void onListener() {
								alertDialog.dismiss();
							}
						});
						alertDialog.showIfAttached(AppContext.getInstance().getActivity());
					} else {
						if (currentRequest.count == 1 && AppConfig.getFlag() == 8606 && Functions.normalize(payload).contains("6274=1") && actionListener != null) {
							Toast toast = Toast.makeText(AppContext.getInstance().getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							actionListener.onResult(LoginResultCode.LOGIN_RETRY);
							state = 0;
							return;
						}
						if (currentRequest.count == 1 && AppConfig.getFlag() == 8606) {
							Toast toast = Toast.makeText(AppContext.getInstance().getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							BaseDialog alertDialog = new BaseDialog();
							if (AppConfig.getFlag() == 8662) {
								alertDialog.autoLinkEnabled = true;
							}
							alertDialog.content = result.getString("21009");
							alertDialog.setConfirmButton("确认", null);
							alertDialog.showIfAttached(AppContext.getInstance().getActivity());
						}
					}
					if (actionListener != null) {
						if (AppConfig.getFlag() == 8677 && Functions.normalize(payload).contains("6274=1")) {
							actionListener.onResult(LoginResultCode.LOGIN_RETRY);
						} else {
							actionListener.onResult(LoginResultCode.LOGIN_FAILED);
						}
						actionListener = null;
					} else {
						showNetworkError();
					}
					state = 0;
					removeRequest(currentRequest);
					TradeSession.setAccountResult((TradeResult) null);
					return;
				}
				if (AppConfig.getFlag() == 8702) {
					int loginType = result.getInt(0, "1552");
					if (loginType != TradeSession.tradeType) {
						if (loginType == 0) {
							sendTradeLoginQuery();
							return;
						}
						if (loginType == 1) {
							sendMarginLoginQuery();
						}
						return;
					}
					currentRequest.count = TradeSession.tradeType;
				}
				if (AppConfig.isSupportPresetOrder() && TradeLogin.hasPresetOrder) {
					TradeLogin.hasPresetOrder = false;
					TradeLogin.loginAccount = null;
					Toast toast = Toast.makeText(AppContext.getInstance().getActivity(), TradeLogin.isPresetAccountMatched ? "预埋单激活成功" : "激活失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					TradeLogin.isPresetAccountMatched = false;
				}
				state = 5;
				TradeConstants.value8 = result.getString(0, "21010");
				TradeResult accountResult = new TradeResult(null);
				accountResult.put("21010", TradeConstants.value8);
				accountResult.put("1205", "13");
				accountResult.put("1207", result.getString(0, "1207"));
				accountResult.put("1203", currentRequest.text1);
				accountResult.put("1005", result.getString(0, "1005"));
				accountResult.put("1016", result.getString(0, "1016"));
				accountResult.put("1030", currentRequest.text4);
				accountResult.put("6129", TradeSession.getDeviceModel());
				accountResult.put("6130", TradeSession.getOsVersion());
				accountResult.put("6131", TradeSession.getDeviceName());
				accountResult.put("6260", TradeSession.getNetworkType());
				accountResult.put("1202", "android " + AppConfig2.getVersion());
				accountResult.put("6183", TradeSession.getDeviceId());
				accountResult.put("9006", "");
				accountResult.put("2315", "");
				accountResult.put("1750", TradeSession.getClientInfo());
				accountResult.put("2606", TradeSession.getProductVersion());
				accountResult.put("6296", TradeSession.getLanguage());
				accountResult.put("6297", "ERR9400");
				accountResult.put("6298", TradeSession.getTimeZone());
				TradeSession.setAccountResult(accountResult);
				TradeLogin.isTradeLoggedIn = true;
				if (AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8628 || AppConfig.getFlag() == 8650) {
					Security.ipAddress = result.getString(0, "9028");
					Security.loginTime = result.getString(0, "9027");
					Security.macAddress = result.getString(0, "9029");
					Security.address = result.getString(0, "1204");
					Security.machineInfo = result.getString(0, "1203");
					Security.infoMessage = result.getString(0, "9007");
					if (AppConfig.getFlag() == 8650) {
						Security.infoMessage = result.getString(0, "6030");
					}
					String dynamicPwdStatus = result.getString(0, "1677");
					if (dynamicPwdStatus != null && !dynamicPwdStatus.equals("")) {
						Security.securityFlag = NumberUtils.toInt(dynamicPwdStatus);
					}
				}
				if (AppConfig.getFlag() == 8617) {
					String deviceRegisteStatus = result.getString(0, "1675");
					String deviceBindStatus = result.getString(0, "1676");
					if ("1".equals(deviceRegisteStatus)) {
						AuthenticationPass.currentState = AuthenticationPass.STATE_PENDING;
					}
					if ("1".equals(deviceBindStatus) && AuthenticationPass.currentState == AuthenticationPass.STATE_NORMAL) {
						AuthenticationPass.currentState = AuthenticationPass.STATE_DONE;
					}
				}
				TradeSession.setServerTime(result.getString(0, "1215"), result.getString(0, "1216"));

				SharedPreferences sp = AppContext.getInstance().getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
				String time = sp.getString("time", "");
				if (!time.equals(result.getString(0, "1215"))) {
					time = result.getString(0, "1215");
					SharedPreferences.Editor edt = AppContext.getInstance().getActivity().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
					edt.putString("time", time);
					edt.commit();
					clearCache();
				}
				String cache = result.getString(0, "6145");
				String marketAccount = result.getString(0, "6011");
				if (!TextUtils.isEmpty(marketAccount)) {
					if (marketAccount.contains(",2,")) {
						int start = marketAccount.indexOf(",");
						int end = marketAccount.indexOf(",2,");
						String substring = marketAccount.substring(start + 1, end);
						String[] accounts = substring.split(",");
						TradeConstants.emptyValue = accounts[accounts.length - 1 - 1];
					} else if (marketAccount.contains(",1,")) {
						int start = marketAccount.indexOf(",");
						int end = marketAccount.indexOf(",1,");
						String substring = marketAccount.substring(start + 1, end);
						String[] accounts = substring.split(",");
						TradeConstants.emptyValue = accounts[accounts.length - 1 - 1];
					} else {
						TradeConstants.emptyValue = "";
					}
				}
				TradeLogin.lastLoginType = 0;
				TradeLogin.lastLoginFlag = 0;
				if (cache != null) {
					String[] cacheArr = cache.split(";");
					int len = cacheArr.length;
					if (len > 3) {
						TradeLogin.lastLoginType = Integer.valueOf(cacheArr[3]);
					}
					if (len > 4) {
						TradeLogin.lastLoginFlag = Integer.valueOf(cacheArr[4]);
					}
					if (len > 5) {
						TradeLogin.lastLoginCode = Functions.parseInt(cacheArr[5]);
					}
				}

				applyAccountList(result);

				String orgList = result.getString(0, "9008");
				String user = result.getString(0, "9007");
				Security.infoMessage = Functions.normalize(user);
				boolean adddressRecord = false;
				if (!TextUtils.isEmpty(orgList)) {
					TradeLoginInfoScreen.addRecord(orgList);
					adddressRecord = true;
				}
				if (AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8628 || AppConfig.getFlag() == 8650 || AppConfig.getFlag() == 8638) {
					Security.ipAddress = result.getString(0, "9028");
					if (AppConfig.getFlag() == 8638) {
						Security.loginTime = result.getString(0, "9005") + " " + result.getString(0, "9001");
					} else {
						Security.loginTime = result.getString(0, "9027");
					}
					Security.macAddress = result.getString(0, "9029");
					Security.loginDate = result.getString(0, "9005");
					Security.address = result.getString(0, "1204");
					Security.machineInfo = result.getString(0, "1203");
					Security.lastLoginTime = result.getString(0, "9001");
					Security.infoMessage = result.getString(0, "9007");
					String dynamicPwdStatus = result.getString(0, "1677");
					if (dynamicPwdStatus != null && !dynamicPwdStatus.equals("")) {
						Security.securityFlag = NumberUtils.toInt(dynamicPwdStatus);
					}
				}
				EarmarkedEitor.reservedInfo = result.getString(0, "6251");

				if (!AppConfig.isStatusCheckDisabled()) {
					TradeDialogController.parseStatusJson(Functions.normalize(result.getString(0, "6249")), adddressRecord);
				}

				String isFund = result.getString(0, "1796");
				if (!TextUtils.isEmpty(isFund)) {
					TradeLoginInfoScreen.isFund = isFund.equals("1");
				}

				FundMenu.riskCategory = result.getString(0, "1799");

				TradeSession.accountNo = Functions.normalize(result.getString(0, "1208"));
				if (8704 == AppConfig.getFlag()) {
					currentRequest.setText3(result.getString(0, "1016"));
					currentRequest.setText6("0");
					currentRequest.setText11(TradeSession.getMarketName("0"));
				} else if (8624 == AppConfig.getFlag() && TradeSession.tradeType == 0) {
					currentRequest.setText3(result.getString(0, "1016"));
					String account = result.getString(0, "1021");
					if (TextUtils.isEmpty(account)) {
						currentRequest.setText6("1");
					} else {
						currentRequest.setText6(account);
					}
					currentRequest.setText11(TradeSession.getMarketName(account));
				}

				TradeConstants.value1 = currentRequest.text3;
				TradeConstants.currentAccount = currentRequest.text3;
				TradeConstants.value2 = currentRequest.text4;
				TradeConstants.fundAccount = result.getString(0, "1016");
				TradeConstants.clientName = result.getString(0, "1018");
				TradeConstants.value4 = result.getString(0, "1017");
				TradeConstants.value7 = result.getString(0, "1183");
				TradeConstants.value6 = result.getString(0, "2210");

				if (NetworkManager.getInstance().isOnline()) {
					AccountCache.clientId = TradeConstants.fundAccount;
					AccountCache.getInstance().sync(58);
				}

				AppropriatenessMenu.riskName = Functions.normalize(result.getString(0, "1322"));
				TradeSession.riskInfo = Functions.normalize(result.getString(0, "1336"));
				TransferConfig.token = result.getString(0, "1570");
				TransferConfig.mode = result.getString(0, "1403");
				if (TransferConfig.mode == null) {
					TransferConfig.mode = "1";
				}
				ApproriatenessTest.questionnaireCode = result.getString(0, "2002");
				int xsyh = result.getInt(0, "1563");
				if (xsyh == -1 || xsyh == 0) {
					TransferConfig.enabled = false;
				} else if (xsyh == 1) {
					TransferConfig.enabled = true;
				}
				int defaultType = result.getInt(0, "1562");
				if (defaultType == 0) {
					TransferConfig.defaultType = 0;
				} else {
					TransferConfig.defaultType = 1;
				}
				TradeConfig.sharedText = result.getString(0, "1402");
				if (TradeConfig.sharedText == null) {
					TradeConfig.sharedText = "0";
				}
				MarginConfig.account = result.getString(0, "1755");
				MarginConfig.market = result.getString(0, "1756");
				StockOptionTableConfig.titleV = result.getString(0, "1755");
				StockOptionTableConfig.titleW = result.getString(0, "1756");

				MarginConfig.status = result.getString(0, "1831");
				StockOptionTableConfig.titleU = result.getString(0, "1831");
				if (StockOptionTableConfig.titleU != null && StockOptionTableConfig.titleU.equals("1")) {
					StockOptionTableConfig.enabled = true;
				} else {
					StockOptionTableConfig.enabled = false;
				}
				MarColVerify.verified = !MarginConfig.isStatusEnabled();
				RiskEvaluationNew.accountType = result.getInt(0, "1350");

				String branchcode = result.getString(0, "1331");
				if (branchcode == null || branchcode.length() == 0) {
					return;
				}
				if (!branchcode.substring(1, 2).equals("1")) {
					int count = 0;
					int colonIndex = payload.indexOf("\u000121000=");
					if (colonIndex != -1) {
						int colon2Index = payload.indexOf("\u000121000=", colonIndex + 7);
						int countIndex = colon2Index + 7;
						int countEnd = payload.indexOf("\u0001", countIndex);
						if (countEnd != -1 && countEnd > countIndex) {
							count = NumberUtils.toInt(payload.substring(countIndex, countEnd).trim());
						}
					}
					String[][] accountList = new String[count][3];
					for (int i = 0; i < count; i++) {
						accountList[i][0] = result.getString(i + 1, "1021");
						accountList[i][1] = result.getString(i + 1, "1019");
						accountList[i][2] = result.getString(i + 1, "1394");
					}
					TradeSession.accountList = accountList;

					for (String[] element : accountList) {
						if (element[1] == null) {
							BaseDialog dialog = new BaseDialog();
							dialog.setTitle("警告");
							dialog.content = "股东账号下发异常，请联系客服！";
							dialog.setConfirmButton("确定", null);
							dialog.showIfAttached(AppContext.getInstance().getActivity());
							if (actionListener != null) {
								actionListener.onResult(LoginResultCode.LOGIN_WARNING);
								actionListener = null;
							}
							return;
						}
					}
					loadAccounts();
				} else {
					int count = 0;
					int colonIndex = payload.indexOf("\u000121000=");
					if (colonIndex != -1) {
						int colon2Index = payload.indexOf("\u000121000=", colonIndex + 7);
						int countIndex = colon2Index + 7;
						int countEnd = payload.indexOf("\u0001", countIndex);
						if (countEnd != -1 && countEnd > countIndex) {
							count = NumberUtils.toInt(payload.substring(countIndex, countEnd).trim());
						}
					}
					saveRow(result, count);
					String[][] accountList = new String[count][3];
					for (int i = 0; i < count; i++) {
						accountList[i][0] = result.getString(i + 1, "1021");
						accountList[i][1] = result.getString(i + 1, "1019");
						accountList[i][2] = result.getString(i + 1, "1394");
					}
					TradeSession.accountList = accountList;
					loadAccounts();
				}
			}
		} else if (request == queryRequest) {
			Packet2 packet = ((TradeResponse2) response).packet;
			BaseActivity activity = AppContext.getInstance().getActivity();
			if (!activity.isFinishing() && activity instanceof TradeLogin) {
				TradeLogin transferEditIn = (TradeLogin) activity;
				transferEditIn.passwordEdit.setText("");
				transferEditIn.passwordEdit.requestFocus();
			}
			if (Packet2.checkConnected(packet, AppContext.getInstance().getActivity())) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					String path = result.getString(0, "1208");
					showWarning(path);
				} else {
					String errMsg = result.getString("21009");
					showWarning(errMsg);
				}
			}
		}
	}

	/** The shareholder rows of a login answer: {market 1021, account 1019, default flag 1394}; null without rows. */
	private static String[][] toAccountRows(TradeResult result) {
		if (result.rows == null) {
			return null;
		}
		String[][] rows = new String[result.rows.length][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new String[]{Functions.nonNull(result.rows[i].get("1021")), Functions.nonNull(result.rows[i].get("1019")),
					Functions.nonNull(result.rows[i].get("1394"))};
		}
		return rows;
	}

	/**
	 * 设置登录信息界面的股东账号列表
	 *
	 * @param result
	 */
	private static void applyAccountList(TradeResult result) {
		if (AppConfig.getFlag() == 8647 && TradeSession.tradeType == 1) {
			String[][] arr = toAccountRows(result);
			if (arr != null) {
				int counter = 0;
				for (int i = 0; i < arr.length; ++i) {
					if (!arr[i][0].equals("2")) {
						++counter;
					}
				}

				TradeLoginInfoScreen.accountRows = new String[counter][];
				int index = 0;
				for (int i = 0; i < arr.length; ++i) {
					if (!arr[i][0].equals("2")) {
						TradeLoginInfoScreen.accountRows[index] = arr[i];
						++index;
					}
				}
			} else {
				TradeLoginInfoScreen.accountRows = arr;
			}
		} else {
			TradeLoginInfoScreen.accountRows = toAccountRows(result);
		}
		TradeLoginInfoScreen.accountTip = result.getString(0, "1273");
	}

	public void removeRequest(FieldHolder request) {
		if (pendingRequests == null) {
			pendingRequests = new ArrayList<>();
		}
		if (pendingRequests != null) {
			for (FieldHolder fieldHolder : pendingRequests) {
				if (fieldHolder.text3.equals(request.text3)) {
					pendingRequests.remove(fieldHolder);
					break;
				}
			}
		}
	}

	public void reset() {
		pendingRequests = null;
		currentRequest = null;
		accountId = "";
	}

	@Override
	public void netException(RequestHandle request, Exception e) {
		if (request == verifyRequest && !(Boolean) verifyRequest.data) {
			new StringBuilder("request_D Exception:").append(e.getMessage());
			Functions.hideLoading();
			state = 0;
			return;
		}
		if (request == verifyRequest || request == tradeLoginRequest) {
			if (request == verifyRequest) {
				getInstance();
				NetworkManager.getInstance().closeConnection();
			}
			if (request == tradeLoginRequest && AppContext.getInstance().getActivity() != null) {
				Toast toast = Toast.makeText(AppContext.getInstance().getActivity(), "  网络连接异常请重试......", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (actionListener != null) {
				actionListener.onResult(LoginResultCode.LOGIN_ERROR);
				actionListener = null;
			} else {
				showNetworkError();
			}
			state = 0;
			removeRequest(currentRequest);
		}
		if (request == certRequest || request == signRequest || request == smcertRequest || request == smcertSignRequest) {
			if (sessionCallback != null) {
				sessionCallback.onFailure();
				sessionCallback = null;
			}
			state = 0;
		}
	}

	@Override
	public void handleTimeout(RequestHandle request) {
		if (request == verifyRequest && !(Boolean) verifyRequest.data) {
			Functions.hideLoading();
			state = 0;
			return;
		}
		if (request == verifyRequest || request == tradeLoginRequest) {
			if (request == verifyRequest) {
				getInstance();
				NetworkManager.getInstance().closeConnection();
			}
			if (request == tradeLoginRequest) {
				Toast toast = Toast.makeText(AppContext.getInstance().getActivity(), "  网络连接超时请重试......", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (actionListener != null) {
				actionListener.onResult(LoginResultCode.LOGIN_TIMEOUT);
				actionListener = null;
			} else {
				showNetworkError();
			}
			state = 0;
			removeRequest(currentRequest);
		}
		if (request == certRequest || request == signRequest || request == smcertRequest || request == smcertSignRequest) {
			if (sessionCallback != null) {
				sessionCallback.onFailure();
				sessionCallback = null;
			}
			state = 0;
		}
	}

	private void showNetworkError() {
		if (AppContext.getInstance().getActivity() instanceof DelegateBaseActivity || AppContext.getInstance().getActivity().hasTouchListener()) {
			clearSession();
			BaseDialog alertDialog = new BaseDialog();
			alertDialog.setTitle("提示信息");
			alertDialog.content = "网络异常，请重新登陆";
			alertDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {

				@Override
				public void onListener() {
					TradeSession.logout((Context) AppContext.getInstance().getActivity(), 0);
				}
			});
			alertDialog.dismissListener = new BaseDialog.DialogListener() {

				@Override
				public void onListener() {
					TradeSession.clearAndExit(AppContext.getInstance().getActivity());
				}
			};
			alertDialog.showIfAttached(AppContext.getInstance().getActivity());
		}
	}

	public void clearSession() {
		TradeSession.clearSessionData();
		reset();
		loggingIn = false;
	}

	public void startLogin(TradeActionListener listener, FieldHolder holder) {
		state = 0;
		currentRequest = holder;
		actionListener = listener;
		checkAndLogin();
	}

	public void login() {
		Functions.hideLoading();
		if (AppConfig.isCertLogin()) {
			verifyCertificate(null, false);
		} else if (AppConfig.isSmCertLogin()) {
			verifySmcert(null, false);
		} else {
			sendVerifyRequest(false, false);
		}
	}

	public void loginWithListener(TradeActionListener l) {
		Functions.hideLoading();
		actionListener = l;
		if (AppConfig.isCertLogin()) {
			verifyCertificate(null, false);
		} else if (AppConfig.isSmCertLogin()) {
			verifySmcert(null, false);
		} else {
			sendVerifyRequest(false, false);
		}
	}

	public void checkAndLogin() {
		if (AppConfig.isCertLogin() && Packet2.getSessionId() == null) {
			verifyCertificate(null, true);
		} else if (AppConfig.isSmCertLogin() && AccountInfo.getKey() == null) {
			verifySmcert(null, true);
		} else {
			if (!AppConfig.isCertLogin() && !AppConfig.isSmCertLogin() && !Packet2.hasSessionKey()) {
				sendVerifyRequest(true, true);
			} else {
				sendLoginRequest();
			}
		}
	}

	public void startSession() {
		Functions.hideLoading();
		if (AppConfig.isCustomServer()) {
			if (MallManager.getInstance().serverHost == null) return;
			AppConfig2.getInstance().setServerAddresses(new String[]{MallManager.getInstance().serverHost + ":12346"});
		} else {
			AppConfig2.getInstance().setServerAddresses(AppConfig.getServerAddresses());
		}
		MallManager.getInstance().connect(new MallManager.ResultListener() {

			@Override
			public void onSuccess2() {
				X509cer.x509cer = null;
				AccountInfo.clear();
				if (currentRequest != null && state != 1) {
					state = 1;
					if (AppConfig.isCertLogin() && Packet2.getSessionId() == null) {
						verifyCertificate(null, true);
					} else if (AppConfig.isSmCertLogin() && AccountInfo.getKey() == null) {
						verifySmcert(null, true);
					} else if (!AppConfig.isCertLogin() && !Packet2.hasSessionKey()) {
						sendVerifyRequest(true, false);
					} else {
						sendLoginRequest();
					}
					return;
				}
				if (!AppConfig.isCertLogin() && !AppConfig.isSmCertLogin() && currentRequest == null && AccountCache.fieldCodes != null && AccountCache.fieldCodes.length >= 2 && AccountCache.fieldCodes[0].length() == 11 && !AccountCache.fieldCodes[1].equals("")) {
					sendVerifyRequest(false, false);
				}
			}

			@Override
			public void onFailure2() {
				showNetworkError();
			}

		});
	}

	private void loadAccounts() {
		loginReady = true;
		// the trade tab shows the menu of the account kind logged in (0 normal, 1 credit, 2 options)
		TradeSession.tabIndex = TradeSession.tradeType;
		TradeSession.loginDone = true;
		AccountCache sync = AccountCache.getInstance();
		AccountCache.accountCode = currentRequest.text5;
		sync.sync(34);
		if (AccountCache.cachedRows == null || AccountCache.cachedRows.length <= 0) {
			AccountCache.cachedRows = new String[1][7];
			AccountCache.cachedRows[0][0] = "" + currentRequest.count;
			AccountCache.cachedRows[0][1] = currentRequest.text10;
			AccountCache.cachedRows[0][2] = currentRequest.text3;
			AccountCache.cachedRows[0][3] = currentRequest.text6;
			AccountCache.cachedRows[0][4] = currentRequest.text11;
			AccountCache.cachedRows[0][5] = currentRequest.text12;
			AccountCache.cachedRows[0][6] = TradeConstants.clientName;
			sync.sync(39);
			sync.close();
		} else {
			boolean exsit = false;
			for (int i = 0; i < AccountCache.cachedRows.length; ++i) {
				String type = "" + currentRequest.count;
				if (currentRequest.text3.equals(AccountCache.cachedRows[i][2]) && type.equals(AccountCache.cachedRows[i][0])) {
					exsit = true;
					if (AccountCache.cachedRows[i].length < 7) {
						String[] temp = new String[]{AccountCache.cachedRows[i][0], AccountCache.cachedRows[i][1], AccountCache.cachedRows[i][2], AccountCache.cachedRows[i][3], AccountCache.cachedRows[i][4], AccountCache.cachedRows[i][5], TradeConstants.clientName};
						AccountCache.cachedRows[i] = temp;
					}
					AccountCache.cachedRows[i][1] = currentRequest.text10;
					AccountCache.cachedRows[i][4] = currentRequest.text11;
					sync.sync(39);
					sync.close();
					updateTradeDict(AccountCache.cachedRows[i][2], type);
					break;
				}
			}

			if (!exsit) {
				List<String[]> tem = new ArrayList<>();
				for (int i = 0; i < AccountCache.cachedRows.length; ++i) {
					tem.add(AccountCache.cachedRows[i]);
				}
				AccountCache.cachedRows = new String[tem.size() + 1][7];
				for (int i = 0; i < tem.size() + 1; ++i) {
					if (i == 0) {
						AccountCache.cachedRows[i][0] = "" + currentRequest.count;
						AccountCache.cachedRows[i][1] = currentRequest.text10;
						AccountCache.cachedRows[i][2] = currentRequest.text3;
						AccountCache.cachedRows[i][3] = currentRequest.text6;
						AccountCache.cachedRows[i][4] = currentRequest.text11;
						AccountCache.cachedRows[i][5] = currentRequest.text12;
						AccountCache.cachedRows[i][6] = TradeConstants.clientName;
					} else {
						AccountCache.cachedRows[i] = tem.get(i - 1);
					}

				}
				sync.sync(39);
				sync.close();
			}
		}
		if (AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8642 || (AppConfig.getFlag() == 8653 && TradeSession.tradeType == 0)) {
			PageRouter.resolveIntent(new PageRequest(AppContext.getInstance().getActivity(), null, 5014));
		}

		if (8661 == AppConfig.getFlag() || 8660 == AppConfig.getFlag()) {
			PageRouter.resolveIntent(new PageRequest(AppContext.getInstance().getActivity(), new Bundle(), 0, 5014));
		}

		if (actionListener != null) {
			actionListener.onReset();
			actionListener = null;
		}
		if (MallManager.getInstance().refreshListener != null) {
			MallManager.getInstance().refreshListener.onRefresh();
			MallManager.getInstance().refreshListener = null;
		}
		if (TradeSession.isLoggedIn()) {
			state = 5;
			if (pendingRequests == null) {
				pendingRequests = new ArrayList<>();
			}
			if (!pendingRequests.contains(currentRequest)) {
				pendingRequests.add(0, currentRequest);
			}
			IdleMonitor.getInstance(AppContext.getInstance().getActivity()).startMonitoring();
			setChanged();
			notifyObservers(pendingRequests);
			if (AppConfig.isSelfGrouping()) {
				SelfGroupManager.InstanceHolder.getInstance().requestStockQuotes();
			}
			if (AppConfig.isSupportTradeTiming()) {
				TradeTimingManager timingManager = TradeTimingManager.getInstance();
				TradeResult timingResult = TradeSession.buildRequest("40008");
				timingResult.put("7005", "").put("7000", "1").put("7001", TradeConstants.value1)
						.put("7002", TradeConstants.value2).put("7023", "5");
				Packet2[] packets = new Packet2[]{new Packet2(timingResult.toBytes())};
				timingManager.configRequest = new TradeRequest2(packets);
				timingManager.configRequest.setListener(timingManager);
				NetworkManager.getInstance().sendRequest(timingManager.configRequest);
			}
		}
	}

	/**
	 * @param account
	 * @param code
	 */
	private static void updateTradeDict(String account, String code) {
		AccountCache instance = AccountCache.getInstance();
		String[][] tem = new String[AccountCache.cachedRows.length][6];
		for (int i = 0; i < tem.length; i++) {
			String market = AccountCache.cachedRows[i][0];
			if (account.equals(AccountCache.cachedRows[i][2]) && market.equals(code)) {
				tem[0] = AccountCache.cachedRows[i];
			}
		}

		int next = 1;
		for (int i = 0; i < tem.length; i++) {
			// 存在的帐号在第一行显示
			String market = AccountCache.cachedRows[i][0];
			if (!account.equals(AccountCache.cachedRows[i][2]) || !market.equals(code)) {
				tem[next] = AccountCache.cachedRows[i];
				next++;
			}
		}
		AccountCache.cachedRows = tem;
		instance.sync(39);
		instance.close();
	}

	void sendVerifyRequest(boolean logout, boolean isSwitch) {
		if (state == 2) {
			return;
		}
		if (currentRequest == null) {
			return;
		}
		state = 2;
		if (isSwitch) {
			TradeSession.clearSessionData();
		} else {
			TradeSession.loginDone = false;
			IdleMonitor.stopMonitoring();
		}
		Packet2.reset();
		NetworkManager.getInstance().resetSession();
		sessionKey = Packet2.randomBytes();
		DataBuffer data = new DataBuffer();
		data.writeBytes(Packet2.keyFromString(AppConfig.getQsFlag()));
		data.writeInt(0);
		data.writeBytes(Packet2.keyFromString(currentRequest.text1));
		data.writeBytes(sessionKey);
		int randomId = Packet2.randomId();
		int id = 0x7F7F7F7F;
		try {
			byte[] idBytes = TradeConstants.intToBytes(randomId);
			// 随机标识中不允许出现0字节
			for (int i = 0; i < 4; i++) {
				if (idBytes[i] == 0x00) {
					idBytes[i] = 0x01;
				}
			}
			id = TradeConstants.bytesToInt(idBytes);
		} catch (Exception e) {
		}
		data.writeInt(id);
		Packet2[] packet2 = new Packet2[]{new Packet2(13, data.toByteArray())};
		verifyRequest = new TradeRequest2(packet2);
		verifyRequest.setListener(this);
		verifyRequest.data = logout;
		NetworkManager.getInstance().sendRequest(verifyRequest);
		Functions.showLoading();
	}

	/**
	 * @param logout 是否登录
	 */
	private void sendSignRequest(boolean logout) {
		if (state == 4) {
			return;
		}
		state = 4;
		NetworkManager.getInstance().resetSession();
		Packet2.reset();
		Packet2.initRsa(X509cer.x509cer.getPublicKey());
		if (Packet2.localSalt != null && Packet2.localToken != null && Packet2.encryptedToken != null) {
			String encryptedToken = Base64.encodeToString(Packet2.encryptedToken, Base64.DEFAULT);
			TradeResult result = new TradeResult("10000");
			result.put("1205", "13");
			result.put("1202", AppConfig2.getVersion());
			result.put("1750", TradeSession.getClientInfo());
			result.put("9030", Packet2.localSalt);
			result.put("9031", "1");
			result.put("9032", encryptedToken);
			Packet2[] packets = new Packet2[]{new Packet2(0, result.toBytes())};
			signRequest = new TradeRequest2(packets);
			signRequest.setListener(this);
			NetworkManager.getInstance().sendRequest(signRequest);
			signRequest.data = new boolean[]{logout};
		}
	}

	/**
	 * smcert发送登录凭证请求
	 * @param logout 是否登录
	 */
	private void sendSmcertRequest(boolean logout) {
		if (state == 4) {
			return;
		}
		state = 4;
		NetworkManager.getInstance().resetSession();
		Packet2.reset();
		String cert = AccountInfo.getCertSignature();
		if (TextUtils.isEmpty(cert) || AccountInfo.getKeyBlob() == null) return;
		SmCipher.KeyBlob keyBlob = AccountInfo.getKeyBlob();
		String podData = Base64.encodeToString(keyBlob.key != null ? keyBlob.key.toBytes() : new byte[0], Base64.DEFAULT);
		TradeResult result = new TradeResult("10000");
		result.put("1205", "13");
		result.put("1202", AppConfig2.getVersion());
		result.put("1750", "2");
		result.put("9030", "1234567812345678");
		result.put("9031", podData);
		result.put("9032", cert);
		Packet2[] packets = new Packet2[]{new Packet2(160, result.toBytes())};
		smcertSignRequest = new TradeRequest2(packets);
		smcertSignRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(smcertSignRequest);
		smcertSignRequest.data = new boolean[]{logout};
	}

	/**
	 * 发送用户交易登录
	 */
	private void sendTradeLoginQuery() {
		TradeSession.tradeType = TradeSession.accountType = TradeSession.marketType = 0;
		TradeSession.tradeTypeName = "trade";
		String account = currentRequest.text3;
		String accountType = currentRequest.text4;
		String tradeMode = currentRequest.text9;
		String market = currentRequest.text8;
		Cursor c = AccountCache.getInstance().query(TradeSession.tradeTypeName);
		int index = c.getColumnIndex("dict_key");
		String tag = "";
		if (index != -1 && c.getCount() > 0) {
			tag = c.getString(index);
		}
		c.close();
		TradeResult result = new TradeResult("11100");
		result.put("1205", "13");
		result.put("1203", currentRequest.text1);
		result.put("1016", account);
		result.put("1019", account);
		result.put("1005", currentRequest.text10 == null ? "" : currentRequest.text10);
		result.put("1030", accountType);
		result.put("1325", "0,");
		result.put("1329", tag);
		result.put("1330", "1");
		result.put("1021", currentRequest.text6);
		result.put("1202", "android " + AppConfig2.getVersion());
		result.put("6129", TradeSession.getDeviceModel());
		result.put("6130", TradeSession.getOsVersion());
		result.put("6131", TradeSession.getDeviceName());
		result.put("6260", TradeSession.getNetworkType());
		result.put("6183", TradeSession.getDeviceId());
		result.put("1750", TradeSession.getClientInfo());
		result.put("2606", TradeSession.getProductVersion());
		result.put("6296", TradeSession.getLanguage());
		result.put("6297", "ERR9400");
		result.put("6298", TradeSession.getTimeZone());
		if (TradeSession.hasMenuIds(R.array.TradeMenuMainIds)) {
			result.put("6105", "1");
		}
		if (AppConfig.getFlag() == 8650) {
			result.put("6257", MallManager.getInstance().deviceId);
		}

		// 1325 的格式为 "数量,字段1,字段2,..."，每段追加后更新数量
		String positionList = result.getRequestValue("1325");
		int commaIndex = positionList.indexOf(",");
		String count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 14);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("11105,11133,11135,11141,11143,11137,11147,11151,11153,12887,22025,22065,22067,11165");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 4);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("11125,12093,12099,12097");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 8);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("11149,12025,12935,12927,12925,18013,12557,18007");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 9);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("11917,11909,11913,11907,11165,11927,12087,11119,12375");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 24);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12191,12195,12199,12207,12209,12211,12217,12219,12221,12215,12285,12287,12289,12291,12329,12341,12203,12249,12287,12403,12411,12407,12979,12419");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 3);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12437,12439,12441");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 19);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12655,12657,12667,12659,12661,12663,12665,12677,12775,12777,12779,12815,12817,12819,12821,12823,12987,12989,12995");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 14);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12519,12599,12601,12623,22027,22077,22079,22085,22087,22091,22093,22095,22097,22033");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 13);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12693,12699,12703,12705,12709,12707,12697,12711,12899,12715,12719,12721,12997");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 6);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12849,12861,12863,12865,12855,12859");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 7);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("18011,12915,12913,12921,12919,12903,12917");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 2);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12345,12347");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 6);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12389,12391,12395,12397,12399,12401");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 17);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12293,12295,12299,12301,12303,12311,12315,12317,12319,12383,12377,12455,12303,12521,12457,12977,12299");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 8);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12611,12617,12615,12625,12619,12627,12621,12605");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 1);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12339");
		result.put("1325", sb.toString());

		if (AppConfig.getFlag() == 8621) {
			positionList = result.getRequestValue("1325");
			commaIndex = positionList.indexOf(",");
			count = positionList.substring(0, commaIndex);
			positionList = positionList.substring(commaIndex + 1, positionList.length());
			sb = new StringBuilder();
			sb.append(Integer.valueOf(count) + 9);
			sb.append(",");
			if (positionList != null && positionList.length() > 0) {
				sb.append(positionList);
				sb.append(",");
			}
			sb.append("12729,12731,12733,12735,12737,12739,12741,12743,12771");
			result.put("1325", sb.toString());
		}

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 1);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12459");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 4);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12427,12433,12801,12435");
		result.put("1325", sb.toString());

		boolean exist = false;
		if (pendingRequests != null && pendingRequests.size() > 0) {
			for (FieldHolder holder : pendingRequests) {
				if (holder.text3.equals(currentRequest.text3) && holder.count == 0) {
					exist = true;
					break;
				}
			}
		}
		if (exist) {
			result.put("2316", "1");
		} else {
			result.put("1324", market.equals("6") ? "" : tradeMode);
			result.put("1332", market);
		}
		Packet2[] packets = new Packet2[]{new Packet2(result.toBytes())};
		tradeLoginRequest = new TradeRequest2(packets);
		tradeLoginRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(tradeLoginRequest);
	}

	/**
	 * 发送融资融券登录
	 */
	private void sendMarginLoginQuery() {
		TradeSession.tradeType = TradeSession.accountType = TradeSession.marketType = 1;
		TradeSession.tradeTypeName = "margin";
		String account = currentRequest.text3;
		String accountType = currentRequest.text4;
		String tradeMode = currentRequest.text9;
		String market = currentRequest.text8;
		Cursor c = AccountCache.getInstance().query(TradeSession.tradeTypeName);
		int index = c.getColumnIndex("dict_key");
		String tag = "";
		if (index != -1 && c.getCount() > 0) {
			tag = c.getString(index);
		}
		c.close();
		TradeResult result = new TradeResult("11100");
		result.put("1205", "13");
		result.put("1203", currentRequest.text1);
		result.put("1016", account);
		result.put("1019", account);
		result.put("1005", currentRequest.text10 == null ? "" : currentRequest.text10);
		result.put("1030", accountType);
		result.put("1325", "0,");
		result.put("1329", tag);
		result.put("1330", "1");
		result.put("1021", currentRequest.text6);
		result.put("1552", "1");
		result.put("1202", "android " + AppConfig2.getVersion());
		result.put("6129", TradeSession.getDeviceModel());
		result.put("6130", TradeSession.getOsVersion());
		result.put("6131", TradeSession.getDeviceName());
		result.put("6260", TradeSession.getNetworkType());
		result.put("6183", TradeSession.getDeviceId());
		result.put("1750", TradeSession.getClientInfo());
		result.put("2606", TradeSession.getProductVersion());
		result.put("6296", TradeSession.getLanguage());
		result.put("6297", "ERR9400");
		result.put("6298", TradeSession.getTimeZone());
		if (TradeSession.hasMenuIds(R.array.MarginMenuMainIds)) {
			result.put("6105", "1");
		}
		if (AppConfig.getFlag() == 8650) {
			result.put("6257", MallManager.getInstance().deviceId);
		}

		String positionList = result.getRequestValue("1325");
		int commaIndex = positionList.indexOf(",");
		String count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.valueOf(count) + 45);
		sb.append(",");
		if (positionList != null && positionList.length() > 0) {
			sb.append(positionList);
			sb.append(",");
		}
		sb.append("12133,12131,12139,12143,12123,12127,12029,12141,11125,12155,12153,12145,12051,12147,12149,12093,12097,12099,12181,12253,12327,12323,12325,12321,12353,12243,12255,12369,12371,12423,12953,12959,12413,12351,12973,12975,12241,12535,12417,22017,22019,12893,12887,12473,22033");
		result.put("1325", sb.toString());

		positionList = result.getRequestValue("1325");
		commaIndex = positionList.indexOf(",");
		count = positionList.substring(0, commaIndex);
		positionList = positionList.substring(commaIndex + 1, positionList.length());
		StringBuilder functionList = new StringBuilder();
		functionList.append(Integer.valueOf(count) + 10);
		functionList.append(",");
		if (positionList != null && positionList.length() > 0) {
			functionList.append(positionList);
			functionList.append(",");
		}
		functionList.append("12949,12941,12939,12511,12523,12941,12949,18013,12559,18007");
		result.put("1325", functionList.toString());

		if (AppConfig.getFlag() == 8657 || AppConfig.getFlag() == 8626) {
			positionList = result.getRequestValue("1325");
			commaIndex = positionList.indexOf(",");
			count = positionList.substring(0, commaIndex);
			positionList = positionList.substring(commaIndex + 1, positionList.length());
			StringBuilder flagFunctionList = new StringBuilder();
			flagFunctionList.append(Integer.valueOf(count) + 2);
			flagFunctionList.append(",");
			if (positionList != null && positionList.length() > 0) {
				flagFunctionList.append(positionList);
				flagFunctionList.append(",");
			}
			flagFunctionList.append("22065,22067");
			result.put("1325", flagFunctionList.toString());
		}

		boolean exist = false;
		if (pendingRequests != null && pendingRequests.size() > 0) {
			for (FieldHolder holder : pendingRequests) {
				if (holder.text3.equals(currentRequest.text3) && holder.count == 1) {
					exist = true;
					break;
				}
			}
		}
		if (exist) {
			result.put("2316", "1");
		} else {
			result.put("1324", market.equals("6") ? "" : tradeMode);
			result.put("1332", market);
		}
		Packet2[] packets = new Packet2[]{new Packet2(result.toBytes())};
		tradeLoginRequest = new TradeRequest2(packets);
		tradeLoginRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(tradeLoginRequest);
	}

	/**
	 * 把登录结果中的交易字典保存到数据库
	 *
	 * @param result
	 * @param idx
	 */
	private static void saveRow(TradeResult result, int idx) {
		AccountCache sync = AccountCache.getInstance();
		String mode = TradeSession.tradeTypeName;
		sync.database = sync.getWritableDatabase();
		//删除匹配的行
		sync.database.delete("trade_dict", "trade_mode=?", new String[]{mode});
		sync.database.close();
		//重新添加
		String tag = result.getString(0, "1329");
		String[] rows = new String[]{TradeSession.tradeTypeName, tag, "", "", ""};
		int count = result.getCount();
		for (int size = idx + 1; size < count; ++size) {
			String source = result.getString(size, "1326");
			int first = source.indexOf(",");
			String code = source.substring(0, first);
			String rest = source.substring(first + 1);
			int second = rest.indexOf(",");
			int length = NumberUtils.toInt(rest.substring(0, second));
			String items = rest.substring(second + 1);
			String[] names = new String[length];
			String[] orders = new String[length];

			for (int i = 0; i < length; i++) {
				int equalIndex = items.indexOf("=");
				int splitIndex = items.indexOf(":");
				int commaIndex = items.indexOf(",");
				names[i] = "";
				orders[i] = "";
				String order = items.substring(0, equalIndex);
				names[i] = items.substring(equalIndex + 1, splitIndex).trim().replaceAll("\\r\\n", "").replace("\\t", "").replace(" ", "");
				orders[i] = order;
				items = items.substring(commaIndex + 1);
			}

			rows[2] = code;
			StringBuilder entrustTypeNames = new StringBuilder();
			StringBuilder entrustType = new StringBuilder();

			for (int i = 0; i < names.length; i++) {
				entrustTypeNames.append(names[i]);
				entrustType.append(orders[i]);
				if (i < names.length - 1) {
					entrustTypeNames.append(",");
					entrustType.append(",");
				}
			}

			rows[3] = entrustType.toString();
			rows[4] = entrustTypeNames.toString();
			sync.insertRows("trade_dict", rows);
		}
	}

	public static void clearCache() {
		AccountCache.cache1 = null;
		AccountCache.getInstance().sync(49);
		AccountCache.cache2 = null;
		AccountCache.getInstance().sync(50);
		AccountCache.cache3 = null;
		AccountCache.getInstance().sync(51);
	}

	public void verifyCertificate(SessionCallback callback, boolean logout) {
		sessionCallback = callback;
		if (X509cer.x509cer == null) {
			if (state != 3) {
				state = 3;
				TradeResult result = new TradeResult("10000");
				result.put("1205", "13");
				result.put("1202", AppConfig2.getVersion());
				result.put("1750", TradeSession.getClientInfo());
				result.put("9030", AppConfig.getQsFlag());
				Packet2[] packets = new Packet2[]{new Packet2(14, result.toBytes())};
				certRequest = new TradeRequest2(packets);
				certRequest.setListener(this);
				certRequest.data = new boolean[]{logout};
				NetworkManager.getInstance().sendRequest(certRequest);
			}
		} else {
			sendSignRequest(logout);
		}
	}

	public void verifySmcert(SessionCallback callback, boolean logout) {
		sessionCallback = callback;
		if (TextUtils.isEmpty(AccountInfo.getCertString())) {
			if (state != 3) {
				state = 3;
				TradeResult result = new TradeResult("10000");
				result.put("1205", "13");
				result.put("1202", AppConfig2.getVersion());
				result.put("1750", "2");
				result.put("9030", AppConfig.getQsFlag());
				Packet2[] packets = new Packet2[]{new Packet2(174, result.toBytes())};
				smcertRequest = new TradeRequest2(packets);
				smcertRequest.setListener(this);
				smcertRequest.data = new boolean[]{logout};
				NetworkManager.getInstance().sendRequest(smcertRequest);
			}
		} else {
			sendSmcertRequest(logout);
		}
	}

	/**
	 * 发送账号查询请求
	 */
	private void sendQueryRequest() {
		TradeResult result = new TradeResult("12120");
		result.put("1205", "13");
		result.put("1203", currentRequest.text1);
		result.put("1016", currentRequest.text3);
		result.put("1005", currentRequest.text10);
		result.put("1030", currentRequest.text4);
		result.put("1207", "0");
		result.put("1202", "android " + AppConfig2.getVersion());
		result.put("6129", TradeSession.getDeviceModel());
		result.put("6130", TradeSession.getOsVersion());
		result.put("6131", TradeSession.getDeviceName());
		result.put("6260", TradeSession.getNetworkType());
		result.put("6183", TradeSession.getDeviceId());
		result.put("1750", TradeSession.getClientInfo());
		result.put("2606", TradeSession.getProductVersion());
		result.put("6296", TradeSession.getLanguage());
		result.put("6297", "ERR9400");
		result.put("6298", TradeSession.getTimeZone());
		if (currentRequest.count == 1) {
			result.put("1552", "1");
		}
		Packet2[] packets = new Packet2[]{new Packet2(result.toBytes())};
		queryRequest = new TradeRequest2(packets);
		queryRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(queryRequest);
	}

	public interface SessionCallback {
		void onSuccess();

		void onFailure();
	}


	/**
	 * 通知登录监听接口
	 */
	public interface LoginListener {

		/**
		 * 登录结束回调
		 */
		void onLoginDone();
	}


	public interface TradeActionListener {
		/**
		 * 登录结果回调
		 * @param resultCode 登录结果码
		 */
		void onResult(int resultCode);

		void onReset();

		void onHide();

	}

	public static final class LoginResultCode {
		protected LoginResultCode() {
		}

		public static final int LOGIN_OK = 1;

		public static final int LOGIN_RETRY = 2;

		public static final int LOGIN_FAILED = 3;

		public static final int LOGIN_WARNING = 4;

		public static final int LOGIN_ERROR = 5;

		public static final int LOGIN_TIMEOUT = 6;

		private static final int[] values = new int[]{LOGIN_OK, LOGIN_RETRY, LOGIN_FAILED, LOGIN_WARNING, LOGIN_ERROR, LOGIN_TIMEOUT};
	}

	/**
	 * 维持会话
	 */
	private Handler keepAliveHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (NetworkManager.getInstance().connected) {
				NetworkManager.getInstance().sendHeartbeat();
			}
		}
	};

	private TradeRequest2 verifyRequest = null;
	private PacketRequest certRequest = null;
	private PacketRequest signRequest = null;
	private PacketRequest smcertRequest = null;
	private PacketRequest smcertSignRequest = null;
	private TradeRequest2 tradeLoginRequest = null;
	private byte[] sessionKey;
}
