/*
 * Stand-in for OpenInstall's com.fm.openinstall.listener.AppInstallAdapter: told the install data
 * OpenInstall.getInstall found.
 */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {

    public abstract void onInstall(AppData appData);
}
