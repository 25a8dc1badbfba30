/*
 * Builds PIN entry dialogs entirely in code, asking either for one four-digit PIN or for a current
 * PIN and a new one. Each PIN is a row of four masked EditTexts that hold one digit each. Digits
 * come from hardware or D-pad keys, or from an on-screen PinKeypad that opens when a box is
 * clicked or Enter is pressed on it. PinKeypad tracks one active index across all rows. The
 * confirm button joins the boxes into a string, requires four characters per PIN, and passes them
 * to a Validator or ChangeValidator. A true result dismisses the dialog, and a false one clears
 * the boxes and shows an error.
 */
package com.lorvevik.playoneplus.view.fragments.testFolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevik.playoneplus.R;

import java.util.ArrayList;

/**
 * Static-only helper; the private constructor blocks instances.
 */
public final class ModernPinDialog {
    private ModernPinDialog() {}

    /**
     * Returning true accepts the PIN and closes the dialog; false clears the boxes and shows the
     * incorrect-PIN message.
     */
    public interface Validator { boolean onSubmit(String pin); }
    /**
     * Same contract as Validator, but on false only the current-PIN row is cleared and the new PIN
     * is kept.
     */
    public interface ChangeValidator { boolean onSubmit(String currentPin, String newPin); }

    /**
     * Same dialog without the optional extra button.
     */
    public static void showSingle(Activity activity, String title, String description, String buttonText, Validator validator) {
        showSingle(activity, title, description, buttonText, validator, null, null);
    }

    /**
     * Views are added to the panel in this order: accent bar, title, optional subtitle, digit row,
     * hidden keypad, error line, cancel/confirm row, then the extra button. Returns without
     * showing anything if the activity is null or finishing.
     */
    public static void showSingle(Activity activity, String title, String description, String buttonText, Validator validator, String extraText, Runnable extraAction) {
        if (activity == null || activity.isFinishing()) return;
        Dialog dialog = baseDialog(activity);
        LinearLayout root = panel(activity);
        root.addView(title(activity, title));
        if (description != null && !description.trim().isEmpty()) root.addView(subtitle(activity, description));
        TextView error = errorText(activity);
        EditText[] pins = digitRow(activity, root, "PIN de 4 dígitos");
        // The keypad adds itself to root at construction, so it sits directly under the digits and
        // above the error line.
        PinKeypad keypad = new PinKeypad(activity, root, pins);
        root.addView(error);

        LinearLayout row = buttonRow(activity);
        TextView cancel = button(activity, activity.getString(R.string.ui_cancel), false);
        TextView confirm = button(activity, buttonText == null ? "Confirmar" : buttonText, true);
        row.addView(cancel, weightedButton(activity));
        row.addView(confirm, weightedButton(activity));
        root.addView(row);

        // The extra button appears only when both its text and its action are given.
        if (extraText != null && extraAction != null) {
            TextView extra = button(activity, extraText, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 48));
            lp.topMargin = dp(activity, 12);
            root.addView(extra, lp);
            extra.setOnClickListener(v -> runExtraAction(activity, pins, dialog, extraAction, v));
        }

