package app.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.x0;
import androidx.core.content.ContextCompat;

/**
 * Suppresses the restricted-API lint warning raised by the x0 call below.
 */
@SuppressLint("RestrictedAPI")
public final class AppCompatResources {

    /**
     * Delegates unchanged to ContextCompat.
     */
    public static ColorStateList getColorStateList(Context context, int i) {
        return ContextCompat.getColorStateList(context, i);
    }

    public static Drawable getDrawable(Context context, int i) {
        return x0.h().j(context, i);
    }
}
