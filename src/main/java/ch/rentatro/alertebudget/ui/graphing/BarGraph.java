/*
 * Vertical view on a white background holding a list of bars and a total amount. setData formats
 * the total through LocalizationInterface and installs the given adapter on the list. loadData
 * only makes sure the adapter field is filled, reusing the list's current adapter or creating a
 * new one that it does not attach.
 */
package ch.rentatro.alertebudget.ui.graphing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.adapters.BarGraphAdapter;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.views.FontView;
import ch.rentatro.views.ProgressListView;

import java.util.Calendar;

public class BarGraph extends LinearLayout {

    Context context;
    BarGraphAdapter adapter;
    ProgressListView graphList;
    FontView totalAmount, totalLabel;

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Orientation and background are set before inflating, so the inflated children are
        // stacked vertically from the start.
        setStyle();
        inflateLayout();
    }

    private void setStyle(){
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    private void inflateLayout(){
        LayoutInflater.from(context).inflate(R.layout.bar_graph, this);
        graphList = (ProgressListView) findViewById(R.id.graph_list);
        totalAmount = (FontView) findViewById(R.id.total_amount);
    }

    public void loadData(Calendar cal, long typeId){
        // The list's adapter is cast, so it must be a BarGraphAdapter or null; null leads to a
        // fresh adapter held only in the field.
        adapter = (BarGraphAdapter) graphList.getAdapter();
        if (adapter == null){
            adapter = new BarGraphAdapter(context);
        }
    }

    /**
     * The adapter passed here goes to the list but not to the field, so getAdapter keeps returning
     * whatever loadData last stored.
     */
    public void setData(BarGraphAdapter adapter, float totalFigure){
        totalAmount.setText(LocalizationInterface.formatCurrencyFloat(totalFigure));
        graphList.setAdapter(adapter);
    }

    public ProgressListView getProgressList(){
        return graphList;
    }

    public BarGraphAdapter getAdapter(){
        return adapter;
    }

}
