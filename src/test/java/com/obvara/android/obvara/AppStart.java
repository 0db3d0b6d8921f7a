package com.obvara.android.obvara;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (tools/run.sh start): the Application, then the MAIN/LAUNCHER
 * activity that the manifest names. Lets each screen hand over, prints each activity that comes to
 * the front and writes a PNG of its screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AndroidHost.launchApp();
        for (int screen = 1; activity != null; screen++) {
            System.out.println("Front: " + activity.getClass().getName());
            AndroidHost.run(1000);
            writeScreen(activity, new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png"));
            activity = AndroidHost.next(8000);
        }
    }

    /** Writes what the activity's window shows as a PNG. */
    private static void writeScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
