/*
 * Binds album groups to a grid through six parallel lists that share one index per album: the
 * name, its nested song list, a cover id, the artist, and nested lists of paths and relative
 * paths. getView shows the name, the artist and the cover looked up through the album art content
 * URI. A tap sends that index's entries to Song_Edits and finishes the host activity. New data
 * comes in through setFilter, or through direct writes to the public lists followed by
 * notifyDataSetChanged.
 */
package com.music.detail.changer.Album_package;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.detail.changer.R;
import com.music.detail.changer.Song_Edits;

import java.util.ArrayList;

public class Albums_Adapter extends BaseAdapter {

    /**
     * Must be an Activity, because the click handler casts it to Activity in order to finish it.
     */
    private Context context;
    public ArrayList albums_List;
    public ArrayList nested_Songs;
    public ArrayList cover_List;
    public ArrayList artistList;
    public ArrayList path_List;
    public ArrayList path_Rel_List;
    private LayoutInflater inflater;

    public Albums_Adapter(Context context, ArrayList albums_list, ArrayList nested_Songs,
                          ArrayList cover_list,ArrayList artist_list, ArrayList path_list,
                          ArrayList path_Rel_list){
        this.context = context;
        this.albums_List = albums_list;
        this.nested_Songs = nested_Songs;
        this.cover_List = cover_list;
        this.artistList = artist_list;
        this.path_List = path_list;
        this.path_Rel_List = path_Rel_list;
    }

    @Override
    public int getCount() {
        // The name list drives the count, so the other lists must be at least as long: getView and
        // the click handler index all of them by the same position.
        return albums_List.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first bind and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a fresh row is inflated; a recycled convertView is rebound below, so every view has
        // to be set here rather than at inflation.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.album_song_design, null);

        LinearLayout click_layout = convertView.findViewById(R.id.click_album_layout);
        TextView album_name = convertView.findViewById(R.id.album_name);
        ImageView album_poster = convertView.findViewById(R.id.album_poster);
        TextView artist_name = convertView.findViewById(R.id.artist_name);

        album_name.setText(""+albums_List.get(position));
        artist_name.setText(""+artistList.get(position));

        try {
            // Any failure falls through to the default icon: a null cover entry, a non-numeric id,
            // or no art stored for that id.
            Uri uri = getImage(Long.parseLong(cover_List.get(position).toString()));
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
            album_poster.setImageBitmap(bitmap);

        }catch (Exception e){
            album_poster.setImageResource(R.drawable.album_icon);
        }

        // The listener is attached again on every bind, so a recycled row opens the album at its
        // current position rather than the one it was first built for.
        click_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Song_Edits.class);
                intent.putExtra("songs",(ArrayList)nested_Songs.get(position));
                intent.putExtra("paths",(ArrayList)path_List.get(position));
                intent.putExtra("relpaths",(ArrayList)path_Rel_List.get(position));
                intent.putExtra("cover",""+cover_List.get(position));
                intent.putExtra("album",""+albums_List.get(position));
                intent.putExtra("artist",""+artistList.get(position));
                // Launches the editor and then finishes the host activity, which removes it from
                // the back stack.
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });

        return convertView;
    }
    private Uri getImage(long id) {
        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        return ContentUris.withAppendedId(sArtworkUri, id);
    }
    /**
     * Replaces all six lists at once so they stay index-aligned; callers must pass lists of equal
     * length in the same album order.
     */
    public void setFilter(ArrayList albums_between_search, ArrayList artist_between_search, ArrayList cover_between_search,
                          ArrayList nested_songs_search, ArrayList path_between_search, ArrayList rel_path_search){
        this.albums_List = albums_between_search;
        this.artistList = artist_between_search;
        this.cover_List = cover_between_search;
        this.nested_Songs = nested_songs_search;
        this.path_List = path_between_search;
        this.path_Rel_List = rel_path_search;

        notifyDataSetChanged();
    }
}
