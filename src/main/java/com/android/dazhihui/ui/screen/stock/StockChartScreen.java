/*
 * Activity that hosts a single StockChartFragment in a FrameLayout built in code and passes launch
 * and new-intent extras to it. It goes fullscreen in landscape and leaves fullscreen in portrait,
 * both at startup and on configuration changes. It binds or releases a shared ScreenRotationHelper
 * as it resumes, pauses or is destroyed, and when rotation is toggled. On pause it records the
 * time spent since the last resume and cancels five kinds of pending WebSocketManager requests. A
 * back press first leaves the chart container's MORE tab when the chart type allows it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.notification.WebSocketManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.ScreenRotationHelper;

public class StockChartScreen extends AdvertBaseActivity {
   private View container;
   private ScreenRotationHelper rotationHelper;
   /**
    * Uptime in milliseconds of the last resume, which onPause subtracts to get the visible
    * duration.
    */
   private long resumeTime;
   public StockChartFragment fragment;
   /**
    * Whether onResume binds the rotation helper; it is changed through setRotationEnabled.
    */
   private boolean rotationEnabled;

   public StockChartScreen() {
      this.resumeTime = SystemClock.uptimeMillis();
      this.rotationEnabled = true;
   }

   /**
    * Requires init to have run, since rotationHelper is created there. Turning rotation off locks
    * the screen to portrait (1) and releases the helper. Turning it on rebinds the helper and,
    * when auto-rotate is reported as 1, lets the sensor decide (-1).
    */
   public final void setRotationEnabled(boolean enabled) {
      this.rotationEnabled = enabled;
      if(!enabled) {
         this.setRequestedOrientation(1);
         this.rotationHelper.release();
      } else {
         this.rotationHelper.bindActivity(this);
         if(ScreenRotationHelper.isAutoRotateOn(this) == 1) {
            this.setRequestedOrientation(-1);
         }
      }

   }

   @Override
   public void init(Bundle savedInstanceState) {
      // 2 is Configuration.ORIENTATION_LANDSCAPE.
      if(this.getResources().getConfiguration().orientation == 2) {
         this.setFullscreen();
      } else {
         this.clearFullscreen();
      }

      // Loads the self-selected stock list from local storage only when it is empty.
      if(SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0) {
         SelfSelectedStockManager.getInstance().loadDataFromLocal();
      }

      this.container = new FrameLayout(this);
      // Integer.MAX_VALUE is the id under which the fragment is added and later found again after
      // recreation.
      this.container.setId(Integer.MAX_VALUE);
      this.setContentView(this.container);
      // On recreation the fragment manager restores the fragment, so a new one is not added and
      // the restored one is looked up instead.
      if(savedInstanceState == null) {
         this.fragment = new StockChartFragment();
         if(this.getIntent() != null) {
            this.fragment.applyExtras(this.getIntent().getExtras());
         }

         this.getSupportFragmentManager().beginTransaction().add(this.container.getId(), this.fragment).commit();
      } else {
         this.fragment = (StockChartFragment) this.getSupportFragmentManager().findFragmentById(this.container.getId());
      }

      this.rotationHelper = ScreenRotationHelper.getInstance(this);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      if(intent != null) {
         // Relies on fragment having been set in init.
         this.fragment.applyNewExtras(intent.getExtras());
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      this.resumeTime = SystemClock.uptimeMillis();
      if(this.rotationEnabled) {
         this.rotationHelper.bindActivity(this);
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      // For example, a resume at uptime 10000 and a pause at 25000 record 15000 ms for
      // STOCK_CHART, while a zero difference records nothing. resumeTime is reset so that a later
      // pause without a resume measures from here.
      long now = SystemClock.uptimeMillis();
      long start = this.resumeTime;
      this.resumeTime = SystemClock.uptimeMillis();
      if(now - start > 0L) {
         AppConfig2.getInstance().recordDuration(AppConfig2.PageStat.STOCK_CHART, now - start);
      }

      this.rotationHelper.release();
      // Each pending request that is not already cancelled is cancelled, and its field is cleared
      // even when it was null or already cancelled.
      WebSocketManager manager = WebSocketManager.getInstance();
      if(manager.aceRequest != null && !manager.aceRequest.isCancel()) {
         manager.aceRequest.cancel();
      }

      manager.aceRequest = null;
      if(manager.gcRequest != null && !manager.gcRequest.isCancel()) {
         manager.gcRequest.cancel();
      }

      manager.gcRequest = null;
      if(manager.jiuZhuanRequest != null && !manager.jiuZhuanRequest.isCancel()) {
         manager.jiuZhuanRequest.cancel();
      }

      manager.jiuZhuanRequest = null;
      if(manager.boDuanWangRequest != null && !manager.boDuanWangRequest.isCancel()) {
         manager.boDuanWangRequest.cancel();
      }

      manager.boDuanWangRequest = null;
      if(manager.shuangTuRequest != null && !manager.shuangTuRequest.isCancel()) {
         manager.shuangTuRequest.cancel();
      }

      manager.shuangTuRequest = null;
   }

   @Override
   public void onBackPressed() {
      if(this.fragment != null && this.fragment.chartContainer != null) {
         StockChartContainer chartContainer = this.fragment.chartContainer;
         // For OTHERS and STOCKH charts showing the MORE tab, back returns to the minute chart tab
         // and the activity stays open. All other cases fall to the default behaviour.
         if((chartContainer.getStockType() == StockChartFragment.StockChartType.OTHERS || chartContainer.getStockType() == StockChartFragment.StockChartType.STOCKH) && chartContainer.getSwitchType() == StockChartContainer.ChartTab.MORE) {
            chartContainer.switchTo(StockChartContainer.ChartTab.MIN_CHART);
            return;
         }
      }

      super.onBackPressed();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.rotationHelper.release();
      // Leaves the requested orientation at portrait after the helper is released.
      this.setRequestedOrientation(1);
   }

   private void setFullscreen() {
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }

   private void clearFullscreen() {
      // 1024 is the value of FLAG_FULLSCREEN, the flag setFullscreen adds.
      this.getWindow().clearFlags(1024);
   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      if(configuration.orientation == 2) {
         this.setFullscreen();
      } else {
         this.clearFullscreen();
      }

   }
}
