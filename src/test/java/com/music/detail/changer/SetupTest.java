package com.music.detail.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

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
        assertTrue(main.isFinishing());
        Permissions setup = (Permissions) Host.next(main);
        View proceed = setup.findViewById(R.id.permission_proceed_button);
        assertEquals(View.GONE, proceed.getVisibility());
        assertEquals(View.GONE, setup.findViewById(R.id.sdcardpermission_request_button).getVisibility());

        setup.findViewById(R.id.permission_request_button).performClick();
        String[] asked = shadowOf(setup).getLastRequestedPermission().requestedPermissions;
        Host.grantStorage();
        setup.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Accepted", ((TextView) setup.findViewById(R.id.permission_text_status)).getText().toString());
        assertEquals(View.VISIBLE, proceed.getVisibility());

        proceed.performClick();
        assertEquals("done", setup.getSharedPreferences("perm", Context.MODE_PRIVATE).getString("perm", null));
        Activity shown = Host.next(setup);
        assertTrue(shown instanceof MainActivity);
        assertTrue(!shown.isFinishing());
    }

    @Test
    public void deniedReadKeepsProceedHidden() {
        Permissions setup = Robolectric.buildActivity(Permissions.class).setup().get();
        setup.onRequestPermissionsResult(1, new String[3], new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, setup.findViewById(R.id.permission_proceed_button).getVisibility());
    }
}
