/*
 * Changes the view's aspect ratio to match each image it loads. setImageURI builds a pipeline
 * controller that carries a shared listener. That listener passes the dimensions from both
 * intermediate and final image callbacks to updateViewSize, which sets width divided by height as
 * the view's aspect ratio.
 */
package com.selrovio.helper;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class AdjustableDraweeView extends SimpleDraweeView {

    /**
     * One listener instance is attached to every controller this view builds.
     */
    private final ControllerListener listener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            // Resizing on intermediate images, such as progressive scans, sets the layout before
            // the final image arrives.
            updateViewSize(imageInfo);
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            updateViewSize(imageInfo);
        }
    };

    public AdjustableDraweeView(Context context) {
        super(context);
    }

    public AdjustableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public AdjustableDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Passing the current controller as the old one lets the builder reuse it rather than
        // create a new one on each URI change.
        DraweeController controller = ((PipelineDraweeControllerBuilder) getControllerBuilder())
                .setControllerListener(listener)
                .setCallerContext(callerContext)
                .setUri(uri)
                .setOldController(getController())
                .build();
        setController(controller);
    }

    void updateViewSize(@Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            // The cast to float keeps the fraction: an 800 by 600 image gives a ratio of about
            // 1.333.
            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }
}
