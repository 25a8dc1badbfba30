package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;

/**
 * Listener de clique compartilhado pelos botões do ModernPinDialog;
 * o tipo escolhe qual ação será executada.
 */
public final class PinClickListener implements View.OnClickListener {
    /**
     * type selects the action: 0 cancels the single-PIN dialog, 1 the change-PIN dialog, any other
     * value is a keypad key.
     */
    public final int type;
    public final Object target;
    public final Serializable data;
    public final KeyEvent.Callback callback;

    public PinClickListener(Object target, Serializable data, KeyEvent.Callback callback, int type) {
        this.type = type;
        this.target = target;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                // For types 0 and 1, target must be an Activity, data an EditText[] and callback a
                // Dialog, or the casts throw ClassCastException.
                ModernPinDialog.cancelSingle((Activity) target, (EditText[]) data, (Dialog) callback, view);
                return;
            case 1:
                ModernPinDialog.cancelChange((Activity) target, (EditText[]) data, (Dialog) callback, view);
                return;
            default:
                // For keypad keys, target is the PinKeypad, data the key text as a String, and
                // callback a TextView.
                ((ModernPinDialog.PinKeypad) target).onKeyPressed((String) data, (TextView) callback, view);
                return;
        }
    }
}
