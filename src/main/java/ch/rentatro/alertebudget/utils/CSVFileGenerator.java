package ch.rentatro.alertebudget.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Generate a CSV file from multidimensional array String[i][j], where the first
 * line contains the column headers
 */
public class CSVFileGenerator {
	private static final String SEPARATOR = ",";
	private Context context;
	private CSVFile file;

	public CSVFileGenerator(Context context, CSVFile file) {
		this.context = context;
		this.file = file;
	}

	/**
	 * Generate the actual CSV file based on a User values
	 * 
	 * The first row is assumed to contain header columns, so that every file
	 * has the same structure
	 * 
	 * @return the generated file, null if it couldn't be created
	 */
	public File generateFile() {
		File file = null;
		if (createFile(this.file.getValues())) {
			file = openFile();
		}

		return file;
	}

	private String generateRow(String[] columns) {
		StringBuilder row = new StringBuilder();

		for (int i = 0; i < columns.length; i++) {
			if (columns[i].length() > 0) {
				row.append("\"" + columns[i].replace("\"", "\"\"") + "\"");
			}

			if (i != (columns.length - 1)) {
				row.append(SEPARATOR);
			}
		}

		return row.toString();
	}

	/**
	 * Generate the file
	 * 
	 * @param values
	 *            the rows that should be present in the file
	 * @return true if the file was properly generated, false if something was
	 *         wrong
	 */
	private boolean createFile(String[][] values) {
		if (values == null) {
			return false;
		}

		boolean result = false;

		BufferedOutputStream fOut = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				fOut = new BufferedOutputStream(new FileOutputStream(new File(
						context.getExternalCacheDir(), file.getFileName())));
			} else {
				fOut = new BufferedOutputStream(context.openFileOutput(
						file.getFileName(), Context.MODE_PRIVATE));
			}

			for (int i = 0; i < values.length; i++) {
				// A transaction whose category was deleted has no row
				if (values[i] == null) {
					continue;
				}
				String row = generateRow(values[i]);
				// Skip first line
				if (i != 0) {
					row = "\n" + row;
				}

				fOut.write(row.getBytes());
			}

			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e2) {
				result = false;
			}
		}

		return result;
	}

	private File openFile() {
		File file;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(context.getExternalCacheDir(), this.file.getFileName());
		} else {
			file = new File(context.getFilesDir(), this.file.getFileName());
		}
		
		if (file.exists()) {
			return file;
		}

		return null;
	}
}
