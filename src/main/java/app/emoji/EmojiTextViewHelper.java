/*
 * Adds emoji support to a TextView through two pieces of its state: an emoji input filter in its
 * filter array and an emoji-wrapping transformation method. The public methods forward to one
 * delegate chosen at construction. The enabled delegate edits the filters and transformation
 * directly. The other wraps an enabled delegate and passes calls through only once EmojiCompat is
 * configured; until then it returns inputs unchanged and just records the enabled flag.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import androidx.core.util.Preconditions;

public final class EmojiTextViewHelper {
    /**
     * Fixed for the helper's lifetime; every public method forwards to it.
     */
    private final EmojiHelperBase delegate;

    /**
     * Each call checks EmojiCompat configuration at call time, so behavior switches on once
     * EmojiCompat becomes configured, without rebuilding the helper.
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
        InputFilter[] filterInputs(InputFilter[] filters) {
            return isEmojiUnavailable() ? filters : this.helper.filterInputs(filters);
        }

        @Override
        public boolean isEnabled() {
            return this.helper.isEnabled();
        }

        @Override
        void setAllCaps(boolean allCaps) {
            if (isEmojiUnavailable()) {
                return;
            }
            this.helper.setAllCaps(allCaps);
        }

        @Override
        void setEnabled(boolean enabled) {
            // While EmojiCompat is not configured, only the flag is stored, so the view's filters
            // and transformation stay untouched; later calls read the stored value.
            if (isEmojiUnavailable()) {
                this.helper.setEnabledInternal(enabled);
            } else {
                this.helper.setEnabled(enabled);
            }
        }

        @Override
        TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
            return isEmojiUnavailable() ? transformationMethod : this.helper.getTransformationMethod(transformationMethod);
        }
    }

    /**
     * Owns one EmojiInputFilter instance for its view and an enabled flag, starting true, that
     * decides whether filters and transformations are added or removed.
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
         * Appends this helper's filter unless that same instance is already present, so repeated
         * calls do not stack copies. For example, [A, B] becomes [A, B, emoji], and passing that
         * result in again returns it unchanged.
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            int length = filters.length;
            for (int i = 0; i < length; i++) {
                if (filters[i] == this.emojiFilter) {
                    return filters;
                }
            }
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, length);
            newFilters[length] = this.emojiFilter;
            return newFilters;
        }

        /**
         * Matches by type, not identity, so emoji filters created elsewhere are also collected;
         * the keys are their positions in the array.
         */
        private SparseArray<InputFilter> findEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> emojiFilters = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                InputFilter inputFilter = filters[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    emojiFilters.put(i, inputFilter);
                }
            }
            return emojiFilters;
        }

        /**
         * Builds a smaller array that keeps the non-emoji filters in order. For [A, emoji, B] the
         * map holds index 1, and the new array has length 2 and holds [A, B]. With no emoji
         * filters, the same array is returned.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> emojiFilters = findEmojiFilters(filters);
            if (emojiFilters.size() == 0) {
                return filters;
            }
            int length = filters.length;
            InputFilter[] newFilters = new InputFilter[filters.length - emojiFilters.size()];
            int kept = 0;
            for (int i = 0; i < length; i++) {
                if (emojiFilters.indexOfKey(i) < 0) {
                    newFilters[kept] = filters[i];
                    kept++;
                }
            }
            return newFilters;
        }

        private TransformationMethod unwrapTransformation(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).getOriginalTransformationMethod() : transformationMethod;
        }

        private void updateFilters() {
            InputFilter[] filters = this.textView.getFilters();
            this.textView.setFilters(filterInputs(filters));
        }

        /**
         * Password transformations are left unwrapped, and an already wrapped method is returned
         * as is, so wrapping is never nested.
         */
        private TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            return ((transformationMethod instanceof EmojiTransformationMethod) || (transformationMethod instanceof PasswordTransformationMethod)) ? transformationMethod : new EmojiTransformationMethod(transformationMethod);
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] filters) {
            return !this.enabled ? removeEmojiFilters(filters) : addEmojiFilter(filters);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        void setAllCaps(boolean allCaps) {
            // Turning all caps off does nothing; turning it on re-applies the transformation,
            // which wraps or unwraps according to the enabled flag.
            if (allCaps) {
                updateTransformation();
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            // The flag must be set first because updateTransformation and updateFilters both read
            // it, through getTransformationMethod and filterInputs.
            this.enabled = enabled;
            updateTransformation();
            updateFilters();
        }

        @Override
        TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
            return this.enabled ? wrapTransformation(transformationMethod) : unwrapTransformation(transformationMethod);
        }

        void setEnabledInternal(boolean enabled) {
            this.enabled = enabled;
        }

        void updateTransformation() {
            this.textView.setTransformationMethod(getTransformationMethod(this.textView.getTransformationMethod()));
        }
    }

    /**
     * Each method here throws a NullPointerException; both subclasses override all five.
     */
    static class EmojiHelperBase {
        EmojiHelperBase() {
        }

        InputFilter[] filterInputs(InputFilter[] filters) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        void setAllCaps(boolean allCaps) {
            throw null;
        }

        void setEnabled(boolean enabled) {
            throw null;
        }

        TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
            throw null;
        }
    }

    public EmojiTextViewHelper(TextView textView, boolean expectInitializedEmojiCompat) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // false selects the delegate that waits for EmojiCompat configuration; true edits the view
        // immediately.
        if (!expectInitializedEmojiCompat) {
            this.delegate = new DisabledHelper(textView);
        } else {
            this.delegate = new EnabledHelper(textView);
        }
    }

    public InputFilter[] filterInputs(InputFilter[] filters) {
        return this.delegate.filterInputs(filters);
    }

    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    public void setAllCaps(boolean allCaps) {
        this.delegate.setAllCaps(allCaps);
    }

    public void setEnabled(boolean enabled) {
        this.delegate.setEnabled(enabled);
    }

    public TransformationMethod getTransformationMethod(TransformationMethod transformationMethod) {
        return this.delegate.getTransformationMethod(transformationMethod);
    }
}
