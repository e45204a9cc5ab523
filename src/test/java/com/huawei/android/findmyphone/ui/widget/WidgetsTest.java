/*
 * Builds two custom views inside a bare Activity from attribute sets made in code, and checks how
 * the attributes land on their child views. ItemMapFuntion is checked for its label, the alpha it
 * takes when disabled, and how loading disables it and swaps its icon for a progress view.
 * ListPatterm is checked for the texts and visibilities read from six attributes and for its
 * progress setter. Views are found by child id, so layout ids and attribute names must stay in
 * step with these tests.
 */
package com.huawei.android.findmyphone.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.findmyphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The Activity only supplies a themed context for inflating the views; JUnit makes a new test
     * instance, and so a new Activity, for each test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void mapItemShowsItsTextAndEnabledAndLoadingStates() {
        // Values are given as strings and resolved as if they came from layout XML.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mapText, "Ring")
                .build();
        ItemMapFuntion item = new ItemMapFuntion(activity, attrs);
        View icon = item.findViewById(R.id.item_mapfunction_icon);
        View progress = item.findViewById(R.id.item_mapfunction_progress);

        assertEquals("Ring", ((TextView) item.findViewById(R.id.item_mapfunction_text)).getText().toString());
        // Disabling dims the whole item to alpha 0.3 and enabling restores 1.0; the zero delta
        // demands these exact values.
        item.setEnabled(false);
        assertFalse(item.isEnabled());
        assertEquals(0.3f, item.getAlpha(), 0f);

        item.setEnabled(true);
        assertTrue(item.isEnabled());
        assertEquals(1.0f, item.getAlpha(), 0f);

        // Loading also turns the item off, so isEnabled is false without any setEnabled call, and
        // the progress view replaces the icon.
        item.setLoading(true);
        assertFalse(item.isEnabled());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, icon.getVisibility());

        // Ending loading enables the item again and hides the progress view; the icon's visibility
        // is not asserted here.
        item.setLoading(false);
        assertTrue(item.isEnabled());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void listRowReadsEachAttributeAtItsIndex() {
        // Every attribute gets a distinct value, so reading one styleable index in place of
        // another shows up as a wrong text or visibility below.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lpText, "Contact number")
                .addAttribute(R.attr.lpSecondText, "Not set")
                .addAttribute(R.attr.lpSecondTextShow, "false")
                .addAttribute(R.attr.lpArrowText, "123")
                .addAttribute(R.attr.lpArrowTextVisible, "true")
                .addAttribute(R.attr.lpArrowVisible, "false")
                .build();
        ListPatterm row = new ListPatterm(activity, attrs);

        assertEquals("Contact number", row.getmText().getText().toString());
        assertEquals("Not set", row.getmSecondtext().getText().toString());
        // lpSecondTextShow false hides the second text as GONE, yet the text is still set, as the
        // line before checks.
        assertEquals(View.GONE, row.getmSecondtext().getVisibility());
        assertEquals("123", row.getmArrowText().getText().toString());
        assertEquals(View.VISIBLE, row.getmArrowText().getVisibility());
        // lpArrowVisible false hides the arrow, and the right progress bar, which has no attribute
        // here, starts GONE.
        assertEquals(View.GONE, row.getmArrowRight().getVisibility());
        assertEquals(View.GONE, row.getmProgressBarRight().getVisibility());

        // The setter alone makes the progress bar visible after construction.
        row.setmProgressBarRightVisible(true);
        assertEquals(View.VISIBLE, row.getmProgressBarRight().getVisibility());
    }
}
