package com.belbetec.valentine.valentinecutcut;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import h3.c_2;

import i3.b_2;

/**
 * Glide target for a full image tapped in the grid. It sends the decoded bitmap to the activity's
 * blend view.
 */
class CutOutBlend$GifAdapter$ItemClickListener$ImageTarget extends c_2<Bitmap> {
    final CutOutBlend$GifAdapter$ItemClickListener clickListener;

    private void showImage(CutOutBlend.GifAdapter.ImageViewHolder imageHolder, Bitmap bitmap) {
        imageHolder.loadingBar.setVisibility(View.GONE);
        clickListener.adapter.getCutOutBlend().setBlendBitmap(bitmap);
    }

    @Override
    public void e(Drawable errorDrawable) {
        clickListener.adapter.getCutOutBlend().saveProgress.setVisibility(View.GONE);
        super.e(errorDrawable);
    }

    CutOutBlend$GifAdapter$ItemClickListener$ImageTarget(CutOutBlend$GifAdapter$ItemClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void j(Drawable placeholder) {
    }

    @Override
    public void d(Bitmap resource, b_2<? super Bitmap> transition) {
        Activity cutOutBlend = clickListener.adapter.getCutOutBlend();
        CutOutBlend.GifAdapter.ImageViewHolder imageHolder = clickListener.imageHolder;
        // The UI is updated on the main thread, because the holder's spinner and the blend view
        // are views.
        cutOutBlend.runOnUiThread(() -> showImage(imageHolder, resource));
    }
}
