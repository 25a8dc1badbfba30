package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.widget.EditText;

// Key listener that forwards to the handler selected by kind.
public final class KeyDispatcher implements android.view.View.OnKeyListener {
    public final int kind;
    public final int index;
    public final Object target;
    public final Object payload;

    public KeyDispatcher(Object target, int index, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final boolean onKey(android.view.View view, int keyCode, android.view.KeyEvent event) {
        // Kind 0 was a key handler of HomeNewActivity's side menu entries, which the program
        // doesn't have (its entries move focus as leanback does); nothing builds this class with
        // kind 0. Any other kind goes to the PIN keypad. The handler's return value tells the view
        // whether the key was consumed.
        switch(kind) {
            case 0: throw new IllegalStateException("KeyDispatcher kind 0");
            default: return ModernPinDialog.onDigitKey((ModernPinDialog.PinKeypad) target, (EditText[]) payload, index, view, keyCode, event);
        }
    }
}
