package ch.rentatro.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import ch.rentatro.alertebudget.R;

import java.util.ArrayList;

/**
 * View Pager with a tab group included below to make navigation easier. 
 *
 */
public class TabFragmentPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

	ArrayList<RadioButton> tabs = new ArrayList<RadioButton>();

	ViewPager pager;
	private TabFragmentAdapter adapter;
	RadioGroup tabGroup;

	int checkedTabIndex;
	int visibleTabIndex;

	Context context;
	FragmentActivity activity;
	FragmentManager fm;

	public TabFragmentPager(Context context) {
		this(context, null);
	}

	public TabFragmentPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The context must be a FragmentActivity, or this cast throws.
		this.activity = (FragmentActivity) context;
		this.fm = activity.getSupportFragmentManager();

		inflateLayout();

		adapter = new TabFragmentAdapter(fm);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		tabGroup = (RadioGroup) findViewById(R.id.tab_group);
	}

	public void notifyDataSetChange() {
		adapter.notifyDataSetChanged();
	}

	private void inflateLayout() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.tab_fragment_pager, this);
	}

	/**
	 * @param backgroundResourceId the id of the drawable resource to use in the tab
	 * @param labelResourceId the id of the string resource to use in the tab
	 */
	public void addTab(Fragment fragment, int backgroundResourceId, int labelResourceId) {
		// The fragment and its button are added together, so pager page i matches tabs entry i.
		adapter.add(fragment);
		notifyDataSetChange();

		addTabRadioButton(backgroundResourceId, labelResourceId);
	}

	/**
	 * @param iconResourceId the id of the drawable resource to use in the tab
	 * @param labelResourceId the id of the string resource to use in the tab
	 */
	private void addTabRadioButton(int iconResourceId, int labelResourceId) {
		LayoutInflater inflater = LayoutInflater.from(context);

		RadioButton button = (RadioButton) inflater.inflate(R.layout.tab_portrait_image, tabGroup, false);
		button.setButtonDrawable(iconResourceId);
		button.setText(labelResourceId);
		
		// the first added tab is selected by default
		if (tabs.size() < 1) {
			tabGroup.addView(button);
			button.setChecked(true);
			checkedTabIndex = 0;
			visibleTabIndex = 0;
			tabGroup.setOnCheckedChangeListener(tabListener);
		} else {
			tabGroup.addView(button);
		}

		tabs.add(button);
	}

	private RadioGroup.OnCheckedChangeListener tabListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

			// find [checkedTab]
			for (RadioButton tab : tabs) {
				// Matches the checked id against button ids. If none matches, checkedTabIndex
				// keeps its previous value.
				if (tab.getId() == checkedId) {
					checkedTabIndex = tabs.indexOf(tab);
				}
			}

			// Skipped when the page already shows this tab, which breaks the loop with
			// onPageSelected: that method checks the tab after updating visibleTabIndex, so this
			// listener then sees equal indexes.
			if (checkedTabIndex != visibleTabIndex) {
				pager.setCurrentItem(checkedTabIndex);
			}
		}
	};
	
	/**
	 * Use this class to register a listener to be notified when tab changes.
	 * Call {@link #getCurrentItem()} to get the currently active fragment.
	 */
	public static abstract class OnTabChangeListener {
		public abstract void onTabChange(Fragment newTab);
	}
	
	/**
	 * Listener used for external classes to be notified and get the currently
	 * active {@link Fragment}
	 */
	private OnTabChangeListener tabChangeListener;
	
	private void onTabChange() {
		if (tabChangeListener != null) {
			// trigger listener
			tabChangeListener.onTabChange(getCurrentItem());
		}
	}
	
	/**
	 * @return the currently visible tab {@link Fragment}
	 */
	public Fragment getCurrentItem() {
		// Returns null when no tab has been added, because getItem rejects out-of-range indexes.
		return adapter.getItem(visibleTabIndex);
	}
	
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		tabChangeListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Updated before the tab is checked, so the tab listener sees matching indexes and does
		// not scroll again.
		visibleTabIndex = position;

		if (visibleTabIndex != checkedTabIndex) {
			tabs.get(position).setChecked(true);
		}
		
		// Notifies the listener for every page selection, whether it comes from a swipe or a tab
		// tap.
		onTabChange();
	}

	/**
	 * Custom {@link FragmentStatePagerAdapter} which keeps its fragments in an
	 * ArrayList.
	 * 
	 */
	public static class TabFragmentAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// An out-of-range index returns null instead of throwing.
			if (index >= 0 && index < fragments.size()) {
				return fragments.get(index);
			}
			return null;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		public void add(Fragment fragment) {
			fragments.add(fragment);
		}
	}
}
