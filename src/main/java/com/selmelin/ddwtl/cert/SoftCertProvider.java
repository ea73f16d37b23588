/*
 * Backs the certificate operations with a software certificate store: requestCsr ignores dn and
 * creates a self-signed certificate with a fixed subject under the given pin, signing ignores the
 * serial, and findCert only confirms the store's serial equals the one asked for.
 */
package com.selmelin.ddwtl.cert;

import android.app.Activity;

import app.security.cert.CertificateManager;

import com.lidroid.xutils.util.LogUtils;
import com.selmelin.ddwtl.config.AppConfig;

public final class SoftCertProvider extends CertManager {

	static SoftCertProvider instance; 
	private CertificateManager sdk;
	private String pin = AppConfig.certPassword;
	
	SoftCertProvider(Activity activity){
		sdk = new CertificateManager(activity);
	}	
	
	@Override
	public boolean importCert(String cert){
		String ok = this.sdk.importCertificate(cert, pin);
		// Only the exact result string 00000000 counts as success; anything else logs the store's
		// error code.
		if (ok.equals("00000000")) {	
			return true;
		}
		LogUtils.d(this.sdk.errorCode);
		return false;
	}

	@Override
	public String requestCsr(String dn, String pin) {
		this.pin = pin;
		return this.sdk.createSelfSignedCertificate(
				"CN=test,O=infosec", "SHA1WithRSA", "2048", this.pin);
	}

	@Override
	public String signData(String data, String serialNo, String pin) throws Exception {
		return sdk.signData(data.getBytes("GBK"), pin);
	}

	@Override
	public String findCert(String snMd5) {
		String serialNo = sdk.getSerialNumber2();
		if(serialNo!=null && !serialNo.equals("") && serialNo.equals(snMd5)){
			// A match yields the fixed string "0", not certificate data; callers can only test it
			// for null.
			return "0";
		}else{
			return null;
		}
	}

}
