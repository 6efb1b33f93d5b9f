/*
 * A radio button that keeps its button drawable away from the parent class and paints it itself.
 * The drawable is centered horizontally and placed a fixed margin above the bottom edge.
 */
package ch.rentatro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class TabButton extends FontRadioButton {
	
    private Drawable buttonDrawable;

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    @Override
    public void setButtonDrawable(Drawable d) {
        // The drawable is only stored, not passed to super, so onDraw is the one place it is
        // painted.
        buttonDrawable = d;
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buttonDrawable != null) {
            // Copying the view's drawable state lets the icon follow the checked and pressed
            // states.
            buttonDrawable.setState(getDrawableState());
        	int height = buttonDrawable.getIntrinsicHeight();
        	int width = buttonDrawable.getIntrinsicWidth();
    		DisplayMetrics metrics = getResources().getDisplayMetrics();
            // 22 dp: 240 dpi gives 33 px, and 320 dpi gives 44 px.
            int buttonMargin = (int) (22 * metrics.density);
            // For example, a 100 px wide view and a 40 px drawable give left = 30.
            int left = (getWidth() - width) / 2;
            int top = getHeight() - height - buttonMargin;
            buttonDrawable.setBounds(left, top, left + width, top + height);
            buttonDrawable.draw(canvas);
        }
    }

}
