/*
 * Base success/failure callback whose hooks do nothing; subclasses override them.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.data;

public class SelfGroupCallback<T, F> {
  public void onSuccess(T successObj) {
  }

  public void onFailure(F failObj) {
  }
}
