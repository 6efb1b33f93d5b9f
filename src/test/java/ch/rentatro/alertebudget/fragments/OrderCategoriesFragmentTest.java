/*
 * Tests the category ordering list in the options. ordering() sets French, opens OptionsActivity
 * and moves to the list, and expenses() reads the enabled expense names (type 2) in stored order.
 * touch() sends one event at the vertical middle of a row, so a drag is a down on one row followed
 * by a move and an up on another. The first test checks the new order both on screen and in
 * storage. The second deletes a category through its row menu and the confirmation dialog.
 */
package ch.rentatro.alertebudget.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import ch.rentatro.alertebudget.AppTestCase;
import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.OptionsActivity;
import ch.rentatro.alertebudget.interfaces.CategoriesInterface;
import ch.rentatro.alertebudget.models.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrderCategoriesFragmentTest extends AppTestCase {

	/** The options, moved on to the ordering list. */
	static OptionsActivity ordering() throws InterruptedException {
		french();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		settle();
		options.findViewById(R.id.modify_categories_button).performClick();
		settle();
		return options;
	}

	static List<String> expenses() {
		List<String> names = new ArrayList<String>();
		for (Category category : CategoriesInterface.loadEnabledCategoriesByType(2))
			names.add(category.getName());
		return names;
	}

	static void touch(View list, int action, View row) {
		long now = SystemClock.uptimeMillis();
		// x is fixed at 10 and y is the row's middle, getTop() plus half its height in list
		// coordinates, so the event lands on that row; the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, row.getTop() + row.getHeight() / 2, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void draggedCategoryKeepsItsNewPlace() throws Exception {
		ListView list = ordering().findViewById(android.R.id.list);
		assertEquals("Loyer", rows(list).get(4));
		// Transports, the third expense, dropped on Loyer, the first
		View transport = list.getChildAt(6);
		View rent = list.getChildAt(4);
		touch(list, MotionEvent.ACTION_DOWN, transport);
		touch(list, MotionEvent.ACTION_MOVE, rent);
		touch(list, MotionEvent.ACTION_UP, rent);
		List<String> order = Arrays.asList("Transports", "Loyer", "Alimentation", "Santé et assurances", "Loisirs", "Autres dépenses");
		assertEquals(order, rows(list).subList(4, 10));
		// Transports takes Loyer's place and the rows in between move down by one; expenses()
		// shows the same order was saved.
		assertEquals(order, expenses());
	}

	@Test
	public void rowMenuDeletesTheCategoryOnceConfirmed() throws Exception {
		ListView list = ordering().findViewById(android.R.id.list);
		row(list, rows(list).indexOf("Loisirs")).findViewById(R.id.dropdown).performClick();
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(Arrays.asList("Modifier", "Supprimer"), texts(menu));
		click(menu, "Supprimer");
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
		assertFalse(rows(list).contains("Loisirs"));
		assertFalse(expenses().contains("Loisirs"));
		// read(7) returning false shows that Loisirs was removed from storage, not only from the
		// list.
		assertFalse(new Category().read(7));
	}
}
