/*
 * Lets the user pick the primary shared storage or a removable volume, then lists that folder's
 * subfolders and .mp3 files in a RecyclerView backed by FileRecyclerAdapter. onViewCreated finds
 * the views, shows the storage-chooser page and looks up removable volume roots. Tapping a storage
 * entry checks the storage permissions, stores the chosen root in root_path, switches to the
 * listing page and calls workIt. workIt turns the folder's contents into "name<TAB>timestamp"
 * strings and hands them to a new adapter. It also points the order and sort spinners at that
 * adapter. The toolbar's "Sort by" item opens the backdrop.
 */
package com.music.detail.changer.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.music.detail.changer.FileRecyclerAdapter;
import com.music.detail.changer.R;
import com.roacult.backdrop.BackdropLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileFragment extends Fragment {
    Toolbar toolbar;
    public LinearLayout emptylayout;
    public FileFragment f;
    public BackdropLayout backdropLayout;
    Spinner spinner, namespinner;
    public RecyclerView recyclerView;
    /**
     * arrayList holds one "name<TAB>yyyyMMddHHmmss" string per listed entry and is rebuilt by
     * every workIt call.
     */
    ArrayList arrayList, lastModified;
    public TextView path_text;
    FileRecyclerAdapter fileRecyclerAdapter;
    /**
     * Root of the first removable volume with a trailing slash; it stays empty when no removable
     * volume is found, and the external entry is then hidden.
     */
    String sec_storage_text = "";
    LinearLayout file_storagemainlayout;
    /**
     * Storage root picked by the user; workIt compares it with the listed path, so it must be set
     * before workIt runs.
     */
    String root_path;
    TextView externalstoragetext, internalstoragetext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        String[] orderArray = new String[]{"Ascending", "Descending"};
        String[] sortArray = new String[]{"Name", "Date Modified"};
        backdropLayout = view.findViewById(R.id.fileback_drop_layout);
        // The peek height is the front layout's height minus the back layout's height.
        int peekHeight = backdropLayout.getFrontLayout().getHeight() - backdropLayout.getBackLayout().getHeight();
        backdropLayout.setPeeckHeight(peekHeight);
        spinner = view.findViewById(R.id.file_spinner);
        namespinner = view.findViewById(R.id.file_spinner_name);
        toolbar = view.findViewById(R.id.filetoolbar);
        recyclerView = backdropLayout.getFrontLayout().findViewById(R.id.file_recycler);
        path_text = backdropLayout.getFrontLayout().findViewById(R.id.file_path_text);
        emptylayout = backdropLayout.getFrontLayout().findViewById(R.id.emtyfolderlayout);
        file_storagemainlayout=backdropLayout.getFrontLayout().findViewById(R.id.file_mainstorage_layout);
        externalstoragetext=backdropLayout.getFrontLayout().findViewById(R.id.file_externalstorage_text);
        internalstoragetext=backdropLayout.getFrontLayout().findViewById(R.id.file_internalstorage_text);
        setUpFrontPage();
        // Only the first removable root is offered, even when several volumes are mounted.
        ArrayList<File> files=getRemovableStorageRoots(getActivity());
        if(files.isEmpty())
        {
            externalstoragetext.setVisibility(View.GONE);
        }
        else
        {
            sec_storage_text = files.get(0) + "/";
        }
        internalstoragetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
       // root_path is assigned before workIt because workIt attaches the adapter only when the
       // path equals root_path.
       if(permissionGranted()) {
           root_path = Environment.getExternalStorageDirectory().toString();
           setOtherPages();
           workIt(root_path);
       }
       else
       {
           requestPermission();
       }
            }
        });

        externalstoragetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
       if(permissionGranted()) {
           root_path=sec_storage_text;
           setOtherPages();
           workIt(root_path);
       }
       else
       {
           requestPermission();
       }
            }
        });
        // Spinner positions follow the array indexes: order 0 is Ascending and 1 is Descending;
        // sort 0 is Name and 1 is Date Modified. The listeners in workIt rely on these positions.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.spinnerdummy, orderArray);
        spinner.setAdapter(arrayAdapter);
        ArrayAdapter arrayAdapter2 = new ArrayAdapter(getActivity(), R.layout.spinnerdummy, sortArray);
        namespinner.setAdapter(arrayAdapter2);
        // This instance is what workIt passes to FileRecyclerAdapter.
        f = new FileFragment();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Matching is done on the item's title text, so only an item titled exactly "Sort
                // by" opens the backdrop. Other items return false and stay unhandled here.
                String title = item.getTitle().toString();
                if (title.equals("Sort by")) {
//                 open backdrop sheet
                    backdropLayout.open();
                } else {
                    return false;
                }
                return true;
            }
        });
    }
    private boolean permissionGranted() {
        // Both the write and the read storage permission must be granted; either one alone counts
        // as denied.
        return (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
    private void requestPermission()
    {
        String permission[]={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        // Asked through the fragment, so that the result comes to its handler below, which does
        // not compare request code 1.
        requestPermissions(permission,1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both requested permissions must be granted. The listing then always starts at the
        // primary storage root, even if the removable entry was the one tapped.
        if(grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED)
        {
            root_path= Environment.getExternalStorageDirectory().toString();
            workIt(root_path);
            setOtherPages();
        }
    }
    public void workIt(String path) {
        File root = new File(path);
        path_text.setText(path);
        // Folders come first unless a file is an .mp3; only the exact suffixes ".mp3" and ".MP3"
        // match, so "a.Mp3" is left out.
        File[] files = root.listFiles();
        arrayList = new ArrayList();
        lastModified = new ArrayList();
        // listFiles gives null for a folder that can't be listed, which then lists nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                if (files[i].getName().endsWith(".mp3") || files[i].getName().endsWith(".MP3")) {
                    Date date = new Date(files[i].lastModified());
                    // The 14-digit, year-first timestamp makes string order match time order.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String format = simpleDateFormat.format(date);
                    arrayList.add(files[i].getName() + "\t" + format);
                }
            } else if (files[i].isDirectory()) {
                // Folders whose name starts with a dot are hidden; any other folder is listed
                // whatever it contains.
                if(files[i].getName().charAt(0)=='.')
                {
                    continue;
                }
                Date date = new Date(files[i].lastModified());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String format = simpleDateFormat.format(date);
                arrayList.add(files[i].getName() + "\t" + format);
            }
        }

        fileRecyclerAdapter = new FileRecyclerAdapter(getActivity(), arrayList, path, f, path_text, root_path, emptylayout);
        // The sort compares the whole string, so names decide the order, case-sensitively: "Zed"
        // sorts before "abc" because uppercase letters come before lowercase ones.
        Collections.sort(arrayList);
        // Only a listing of root_path sets the new adapter and a layout manager on the
        // RecyclerView.
        if (root_path.equals(path)) {
            recyclerView.setAdapter(fileRecyclerAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The view cache is sized to the entry count so that every row of this listing can
            // stay cached.
            recyclerView.setItemViewCacheSize(arrayList.size());
        } else {
            fileRecyclerAdapter.notifyDataSetChanged();
        }
        // The listeners are set again on each call so that they act on the adapter built by this
        // call.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is "Ascending" and 1 is "Descending", matching orderArray. The
                // adapter's order_flag records the chosen direction.
                if (position == 0) {
                    fileRecyclerAdapter.orderMe(0);
                    fileRecyclerAdapter.order_flag = 0;
                } else {
                    fileRecyclerAdapter.orderMe(1);
                    fileRecyclerAdapter.order_flag = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        namespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // main_flag records the current sort key (0 name, 1 date). sortMe runs only when
                // the chosen key differs from it, so picking the key already in use does nothing.
                if (position == 0) {
                    if (fileRecyclerAdapter.main_flag != 0) {
                        fileRecyclerAdapter.sortMe();
                        fileRecyclerAdapter.main_flag = 0;
                    }
                } else {
                    if (fileRecyclerAdapter.main_flag != 1) {
                        fileRecyclerAdapter.sortMe();
                        fileRecyclerAdapter.main_flag = 1;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Derives each volume root by cutting the app-specific directory at "/Android/data/". For
     * example, "/storage/emulated/0/Android/data/pkg/files/external" becomes
     * "/storage/emulated/0"; that matches the primary storage path, so it is skipped.
     */
    public static ArrayList<File> getRemovableStorageRoots(Context context)
    {
        File[]files=context.getExternalFilesDirs("external");
        ArrayList<File> roots=new ArrayList<>();
        for(int i=0;i<files.length;i++)
        {
            // The array has a null slot for a volume that is not available.
            if(files[i]==null)
            {
                continue;
            }
            String path=files[i].getPath();
            int end=path.lastIndexOf("/Android/data/");
            // end must be greater than 0, so a path without the marker, or one that starts with
            // it, adds no root.
            if(end>0)
            {
                String path1=path.substring(0,end);
                if(path1.equals(Environment.getExternalStorageDirectory().getPath()))
                {
                    continue;
                }
                else
                {
                    File file=new File(path1);
                    roots.add(file);
                }
            }

        }
        return roots;
    }
    /**
     * Shows the storage chooser and hides the path text and the list.
     */
    void setUpFrontPage()
    {
        path_text.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        file_storagemainlayout.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the path text and the list and hides the storage chooser; it is the reverse of
     * setUpFrontPage.
     */
    void setOtherPages()
    {
        path_text.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        file_storagemainlayout.setVisibility(View.GONE);
    }
}
