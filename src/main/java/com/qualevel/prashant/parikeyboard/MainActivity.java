/*
 * Settings screen for the keyboard. It reads the "pari_keyboard" preferences, sets the sound and
 * vibrate switches from them, and outlines the chosen skin thumbnail in gray. Picking a thumbnail
 * or flipping a switch only changes fields in memory. Nothing is written to preferences until the
 * save menu item is chosen. The input method service reads the same file and keys ("skin",
 * "sound", "vibrate"), so saved choices reach the keyboard the next time it reloads them.
 */
package com.qualevel.prashant.parikeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    KeyboardView keyboardView;
    /**
     * Drawable resource id of the selected background. It is the value stored under "skin", not a
     * view id.
     */
    int skin;
    Switch soundSwitch, vibrateSwitch;
    /**
     * Mirror the switch states. Only these fields, not the switches, are written on save.
     */
    boolean isSound, isVibrate;
    Button btnEnable, btnSelect;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        keyboardView = (KeyboardView) getLayoutInflater().inflate(R.layout.keyboard_view, null);
        vibrateSwitch = findViewById(R.id.switch2);
        soundSwitch = findViewById(R.id.switch1);
        // The file name and mode must match the service's getSharedPreferences call, or the
        // keyboard will not see saved settings.
        sp = getSharedPreferences("pari_keyboard", MODE_PRIVATE);
        skin = sp.getInt("skin", R.drawable.bg_blue);
        // This must run after vibrateSwitch and soundSwitch are looked up, since it calls setChecked
        // on them. The listeners are attached afterwards, so restoring the switches fires no
        // callback.
        restoreSavedSettings();

        btnEnable = findViewById(R.id.btn_enable);
        btnSelect = findViewById(R.id.btn_select);

        btnEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system input method settings so the user can enable this keyboard
                // there.
                startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            }
        });

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the system picker for switching the active keyboard; it works only once
                // the keyboard has been enabled.
                InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showInputMethodPicker();
            }
        });

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only updates the field; the value is persisted later, when the save item is
                // chosen.
                if (isChecked)
                    isSound = true;
                else
                    isSound = false;
            }
        });
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    isVibrate = true;
                else
                    isVibrate = false;
            }
        });

    }

    /**
     * Loads the saved state into the UI. When a key is absent, the defaults are the blue skin and
     * both feedback options on, so a fresh install highlights img1 with both switches checked.
     */
    private void restoreSavedSettings() {
        int savedSkin = sp.getInt("skin", R.drawable.bg_blue);
        isVibrate = sp.getBoolean("vibrate", true);
        isSound = sp.getBoolean("sound", true);
        if (isVibrate) vibrateSwitch.setChecked(true);
        else vibrateSwitch.setChecked(false);
        if (isSound) soundSwitch.setChecked(true);
        else soundSwitch.setChecked(false);

        // Maps a stored drawable id back to its thumbnail. The mapping is not in numeric order
        // (bg_dark is img2, bg_blue_dark is img3), so it must stay the exact inverse of
        // skinSelector. A stored id that matches no case leaves every thumbnail as the layout drew
        // it.
        switch (savedSkin) {
            case R.drawable.bg_blue:
                clearBackground();
                findViewById(R.id.img1).setBackgroundColor(Color.GRAY);
                break;

            case R.drawable.bg_blue_dark:
                clearBackground();
                findViewById(R.id.img3).setBackgroundColor(Color.GRAY);
                break;

            case R.drawable.bg_dark:
                clearBackground();
                findViewById(R.id.img2).setBackgroundColor(Color.GRAY);
                break;

            case R.drawable.bg_golden:
                clearBackground();
                findViewById(R.id.img4).setBackgroundColor(Color.GRAY);
                break;

            case R.drawable.bg_green:
                clearBackground();
                findViewById(R.id.img5).setBackgroundColor(Color.GRAY);
                break;

            case R.drawable.bg_pink:
                clearBackground();
                findViewById(R.id.img6).setBackgroundColor(Color.GRAY);
                break;

            case R.drawable.bg_purple:
                clearBackground();
                findViewById(R.id.img7).setBackgroundColor(Color.GRAY);
                break;

            case R.drawable.bg_teal:
                clearBackground();
                findViewById(R.id.img8).setBackgroundColor(Color.GRAY);
                break;
        }
    }


    /**
     * Resets all eight thumbnails so that, after the caller grays one, exactly one stays
     * highlighted.
     */
    private void clearBackground() {
        findViewById(R.id.img1).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.img2).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.img3).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.img4).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.img5).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.img6).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.img7).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.img8).setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Takes the tapped thumbnail view, records its drawable id in skin and moves the gray
     * highlight to it. Views with any other id fall through with no change.
     */
    public void skinSelector(View view) {
        switch (view.getId()) {
            case R.id.img1:
                skin = R.drawable.bg_blue;
                clearBackground();
                findViewById(R.id.img1).setBackgroundColor(Color.GRAY);
                break;

            case R.id.img2:
                skin = R.drawable.bg_dark;
                clearBackground();
                findViewById(R.id.img2).setBackgroundColor(Color.GRAY);
                break;

            case R.id.img3:
                skin = R.drawable.bg_blue_dark;
                clearBackground();
                findViewById(R.id.img3).setBackgroundColor(Color.GRAY);
                break;

            case R.id.img4:
                skin = R.drawable.bg_golden;
                clearBackground();
                findViewById(R.id.img4).setBackgroundColor(Color.GRAY);
                break;

            case R.id.img5:
                skin = R.drawable.bg_green;
                clearBackground();
                findViewById(R.id.img5).setBackgroundColor(Color.GRAY);
                break;

            case R.id.img6:
                skin = R.drawable.bg_pink;
                clearBackground();
                findViewById(R.id.img6).setBackgroundColor(Color.GRAY);
                break;

            case R.id.img7:
                skin = R.drawable.bg_purple;
                clearBackground();
                findViewById(R.id.img7).setBackgroundColor(Color.GRAY);
                break;

            case R.id.img8:
                skin = R.drawable.bg_teal;
                clearBackground();
                findViewById(R.id.img8).setBackgroundColor(Color.GRAY);
                break;
        }

    }

    /**
     * The argument is not used; the toast always shows the same fixed text.
     */
    private void showSavedToast(int id) {
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu1, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item persists state; any other item goes straight to the superclass.
        if (item.getItemId() == R.id.item_save) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("skin", skin);
            editor.putBoolean("sound", isSound);
            editor.putBoolean("vibrate", isVibrate);
            // commit writes synchronously, so the values are stored before the toast appears and
            // before the keyboard next reads them. Its boolean result is ignored.
            editor.commit();
            showSavedToast(skin);
        }
        return super.onOptionsItemSelected(item);
    }


}
