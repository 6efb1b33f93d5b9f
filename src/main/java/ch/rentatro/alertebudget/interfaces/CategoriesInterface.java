/*
 * Reads category rows from the shared database's Categories table, optionally restricted by type
 * and enabled flag, and turns them into Category objects. Every loader passes its cursor to
 * readFromCursor, which builds the list and closes the cursor. filterEditableCategories then
 * narrows an already loaded list.
 */
package ch.rentatro.alertebudget.interfaces;

import android.database.Cursor;

import ch.rentatro.alertebudget.database.DatabaseInterface;
import ch.rentatro.alertebudget.models.Category;

import java.util.ArrayList;

public class CategoriesInterface {
	
	@SuppressWarnings("unused")
	private static final String TAG = "CategoriesInterface";

	public static ArrayList<Category> loadEnabledCategoriesByType(long typeId) {
		DatabaseInterface db = DatabaseInterface.getInstance();
		// Enabled rows are matched on the stored text "1". Results come back in their position
		// order within the type.
		Cursor cursor = db.getDatabase().query("Categories", 
				Category.getAllColumns(), 
				"id_category_type=? AND enabled=?",
				new String[]{Long.toString(typeId), "1"},
				null, null, "position ASC");
		
		return readFromCursor(cursor);
	}
	
	public static ArrayList<Category> loadCategoriesByType(long typeId) {
		DatabaseInterface db = DatabaseInterface.getInstance();
		Cursor cursor = db.getDatabase().query("Categories", 
				Category.getAllColumns(), 
				"id_category_type=?",
				new String[]{Long.toString(typeId)},
				null, null, "position ASC");
		
		return readFromCursor(cursor);
	}
	
	public static ArrayList<Category> loadCategories() {
		DatabaseInterface db = DatabaseInterface.getInstance();
		Cursor cursor = db.getDatabase().query("Categories", 
				Category.getAllColumns(), 
				null, null, null, null, "position ASC");
		
		return readFromCursor(cursor);
	}
	
	public static ArrayList<Category> loadAllEnabledCategories() {
		// retrieve categories
		DatabaseInterface db = DatabaseInterface.getInstance();
		// Sorting by type first, then position, groups all enabled categories of one type
		// together.
		Cursor cursor = db.getDatabase().query("Categories", 
				Category.getAllColumns(),
				"enabled=?",
				new String[] {"1"},
				null, null, "id_category_type ASC, position ASC");
		
		return readFromCursor(cursor);
	}
	
	/**
	 * Consumes and closes the cursor, so callers must not use it afterwards. An empty cursor
	 * yields an empty list.
	 */
	public static ArrayList<Category> readFromCursor(Cursor cursor) {
		ArrayList<Category> categories = new ArrayList<Category>();
		if (cursor.moveToFirst()) {
			for (int i=0; i<cursor.getCount(); i++) {
				Category category = new Category();
				category.readFromCursor(cursor);
				categories.add(category);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return categories;
	}

	/**
	 * Returns a new list in the input's order, holding only categories whose editable flag is set.
	 * The input list is left unchanged.
	 */
	public static ArrayList<Category> filterEditableCategories(ArrayList<Category> categories) {
		ArrayList<Category> editableCategories = new ArrayList<Category>();
		for (Category category : categories) {
			if (category.getEditable()) {
				editableCategories.add(category);
			}
		}
		return editableCategories;
	}
}
