package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.widget.EditText;

// Key listener that forwards to the handler selected by kind.
public final class KeyDispatcher implements android.view.View.OnKeyListener {
    public final int kind;
    public final int arg_;
    public final Object aBlock;
    public final Object alert;

    public KeyDispatcher(Object aBlock, int arg_, int kind, Object alert) {
        this.kind = kind;
        this.aBlock = aBlock;
        this.alert = alert;
        this.arg_ = arg_;
    }

    @Override
    public final boolean onKey(android.view.View view_kind, int alert, android.view.KeyEvent view_alert) {
        int kind = this.kind;
        Object maybe_alert = this.alert;
        Object aBlock = this.aBlock;
        // Kind 0 was a key handler of HomeNewActivity's side menu entries, which the program
        // doesn't have (its entries move focus as leanback does); nothing builds this class with
        // kind 0. Any other kind goes to the PIN keypad. The handler's return value tells the view
        // whether the key was consumed.
        switch(kind) {
            case 0: throw new IllegalStateException("KeyDispatcher kind 0");
            default: return ModernPinDialog.onDigitKey((ModernPinDialog.PinKeypad) aBlock, (EditText[]) maybe_alert, arg_, view_kind, alert, view_alert);
        }
    }
}
