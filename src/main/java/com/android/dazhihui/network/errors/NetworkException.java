/*
 * Checked exception that only passes an optional detail message to its superclass.
 */
package com.android.dazhihui.network.errors;

public final class NetworkException extends Exception {

  public NetworkException() {
  }

  public NetworkException(String detailMessage) {
    super(detailMessage);
  }

}
