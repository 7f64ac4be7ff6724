package com.roacult.backdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the backdrop library's BackdropLayout, which is not served by a registry. The first
 * child is the back layer, the second the front layer; open() slides the front layer down to show
 * the back layer, and a second open() puts it back. At least peekHeight of the front layer stays
 * in view.
 */
public class BackdropLayout extends FrameLayout {
    private int peekHeight;
    private boolean opened;

    public BackdropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getBackLayout() {
        return getChildAt(0);
    }

    public View getFrontLayout() {
        return getChildAt(1);
    }

    public void setPeeckHeight(int peekHeight) {
        this.peekHeight = peekHeight;
    }

    public void open() {
        opened = !opened;
        int down = Math.min(getBackLayout().getHeight(), Math.max(0, getHeight() - peekHeight));
        getFrontLayout().setTranslationY(opened ? down : 0);
    }
}
