/*
 * Holds one row of the Categories table and writes itself back through the shared
 * DatabaseInterface connection. An id of -1 marks an object not yet stored. create inserts a row
 * and fills the fields only on success, read and readFromCursor load the fields, and update and
 * delete act on the row with this id after checking that it exists. Boolean columns are written as
 * ContentValues booleans and read back as integers above zero. Setters change only the object
 * until update is called.
 */
package ch.rentatro.alertebudget.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.rentatro.alertebudget.database.DatabaseInterface;

public class Category extends DataModel {
	
	private static final String TAG = "CategoriesModel";

	public static final long BALANCE = 0;

	/**
	 * Column names shared by the queries, the ContentValues keys and getAllColumns.
	 */
	public static final String TABLE_NAME = "Categories";
	public static final String ID = "id";
	public static final String ID_CATEGORY_TYPE = "id_category_type";
	public static final String POSITION  ="position";
	public static final String ENABLED = "enabled";
	public static final String RECURRING = "recurring";
	public static final String EDITABLE = "editable";
	public static final String CATEGORY_NAME = "category_name";
	public static final String MAX_AMOUNT = "max_amount";
	
	public static final boolean DEFAULT_EDITABLE = true;
	public static final boolean DEFAULT_ENABLED = true;
	public static final boolean DEFAULT_RECURRING = false;

	private long id;
	private long idCategoryType;
	private int position;
	private boolean enabled;
	private boolean recurring;
	private boolean editable;
	private String categoryName;
	private float maxAmount;
	
	/**
	 * -1 is the not-yet-stored marker; the other fields keep their Java defaults until read or
	 * create fills them.
	 */
	public Category() {
		this.id = -1;
	}

	public boolean create(long typeId, String name, boolean recurring, float max){
		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();
		ContentValues cv = new ContentValues();

		cv.put(ID_CATEGORY_TYPE, typeId);
		// The new category goes after the highest position already used within the same type. For
		// a maximum of 3 it gets 4, so positions are ordered per type, not across the whole table.
		int pos = sharedInterface.getMax(TABLE_NAME, POSITION,
				ID_CATEGORY_TYPE + "=?", new String[] { Long.toString(typeId)});

		pos++;
		cv.put(POSITION, pos);

		cv.put(ENABLED, DEFAULT_ENABLED);
		cv.put(EDITABLE, DEFAULT_EDITABLE);
		cv.put(RECURRING, recurring);
		cv.put(CATEGORY_NAME, name);
		cv.put(MAX_AMOUNT, max);

		// SQLiteDatabase.insert returns -1 on failure. The fields are copied only after a
		// successful insert, so a failed create leaves the object unchanged.
		long rowId = db.insert(TABLE_NAME, null, cv);
		if(rowId != -1){
			this.id = rowId;
			this.idCategoryType = typeId;
			this.position = pos;
			this.enabled = DEFAULT_ENABLED;
			this.recurring = recurring;
			this.editable = DEFAULT_EDITABLE;
			this.categoryName = name;
			this.maxAmount = max;
			return true;
		} 
		else return false;
	}

	/**
	 * Loads the row with the given id into this object; when no row matches it returns false and
	 * leaves the object unchanged.
	 */
	public boolean read(int id) {
		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();

		Cursor cursor = db.query(TABLE_NAME, getAllColumns(), "id=?",
				new String[] { Integer.toString(id) }, null, null, null);
		if (cursor.moveToFirst()) {
			readFromCursor(cursor);
			cursor.close();
			return true;
		} else {
			Log.d(TAG, "Couldn't find id=" + id + " in the Categories");
			cursor.close();
			return false;
		}
	}

