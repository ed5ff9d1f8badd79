/*
 * Tests two BaseApplication behaviours. setResources swaps in new Resources and rebuilds the theme
 * on them only when they change. checkFontScale scales the system font scale down before applying
 * it to scaledDensity, with an upper cap.
 */
package com.tencent.component.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.res.Configuration;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseApplicationTest {

    @Test
    public void setResourcesSwapsResourcesAndRebuildsTheTheme() {
        BaseApplication application = (BaseApplication) RuntimeEnvironment.getApplication();
        Resources original = application.getResources();
        Resources.Theme originalTheme = application.getTheme();
        Resources replaced = new Resources(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());

        application.setResources(replaced);
        assertSame(replaced, application.getResources());
        Resources.Theme theme = application.getTheme();
        // A new theme is expected, and it must be bound to the replacing Resources.
        assertNotSame(originalTheme, theme);
        assertSame(replaced, theme.getResources());
        // Setting the same Resources again must keep the existing theme, so the rebuild happens
        // only on a change.
        application.setResources(replaced);
        assertSame(theme, application.getTheme());
    }

    @Test
    public void checkFontScaleHalvesTheSystemScalingAndCapsIt() {
        Resources app = RuntimeEnvironment.getApplication().getResources();
        Resources resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration());
        float density = resources.getDisplayMetrics().density;
        Configuration system = Resources.getSystem().getConfiguration();

        system.fontScale = 1.2f;
        BaseApplication.checkFontScale(resources);
        // A system scale of 1.2 has an excess of 0.2 over 1; half of that gives 1.1, so
        // scaledDensity is density × 1.1.
        assertEquals(density * 1.1f, resources.getDisplayMetrics().scaledDensity, 0.001f);

        system.fontScale = 2f;
        BaseApplication.checkFontScale(resources);
        // A system scale of 2 would halve to 1.5, but the expected result is 1.2, the cap.
        assertEquals(density * 1.2f, resources.getDisplayMetrics().scaledDensity, 0.001f);
    }
}
