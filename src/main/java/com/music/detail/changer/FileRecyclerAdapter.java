/*
 * Lists the .mp3 files and visible subfolders of one directory in a RecyclerView and lets the user
 * browse them. Tapping a folder reloads the list for it, and tapping an .mp3 opens SongsEditPage
 * with the file's full path. Tapping the path label goes up one level, or asks MainActivity to
 * refresh when already at the root. Each entry in data is a string with two tab-separated halves:
 * a name and a 14-digit modification stamp. main_flag says which half comes first, so
 * Collections.sort on the strings orders them by name or by time. workItAg rebuilds data, then
 * sortMe and orderMe put it in the chosen order and refresh the view.
 */
package com.music.detail.changer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.music.detail.changer.Fragments.FileFragment;
import com.music.detail.changer.Fragments.SongAdapters.SongsEditPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileRecyclerAdapter extends RecyclerView.Adapter<FileRecyclerAdapter.ViewHold> {

    Context context;
    /**
     * 1 reverses the sorted list into descending order. Any other value keeps it ascending.
     */
    public int order_flag=0 ;
    /**
     * 0 means each entry is name, tab, stamp, so the name is shown and sorted on. Any other value
     * means sortMe has swapped the halves, so the stamp leads and sorting goes by time.
     */
    public int main_flag=0;
    ArrayList data;
    /**
     * The directory currently listed. Item taps and the up action build paths from it, and
     * workItAg replaces it.
     */
    String path;
    TextView pathtext;
    /**
     * orderMe shows this view when data has no entries.
     */
    LinearLayout empty;
    Bitmap songImage;
    byte[] art;
    FileFragment fileFragment;
    /**
     * When the up action finds path equal to this, it hands off to MainActivity instead of
     * climbing further.
     */
    String root_path="";
    public FileRecyclerAdapter(Context context, ArrayList data, String path, FileFragment fileFragment,TextView pathtext,String root_path,LinearLayout empty) {
        this.context=context;
        this.data=data;
        this.root_path=root_path;
        this.pathtext=pathtext;
        this.path=path;
        this.empty=empty;
        this.fileFragment=fileFragment;
    }



    @NonNull
    @Override
    public FileRecyclerAdapter.ViewHold onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.file_recycler_dummy,parent,false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileRecyclerAdapter.ViewHold holder, int position) {
        String my_title;
        // The shown title is the half before the tab in name-first mode and the half after it in
        // stamp-first mode. my_title is kept so the click handlers can build the file's path from
        // it.
        if(main_flag==0) {
            int tab=(data.get(position)+"").indexOf('\t');
            holder.file_text.setText((data.get(position)+"").substring(0,tab));
            my_title=(data.get(position)+"").substring(0,tab);
        }   else  {
            int tab=(data.get(position)+"").indexOf('\t');
            holder.file_text.setText((data.get(position)+"").substring(tab+1));
            my_title=(data.get(position)+"").substring(tab+1);
        }
        // This is registered again on every bind. When clicked, it reads the adapter's current
        // path field, not the value at bind time.
        pathtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(path.equals(root_path))
                    ((MainActivity)context).refreshFileFragment();
                else {

                    // strip the last path segment to go one level up
                    StringBuilder name=new StringBuilder(""+path);
                    // Deletes characters from the end until it reaches a slash, then deletes that
                    // slash too. For example, /storage/emulated/0/Music becomes
                    // /storage/emulated/0.
                    for(int i=path.length()-1;i>=0;i--)
                    {
                        if( name.charAt(i)=='/')
                        {
                            name.deleteCharAt(i)
                            ;
                            break;
                        }
                        name.deleteCharAt(i);
                    }
                    path=name.toString();
                    pathtext.setText(path);
                    workItAg(path);
                }


            }
        });
        // Only entries whose text contains .mp3 or .MP3 try to load a cover. Every other entry
        // gets the folder icon.
        if(data.get(position).toString().contains(".mp3")|| data.get(position).toString().contains(".MP3")) {
            try {
                MediaMetadataRetriever mediaMetadataRetriever=new MediaMetadataRetriever();
                // Entries hold only names, so the absolute path is rebuilt from the current
                // directory.
                mediaMetadataRetriever.setDataSource(path+'/'+my_title);
                art=mediaMetadataRetriever.getEmbeddedPicture();
                mediaMetadataRetriever.release();
                // getEmbeddedPicture returns null for a file without a picture. art.length then
                // throws, and the catch shows the album icon instead.
                songImage = BitmapFactory.decodeByteArray(art, 0,art.length);
                holder.imageView.setImageBitmap(songImage);
            }
            catch (Exception er) {
                try {
                    Uri u = Uri.parse("android.resource://com.tagmusicapp/drawable/music");
                    // The stock album icon is set first. Any error from the bitmap lookup after it
                    // is swallowed, so the icon stays.
                    holder.imageView.setImageResource(R.drawable.album_icon);
                    songImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), u);
                }
                catch (Exception err)
                {

                }
            }
        }
        else
            holder.imageView.setImageResource(R.drawable.ic_folder);
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same .mp3 test decides between opening the editor for a song and descending
                // into a folder.
                if(data.get(position).toString().contains(".mp3") ||  data.get(position).toString().contains(".MP3")  )
                {
                    Intent intent =new Intent(context, SongsEditPage.class);
                    intent.putExtra("songs",path+"/"+my_title);
                    context.startActivity(intent);
                }
                else {
                    // The label is updated here, and workItAg stores the new path in the field.
                    pathtext.setText(path+"/"+my_title);
                    workItAg(path+"/"+my_title);

                }


            }
        });

    }
    public void fetch(String p1,String p2)
    {

    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHold extends RecyclerView.ViewHolder{
        LinearLayout linearLayout;
        TextView file_text;
        ImageView imageView;
        public ViewHold(@NonNull View itemView) {
            super(itemView);
            file_text=itemView.findViewById(R.id.file_recycler_dummy_text);
            imageView=itemView.findViewById(R.id.file_recycler_dummy_image);
            linearLayout=itemView.findViewById(R.id.file_recycler_dummy_layout);

        }
    }
    public void workItAg(String path1) {
        // listFiles returns null when path1 is not a readable directory. data then stays empty,
        // and orderMe shows the empty view.
        File directory = new File(path1);
        File[] files = directory.listFiles();
        data = new ArrayList();
        if (files != null) {
            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                Date lastModified = null;
                // Files are kept only when they end in .mp3 or .MP3. Directories are kept only
                // when their name does not start with a dot.
                if (files[i].isFile()) {
                    if (files[i].getName().endsWith(".mp3") || files[i].getName().endsWith(".MP3"))
                    {
                        lastModified = new Date(files[i].lastModified());
                        // yyyyMMddHHmmss is fixed-width with the largest unit first, so comparing
                        // stamps as strings orders them by time.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        String formatted = formatter.format(lastModified);
                        data.add(files[i].getName() + '\t' + formatted);
                    }
                } else if (files[i].isDirectory() && files[i].getName().charAt(0) != '.') {
                    //add directories to arraylist
                    lastModified = new Date(files[i].lastModified());
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                    String formatted = formatter.format(lastModified);
                    data.add(files[i].getName() + '\t' + formatted);
                }
            }

        }
        this.path=path1;
        // New entries are always built name-first, so in stamp-first mode they are swapped. sortMe
        // itself ends by calling orderMe.
        if (main_flag!= 0)
            sortMe();
        orderMe(order_flag);

    }

    public void orderMe(int order_flag)
    {
        if(data.isEmpty()){
            empty.setVisibility(View.VISIBLE);

        }
        else{
            empty.setVisibility(View.INVISIBLE);
        }
        // Sorting is plain string order on the whole entry. With name-first entries it goes by
        // name, and with stamp-first entries it goes by modification time. order_flag 1 reverses
        // it to descending.
        if(order_flag==1) {
            Collections.sort(data);
            Collections.reverse(data);
            notifyDataSetChanged();
        }
        else{
            Collections.sort(data);
            notifyDataSetChanged();
        }
    }
    public void sortMe()
    {
        // Swaps the text before and after the first tab: a.mp3, tab, stamp becomes stamp, tab,
        // a.mp3. A second call swaps it back, so this switches between the two modes.
        for(int i=0;i<data.size();i++)
        {
            int tab=(data.get(i)+"").indexOf('\t');
            String toupdate=(data.get(i)+"").substring(tab+1)+"\t"+(data.get(i)+"").substring(0,tab);
            data.set(i,toupdate);
        }
        notifyDataSetChanged();
        orderMe(order_flag);
    }

    private void moveFile(String sourcePath, String fileName, String destinationPath) {

        InputStream in;
        OutputStream out;

        //create output directory if it doesn't exist
        try {
            File dir = new File (destinationPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }


            in = new FileInputStream(sourcePath+fileName);
            out = new FileOutputStream(destinationPath+fileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                Log.e("buffer",""+buffer);
            }
            in.close();

            out.flush();
            out.close();

            // delete the original file
            new File(sourcePath+fileName).delete();
        }
        catch (Exception e)
        {
        }
    }

}
