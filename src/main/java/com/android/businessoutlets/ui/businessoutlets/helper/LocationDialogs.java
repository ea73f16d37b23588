/*
 * Holds two dialog button listeners: one opens the system location-settings screen from its
 * context, and the other dismisses the dialog it was built with.
 */
package com.android.businessoutlets.ui.businessoutlets.helper;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.dazhihui.ui.widget.BaseDialog;

public final class LocationDialogs {

    public LocationDialogs() {
    }

    public static final class OpenLocationSettingsListener implements BaseDialog.DialogListener {

        final Context context;

        public OpenLocationSettingsListener(Context context) {
            this.context = context;
        }

        @Override
        public final void onListener() {
            // The intent carries no new-task flag, so the context is expected to be an Activity.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }
    }

    public static final class DismissDialogListener implements BaseDialog.DialogListener {

        final BaseDialog dialog;

        public DismissDialogListener(BaseDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onListener() {
            // Closes whichever dialog was passed to the constructor.
            dialog.dismiss();
        }
    }
}
