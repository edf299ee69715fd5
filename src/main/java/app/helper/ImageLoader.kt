package app.helper

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.fragment.app.Fragment
import e.b.a.d.g0
import e.c.a.n.k.h_2
import e.c.a.n.m.d.b0
import e.c.a.n.m.d.l_2

/**
 * The three load methods differ only in the first argument given to e.c.a.b_2; keep their bodies
 * in step when changing one.
 */
object ImageLoader {

    fun loadFragment (
            fragment: Fragment?, filePath: String?, placeholder: Int = 0, roundRadius: Int = 0, targetView: ImageView?, asserter: h_2? = null) {
        // A null host or view loads nothing and reports no error.
        if (fragment == null || targetView == null) {
            return;
        }

        val glide = e.c.a.b_2.a(fragment!!);
        // Without a path the placeholder is loaded as the image itself; without a placeholder too,
        // the view keeps whatever it showed.
        if (filePath.isNullOrEmpty()) {
            if (placeholder == 0) {
                return;
            }
            val glideRequest = glide.a(placeholder);
            if (asserter != null) {
                glideRequest.a(asserter);
            }
            // The roundRadius option is added only when positive; zero or negative leave it out.
            if (roundRadius > 0) {
                glideRequest.a(e.c.a.r.g_2().b(l_2(), b0(roundRadius)))
            }
            glideRequest.a(targetView);
        } else {
            val glideRequest = glide.a(filePath!!);
            if (asserter != null) {
                glideRequest.a(asserter);
            }
            // Zero means no placeholder, so e is called only for a real resource id.
            if (placeholder != 0) {
                glideRequest.e(placeholder);
            }
            if (roundRadius > 0) {
                glideRequest.a(e.c.a.r.g_2().b(l_2(), b0(roundRadius)))
            }
            // a(targetView) comes last, after every option has been added to the request.
            glideRequest.a(targetView);
        }
    }

    fun loadActivity (
            activity: Activity?, filePath: String?, placeholder: Int = 0, roundRadius: Int = 0, targetView: ImageView?, asserter: h_2? = null) {
        if (activity == null || targetView == null) {
            return;
        }

        val glide = e.c.a.b_2.a(activity);
        if (filePath.isNullOrEmpty()) {
            if (placeholder == 0) {
                return;
            }
            val glideRequest = glide.a(placeholder);
            if (asserter != null) {
                glideRequest.a(asserter);
            }
            if (roundRadius > 0) {
                glideRequest.a(e.c.a.r.g_2().b(l_2(), b0(roundRadius)))
            }
            glideRequest.a(targetView);
        } else {
            val glideRequest = glide.a(filePath!!);
            if (asserter != null) {
                glideRequest.a(asserter);
            }
            if (placeholder != 0) {
                glideRequest.e(placeholder);
            }
            if (roundRadius > 0) {
                glideRequest.a(e.c.a.r.g_2().b(l_2(), b0(roundRadius)))
            }
            glideRequest.a(targetView);
        }
    }

    fun loadContext (
        context: Context?, filePath: String?, placeholder: Int = 0, roundRadius: Int = 0, targetView: ImageView?, asserter: h_2? = null) {
        if (context == null || targetView == null) {
            return;
        }

        val glide = e.c.a.b_2.e(context!!);
        if (filePath.isNullOrEmpty()) {
            if (placeholder == 0) {
                return;
            }
            val glideRequest = glide.a(placeholder);
            if (asserter != null) {
                glideRequest.a(asserter);
            }
            if (roundRadius > 0) {
                glideRequest.a(e.c.a.r.g_2().b(l_2(), b0(roundRadius)))
            }
            glideRequest.a(targetView);
        } else {
            val glideRequest = glide.a(filePath!!);
            if (asserter != null) {
                glideRequest.a(asserter);
            }
            if (placeholder != 0) {
                glideRequest.e(placeholder);
            }
            if (roundRadius > 0) {
                glideRequest.a(e.c.a.r.g_2().b(l_2(), b0(roundRadius)))
            }
            glideRequest.a(targetView);
        }
    }

    // Blocks until the bitmap is loaded at its original size; returns null on failure.
    fun loadBitmap (
        context: Context?, filePath: String?): Bitmap? {
        if (context == null || filePath.isNullOrEmpty()) {
            return null;
        }

        var bitmap: Bitmap? = null
        try {
            val asycn = e.c.a.b_2
                .e(context).b().a(filePath!!)
                .a(h_2.a)
                .f(
                    Int.MIN_VALUE,
                    Int.MIN_VALUE
                );
            // A result that is not a Bitmap throws here and ends up as null below.
            bitmap = asycn.get() as Bitmap;
        }
        catch (e: Exception) {
            e.printStackTrace();
            // Failures are printed and passed to g0.c, never rethrown.
            g0.c(e.message);
        }

        return bitmap;
    }
}
