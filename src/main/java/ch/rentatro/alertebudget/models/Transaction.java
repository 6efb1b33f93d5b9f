/*
 * Maps one row of the Transactions table to an object and back, through the singleton database
 * handle. create inserts a row from its arguments and adopts the generated id. read and
 * readFromCursor fill the fields from a row; update and delete then act on the row whose id the
 * object holds, after first checking that the row exists. Dates are stored as minute-precision
 * text by dateToString and parsed back by stringToDate, so both must keep the same pattern.
 * getAllColumns lists the columns that readFromCursor expects to find in a cursor.
 */
package ch.rentatro.alertebudget.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import ch.rentatro.alertebudget.database.DatabaseInterface;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Transaction extends DataModel {
	private static final String TAG = "TransactionsModel";
	public static final String TABLE_NAME = "Transactions";
	public static final String ID = "id";
	public static final String ID_CATEGORY = "id_category";
	public static final String TRANSACTION_DATE = "transaction_date";
	public static final String TRANSACTION_NAME = "transaction_name";
	public static final String TRANSACTION_AMOUNT = "transaction_amount";
	
	
	/**
	 * Dates are stored as text with minute precision and read back with the same pattern, so a
	 * time of 14:05:37 comes back as 14:05:00. Changing the pattern makes existing rows
	 * unparsable, and stringToDate then returns null for them.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	
	private long id;
	private long idCategory;
	private Date transactionDate;
	private String transactionName;
	private float transactionAmount;
	
	/**
	 * An id of -1 marks an object that is not yet stored. A successful insert never returns -1, so
	 * update and delete on such an object find no row and return false.
	 */
	public Transaction(){
		id = -1;
	}
	
	/**
	 * Copies field by field. The Date is the same object as in old, because getTransactionDate
	 * returns the field itself, so mutating it affects both objects.
	 */
	public Transaction(Transaction old){
		id = old.getId();
		idCategory = old.getIdCategory();
		transactionDate = old.getTransactionDate();
		transactionName = old.getTransactionName();
		transactionAmount = old.getTransactionAmount();
	}
	
	/**
	 * Inserts a new row and fills this object only when the insert returns a row id. On failure
	 * (-1) the fields keep their previous values and false is returned. The object's current
	 * fields are not used, and any id it held is replaced.
	 */
	public boolean create(long idCategory, Date transactionDate, String transactionName, float transactionAmount){
		boolean succeeded = false;
		DatabaseInterface db = DatabaseInterface.getInstance();
		ContentValues vals = new ContentValues();
	    vals.put(ID_CATEGORY, idCategory);
	    vals.put(TRANSACTION_DATE, dateToString(transactionDate));
	    vals.put(TRANSACTION_NAME, transactionName);
	    vals.put(TRANSACTION_AMOUNT, transactionAmount);
	    
	    long val = db.getDatabase().insert(TABLE_NAME, null, vals);
	    if (val != -1){
	    	// insert successful, so update current fields
	    	this.id = val;
	    	this.idCategory = idCategory;
	    	this.transactionDate = transactionDate;
	    	this.transactionName = transactionName;
	    	this.transactionAmount = transactionAmount;
	    	
	    	succeeded = true;
	    }
		return succeeded;
	}
	
	/**
	 * Looks up the row with the given id and overwrites the fields only when a row is found;
	 * otherwise they stay as they were and false is returned. The cursor is closed in both
	 * branches.
	 */
	public boolean read(long id){
		boolean succeeded = false;
		DatabaseInterface db = DatabaseInterface.getInstance();
		Cursor c = db.getDatabase().query(
				 Transaction.TABLE_NAME,
			     Transaction.getAllColumns(),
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
            Log.d(TAG,"Couldn't find id=" + id + " in the Transactions");
            c.close();
        }
		return succeeded;
	}
	
	/**
	 *  Read a DB query from a cursor. Note that this does not close the cursor.
	 * @param cursor A database cursor at the current row of reading.
	 */
	public void readFromCursor(Cursor cursor){
		// The cursor must contain every column from getAllColumns, as the query in read produces.
		this.id = cursor.getLong(cursor.getColumnIndex(Transaction.ID));
		this.idCategory = cursor.getLong(cursor.getColumnIndex(Transaction.ID_CATEGORY));
		String isoDate = cursor.getString(cursor.getColumnIndex(Transaction.TRANSACTION_DATE));
		// Stored text that does not match DATE_FORMAT leaves the date null rather than throwing.
		this.transactionDate = Transaction.stringToDate(isoDate);
		this.transactionName = cursor.getString(cursor.getColumnIndex(Transaction.TRANSACTION_NAME));
		this.transactionAmount = cursor.getFloat(cursor.getColumnIndex(Transaction.TRANSACTION_AMOUNT));
	
	}
	
	/**
	 * Writes all four non-id fields over the row with this object's id. The existence check runs
	 * first, so an unsaved object (id -1) returns false without touching the table. Returns true
	 * only when the update reports at least one changed row.
	 */
	public boolean update(){
		boolean succeeded = false;
		DatabaseInterface db = DatabaseInterface.getInstance();
		if (!db.exists(TABLE_NAME, ID, Long.toString(this.id))) {
			Log.d(TAG, "Tried to update a nonexistent id = id");
		}
		else{
			ContentValues vals = new ContentValues();
		    vals.put(ID_CATEGORY, idCategory);
		    vals.put(TRANSACTION_DATE, dateToString(transactionDate));
		    vals.put(TRANSACTION_NAME, transactionName);
		    vals.put(TRANSACTION_AMOUNT, transactionAmount);
		    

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
	 * Returns true whenever the row existed before the call, without checking the delete's row
	 * count. The object's fields, id included, stay unchanged afterwards.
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
	
	
	public Date getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
	public String getTransactionName() {
		return transactionName;
	}
	public void setTransactionName(String transactionName) {
		this.transactionName = transactionName;
	}
	public float getTransactionAmount() {
		return transactionAmount;
	}
	public void setTransactionAmount(float transactionAmount) {
		this.transactionAmount = transactionAmount;
	}
	
	public void setId(long id){
		this.id = id;
	}
	
	public long getId(){
		return id;
	}
	
	public void setIdCategory(long idCategory){
		this.idCategory = idCategory;
	}
	
	public long getIdCategory(){
		return idCategory;
	}
	
	public static String dateToString(Date date){
		// Locale.US keeps the digits ASCII whatever the device locale, so stored text stays
		// parsable by stringToDate. A new formatter on each call means no formatter instance is
		// shared between callers.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		return sdf.format(date);
	}
	
	/**
	 * Returns null instead of throwing when the text does not match DATE_FORMAT, so callers must
	 * handle a null date.
	 */
	public static Date stringToDate(String date){
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		Date toReturn = null;
		try {
			toReturn = sdf.parse(date);
		} catch (ParseException e) {
			Log.d(TAG,"Error parsing date="+date);
		}
		return toReturn;
	}
	
	/**
	 * Builds a new array on each call, so a caller that changes it does not affect later queries.
	 */
	public static String[] getAllColumns(){
		final String[] cols = {
				 Transaction.ID, 
				 Transaction.ID_CATEGORY, 
				 Transaction.TRANSACTION_DATE,
				 Transaction.TRANSACTION_NAME,
				 Transaction.TRANSACTION_AMOUNT
			};
		return cols;
	}

	@Override
	public String toString() {
		// The date is printed through Date.toString, not through DATE_FORMAT.
		return "Transaction [id=" + id + ", idCategory=" + idCategory
				+ ", transactionDate=" + transactionDate + ", transactionName="
				+ transactionName + ", transactionAmount=" + transactionAmount + "]";
	}

	public String getLocalizedDate() {
		return LocalizationInterface.getLocalizedDate(transactionDate);
	}
	
	
}
