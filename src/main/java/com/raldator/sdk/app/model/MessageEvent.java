/*
 * Immutable pair of an Intent and an int type, read straight from public final fields.
 */
package com.raldator.sdk.app.model;

import android.content.Intent;

/**
 * EventBus 事件：intent 与事件类型
 */
public class MessageEvent {
    public final Intent intent;
    public final int type;

    public MessageEvent(Intent intent, int type) {
        this.intent = intent;
        this.type = type;
    }
}
