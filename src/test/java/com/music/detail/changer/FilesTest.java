/*
 * Covers the Files tab end to end and FileRecyclerAdapter on its own. The first test marks setup
 * done without granting storage, so tapping internal storage makes MainActivity ask for
 * permission; granting and feeding the result back lists the storage root. rows() forces a measure
 * and layout pass so RecyclerView children exist before their text is read, and shown() idles the
 * main looper before reading the fragment container. The adapter test builds a real folder under
 * the cache dir with set modification times and reads adapter.data through names(), which splits
 * each entry on a tab.
 */
package com.music.detail.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.music.detail.changer.Fragments.FileFragment;
import com.music.detail.changer.Fragments.SongAdapters.SongsEditPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * J5: the Files tab asks for storage, lists the root once granted, sorts, opens folders, goes up, and
 * opens the song editor for an mp3, and lists nothing where storage can't be listed;
 * FileRecyclerAdapter's order rules.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    MainActivity main;

    FileFragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return (FileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    ArrayList<String> rows(RecyclerView list) {
        // A zero measure followed by a 2000-pixel-high layout leaves room for every row used here,
        // so getChildCount covers all entries.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.file_recycler_dummy_text)).getText().toString());
        return rows;
    }

    @Test
    public void asksForStorageThenListsOpensGoesUpAndOpensEditor() throws Exception {
        Host.phone();
        // Writes the same "perm" value as setupDone but skips grantStorage, so the permission
        // request path is taken.
        Host.context().getSharedPreferences("perm", 0).edit().putString("perm", "done").commit();
        Host.mp3("Music/b.mp3", "B", "X", "Y", null);
        File song = Host.mp3("Music/a.mp3", "A", "X", "Y", null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        FileFragment files = shown();
        // Listing needs storage access, so this tap produces a permission request instead of a
        // listing.
        files.getView().findViewById(R.id.file_internalstorage_text).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        Host.grantStorage();
        // Two GRANTED results, one per permission asked; grantStorage runs first so any later
        // permission check also passes.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        String root = Environment.getExternalStorageDirectory().getPath();
        assertEquals(root, files.path_text.getText().toString());
        // The root holds Android, where the app's external files live, and Music with the mp3s;
        // the default order is ascending by name.
        assertEquals(Arrays.asList("Android", "Music"), rows(files.recyclerView));
        ((Spinner) files.getView().findViewById(R.id.file_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner position 1 reverses the order to descending.
        assertEquals(Arrays.asList("Music", "Android"), rows(files.recyclerView));

        // Child 0 is Music in the descending order.
        files.recyclerView.getChildAt(0).findViewById(R.id.file_recycler_dummy_layout).performClick();
        assertEquals(root + "/Music", files.path_text.getText().toString());
        // The descending order carries into the subfolder, so b.mp3 comes before a.mp3.
        assertEquals(Arrays.asList("b.mp3", "a.mp3"), rows(files.recyclerView));
        // Child 1 is a.mp3; tapping an mp3 starts SongsEditPage with its full path as the "songs"
        // extra.
        files.recyclerView.getChildAt(1).findViewById(R.id.file_recycler_dummy_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SongsEditPage.class.getName(), intent.getComponent().getClassName());
        assertEquals(song.getPath(), intent.getStringExtra("songs"));

        // Tapping the path text goes up one level with the descending order kept; tapping it again
        // at the root replaces the fragment.
        files.path_text.performClick();
        assertEquals(root, files.path_text.getText().toString());
        assertEquals(Arrays.asList("Music", "Android"), rows(files.recyclerView));
        files.path_text.performClick();
        assertNotSame(files, shown());
    }

    @Test
    public void ordersByNameOrDateEitherWayAndShowsEmptyFolder() throws Exception {
        // The folder gets b.mp3, a.txt, a hidden folder and Zed, but listings expect only Zed and
        // b.mp3, so hidden entries and non-mp3 files are left out while folders stay.
        File folder = new File(Host.context().getCacheDir(), "songs");
        new File(folder, "b.mp3").getParentFile().mkdirs();
        new File(folder, "b.mp3").createNewFile();
        new File(folder, "a.txt").createNewFile();
        new File(folder, ".hidden").mkdir();
        new File(folder, "Zed").mkdir();
        // b.mp3 is dated earlier than Zed, which fixes the date order checked below.
        new File(folder, "b.mp3").setLastModified(1000000000000L);
        new File(folder, "Zed").setLastModified(1500000000000L);
        LinearLayout empty = new LinearLayout(Host.context());
        FileRecyclerAdapter adapter = new FileRecyclerAdapter(Host.context(), new ArrayList(), folder.getPath(),
                null, new TextView(Host.context()), folder.getPath(), empty);

        adapter.workItAg(folder.getPath());
        // Name mode, the default, lists Zed before b.mp3.
        assertEquals("[Zed, b.mp3]", names(adapter, 0));
        // orderMe(1) reverses the name order.
        adapter.orderMe(1);
        assertEquals("[b.mp3, Zed]", names(adapter, 0));
        adapter.order_flag = 0;
        // With order_flag 0, sortMe switches to date entries, read with mode 1: older b.mp3 first.
        adapter.sortMe();
        assertEquals("[b.mp3, Zed]", names(adapter, 1));
        adapter.order_flag = 1;
        // With order_flag 1, orderMe(1) puts the newer Zed first.
        adapter.orderMe(1);
        assertEquals("[Zed, b.mp3]", names(adapter, 1));
        // The empty view stays invisible while the folder has entries.
        assertEquals(View.INVISIBLE, empty.getVisibility());

        // Zed is an empty directory, so the adapter reports zero items and shows the empty view.
        adapter.workItAg(new File(folder, "Zed").getPath());
        assertEquals(0, adapter.getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void storageThatCannotBeListedShowsNoRows() {
        Host.setupDone();
        // External storage points at a cache path that is never created, and setupDone has granted
        // storage, so the tap lists at once and finds nothing.
        ShadowEnvironment.setExternalStorageDirectory(new File(Host.context().getCacheDir(), "gone").toPath());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        FileFragment files = shown();
        files.getView().findViewById(R.id.file_internalstorage_text).performClick();
        // The test passes only if an unlistable root yields zero rows without throwing.
        assertEquals(0, files.recyclerView.getAdapter().getItemCount());
    }

    /**
     * The names of the entries in the adapter's order; in date mode (1) the name follows the tab.
     */
    static String names(FileRecyclerAdapter adapter, int mode) {
        ArrayList names = new ArrayList();
        // Mode 0 takes the text before the first tab, or the whole entry if there is none; mode 1
        // takes the text after it.
        for (Object entry : adapter.data)
            names.add(entry.toString().split("\t")[mode]);
        return names.toString();
    }
}
