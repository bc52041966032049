/*
 * Checks that TutorialActivity shows three pager pages with a circle indicator, and that back
 * moves one page back, finishing the activity only from the first page.
 */
package com.zenretia.carebears;

import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.zenretia.carebears.ui.activities.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TutorialTest extends AppTestBase {

    @Test
    public void threePagesAndBackStepsBackAPage() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull((CirclePageIndicator) tutorial.findViewById(R.id.tutorial_images_indicator));

        // Passing false for smoothScroll changes the page at once, so the back press below sees
        // page 2 without waiting for an animation.
        pager.setCurrentItem(2, false);
        tutorial.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(tutorial.isFinishing());
        pager.setCurrentItem(0, false);
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());
    }
}
