/*
 * Tests the settings screen by opening it through Robolectric and reading back the pari_keyboard
 * preferences it writes. Robolectric gives each test a fresh application, so every test starts
 * from an empty preferences file and sees the defaults. A gray background marks the selected
 * thumbnail, and the Picker shadow counts picker requests.
 */
package com.qualevel.prashant.parikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyInputMethodServiceTest.Picker.class)
public class MainActivityTest {

    /**
     * Must use the same file name and mode as the app, or the tests would read a different file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("pari_keyboard", Context.MODE_PRIVATE);
    }

    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only a plain ColorDrawable of exactly Color.GRAY counts as highlighted; any other background
     * counts as not.
     */
    private static boolean highlighted(MainActivity activity, int id) {
        Drawable background = activity.findViewById(id).getBackground();
        return background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == Color.GRAY;
    }

    private static boolean checked(MainActivity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    @Test
    public void opensWithDefaultsOrSavedSettings() {
        MainActivity activity = open();
        // switch1 is the sound toggle and switch2 the vibrate one, as the saved values below show;
        // both default on, with the first thumbnail selected.
        assertTrue(checked(activity, R.id.switch1));
        assertTrue(checked(activity, R.id.switch2));
        assertTrue(highlighted(activity, R.id.img1));

        // commit writes synchronously, so the next open reads these values.
        prefs().edit().putInt("skin", R.drawable.bg_dark).putBoolean("sound", false).commit();
        activity = open();
        assertFalse(checked(activity, R.id.switch1));
        assertTrue(checked(activity, R.id.switch2));
        assertTrue(highlighted(activity, R.id.img2));
        assertFalse(highlighted(activity, R.id.img1));
    }

    @Test
    public void eachThumbnailPicksItsSkin() {
        int[] images = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5, R.id.img6, R.id.img7, R.id.img8};
        int[] skins = {R.drawable.bg_blue, R.drawable.bg_dark, R.drawable.bg_blue_dark, R.drawable.bg_golden,
                R.drawable.bg_green, R.drawable.bg_pink, R.drawable.bg_purple, R.drawable.bg_teal};
        MainActivity activity = open();
        for (int i = 0; i < images.length; i++) {
            activity.findViewById(images[i]).performClick();
            assertTrue(highlighted(activity, images[i]));
            // (i + 7) % 8 is the previous thumbnail. For i = 3 it is img3, clicked just before,
            // which must have lost its highlight; for i = 0 it wraps to img8.
            assertFalse(highlighted(activity, images[(i + 7) % 8]));
            shadowOf(activity).clickMenuItem(R.id.item_save);
            assertEquals(skins[i], prefs().getInt("skin", 0));
        }
    }

    @Test
    public void togglesAreWrittenOnlyOnSave() {
        MainActivity activity = open();
        activity.findViewById(R.id.switch1).performClick();
        assertFalse(prefs().contains("sound"));

        shadowOf(activity).clickMenuItem(R.id.item_save);
        // Each default is the opposite of the expected value, so an assertion passes only if save
        // stored that value. Vibrate is written even though it was never touched, and skin falls
        // back to bg_blue when no thumbnail was clicked.
        assertFalse(prefs().getBoolean("sound", true));
        assertTrue(prefs().getBoolean("vibrate", false));
        assertEquals(R.drawable.bg_blue, prefs().getInt("skin", 0));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsOpenTheSystemsInputMethodScreens() {
        MainActivity activity = open();
        activity.findViewById(R.id.btn_enable).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.btn_select).performClick();
        // The select button goes to the InputMethodManager picker, not to an activity, so the
        // shadow counts it instead of it showing among started activities.
        assertEquals(1, MyInputMethodServiceTest.Picker.of(activity).shown);
    }
}
