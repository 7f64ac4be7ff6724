/*
 * Builds the album grid: it loads per-song lists from SongLoader, groups them with fetchMyData
 * into one entry per distinct album or artist key, and hands the resulting six parallel lists to
 * Albums_Adapter. The sort spinner chooses album-keyed or artist-keyed loader data, and the order
 * spinner reverses the grouped lists for descending order. sort_flag and order_flag let each
 * spinner rebuild with the other's current choice. Every rebuild reloads from the loader, because
 * grouping overwrites the details list it reads. A search filters the grouped lists by album name
 * or song text and pushes the subset through setFilter.
 */
package com.music.detail.changer.Album_package;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.music.detail.changer.Fragments.SongAdapters.SongLoader;
import com.music.detail.changer.MainActivity;
import com.music.detail.changer.R;
import com.roacult.backdrop.BackdropLayout;

import java.util.ArrayList;
import java.util.Collections;

public class Albums_Fragment extends Fragment implements SearchView.OnQueryTextListener {

    Albums_Adapter albums_adapter;
    SearchView album_searchView;
    Toolbar toolbar;
    /**
     * These are the fragment's own copies of the grouped, index-aligned lists. The search filters
     * from them, so they hold the full set even while the adapter shows a subset.
     */
    ArrayList albumList,artistList,coverList;
    /**
     * Built by fetchMyData and then shared as nestedSongList; each element is the list of songs
     * for one group.
     */
    ArrayList nested_songs;
    ArrayList nestedSongList;
    ArrayList pathList,relPathList;
    /**
     * Holds the distinct group keys in first-seen order. fetchMyData also publishes this same list
     * as albumList, so an in-place reversal affects both.
     */
    ArrayList<String> totalAlbums;
    BackdropLayout backdropLayout;
    Spinner sortSpinner,orderSpinner;
    /**
     * order_flag 0 is ascending and 1 is descending; sort_flag 0 groups by album and 1 by artist.
     * These values match the spinner positions.
     */
    int order_flag  = 0, sort_flag = 0;

    public Albums_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // The ads library is started with a callback that ignores completion.
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        GridView grid = view.findViewById(R.id.all_albums);
        LinearLayout progress_layout = view.findViewById(R.id.album_progress_layout);
        toolbar = view.findViewById(R.id.toolbar_albums);
        backdropLayout = view.findViewById(R.id.back_drop_layout);

        // Hidden right away, because the data below is loaded by direct calls before the view is
        // returned.
        progress_layout.setVisibility(View.GONE);

        album_searchView = view.findViewById(R.id.album_search_view);


        final String[] orderArray = {"Ascending", "Descending"};
        final String[] sortArray = {"Album", "Artist"};


        sortSpinner = view.findViewById(R.id.song_sort_spinner);
        orderSpinner = view.findViewById(R.id.song_order_spinner);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // The refresh action casts the host to MainActivity, so this fragment works
                    // only inside that activity.
                    case R.id.toobar_refresh_id:
                        ((MainActivity) getActivity()).refreshAlbumsFragment();
                        break;
                    case R.id.toolbar_search_id:
                        album_searchView.setVisibility(View.VISIBLE);
                        // Query callbacks are wired here, when search is opened, rather than at
                        // view creation.
                        album_searchView.setOnQueryTextListener(Albums_Fragment.this);
                        break;

                    case R.id.toolbar_sort_id:
                        backdropLayout.open();

