/*
 * Builds a one-off alert telling the user a permission request failed, with a cancel button that
 * only closes it and a second button that opens this app's system settings page. The dialog is
 * created fully in the constructor and kept in a field, so show() just displays it. Its button
 * labels and texts come from the SDK's global context through name-based string lookups.
 */
package com.raldator.sdk.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.util.Util;

public class PermissionDialog {
    private AlertDialog alertDialog;

    public PermissionDialog(Context context) {
        this(context, true);
    }

    public PermissionDialog(Context context, boolean isCancelable) {
        init(context, isCancelable);
    }

    /**
     * The click listeners read the alertDialog field rather than a local variable; the field is
     * assigned once create() returns, which happens before any click can arrive.
     */
    private void init(final Context context, boolean isCancelable) {
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_apply_permission_fail")))
                .setMessage(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_reject_permission_alert")))
                .setPositiveButton(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_cancel")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                })
                .setNegativeButton(RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_go_settings")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        Intent intent =new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name makes the settings screen
                        // open on this app's detail page rather than the general list.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        ((Activity)context).startActivityForResult(intent, 120);
                    }
                })
                .setCancelable(isCancelable)
                .create();
    }

    public void show() {
        // Displays the dialog built in init(); the null check only skips the call if that build
        // did not assign the field.
        if (alertDialog != null) {
            alertDialog.show();
        }
    }
}
