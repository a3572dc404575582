/*
 * Shows one image from a URL in a zoomable photo view and reports taps on it to the host activity.
 * The factory stores the URL in the arguments, onCreate reads it back, and onCreateView inflates
 * the layout and wires up the view. The host must implement ImageTapListener, because onAttach
 * casts the context to it. When the image finishes loading, the view is given the image's decoded
 * width and height.
 */
package com.elsaria.minerva.ui.fragment.picset;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.elsaria.minerva.R;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 图集详情
 */
public class ImageItemFragment extends Fragment {

    String url;
    PhotoDraweeView photoView;

    ImageTapListener listener;

    /**
     * Keeping the URL in the argument bundle lets the framework recreate the fragment with the
     * same image after it is restored.
     */
    public static ImageItemFragment newInstance(String imageUrl) {

        ImageItemFragment fragment = new ImageItemFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.item_image_detail, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        photoView = (PhotoDraweeView) root.findViewById(R.id.image_image_detail);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // listener is set in onAttach, which runs before the view is created, so it is
                // already assigned when a tap arrives.
                listener.onImageTap();
            }
        });

        // With a null or empty URL no controller is built and the view stays blank, but taps are
        // still forwarded to the host.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(uri);
            controller.setAutoPlayAnimations(true);
            // 设置旧的Controller
            controller.setOldController(photoView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    updateViewSize(id, imageInfo, animatable);
                }

                // Runs once the final image is set. A null imageInfo is skipped, and otherwise the
                // zoom view gets the real width and height so it can fit and scale to the image's
                // aspect ratio.
                public void updateViewSize(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    if (imageInfo == null) {
                        return;
                    }
                    if (photoView != null) {
                        photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }

                }
            });

            photoView.setController(controller.build());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement ImageTapListener, so
        // every host activity must implement it.
        listener = (ImageTapListener) context;
    }

    public interface ImageTapListener {
        void onImageTap();
    }
}
