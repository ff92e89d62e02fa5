/*
 * Stand-in for the OpenInstall SDK (com.fm.openinstall.OpenInstall), install attribution. The
 * attribution service is not here: init keeps nothing, and getInstall answers once, on the main
 * thread, with no install data (channel "", data null).
 */
package com.fm.openinstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {

    private OpenInstall() {
    }

    public static void init(Context context) {
    }

    public static void getInstall(final AppInstallAdapter adapter) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.onInstall(new AppData());
            }
        });
    }
}
