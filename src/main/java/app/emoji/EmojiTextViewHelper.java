package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import androidx.core.util.Preconditions;

public final class EmojiTextViewHelper {
    private final EmojiHelperBase delegate;

    /**
     * Used when the helper is built disabled. It forwards to a real helper only while EmojiCompat
     * is configured; otherwise inputs pass through unchanged.
     */
    private static class DisabledHelper extends EmojiHelperBase {
        private final EnabledHelper helper;

        DisabledHelper(TextView textView) {
            this.helper = new EnabledHelper(textView);
        }

        private boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] inputFilterArr) {
            return isEmojiUnavailable() ? inputFilterArr : this.helper.filterInputs(inputFilterArr);
        }

        @Override
        public boolean isEnabled() {
            return this.helper.isEnabled();
        }

        @Override
        void setAllCaps(boolean z) {
            if (isEmojiUnavailable()) {
                return;
            }
            this.helper.setAllCaps(z);
        }

        @Override
        void setEnabled(boolean z) {
            // Without EmojiCompat, only the flag is recorded; the view's filters and
            // transformation are left untouched.
            if (isEmojiUnavailable()) {
                this.helper.setEnabledInternal(z);
            } else {
                this.helper.setEnabled(z);
            }
        }

        @Override
        TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
            return isEmojiUnavailable() ? transformationMethod : this.helper.getTransformationMethod(transformationMethod);
        }
    }

    /**
     * Adds or removes the emoji filter and transformation on the view according to the enabled
     * flag.
     */
    private static class EnabledHelper extends EmojiHelperBase {
        private boolean enabled;
        private final EmojiInputFilter emojiFilter;
        private final TextView textView;

        EnabledHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Idempotent: it checks by identity, so this helper's own filter is never added twice. A
         * new array is returned only when the filter is appended at the end.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] inputFilterArr) {
            int length = inputFilterArr.length;
            for (int i = 0; i < length; i++) {
                if (inputFilterArr[i] == this.emojiFilter) {
                    return inputFilterArr;
                }
            }
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length + 1];
            System.arraycopy(inputFilterArr, 0, inputFilterArr2, 0, length);
            inputFilterArr2[length] = this.emojiFilter;
            return inputFilterArr2;
        }

        /**
         * Keys are array positions, so removal below can test each index in turn.
         */
        private SparseArray<InputFilter> findEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                InputFilter inputFilter = inputFilterArr[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            return sparseArray;
        }

        /**
         * Removes every EmojiInputFilter, not just this helper's own, and keeps the other filters
         * in order: [A, emoji, B] becomes [A, B]. Returns the same array when there is nothing to
         * remove.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray<InputFilter> findEmojiFilters = findEmojiFilters(inputFilterArr);
            if (findEmojiFilters.size() == 0) {
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length - findEmojiFilters.size()];
            int i = 0;
            for (int i2 = 0; i2 < length; i2++) {
                if (findEmojiFilters.indexOfKey(i2) < 0) {
                    inputFilterArr2[i] = inputFilterArr[i2];
                    i++;
                }
            }
            return inputFilterArr2;
        }

        private TransformationMethod unwrapTransformation(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).getOriginalTransformationMethod() : transformationMethod;
        }

        private void updateFilters() {
            InputFilter[] filters = this.textView.getFilters();
            this.textView.setFilters(filterInputs(filters));
        }

        /**
         * Password fields stay unwrapped, and an existing emoji wrapper is not wrapped again.
         */
        private TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            return ((transformationMethod instanceof EmojiTransformationMethod) || (transformationMethod instanceof PasswordTransformationMethod)) ? transformationMethod : new EmojiTransformationMethod(transformationMethod);
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] inputFilterArr) {
            return !this.enabled ? removeEmojiFilters(inputFilterArr) : addEmojiFilter(inputFilterArr);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        void setAllCaps(boolean z) {
            // Only turning all-caps on re-applies the transformation; turning it off changes
            // nothing.
            if (z) {
                updateTransformation();
            }
        }

        @Override
        void setEnabled(boolean z) {
            // The flag must be set first, because both updates read it to decide whether to wrap
            // or unwrap.
            this.enabled = z;
            updateTransformation();
            updateFilters();
        }

        @Override
        TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
            return this.enabled ? wrapTransformation(transformationMethod) : unwrapTransformation(transformationMethod);
        }

        /**
         * Changes only the flag, without touching the view.
         */
        void setEnabledInternal(boolean z) {
            this.enabled = z;
        }

        void updateTransformation() {
            this.textView.setTransformationMethod(getTransformationMethod(this.textView.getTransformationMethod()));
        }
    }

    /**
     * Every concrete helper overrides all of these; the base bodies throw NullPointerException if
     * reached.
     */
    static class EmojiHelperBase {
        EmojiHelperBase() {
        }

        InputFilter[] filterInputs(InputFilter[] inputFilterArr) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        void setAllCaps(boolean z) {
            throw null;
        }

        void setEnabled(boolean z) {
            throw null;
        }

        TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
            throw null;
        }
    }

    /**
     * When the second argument is false, emoji handling follows whether EmojiCompat is configured
     * at each call.
     */
    public EmojiTextViewHelper(TextView textView, boolean z) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        if (!z) {
            this.delegate = new DisabledHelper(textView);
        } else {
            this.delegate = new EnabledHelper(textView);
        }
    }

    public InputFilter[] filterInputs(InputFilter[] inputFilterArr) {
        return this.delegate.filterInputs(inputFilterArr);
    }

    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    public void setAllCaps(boolean z) {
        this.delegate.setAllCaps(z);
    }

    public void setEnabled(boolean z) {
        this.delegate.setEnabled(z);
    }

    public TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
        return this.delegate.getTransformationMethod(transformationMethod);
    }
}
