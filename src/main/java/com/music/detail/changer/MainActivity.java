/*
 * Entry point. It redirects to Permissions until the "perm" preference reads "done", and otherwise
 * hosts one fragment at a time in main_container, chosen by the selected tab.
 */
package com.music.detail.changer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.music.detail.changer.Album_package.Albums_Fragment;
import com.music.detail.changer.Fragments.FileFragment;
import com.music.detail.changer.Fragments.SongFragment;

/**
 * Launcher. Until setup is done (prefs "perm" holds "done") it sends the user to Permissions;
 * then it shows the Songs, Albums and Files tabs.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Written by SongAdapter when the Songs list enters or leaves selection mode.
     */
    public int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default "" counts a missing key as not done. finish and return keep the layout from
        // loading.
        if (!"done".equals(getSharedPreferences("perm", MODE_PRIVATE).getString("perm", ""))) {
            startActivity(new Intent(getApplicationContext(), Permissions.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        TabLayout tabLayout = findViewById(R.id.main_tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a new fragment, so switching tabs reloads its data.
                // Reselecting a tab does nothing.
                if (tab.getPosition() == 0)
                    show(new SongFragment());
                else if (tab.getPosition() == 1)
                    refreshAlbumsFragment();
                else
                    refreshFileFragment();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab is shown directly, because no selection event fires at start.
        show(new SongFragment());
    }

    public void refreshAlbumsFragment() {
        show(new Albums_Fragment());
    }

    public void refreshFileFragment() {
        show(new FileFragment());
    }

    private void show(Fragment fragment) {
        // replace keeps only one fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
