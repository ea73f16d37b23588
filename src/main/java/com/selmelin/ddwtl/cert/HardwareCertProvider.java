/*
 * Drives a key-device client: the constructor registers a license named after the app label and
 * sets up the PIN, then each operation verifies a PIN before it works on the key. The pin field
 * starts from the app config and is replaced by requestCsr, so later findCert and importCert calls
 * verify with that newer value.
 */
package com.selmelin.ddwtl.cert;

import android.app.Activity;

import com.itrus.raapi.implement.ClientForAndroid;
import com.lidroid.xutils.util.LogUtils;
import com.selmelin.ddwtl.config.AppConfig;

public final class HardwareCertProvider extends CertManager {
	
	static HardwareCertProvider instance;
	
	private ClientForAndroid client = null;
	private String pin = AppConfig.certPassword;
	
	HardwareCertProvider(ClientForAndroid client, Activity activity){
		this.client = client;		
		//获取应用名称
		String appName = (String) activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo());
		LogUtils.d("应用名称：" + appName);
		//设置客户端License
		LogUtils.d("设置License：" + this.client.SetLicense(appName));
		//初始化Key的PIN码
		LogUtils.d("初始化pin：" + this.client.CSetAdminPIN("", pin, 0));
		//修改key的PIN码
		LogUtils.d("修改pin：" + this.client.CInitUserPIN(pin, pin));
	}
	
	@Override
	public String findCert(String serialNo) {
		//验证Key PIN码
		LogUtils.d("验证pin：" + client.VerifyUserPIN("", pin, 0));
    	//查找key中已有证书
		String selectedCert = null;
        // Queries with empty filter strings; every returned certificate is checked, and when
        // several carry the requested serial the last one is kept.
        String[] certlist = client.FilterCert("", "", "", 0, 30);
        if (certlist != null){
            for (String cert : certlist){
            	LogUtils.d("查找证书:" + cert);
            	//获取证书SN
            	String userSN = this.client.GetCertSerialNumber(cert);
            	LogUtils.d("查找证书SN:" + userSN);
            	//获取证书DN
            	String userDN = this.client.GetCertSubject(cert);
            	LogUtils.d("查找证书DN:" + userDN);
            	// Empty or null serials never match, and a null serialNo matches nothing, so
            	// findCert then returns null.
            	if(userSN != null && !userSN.equals("") && userSN.equals(serialNo)){
            		//使用已有证书
            		 selectedCert = cert;
            	}            	
            }
        }
        return selectedCert;
	}
	
	@Override
	public boolean importCert(String cert) {
		LogUtils.d("证书:" + cert);
		//验证Key PIN码
		LogUtils.d("验证pin：" + client.VerifyUserPIN("", pin, 0));
    	int iResult = this.client.ImportCert("", cert);
    	LogUtils.d("导入证书结果：" + iResult);
    	LogUtils.d("导入证书错误码：" + this.client.GetLastErrInfo());
    	// Only a result code of 0 counts as success; the last-error info is logged either way.
    	return iResult==0?true:false;
	}

	@Override
	public String requestCsr(String dn, String pin) {
		this.pin = pin;
		//验证Key PIN码
		LogUtils.d("验证pin：" + client.VerifyUserPIN("", pin, 0));
		
		// Passes dn as the subject along with RSA and 1024, then strips each CRLF so callers get a
		// single-line string.
		String p10 = client.GenCSR("", dn, "", "", "", 1024, "RSA");
		LogUtils.d("请求证书错误码：" + this.client.GetLastErrInfo());
		//去掉p10中的换行
		p10 = p10.replace("\r\n", "");
		//返回
		return p10;
	}

	@Override
	public String signData(String data, String serialNo, String pin) throws Exception {
		// A missing certificate raises before the PIN check; findCert itself verifies the stored
		// pin, not this argument.
		String certPicked = findCert(serialNo);
		if (certPicked == null)
			throw new Exception("证书不存在");
		
		//验证Key PIN码
		LogUtils.d("验证pin：" + client.VerifyUserPIN("", pin, 0));
		//调用签名函数
        String p7 = client.SignMessageBYTE(data.getBytes("GBK"), certPicked, "SHA1", 2);
        p7 = p7.replace("\r\n", "");
        return p7;
	}

}
