package com.pelvavio.musicplayer.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView that shows an icon_* string: the icons are plain Unicode glyphs of the stock font.
 */
public class MaterialIconView extends AppCompatTextView {

    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
