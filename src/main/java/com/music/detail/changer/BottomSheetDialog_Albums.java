/*
 * Bottom sheet menu of album actions that reports which row was tapped to its host. onCreateView
 * inflates the layout and wires five rows. Each tap passes that row's view id to the
 * BottomSheetListener and then closes the sheet. The listener is captured in onAttach only when
 * the host context implements the interface, so onAttach has to run before any tap arrives.
 */
package com.music.detail.changer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetDialog_Albums extends BottomSheetDialogFragment {

    LinearLayout  removeTag,removeArtwork,addCover,SaveCover,PasteCover,SearchWeb,Play,deleteFile;
    BottomSheetListener bottomSheetListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =inflater.inflate(R.layout.bottom_sheet_layout,container,false);
        removeTag=v.findViewById(R.id.remove_tag);
        removeArtwork=v.findViewById(R.id.remove_artwork);
        addCover=v.findViewById(R.id.add_cover_from_gallery);
        SaveCover=v.findViewById(R.id.save_memory);
        Play=v.findViewById(R.id.play);
        removeTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver gets the layout id itself, so it must compare it against the same
                // R.id constants, such as R.id.remove_tag. dismiss() comes after the callback, so
                // the sheet closes after every choice.
                bottomSheetListener.onBottomSheetClicked(R.id.remove_tag);
                dismiss();
            }
        });
        removeArtwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetListener.onBottomSheetClicked(R.id.remove_artwork);
                dismiss();
            }
        });
        addCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetListener.onBottomSheetClicked(R.id.add_cover_from_gallery);
                dismiss();
            }
        });
        SaveCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetListener.onBottomSheetClicked(R.id.save_memory);
                dismiss();
            }
        });
        Play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetListener.onBottomSheetClicked(R.id.play);
                dismiss();
            }
        });

        return v;

    }
    /**
     * The host activity implements this. The id is the tapped row's R.id value.
     */
    public interface BottomSheetListener{
        void onBottomSheetClicked(int id);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves bottomSheetListener unset.
        if(context instanceof BottomSheetListener){
            bottomSheetListener=(BottomSheetListener) context;
        }

    }
}
