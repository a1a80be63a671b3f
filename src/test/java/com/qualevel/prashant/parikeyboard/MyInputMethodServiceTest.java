/*
 * Tests the input method by calling its key callbacks directly, as its KeyboardView listener would
 * be called. setUp creates the service and its input view, and bind attaches a single-line
 * EditText through Launcher.startInput. bind wraps the connection so every key-down sent to the
 * editor is recorded, and the editor's action listener records action ids. The two shadows count
 * picker requests and key click sounds, which the tests then compare.
 */
package com.qualevel.prashant.parikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MyInputMethodServiceTest.Picker.class, MyInputMethodServiceTest.Click.class})
public class MyInputMethodServiceTest {

    /** Counts the input method pickers shown, which Robolectric does not record. */
    @Implements(InputMethodManager.class)
    public static class Picker extends ShadowInputMethodManager {
        /**
         * The count is kept per shadow instance, so of goes through the application context: the
         * service and the activity then reach the same manager and the same count.
         */
        int shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown++;
        }

        static Picker of(Context context) {
            return Shadow.extract(context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        }
    }

    /** Counts the key clicks played, which Robolectric does not record. */
    @Implements(AudioManager.class)
    public static class Click extends ShadowAudioManager {
        int played;

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            // Only the standard key press sound is counted; other effects are ignored.
            if (effectType == AudioManager.FX_KEYPRESS_STANDARD) played++;
        }
    }

    private MyInputMethodService service;
    private KeyboardView view;
    private EditText editor;
    // bind clears neither list, so records from an earlier binding in the same test stay;
    // actionKeyRunsTheEditorsActionOrSendsEnter relies on this when it expects one action after
    // two binds.
    private final List<Integer> actions = new ArrayList<>();
    private final List<Integer> keysDown = new ArrayList<>();

    @Before
    public void setUp() {
        service = Robolectric.buildService(MyInputMethodService.class).create().get();
        view = (KeyboardView) service.onCreateInputView();
        editor = new EditText(service);
        editor.setSingleLine();
        editor.setOnEditorActionListener((v, actionId, event) -> actions.add(actionId));
    }

    private void bind(int imeOptions) {
        editor.setImeOptions(imeOptions);
        EditorInfo info = new EditorInfo();
        // Each bind builds a new connection and EditorInfo from the current imeOptions, so
        // rebinding within a test replaces what the service last saw.
        Launcher.startInput(service, new InputConnectionWrapper(editor.onCreateInputConnection(info), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Only down events are recorded, so a key sent as a down and up pair appears once.
                if (event.getAction() == KeyEvent.ACTION_DOWN) keysDown.add(event.getKeyCode());
                return super.sendKeyEvent(event);
            }
        }, info);
    }

    // Matches on the first code of each key; a missing code fails the test with that code in the
    // message.
    private Keyboard.Key key(int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys())
            if (key.codes[0] == code) return key;
        throw new AssertionError("no key " + code);
    }

    private static int resourceOf(Drawable drawable) {
        // Gives the resource id the drawable was loaded from, so backgrounds and icons can be
        // compared with R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsTheNumberPadOnTheSavedSkin() {
        assertEquals("0", key('0').label);
        // bg_blue is the skin used when nothing is saved.
        assertEquals(R.drawable.bg_blue, resourceOf(view.getBackground()));
    }

    @Test
    public void actionKeyShowsTheEditorsAction() {
        bind(EditorInfo.IME_ACTION_SEND);
        assertEquals(R.drawable.ime_send, resourceOf(key(-4).icon));
        bind(EditorInfo.IME_ACTION_NONE);
        assertEquals(R.drawable.key_enter, resourceOf(key(-4).icon));
    }

    @Test
    public void typesDigitsAndShiftedLetters() {
        bind(EditorInfo.IME_ACTION_NONE);
        service.onKey('1', null);
        service.onKey('a', null);
        service.onKey(Keyboard.KEYCODE_SHIFT, null);
        assertTrue(view.getKeyboard().isShifted());
        service.onKey('a', null);
        // '1' and 'a' go in as typed, shift is set on the keyboard, and the following 'a' comes
        // out upper case, giving 1aA.
        assertEquals("1aA", editor.getText().toString());
    }

    @Test
    public void deletesTheCharacterBeforeTheCursorOrTheSelection() {
        editor.setText("123");
        editor.setSelection(3);
        bind(EditorInfo.IME_ACTION_NONE);
        // -5 with the cursor at 3 in 123 removes the 3. With 0 to 1 selected it removes only the
        // selected 1, leaving 2, not a further character.
        service.onKey(-5, null);
        assertEquals("12", editor.getText().toString());
        editor.setSelection(0, 1);
        service.onKey(-5, null);
        assertEquals("2", editor.getText().toString());
    }

    @Test
    public void actionKeyRunsTheEditorsActionOrSendsEnter() {
        bind(EditorInfo.IME_ACTION_SEND);
        // With SEND the action key goes to the editor's action listener and sends no key event.
        // With DONE it sends an ENTER key instead, so the action count stays at 1 from before.
        service.onKey(-4, null);
        assertEquals(List.of(EditorInfo.IME_ACTION_SEND), actions);
        assertTrue(keysDown.isEmpty());

        bind(EditorInfo.IME_ACTION_DONE);
        service.onKey(-4, null);
        assertEquals(1, actions.size());
        assertEquals(List.of(KeyEvent.KEYCODE_ENTER), keysDown);
    }

    @Test
    public void switchKeyShowsThePicker() {
        bind(EditorInfo.IME_ACTION_NONE);
        service.onKey(-3, null);
        assertEquals(1, Picker.of(service).shown);
    }

    @Test
    public void arrowKeysSendDpadEvents() {
        bind(EditorInfo.IME_ACTION_NONE);
        // Codes 4, 8, 1 and 2, in that order, must give up, down, left and right.
        for (int code : new int[]{4, 8, 1, 2})
            service.onKey(code, null);
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT), keysDown);
    }

    @Test
    public void savedSettingsApplyOnWindowShownAndNextRelease() {
        Vibrator vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        Click click = Shadow.extract(service.getSystemService(Context.AUDIO_SERVICE));
        bind(EditorInfo.IME_ACTION_NONE);
        service.onKey('1', null);
        // With default settings one key press vibrates for 25 ms and plays one click.
        assertEquals(25, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, click.played);

        MainActivity settings = MainActivityTest.open();
        // img7 is the seventh thumbnail, which saves bg_purple; the new skin shows once
        // onWindowShown runs.
        settings.findViewById(R.id.img7).performClick();
        shadowOf(settings).clickMenuItem(R.id.item_save);
        service.onWindowShown();
        assertEquals(R.drawable.bg_purple, resourceOf(view.getBackground()));

        settings.findViewById(R.id.switch1).performClick();
        settings.findViewById(R.id.switch2).performClick();
        shadowOf(settings).clickMenuItem(R.id.item_save);
        // Sound and vibrate are now saved off; after onRelease the next key must neither vibrate
        // nor add a click.
        service.onRelease('1');
        // Idling past the first key's 25 ms vibration makes isVibrating reflect only the second
        // key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        service.onKey('2', null);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, click.played);
    }
}
