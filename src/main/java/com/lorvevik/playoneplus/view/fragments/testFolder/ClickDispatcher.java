package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.widget.EditText;

// Click listener that forwards to the handler selected by kind.
public final class ClickDispatcher implements android.view.View.OnClickListener {
    /**
     * index is passed unchanged as the int argument of the selected handler.
     */
    public final int kind;
    public final int index;
    public final Object target;
    public final Object payload;

    public ClickDispatcher(Object target, int index, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void onClick(android.view.View view) {
        // Kind 0 goes to the side menu entry and 1 to the PIN keypad. target and payload must have
        // the matching types, or the casts throw.
        switch (kind) {
            case 0:
                HomeNewActivity.onSideMenuEntryClick((HomeNewActivity) target, (HomeNewActivity.SideMenuEntry) payload, index, view);
                return;
            case 1:
                ModernPinDialog.openKeypad((ModernPinDialog.PinKeypad) target, (EditText[]) payload, index, view);
                return;
            // Any other value was a choice of ProfileActivity's settings dialog, which the program
            // doesn't have; nothing builds this class with such a kind.
            default:
                throw new IllegalStateException("ClickDispatcher kind " + kind);
        }
    }
}
