/*
 * Loads the device's songs from the media store as lists of single column values, one list per
 * column. Every public getter calls get with one column and one sort column, and the getters of a
 * group share the sort column. The ...MyRelPath... getters run the DATA query again and turn each
 * absolute path into a folder relative to its storage volume through getRelPath. The editors also
 * call getRelPath for a single file, so that a save can find the file again under a stored
 * document tree.
 */
package com.music.detail.changer.Fragments.SongAdapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.music.detail.changer.Permissions;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the songs of the media store as parallel lists: the same index is the same song in every
 * list of one order. ...ByAlbum lists are ordered by album, ...ByArtist by artist, ...ByTitle by
 * title. "detail" is the grouping key (album or artist) and "AlbumId" the album id that the
 * adapters turn into a cover.
 */
public class SongLoader {

    /**
     * Each list comes from its own query, so index i refers to the same song in every list of a
     * group only because the whole group sorts by the same column over the same rows.
     */
    public ArrayList getSongsByAlbum(Context context) { return get(context, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM); }
    public ArrayList getDetailByAlbum(Context context) { return get(context, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM); }
    public ArrayList getAlbumIdByAlbum(Context context) { return get(context, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM); }
    public ArrayList getArtistByAlbum(Context context) { return get(context, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM); }
    public ArrayList getPathByAlbum(Context context) { return get(context, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM); }
    public ArrayList getMyRelPathByAlbum(Context context) { return getRelPaths(context, MediaStore.Audio.Media.ALBUM); }

    public ArrayList getSongsByArtist(Context context) { return get(context, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST); }
    public ArrayList getDetailByArtist(Context context) { return get(context, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST); }
    public ArrayList getAlbumIdByArtist(Context context) { return get(context, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST); }
    public ArrayList getArtistByArtist(Context context) { return get(context, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST); }
    public ArrayList getPathByArtist(Context context) { return get(context, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST); }
    public ArrayList getMyRelPathByArtist(Context context) { return getRelPaths(context, MediaStore.Audio.Media.ARTIST); }

    public ArrayList getSongsByTitle(Context context) { return get(context, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TITLE); }
    public ArrayList getAlbumIdByTitle(Context context) { return get(context, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE); }
    public ArrayList getArtistByTitle(Context context) { return get(context, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE); }
    public ArrayList getPathByTitle(Context context) { return get(context, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE); }
    public ArrayList getAlbumNameByTitle(Context context) { return get(context, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE); }
    public ArrayList getMyRelPathByTitle(Context context) { return getRelPaths(context, MediaStore.Audio.Media.TITLE); }

    /**
     * Runs one query on the external audio table, projecting only column and sorting by order.
     * Because of that projection, getString(0) always reads the requested column. A null cursor
     * gives an empty list, which callers see the same as a device with no songs.
     */
    private ArrayList get(Context context, String column, String order) {
        ArrayList list = new ArrayList();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{column}, null, null, order);
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /**
     * Sorts by the same order column as its group's other getters, so each relative path keeps the
     * index of its song.
     */
    private ArrayList getRelPaths(Context context, String order) {
        ArrayList list = new ArrayList();
        for (Object path : get(context, MediaStore.Audio.Media.DATA, order)) {
            list.add(getRelPath(context, "" + path));
        }
        return list;
    }

    /**
     * The folder of the file relative to the root of its volume, for example
     * "/storage/ABCD-1234/Music/Rock/a.mp3" gives "Music/Rock"; "" for a file at the root.
     */
    public static String getRelPath(Context context, String path) {
        String folder = new File(path).getParent();
        // The removable roots come first and the primary external storage root is appended after
        // them. The first root that matches wins.
        ArrayList roots = Permissions.getRemovableStorageRoots(context);
        roots.add(Environment.getExternalStorageDirectory());
        for (Object root : roots) {
            String rootPath = root.toString();
            if (folder.equals(rootPath)) return "";
            // Appending "/" keeps a root such as "/storage/emulated/0" from matching the folder
            // "/storage/emulated/01". For example, the folder "/storage/emulated/0/Music" with the
            // root "/storage/emulated/0" yields "Music".
            if (folder.startsWith(rootPath + "/")) return folder.substring(rootPath.length() + 1);
        }
        // When no root matches, the absolute folder comes back unchanged.
        return folder;
    }
}
