/*
 * Runs EmojiCompat over text as it is typed into an EditText. Each change is processed at once
 * when loading has succeeded. While loading is pending, a lazily created callback is registered
 * that later processes the whole editable text and restores the selection. An enabled flag,
 * switchable at runtime, gates all processing.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    private final boolean enabledByDefault;
    private boolean enabled;
    private EmojiCompat.InitCallback initCallback;
    /**
     * Unbounded by default; passed with replaceStrategy to every per-change process call.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int replaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;

    private static class WeakInitCallback extends EmojiCompat.InitCallback {
        /**
         * Held weakly so a pending callback does not keep the view alive; a cleared reference
         * yields null, which processEditText ignores.
         */
        private final Reference<EditText> editTextRef;

        WeakInitCallback(EditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.processEditText(this.editTextRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }

    EmojiTextWatcher(EditText editText, boolean enabledByDefault) {
        this.editText = editText;
        this.enabledByDefault = enabledByDefault;
        this.enabled = true;
    }

    /**
     * Creates one callback on first need and reuses it, so registration and unregistration refer
     * to the same object.
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (this.initCallback == null) {
            this.initCallback = new WeakInitCallback(this.editText);
        }
        return this.initCallback;
    }

    static void processEditText(EditText editText, int loadState) {
        // Acts only when loading has succeeded and the view is attached to a window.
        if (loadState != EmojiCompat.LOAD_STATE_SUCCEEDED || editText == null || !editText.isAttachedToWindow()) {
            return;
        }
        Editable editableText = editText.getEditableText();
        // The selection is read before processing and restored afterwards through
        // EmojiInputFilter.updateSelection.
        int selectionStart = Selection.getSelectionStart(editableText);
        int selectionEnd = Selection.getSelectionEnd(editableText);
        EmojiCompat.get().process(editableText);
        EmojiInputFilter.updateSelection(editableText, selectionStart, selectionEnd);
    }

    private boolean shouldSkipProcessing() {
        return !this.enabled || (!this.enabledByDefault && !EmojiCompat.isConfigured());
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        // Any change of state drops a pending init callback; enabling then processes the current
        // text, which acts only if loading has succeeded.
        if (this.enabled != enabled) {
            if (this.initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(this.initCallback);
            }
            this.enabled = enabled;
            if (enabled) {
                processEditText(this.editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Only changes that insert at least as many characters as they remove are processed, such
        // as typing, and only over the range start to start + count.
        if (!this.editText.isInEditMode() && !shouldSkipProcessing() && before <= count && (text instanceof Spannable)) {
            // SUCCEEDED processes right away; LOADING and DEFAULT wait for initialization
            int loadState = EmojiCompat.get().getLoadState();
            if (loadState != EmojiCompat.LOAD_STATE_LOADING) {
                if (loadState != EmojiCompat.LOAD_STATE_SUCCEEDED) {
                    if (loadState != EmojiCompat.LOAD_STATE_DEFAULT) {
                        return;
                    }
                } else {
                    EmojiCompat.get().process((Spannable) text, start, start + count, this.maxEmojiCount, this.replaceStrategy);
                    return;
                }
            }
            // Reached for LOADING and DEFAULT; any other state, such as a failed load, returns
            // without registering.
            EmojiCompat.get().registerInitCallback(getInitCallback());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
