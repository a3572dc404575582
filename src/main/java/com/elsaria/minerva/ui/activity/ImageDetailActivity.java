/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, one
 * zoomable page per URL, starting at a given index. onCreate reads the list and the index, wires
 * the download button and installs ImagePagerAdapter, which builds one ImageItemFragment per URL.
 * Each fragment loads its URL through Fresco into a PhotoDraweeView and closes the activity when
 * the photo is tapped. The download button hands the URL of the page currently visible to
 * FileOpener.
 */
package com.elsaria.minerva.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.elsaria.minerva.R;
import com.elsaria.minerva.app.AppConstants;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.StatusBarUtil;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.base.BaseActivity;
import com.elsaria.minerva.utils.CacheSizeCalculator;
import com.elsaria.minerva.utils.FileOpener;
import com.elsaria.minerva.utils.Logger;

import java.io.File;
import java.util.ArrayList;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 图片详情展示
 */

public class ImageDetailActivity extends BaseActivity {
    private static final String TAG = ImageDetailActivity.class.getSimpleName();
    /**
     * Intent extra keys: a string ArrayList of image URLs, and the int position to open first.
     */
    public static final String EXTRA_IMAGES = "image.imgs";
    public static final String EXTRA_INDEX = "image.imgs.index";

    ViewPager viewPager;
    ArrayList<String> images;
    ImagePagerAdapter adapter;
    /**
     * Holds only the starting position from the intent and is not updated as the user swipes, so
     * the visible page is read from viewPager instead.
     */
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.black));

        images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        currentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Without a list the adapter would have nothing to count, so the activity logs and closes
        // before any view is wired.
        if (images == null) {
            Logger.log(TAG, "imgs is null");
            finish();
            return;
        }

        new AQuery(this).id(R.id.btn_pic_download).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCurrentImage();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager_image_detail);
        // Keeps two pages on each side of the current one alive, so short swipes back and forth do
        // not reload their images.
        viewPager.setOffscreenPageLimit(2);
        adapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With no index extra the default of 0 opens the first image.
        viewPager.setCurrentItem(currentIndex);
    }

    private void downloadCurrentImage() {
        if (images == null || images.isEmpty()) {
            return;
        }
        // Uses the pager's current item so the download matches the page on screen; after swiping
        // from index 0 to 2, the third URL is downloaded.
        String imgUrl = images.get(viewPager.getCurrentItem());
        if (!TextUtils.isEmpty(imgUrl)) {
            FileOpener.getInstance().download(this, imgUrl);
        }
    }

    /**
     * Writes the bitmap as a PNG named by the current milliseconds into the app's external image
     * directory, then toasts the saved path once the callback reports the file.
     */
    private void saveBitmap(Bitmap bmp) {
        CacheSizeCalculator.saveBitmap(bmp, AppPreferences.getExternalDir(AppConstants.IMAGE_DIR).getPath(),
                System.currentTimeMillis() + ".png", new CacheSizeCalculator.FileSaveCallback() {
                    @Override
                    public void onSaved(File file) {
                        Navigator.showToastText(getApplicationContext(), "文件保存在：" + file.getAbsolutePath());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A state adapter destroys pages far from the current one and keeps only their saved state,
     * which keeps memory bounded for large images.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageItemFragment.newInstance(images.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page be recreated whenever notifyDataSetChanged
            // is called, instead of being kept at its old position.
            return POSITION_NONE;
        }
    }

    /**
     * 显示图片的fragment
     */
    public static class ImageItemFragment extends Fragment {
        String url;

        PhotoDraweeView photoView;

        /**
         * The URL travels in the arguments Bundle, so it is still there when the state adapter or
         * the system recreates the fragment.
         */
        public static ImageItemFragment newInstance(String url) {
            ImageItemFragment fragment = new ImageItemFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            url = bundle.getString("url");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_image_detail, container, false);
            initPhotoView(view);
            return view;
        }

        private void initPhotoView(View view) {
            photoView = (PhotoDraweeView) view.findViewById(R.id.image_image_detail);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // A tap arriving after the fragment is detached is ignored, so finish is never
                    // called on a null activity.
                    if (isAdded() && getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            // An empty or null URL leaves the view without a controller, so the page stays blank.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                controller.setUri(uri);
                controller.setAutoPlayAnimations(true);
                // Passing the old controller lets Fresco reuse it rather than build a fresh one.
                controller.setOldController(photoView.getController());
                controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // Once the final image is decoded, its real width and height go to update
                        // so the zoom view can fit and scale it; a missing info or view is
                        // skipped.
                        if (imageInfo == null || photoView == null) {
                            return;
                        }
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                });
                photoView.setController(controller.build());
            }
        }
    }

}
