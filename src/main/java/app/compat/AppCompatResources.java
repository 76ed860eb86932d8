/*
 * Provides static lookups by resource id, resolving color state lists through ContextCompat and
 * drawables through the shared ResourceManagerInternal instance from AppCompat. Both methods
 * forward their arguments and return the result as given.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Suppresses the restricted-API lint warning raised by the ResourceManagerInternal call below.
 */
@SuppressLint("RestrictedAPI")
public final class AppCompatResources {

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
