/*
 * Drives the album editor through the real activities under Robolectric on three tagged mp3 files.
 * Two of them share the album Blue. The test opens the Albums tab, taps the first album, edits
 * album and artist, then runs each bottom sheet action, checking the tags on disk after every step
 * and checking that the song from the other album never changes.
 */
package com.music.detail.changer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * J7: a tap on an album opens the album editor, which saves album and artist into every song of
 * the album and runs the bottom sheet's actions on each of them.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumEditorTest {
    /**
     * The file is reopened on every call, so each assertion reads what was actually written to
     * disk.
     */
    static ID3v2 tag(File file) throws Exception {
        return new Mp3File(file).getId3v2Tag();
    }

    @Test
    public void editsEverySongOfTheTappedAlbum() throws Exception {
        Host.phone();
        Host.setupDone();
        byte[] cover = {1, 2, 3};
        // alpha and charlie share the album Blue, and only alpha carries a cover. bravo belongs to
        // Red and must stay unchanged throughout.
        File alpha = Host.mp3("Music/a.mp3", "Alpha", "Zed", "Blue", cover);
        File bravo = Host.mp3("Music/b.mp3", "Bravo", "Amy", "Red", null);
        File charlie = Host.mp3("Music/c.mp3", "Charlie", "Zed", "Blue", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        // Idling the main looper runs the pending fragment transaction, so the albums grid exists.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.findViewById(R.id.all_albums);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.click_album_layout).performClick();
        Song_Edits page = (Song_Edits) Host.next(main);

        assertEquals("Blue", ((EditText) page.findViewById(R.id.album_edit_album)).getText().toString());
        ListView songs = page.findViewById(R.id.album_edit_songs);
        // The editor lists the album's songs in the order they were passed, here Alpha before
        // Charlie.
        assertEquals("Alpha", songs.getAdapter().getItem(0));
        assertEquals("Charlie", songs.getAdapter().getItem(1));
        ((EditText) page.findViewById(R.id.album_edit_album)).setText("Green");
        ((EditText) page.findViewById(R.id.album_edit_artist)).setText("Yan");
        page.findViewById(R.id.album_edit_save).performClick();
        for (File file : new File[]{alpha, charlie}) {
            assertEquals("Green", tag(file).getAlbum());
            assertEquals("Yan", tag(file).getArtist());
        }
        assertEquals("Red", tag(bravo).getAlbum());
        assertEquals("Amy", tag(bravo).getArtist());

        // The cover comes from the first song, alpha, and the file name from the album field, now
        // "Green".
        Host.sheet(page, R.id.album_edit_more, "albums", R.id.save_memory);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Green.jpg");
        assertArrayEquals(cover, Files.readAllBytes(saved.toPath()));
        Host.sheet(page, R.id.album_edit_more, "albums", R.id.remove_artwork);
        assertNull(tag(alpha).getAlbumImage());
        Host.sheet(page, R.id.album_edit_more, "albums", R.id.add_cover_from_gallery);
        File image = new File(page.getCacheDir(), "picked.png");
        Files.write(image.toPath(), new byte[]{9, 8, 7});
        Host.pick(page, image);
        // The picked bytes 9, 8, 7 go into every song of the album, and bravo still has no
        // picture.
        assertArrayEquals(new byte[]{9, 8, 7}, tag(alpha).getAlbumImage());
        assertArrayEquals(new byte[]{9, 8, 7}, tag(charlie).getAlbumImage());
        assertNull(tag(bravo).getAlbumImage());

        // The shadow player can prepare a data source only after it has been given media info,
        // here 1000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alpha.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Host.sheet(page, R.id.album_edit_more, "albums", R.id.play);
        assertTrue(page.mediaPlayer.isPlaying());

        Host.sheet(page, R.id.album_edit_more, "albums", R.id.remove_tag);
        // Removing tags affects only the two album songs, and bravo keeps its ID3v2 tag.
        assertFalse(new Mp3File(alpha).hasId3v2Tag());
        assertFalse(new Mp3File(charlie).hasId3v2Tag());
        assertTrue(new Mp3File(bravo).hasId3v2Tag());

        page.onBackPressed();
        assertTrue(Host.next(page) instanceof MainActivity);
    }
}
