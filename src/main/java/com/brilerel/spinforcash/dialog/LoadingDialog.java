/*
 * Full-screen loading overlay with a transparent window that plays the raw loader animation
 * through Glide. The layout, window size and image load all happen in onCreate, so they take
 * effect the first time the dialog is shown.
 */
package com.brilerel.spinforcash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brilerel.spinforcash.R;

public class LoadingDialog extends Dialog {

   Context context;
   ImageView loader;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Runs after setContentView so the window is stretched to fill the screen instead of
        // wrapping the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loader = findViewById(R.id.loader);
        // GlideDrawableImageViewTarget lets an animated drawable play in the view, and
        // DiskCacheStrategy.ALL caches both the source and the decoded result for later loads.
        Glide.with(context).load(R.raw.loader).diskCacheStrategy(DiskCacheStrategy.ALL).into(new GlideDrawableImageViewTarget(loader));
    }
}
