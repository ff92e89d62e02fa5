/*
 * Dialog callbacks: a visibility value to redraw UI with, and exit.
 */
package com.raldator.sdk.app.Iinterface;

/**
 * 弹窗回调
 */
public interface IDialogListener {

    void RefreshUI(int visibility);

    void Exit();
}
