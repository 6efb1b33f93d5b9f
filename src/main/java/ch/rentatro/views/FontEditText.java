/*
 * EditText whose typeface comes from the font attribute of the FontView styleable: both
 * constructors read it from the XML attributes and hand the value to TypefaceFactory, and setFont
 * lets code change it later.
 */
package ch.rentatro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import ch.rentatro.alertebudget.R;

/**
 * Just like FontView but applied to an existing EditText widget
 */
public class FontEditText extends EditText {

	Context context;

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getAttributes(attrs);
	}

	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		getAttributes(attrs);
	}

	private void getAttributes(AttributeSet attributeSet) {
		TypedArray a = context.obtainStyledAttributes(attributeSet,
				R.styleable.FontView);

		// A missing attribute gives 0, which still goes through TypefaceFactory.
		final int font = a.getInt(R.styleable.FontView_font, 0);
		setFont(font);

		// Returns the TypedArray to the framework; it must not be used after this call.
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
