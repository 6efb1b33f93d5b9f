package ch.rentatro.alertebudget.utils;

import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Transaction;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * This class defines a common interface for file that can be generated in the
 * CSV format
 */
public abstract class CSVFile {
	private String fileName;

	public CSVFile(String fileName) {
		this.fileName = fileName;
	}

	/*
	 * Accumulate the headers and the values from the children and return the
	 * result in a format that can be consumed by the CSVFileGenerator
	 */
	public String[][] getValues() {
		String[][] allValues = null;
		String[] headers = getHeaders();
		String[][] rows = getRows();

		if (headers != null && rows != null) {
			allValues = new String[rows.length + 1][headers.length];
			allValues[0] = headers;
			for (int i = 0; i < rows.length; i++) {
				allValues[i + 1] = rows[i];
			}
		}
		return allValues;
	}

	public String getFileName() {
		return this.fileName;
	}

	/* Abstract methods */
	protected abstract String[] getHeaders();

	protected abstract String[][] getRows();

	/**
	 * Simple CSV file referencing all budget entries for the application
	 */
	public static class BudgetCSVFile extends CSVFile {
		private String[] headers;
		private List<Transaction> transactions;
		private List<Category> categories;

		public BudgetCSVFile(String[] headers, List<Category> categories,
				List<Transaction> transactions) {
			super("budget.csv");
			this.headers = headers;
			this.transactions = transactions;
			this.categories = categories;
		}

		@Override
		public String[] getHeaders() {
			return headers;
		}

		private String[] generateTransaction(Transaction transaction) {
			Category category = getCategory(transaction.getIdCategory());

			// If for somereason, there is a category which doesn't exist
			// anymore
			if (category == null) {
				return null;
			}

			return new String[] {
					new SimpleDateFormat("dd-MM-yyyy").format(transaction
							.getTransactionDate()), category.getName(),
					transaction.getTransactionName(),
					LocalizationInterface.formatCurrencyWithSign(
							transaction.getTransactionAmount(),
							category.getTypeId()) };
		}

		@Override
		public String[][] getRows() {
			if (transactions == null) {
				return null;
			}

			String[][] rows = new String[transactions.size()][];

			for (int i = 0; i < transactions.size(); i++) {
				rows[i] = generateTransaction(transactions.get(i));
			}

			return rows;
		}

		/**
		 * Retrieve a category object based on its id
		 * 
		 * @param categoryId
		 *            the id of the category to retrieve
		 * @return the category, null if it couldn't be found
		 */
		private Category getCategory(long categoryId) {
			for (Category category : categories) {
				if (category.getId() == categoryId) {
					return category;
				}
			}

			return null;
		}
	}
}
