/*
 * Checks the situation tab against this month's figures: the revenue, what remains after expenses,
 * the share spent as a progress bar, and the expenses by category with their total. It then opens
 * a second tab screen and checks that reloading the first still updates its own bar.
 */
package ch.rentatro.alertebudget.fragments.tabs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.TabActivity;

import java.util.Arrays;

import org.junit.Test;

public class SituationFragmentTest extends AppTestCase {

	@Test
	public void situationWeighsThisMonthsRevenuesAgainstItsExpensesByCategory() throws Exception {
		french();
		add(1, month(0), "Paie", 2000);
		add(3, month(0), "Mai", 1200);
		add(4, month(0), "Migros", 300);
		add(7, month(-1), "Cinéma", 40);
		TabActivity tabs = tabs(0);
		View page = page(tabs);
		assertEquals("2,000.00", ((TextView) page.findViewById(R.id.left_side)).getText().toString());
		// 2,000 comes in and 1,200 + 300 = 1,500 goes out, leaving 500 and 75 percent spent; last
		// month's cinema entry is not counted.
		assertEquals("500.00", ((TextView) page.findViewById(R.id.indicator_label)).getText().toString());
		assertEquals(75, ((ProgressBar) page.findViewById(R.id.slider)).getProgress());
		assertEquals(Arrays.asList("Loyer 1,200.00", "Alimentation 300.00"), rows(page.findViewById(R.id.graph_list)));
		assertEquals("1,500.00", ((TextView) page.findViewById(R.id.total_amount)).getText().toString());

		// a second screen's graph leaves the first one's bar to it
		tabs(0);
		add(4, month(0), "Coop", 100);
		tabs.reloadData();
		settle();
		// With 100 more spent, 1,600 of 2,000 gives 80.
		assertEquals(80, ((ProgressBar) page.findViewById(R.id.slider)).getProgress());
	}
}
