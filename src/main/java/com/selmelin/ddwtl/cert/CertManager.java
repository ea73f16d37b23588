/*
 * Hands out a lazily created, shared certificate backend chosen by the static mode flag, exposing
 * CSR creation, certificate import, lookup by serial number and signing through one abstract type.
 */
package com.selmelin.ddwtl.cert;

import android.app.Activity;

import com.itrus.raapi.implement.ClientForAndroid;

/**
 * 证书管理与操作
 */
public abstract class CertManager {
	
	public static int mode = 1; //证书实现模式：1为SoftCertProvider，其他为HardwareCertProvider
	
	/**
	 * 按当前模式获取证书操作实例
	 * @param activity 当前界面
	 * @return 证书操作实例
	 */
	public static CertManager getInstance(Activity activity){
		// Each backend keeps its own cached instance, so the activity passed on later calls is
		// ignored once that backend exists.
		if(CertManager.mode == 1){
			if (SoftCertProvider.instance == null) {
				SoftCertProvider.instance = new SoftCertProvider(activity);
			}
			return SoftCertProvider.instance;
		}else{
			if (HardwareCertProvider.instance == null) {
				HardwareCertProvider.instance = new HardwareCertProvider(new ClientForAndroid(activity), activity);
			}
			return HardwareCertProvider.instance;
		}
	}
	
	public abstract String requestCsr(String username, String password);
	
	public abstract boolean importCert(String cert);
	
	public abstract String findCert(String serialNo);
	
	public abstract String signData(String data, String serialNo, String pin) throws Exception;
}
