/*
 * Callback interface reporting when a login starts and when it ends.
 */
package com.android.dazhihui;

public interface LoginStatusListener {
   void loginStatusChange(LoginStatusListener.LoginStatus status);

   public static enum LoginStatus {
      START_LOGIN,
      END_LOGIN
   }
}
