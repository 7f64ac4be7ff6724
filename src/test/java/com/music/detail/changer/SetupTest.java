/*
 * Follows the first-run path from MainActivity to the Permissions screen and back, and calls
 * Permissions' result handlers directly. Without setupDone(), MainActivity finishes and starts
 * Permissions, which Host.next then builds as the system would. Permission results are passed in
 * by hand with chosen grant arrays, and an SD card tree Uri is handed to onActivityResult with
 * request code 7.
 */
package com.music.detail.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.music.detail.changer.Album_package.Albums_Fragment;
import com.music.detail.changer.Fragments.FileFragment;
import com.music.detail.changer.Fragments.SongFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J1 and J2: a new user is sent to the setup screen, grants storage, proceeds to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void newUserGrantsStorageThenProceedOpensMainScreen() throws Exception {
        Host.phone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the "perm" preference MainActivity finishes at once and starts the setup screen.
        assertTrue(main.isFinishing());
        Permissions setup = (Permissions) Host.next(main);
        View proceed = setup.findViewById(R.id.permission_proceed_button);
        // Proceed and the SD card request button stay hidden until storage is granted.
        assertEquals(View.GONE, proceed.getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.sdcardpermission_request_button).getVisibility());

        setup.findViewById(R.id.permission_request_button).performClick();
        String[] asked = shadowOf(setup).getLastRequestedPermission().requestedPermissions;
        Host.grantStorage();
        // A denied third result still shows Accepted and Proceed; in the next test a denied second
        // result keeps Proceed hidden.
        setup.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Accepted", ((TextView) setup.findViewById(R.id.permission_text_status)).getText().toString());
        assertEquals(View.VISIBLE, proceed.getVisibility());

        proceed.performClick();
        // Proceed stores "done" under "perm", the same value setupDone writes.
        assertEquals("done", setup.getSharedPreferences("perm", Context.MODE_PRIVATE).getString("perm", null));
        Activity shown = Host.next(setup);
        assertTrue(shown instanceof MainActivity);
        // With the preference stored, MainActivity stays open.
        assertTrue(!shown.isFinishing());
    }

    @Test
    public void deniedReadKeepsProceedHidden() {
        Permissions setup = Robolectric.buildActivity(Permissions.class).setup().get();
        // Permission names are left null and the second result is denied.
        setup.onRequestPermissionsResult(1, new String[3], new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, setup.findViewById(R.id.permission_proceed_button).getVisibility());
    }

    @Test
    public void pickedSdCardTreeIsKeptUnderSaf() {
        Permissions setup = Robolectric.buildActivity(Permissions.class).setup().get();
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // With request code 7 and RESULT_OK, the tree Uri's string is stored under "saf" in the
        // "saf" preferences and the status reads Accepted.
        setup.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), setup.getSharedPreferences("saf", Context.MODE_PRIVATE).getString("saf", null));
        assertEquals("Accepted", ((TextView) setup.findViewById(R.id.sdcardpermission_text_status)).getText().toString());
    }

    @Test
    public void mainScreenShowsSongsAlbumsAndFilesTabs() {
        Host.phone();
        Host.setupDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        // Three tabs, with Songs first and shown by default.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Songs", tabs.getTabAt(0).getText());
        assertTrue(shown(main) instanceof SongFragment);
        tabs.getTabAt(2).select();
        assertTrue(shown(main) instanceof FileFragment);
        // refreshAlbumsFragment puts an Albums_Fragment in the container even while the Files tab
        // is selected.
        main.refreshAlbumsFragment();
        assertTrue(shown(main) instanceof Albums_Fragment);
    }

    static Object shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
