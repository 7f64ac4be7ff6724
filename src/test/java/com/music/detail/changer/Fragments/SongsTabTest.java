/*
 * Drives the Songs tab, the one MainActivity shows first, against four mp3s written in an order
 * other than title order. row() forces a layout of songs_recycler so its children exist, and
 * rows() reads each row's title and second line through it. The first test covers search and
 * tap-to-edit. The second walks selection mode step by step, so each assertion depends on the
 * selections made before it, and it binds a new ViewHolder to show that a row's color comes from
 * selection state and not from the reused view.
 */
package com.music.detail.changer.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.music.detail.changer.Fragments.SongAdapters.SongAdapter;
import com.music.detail.changer.Fragments.SongAdapters.SongsEditPage;
import com.music.detail.changer.Host;
import com.music.detail.changer.MainActivity;
import com.music.detail.changer.R;
import com.music.detail.changer.Song_Edits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * J3: the Songs tab lists every song in title order, searches by title or artist, opens the song
 * editor on a tap, and selects up to three songs for the album editor; a recycled row shows its
 * own selection.
 */
@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {
    MainActivity main;
    SongFragment songs;
    RecyclerView list;

    @Before
    public void songsTab() throws Exception {
        Host.phone();
        Host.setupDone();
        // Files are written in the order Bravo, Alpha, Delta, Charlie, while the list shows them
        // in title order.
        Host.mp3("Music/1.mp3", "Bravo", "Zed", "Red", null);
        Host.mp3("Music/2.mp3", "Alpha", "Amy", "Blue", null);
        Host.mp3("Music/3.mp3", "Delta", "Amy", "Blue", null);
        Host.mp3("Music/4.mp3", "Charlie", "Zed", "Red", null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling commits the fragment transaction so main_container holds the SongFragment.
        shadowOf(Looper.getMainLooper()).idle();
        songs = (SongFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        list = songs.getView().findViewById(R.id.songs_recycler);
    }

    View row(int i) {
        // Zero measure specs then a 2000-pixel layout give room for all four rows, so child i
        // matches adapter position i.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(i);
    }

    String rows() {
        ArrayList rows = new ArrayList();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(((TextView) row(i).findViewById(R.id.song_name)).getText() + "/"
                    + ((TextView) row(i).findViewById(R.id.song_detail_or_singerName)).getText());
        return rows.toString();
    }

    @Test
    public void listsInTitleOrderSearchesAndOpensEditor() {
        assertEquals("[Alpha/Amy, Bravo/Zed, Charlie/Zed, Delta/Amy]", rows());
        // The search view is usable only after this action is performed.
        songs.toolbar.getMenu().performIdentifierAction(R.id.songs_search_id, 0);
        SearchView search = songs.getView().findViewById(R.id.songs_search_view);
        // "RAV" matches the title Bravo regardless of case, and "amy" then matches the artist Amy
        // on two songs, so search checks both title and artist.
        search.setQuery("RAV", false);
        assertEquals("[Bravo/Zed]", rows());
        search.setQuery("amy", false);
        assertEquals("[Alpha/Amy, Delta/Amy]", rows());
        search.setQuery("", false);
        // An empty query brings back all four songs.
        assertEquals(4, list.getAdapter().getItemCount());

        // Row 2 is Charlie in 4.mp3; outside selection mode a tap opens SongsEditPage and
        // MainActivity finishes.
        row(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SongsEditPage.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("songs").endsWith("Music/4.mp3"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void selectsUpToThreeLeavesSelectionAndOpensAlbumEditor() {
        TextView count = songs.getView().findViewById(R.id.songs_selected_text);
        // A long click enters selection mode with that row selected, showing the fab and hiding
        // the toolbar; rows 1 to 3 are Bravo, Charlie and Delta.
        row(1).performLongClick();
        assertEquals(View.VISIBLE, songs.getView().findViewById(R.id.songs_fab).getVisibility());
        assertEquals(View.INVISIBLE, songs.toolbar.getVisibility());
        row(2).performClick();
        row(3).performClick();
        assertEquals("3 Selected", count.getText().toString());
        // A long click with three already selected does not add row 0.
        row(0).performLongClick();
        assertEquals("3 Selected", count.getText().toString());
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        // A holder bound to the selected position 1 turns light gray, then rebound to the
        // unselected position 0 turns white, so binding resets the color each time.
        SongAdapter.ViewHolder recycled = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(recycled, 1);
        assertEquals(Color.LTGRAY, ((ColorDrawable) recycled.itemView.getBackground()).getColor());
        adapter.onBindViewHolder(recycled, 0);
        assertEquals(Color.WHITE, ((ColorDrawable) recycled.itemView.getBackground()).getColor());
        // At the limit a tap on an unselected row shows the toast and the count stays at three.
        row(0).performClick();
        assertEquals("Ony Three Songs At Once", ShadowToast.getTextOfLatestToast());
        assertEquals("3 Selected", count.getText().toString());
        // Tapping a selected row deselects it.
        row(3).performClick();
        assertEquals("2 Selected", count.getText().toString());

        // Leaving selection mode brings back the toolbar and hides the fab, and a tap again opens
        // the song editor.
        songs.getView().findViewById(R.id.backFromSelectedItems).performClick();
        assertEquals(View.VISIBLE, songs.toolbar.getVisibility());
        assertEquals(View.INVISIBLE, songs.getView().findViewById(R.id.songs_fab).getVisibility());
        row(0).performClick();
        assertEquals(SongsEditPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Selects Bravo and Delta; the intent carries their titles and paths, and its album and
        // artist are Bravo's tags, the first of the two.
        row(1).performLongClick();
        row(3).performClick();
        songs.getView().findViewById(R.id.songs_fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Song_Edits.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList("Bravo", "Delta"), intent.getSerializableExtra("songs"));
        assertEquals(2, ((ArrayList) intent.getSerializableExtra("paths")).size());
        assertEquals("Red", intent.getStringExtra("album"));
        assertEquals("Zed", intent.getStringExtra("artist"));
    }
}
