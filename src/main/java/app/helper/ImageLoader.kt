/*
 * Wraps Glide requests for ImageViews. Each load method first returns early if the host or the
 * view is null. With no path, it shows the placeholder resource as the image. With a path, it
 * loads the path and may add a disk cache strategy, a placeholder and a rounded center crop before
 * calling into. loadBitmap instead submits a full-size bitmap request and waits for its result.
 */
package app.helper

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * The three load methods differ only in the first argument given to Glide.with; keep their bodies
 * in step when changing one.
 */
object ImageLoader {

    fun loadFragment (
            fragment: Fragment?, filePath: String?, placeholder: Int = 0, roundRadius: Int = 0, targetView: ImageView?, diskCacheStrategy: DiskCacheStrategy? = null) {
        // A null host or view ends the call silently: no request starts and the view keeps what it
        // showed.
        if (fragment == null || targetView == null) {
            return;
        }

        // Passing the fragment binds the request to the fragment's lifecycle.
        val glide = Glide.with(fragment);
        if (filePath.isNullOrEmpty()) {
            // With no path and no placeholder there is nothing to load, so the view is left as it
            // is rather than cleared.
            if (placeholder == 0) {
                return;
            }
            // The placeholder resource is loaded as the image itself, so the cache strategy and
            // rounding below apply to it too.
            val glideRequest = glide.load(placeholder);
            if (diskCacheStrategy != null) {
                glideRequest.diskCacheStrategy(diskCacheStrategy);
            }
            // RoundedCorners runs after CenterCrop, so the corners are cut from the cropped image;
            // a radius of 0 or less adds no transformation.
            if (roundRadius > 0) {
                glideRequest.apply(RequestOptions().transform(CenterCrop(), RoundedCorners(roundRadius)))
            }
            glideRequest.into(targetView);
        } else {
            // Glide reads the string as a URL, file path or URI.
            val glideRequest = glide.load(filePath);
            if (diskCacheStrategy != null) {
                glideRequest.diskCacheStrategy(diskCacheStrategy);
            }
            // Zero means no placeholder, so placeholder is called only for a real resource id.
            if (placeholder != 0) {
                glideRequest.placeholder(placeholder);
            }
            if (roundRadius > 0) {
                glideRequest.apply(RequestOptions().transform(CenterCrop(), RoundedCorners(roundRadius)))
            }
            // into(targetView) comes last, after every option has been added to the request.
            glideRequest.into(targetView);
        }
    }

    fun loadActivity (
            activity: Activity?, filePath: String?, placeholder: Int = 0, roundRadius: Int = 0, targetView: ImageView?, diskCacheStrategy: DiskCacheStrategy? = null) {
        if (activity == null || targetView == null) {
            return;
        }

        val glide = Glide.with(activity);
        if (filePath.isNullOrEmpty()) {
            if (placeholder == 0) {
                return;
            }
            val glideRequest = glide.load(placeholder);
            if (diskCacheStrategy != null) {
                glideRequest.diskCacheStrategy(diskCacheStrategy);
            }
            if (roundRadius > 0) {
                glideRequest.apply(RequestOptions().transform(CenterCrop(), RoundedCorners(roundRadius)))
            }
            glideRequest.into(targetView);
        } else {
            val glideRequest = glide.load(filePath);
            if (diskCacheStrategy != null) {
                glideRequest.diskCacheStrategy(diskCacheStrategy);
            }
            if (placeholder != 0) {
                glideRequest.placeholder(placeholder);
            }
            if (roundRadius > 0) {
                glideRequest.apply(RequestOptions().transform(CenterCrop(), RoundedCorners(roundRadius)))
            }
            glideRequest.into(targetView);
        }
    }

    fun loadContext (
        context: Context?, filePath: String?, placeholder: Int = 0, roundRadius: Int = 0, targetView: ImageView?, diskCacheStrategy: DiskCacheStrategy? = null) {
        if (context == null || targetView == null) {
            return;
        }

        // A context that is not tied to an activity binds the request to the application
        // lifecycle, so closing a screen does not cancel it.
        val glide = Glide.with(context);
        if (filePath.isNullOrEmpty()) {
            if (placeholder == 0) {
                return;
            }
            val glideRequest = glide.load(placeholder);
            if (diskCacheStrategy != null) {
                glideRequest.diskCacheStrategy(diskCacheStrategy);
            }
            if (roundRadius > 0) {
                glideRequest.apply(RequestOptions().transform(CenterCrop(), RoundedCorners(roundRadius)))
            }
            glideRequest.into(targetView);
        } else {
            val glideRequest = glide.load(filePath);
            if (diskCacheStrategy != null) {
                glideRequest.diskCacheStrategy(diskCacheStrategy);
            }
            if (placeholder != 0) {
                glideRequest.placeholder(placeholder);
            }
            if (roundRadius > 0) {
                glideRequest.apply(RequestOptions().transform(CenterCrop(), RoundedCorners(roundRadius)))
            }
            glideRequest.into(targetView);
        }
    }

    // Blocks until the bitmap is loaded at its original size; returns null on failure.
    fun loadBitmap (
        context: Context?, filePath: String?): Bitmap? {
        // A null context or empty path gives null without calling Glide.
        if (context == null || filePath.isNullOrEmpty()) {
            return null;
        }

        var bitmap: Bitmap? = null
        try {
            // ALL keeps both the source and the decoded result on disk, and SIZE_ORIGINAL skips
            // downscaling, so large images are decoded at full resolution in memory.
            val future = Glide
                .with(context).asBitmap().load(filePath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .submit(
                    Target.SIZE_ORIGINAL,
                    Target.SIZE_ORIGINAL
                );
            // get() blocks the calling thread with no timeout. Glide refuses this call on the main
            // thread, so the catch runs there and null is returned.
            bitmap = future.get();
        }
        catch (e: Exception) {
            e.printStackTrace();
            // Failures are printed and passed to LogUtils.e, never rethrown.
            LogUtils.e(e.message);
        }

        return bitmap;
    }
}
