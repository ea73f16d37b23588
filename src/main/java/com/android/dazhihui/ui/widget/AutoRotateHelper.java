/*
 * Watches sensor orientation and snaps it into four 20-degree bands around 0, 90, 180 and 270.
 * When the band changes, system auto-rotate is on and locked is false, it sets the activity's
 * requested orientation to unspecified. Readings between bands leave the last band as it was. A
 * weak reference keeps the activity collectable.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.lang.ref.WeakReference;

public final class AutoRotateHelper
  extends OrientationEventListener
{
  /**
   * While true, bands are still tracked but the requested orientation is never changed.
   */
  boolean locked;
  /**
   * -1 means unknown orientation, e.g. when the device lies flat.
   */
  private int lastRotation = -1;
  private WeakReference<Activity> activityRef;
  
  public AutoRotateHelper(Activity activity)
  {
    super(activity);
    this.activityRef = new WeakReference(activity);
  }
  
  @Override
  public final void onOrientationChanged(int orientation)
  {
    if ((this.activityRef == null) || (this.activityRef.get() == null) || (this.activityRef.get().isFinishing())) {
      return;
    }
    // Captured before the update so that a band change can be detected below.
    int previousRotation = this.lastRotation;
    if (orientation == -1)
    {
      this.lastRotation = -1;
      return;
    }
    // e.g. 355 gives 0 and 95 gives 90, while 45 falls between bands and leaves lastRotation
    // unchanged.
    if ((orientation > 350) || (orientation < 10)) {
      this.lastRotation = 0;
    } else if ((orientation > 80) && (orientation < 100)) {
      this.lastRotation = 90;
    } else if ((orientation > 170) && (orientation < 190)) {
      this.lastRotation = 180;
    } else if ((orientation > 260) && (orientation < 280)) {
      this.lastRotation = 270;
    }
    try
    {
      // nothing to release while the system auto-rotate setting is off
      int autoRotate = Settings.System.getInt(this.activityRef.get().getContentResolver(), "accelerometer_rotation");
      if (autoRotate == 0) {
        return;
      }
    }
    catch (Settings.SettingNotFoundException e)
    {
      // If the setting is missing, the code continues as if auto-rotate were on.
      ThrowableExtension.printStackTrace(e);
    }
    if (this.locked) {
      return;
    }
    if (previousRotation != this.lastRotation) {
      // -1 is SCREEN_ORIENTATION_UNSPECIFIED, which hands rotation back to the system.
      this.activityRef.get().setRequestedOrientation(-1);
    }
  }
}
