/*
 * Shows the editable categories of every type in one list, with one adapter per type merged by a
 * MergeAdapter, plus a button that opens the ordering screen. loadData builds the merged adapter
 * in onCreate, before onCreateView attaches it to the list, and builds it again on every resume.
 * onActivityCreated then sets the action bar title and wires the button.
 */
package ch.rentatro.alertebudget.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.OptionsActivity;
import ch.rentatro.alertebudget.adapters.EnableCategoriesAdapter;
import ch.rentatro.alertebudget.adapters.MergeAdapter;
import ch.rentatro.alertebudget.interfaces.CategoriesInterface;
import ch.rentatro.alertebudget.interfaces.TypesInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.ui.components.ActionBar;
import ch.rentatro.views.FontButton;

import java.util.ArrayList;

/**
 * Fragment with a list of the editable categories of each type and a button to open the category ordering screen
 */
public class EnableCategoriesFragment extends Fragment
{
	public static final String TAG = "OptionsActivity";

	Context context;
	OptionsActivity activity;
	RelativeLayout frame;
	ListView list;
	/**
	 * Replaced by a new instance on each load rather than updated in place.
	 */
	MergeAdapter mergeAdapter;

	/**
	 * For the system, which restores the fragment through this constructor, as after a rotation;
	 * onAttach then hands it its activity.
	 */
	public EnableCategoriesFragment()
	{
	}

	public EnableCategoriesFragment(Context pContext)
	{
		context = pContext;
		activity = (OptionsActivity)context;
	}

	@Override
	public void onAttach(Context pContext)
	{
		super.onAttach(pContext);
		context = pContext;
		activity = (OptionsActivity)pContext;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		// Must run before onCreateView, which hands mergeAdapter to the list.
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
	{
		frame = (RelativeLayout)pInflater.inflate(R.layout.enable_categories_fragment, pContainer, false);
		list = (ListView)frame.findViewById(android.R.id.list);
		list.setAdapter(mergeAdapter);
		return frame;
	}

	@Override
	public void onActivityCreated(Bundle pSavedInstanceState) 
	{
		super.onActivityCreated(pSavedInstanceState);
		setupActionBar();
		setupModifyButton();
	}

	private void setupModifyButton() 
	{
		FontButton modifierButton = (FontButton)frame.findViewById(R.id.modify_categories_button);
		modifierButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Passes the stored context, which onAttach refreshes, to the new fragment.
				activity.displayFragment(new OrderCategoriesFragment(context));
			}
		});
	}

	private void loadData() 
	{
		mergeAdapter = new MergeAdapter();
		ArrayList<Type> types = TypesInterface.loadAllTypes();
		// With no types the merged adapter stays empty; a type with no editable categories still
		// adds its own adapter.
		if (types != null)
		{
			for (Type type : types)
			{
				ArrayList<Category> categories = CategoriesInterface.loadCategoriesByType(type.getId());
				// Only categories that pass CategoriesInterface's editable filter are listed.
				categories = CategoriesInterface.filterEditableCategories(categories);
				EnableCategoriesAdapter adapter = new EnableCategoriesAdapter(context, categories, type);
				mergeAdapter.addAdapter(adapter);
			}
		}
	}

	private void setupActionBar()
	{
		ActionBar actionBar = activity.getCustomActionBar();
		actionBar.setTitle(context.getResources().getString(R.string.options));
		// Removes buttons left by a previous screen; this screen adds none of its own.
		actionBar.clearActionBarButtons();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads from storage and swaps in the new adapter, so changes made while another screen
		// was shown appear when this one returns; on the first resume this repeats the load
		// onCreate just did.
		loadData();
		list.setAdapter(mergeAdapter);
	}

	@Override
	public String toString()
	{
		// Returns TAG rather than a description of the fragment's contents.
		return TAG;
	}
}
