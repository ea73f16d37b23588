/*
 * Holds one mutable boolean so several pieces of code can share and change the same flag.
 */
package com.android.dazhihui.ui.delegate.screen.fundauto;

/**
 * 自定义boolean传引用类
 */
public class FlagHolder {

    boolean enabled;

}
