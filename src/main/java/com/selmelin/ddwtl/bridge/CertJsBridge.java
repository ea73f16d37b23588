/*
 * Runs certificate operations through CertManager and CertUtil for one activity, turning each
 * outcome into a JSONObject whose code is the string "1" on success or "0" on failure, with a
 * Chinese description. The PKCS and signing calls also return their payload, which stays an empty
 * string on failure. Each method fetches the manager from CertManager.getInstance with the stored
 * activity.
 */
package com.selmelin.ddwtl.bridge;

import android.app.Activity;

import com.selmelin.ddwtl.cert.CertManager;
import com.selmelin.ddwtl.util.CertUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Certificate operations that report their results as JSON
 */
public final class CertJsBridge {

    private Activity activity;

    public CertJsBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Install certificate
     */
    public final JSONObject installCert(String personalKey) {
        JSONObject result = new JSONObject();
        CertManager certManager = CertManager.getInstance(activity);
        
        // Success depends only on the boolean from importCert; nothing is thrown here to catch.
        boolean isSuccess = certManager.importCert(personalKey);
       
        try {
            if (isSuccess) {
                result.put("code", "1");
                result.put("desc", "证书安装成功");
            } else {
               result.put("code", "0");
                result.put("desc", "证书安装失败");
            }
        } catch (JSONException e) {
            // If a put fails, the stack trace is printed and the object is returned with whatever
            // keys were already added.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return result;
    }
    /**
     * get pcks
     */
    public final JSONObject getPkcs() {
        JSONObject result = new JSONObject();
        String  pcks="";
        String code="0";
        String desc="";
        try {
            CertManager certManager = CertManager.getInstance(activity);
            // An empty key is passed; CertUtil.installCert returns the requestCsr result, stores
            // the password in default preferences, and throws CertException if any step failed.
            pcks=CertUtil.installCert(activity, certManager, "");
             code="1";
             desc="获取pcks成功";
            
        } catch (CertUtil.CertException e1) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
            code="0";
            desc="获取pcks失败";
        }
        try {
            result.put("code", code);
            result.put("desc", desc);
            result.put("pcks", pcks);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return result;
    }
    /**
     * sign data
     */
    public final JSONObject signData(String inputData, String personalKey) {
        JSONObject result = new JSONObject();
       
        CertManager certManager = CertManager.getInstance(activity);
        String  signData  =""; String code ="0"; String desc = "";
        try {
            // CertUtil.signData throws when the manager throws, returns null, or returns text
            // starting with "Error Msg:", so any returned value is the signature.
            signData = CertUtil.signData(certManager, inputData, personalKey);
            code="1";
            desc="签名数据成功";
           
        } catch (CertUtil.CertException e1) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
            code="0";
            desc="签名数据失败";
        }
        try {
            result.put("code", code);
            result.put("desc", desc);
            result.put("signData", signData);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return result;
    }
    /**
     * check whether the certificate is installed
     */
    public final JSONObject isCertInstalled(String personalKey) {
        JSONObject result = new JSONObject();
        try {
        	CertManager certManager = CertManager.getInstance(activity);
        	  // A certificate counts as installed only when findCert returns a non-null result for
        	  // the key.
        	  if(certManager.findCert(personalKey) != null) {
        		result.put("code", "1");
                result.put("desc", "证书已安装");
        	  } else {
        		  result.put("code", "0");
                  result.put("desc", "证书未安装");
        	  }
             
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return result;
    }
    
}
