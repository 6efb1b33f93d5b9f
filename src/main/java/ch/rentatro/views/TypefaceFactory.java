package ch.rentatro.views;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Gives the typeface of each value of the font attribute. Roboto is Android's own sans-serif, so
 * the system families give these faces without any font file.
 */
public class TypefaceFactory {

	/**
	 * @param font the font attribute's value: 0 roboto_rg, 1 roboto_bd_cd, 2 roboto_cd, 3 roboto_bd
	 */
	public static Typeface getTypeface(Context context, int font) {
		switch (font) {
		case 1:
			return Typeface.create("sans-serif-condensed", Typeface.BOLD);
		case 2:
			return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
		case 3:
			return Typeface.create("sans-serif", Typeface.BOLD);
		default:
			return Typeface.create("sans-serif", Typeface.NORMAL);
		}
	}
}
