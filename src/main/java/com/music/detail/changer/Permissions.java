/*
 * Entry screen that collects the storage access the app needs before MainActivity opens. onCreate
 * looks for removable volumes; if there are none, SD access counts as granted and its row is
 * hidden. If storage permission is already held, the other row is marked accepted. The runtime
 * permission result and the document-tree result each set their own flag, and each shows Proceed
 * once the other flag is also set. Proceed stores "done" under the "perm" preferences and starts
 * MainActivity. The picked tree Uri is kept in the "saf" preferences.
 */
package com.music.detail.changer;

import static android.Manifest.permission.MANAGE_DOCUMENTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;

import ru.bartwell.safhelper.SafHelper;

public class Permissions extends AppCompatActivity {
    TextView normalstatus,safstatus,notice;
    Button normalrequest,safrequest,proceed;
    /**
     * sdAccess is 1 when SD access is granted or not needed. storageAccess is 1 when the storage
     * permissions are granted. Proceed is shown only when both are 1.
     */
    int sdAccess=0;
    int storageAccess=0;
    ArrayList arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        normalstatus=findViewById(R.id.permission_text_status);
        normalrequest=findViewById(R.id.permission_request_button);
        safstatus=findViewById(R.id.sdcardpermission_text_status);
        safrequest=findViewById(R.id.sdcardpermission_request_button);
        notice=findViewById(R.id.permission_text_notice);
        proceed=findViewById(R.id.permission_proceed_button);

        proceed.setVisibility(View.GONE);
        // On Lollipop and later, the layout extends under a transparent status bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decor.setSystemUiVisibility(uiOptions);
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Decides whether the SD card row is needed at all.
        arrayList=Permissions.getRemovableStorageRoots(getApplicationContext()) ;
        if(arrayList.isEmpty())
        {
            safrequest.setVisibility(View.GONE);
            safstatus.setVisibility(View.GONE);
            sdAccess=1;
        }
        // Checked once here. Grants given later arrive through onRequestPermissionsResult.
        if (permissionGranted())
        {
            storageAccess=1;
            normalstatus.setText("Accepted");
            normalstatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_green,0,0,0);
            notice.setVisibility(View.GONE);
            if(sdAccess==1)
                proceed.setVisibility(View.VISIBLE);
        }
        normalrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission();
            }
        });
        safrequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden when arrayList is empty, so get(0) is the first removable
                // root. 7 is the request code that onActivityResult answers to.
                SafHelper safHelper = new SafHelper(getApplicationContext(), arrayList.get(0).toString(), 7);
                safHelper.requestPermissions(Permissions.this);

            }
        });
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences=getSharedPreferences("perm",MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("perm","done");
                // commit writes synchronously, so the flag is stored before MainActivity starts
                // and this activity finishes.
                editor.commit();
                Intent intent =new Intent(getApplicationContext(),MainActivity.class);
                intent.putExtra("data","so");
                startActivity(intent);
                finish();
            }
        });


    }
    private boolean permissionGranted(){
        int storagePermission= ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int storagePermission1=ContextCompat.checkSelfPermission(getApplicationContext(),READ_EXTERNAL_STORAGE);
        // Both write and read must be granted; if either is missing, this returns false.
        return storagePermission==PackageManager.PERMISSION_GRANTED  && storagePermission1==PackageManager.PERMISSION_GRANTED  ;
    }
    private void requestPermission(){
        String permissionRequestArray[] = {WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE,MANAGE_DOCUMENTS   };
        ActivityCompat.requestPermissions(this, permissionRequestArray, 1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            // grantResults follows the order of permissionRequestArray, so index 0 is write and
            // index 1 is read. The MANAGE_DOCUMENTS result is not looked at.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
                normalstatus.setText("Accepted");
                normalstatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_green,0,0,0);
                storageAccess=1;
                if(sdAccess==1)
                    proceed.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * getExternalFilesDirs gives one app-specific folder per volume, or null for a volume that is
     * unavailable. Cutting each path at /Android/data/ leaves the volume root; for example,
     * /storage/sdcard1/Android/data/pkg/files/external gives /storage/sdcard1. The primary
     * volume's root is dropped, so the list holds only secondary volumes and may be empty.
     */
    public static ArrayList getRemovableStorageRoots( Context context )
    {
        final String SEC_STORAGE_DIR = "/Android/data/";

        File[] roots = context.getExternalFilesDirs( "external" );

        ArrayList rv = new ArrayList();
        for( int idx = 0; idx < roots.length; ++idx ){
            if( roots[ idx ] == null ) continue;
            String path = roots[ idx ].getPath();
            int pos = path.lastIndexOf(SEC_STORAGE_DIR );
            // A position above 0 means the segment was found after some root prefix. Paths without
            // it are skipped.
            if( pos > 0 ){
                String rootPath = path.substring( 0, pos );
                // add only secondary storage:
                if( !rootPath.equals( Environment.getExternalStorageDirectory().getPath() ))
                    rv.add( new File( rootPath ) );
            }
        }
        return rv;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 7) {
            // A cancelled picker returns no data, which leaves sdAccess at 0 and the row
            // unchanged.
            if (data == null) {
                return;
            }
            SharedPreferences sharedPreferences=getSharedPreferences("saf",MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("saf",""+data.getData());
            editor.commit();
            safstatus.setText("Accepted");
            safstatus.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_green,0,0,0);
            sdAccess=1;
            if(storageAccess==1)
                proceed.setVisibility(View.VISIBLE);
            Uri treeUri = data.getData();
            grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // takePersistableUriPermission keeps the tree grant across restarts, so the Uri saved
            // in preferences stays usable later.
            getContentResolver().takePersistableUriPermission(treeUri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION  | Intent.FLAG_GRANT_READ_URI_PERMISSION  );

        }
    }
    public Uri prepareTreeUri(Uri treeUri) {
        Uri resultUri = null;
        DocumentFile pickedDir = DocumentFile.fromTreeUri(getApplicationContext(), treeUri);
        DocumentFile[] files=pickedDir.listFiles();
        int count=0;
        String[] mimeTypesFiles = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp3")};
        for(DocumentFile file:files)
        {
            count++;
            if(count==5) {
                file.createFile(mimeTypesFiles[0], "lol.mp3");
            }
        }
        String documentId;
        // getDocumentId throws for a tree Uri that names no document. The catch then uses the
        // tree's root document id, and the result is a document Uri for that id within the tree.
        try{
            documentId = DocumentsContract.getDocumentId(treeUri);
            if (documentId == null) {
                throw new IllegalArgumentException();
            }

        } catch ( Exception e){
            documentId = DocumentsContract.getTreeDocumentId(treeUri);
        }

        resultUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        return resultUri;
    }
}
