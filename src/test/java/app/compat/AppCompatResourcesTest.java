package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCompatResourcesTest {

    @Test
    public void loadsDrawablesAndColourLists() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppCompatResources.getDrawable(context, com.obrelin.sdk.common.R.drawable.splash001) instanceof GradientDrawable);
        assertNotNull(AppCompatResources.getDrawable(context, androidx.appcompat.R.drawable.abc_ic_ab_back_material)); // vector
        assertEquals(Color.BLACK, AppCompatResources.getColorStateList(context, android.R.color.black).getDefaultColor());
    }
}
