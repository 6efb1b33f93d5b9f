/*
 * Maps a row of the Types table, an id plus a name, to an object. It uses the same create, read,
 * update and delete pattern as Transaction, over the singleton database handle. create adopts the
 * id returned by the insert. read and readFromCursor load the fields from a row, and update and
 * delete act on the row with the held id after checking that it exists.
 */
package ch.rentatro.alertebudget.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ch.rentatro.alertebudget.database.DatabaseInterface;

public class Type extends DataModel {
	private static final String TAG = "TypesModel";
	public static final String TABLE_NAME = "Types";
	public static final String ID = "id";
	public static final String TYPE_NAME = "type_name";
	
	public static final long REVENUE = 1;
	public static final long EXPENSE = 2;

	
	/**
	 * Starts at 0 because the class declares no constructor. It is set only by create or
	 * readFromCursor.
	 */
	private long id;
	private String typeName;
	
	/**
	 * Inserts a row that holds only the name. The fields change only when the insert returns a row
	 * id, so on failure the object keeps its previous state.
	 */
	public boolean create(String typeName){
		boolean succeeded = false;
		DatabaseInterface db = DatabaseInterface.getInstance();
		ContentValues vals = new ContentValues();
	    vals.put(TYPE_NAME, typeName);

	    long val = db.getDatabase().insert(TABLE_NAME, null, vals);
	    if (val != -1){
	    	// insert successful, so update current fields
	    	this.id = val;
	    	this.typeName = typeName;
	    	succeeded = true;
	    }
		return succeeded;
	}
	
	/**
	 * The fields are filled only when a row with this id exists. The cursor is closed either way.
	 */
	public boolean read(long id){
		boolean succeeded = false;
		DatabaseInterface db = DatabaseInterface.getInstance();
		Cursor c = db.getDatabase().query(
				 Type.TABLE_NAME,
			     Type.getAllColumns(),
			     ID + "=?",
			     new String[]{Long.toString(id)},
			     null,
			     null,
			     null);
		

		if (c.moveToFirst()) {
            readFromCursor(c);
            succeeded = true;

            // Always close the cursor
            c.close();
        } else {
            Log.d(TAG,"Couldn't find id=" + id + " in the Types");
            c.close();
        }
		return succeeded;
	}
	
	/**
	 *  Read a DB query from a cursor. Note that this does not close the cursor.
	 * @param cursor A database cursor at the current row of reading.
	 */
	public void readFromCursor(Cursor cursor){
		this.id = cursor.getLong(cursor.getColumnIndex(Type.ID));
		this.typeName = cursor.getString(cursor.getColumnIndex(Type.TYPE_NAME));
	}
	
	/**
	 * Writes only the name column. Returns false both when the id has no row and when the update
	 * changes no row.
	 */
	public boolean update(){
		boolean succeeded = false;
		DatabaseInterface db = DatabaseInterface.getInstance();
		if (!db.exists(TABLE_NAME, ID, Long.toString(this.id))) {
			Log.d(TAG, "Tried to update a nonexistent id = id");
		}
		else{
			ContentValues vals = new ContentValues();
		    vals.put(TYPE_NAME, typeName);

		    int rows = db.getDatabase().update(
		    		TABLE_NAME, 
		    		vals, 
				    ID + "=?", 
				    new String[]{Long.toString(this.id)});
		    if (rows > 0)
		    	succeeded = true;
		}
		return succeeded;
	}
	
	/**
	 * Returns true whenever the row existed, regardless of how many rows the delete removed. The
	 * object keeps its fields, id included.
	 */
	public boolean delete(){
		boolean succeeded = false;
		DatabaseInterface db = DatabaseInterface.getInstance();
		if (!db.exists(TABLE_NAME, ID, Long.toString(this.id))) {
			Log.d(TAG, "Tried to delete a nonexistent id=" + id);
		}
		else{
			db.getDatabase().delete(TABLE_NAME,
				ID + "=?",
				new String[]{Long.toString(this.id) });
			succeeded = true;
		}
		return succeeded;
	}
	
	public String getName(){
		return this.typeName;
	}
	
	public long getId(){
		return this.id;
	}
	
	
	/**
	 * Builds a new array on each call. readFromCursor needs both of these columns in any cursor
	 * passed to it.
	 */
	public static String[] getAllColumns(){
		final String[] cols = {
				 Type.ID, 
				 Type.TYPE_NAME,
			};
		return cols;
	}

	@Override
	public String toString() {
		return "Type [id=" + id + ", typeName=" + typeName + "]";
	}
}
