/*
 * Gauge of how much of the revenues the expenses use: a progress bar filled by expenses/revenues,
 * a marker at that fraction of the width, and a label showing revenues minus expenses placed
 * beside it. The width starts as the screen width minus twice situation_padding and is replaced by
 * the real width in onSizeChanged. refreshView does nothing while the width is 0. setExpenses and
 * setRevenues each store a value and refresh; revenues also update the left-hand income text,
 * while the right-hand text stays at formatted zero.
 */
package ch.rentatro.alertebudget.ui.graphing;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.views.FontView;

public class SliderGraph extends RelativeLayout {

    ProgressBar progress;
    View indicator;
    FontView indicatorLabel;
    FontView incomeText;
    Context context;

    /**
     * The defaults give a ratio of 0 until real figures arrive; every position uses expenses /
     * revenues.
     */
    float expenses = 0, revenues = 100;
    /**
     * The width in pixels used for all positions; 0 means unknown and blocks refreshView.
     */
    private int parentWidth = 0;

    public SliderGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        forceLayoutWidth();//estimate the width from the screen until the view gets its real size
        refreshView();
    }

    /**
     * The estimate lets the constructor's first refreshView place the marker and label before any
     * layout pass.
     */
    private void forceLayoutWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        parentWidth = (int) (windowWidth(display) - context.getResources().getDimension(R.dimen.situation_padding) * 2f);
    }

    private int windowWidth(Display display){
        return display.getWidth(); // deprecated
    }

    private void inflateLayout(){
        LayoutInflater.from(context).inflate(R.layout.slider_graph, this);
        progress = (ProgressBar) findViewById(R.id.slider);
        indicatorLabel = (FontView) findViewById(R.id.indicator_label);
        indicator = findViewById(R.id.indicator);
        incomeText = (FontView) findViewById(R.id.left_side);
        ((TextView) findViewById(R.id.right_side)).setText(LocalizationInterface.formatCurrencyFloat(0f));
    }

    public void setExpenses(float expenses){
        this.expenses = expenses;
        refreshView();
    }

    public void setRevenues(float revenues){
        this.revenues = revenues;
        incomeText.setText(LocalizationInterface.formatCurrencyFloat(revenues));
        refreshView();
    }

    /**
     * Returns false, with nothing updated, while the width is still 0.
     */
    public boolean refreshView(){
        boolean refreshed;
        if(parentWidth != 0) {
            // The difference can be negative when expenses exceed revenues.
            indicatorLabel.setText(LocalizationInterface.formatCurrencyFloat(revenues - expenses));
            refreshProgressBar();
            int graphWidth = parentWidth;
            int indicatorWidth = (int) context.getResources().getDimension(R.dimen.slider_indicator_width);
            refreshIndicator(graphWidth, indicatorWidth);
            refreshIndicatorLabel(graphWidth, indicatorWidth);
            refreshed = true;
        } else {
            refreshed = false;
        }
        return refreshed;
    }

    private void refreshIndicatorLabel(int graphWidth, int indicatorWidth){
        RelativeLayout.LayoutParams indicatorLabelLp = (RelativeLayout.LayoutParams) indicatorLabel.getLayoutParams();
        float labelMargin;
        // Beyond the midpoint the label is anchored to the right edge so it extends leftward from
        // the marker, where there is more room. With graphWidth 1000, indicatorWidth 20 and ratio
        // 0.75, the right margin is 0.25 × 1000 − 10 = 240; with ratio 0.3 the else branch gives a
        // left margin of 300 − 10 = 290.
        if(expenses / revenues > 0.5f){
            labelMargin = (1f - expenses / revenues) * graphWidth - indicatorWidth / 2f;
            labelMargin = Math.max(labelMargin, 0);
            // Clamped to 0 through graphWidth − indicatorWidth, so the label's anchored edge never
            // passes either end of the bar.
            labelMargin = Math.min(labelMargin, graphWidth - indicatorWidth);
            indicatorLabelLp.leftMargin = 0;
            indicatorLabelLp.rightMargin = (int) labelMargin;
            // addRule with 0 clears a rule and TRUE sets it. One edge is cleared and the other is
            // set, so the label is never aligned to both edges.
            indicatorLabelLp.addRule(ALIGN_PARENT_LEFT, 0);
            indicatorLabelLp.addRule(ALIGN_PARENT_RIGHT, TRUE);
        } else {
            labelMargin = expenses / revenues * graphWidth - indicatorWidth / 2f;
            labelMargin = Math.max(labelMargin, 0);
            indicatorLabelLp.leftMargin = (int) Math.min(labelMargin, graphWidth - indicatorWidth);
            indicatorLabelLp.rightMargin = 0;
            indicatorLabelLp.addRule(ALIGN_PARENT_LEFT, TRUE);
            indicatorLabelLp.addRule(ALIGN_PARENT_RIGHT, 0);
        }
        Log.d(getClass().getSimpleName(), "indicator =>  expenses: "+expenses+" revenue: "+revenues);
        indicatorLabel.setLayoutParams(indicatorLabelLp);
    }

    private void refreshIndicator(int graphWidth, int indicatorWidth){
        RelativeLayout.LayoutParams indicatorLp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
        // Centres the marker on the ratio point: ratio 0.3 with widths 1000 and 20 gives 290. The
        // clamps keep it inside the bar, so ratio 1.2 gives 1190, which is cut to 980. With
        // revenues 0 and positive expenses the ratio is Infinity; the int cast turns that into
        // Integer.MAX_VALUE, which the clamp pins to the right edge.
        float indicatorLeftMargin = (int) (expenses / revenues * graphWidth - indicatorWidth / 2f);
        indicatorLeftMargin = Math.max(indicatorLeftMargin, 0);
        indicatorLp.leftMargin = (int) Math.min(indicatorLeftMargin, graphWidth - indicatorWidth);
        indicator.setLayoutParams(indicatorLp);
    }

    private void refreshProgressBar(){
        // Posting runs the update after the current message on this thread's looper, and the ratio
        // is read at that moment, so it uses the latest expenses and revenues. new Handler() needs
        // a looper on the calling thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The fill is the ratio times the bar's maximum, truncated to an int: with a
                // maximum of 100 and a ratio of 0.756, it is 75.
                progress.setProgress((int) (progress.getMax() * (expenses / revenues)));
            }
        });
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    public String toString() {
        // Reports the two stored figures, for example in log output.
        return "Expenses="+expenses+", Income="+revenues;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-width passes are ignored, and a refresh happens only when the real width differs
        // from the stored one, including the screen estimate.
        if (w > 0) {
            if(parentWidth != w) {
                parentWidth = w;
                refreshView();
            }
        }
    }
}
