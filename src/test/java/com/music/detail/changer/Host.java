/*
 * Shared setup for the Robolectric tests: a context, the storage layout, permissions, mp3 files
 * and moving between activities. phone() must run before mp3(), since mp3 resolves its path
 * against the external storage directory that phone() sets. setupDone() combines the storage grant
 * with the "perm" preference, which together let MainActivity open its tabs instead of the setup
 * screen. next(), sheet() and pick() finish steps Robolectric only records: starting the activity
 * that was asked for, showing a bottom sheet and tapping a row, and returning a gallery result.
 */
package com.music.detail.changer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import mediastore.MediaStoreProvider;

/**
 * What the tests need of the phone: mp3 files in external storage, the media store stand-in, the
 * storage permissions, setup done, and activities started as the phone starts them.
 */
public class Host {
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lays external storage out as on a phone (the app's external files lie under the storage
     * root, where Robolectric keeps them apart) and registers the media store stand-in.
     */
    public static void phone() {
        // The app's external files path contains "/Android/data/"; cutting it there gives the
        // storage root, so Music and Android sit side by side; without that segment substring
        // throws.
        String files = context().getExternalFilesDir(null).getPath();
        Path root = Paths.get(files.substring(0, files.lastIndexOf("/Android/data/")));
        ShadowEnvironment.setExternalStorageDirectory(root);
        // The public directory is the same root, so Pictures resolves beneath it.
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        // Registers MediaStoreProvider under the MediaStore authority so the app's media queries
        // are answered by it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    public static void setupDone() {
        grantStorage();
        // commit writes synchronously, so the value is stored before any activity reads it.
        context().getSharedPreferences("perm", Context.MODE_PRIVATE).edit().putString("perm", "done").commit();
    }

    /**
     * Writes an mp3 file of silent MPEG-1 Layer III frames with an ID3v2 tag (cover may be null)
     * at folder/name under external storage, and returns it.
     */
    public static File mp3(String name, String title, String artist, String album, byte[] cover) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        // Mp3File parses an existing file, so the audio frames go to a temp file first and save
        // writes the tagged copy to the target path.
        File frames = File.createTempFile("frames", ".mp3");
        try (FileOutputStream out = new FileOutputStream(frames)) {
            for (int i = 0; i < 20; i++) {
                // Twenty identical frames, each with the same four-byte header and a zero body, so
                // Mp3File finds audio to accept.
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0x64;
                out.write(frame);
            }
        }
        Mp3File mp3 = new Mp3File(frames);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        // A null cover adds no image, so getAlbumImage later returns null.
        if (cover != null) tag.setAlbumImage(cover, "image/png");
        mp3.setId3v2Tag(tag);
        mp3.save(file.getPath());
        frames.delete();
        return file;
    }

    /**
     * Starts the activity that the given one started last, as the phone would, and returns it.
     */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Uses the recorded component's class name; asSubclass throws if it is not an Activity,
        // and a missing start makes intent null and throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The same intent is passed on so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the editor's bottom sheet with its "More" button and taps one of its rows.
     */
    public static void sheet(AppCompatActivity page, int more, String tag, int row) {
        page.findViewById(more).performClick();
        // Idling adds the sheet fragment before findFragmentByTag looks for it; the second idle
        // runs whatever the row's click posted.
        shadowOf(Looper.getMainLooper()).idle();
        page.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the gallery that the page opened with the given image file.
     */
    public static void pick(Activity page, File image) {
        // The intent of the last startActivityForResult; receiveResult sends it back with the
        // request code the page used.
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }
}
