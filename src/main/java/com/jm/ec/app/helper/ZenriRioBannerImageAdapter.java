/*
 * Base for banner image adapters: it gives each page a new ImageView that fills the parent, and
 * subclasses supply the binding.
 */
package com.jm.ec.app.helper;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public abstract class ZenriRioBannerImageAdapter<T> extends BannerImageAdapter<T> {

    public ZenriRioBannerImageAdapter(List<T> data) {
        super(data);
    }

    @Override
    public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // MATCH_PARENT in both directions makes the image span the whole page; no scale type is
        // set, so the ImageView default applies.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerImageHolder(imageView);
    }
}
