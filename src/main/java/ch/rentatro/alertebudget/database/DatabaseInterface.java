package ch.rentatro.alertebudget.database;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ch.rentatro.alertebudget.AlerteBudgetApplication;
import ch.rentatro.alertebudget.R;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * The one shared database of the app. The schema and the stored queries are in
 * res/xml/sql_queries.xml, each as a query element found by its name attribute.
 */
public class DatabaseInterface extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseInterface";
	private static final String DATABASE_NAME = "alertebudget.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseInterface instance;

	private Context context;
	// query texts by name, from res/xml/sql_queries.xml
	private HashMap<String, String> queries;

	private DatabaseInterface(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Synchronized because the background updaters ask for it too.
	 */
	public static synchronized DatabaseInterface getInstance() {
		if (instance == null) {
			instance = new DatabaseInterface(AlerteBudgetApplication.getAppContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getSqlFromXml("create_types"));
		db.execSQL(getSqlFromXml("create_categories"));
		db.execSQL(getSqlFromXml("create_transactions"));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	/**
	 * The largest value of the column among the rows matching where, 0 when none matches.
	 */
	public int getMax(String table, String column, String where, String[] whereArgs) {
		Cursor cursor = getDatabase().query(table, new String[] { "MAX(" + column + ")" },
				where, whereArgs, null, null, null);
		int toReturn = 0;
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			toReturn = cursor.getInt(0);
		}
		cursor.close();
		return toReturn;
	}

	public boolean exists(String table, String column, String value) {
		Cursor cursor = getDatabase().query(table, new String[] { column }, column + "=?",
				new String[] { value }, null, null, null, "1");
		boolean toReturn = cursor.moveToFirst();
		cursor.close();
		return toReturn;
	}

	/**
	 * Returns the text of the query with this name, or null when there is none. The file is read
	 * once, on first use.
	 */
	public synchronized String getSqlFromXml(String name) {
		if (queries == null) {
			queries = readQueries();
		}
		String sql = queries.get(name);
		if (sql == null)
			Log.d(TAG, "No query named " + name);
		return sql;
	}

	private HashMap<String, String> readQueries() {
		HashMap<String, String> queries = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.sql_queries);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "query".equals(parser.getName())) {
					queries.put(parser.getAttributeValue(null, "name"), parser.nextText().trim());
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "Couldn't read the queries", e);
		} finally {
			parser.close();
		}
		return queries;
	}
}
