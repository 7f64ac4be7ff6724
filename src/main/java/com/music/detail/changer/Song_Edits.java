/*
 * Applies one album and artist, and the bottom sheet's actions, to several mp3 files at once by
 * calling SongsEditPage's static helpers on each file in turn. The extras songs, paths and
 * relpaths are parallel lists, and index i of paths and relpaths identifies one file for each
 * write. Each batch ANDs the per-file results, so every file is tried and the toast reports
 * failure if any one failed. The shown cover always comes from the first file, reloaded after each
 * batch.
 */
package com.music.detail.changer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.music.detail.changer.Fragments.SongAdapters.SongsEditPage;

import java.util.ArrayList;

/**
 * Album editor for the songs in the extras songs, paths and relpaths (parallel lists): album and
 * artist for every file, and the bottom sheet's actions on every file.
 */
public class Song_Edits extends AppCompatActivity implements BottomSheetDialog_Albums.BottomSheetListener {
    ArrayList songs, paths, relPaths;
    EditText album, artist;
    ImageView cover;
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_edits);
        // The lists arrive as serialized ArrayLists, and index i is the same song in all three.
        songs = (ArrayList) getIntent().getSerializableExtra("songs");
        paths = (ArrayList) getIntent().getSerializableExtra("paths");
        relPaths = (ArrayList) getIntent().getSerializableExtra("relpaths");
        album = findViewById(R.id.album_edit_album);
        artist = findViewById(R.id.album_edit_artist);
        cover = findViewById(R.id.album_edit_cover);
        // The starting values are the first selected song's album and artist, passed by the
        // caller.
        album.setText(getIntent().getStringExtra("album"));
        artist.setText(getIntent().getStringExtra("artist"));
        ((ListView) findViewById(R.id.album_edit_songs)).setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, songs));
        SongsEditPage.showCover(cover, albumCover(), R.drawable.album_icon);
        findViewById(R.id.album_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean saved = true;
                // title is passed as null, so each file keeps its own title. &= does not
                // short-circuit, so writeTags still runs for every file after a failure.
                for (int i = 0; i < paths.size(); i++)
                    saved &= SongsEditPage.writeTags(Song_Edits.this, "" + paths.get(i), "" + relPaths.get(i), null,
                            artist.getText().toString(), album.getText().toString());
                done(saved);
            }
        });
        findViewById(R.id.album_edit_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomSheetDialog_Albums().show(getSupportFragmentManager(), "albums");
            }
        });
    }

    /**
     * The album's cover: the first song's embedded picture, or null.
     */
    byte[] albumCover() {
        // The empty check keeps get(0) from running on an empty selection.
        return paths.isEmpty() ? null : SongsEditPage.readCover("" + paths.get(0));
    }

    void done(boolean saved) {
        Toast.makeText(this, saved ? "Saved" : "Could not change every file", Toast.LENGTH_SHORT).show();
        SongsEditPage.showCover(cover, albumCover(), R.drawable.album_icon);
    }

    @Override
    public void onBottomSheetClicked(int id) {
        boolean saved = true;
        if (id == R.id.remove_tag) {
            for (int i = 0; i < paths.size(); i++)
                saved &= SongsEditPage.removeTags(this, "" + paths.get(i), "" + relPaths.get(i));
            done(saved);
        } else if (id == R.id.remove_artwork) {
            for (int i = 0; i < paths.size(); i++)
                saved &= SongsEditPage.setCover(this, "" + paths.get(i), "" + relPaths.get(i), null, null);
            done(saved);
        } else if (id == R.id.add_cover_from_gallery) {
            // Request code 1 is the one onActivityResult checks.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
        } else if (id == R.id.save_memory) {
            // The album field's current text becomes the file name, so "Green" saves Green.jpg.
            SongsEditPage.saveCover(this, albumCover(), album.getText().toString());
        } else if (id == R.id.play) {
            play(0);
        }
    }

    /**
     * Plays the songs one after another from index.
     */
    void play(int index) {
        // Each completion starts the next index, and the last song gets no listener, so playback
        // stops after it. A file that fails to play returns null, which ends the chain.
        mediaPlayer = SongsEditPage.play(mediaPlayer, "" + paths.get(index));
        if (mediaPlayer != null && index + 1 < paths.size()) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    play(index + 1);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            byte[] image = SongsEditPage.readImage(this, data.getData());
            boolean saved = image != null;
            // With a null image the loop never runs and saved stays false. The content type is
            // looked up again for each file.
            for (int i = 0; image != null && i < paths.size(); i++)
                saved &= SongsEditPage.setCover(this, "" + paths.get(i), "" + relPaths.get(i), image, getContentResolver().getType(data.getData()));
            done(saved);
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }
}
