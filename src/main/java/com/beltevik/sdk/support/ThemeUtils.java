/*
 * Resolves a theme attribute to the resource id it refers to, following references. The result is
 * 0 when the attribute is missing or holds a plain value.
 */
package com.beltevik.sdk.support;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

public class ThemeUtils {

    public static int resolveThemeResourceId(@NonNull Context context, @AttrRes int attrResId) {
        final TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrResId, typedValue, true);
        return typedValue.resourceId;
    }
}
