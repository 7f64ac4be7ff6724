/*
 * Binds the parallel lists title, artist, cover and pathList to song rows and supplies
 * first-letter sections to the fast scroller. A tap in normal mode opens SongsEditPage for that
 * song's path and finishes MainActivity. A long press starts selection mode: the selection bar and
 * the action button are shown and the toolbar is hidden. In selection mode, taps add or remove
 * rows, up to three, with their positions kept in clicks and their paths in selectedPathList.
 * Clearing the last selection returns to normal mode. setFilter swaps in new lists and redraws.
 */
package com.music.detail.changer.Fragments.SongAdapters;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.music.detail.changer.MainActivity;
import com.music.detail.changer.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * title, cover, artist and pathList are parallel: index i of each describes the same song.
     */
    public ArrayList title, cover, artist;
    public Context context;
    public ArrayList pathList,selectedPathList;
    LinearLayout linearLayout;
    /**
     * 0 is normal mode, 1 is selection mode, and 2 is set after a fourth selection is refused; a
     * long press does not restart selection while flag is 2. flag goes back to 0 once no rows are
     * selected.
     */
    int flag = 0;
    /**
     * clicks holds the selected adapter positions as Integers, and selectedPathList holds the
     * matching paths.
     */
    public ArrayList clicks;
    TextView numberOfSongsSelected;
    public ImageView backFromSelected;
    Toolbar toolbar;
    FloatingActionButton floatingActionButton;

    public SongAdapter(Context context, ArrayList title, ArrayList cover, ArrayList artist, ArrayList pathList, LinearLayout linearLayout, FloatingActionButton f, TextView numberOfSongsSelected, Toolbar toolbar) {
        this.context = context;
        this.title = title;
        this.cover = cover;
        this.artist = artist;
        this.linearLayout = linearLayout;
        clicks = new ArrayList();
        this.floatingActionButton = f;
        this.numberOfSongsSelected = numberOfSongsSelected;
        this.pathList = pathList;
        this.toolbar = toolbar;
        selectedPathList=new ArrayList();
    }

    @Override
    public SongAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_songs_design, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(SongAdapter.ViewHolder holder, int position) {
        backFromSelected = linearLayout.findViewById(R.id.backFromSelectedItems);
        holder.songName.setText("" + title.get(position));
        holder.songDetail.setText("" + artist.get(position));
        // Rows are recycled, so each bind sets the colour of this position's selection state.
        holder.view.setBackgroundColor(clicks.contains(position) ? Color.LTGRAY : Color.WHITE);
        Bitmap bitmap;
        try {
            // cover holds album ids, and each id is appended to the album-art URI; album 42 gives
            // ".../albumart/42". A parse error or missing art falls back to songs_icon.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), getImage(Long.parseLong(cover.get(position).toString())));
            holder.songImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            holder.songImage.setImageResource(R.drawable.songs_icon);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flag == 0) {

                    Intent intent = new Intent(context, SongsEditPage.class);
                    // The song's path string is passed under the "songs" extra.
                    intent.putExtra("songs", "" + pathList.get(position));
                    context.startActivity(intent);
                    ((MainActivity) context).finish();
                } else {
                    if (!clicks.contains(position)) {
                        // At most three songs can be selected; a fourth tap shows a toast and sets
                        // flag to 2.
                        if (clicks.size() < 3) {
                            clicks.add(position);
                            selectedPathList.add(pathList.get(position));
                            numberOfSongsSelected.setText(clicks.size() + " Selected");
                            holder.view.setBackgroundColor(Color.LTGRAY);
                            holder.songImage.setBackgroundResource(R.drawable.album_icon);
                        } else {
                            Toast.makeText(context, "Ony Three Songs At Once", Toast.LENGTH_SHORT).show();
                            flag = 2;
                        }
                    } else {
                        // indexOf is used because remove with an int argument removes by index,
                        // not by the Integer value.
                        int index = clicks.indexOf(position);
                        clicks.remove(index);
                        holder.view.setBackgroundColor(Color.WHITE);
                        // The path is removed by value, which drops its first equal entry.
                        selectedPathList.remove(pathList.get(position));
                        // The count text is updated only while rows remain selected; when none are
                        // left, the bar is hidden below.
                        if (clicks.size() > 0) {
                            numberOfSongsSelected.setText(clicks.size() + " Selected");
                        }
                    }
                    // Removing the last selection leaves selection mode and restores the toolbar.
                    if (clicks.isEmpty()) {
                        flag = 0;
                        linearLayout.setVisibility(View.INVISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        ((MainActivity) context).flag = 0;
                        floatingActionButton.setVisibility(View.INVISIBLE);
                        holder.view.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        });
        holder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MainActivity) context).flag = 0;
                if (flag != 2) {
                    flag = 1;
                    // make buttons or more options to be visible
                    linearLayout.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.INVISIBLE);
                    floatingActionButton.setVisibility(View.VISIBLE);
                    // and add the last clicked item to the list, up to three as with taps
                    if (!clicks.contains(position) && clicks.size() < 3) {
                        clicks.add(position);
                        selectedPathList.add(pathList.get(position));
                        numberOfSongsSelected.setText(clicks.size() + " Selected");
                        holder.view.setBackgroundColor(Color.LTGRAY);
                    }
                }
                return true;
            }
        });
    }
    private Uri getImage(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    @Override
    public int getItemCount() {
        return title.size();
    }

    @Override
    public String getSectionName(int position) {
        // The fast-scroll section is the first character of the title.
        return title.get(position).toString().substring(0, 1);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView songName, songDetail;
        ImageView songImage;
        private View view;


        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.songName = itemView.findViewById(R.id.song_name);
            this.songDetail = itemView.findViewById(R.id.song_detail_or_singerName);
            this.songImage = itemView.findViewById(R.id.song_image);
            view = itemView.findViewById(R.id.designView);


        }
    }

    /**
     * Replaces all four parallel lists together so that they keep matching indexes, then redraws
     * every row.
     */
    public void setFilter(ArrayList titles, ArrayList artists, ArrayList covers,ArrayList pathList) {
        this.title = titles;
        this.artist = artists;
        this.cover = covers;
        this.pathList=pathList;
        notifyDataSetChanged();
    }
}
