/*
 * Shows a bottom sheet of song actions: remove tag, remove artwork, add cover from gallery, save
 * cover and play. Each tapped row passes its own view id to SongsBottomSheetListener and then
 * dismisses the sheet. The listener is the context the fragment is attached to, so the host has to
 * implement the interface to receive taps. The look of the sheet comes from the theme returned by
 * getTheme.
 */
package com.music.detail.changer.Fragments.SongAdapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.music.detail.changer.R;

public class BottomSheetDialog_songs extends BottomSheetDialogFragment {
    LinearLayout removeTag,removeArtwork,addCover,SaveCover;
    SongsBottomSheetListener songsBottomSheetListener;
    LinearLayout Play,SearchWeb;
    LinearLayout deleteFile;
    TextView playSongText;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.bottom_sheet_layout_1,container,false);
        removeTag=view.findViewById(R.id.remove_tag1);
        removeArtwork=view.findViewById(R.id.remove_artwork1);
        addCover=view.findViewById(R.id.add_cover_from_gallery1);
        SaveCover=view.findViewById(R.id.save_memory1);
        playSongText=view.findViewById(R.id.playSong);
        Play=view.findViewById(R.id.play1);
        // The inflated root paints no background of its own, so the dialog theme decides what
        // shows behind the rows.
        view.setBackgroundColor(Color.TRANSPARENT);
        removeTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the row's R.id, so the host tells the actions apart by
                // these ids.
                songsBottomSheetListener.SongsBottomSheetClicked(R.id.remove_tag1);
                dismiss();
            }
        });
        removeArtwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songsBottomSheetListener.SongsBottomSheetClicked(R.id.remove_artwork1);
                dismiss();
            }
        });
        addCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songsBottomSheetListener.SongsBottomSheetClicked(R.id.add_cover_from_gallery1);
                dismiss();
            }
        });
        SaveCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songsBottomSheetListener.SongsBottomSheetClicked(R.id.save_memory1);
                dismiss();
            }
        });
        Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songsBottomSheetListener.SongsBottomSheetClicked(R.id.play1);
                dismiss();
            }
        });
        return view;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is taken only when the attaching context implements the interface.
        if(context instanceof SongsBottomSheetListener){
            songsBottomSheetListener=(SongsBottomSheetListener)context;
        }
    }
    public interface SongsBottomSheetListener{
        /**
         * val is the view id of the tapped option row.
         */
        void SongsBottomSheetClicked(int val);
    }
    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }
}
