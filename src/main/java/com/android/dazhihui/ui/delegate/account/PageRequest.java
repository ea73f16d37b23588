/*
 * Describes a page to open. For an Activity it carries an Intent that is built on demand, with
 * optional flags and extras; for a Fragment it carries a class and arguments. type selects the
 * destination, and INIT and MAIN are two of its values. The context falls back to the application
 * instance, so a request built with the Fragment constructor can still set a target class.
 */
package com.android.dazhihui.ui.delegate.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.util.Functions;

public final class PageRequest {
  private Context context;
  Fragment fragment = null;
  public int type;
  private Intent intent;
  public static final int INIT = 1;
  public static final int MAIN = 2;
  public Object[] args = null;
  Class fragmentClass = null;
  Bundle extras;
  private int flags;

  /**
   * Lazy fallback for requests created without a context, such as those from the Fragment
   * constructor.
   */
  public final Context getContext() {
    if (context == null) {
      context = DzhApplication.getInstance();
    }
    return context;
  }

  /**
   * flags are applied only when this method builds the Intent. An Intent passed to a constructor
   * keeps its own flags, and flags stay 0 unless the four-argument constructor set them.
   */
  public final Intent getIntent() {
    if (intent == null) {
      intent = new Intent();
      intent.addFlags(flags);
    }
    return intent;
  }

  /**
   * The four-argument constructor stores extras without this copy, so those extras are reached
   * through the extras field rather than through the Intent.
   */
  public final void setExtras(Bundle extras) {
    this.extras = extras;
    this.getIntent().putExtras(extras);
  }

  public PageRequest(Context context, Intent intent, int type) {
    super();
    this.context = context;
    this.intent = intent;
    this.type = type;
  }

  public PageRequest(Context context, int type) {
    super();
    this.context = context;
    this.type = type;
  }

  public PageRequest(Context context, Bundle extras, int flags, int type) {
    super();
    this.context = context;
    this.intent = null;
    this.extras = extras;
    this.flags = flags;
    this.type = type;
  }

  public final void setTargetClass(Class<?> clazz) {
    getIntent().setClass(getContext(), clazz);
  }

  public PageRequest(int type, Class fragmentClass, Object... args) {
    super();
    this.fragmentClass = fragmentClass;
    this.args = args;
    this.type = type;
  }

  /**
   * Returns null for a null class or for a class whose no-argument instantiation throws; that
   * failure is logged. A class that is not a Fragment fails at the cast.
   */
  static Fragment createFragment(Class clazz) {
    if (clazz == null) {
      return null;
    }
    Object instance = null;
    try {
      instance = clazz.newInstance();
    } catch (Exception e) {
      Functions.logException();
    }
    if (instance == null) {
      return null;
    }
    return (Fragment) instance;
  }
}
