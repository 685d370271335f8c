package com.daldeto.gts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldeto.gts.activity.Login;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): launches the launcher activity under Robolectric, the app's host here,
 * against the web-service replacement on 127.0.0.1, prints the screen's visible texts and leaves
 * a screenshot in target/login.png. Not part of the test run: run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends GtsTestCase {

    @Test
    public void start() throws Exception {
        Login login = launch();
        View root = login.getWindow().getDecorView();
        System.out.println("Screen: " + login.getClass().getSimpleName());
        printTexts(root);
        System.out.println("Toast: " + toast());
        System.out.println("Update interval stored: " + prefs.getInt("gts_timeinterval", 0) + " s");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/login.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  [" + view.getClass().getSimpleName() + "] "
                    + (text.getText().length() > 0 ? text.getText() : "(hint) " + text.getHint()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
