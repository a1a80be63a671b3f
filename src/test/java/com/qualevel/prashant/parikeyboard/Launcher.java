/*
 * Drives the app as a device would and draws what it shows instead of asserting anything. The
 * settings activity is set up and drawn first. Then the service is created, bound to a new
 * EditText's connection and told its window is shown. The service tests reuse the binding helper
 * to attach their own editors.
 */
package com.qualevel.prashant.parikeyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the host's part under Robolectric. It launches the settings screen as the
 * launcher would, binds the input method to an editor as the system does when one takes focus,
 * and writes a picture of each screen under target/. The test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // setup() carries the activity all the way to visible, so its decor view has a real size;
        // picture would fail on a zero width or height.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        picture(activity.getWindow().getDecorView(), "settings");

        MyInputMethodService service = Robolectric.buildService(MyInputMethodService.class).create().get();
        View keyboard = service.onCreateInputView();
        EditorInfo info = new EditorInfo();
        startInput(service, new EditText(activity).onCreateInputConnection(info), info);
        service.onWindowShown();
        int width = activity.getWindow().getDecorView().getWidth();
        // The keyboard view belongs to no window, so it is measured and laid out by hand: exactly
        // the screen width across, and whatever height it asks for down.
        keyboard.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        keyboard.layout(0, 0, keyboard.getMeasuredWidth(), keyboard.getMeasuredHeight());
        picture(keyboard, "keyboard");
    }

    /** Binds the input method to an editor's connection, as the system does when the editor takes focus. */
    static void startInput(MyInputMethodService service, InputConnection connection, EditorInfo info) {
        // doStartInput is not public, so it is reached by reflection; the parameter types and
        // their order must match its declaration or the call fails. The false marks a fresh start,
        // not a restart.
        ReflectionHelpers.callInstanceMethod(service, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        service.onStartInputView(info, false);
    }

    private static void picture(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