        // When the keypad's finish key is used, focus lands on confirm.
        keypad.setFinishButton(confirm);
        wireDigits(activity, pins, null, confirm, keypad);
        // Installs the keypad-aware back handler as the dialog's key listener.
        keypad.bindBack(dialog);
        cancel.setOnClickListener(new PinClickListener(activity, pins, dialog, 0));
        confirm.setOnClickListener(v -> submitSingle(pins, error, activity, validator, dialog, v));
        dialog.setContentView(root);
        // Width is capped at 520dp. The first digit box gets focus once the dialog is shown.
        show(dialog, activity, pins[0], dp(activity, 520), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showChange(Activity activity, String title, String currentLabel, String newLabel, ChangeValidator validator) {
        if (activity == null || activity.isFinishing()) return;
        Dialog dialog = baseDialog(activity);
        LinearLayout root = panel(activity);
        root.addView(title(activity, title));
        // Both rows are built before the keypad so it can span all eight boxes in order: current
        // first, then new.
        EditText[] currentPin = digitRow(activity, root, currentLabel == null ? "PIN atual" : currentLabel);
        EditText[] newPin = digitRow(activity, root, newLabel == null ? "Novo PIN" : newLabel);
        PinKeypad keypad = new PinKeypad(activity, root, currentPin, newPin);
        TextView error = errorText(activity);
        root.addView(error);

        LinearLayout row = buttonRow(activity);
        TextView cancel = button(activity, activity.getString(R.string.ui_cancel), false);
        TextView confirm = button(activity, activity.getString(R.string.ui_save), true);
        row.addView(cancel, weightedButton(activity));
        row.addView(confirm, weightedButton(activity));
        root.addView(row);

        keypad.setFinishButton(confirm);
        // After the last current-PIN digit, focus jumps to the first new-PIN box rather than to a
        // button.
        wireDigits(activity, currentPin, newPin[0], null, keypad);
        wireDigits(activity, newPin, null, confirm, keypad);
        keypad.bindBack(dialog);
        cancel.setOnClickListener(new PinClickListener(activity, currentPin, dialog, 1));
        confirm.setOnClickListener(v -> submitChange(currentPin, newPin, error, activity, validator, dialog, v));
        dialog.setContentView(root);
        show(dialog, activity, currentPin[0], dp(activity, 560), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static LinearLayout.LayoutParams weightedButton(Context c) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(c, 48), 1);
        lp.setMargins(dp(c, 5), 0, dp(c, 5), 0);
        return lp;
    }

    /**
     * Gives every box three handlers: a click handler, a text watcher that moves focus forward
     * after a typed digit, and a key handler. The last box hands focus to nextIfPinOne if set,
     * else to confirmIfPinTwo.
     */
    private static void wireDigits(final Activity activity, final EditText[] pins, final View nextIfPinOne, final View confirmIfPinTwo, final PinKeypad keypad) {
        for (int i = 0; i < pins.length; i++) {
            final int index = i;
            EditText current = pins[i];
            current.setOnClickListener(new ClickDispatcher(keypad, index, 1, pins));
            current.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(Editable s) {
                    // A length of 0 means the box was cleared, so there is nothing to advance.
                    // While the keypad is open, PinKeypad.insert sets text and manages focus
                    // itself, so moving focus here would pull it off the keypad.
                    if (s.length() != 1 || keypad.isOpen()) return;
                    if (index < pins.length - 1) pins[index + 1].requestFocus();
                    else if (nextIfPinOne != null) nextIfPinOne.requestFocus();
                    else if (confirmIfPinTwo != null) confirmIfPinTwo.requestFocus();
                }
            });
            current.setOnKeyListener(new KeyDispatcher(keypad, index, 1, pins));
        }
    }

    /**
     * Opens the keypad with the clicked box as its insertion point.
     */
    public static void openKeypad(PinKeypad keypad, EditText[] pins, int index, View v) {
        keypad.open(pins[index]);
    }

    public static boolean onDigitKey(PinKeypad keypad, EditText[] pins, int index, View v, int keyCode, KeyEvent e) {
        // Any key other than center or Enter is left to the EditText, except the backspace case
        // below.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // Backspace on an empty digit clears and focuses the previous one
            if (keyCode == KeyEvent.KEYCODE_DEL && e.getAction() == KeyEvent.ACTION_DOWN && pins[index].length() == 0 && index > 0) {
                int previous = index - 1;
                pins[previous].setText("");
                pins[previous].requestFocus();
                return true;
            }
            return false;
        }
        // Both down and up events are consumed, but the keypad opens only on key-up, so one press
        // opens it once.
        if (e.getAction() == KeyEvent.ACTION_UP) keypad.open(pins[index]);
        return true;
    }

    public static void submitSingle(EditText[] pins, TextView error, Activity activity, Validator validator, Dialog dialog, View confirm) {
        String pin = read(pins);
        // Each box is limited to one character, so a length of 4 means all four boxes are filled.
        if (pin.length() != 4) { error.setText(activity.getString(R.string.pin_enter_4_digits)); focusFirstEmpty(pins); return; }
        error.setText("");
        // A null validator accepts any complete PIN.
        if (validator == null || validator.onSubmit(pin)) { hideKeyboard(activity, pins[0]); dialog.dismiss(); }
        else { clear(pins); error.setText(activity.getString(R.string.pin_incorrect)); pins[0].requestFocus(); }
    }

    /**
     * Both PINs must be complete before the validator runs.
     */
    public static void submitChange(EditText[] current, EditText[] next, TextView error, Activity activity, ChangeValidator validator, Dialog dialog, View confirm) {
        String currentPin = read(current);
        String newPin = read(next);
        if (currentPin.length() != 4 || newPin.length() != 4) {
            error.setText(activity.getString(R.string.pin_fill_4_digits_each));
            // Focus goes to the first empty box of whichever row is incomplete, checking the
            // current row first.
            if (currentPin.length() != 4) focusFirstEmpty(current); else focusFirstEmpty(next);
            return;
        }
        error.setText("");
        // On rejection only the current PIN is cleared; the typed new PIN stays.
        if (validator == null || validator.onSubmit(currentPin, newPin)) { hideKeyboard(activity, current[0]); dialog.dismiss(); }
        else { clear(current); error.setText(activity.getString(R.string.pin_current_incorrect)); current[0].requestFocus(); }
    }

    /**
     * Joins the boxes in order, treating null text as empty.
     */
    private static String read(EditText[] pins) {
        StringBuilder builder = new StringBuilder();
        for (EditText p : pins) builder.append(p.getText() == null ? "" : p.getText().toString());
        return builder.toString();
    }

    private static void clear(EditText[] pins) { for (EditText p : pins) p.setText(""); }


    /**
     * Adds a label and a centered row of four digit boxes to parent and returns them in
     * left-to-right order.
     */
    private static EditText[] digitRow(Context c, LinearLayout parent, String label) {
        TextView title = new TextView(c);
        title.setText(label);
        title.setTextColor(Color.parseColor("#D8FFFFFF"));
        title.setTextSize(13);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setPadding(0, dp(c, 10), 0, dp(c, 8));
        parent.addView(title);
        LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        EditText[] pins = new EditText[4];
        for (int i = 0; i < 4; i++) {
            final EditText edit = new EditText(c);
            edit.setGravity(Gravity.CENTER); edit.setTextColor(Color.WHITE); edit.setTextSize(21);
            edit.setTypeface(Typeface.DEFAULT, Typeface.BOLD); edit.setSingleLine(true); edit.setIncludeFontPadding(false); edit.setPadding(0,0,0,0);
            // Numeric password input type, with digits restricted by the key listener below and
            // limited to one character by the length filter.
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            edit.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            edit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            // Select-all on focus means typing into a filled box replaces its digit, which the
            // one-character filter would otherwise block.
            edit.setSelectAllOnFocus(true); edit.setBackground(digitBackground(c, false));
            edit.setFocusable(true); edit.setFocusableInTouchMode(true);
            // The soft keyboard never opens on focus; input comes from hardware keys or PinKeypad.
            edit.setShowSoftInputOnFocus(false);
            // Redraws the box with a thicker stroke and a different fill whenever it gains or
            // loses focus.
            edit.setOnFocusChangeListener((v, focused) -> styleDigit(edit, c, v, focused));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(c, 60), dp(c, 66));
            lp.setMargins(dp(c, 6), 0, dp(c, 6), 0);
            row.addView(edit, lp);
            pins[i] = edit;
        }
        parent.addView(row);
        return pins;
    }


    /**
     * Swaps in the focused or unfocused background.
     */
    public static void styleDigit(EditText edit, Context c, View view, boolean focused) { edit.setBackground(digitBackground(c, focused)); }

    private static GradientDrawable digitBackground(Context c, boolean focused) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(focused ? "#292929" : "#101010"));
        bg.setCornerRadius(dp(c, 12));
        bg.setStroke(dp(c, focused ? 3 : 1), Color.parseColor(focused ? "#E50914" : "#444444"));
        return bg;
    }

    /**
     * A focused button gets a white background with black text. Unfocused, it goes back to its
     * primary or secondary color with white text.
     */
    public static void styleButton(TextView button, Context c, boolean primary, View view, boolean focused) {
        button.setBackground(buttonBackground(c, primary, focused));
        button.setTextColor(focused ? Color.BLACK : Color.WHITE);
    }

    private static GradientDrawable buttonBackground(Context c, boolean primary, boolean focused) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(focused ? Color.WHITE : Color.parseColor(primary ? "#E50914" : "#2C2C2C"));
        bg.setCornerRadius(dp(c, 11));
        return bg;
    }

    /**
     * Creates a focusable text button that restyles itself on focus changes; primary only selects
     * the unfocused background color.
     */
    private static TextView button(Context c, String text, boolean primary) {
        TextView b = new TextView(c);
        b.setText(text); b.setTextSize(12); b.setTypeface(Typeface.DEFAULT, Typeface.BOLD); b.setGravity(Gravity.CENTER); b.setIncludeFontPadding(false); b.setSingleLine(true); b.setPadding(dp(c, 10), dp(c, 2), dp(c, 10), dp(c, 2));
        b.setFocusable(true); b.setClickable(true); b.setTextColor(Color.WHITE); b.setBackground(buttonBackground(c, primary, false));
        b.setOnFocusChangeListener((v, focused) -> styleButton(b, c, primary, v, focused));
        return b;
    }

    /**
     * Both cancel helpers hide any keyboard tied to the first box, then dismiss.
     */
    public static void cancelSingle(Activity activity, EditText[] pins, Dialog dialog, View v) { hideKeyboard(activity, pins[0]); dialog.dismiss(); }
    public static void cancelChange(Activity activity, EditText[] current, Dialog dialog, View v) { hideKeyboard(activity, current[0]); dialog.dismiss(); }

    /**
     * The dialog is dismissed before the action runs, so the action starts with the dialog already
     * closed.
     */
    public static void runExtraAction(Activity activity, EditText[] pins, Dialog dialog, Runnable action, View v) { hideKeyboard(activity, pins[0]); dialog.dismiss(); action.run(); }

    /**
     * For example, at density 2 on a 1080px-wide screen: 300dp is 600px and 1080-64 is 1016px, so
     * the larger value is 1016. Capped by maxWidth 520dp, which is 1040px, the width is 1016px.
     */
    private static void show(Dialog dialog, Activity activity, final EditText firstDigit, int maxWidth, int height) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Clamp to maxWidth, but never narrower than 300dp or the screen minus 32dp
        int width = Math.min(maxWidth, Math.max(dp(activity, 300), screenWidth - dp(activity, 32)));
        // On show, the window background becomes transparent so the panel's rounded drawable forms
        // the visible edge. The soft keyboard stays hidden, and the first box gets focus.
        dialog.setOnShowListener(d -> {
            Window w = dialog.getWindow();
            if (w != null) { w.setBackgroundDrawableResource(android.R.color.transparent); w.setLayout(width, height); w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); }
            firstDigit.requestFocus();
        });
        dialog.show();
        // The size is also applied right after show(), since getWindow() is available by then.
        Window w = dialog.getWindow();
        if (w != null) w.setLayout(width, height);
    }

    /**
     * Untitled dialog that back can close but that ignores touches outside it.
     */
    private static Dialog baseDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((d, keyCode, e) -> onBackKey(dialog, activity, d, keyCode, e));
        return dialog;
    }

    /**
     * Back or Escape is consumed on both down and up; the dialog hides the keyboard for the
     * focused view and dismisses on key-up only.
     */
    public static boolean onBackKey(Dialog dialog, Activity activity, DialogInterface dlg, int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (e.getAction() == KeyEvent.ACTION_UP) { hideKeyboard(activity, dialog.getCurrentFocus()); dialog.dismiss(); }
            return true;
        }
        return false;
    }

    /**
     * Vertical rounded panel whose first child is a short accent bar with a 16dp bottom margin.
     */
    private static LinearLayout panel(Context c) {
        LinearLayout root = new LinearLayout(c); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(c, 28), dp(c, 24), dp(c, 28), dp(c, 24));
        GradientDrawable bg = new GradientDrawable(); bg.setColor(Color.parseColor("#171717")); bg.setCornerRadius(dp(c, 22)); bg.setStroke(dp(c, 1), Color.parseColor("#343434")); root.setBackground(bg);
        View accent = new View(c); GradientDrawable line = new GradientDrawable(); line.setColor(Color.parseColor("#E50914")); line.setCornerRadius(dp(c, 3)); accent.setBackground(line);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(c, 64), dp(c, 4)); lp.bottomMargin = dp(c, 16); root.addView(accent, lp);
        return root;
    }

    /**
     * A null title falls back to "PIN".
     */
    private static TextView title(Context c, String text) { TextView v = new TextView(c); v.setText(text == null ? "PIN" : text); v.setTextColor(Color.WHITE); v.setTextSize(26); v.setTypeface(Typeface.DEFAULT, Typeface.BOLD); v.setPadding(0,0,0,dp(c,6)); return v; }
    private static TextView subtitle(Context c, String text) { TextView v = new TextView(c); v.setText(text); v.setTextColor(Color.parseColor("#B8FFFFFF")); v.setTextSize(14); v.setPadding(0,0,0,dp(c,18)); return v; }
    /**
     * The minimum height keeps space reserved while the error text is empty, so the layout does
     * not jump when a message appears.
     */
    private static TextView errorText(Context c) { TextView v = new TextView(c); v.setTextColor(Color.parseColor("#FF6B6B")); v.setTextSize(13); v.setGravity(Gravity.CENTER); v.setMinHeight(dp(c, 30)); v.setPadding(0,dp(c,6),0,0); return v; }
    private static LinearLayout buttonRow(Context c) { LinearLayout row = new LinearLayout(c); row.setOrientation(LinearLayout.HORIZONTAL); row.setPadding(0,dp(c,12),0,0); return row; }

    /**
     * Skips when the manager or view is null and swallows any throwable from the call.
     */
    private static void hideKeyboard(Activity activity, View v) {
        try { InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); if (imm != null && v != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0); } catch (Throwable ignored) {}
    }
    /**
     * Focuses the first box with no text; if none is empty, focuses the first box.
     */
    private static void focusFirstEmpty(EditText[] pins) { for (EditText p : pins) if (p.getText() == null || p.getText().length() == 0) { p.requestFocus(); return; } pins[0].requestFocus(); }

    /**
     * Converts dp to pixels with rounding; for example 48dp at density 2.75 gives 132px.
     */
    private static int dp(Context c, int value) { return Math.round(value * c.getResources().getDisplayMetrics().density); }

    /**
     * On-screen 3x4 keypad that writes digits into a flat list of boxes from one or more rows. It
     * starts hidden and becomes visible through open().
     */
    public static final class PinKeypad {
        final Activity activity;
        final EditText[] inputs;
        final LinearLayout root;
        /**
         * Key views in row order, so index 0 is "1".
         */
        final ArrayList<TextView> keys = new ArrayList<>();
        /**
         * View that receives focus after finish(); null means focus stays where it was.
         */
        View finishButton;
        /**
         * Index into inputs where the next digit goes; it can point into any row.
         */
        int active = 0;
        public PinKeypad(Activity activity, LinearLayout parent, EditText[]... groups) {
            this.activity = activity;
            int total = 0;
            for (EditText[] g : groups) total += g.length;
            inputs = new EditText[total];
            int o = 0;
            // Flattens the groups in order. For showChange, indexes 0-3 are the current PIN and
            // 4-7 the new PIN.
            for (EditText[] g : groups) { System.arraycopy(g, 0, inputs, o, g.length); o += g.length; }
            root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setVisibility(View.GONE);
            root.setPadding(dp(activity, 28), dp(activity, 12), dp(activity, 28), 0);
            // "Apagar" calls erase and "Pronto" calls finish; every other key inserts its own text
            // as a digit.
            String[][] keysDef = {{"1","2","3"},{"4","5","6"},{"7","8","9"},{"Apagar","0","Pronto"}};
            for (String[] row : keysDef) {
                LinearLayout rowView = new LinearLayout(activity);
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (String key : row) {
                    // Only the "Pronto" key gets the primary style, and the two word keys use a
                    // smaller text size.
                    TextView tv = button(activity, key, "Pronto".equals(key));
                    tv.setTextSize("Apagar".equals(key) || "Pronto".equals(key) ? 12 : 21);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(activity, 50), 1);
                    lp.setMargins(dp(activity, 3), dp(activity, 3), dp(activity, 3), dp(activity, 3));
                    rowView.addView(tv, lp);
                    keys.add(tv);
                    tv.setOnClickListener(new PinClickListener(this, key, tv, 2));
                    // Turns center or Enter on a key into a click.
                    tv.setOnKeyListener((v, keyCode, e) -> onEnterKey(tv, v, keyCode, e));
                }
                root.addView(rowView);
            }
            parent.addView(root);
        }
        public void setFinishButton(View button) { finishButton = button; }
        public boolean isOpen() { return root.getVisibility() == View.VISIBLE; }
        /**
         * Matches the box by identity. If it is not in inputs, active keeps its previous value.
         */
        public void open(EditText edit) {
            for (int i = 0; i < inputs.length; i++) if (inputs[i] == edit) { active = i; break; }
            hideKeyboard(activity, edit);
            root.setVisibility(View.VISIBLE);
            keys.get(0).requestFocus();
        }
        /**
         * Hides the keypad and moves focus to the finish button if one is set.
         */
        public void finish() {
            close();
            if (finishButton != null) finishButton.requestFocus();
        }
        public void close() { root.setVisibility(View.GONE); }
        /**
         * A Dialog holds one key listener, so from here on back handling goes through
         * onKeypadBack.
         */
        public void bindBack(Dialog dialog) { dialog.setOnKeyListener((d, keyCode, e) -> onKeypadBack(dialog, d, keyCode, e)); }
        public void onKeyPressed(String key, TextView source, View v) {
            if ("Apagar".equals(key)) erase();
            else if ("Pronto".equals(key)) finish();
            else insert(key);
            // Refocuses the pressed key so D-pad navigation keeps its place. It is skipped after
            // "Pronto", which has closed the keypad.
            if (isOpen()) source.requestFocus();
        }

        /**
         * Back first closes an open keypad; a second back, with the keypad closed, dismisses the
         * dialog.
         */
        public boolean onKeypadBack(Dialog dialog, DialogInterface d, int keyCode, KeyEvent e) {
            if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE) return false;
            if (e.getAction() == KeyEvent.ACTION_UP) {
                if (isOpen()) {
                    close();
                    // Returns focus to the active box, clamped into range.
                    inputs[Math.max(0, Math.min(active, inputs.length - 1))].requestFocus();
                } else {
                    hideKeyboard(activity, dialog.getCurrentFocus());
                    dialog.dismiss();
                }
            }
            return true;
        }

        /**
         * Writes into the active box and then advances. At the last index active stays put, so
         * extra digits overwrite the last box. With eight inputs, a digit at index 3 moves active
         * to 4, the first new-PIN box.
         */
        public void insert(String digit) {
            if (active < 0 || active >= inputs.length) active = 0;
            inputs[active].setText(digit);
            if (active < inputs.length - 1) active++;
            View focused = activity.getCurrentFocus();
            // If setting the text moved focus off the keypad, focus is pulled back to the first
            // key.
            if (!keys.contains(focused)) keys.get(0).requestFocus();
        }

        /**
         * Consumes down and up events for center and Enter, but clicks only on an uncanceled
         * key-up.
         */
        public static boolean onEnterKey(TextView key, View v, int keyCode, KeyEvent e) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) return false;
            if (e.getAction() == KeyEvent.ACTION_UP && !e.isCanceled()) key.performClick();
            return true;
        }

        /**
         * Clears the active box, stepping back one first if it is already empty. Example: after
         * four digits active is 3; the first erase clears box 3, and the next one moves to 2 and
         * clears it.
         */
        public void erase() {
            if (active >= inputs.length) active = inputs.length - 1;
            if (inputs[active].length() == 0 && active > 0) active--;
            inputs[active].setText("");
        }
    }
}