                        break;
                }
                return true;
            }
        });

        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerdummy, sortArray);
        sortSpinner.setAdapter(arrayAdapter);

        ArrayAdapter arrayAdapter1 = new ArrayAdapter<String>(getActivity(), R.layout.spinnerdummy, orderArray);
        orderSpinner.setAdapter(arrayAdapter1);

        // The loader is a local, but both spinner listeners capture it and query it again on every
        // change.
        SongLoader loader = new SongLoader();
        ArrayList songsByAlbum = loader.getSongsByAlbum(getActivity());
        ArrayList detailByAlbum = loader.getDetailByAlbum(getActivity());
        ArrayList coverByAlbum = loader.getAlbumIdByAlbum(getActivity());
        ArrayList artistByAlbum = loader.getArtistByAlbum(getActivity());
        ArrayList pathByAlbum = loader.getPathByAlbum(getActivity());
        ArrayList relPathByAlbum = loader.getMyRelPathByAlbum(getActivity());
        // fetchMyData must run before the adapter is built, since it fills the fields that are
        // passed to the adapter.
        fetchMyData(songsByAlbum,detailByAlbum,coverByAlbum,artistByAlbum,pathByAlbum,relPathByAlbum);

        grid.setAdapter( albums_adapter = new Albums_Adapter(getActivity(),albumList,nestedSongList,
                coverList,artistList,pathList,relPathList));



        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 regroups album-keyed loader data; any other position uses
                // artist-keyed data.
                if(position == 0){
                    sort_flag = 0;
                    ArrayList songsByAlbum = loader.getSongsByAlbum(getActivity());
                    ArrayList detailByAlbum = loader.getDetailByAlbum(getActivity());
                    ArrayList coverByAlbum = loader.getAlbumIdByAlbum(getActivity());
                    ArrayList artistByAlbum = loader.getArtistByAlbum(getActivity());
                    ArrayList pathByAlbum = loader.getPathByAlbum(getActivity());
                    ArrayList relPathByAlbum = loader.getMyRelPathByAlbum(getActivity());

                    fetchMyData(songsByAlbum,detailByAlbum,coverByAlbum,artistByAlbum,pathByAlbum,relPathByAlbum);
                    // Freshly grouped data is in loader order, so a descending choice is
                    // reapplied. All six lists are reversed together to keep their indexes
                    // aligned.
                    if(order_flag == 1){
                        Collections.reverse(albumList);
                        Collections.reverse(nestedSongList);
                        Collections.reverse(coverList);
                        Collections.reverse(artistList);
                        Collections.reverse(pathList);
                        Collections.reverse(relPathList);
                    }
                    // Writing the adapter's lists directly replaces any search subset it was
                    // showing with the full regrouped set.
                    albums_adapter.albums_List = albumList;
                    albums_adapter.nested_Songs = nestedSongList;
                    albums_adapter.cover_List = coverList;
                    albums_adapter.artistList = artistList;
                    albums_adapter.path_List = pathList;
                    albums_adapter.path_Rel_List = relPathList;
                    albums_adapter.notifyDataSetChanged();
                }
                else{
                    sort_flag = 1;
                    ArrayList songsByArtist = loader.getSongsByArtist(getActivity());
                    ArrayList songDetailByArtist = loader.getDetailByArtist(getActivity());
                    ArrayList albumByArtist = loader.getAlbumIdByArtist(getActivity());
                    ArrayList artistByArtist = loader.getArtistByArtist(getActivity());
                    ArrayList pathByArtist = loader.getPathByArtist(getActivity());
                    ArrayList relPathByArtist = loader.getMyRelPathByArtist(getActivity());
                    fetchMyData(songsByArtist,songDetailByArtist,albumByArtist,artistByArtist,pathByArtist,relPathByArtist);
                    if(order_flag == 1){
                        Collections.reverse(albumList);
                        Collections.reverse(nestedSongList);
                        Collections.reverse(coverList);
                        Collections.reverse(artistList);
                        Collections.reverse(pathList);
                        Collections.reverse(relPathList);
                    }
                    albums_adapter.albums_List = albumList;
                    albums_adapter.nested_Songs = nestedSongList;
                    albums_adapter.cover_List = coverList;
                    albums_adapter.artistList = artistList;
                    albums_adapter.path_List = pathList;
                    albums_adapter.path_Rel_List = relPathList;
                    albums_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ascending rebuilds in loader order for the current sort key instead of reversing
                // the existing lists a second time.
                if (position == 0){
                    order_flag = 0;
                    ArrayList songs,detail,cover,artist,path,relPath;
                    if(sort_flag == 0){
                        songs = loader.getSongsByAlbum(getActivity());
                        detail = loader.getDetailByAlbum(getActivity());
                        cover = loader.getAlbumIdByAlbum(getActivity());
                        artist = loader.getArtistByAlbum(getActivity());
                        path = loader.getPathByAlbum(getActivity());
                        relPath = loader.getMyRelPathByAlbum(getActivity());
                    }
                    else{
                        songs = loader.getSongsByArtist(getActivity());
                        detail = loader.getDetailByArtist(getActivity());
                        cover = loader.getAlbumIdByArtist(getActivity());
                        artist = loader.getArtistByArtist(getActivity());
                        path = loader.getPathByArtist(getActivity());
                        relPath = loader.getMyRelPathByArtist(getActivity());
                    }
                    fetchMyData(songs,detail,cover,artist,path,relPath);
                    albums_adapter.albums_List = albumList;
                    albums_adapter.nested_Songs = nestedSongList;
                    albums_adapter.cover_List = coverList;
                    albums_adapter.artistList = artistList;
                    albums_adapter.path_List = pathList;
                    albums_adapter.path_Rel_List = relPathList;
                    albums_adapter.notifyDataSetChanged();
                }
                else{
                    // Descending always rebuilds first and then reverses, so the result never
                    // depends on the order the lists had before.
                    order_flag = 1;
                    ArrayList songs,detail,cover,artist,path,relPath;
                    if(sort_flag == 0){
                        songs = loader.getSongsByAlbum(getActivity());
                        detail = loader.getDetailByAlbum(getActivity());
                        cover = loader.getAlbumIdByAlbum(getActivity());
                        artist = loader.getArtistByAlbum(getActivity());
                        path = loader.getPathByAlbum(getActivity());
                        relPath = loader.getMyRelPathByAlbum(getActivity());
                    }
                    else{
                        songs = loader.getSongsByArtist(getActivity());
                        detail = loader.getDetailByArtist(getActivity());
                        cover = loader.getAlbumIdByArtist(getActivity());
                        artist = loader.getArtistByArtist(getActivity());
                        path = loader.getPathByArtist(getActivity());
                        relPath = loader.getMyRelPathByArtist(getActivity());
                    }

                    fetchMyData(songs,detail,cover,artist,path,relPath);
                    Collections.reverse(albumList);
                    Collections.reverse(nestedSongList);
                    Collections.reverse(coverList);
                    Collections.reverse(artistList);
                    Collections.reverse(pathList);
                    Collections.reverse(relPathList);
                    albums_adapter.albums_List = albumList;
                    albums_adapter.nested_Songs = nestedSongList;
                    albums_adapter.cover_List = coverList;
                    albums_adapter.artistList = artistList;
                    albums_adapter.path_List = pathList;
                    albums_adapter.path_Rel_List = relPathList;
                    albums_adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    /**
     * Groups the per-song parallel lists by the details key. Songs, paths and relative paths are
     * gathered for every song in a group, while cover and artist take one value per group from the
     * first song with that key. Results go into fields in first-seen key order. The parameters
     * coverList, artistList and pathList shadow the fields, which is why the final assignments use
     * this. detailsList is changed in place, so callers must not pass the same list again.
     */
    void fetchMyData(ArrayList songsList, ArrayList detailsList, ArrayList coverList,ArrayList artistList,
                     ArrayList pathList,ArrayList rel_path_list ){
        totalAlbums = new ArrayList<>();
        ArrayList album_cover = new ArrayList();
        ArrayList artist_list = new ArrayList<String>();
        // Example: keys [A, B, A] give totalAlbums [A, B], with covers and artists taken from
        // indices 0 and 1; the duplicate at index 2 is skipped.
        for(int i = 0; i<detailsList.size(); i++){
            // Keys are compared as text, so entries with the same string form count as one group.
            if(totalAlbums.contains(""+detailsList.get(i))){
            }
            else{
                totalAlbums.add(""+detailsList.get(i));
                // A null cover entry or a shorter cover list stores null, which the adapter later
                // shows as the default icon.
                try {
                    album_cover.add(coverList.get(i).toString());
                }
                catch (Exception e){
                    album_cover.add(null);
                }

                // Unlike the cover, the artist lookup is not guarded, so artistList needs an entry
                // at every index where a new key first appears.
                artist_list.add(""+artistList.get(i));
            }
        }

        nested_songs = new ArrayList();
        ArrayList pathArray = new ArrayList();
        ArrayList relPathArray = new ArrayList();
        for(int i =0; i<totalAlbums.size(); i++){
            ArrayList album_folder = new ArrayList();
            ArrayList al_path = new ArrayList();
            ArrayList rel_pathOfAlbum = new ArrayList();

            // Each matched entry is overwritten with a marker so indexOf finds the next one
            while (detailsList.indexOf(totalAlbums.get(i)) != -1){
                // Continuing [A, B, A]: for A, indexOf finds 0, then finds 2 after the marker
                // write, so A gets two songs; B then collects index 1. indexOf compares each entry
                // with the String key by equals, so matching relies on the details entries being
                // Strings.
                album_folder.add(songsList.get(detailsList.indexOf(totalAlbums.get(i))));
                al_path.add(pathList.get(detailsList.indexOf(totalAlbums.get(i))));
                rel_pathOfAlbum.add(rel_path_list.get(detailsList.indexOf(totalAlbums.get(i))));
                detailsList.set(detailsList.indexOf(totalAlbums.get(i)), "\tAlbum-Done\t");
            }
            nested_songs.add(album_folder);
            pathArray.add(al_path);
            relPathArray.add(rel_pathOfAlbum);
        }

        // albumList and nestedSongList become the very lists built here, so a later in-place
        // reversal of albumList also reorders totalAlbums.
        albumList = totalAlbums;
        nestedSongList = nested_songs;
        this.coverList = album_cover;
        this.artistList = artist_list;
        this.pathList = pathArray;
        this.relPathList = relPathArray;
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submit is reported as handled and does nothing more; filtering happens on each
        // keystroke below.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The trim only decides whether the text is blank; the query itself keeps its spaces, so "
        // rock" must match text with a leading space.
        if(newText != null && !newText.trim().isEmpty()){
            String userInput = newText.toLowerCase();
            ArrayList albums_between_search = new ArrayList();
            ArrayList artist_between_search = new ArrayList();
            ArrayList cover_between_search = new ArrayList();
            ArrayList nested_songs_search = new ArrayList();
            ArrayList path_between_search= new ArrayList();
            ArrayList rel_path_search = new ArrayList();

            // Each keystroke filters the fragment's full grouped lists, not the adapter's current
            // subset, so deleting characters widens the results again. totalAlbums is the same
            // list as albumList, so the loop bound matches.
            for (int i = 0; i < totalAlbums.size(); i++) {
                String albumString = albumList.get(i).toString().toLowerCase();
                // The song check runs on the list's toString: for example, a group holding songs x
                // and y gives "[x, y]", so a query can also match the brackets and commas.
                String nestedString = nestedSongList.get(i).toString().toLowerCase();
                if (albumString.contains(userInput) || nestedString.contains(userInput)) {
                    albums_between_search.add(albumList.get(i));
                    nested_songs_search.add(nestedSongList.get(i));
                    cover_between_search.add(coverList.get(i));
                    artist_between_search.add(artistList.get(i));
                    path_between_search.add(pathList.get(i));
                    rel_path_search.add(relPathList.get(i));
                }
            }
            // Matching indexes are copied into all six subsets together, so the adapter's lists
            // stay aligned.
            albums_adapter.setFilter(albums_between_search,artist_between_search,cover_between_search,
                    nested_songs_search,path_between_search, rel_path_search);
            return true;
        }else{
            // Blank or null text restores the full lists and reports the change as not handled.
            albums_adapter.setFilter(albumList,artistList,coverList,nestedSongList,pathList,relPathList);
            return false;
        }
    }
}
