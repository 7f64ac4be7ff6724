/*
 * Drives the Albums tab of MainActivity through Robolectric against three mp3 files written by
 * Host, then checks the grouping logic of Albums_Fragment directly. The @Before method lays out
 * storage, marks setup done, writes the songs, starts MainActivity and selects tab index 1.
 * shown() idles the main looper so a pending fragment transaction is committed before the
 * container is read, and select() idles after a spinner change for the same reason. The first
 * test's steps build on one another, so the spinner and search state it sets carries from one
 * assertion to the next.
 */
package com.music.detail.changer.Album_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.music.detail.changer.Host;
import com.music.detail.changer.MainActivity;
import com.music.detail.changer.R;
import com.music.detail.changer.Song_Edits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J4: the Albums tab groups the songs by album or artist, in either order, searches and refreshes,
 * and a tap opens the album editor.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    MainActivity main;
    Albums_Fragment albums;

    @Before
    public void albumsTab() throws Exception {
        // phone() must run before mp3(), since mp3 resolves its path against the external storage
        // directory that phone() sets.
        Host.phone();
        Host.setupDone();
        // Two songs share album "Blue" and artist "Zed", so grouping yields two entries: Blue and
        // Red by album, Zed and Amy by artist.
        Host.mp3("Music/a.mp3", "Alpha", "Zed", "Blue", null);
        Host.mp3("Music/b.mp3", "Bravo", "Amy", "Red", null);
        Host.mp3("Music/c.mp3", "Charlie", "Zed", "Blue", null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(1).select();
        // The cast holds only if selecting tab 1 put an Albums_Fragment in main_container.
        albums = (Albums_Fragment) shown();
    }

    Object shown() {
        // Without idling, fragment transactions and spinner callbacks posted to the main looper
        // would not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    String names() {
        GridView grid = albums.getView().findViewById(R.id.all_albums);
        ArrayList names = new ArrayList();
        // Each cell is built through the adapter's getView rather than read from laid-out
        // children, so every entry is seen whatever the grid's size.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.album_name)).getText());
        return names.toString();
    }

    void select(int spinner, int position) {
        ((Spinner) albums.getView().findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupsSortsSearchesRefreshesAndOpensAlbumEditor() {
        // Defaults are album names in ascending order; order 1 reverses to [Red, Blue], sort 1
        // switches to artist names while still descending to give [Zed, Amy], and order 0 gives
        // [Amy, Zed].
        assertEquals("[Blue, Red]", names());
        select(R.id.song_order_spinner, 1);
        assertEquals("[Red, Blue]", names());
        select(R.id.song_sort_spinner, 1);
        assertEquals("[Zed, Amy]", names());
        select(R.id.song_order_spinner, 0);
        assertEquals("[Amy, Zed]", names());

        Toolbar toolbar = albums.getView().findViewById(R.id.toolbar_albums);
        // Opening the search action is what makes album_search_view usable; "BRAV" in upper case
        // keeps only Amy, whose one song is Bravo, so matching ignores case and looks at the songs
        // inside a group.
        toolbar.getMenu().performIdentifierAction(R.id.toolbar_search_id, 0);
        ((SearchView) albums.getView().findViewById(R.id.album_search_view)).setQuery("BRAV", false);
        assertEquals("[Amy]", names());
        ((SearchView) albums.getView().findViewById(R.id.album_search_view)).setQuery("", false);
        assertEquals("[Amy, Zed]", names());

        GridView grid = albums.getView().findViewById(R.id.all_albums);
        // Position 1 in ascending artist order is Zed, whose songs are Alpha and Charlie; the
        // intent carries them in file order with the group name as "album", and MainActivity
        // finishes behind the editor.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.click_album_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Song_Edits.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("Alpha", "Charlie"), intent.getSerializableExtra("songs"));
        assertEquals("Zed", intent.getStringExtra("album"));
        assertTrue(main.isFinishing());

        // Refresh swaps in a new Albums_Fragment instance rather than reloading the existing one.
        toolbar.getMenu().performIdentifierAction(R.id.toobar_refresh_id, 0);
        assertNotSame(albums, shown());
        assertTrue(shown() instanceof Albums_Fragment);
    }

    @Test
    public void groupsKeepFirstSeenOrderAndTakeCoverAndArtistOfFirstSong() {
        Albums_Fragment fragment = new Albums_Fragment();
        // details is the per-song grouping key; keys B, A, B give two groups in first-seen order,
        // with B holding songs 1 and 3.
        ArrayList details = new ArrayList(Arrays.asList("B", "A", "B"));
        fragment.fetchMyData(new ArrayList(Arrays.asList("s1", "s2", "s3")), details,
                new ArrayList(Arrays.asList("1", "2", "3")), new ArrayList(Arrays.asList("x", "y", "z")),
                new ArrayList(Arrays.asList("p1", "p2", "p3")), new ArrayList(Arrays.asList("r1", "r2", "r3")));
        assertEquals("[B, A]", fragment.albumList.toString());
        assertEquals("[[s1, s3], [s2]]", fragment.nestedSongList.toString());
        // Cover and artist hold one entry per group, taken from that group's first song (index 0
        // for B, index 1 for A), while both path lists stay nested like the song names.
        assertEquals("[1, 2]", fragment.coverList.toString());
        assertEquals("[x, y]", fragment.artistList.toString());
        assertEquals("[[p1, p3], [p2]]", fragment.pathList.toString());
        assertEquals("[[r1, r3], [r2]]", fragment.relPathList.toString());
    }
}
