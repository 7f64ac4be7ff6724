/*
 * Shows every song in title order with search, multi-select and a button that opens the album
 * editor for the chosen songs. onCreateView loads six parallel lists from SongLoader and hands
 * four of them to a SongAdapter, which also receives the toolbar and selection views so it can
 * switch them when a long press starts selection. Search builds filtered copies of those four
 * lists and passes them to the adapter. The floating button maps each selected path back to its
 * index in the full lists to collect titles and relative paths, then starts Song_Edits and
 * finishes the host activity.
 */
package com.music.detail.changer.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.music.detail.changer.Fragments.SongAdapters.SongAdapter;
import com.music.detail.changer.Fragments.SongAdapters.SongLoader;
import com.music.detail.changer.R;
import com.music.detail.changer.Song_Edits;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Songs tab: every song in title order, searchable by title or artist. A long press selects songs
 * (SongAdapter), and the floating button opens Song_Edits for the selection.
 */
public class SongFragment extends Fragment implements SearchView.OnQueryTextListener {
    Toolbar toolbar;
    SearchView searchView;
    FastScrollRecyclerView recyclerView;
    LinearLayout selectedLayout;
    TextView selectedText;
    FloatingActionButton floatingActionButton;
    SongAdapter songAdapter;
    /**
     * All six lists are in title order, so index i is the same song in each of them.
     */
    ArrayList titleList, coverList, artistList, albumList, pathList, relPathList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);
        toolbar = view.findViewById(R.id.songs_toolbar);
        searchView = view.findViewById(R.id.songs_search_view);
        recyclerView = view.findViewById(R.id.songs_recycler);
        selectedLayout = view.findViewById(R.id.songs_selected_layout);
        selectedText = view.findViewById(R.id.songs_selected_text);
        floatingActionButton = view.findViewById(R.id.songs_fab);

        SongLoader loader = new SongLoader();
        titleList = loader.getSongsByTitle(getActivity());
        coverList = loader.getAlbumIdByTitle(getActivity());
        artistList = loader.getArtistByTitle(getActivity());
        albumList = loader.getAlbumNameByTitle(getActivity());
        pathList = loader.getPathByTitle(getActivity());
        relPathList = loader.getMyRelPathByTitle(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Creating the adapter needs the lists and the views above, so it runs last.
        setNewAdapter();

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The query listener is attached only when the menu item is tapped, so no
                // filtering happens before that.
                searchView.setVisibility(View.VISIBLE);
                searchView.setOnQueryTextListener(SongFragment.this);
                return true;
            }
        });
        // Leaves selection mode: a new adapter starts with nothing selected.
        view.findViewById(R.id.backFromSelectedItems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedLayout.setVisibility(View.INVISIBLE);
                floatingActionButton.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                setNewAdapter();
            }
        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList songs = new ArrayList();
                ArrayList relPaths = new ArrayList();
                // Lookup goes by path, not by row position, so it still holds when the adapter
                // shows a filtered list. indexOf takes the first match if two entries share a
                // path.
                for (Object path : songAdapter.selectedPathList) {
                    songs.add(titleList.get(pathList.indexOf(path)));
                    relPaths.add(relPathList.get(pathList.indexOf(path)));
                }
                // The first selected song supplies the cover id, album and artist that Song_Edits
                // shows at first.
                int first = pathList.indexOf(songAdapter.selectedPathList.get(0));
                Intent intent = new Intent(getActivity(), Song_Edits.class);
                intent.putExtra("songs", songs);
                intent.putExtra("paths", songAdapter.selectedPathList);
                intent.putExtra("relpaths", relPaths);
                // "" + makes each value a String, which is what Song_Edits reads back with
                // getStringExtra.
                intent.putExtra("cover", "" + coverList.get(first));
                intent.putExtra("album", "" + albumList.get(first));
                intent.putExtra("artist", "" + artistList.get(first));
                startActivity(intent);
                // Finishing the host means Song_Edits returns to a fresh MainActivity through its
                // own back handling.
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * A new adapter starts with nothing selected, which is how selection mode is cleared.
     */
    void setNewAdapter() {
        songAdapter = new SongAdapter(getActivity(), titleList, coverList, artistList, pathList,
                selectedLayout, floatingActionButton, selectedText, toolbar);
        recyclerView.setAdapter(songAdapter);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is consumed with no action, because filtering already happens on every
        // change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Lowercasing both sides makes the match case-insensitive, so "ze" matches the artist
        // "Zed". An empty query matches every song and restores the full list.
        String userInput = newText.toLowerCase();
        ArrayList titles = new ArrayList(), artists = new ArrayList(), covers = new ArrayList(), paths = new ArrayList();
        for (int i = 0; i < titleList.size(); i++) {
            if (titleList.get(i).toString().toLowerCase().contains(userInput)
                    || artistList.get(i).toString().toLowerCase().contains(userInput)) {
                titles.add(titleList.get(i));
                artists.add(artistList.get(i));
                covers.add(coverList.get(i));
                paths.add(pathList.get(i));
            }
        }
        songAdapter.setFilter(titles, artists, covers, paths);
        return true;
    }
}
