package app.emoji;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Runs newly entered text through EmojiCompat. While EmojiCompat is still loading, the text passes
 * unchanged and a callback processes the whole field once loading has finished.
 */
final class EmojiInputFilter implements InputFilter {
    private final TextView textView;
    private EmojiCompat.InitCallback initCallback;

    /**
     * Holds the view weakly, like EmojiTextWatcher's callback, so a pending callback does not keep
     * the view alive.
     */
    private static class InitCallbackImpl extends EmojiCompat.InitCallback {
        private final Reference<TextView> viewRef;
        private final Reference<EmojiInputFilter> filterRef;

        InitCallbackImpl(TextView textView, EmojiInputFilter filter) {
            this.viewRef = new WeakReference<>(textView);
            this.filterRef = new WeakReference<>(filter);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            TextView textView = this.viewRef.get();
            EmojiInputFilter filter = this.filterRef.get();
            // Only a view that still carries this filter and is on screen is reprocessed.
            if (textView == null || filter == null || !textView.isAttachedToWindow()) {
                return;
            }
            boolean hasFilter = false;
            for (InputFilter f : textView.getFilters()) {
                if (f == filter) {
                    hasFilter = true;
                }
            }
            if (!hasFilter) {
                return;
            }
            CharSequence text = textView.getText();
            CharSequence result = EmojiCompat.get().process(text);
            if (result != text) {
                int selectionStart = Selection.getSelectionStart(result);
                int selectionEnd = Selection.getSelectionEnd(result);
                textView.setText(result);
                if (result instanceof Spannable) {
                    updateSelection((Spannable) result, selectionStart, selectionEnd);
                }
            }
        }
    }

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (this.textView.isInEditMode() || source == null || !EmojiCompat.isConfigured()) {
            return source;
        }
        switch (EmojiCompat.get().getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                CharSequence text = (start == 0 && end == source.length()) ? source : source.subSequence(start, end);
                return EmojiCompat.get().process(text, 0, text.length());
            case EmojiCompat.LOAD_STATE_LOADING:
            case EmojiCompat.LOAD_STATE_DEFAULT:
                if (this.initCallback == null) {
                    this.initCallback = new InitCallbackImpl(this.textView, this);
                }
                EmojiCompat.get().registerInitCallback(this.initCallback);
                return source;
            default:
                return source;
        }
    }

    /**
     * Puts back a selection captured before processing; a negative bound is left out.
     */
    static void updateSelection(Spannable spannable, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(spannable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(spannable, start);
        } else if (end >= 0) {
            Selection.setSelection(spannable, end);
        }
    }
}
