/*
 * Checks that children added to TabFlipper become pages of its inner ViewFlipper. Each page gets a
 * radio button in the tab group, labelled with the page's tag in capitals. The first button starts
 * checked with its page shown, and clicking a button flips to its page.
 */
package ch.rentatro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;

import org.junit.Test;

public class TabFlipperTest extends AppTestCase {

	@Test
	public void pagesAddedAsInALayoutBecomeTabsThatFlip() {
		TabFlipper flipper = new TabFlipper(context, null);
		for (String name : new String[] { "mois", "historique" }) {
			TextView page = new TextView(context);
			page.setTag(name);
			// as the layout inflater adds a declared child
			flipper.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		RadioGroup tabs = flipper.findViewById(R.id.tabs);
		ViewFlipper pages = flipper.findViewById(R.id.flipper);
		// Both children land in the inner flipper, so the count is 2.
		assertEquals(2, pages.getChildCount());
		assertEquals("MOIS", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		assertEquals("HISTORIQUE", ((RadioButton) tabs.getChildAt(1)).getText().toString());
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
		assertEquals(0, pages.getDisplayedChild());

		// A click checks the radio button, and the flipper shows the page at the same index.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pages.getDisplayedChild());
		tabs.getChildAt(0).performClick();
		assertEquals(0, pages.getDisplayedChild());
	}
}
