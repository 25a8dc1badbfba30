/*
 * Wraps a context so callers can show a short Toast with one call.
 */
package com.lorvevik.playoneplus.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {
    private final Context context;

    public ToastMsg(Context context) {
        this.context = context;
    }

    /**
     * Despite the method name, this is a plain short Toast with no icon or error styling.
     */
    public void toastIconError(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
