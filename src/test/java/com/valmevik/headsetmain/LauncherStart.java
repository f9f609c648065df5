/*
 * Takes a picture of the launcher's first screen with no device paired, by drawing its decor view
 * into a bitmap and writing a PNG. It asserts nothing and fails only if a step throws.
 */
package com.valmevik.headsetmain;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.HashSet;

/**
 * Starts the app as the phone would, with Robolectric as the host: the app is made from its
 * manifest, LauncherActivity is launched and resumed, and what its window shows is written to
 * target/launcher.png. Run with: mvn test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        // the phone's Bluetooth, on, with no device paired yet
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With no bonded device, the launcher toasts that none is paired, as LauncherTest checks.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size that the layout in setup() gave the window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
