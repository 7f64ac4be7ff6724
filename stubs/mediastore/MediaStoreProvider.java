package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Android's media store, the host's part (for the start example and the tests only;
 * the app never registers it): a ContentProvider for MediaStore.AUTHORITY that answers audio
 * queries from the mp3 files under external storage, their tags read with mp3agic. It honours the
 * projection and the sort column (ASC or DESC); the selection is not read.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID};

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The uri is not read, so any URI sent here returns the audio rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> albums = new ArrayList<>();
        for (File file : files) {
            ID3v1 tag = null;
            try {
                Mp3File mp3 = new Mp3File(file);
                tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
            } catch (Exception e) {
                // An unreadable file is listed with the names Android gives untagged files.
            }
            String name = file.getName();
            String title = tag != null && tag.getTitle() != null ? tag.getTitle() : name.substring(0, name.lastIndexOf('.'));
            String artist = tag != null && tag.getArtist() != null ? tag.getArtist() : MediaStore.UNKNOWN_STRING;
            String album = tag != null && tag.getAlbum() != null ? tag.getAlbum() : file.getParentFile().getName();
            if (!albums.contains(album)) albums.add(album);
            // _ID and ALBUM_ID are counted afresh on each query from the path order, unlike
            // Android's media store, whose IDs are stable database row IDs.
            Object[] values = {rows.size() + 1L, file.getPath(), title, artist, album, albums.indexOf(album) + 1L};
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < COLUMNS.length; i++) row.put(COLUMNS[i], values[i]);
            rows.add(row);
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            boolean descending = order.length > 1 && order[1].equalsIgnoreCase("DESC");
            // Every column is compared as text, so an _ID of 10 sorts before 2, where Android's
            // SQL ordering compares numbers numerically.
            rows.sort((a, b) -> (descending ? -1 : 1) * String.valueOf(a.get(order[0])).compareTo(String.valueOf(b.get(order[0]))));
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().startsWith(".")) continue;
            if (child.isDirectory()) collect(child, files);
            else if (child.getName().toLowerCase().endsWith(".mp3")) files.add(child);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Returns null and stores nothing, whereas Android's media store adds a row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
