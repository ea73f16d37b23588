package com.android.dazhihui.ui.widget;

final class TableLayoutGroup$3
  implements Runnable
{
  final TableLayoutGroup this$0;
  final int val$firstCode;
  final int val$secondCode;
  final boolean val$flag;

  TableLayoutGroup$3(TableLayoutGroup group)
  {
    this$0 = group;
    val$firstCode = 2100;
    val$secondCode = 3001;
    val$flag = true;
  }

  @Override
  public final void run()
  {
    // Only val$firstCode (2100) reaches the listener; val$secondCode and val$flag are stored but
    // never read here.
    this$0.eventListener.onEvent(val$firstCode);
  }
}