	/**
	 * The cursor must sit on a row that holds every column of getAllColumns. enabled, recurring
	 * and editable become true for any stored value above zero.
	 */
	public void readFromCursor(Cursor c) {
		this.id = c.getLong(c.getColumnIndex(ID));
		this.idCategoryType = c.getLong(c.getColumnIndex(ID_CATEGORY_TYPE));
		this.position = c.getInt(c.getColumnIndex(POSITION));
		this.enabled = c.getInt(c.getColumnIndex(ENABLED)) > 0;
		this.recurring = c.getInt(c.getColumnIndex(RECURRING)) > 0;
		this.editable = c.getInt(c.getColumnIndex(EDITABLE)) > 0;
		this.categoryName = c.getString(c.getColumnIndex(CATEGORY_NAME));
		this.maxAmount = c.getFloat(c.getColumnIndex(MAX_AMOUNT));
	}

	/**
	 * Writes every field except id to the row with this id; returns true only if that row exists
	 * and the update touched at least one row.
	 */
	public boolean update() {
		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();
		boolean toReturn = false;

		if (!sharedInterface.exists(TABLE_NAME, ID, Long.toString(this.id))) {
			Log.d(TAG, "Tried to update a nonexistent id = id");
		} 
		else {
			ContentValues cv = new ContentValues();
			cv.put(Category.ID_CATEGORY_TYPE, this.idCategoryType);
			cv.put(Category.POSITION, this.position);
			cv.put(Category.ENABLED, this.enabled);
			cv.put(Category.RECURRING, this.recurring);
			cv.put(Category.EDITABLE, this.editable);
			cv.put(Category.CATEGORY_NAME, this.categoryName);
			cv.put(Category.MAX_AMOUNT, this.maxAmount);

			int num = db.update(Category.TABLE_NAME, cv, Category.ID + "=?",
					new String[] { Long.toString(this.id) });
			if (num > 0)
				toReturn = true;
		}

		return toReturn;
	}

	/**
	 * Returns false without touching the table when no row has this id; otherwise deletes the row
	 * and returns true. The object's fields, including id, are kept.
	 */
	public boolean delete() {
		boolean toReturn = false;
		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();
		if (!sharedInterface.exists(TABLE_NAME, ID, Long.toString(this.id))) {
			Log.d(TAG, "Tried to delete a nonexistent id=" + this.id);
		} 
		else {
			db.delete(Category.TABLE_NAME, Category.ID + "=?",
					new String[] { Long.toString(this.id) });
			toReturn = true;
		}
		return toReturn;
	}

	public void setEnabled(boolean b) {
		this.enabled = b;
	}

	public long getId() {
		return id;
	}

	public String getName() {		
		return categoryName;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setPosition(int i) {
		this.position = i;	
	}

	/**
	 * Returns the primitive type id boxed as a Long.
	 */
	public Long getTypeId() {
		return idCategoryType;
	}

	public void setName(String string) {
		this.categoryName = string;
		
	}

	public float getMaxAmount() {
		return this.maxAmount;
	}

	public void setEditable(boolean b) {
		this.editable = b;
		
	}

	public boolean getEditable() {
		return this.editable;
	}

	public void setRecurring(boolean b) {
		this.recurring = b;
	}
	
	public boolean getRecurring() {
		return this.recurring;
	}

	/**
	 * Builds a new array on each call, in the order the fields are declared. readFromCursor looks
	 * columns up by name, so it does not depend on this order.
	 */
	public static String[] getAllColumns() {
		String[] toReturn = {ID, ID_CATEGORY_TYPE, POSITION, ENABLED, RECURRING,
				EDITABLE, CATEGORY_NAME,MAX_AMOUNT};
		return toReturn;
	}

	@Override
	public String toString() {
		// The enabled, recurring and editable flags are left out.
		return "Category [id=" + id + ", idCategoryType=" + idCategoryType
				+ ", position=" + position + ", categoryName="
				+ categoryName + ", maxAmount=" + maxAmount + "]";
	}

	public void setMaxAmount(float f) {
		this.maxAmount = f;
	}
	
	public void setCategoryName(String name) {
		this.categoryName = name;
	}

	public void setIdCategoryType(long idCategoryType) {
		this.idCategoryType = idCategoryType;
	}

}
