/*
 * Stand-in for OpenInstall's com.fm.openinstall.model.AppData: the install's channel and custom
 * data (JSON text). Here there is none: channel "", data null.
 */
package com.fm.openinstall.model;

public class AppData {

    private final String channel = "";
    private final String data = null;

    public String getChannel() {
        return channel;
    }

    public String getData() {
        return data;
    }
}
