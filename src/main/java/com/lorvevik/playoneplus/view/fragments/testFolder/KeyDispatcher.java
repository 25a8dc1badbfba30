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
        // Kind 0 goes to the side menu entry handler, any other kind to the PIN keypad. The
        // handler's return value tells the view whether the key was consumed.
        switch(kind) {
            case 0: return HomeNewActivity.onSideMenuEntryKey((HomeNewActivity) aBlock, (HomeNewActivity.SideMenuEntry) maybe_alert, arg_, view_kind, alert, view_alert);
            default: return ModernPinDialog.onKeypadKey((ModernPinDialog.PinKeypad) aBlock, (EditText[]) maybe_alert, arg_, view_kind, alert, view_alert);
        }
    }
}
