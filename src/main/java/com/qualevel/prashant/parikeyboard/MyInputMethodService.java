/*
 * Input method that shows the number_pad key layout and turns key presses into edits on the
 * current input connection. When the view is built it finds the key whose first code is
 * KEYCODE_DONE. Each time input starts, that key's icon is set to match the editor's action, and
 * pressing it later triggers the action. Skin, sound and vibrate are read again from the
 * "pari_keyboard" preferences on creation, on every window show and on every key release. This
 * lets settings saved in the settings screen take effect without restarting the service.
 */
package com.qualevel.prashant.parikeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class MyInputMethodService extends InputMethodService implements KeyboardView.OnKeyboardActionListener {


    Keyboard keyboard;
    KeyboardView keyboardView;
    /**
     * Toggled by the shift key. It affects only letters committed in onKey, not digits or symbols.
     */
    boolean caps = false;
    List<Keyboard.Key> keyList;
    /**
     * The action key. If several keys carry KEYCODE_DONE, the last one wins. If there are none it
     * stays null, and icon updates are skipped.
     */
    Keyboard.Key ime = null;
    int capKeyPos, skin;
    SharedPreferences sp;
    boolean isSound, isVibrate;


    @Override
    public View onCreateInputView() {
        sp = getSharedPreferences("pari_keyboard", Context.MODE_PRIVATE);
        skin = sp.getInt("skin", R.drawable.bg_blue);
        keyboardView = (KeyboardView) getLayoutInflater().inflate(R.layout.keyboard_view, null);
        keyboard = new Keyboard(this, R.xml.number_pad);
        keyList = keyboard.getKeys();

        for (Keyboard.Key key : keyList) {
            if (key.codes[0] == Keyboard.KEYCODE_DONE) {
                ime = key;
            }
        }
        keyboardView.setKeyboard(keyboard);
        applySkin();

        // The service is its own listener, so the callbacks below receive this view's key events.
        keyboardView.setOnKeyboardActionListener(this);

        return keyboardView;
    }

    /**
     * Needs sp and keyboardView, so it is safe to call only after onCreateInputView has run. It
     * also refreshes the feedback flags that onKey checks.
     */
    public void applySkin() {
        keyboardView.setBackgroundResource(sp.getInt("skin", R.drawable.bg_blue));
        isSound = sp.getBoolean("sound", true);
        isVibrate = sp.getBoolean("vibrate", true);
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        applySkin();

    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {
        // Reloads preferences after every key, so the next key press uses the latest saved sound
        // and vibrate settings.
        applySkin();
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);

        // The mask drops flag bits and keeps only the action. For example, IME_ACTION_SEARCH with
        // IME_FLAG_NO_EXTRACT_UI is 0x10000003; masked with 0xff it gives 3, the search action.
        switch (getCurrentInputEditorInfo().imeOptions & EditorInfo.IME_MASK_ACTION) {

            case EditorInfo.IME_ACTION_SEND:
                if (ime != null) {
                    ime.icon = getDrawable(R.drawable.ime_send);
                    // Setting the same keyboard again makes the view redraw its keys, so the new
                    // icon appears.
                    keyboardView.setKeyboard(keyboard);
                }
                break;

            case EditorInfo.IME_ACTION_DONE:
                if (ime != null) {
                    ime.icon = getDrawable(R.drawable.ime_done);
                    keyboardView.setKeyboard(keyboard);
                }
                break;

            case EditorInfo.IME_ACTION_NEXT:
                if (ime != null) {
                    ime.icon = getDrawable(R.drawable.ime_next);
                    keyboardView.setKeyboard(keyboard);
                }
                break;

            case EditorInfo.IME_ACTION_GO:
                if (ime != null) {
                    ime.icon = getDrawable(R.mipmap.ime_go);
                    keyboardView.setKeyboard(keyboard);
                }
                break;

            case EditorInfo.IME_ACTION_SEARCH:
                if (ime != null) {
                    ime.icon = getDrawable(R.drawable.ime_search);
                    keyboardView.setKeyboard(keyboard);
                }
                break;

            default:
                if (ime != null) {
                    ime.icon = getDrawable(R.drawable.key_enter);
                    keyboardView.setKeyboard(keyboard);
                }
                break;
        }


    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        // Feedback runs before the connection check, so it still plays when there is no editor to
        // receive input.
        if (isSound)
            playSound();
        if (isVibrate)
            playVibrate();
        if (ic != null) {
            switch (primaryCode) {

                case Keyboard.KEYCODE_DELETE:
                    CharSequence selectedText = ic.getSelectedText(0);
                    // With a selection, committing empty text replaces it. With no selection, one
                    // character before the cursor is deleted.
                    if (TextUtils.isEmpty(selectedText))
                        ic.deleteSurroundingText(1, 0);
                    else ic.commitText("", 1);
                    break;

                case -3: // switch keyboard
                    ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showInputMethodPicker();
                    break;

                case Keyboard.KEYCODE_DONE:
                    // IME_ACTION_DONE and editors with no action fall to the default branch, which
                    // sends a raw Enter key-down event instead of the editor action.
                    switch (getCurrentInputEditorInfo().imeOptions & EditorInfo.IME_MASK_ACTION) {

                        case EditorInfo.IME_ACTION_SEND:
                            sendDefaultEditorAction(true);
                            break;

                        case EditorInfo.IME_ACTION_NEXT:
                            sendDefaultEditorAction(true);
                            break;

                        case EditorInfo.IME_ACTION_GO:
                            sendDefaultEditorAction(true);
                            break;

                        case EditorInfo.IME_ACTION_SEARCH:
                            sendDefaultEditorAction(true);
                            break;

                        default:
                            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                            break;
                    }
                    break;

                case Keyboard.KEYCODE_SHIFT:
                    caps = !caps;
                    keyboard.setShifted(caps);
                    keyboardView.invalidateAllKeys();
                    break;

                // custom arrow key codes: 4 up, 8 down, 1 left, 2 right
                case 4:
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
                    break;

                case 8:
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;

                default:
                    // Codes 1 and 2 are checked before the char cast, so they move the cursor
                    // instead of being typed as control characters.
                    if (primaryCode == 1)
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                    else if (primaryCode == 2)
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                    else {
                        char code = (char) primaryCode;
                        // Example: code 97 becomes 'a', and 'A' when caps is on. Non-letters pass
                        // through unchanged.
                        if (Character.isLetter(code) && caps)
                            code = Character.toUpperCase(code);
                        ic.commitText(String.valueOf(code), 1);
                    }
            }
        }
    }

    /**
     * Text sent here for multi-character keys is dropped; only onKey commits text.
     */
    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    private void playSound() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Plays the standard keypress click at volume 0.3, on a 0 to 1 scale.
        am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 0.3f);
    }

    private void playVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Runs a short 25 millisecond pulse for each key press.
        vibrator.vibrate(25);
    }


}
