/*
 * Exercises SongsEditPage on mp3 files written by Host and read back with mp3agic. The @Before
 * method writes a.mp3 with a cover and b.mp3 without one, so a change to one can be checked
 * against the other staying untouched. The first test runs its steps in order on one page, saving
 * edits and then firing each bottom-sheet action through Host.sheet; later steps rely on earlier
 * ones, such as the cover being removed before the second export. The second test calls the static
 * writeTags directly to check that it rewrites the file in place and leaves an unreadable file
 * alone.
 */
package com.music.detail.changer.Fragments.SongAdapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.music.detail.changer.Host;
import com.music.detail.changer.MainActivity;
import com.music.detail.changer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * J6: the song editor shows and saves a file's tags, and its bottom sheet's actions change,
 * save or play the file; the write-back rules behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class SongEditorTest {
    /**
     * Compared byte for byte after save and export; only its exact value matters.
     */
    static final byte[] COVER = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    File song, other;

    @Before
    public void songs() throws Exception {
        Host.phone();
        Host.setupDone();
        song = Host.mp3("Music/a.mp3", "Old", "Someone", "Before", COVER);
        other = Host.mp3("Music/b.mp3", "Other", "Someone", "Before", null);
    }

    SongsEditPage open(File file) {
        // The editor takes the file path as the "songs" string extra.
        return Robolectric.buildActivity(SongsEditPage.class, new Intent().putExtra("songs", file.getPath())).setup().get();
    }

    static ID3v2 tag(File file) throws Exception {
        // Each call rereads the file, so assertions see what is on disk rather than the page's
        // state.
        return new Mp3File(file).getId3v2Tag();
    }

    @Test
    public void savesTagsAndRunsEverySheetAction() throws Exception {
        SongsEditPage page = open(song);
        assertEquals("Old", ((EditText) page.findViewById(R.id.edit_title)).getText().toString());
        ((EditText) page.findViewById(R.id.edit_title)).setText("New");
        ((EditText) page.findViewById(R.id.edit_artist)).setText("Singer");
        ((EditText) page.findViewById(R.id.edit_album)).setText("After");
        page.findViewById(R.id.edit_save).performClick();
        assertEquals("New", tag(song).getTitle());
        assertEquals("Singer", tag(song).getArtist());
        assertEquals("After", tag(song).getAlbum());
        // Saving text fields keeps the existing cover unchanged.
        assertArrayEquals(COVER, tag(song).getAlbumImage());
        assertEquals("Other", tag(other).getTitle());
        // Saving asks the media scanner to rescan the edited path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getPath()));
        // A freshly opened page reads the saved album back from disk.
        assertEquals("After", ((EditText) open(song).findViewById(R.id.edit_album)).getText().toString());

        Host.sheet(page, R.id.edit_more, "songs", R.id.save_memory1);
        // Export writes the cover to the public Pictures directory under the song's base name with
        // ".jpg"; phone() set that directory to the storage root.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg");
        assertArrayEquals(COVER, Files.readAllBytes(saved.toPath()));
        Host.sheet(page, R.id.edit_more, "songs", R.id.remove_artwork1);
        assertNull(tag(song).getAlbumImage());
        Host.sheet(page, R.id.edit_more, "songs", R.id.save_memory1);
        // With the cover already removed, export shows this toast instead of writing a file.
        assertEquals("No cover to save", ShadowToast.getTextOfLatestToast());

        Host.sheet(page, R.id.edit_more, "songs", R.id.add_cover_from_gallery1);
        File image = new File(page.getCacheDir(), "picked.png");
        Files.write(image.toPath(), new byte[]{9, 8, 7});
        // Host.pick answers the gallery request the page just started; the page then embeds the
        // picked bytes as the new cover.
        Host.pick(page, image);
        assertArrayEquals(new byte[]{9, 8, 7}, tag(song).getAlbumImage());

        // Registers media info for the song's path so the shadow media player can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Host.sheet(page, R.id.edit_more, "songs", R.id.play1);
        assertTrue(page.mediaPlayer.isPlaying());

        Host.sheet(page, R.id.edit_more, "songs", R.id.remove_tag1);
        // Removing the tag strips the ID3v2 tag from this file only.
        assertFalse(new Mp3File(song).hasId3v2Tag());
        assertTrue(new Mp3File(other).hasId3v2Tag());

        page.onBackPressed();
        // Back starts MainActivity and finishes the editor.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void writesOverTheOriginalThroughATempFileAndLeavesAnUnreadableFileAlone() throws Exception {
        // The inode stays the same after writing, so writeTags copies its result back over the
        // original file rather than swapping in a new one.
        long inode = (long) Files.getAttribute(song.toPath(), "unix:ino");
        // Null arguments leave fields as they were: the title stays "Old" while the artist becomes
        // "Singer".
        assertTrue(SongsEditPage.writeTags(Host.context(), song.getPath(), "Music", null, "Singer", null));
        assertEquals(inode, (long) Files.getAttribute(song.toPath(), "unix:ino"));
        assertEquals("Old", tag(song).getTitle());
        assertEquals("Singer", tag(song).getArtist());
        // No temporary file starting with "tag" is left in the cache dir afterwards.
        assertEquals(0, Host.context().getCacheDir().list((dir, name) -> name.startsWith("tag")).length);

        File broken = new File(song.getParentFile(), "broken.mp3");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        // A three-byte file is not a readable mp3, so writeTags returns false and its bytes are
        // untouched.
        assertFalse(SongsEditPage.writeTags(Host.context(), broken.getPath(), "Music", "New", null, null));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(broken.toPath()));
    }
}
