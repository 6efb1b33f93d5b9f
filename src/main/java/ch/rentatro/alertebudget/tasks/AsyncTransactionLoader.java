/*
 * Loads one category type's names and flags, plus each requested month's transactions and total,
 * off the UI thread and hands the bundle to a listener. doInBackground reads a single InputData
 * and fills the category maps keyed by category id. It then builds one MonthSummary per Calendar,
 * in input order. onPostExecute passes the finished OutputData to the listener given at
 * construction.
 */
package ch.rentatro.alertebudget.tasks;

import android.os.AsyncTask;

import ch.rentatro.alertebudget.adapters.TransactionsAdapter;
import ch.rentatro.alertebudget.interfaces.CategoriesInterface;
import ch.rentatro.alertebudget.interfaces.TransactionInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Transaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AsyncTransactionLoader extends AsyncTask<AsyncTransactionLoader.InputData, Void, AsyncTransactionLoader.OutputData> {

    public static interface LoaderListener {
        void onLoadedData(OutputData data);
    }

    public static class InputData {
        public long typeId;
        public ArrayList<Calendar> months;
    }

    public static class OutputData {
        public ArrayList<TransactionsAdapter.MonthSummary> months;
        public HashMap<Long, String> categoryNames;
        public HashMap<Long, Boolean> editableCategories;
        public HashMap<Long, Boolean> recurringCategories;
    }

    private LoaderListener listener;

    public AsyncTransactionLoader(LoaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected OutputData doInBackground(InputData... params) {
        // Only the first argument is read; calling execute with no arguments makes params empty,
        // and this index throws.
        InputData input = params[0];
        OutputData output = new OutputData();
        // All four collections are created before any loading, so the listener always receives
        // non-null containers even when nothing is found.
        output.months = new ArrayList<TransactionsAdapter.MonthSummary>();
        output.categoryNames = new HashMap<Long, String>();
        output.editableCategories = new HashMap<Long, Boolean>();
        output.recurringCategories = new HashMap<Long, Boolean>();

        ArrayList<Category> categories = CategoriesInterface.loadCategoriesByType(input.typeId);
        // A null category list leaves the three maps empty instead of failing; months are still
        // loaded.
        if(categories != null){
            for(Category cat : categories) {
                output.categoryNames.put(cat.getId(), cat.getName());
                output.editableCategories.put(cat.getId(), cat.getEditable());
                output.recurringCategories.put(cat.getId(), cat.getRecurring());
            }
        }

        // input.months must be non-null; output.months follows its order, so index i of the result
        // belongs to month i of the input.
        for (Calendar cal : input.months) {
            List<Transaction> allTransactions = TransactionInterface.loadMonthlyTransactionsByType(cal, input.typeId);
            float total = TransactionInterface.getMonthlyTotal(input.typeId, cal);

            output.months.add(new TransactionsAdapter.MonthSummary(cal, total, allTransactions));
        }
        return output;
    }

    @Override
    protected void onPostExecute(OutputData result) {
        // AsyncTask calls this on the UI thread, so the listener may touch views; it must not be
        // null.
        listener.onLoadedData(result);
    }
}
