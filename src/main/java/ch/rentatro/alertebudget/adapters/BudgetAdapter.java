/*
 * Shows a year of monthly income and expense totals as list rows, and tapping a month expands it
 * in place into a header, one row per category with a positive total that month, and a total row.
 * The list state is the months list (twelve summaries indexed by Calendar.MONTH), the categories
 * of the expanded month, and the selected year, month and category. refreshData and
 * refreshCategoryData copy that state into an InputData, run loadMonths and loadCategories in an
 * AsyncTask background thread, and write the results back on the UI thread before
 * notifyDataSetChanged. getCount, getItem and getItemViewType all work out the expanded layout
 * from the same month index and category count, so they must stay in step.
 */
package ch.rentatro.alertebudget.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.interfaces.CategoriesInterface;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.interfaces.TransactionInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.views.FontView;
import ch.rentatro.views.TypefaceFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BudgetAdapter extends BaseAdapter implements Serializable {

    private static final int VIEW_TYPE_MONTH_TOTAL = 0;
    private static final int VIEW_TYPE_EXPANDED_HEADER = 1;
    private static final int VIEW_TYPE_EXPANDED_TRANSACTION = 2;
    private static final int VIEW_TYPE_EXPANDED_TOTAL = 3;

    /**
     * Excluded from the serialized form because an Android Context is not Serializable.
     */
    private transient Context context;
    /**
     * Twelve summaries from loadMonths whose index matches Calendar.MONTH; the row mapping uses
     * the expanded month's Calendar.MONTH directly as an index into this list.
     */
    private ArrayList<MonthSummary> months;
    private Category selectedCategory;
    /**
     * Starts as the current date; only its YEAR field is read in this class, by setMonth, setYear
     * and loadMonths.
     */
    private Calendar year;
    /**
     * Per-category totals for the expanded month, or null when no month is expanded, a category
     * filter is set or no category had a positive total.
     */
    private ArrayList<CategoryTotal> categories;
    /**
     * When non-null, its Calendar.MONTH (0 to 11) is the position of the expanded month's header
     * row, since every row before it is one plain month.
     */
    private Calendar expandedMonth;

    public BudgetAdapter(Context context) {
        this.context = context;
        this.year = Calendar.getInstance();

        selectedCategory = null;
        expandedMonth = null;
    }

    @Override
    public int getCount() {
        // Each month is one row; an expanded month adds one row per category plus a total row, and
        // its own row becomes the header. Example: 12 months with 3 categories give 16 rows.
        int count = 0;
        if (months != null)
            count += months.size();
        if (categories != null)
            count += categories.size()+1;
        return count;
    }

    @Override
    public Object getItem(int position) {
        int month = -1;
        if (expandedMonth != null)
            month = expandedMonth.get(Calendar.MONTH);
        // Example with March expanded (month 2) and 3 categories: positions 0 to 2 give months 0
        // to 2 (2 is the header), 3 to 5 give categories 0 to 2, 6 gives months.get(2) again for
        // the total row, and 7 to 15 give months.get(position - 4), that is months 3 to 11.
        return position>month && month!=-1 && categories!=null?(position<=(categories.size()+month)?categories.get(position-month-1):(position==(categories.size()+month+1)?months.get(month):months.get(position-categories.size()-1))):months.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only plain month rows can be tapped, and only while no category filter is set, because
        // expanding lists all categories.
        return getItemViewType(position) == VIEW_TYPE_MONTH_TOTAL && selectedCategory == null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View toReturn = convertView;

        ViewHolder holder;
        // One layout and one holder serve all four row types; each binding method sets the texts
        // its row type shows.
        if (convertView == null) {
            toReturn = LayoutInflater.from(context).inflate(R.layout.list_item_budget, parent, false);
            holder = new ViewHolder();
            holder.monthText = (FontView)toReturn.findViewById(R.id.month);
            holder.incomeText = (FontView)toReturn.findViewById(R.id.income);
            holder.expenseText = (FontView)toReturn.findViewById(R.id.expenses);
            holder.totalText = (FontView)toReturn.findViewById(R.id.total);
            toReturn.setTag(holder);
        } else {
            holder = (ViewHolder)toReturn.getTag();
        }

        switch (getItemViewType(position)) {
            case VIEW_TYPE_MONTH_TOTAL:
                // isEnabled decides whether this row gets the click listener that expands it.
                toReturn = getMonthTotalView(isEnabled(position), (MonthSummary)getItem(position), toReturn, holder);
                break;
            case VIEW_TYPE_EXPANDED_HEADER:
                toReturn = getExpandedHeaderView((MonthSummary)getItem(position), toReturn, holder);
                break;
            case VIEW_TYPE_EXPANDED_TRANSACTION:
                toReturn = getExpandedTransactionView((CategoryTotal)getItem(position), toReturn, holder);
                break;
            case VIEW_TYPE_EXPANDED_TOTAL:
                toReturn = getExpandedTotalView((MonthSummary)getItem(position), toReturn, holder);
                break;
        }

        return toReturn;
    }

    private  View getMonthTotalView(boolean enabled, MonthSummary summary, View toReturn, ViewHolder holder) {
        // %tB prints the full month name in the default locale.
        holder.monthText.setText(String.format(Locale.getDefault(), "%tB", summary.month));
        // The click listener reads this Calendar back through the holder to know which month to
        // expand.
        holder.monthText.setTag(summary.month);
        holder.incomeText.setText(LocalizationInterface.formatCurrencyFloat(summary.incomeTotal));
        holder.expenseText.setText(LocalizationInterface.formatCurrencyFloat(summary.expenseTotal));
        // Example: income 500 and expenses 650 give -150, shown in dark red; a total of exactly
        // zero is shown in green.
        float total = summary.incomeTotal - summary.expenseTotal;
        holder.totalText.setText(LocalizationInterface.formatCurrencyFloat(total));
        if (total >= 0)
            holder.totalText.setTextColor(context.getResources().getColor(R.color.dark_green));
        else
            holder.totalText.setTextColor(context.getResources().getColor(R.color.dark_red));

        if (enabled)
        {
            toReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row view carries the holder as its tag, set in getView.
                    ViewHolder holder = (ViewHolder) v.getTag();
                    Calendar month = (Calendar) holder.monthText.getTag();
                    // setMonth keeps the summary's own Calendar rather than a copy, so that
                    // object's YEAR is also overwritten with the adapter's year.
                    setMonth(month);
                    // Only the category list is reloaded; the month totals stay as they are.
                    refreshCategoryData(null);
                }
            });
        }
        else
        {
            // A recycled row drops the listener of the enabled row it was
            toReturn.setOnClickListener(null);
        }

        return toReturn;
    }

    private View getExpandedHeaderView(MonthSummary summary, View toReturn, ViewHolder holder) {
        holder.monthText.setText(String.format(Locale.getDefault(), "%tB", summary.month));
        // The header shows only the month name in TypefaceFactory style 1; the amount columns are
        // blanked because a recycled view may still hold another row's amounts.
        holder.monthText.setTypeface(TypefaceFactory.getTypeface(context, 1));
        holder.incomeText.setText("");
        holder.expenseText.setText("");
        holder.totalText.setText("");
        toReturn.setBackgroundColor(context.getResources().getColor(R.color.white));
        return toReturn;
    }

    private View getExpandedTransactionView(CategoryTotal categoryTotal, View toReturn, ViewHolder holder) {
        holder.monthText.setText(categoryTotal.category.getName());
        // revenues are income, anything else is an expense
        if (categoryTotal.category.getTypeId() == Type.REVENUE)
        {
            holder.incomeText.setText(LocalizationInterface.formatCurrencyFloat(categoryTotal.total));
            holder.expenseText.setText("");
        }
        else
        {
            holder.incomeText.setText("");
            holder.expenseText.setText(LocalizationInterface.formatCurrencyFloat(categoryTotal.total));
        }
        holder.totalText.setText("");
        // Category rows get a grey background that sets them apart from the white header and total
        // rows.
        toReturn.setBackgroundColor(context.getResources().getColor(R.color.grey_80));
        return toReturn;
    }

    private View getExpandedTotalView(MonthSummary summary, View toReturn, ViewHolder holder) {
        // The total row repeats the expanded month's summary, the same figures its collapsed month
        // row shows.
        holder.monthText.setText("Total:");
        holder.monthText.setTypeface(TypefaceFactory.getTypeface(context, 1));
        holder.incomeText.setText(LocalizationInterface.formatCurrencyFloat(summary.incomeTotal));
        holder.expenseText.setText(LocalizationInterface.formatCurrencyFloat(summary.expenseTotal));
        float total = summary.incomeTotal - summary.expenseTotal;
        holder.totalText.setText(LocalizationInterface.formatCurrencyFloat(total));
        if (total >= 0)
            holder.totalText.setTextColor(context.getResources().getColor(R.color.dark_green));
        else
            holder.totalText.setTextColor(context.getResources().getColor(R.color.dark_red));
        toReturn.setBackgroundColor(context.getResources().getColor(R.color.white));
        return toReturn;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_MONTH_TOTAL;
        int month = -1;
        if (expandedMonth != null)
            month = expandedMonth.get(Calendar.MONTH);
        // Positions before the expanded month, and every position when nothing is expanded or
        // categories is null, stay month rows; positions after the total row are month rows again.
        if (position>=month && month!=-1 && categories!=null)
        {
            if (position == month)
                viewType = VIEW_TYPE_EXPANDED_HEADER;
            else if (position<=(categories.size()+month))
                viewType = VIEW_TYPE_EXPANDED_TRANSACTION;
            else if (position==(categories.size()+month+1))
                viewType = VIEW_TYPE_EXPANDED_TOTAL;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Four types: month row, expanded header, category row and expanded total.
        return 4;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Stores the given Calendar itself and moves it into the adapter's year, so the caller's
     * object changes too. It does not reload; the caller refreshes afterwards, as the click
     * listener does with refreshCategoryData.
     */
    public void setMonth(Calendar month) {
        this.expandedMonth = month;
        if (year!=null)
            this.expandedMonth.set(Calendar.YEAR, year.get(Calendar.YEAR));
    }

    public Calendar getMonth() {
        return expandedMonth;
    }

    /**
     * A category filters loadMonths to that category and makes loadCategories return null, so no
     * month can expand; it takes effect on the next refresh.
     */
    public void setCategory(Category toLoad) {
        selectedCategory = toLoad;
    }

    public Category getCategory() {
        return selectedCategory;
    }

    /**
     * Also moves the expanded month into the new year so that its category totals match; data is
     * reloaded only when a refresh is called.
     */
    public void setYear(Calendar year) {
        this.year = year;
        if (expandedMonth!=null)
            expandedMonth.set(Calendar.YEAR, year.get(Calendar.YEAR));
    }

    public Calendar getYear() {
        return year;
    }

    public void refreshData(OnRefreshCompleteListener listener)
    {
        // The input is taken on the calling thread before the task starts, and the background
        // thread only reads it.
        InputData input = getInputData();
        // Loads both the month summaries and the expanded month's categories, then hands them to
        // retrieveData.
        AsyncBudgetLoader loader = new AsyncBudgetLoader(listener);
        loader.execute(input);
    }

    public void refreshCategoryData(OnRefreshCompleteListener listener)
    {
        InputData input = getInputData();
        // Reloads only the categories, as needed when a month row is expanded.
        AsyncCategoryLoader loader = new AsyncCategoryLoader(listener);
        loader.execute(input);
    }

    private InputData getInputData()
    {
        // Holds references to the adapter's own Calendar and Category objects rather than copies,
        // so changes made to those objects during a load affect that load.
        InputData input = new InputData();
        input.category = selectedCategory;
        input.month = expandedMonth;
        input.year = year;
        return input;
    }

    public void retrieveData(OutputData output)
    {
        // Both lists are replaced together, so the row count and the row mapping change in one
        // step before the list redraws.
        categories = output.categories;
        months = output.months;
        notifyDataSetChanged();
    }

    /**
     * Neither setMonths nor setCategories notifies the list; notifyDataSetChanged must follow.
     */
    public void setMonths(ArrayList<MonthSummary> months)
    {
        this.months = months;
    }

    public void setCategories(ArrayList<CategoryTotal> categories)
    {
        this.categories = categories;
    }

    /**
     * Builds twelve summaries starting with January, so each index equals Calendar.MONTH. With a
     * category, only the side matching its type is filled. Without one, income and
     * expenses are both summed.
     */
    public static ArrayList<MonthSummary> loadMonths(Calendar year, Category category)
    {
        ArrayList<MonthSummary> monthSummaries = new ArrayList<>();
        // A single working Calendar moves forward one month per step from January of the given
        // year; each summary gets a clone, so later steps leave it unchanged.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.MONTH, Calendar.JANUARY);
        month.set(Calendar.YEAR, year.get(Calendar.YEAR));
        for (int i = 0; i<12; i++)
        {
            float incomeTotal = 0;
            float expenseTotal = 0;
            if (category != null)
            {
                if (category.getTypeId() == Type.REVENUE)
                    incomeTotal += TransactionInterface.getMonthlyTotal(category, month);
                else
                    expenseTotal += TransactionInterface.getMonthlyTotal(category, month);
            } else {
                // Without a category filter, each month sums all revenue and all expense
                // transactions by type.
                incomeTotal += TransactionInterface.getMonthlyTotal(Type.REVENUE, month);
                expenseTotal += TransactionInterface.getMonthlyTotal(Type.EXPENSE, month);
            }
            MonthSummary summary = new MonthSummary((Calendar)month.clone(), expenseTotal, incomeTotal);
            monthSummaries.add(summary);
            month.add(Calendar.MONTH, 1);
        }
        return monthSummaries;
    }

    public static ArrayList<CategoryTotal> loadCategories(Calendar expandedMonth, Category selectedCategory) {
        // Categories are listed only for an expanded month and never while a category filter is
        // active.
        if (expandedMonth != null && selectedCategory == null)
        {
            ArrayList<CategoryTotal> categories = new ArrayList<>();
            ArrayList<Category> allCategories = CategoriesInterface.loadAllEnabledCategories();
            for (Category category : allCategories)
            {
                float total = TransactionInterface.getMonthlyTotal(category, expandedMonth);
                // Categories with a zero total that month are left out.
                if (total > 0)
                    categories.add(new CategoryTotal(category, total));
            }
            // An empty list becomes null because getCount adds a header and a total row for any
            // non-null list, which would expand the month with no categories under it.
            if (categories.size()<=0)
                categories = null;
            return categories;
        }
        return null;
    }

    public List<MonthSummary> getMonths() {
        return months;
    }

    public List<CategoryTotal> getCategories() {
        return categories;
    }

    /**
     * Result of a full load: both lists, applied together by retrieveData.
     */
    private class OutputData {
        private ArrayList<CategoryTotal> categories;
        private ArrayList<MonthSummary> months;
    }

    /**
     * The adapter's year, expanded month and category filter at the moment a load starts.
     */
    private class InputData {
        public Category category;
        public Calendar month;
        public Calendar year;
    }

    /**
     * Loads months and categories off the UI thread; onPostExecute runs on the UI thread, so the
     * adapter's lists are replaced only there.
     */
    public class AsyncBudgetLoader extends AsyncTask<InputData, OutputData, OutputData> {

        private OnRefreshCompleteListener listener;

        public AsyncBudgetLoader(OnRefreshCompleteListener listener)
        {
            this.listener = listener;
        }

        @Override
        protected OutputData doInBackground(InputData... params) {

            // Only the first InputData is read; the refresh methods pass exactly one.
            InputData input = params[0];
            OutputData output = new OutputData();
            output.months = loadMonths(input.year, input.category);
            output.categories = loadCategories(input.month, input.category);
            return output;
        }

        @Override
        protected void onPostExecute(OutputData result) {

            retrieveData(result);
            // Runs after the adapter has been notified, so the listener sees the new rows.
            if (listener != null)
                listener.onRefreshComplete();
        }
    }

    /**
     * Reloads only the expanded month's categories and replaces the categories list on the UI
     * thread.
     */
    public class AsyncCategoryLoader extends AsyncTask<InputData, Void, ArrayList<CategoryTotal>> {

        private OnRefreshCompleteListener listener;

        public AsyncCategoryLoader(OnRefreshCompleteListener listener)
        {
            this.listener = listener;
        }

        @Override
        protected ArrayList<CategoryTotal> doInBackground(InputData... params) {
            InputData input = params[0];
            return loadCategories(input.month, input.category);
        }

        @Override
        protected void onPostExecute(ArrayList<CategoryTotal> result) {

            categories = result;
            notifyDataSetChanged();
            // The listener is null when the load was started by tapping a month row.
            if (listener != null)
                listener.onRefreshComplete();
        }
    }

    /**
     * Reloads only the month summaries for the given year and category and leaves the categories
     * list as it is.
     */
    public class AsyncMonthSummaryLoader extends AsyncTask<InputData, Void, ArrayList<MonthSummary>> {

        private OnRefreshCompleteListener listener;

        public AsyncMonthSummaryLoader(OnRefreshCompleteListener listener)
        {
            this.listener = listener;
        }

        @Override
        protected ArrayList<MonthSummary> doInBackground(InputData... params) {

            InputData input = params[0];
            return loadMonths(input.year, input.category);
        }

        @Override
        protected void onPostExecute(ArrayList<MonthSummary> result) {

            BudgetAdapter.this.months = result;
            BudgetAdapter.this.notifyDataSetChanged();
            if (listener != null)
                listener.onRefreshComplete();
        }
    }

    /**
     * One month's totals; month is that month's Calendar, used for the name and for expanding, and
     * both totals are float sums from TransactionInterface.
     */
    public static class MonthSummary implements Serializable {
        public Calendar month;
        float expenseTotal;
        float incomeTotal;

        public MonthSummary(Calendar month, float expenseTotal, float incomeTotal)
        {
            this.month = month;
            this.expenseTotal = expenseTotal;
            this.incomeTotal = incomeTotal;
        }
    }

    /**
     * One category's total for the expanded month, always positive when built by loadCategories.
     */
    public static class CategoryTotal implements Serializable {
        public Category category;
        public float total;

        public CategoryTotal(Category category, float total)
        {
            this.category = category;
            this.total = total;
        }
    }

    /**
     * Caches the four text views of list_item_budget so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        public FontView monthText;
        public FontView incomeText;
        public FontView expenseText;
        public FontView totalText;
    }

}
