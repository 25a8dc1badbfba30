/*
 * Binds one click on a colour swatch, category, episode or filter option to its handler, carrying
 * a receiver, a position and a payload. kind picks both the handler and the casts applied to
 * target and payload.
 */
package com.lorvevik.playoneplus.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.lorvevik.playoneplus.model.LiveTv;
import com.lorvevik.playoneplus.model.movieDetails.Episode;

/** Shared by several call sites; {@code kind} selects the call. */
public final class MultiTargetClickListener implements View.OnClickListener {
    public final int kind;
    public final int position;
    public final Object target;
    public final Object payload;

    /**
     * Takes target typed as AlertDialog, with its parameters in a different order from the other
     * constructor; both constructors fill the same fields.
     */
    public MultiTargetClickListener(AlertDialog target, Object payload, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.position = position;
    }

    /**
     * General constructor in target, position, kind, payload order; the caller must pair kind with
     * matching types, or onClick throws ClassCastException.
     */
    public MultiTargetClickListener(Object target, int position, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        // Kinds 0 and 1 make the same call, kind 2 calls an instance method on CategoryAdapter,
        // and every value of 4 and above goes to ModernFilterDialog.
        switch (kind) {
            case 0: {
                ColorPickerDialog.handleColorClick((ColorPickerDialog) target, (ColorPickerDialog.OnColorSelectedListener) payload, position, v);
                break;
            }
            case 1: {
                // The player's own colour picker is this ColorPickerDialog.
                ColorPickerDialog.handleColorClick((ColorPickerDialog) target, (ColorPickerDialog.OnColorSelectedListener) payload, position, v);
                break;
            }
            case 2: {
                ((CategoryAdapter) target).handleCategoryClick(position, (LiveTv) payload, v);
                break;
            }
            case 3: {
                EpisodesAdapter.handleEpisodeClick((EpisodesAdapter) target, position, (Episode) payload, v);
                break;
            }
            default: {
                // Here the roles differ from the other branches: target holds the listener and
                // payload holds the Dialog.
                ModernFilterDialog.onOptionClick((ModernFilterDialog.OnSelectedListener) target, position, (Dialog) payload, v);
                break;
            }
        }
    }
}
