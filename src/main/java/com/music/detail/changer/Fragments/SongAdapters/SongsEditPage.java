/*
 * Edits the ID3 tags and embedded cover of one mp3 file and offers the same operations as static
 * helpers for other screens. onCreate reads the file's current tag into the fields. The save
 * button and the bottom sheet actions call the static writers, and each writer reopens the file
 * with mp3agic, changes it and passes it to save. save writes a temp copy and then copies it over
 * the original through openOutput, so every writer needs both the absolute path and the
 * volume-relative relPath. After every write, done reloads the cover from disk, so the screen
 * shows what the file really holds.
 */
package com.music.detail.changer.Fragments.SongAdapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.music.detail.changer.MainActivity;
import com.music.detail.changer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Song editor for the mp3 file whose path is the extra "songs": title, artist, album and cover.
 * The static methods read and write the tags of one file; Song_Edits uses them for every song of
 * an album.
 */
public class SongsEditPage extends AppCompatActivity implements BottomSheetDialog_songs.SongsBottomSheetListener {
    EditText title, artist, album;
    ImageView cover;
    /**
     * relPath is computed once here and passed to every write, so that openOutput can locate the
     * file inside the stored document tree.
     */
    String path, relPath;
    /**
     * Holds the current player. Each play replaces it, and onDestroy releases it.
     */
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs_edit_page);
        title = findViewById(R.id.edit_title);
        artist = findViewById(R.id.edit_artist);
        album = findViewById(R.id.edit_album);
        cover = findViewById(R.id.edit_cover);
        path = getIntent().getStringExtra("songs");
        relPath = SongLoader.getRelPath(this, path);
        // A null tag, from a file mp3agic cannot parse, leaves the three fields empty.
        ID3v1 tag = readTag(path);
        if (tag != null) {
            title.setText(tag.getTitle());
            artist.setText(tag.getArtist());
            album.setText(tag.getAlbum());
        }
        showCover(cover, readCover(path), R.drawable.songs_icon);
        findViewById(R.id.edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field texts are never null, so all three tags are overwritten, an empty
                // field included.
                done(writeTags(SongsEditPage.this, path, relPath, title.getText().toString(),
                        artist.getText().toString(), album.getText().toString()));
            }
        });
        findViewById(R.id.edit_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomSheetDialog_songs().show(getSupportFragmentManager(), "songs");
            }
        });
    }

    void done(boolean saved) {
        Toast.makeText(this, saved ? "Saved" : "Could not change the file", Toast.LENGTH_SHORT).show();
        showCover(cover, readCover(path), R.drawable.songs_icon);
    }

    @Override
    public void SongsBottomSheetClicked(int val) {
        if (val == R.id.remove_tag1) {
            done(removeTags(this, path, relPath));
        } else if (val == R.id.remove_artwork1) {
            done(setCover(this, path, relPath, null, null));
        } else if (val == R.id.add_cover_from_gallery1) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        } else if (val == R.id.save_memory1) {
            // Drops a trailing ".mp3" in any letter case, so "Song.MP3" saves its cover as
            // Song.jpg.
            saveCover(this, readCover(path), new File(path).getName().replaceFirst("(?i)\\.mp3$", ""));
        } else if (val == R.id.play1) {
            // play releases the previous player, so at most one file plays from this screen.
            mediaPlayer = play(mediaPlayer, path);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            byte[] image = readImage(this, data.getData());
            // The && skips setCover when the image could not be read. A null MIME type from the
            // resolver falls back to image/jpeg inside setCover.
            done(image != null && setCover(this, path, relPath, image, getContentResolver().getType(data.getData())));
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity fresh instead of returning to the stack, then closes this screen.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

    /**
     * The file's ID3v2 tag, else its ID3v1 tag, else null.
     */
    public static ID3v1 readTag(String path) {
        try {
            Mp3File mp3 = new Mp3File(path);
            // mp3agic's ID3v2 extends ID3v1, so either tag answers getTitle, getArtist and
            // getAlbum. Any parse or IO exception yields null.
            return mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The embedded cover's bytes, or null when the file has none.
     */
    public static byte[] readCover(String path) {
        ID3v1 tag = readTag(path);
        // Only an ID3v2 tag can carry a picture, so a v1 tag or no tag yields null.
        return tag instanceof ID3v2 ? ((ID3v2) tag).getAlbumImage() : null;
    }

    /**
     * Shows the cover's bytes, or the placeholder drawable when there are none.
     */
    public static void showCover(ImageView view, byte[] art, int placeholder) {
        if (art != null)
            view.setImageBitmap(BitmapFactory.decodeByteArray(art, 0, art.length));
        else
            view.setImageResource(placeholder);
    }

    /**
     * Writes the given fields into the file; a null field is left as it is, and so are the
     * file's other tags.
     */
    public static boolean writeTags(Context context, String path, String relPath, String title, String artist, String album) {
        try {
            Mp3File mp3 = new Mp3File(path);
            // Only the ID3v2 tag is changed, so an existing ID3v1 tag keeps its old values.
            ID3v2 tag = tagOf(mp3);
            if (title != null) tag.setTitle(title);
            if (artist != null) tag.setArtist(artist);
            if (album != null) tag.setAlbum(album);
            // Any exception, from parsing through the copy back, turns into false.
            return save(context, mp3, path, relPath);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean removeTags(Context context, String path, String relPath) {
        try {
            Mp3File mp3 = new Mp3File(path);
            // Removing all three tag kinds leaves only the audio frames in the saved file.
            mp3.removeId3v1Tag();
            mp3.removeId3v2Tag();
            mp3.removeCustomTag();
            return save(context, mp3, path, relPath);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Embeds image as the cover; a null image removes the cover.
     */
    public static boolean setCover(Context context, String path, String relPath, byte[] image, String mimeType) {
        try {
            Mp3File mp3 = new Mp3File(path);
            if (image == null)
                tagOf(mp3).clearAlbumImage();
            else
                tagOf(mp3).setAlbumImage(image, mimeType != null ? mimeType : "image/jpeg");
            return save(context, mp3, path, relPath);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds an empty ID3v2.4 tag only when the file has no ID3v2 tag, so the first write to an
     * untagged file creates one. An existing tag keeps its version.
     */
    static ID3v2 tagOf(Mp3File mp3) {
        if (!mp3.hasId3v2Tag())
            mp3.setId3v2Tag(new ID3v24Tag());
        return mp3.getId3v2Tag();
    }

    /**
     * mp3agic saves only to a new file: the changed file goes to a temp file, which is then copied
     * over the original, directly or, where the file can't be written (the removable volume),
     * through the tree kept under prefs "saf", found by relPath. The media scanner is told.
     */
    static boolean save(Context context, Mp3File mp3, String path, String relPath) throws Exception {
        // The temp file goes in the app's cache directory, so writing it needs no storage
        // permission.
        File temp = File.createTempFile("tag", ".mp3", context.getCacheDir());
        try {
            mp3.save(temp.getPath());
            // try-with-resources closes both streams before the finally block deletes the temp
            // file.
            try (InputStream in = new FileInputStream(temp); OutputStream out = openOutput(context, path, relPath)) {
                copy(in, out);
            }
        } finally {
            // Runs on success and on failure alike. Exceptions still reach the callers, which
            // report false.
            temp.delete();
        }
        // Rescanning updates the media store, so the song lists show the new tags.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return true;
    }

    static OutputStream openOutput(Context context, String path, String relPath) throws IOException {
        try {
            return new FileOutputStream(path);
        } catch (IOException e) {
            String tree = context.getSharedPreferences("saf", MODE_PRIVATE).getString("saf", null);
            DocumentFile file = tree == null ? null : DocumentFile.fromTreeUri(context, Uri.parse(tree));
            for (String name : (relPath + "/" + new File(path).getName()).split("/")) {
                if (file != null && !name.isEmpty())
                    file = file.findFile(name);
            }
            // A missing tree or a missing name rethrows the original exception, so save reports
            // failure.
            if (file == null)
                throw e;
            return context.getContentResolver().openOutputStream(file.getUri(), "w");
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end of the stream, and only the bytes actually read are
        // written.
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /**
     * Reads the whole picked content into memory. Any failure while opening or reading returns
     * null.
     */
    public static byte[] readImage(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the cover into the public Pictures folder as name.jpg and says where, or says that
     * there is no cover.
     */
    public static void saveCover(Context context, byte[] image, String name) {
        if (image == null) {
            Toast.makeText(context, "No cover to save", Toast.LENGTH_SHORT).show();
            return;
        }
        // mkdirs runs before the write so that a missing Pictures folder does not fail it. A file
        // of the same name is overwritten.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(pictures, name + ".jpg");
        pictures.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(image);
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
            Toast.makeText(context, "Cover saved to " + file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, "Could not save the cover", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the player that is given and plays the file with a new one, which it returns.
     */
    public static MediaPlayer play(MediaPlayer old, String path) {
        // The old player is released before the new one is made. If setDataSource, prepare or
        // start throws, the new player is released and null returned, so the caller's field holds
        // no dead player.
        if (old != null)
            old.release();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            mediaPlayer.release();
            return null;
        }
        return mediaPlayer;
    }
}
