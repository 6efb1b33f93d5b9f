/*
 * Both constructors read the font attribute right after the TextView is built, so the face is set
 * as soon as the view exists; setFont can change it afterwards.
 */
package ch.rentatro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ch.rentatro.alertebudget.R;

/**
 * A TextView whose typeface is chosen with the font attribute (see TypefaceFactory)
 */
public class FontView extends TextView {

	Context context;

	public FontView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getAttributes(attrs);
	}

	public FontView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		getAttributes(attrs);
	}

	private void getAttributes(AttributeSet attributeSet) {
		TypedArray a = context.obtainStyledAttributes(attributeSet,
				R.styleable.FontView);

		// Without the attribute the value is 0, which TypefaceFactory turns into plain sans-serif.
		final int font = a.getInt(R.styleable.FontView_font, 0);
		setFont(font);

		// Recycled once the value is read, as a TypedArray must be after use.
		a.recycle();
	}

	public void setFont(int font) {
		Typeface face = TypefaceFactory.getTypeface(context, font);
		setTypeface(face);
	}

	@Override
	public void setTypeface(Typeface typeface) {
		super.setTypeface(typeface);
	}
}
