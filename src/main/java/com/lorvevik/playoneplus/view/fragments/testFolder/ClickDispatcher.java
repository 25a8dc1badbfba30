package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.widget.EditText;

// Click listener that forwards to the handler selected by kind.
public final class ClickDispatcher implements android.view.View.OnClickListener {
    /**
     * arg_ is passed unchanged as the int argument of the selected handler.
     */
    public final int kind;
    public final int arg_;
    public final Object aBlock;
    public final Object alert;

    public ClickDispatcher(Object aBlock, int arg_, int kind, Object alert) {
        this.kind = kind;
        this.aBlock = aBlock;
        this.alert = alert;
        this.arg_ = arg_;
    }

    @Override
    public final void onClick(android.view.View view_kind) {
        int kind = this.kind;
        int maybe_alert = this.arg_;
        Object view_alert = this.alert;
        Object aBlock = this.aBlock;
        // Kind 0 goes to the side menu entry and 1 to the PIN keypad. aBlock and alert must have
        // the matching types, or the casts throw.
        switch (kind) {
            case 0:
                HomeNewActivity.onSideMenuEntryClick((HomeNewActivity) aBlock, (HomeNewActivity.SideMenuEntry) view_alert, maybe_alert, view_kind);
                return;
            case 1:
                ModernPinDialog.openKeypad((ModernPinDialog.PinKeypad) aBlock, (EditText[]) view_alert, maybe_alert, view_kind);
                return;
            // Any other value was a choice of ProfileActivity's settings dialog, which the program
            // doesn't have; nothing builds this class with such a kind.
            default:
                throw new IllegalStateException("ClickDispatcher kind " + kind);
        }
    }
}
