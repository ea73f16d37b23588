package com.selmelin.ddwtl.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selmelin.ddwtl.cert.CertManager;
import com.selmelin.ddwtl.config.AppConfig;

/**
 * Cert Utilities
 */
public final class CertUtil {

    /**
     * These are shared statics, so calls running at the same time overwrite each other's
     * lastResult.
     */
    private static String lastResult;
    private static volatile int status;

    /**
     * Sign the data
     * @param certManager CertManager
     * @param personalKey personalKey
     * @param inputData inputData
     * @return signed data
     * @throws CertException CertException
     */
    public static String signData(CertManager certManager, final String inputData, String personalKey)
            throws CertException {
    	
        lastResult = null;
        try {
	        lastResult = certManager.signData(inputData, personalKey, AppConfig.certPassword);
        	
        } catch (Exception e) {
            // The cause is dropped; callers get a CertException with an empty message.
            throw new CertException("");
        }
        // A null result, or an error (the manager returns "Error Msg:" and its message), is no
        // signature.
        if (lastResult != null && !lastResult.startsWith("Error Msg:")) {
            return lastResult;
        }
        throw new CertException("");
    }

    /**
     * Install certificate
     * @param activity Activity
     * @param certManager CertManager
     * @param personalKey personalKey
     * @return result of certManager
     * @throws CertException Cert Exception
     */
    public static String installCert(Context activity, CertManager certManager, String personalKey) throws CertException {
        lastResult = null;
        // status becomes 1 only after both the import and the preference write finish, so a
        // failure in either one ends in a CertException.
        status = 0;
        try {
            lastResult = certManager.requestCsr(personalKey, AppConfig.certPassword);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // commit() writes synchronously on the calling thread.
            prefs.edit().putString("certPassword", AppConfig.certPassword).commit();
            status = 1;
        } catch (Exception e) {
            // The exception is swallowed here; the status check below turns it into the thrown
            // CertException.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        if (status != 1) {
            throw new CertException("");
        }
        return lastResult;
    	
    }


    /**
     * CertException
     */
    public static final class CertException extends Exception {
        /**
         * Constructor
         * @param message message
         */
        public CertException(final String message) {
            super(message);
        }
    }
}
