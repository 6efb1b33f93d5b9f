/*
 * Reads rows of the Types table into Type objects through the shared DatabaseInterface connection,
 * either all types ordered by id or one type looked up by name. The cursor is closed on both the
 * found and the not-found path.
 */
package ch.rentatro.alertebudget.interfaces;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ch.rentatro.alertebudget.database.DatabaseInterface;
import ch.rentatro.alertebudget.models.Type;

import java.util.ArrayList;

public class TypesInterface {
	
	private static final String TAG = "TypesInterface";

	public static ArrayList<Type> loadAllTypes() {
		
		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();
		
		Cursor cursor = db.query("Types", Type.getAllColumns(), null, null, null, null, "id ASC");
		
		// Returns null, not an empty list, when the table has no rows.
		if(cursor.moveToFirst()){
			ArrayList<Type> toReturn = new ArrayList<Type>();
			for(int i=0 ; i < cursor.getCount(); i++){
				Type t = new Type();
				t.readFromCursor(cursor);
				toReturn.add(t);
				cursor.moveToNext();
			}
			cursor.close();
			return toReturn;
		}
		else{
			Log.d(TAG, "Tried to load all types, but there aren't any");
			cursor.close();
			return null;
		}
	}

	public static Type loadTypeByName(String name) {
		Type toReturn = null;
		DatabaseInterface sharedInterface = DatabaseInterface.getInstance();
		SQLiteDatabase db = sharedInterface.getDatabase();
		
		Cursor cursor = db.query("Types", Type.getAllColumns(), "type_name=?", new String[] {name}, null, null, null);
		// If several rows share the name, only the first row returned is read; no match leaves the
		// result null.
		if(cursor.moveToFirst()){
			toReturn = new Type();
			toReturn.readFromCursor(cursor);
		}
		cursor.close();
		return toReturn;
	}
	
	

}
