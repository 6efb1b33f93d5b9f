/*
 * Compound view that inflates a single text view and sets it from two custom XML attributes, the
 * text and an all-caps flag. The constructor inflates before reading attributes, so setText
 * already has its target when the initial text arrives.
 */
package ch.rentatro.alertebudget.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ch.rentatro.alertebudget.R;
import ch.rentatro.views.FontView;

public class Subtitle extends FrameLayout{

    Context context;
    boolean allCaps = false;
    FontView subtitleText;

    public Subtitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
        setAttributes(attrs);
    }

    private void inflateLayout(){
        LayoutInflater.from(context).inflate(R.layout.subtitle, this);
        subtitleText = (FontView) findViewById(R.id.text);
    }

    private void setAttributes(AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Subtitle);
        // Read before setText runs, so the XML text is uppercased too when the flag is set.
        allCaps = a.getBoolean(R.styleable.Subtitle_subtitle_allCaps, false);
        String attr = a.getString(R.styleable.Subtitle_subtitle_text);
        setText(attr);
        a.recycle();
    }

    public void setText(String subtitle){
        // Without an inflated text view the call does nothing; a null subtitle skips the
        // uppercasing and is passed on as null.
        if(subtitleText != null){
            String caps;
            if(allCaps && subtitle != null){
                caps = subtitle.toUpperCase();
            } else {
                caps = subtitle;
            }
            subtitleText.setText(caps);
        }
    }
}
