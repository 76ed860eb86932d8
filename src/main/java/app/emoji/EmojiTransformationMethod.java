/*
 * Decorates a TextView transformation method so that the text shown also goes through EmojiCompat,
 * after the wrapped method has produced its result; focus changes go only to the wrapped method.
 */
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

/**
 * Wraps a view's transformation method: the wrapped one runs first, then EmojiCompat processes its
 * result once it has loaded.
 */
final class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod transformationMethod;

    EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.transformationMethod = transformationMethod;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // The layout editor preview skips both the wrapped method and EmojiCompat and gets the raw
        // text back.
        if (view.isInEditMode()) {
            return source;
        }
        if (this.transformationMethod != null) {
            source = this.transformationMethod.getTransformation(source, view);
        }
        // Nothing is queued while EmojiCompat is still loading or not configured; the text is
        // returned without emoji processing.
        if (source != null && EmojiCompat.isConfigured()
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            return EmojiCompat.get().process(source);
        }
        return source;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (this.transformationMethod != null) {
            this.transformationMethod.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }

    /**
     * Lets a caller unwrap this decorator and restore the method it was built around.
     */
    public TransformationMethod getOriginalTransformationMethod() {
        return this.transformationMethod;
    }
}
