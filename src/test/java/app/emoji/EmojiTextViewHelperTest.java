/*
 * Exercises EmojiTextViewHelper on a real Robolectric TextView, enabled and disabled. The first
 * test checks that the helper appends its own input filter only once and wraps transformation
 * methods except password ones. It also checks that setEnabled(false) puts back the view's
 * original filters and transformation. The second test checks that a disabled helper hands its
 * inputs back as the same objects.
 */
package app.emoji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiTextViewHelperTest {

    @Test
    public void enabledHelperAddsAndRemovesItsFilterAndWrapper() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        EmojiTextViewHelper helper = new EmojiTextViewHelper(view, true);
        InputFilter length = new InputFilter.LengthFilter(10);
        // One length filter in gives two out: the helper's filter is appended after the caller's,
        // which is why index 1 is used below.
        InputFilter[] filters = helper.filterInputs(new InputFilter[]{length});
        assertEquals(2, filters.length);
        assertSame(filters, helper.filterInputs(filters)); // never added twice
        TransformationMethod single = SingleLineTransformationMethod.getInstance();
        TransformationMethod wrapped = helper.getTransformationMethod(single);
        assertNotSame(single, wrapped);
        // Passing an already wrapped method back returns it unchanged, so repeated calls do not
        // nest wrappers.
        assertSame(wrapped, helper.getTransformationMethod(wrapped));
        PasswordTransformationMethod password = PasswordTransformationMethod.getInstance();
        // A password transformation is returned as it is, without a wrapper.
        assertSame(password, helper.getTransformationMethod(password));

        // EmojiCompat is not configured here: text passes unchanged
        assertEquals("ab", filters[1].filter("ab", 0, 2, new SpannableString(""), 0, 0).toString());
        assertEquals("ab", wrapped.getTransformation("ab", view).toString());

        view.setFilters(filters);
        view.setTransformationMethod(wrapped);
        // Disabling undoes what the view currently holds: the appended filter is removed, and the
        // wrapper is replaced by the single-line method it wrapped.
        helper.setEnabled(false);
        assertArrayEquals(new InputFilter[]{length}, view.getFilters());
        assertSame(single, view.getTransformationMethod());
    }

    @Test
    public void disabledHelperLeavesTheViewAloneWithoutEmojiCompat() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        EmojiTextViewHelper helper = new EmojiTextViewHelper(view, false);
        InputFilter[] filters = {};
        assertSame(filters, helper.filterInputs(filters));
        TransformationMethod single = SingleLineTransformationMethod.getInstance();
        assertSame(single, helper.getTransformationMethod(single));
        // Disabling an already disabled helper is allowed and leaves isEnabled false.
        helper.setEnabled(false);
        assertFalse(helper.isEnabled());
    }
}
