/*
 * A frame whose first added child is its own inflated layout, holding a ViewFlipper and a
 * RadioGroup. Every later child, such as the XML children of the tag, becomes a flipper page with
 * a matching radio tab, labelled by the page's tag in upper case. Pages and tabs are appended in
 * the same order, so a tab's index in the group is its page's index. Checking a tab shows that
 * page, and the sign of the index difference picks the animation pair.
 */
package ch.rentatro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import ch.rentatro.alertebudget.R;

import java.util.ArrayList;

public class TabFlipper extends FrameLayout {
    
    private ArrayList<RadioButton> tabs;
    private ArrayList<View> tabPages;

    private ViewFlipper flipper;
    private RadioGroup tabGroup;

    private boolean addedContainer = false;
	
	Context context;

	public TabFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		inflateLayout();
		setStyle();
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {

		// The inflate call in inflateLayout attaches the layout to this view through this method,
		// so it takes the first slot and sets the flag. Every call after that is treated as a tab
		// page.
		if (!addedContainer) {
			super.addView(child, params);
			addedContainer = true;
		} else {
			addTabPage(child, params);
		}
	}
	
	private void addTabPage(View tabPage, ViewGroup.LayoutParams params) {
		if (tabs == null) {
			tabs = new ArrayList<RadioButton>();
		}
		if (tabPages == null) {
			tabPages = new ArrayList<View>();
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each page must carry a String tag; it becomes the tab label, and a null tag fails at
		// toUpperCase.
		String tabName = (String) tabPage.getTag();
		// add the tab page to the flipper
		tabPages.add(tabPage);
		flipper.addView(tabPage, params);

		// add a corresponding tab
		FontRadioButton tab = (FontRadioButton) inflater.inflate(R.layout.tab_portrait_text, tabGroup, false);
		tab.setText(tabName.toUpperCase());
		tabGroup.addView(tab);
		tabs.add(tab);

		// Checking the first tab fires the group listener with target 0 while page 0 is already
		// displayed.
		if (tabs.size() == 1) {
			tab.setChecked(true);
		}
	}

    // Layout the main view
    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_flipper, this);
        
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // The first page appears without animation.
        flipper.setAnimateFirstView(false);
        
        tabGroup = (RadioGroup) findViewById(R.id.tabs);
		tabGroup.setOnCheckedChangeListener(tabGroupListener);
    }
	
    RadioGroup.OnCheckedChangeListener tabGroupListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			int displayed = flipper.getDisplayedChild();
			RadioButton selectedTab = (RadioButton) group.findViewById(checkedId);
			int target = group.indexOfChild(selectedTab);

			flipView(displayed, target);
		}
		
		private void flipView(int displayed, int target) {
			int difference = target - displayed;
			
			// For example, displayed 2 and target 0 give -2 and the "next" pair; a difference of
			// zero or more uses the "previous" pair.
			if (difference < 0) {
				flipper.setInAnimation(context, R.anim.fast_flip_in_next);
				flipper.setOutAnimation(context, R.anim.fast_flip_out_next);
			} else {
				flipper.setInAnimation(context, R.anim.fast_flip_in_previous);
				flipper.setOutAnimation(context, R.anim.fast_flip_out_previous);
			}

			flipper.setDisplayedChild(target);
		}
	};
    
    
    private void setStyle() {
    	
    }
}
