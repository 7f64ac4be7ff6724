/*
 * Runs the whole app once under Robolectric. Host.phone() is called before any storage path is
 * read, and the mp3 copies reach Music before MainActivity is built, so its first screen can list
 * them. The last activity shown is then printed as text and drawn into a bitmap.
 */
package com.music.detail.changer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app in Robolectric, its host, as a phone would (not part of the test run): the mp3
 * files of the folder given as -Dmp3.dir go into external storage's Music folder, the launcher
 * activity starts, then each activity that the shown one starts. It prints the texts on screen
 * and saves a picture of it as target/screen.png.
 * mvn test -Dtest=StartApp -Dmp3.dir=/path/to/mp3s
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.phone();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File[] files = new File(System.getProperty("mp3.dir", ".")).listFiles();
        // listFiles gives null when mp3.dir is not a readable folder; the empty array then copies
        // nothing instead of failing.
        for (File file : files == null ? new File[0] : files) {
            // The suffix check ignores case, so Song.MP3 is copied too; Files.copy without options
            // fails if Music already holds that name.
            if (file.getName().toLowerCase().endsWith(".mp3"))
                Files.copy(file.toPath(), new File(music, file.getName()).toPath());
        }
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each pass checks the activity last returned, so the walk stops at the first one that has
        // started nothing.
        while (shadowOf(shown).peekNextStartedActivity() != null)
            shown = Host.next(shown);
        System.out.println("Shown: " + shown.getClass().getSimpleName());
        View screen = shown.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so no text inside a hidden
        // group is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
