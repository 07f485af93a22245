// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary, not served): a builder that opens a
// full-screen dialog paging through the images (loaded by the given ImageEngine) with an "n/total"
// indicator; tapping an image closes it.
package com.maning.imagebrowserlibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.util.ArrayList;

public class MNImageBrowser {
    private final Context context;
    private ArrayList<String> imageList = new ArrayList<>();
    private int currentPosition;
    private ImageEngine imageEngine;
    private boolean indicatorHide;
    private boolean fullScreenMode;
    private int openAnime;
    private int exitAnime;

    private MNImageBrowser(Context context) {
        this.context = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public MNImageBrowser setCurrentPosition(int position) { currentPosition = position; return this; }

    public MNImageBrowser setImageEngine(ImageEngine engine) { imageEngine = engine; return this; }

    public MNImageBrowser setImageList(ArrayList<String> list) { imageList = list; return this; }

    /** Only the number indicator exists here. */
    public MNImageBrowser setIndicatorType(ImageBrowserConfig.IndicatorType type) { return this; }

    public MNImageBrowser setIndicatorHide(boolean hide) { indicatorHide = hide; return this; }

    /** Only the default slide exists here. */
    public MNImageBrowser setTransformType(ImageBrowserConfig.TransformType type) { return this; }

    public MNImageBrowser setFullScreenMode(boolean fullScreen) { fullScreenMode = fullScreen; return this; }

    public MNImageBrowser setActivityOpenAnime(int animRes) { openAnime = animRes; return this; }

    public MNImageBrowser setActivityExitAnime(int animRes) { exitAnime = animRes; return this; }

    /** Opens the browser; {@code view} is the view that was tapped. */
    public void show(View view) {
        // This stub shows the browser as a Dialog, whereas the library opens its own activity, so
        // the open and exit animations here are view animations on the dialog content rather than
        // activity transitions.
        Dialog dialog = new Dialog(context, fullScreenMode
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(context);
        TextView indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        indicator.setVisibility(indicatorHide ? View.GONE : View.VISIBLE);
        View.OnClickListener close = v -> {
            if (exitAnime == 0) {
                dialog.dismiss();
                return;
            }
            Animation exit = AnimationUtils.loadAnimation(context, exitAnime);
            exit.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) { dialog.dismiss(); }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            root.startAnimation(exit);
        };
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public boolean isViewFromObject(View v, Object object) {
                return v == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(context);
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(close);
                page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ProgressBar progress = new ProgressBar(context);
                page.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                FrameLayout custom = new FrameLayout(context);
                page.addView(custom);
                if (imageEngine != null) imageEngine.loadImage(context, imageList.get(position), image, progress, custom);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + imageList.size());
            }
        });
        indicator.setText((currentPosition + 1) + "/" + imageList.size());
        pager.setCurrentItem(currentPosition);
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indicatorParams.topMargin = (int) (24 * context.getResources().getDisplayMetrics().density);
        root.addView(indicator, indicatorParams);
        dialog.setContentView(root);
        dialog.show();
        if (openAnime != 0) root.startAnimation(AnimationUtils.loadAnimation(context, openAnime));
    }
}
