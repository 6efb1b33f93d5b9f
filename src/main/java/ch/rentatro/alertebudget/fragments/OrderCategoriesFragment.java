/*
 * Presents the editable categories of every type in a drag-and-drop list and lets the user add a
 * category. setupCategoryList builds one OrderCategoriesAdapter per type, combines them in a
 * DraggableAdapter and registers onDrop, which forwards each finished drag to that adapter's move.
 * It runs in onActivityCreated, after onCreateView has inflated the frame it searches. The action
 * bar's add button opens EditCategoryFragment with no category, so that screen creates a new one
 * when saved.
 */
package ch.rentatro.alertebudget.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.OptionsActivity;
import ch.rentatro.alertebudget.adapters.DraggableAdapter;
import ch.rentatro.alertebudget.adapters.OrderCategoriesAdapter;
import ch.rentatro.alertebudget.interfaces.CategoriesInterface;
import ch.rentatro.alertebudget.interfaces.TypesInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.ui.components.ActionBar;
import ch.rentatro.views.TouchListView;

import java.util.ArrayList;

public class OrderCategoriesFragment extends Fragment
{
	Context context;
	OptionsActivity activity;
	RelativeLayout frame;
	/**
	 * Built in setupCategoryList just before onDrop is registered, so every drop finds it set.
	 */
	DraggableAdapter draggableAdapter;

	public OrderCategoriesFragment(Context pContext)
	{
		context = pContext;
		activity = (OptionsActivity)context;
	}

	/**
	 * For the system, which restores the fragment through this constructor, as after a rotation;
	 * onAttach then hands it its activity.
	 */
	public OrderCategoriesFragment()
	{
	}

	@Override
	public void onAttach(Context pContext)
	{
		super.onAttach(pContext);
		context = pContext;
		activity = (OptionsActivity)pContext;
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
	{
		frame = (RelativeLayout)pInflater.inflate(R.layout.manage_categories_fragment, pContainer, false);
		return frame;
	}

	@Override
	public void onActivityCreated(Bundle pSavedInstanceState) 
	{
		super.onActivityCreated(pSavedInstanceState);
		setupActionBar();
		setupCategoryList();
	}

	private void setupCategoryList() 
	{
		TouchListView list = (TouchListView)frame.findViewById(android.R.id.list); 
		draggableAdapter = new DraggableAdapter();
		ArrayList<Type> types = TypesInterface.loadAllTypes();
		// Adds the per-type adapters in the order TypesInterface returns the types, which sets the
		// order of the groups in the list.
		for(Type type : types) 
		{
			ArrayList<Category> categories = CategoriesInterface.loadCategoriesByType(type.getId());
			categories = CategoriesInterface.filterEditableCategories(categories);

			OrderCategoriesAdapter adapter = new OrderCategoriesAdapter(context, categories, type);
			draggableAdapter.addAdapter(adapter );
		}

		list.setAdapter(draggableAdapter);		
		list.setDropListener(onDrop);
	}
	private void setupActionBar()
	{
		ActionBar actionBar = activity.getCustomActionBar();
		actionBar.setTitle(context.getString(R.string.options));
		actionBar.clearActionBarButtons();
		actionBar.addActionBarButton(getString(R.string.add).toUpperCase(), new ActionBar.ActionBarButton(0, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Passing null puts the edit screen in create mode.
				activity.displayFragment(new EditCategoryFragment(context, null));
			}
		}));
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Created together with the fragment, so it already exists when setupCategoryList registers
	 * it.
	 */
	private TouchListView.DropListener onDrop=new TouchListView.DropListener() 
	{
		@Override
		public void drop(int pFrom, int pTo) 
		{
			// pFrom and pTo are positions in the combined list, as reported by TouchListView.
			draggableAdapter.move(pFrom, pTo);
		}
	}; 
}
