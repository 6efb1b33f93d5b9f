/*
 * Lets the user create or modify a category: its name, type, recurring flag and maximum amount.
 * The two-argument constructor takes the category, or null for a new one, and stores its id in the
 * arguments so that an instance restored by the system can reload it in onAttach. onCreateView
 * inflates and looks up the views. onActivityCreated then fills the action bar, the type spinner
 * and finally the fields, in that order because the fields read the spinner's adapter. The OK
 * button saves through the Category model and pops the back stack.
 */
package ch.rentatro.alertebudget.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import ch.rentatro.alertebudget.R;
import ch.rentatro.alertebudget.activities.ActionBarActivity;
import ch.rentatro.alertebudget.activities.OptionsActivity;
import ch.rentatro.alertebudget.adapters.RadioListAdapter;
import ch.rentatro.alertebudget.interfaces.LocalizationInterface;
import ch.rentatro.alertebudget.interfaces.TypesInterface;
import ch.rentatro.alertebudget.models.Category;
import ch.rentatro.alertebudget.models.Type;
import ch.rentatro.alertebudget.ui.components.ActionBar;
import ch.rentatro.views.FontEditText;
import ch.rentatro.views.ListSpinner;
import ch.rentatro.views.OnOffSwitch;

import java.util.ArrayList;

public class EditCategoryFragment extends Fragment
{
	private static final String TAG = "EditCategoryFragment";
	/**
	 * Argument key under which the edited category's id is kept; it is absent when the fragment
	 * was opened for a new category.
	 */
	private static final String CATEGORY_ID = "category_id";

	/**
	 * Set by the two-argument constructor and set again by onAttach, since the no-argument
	 * constructor leaves them empty.
	 */
	Context             context;
	OptionsActivity     activity;
	ScrollView          frame;
	/**
	 * Null while a new category is being entered; saveDataAndReturn then substitutes a fresh
	 * Category and takes the create path only if that object's id is -1.
	 */
	Category            category;
	ListSpinner         listSpinner;
	FontEditText        editCategoryName;
	FontEditText        editMaxAmount;
	OnOffSwitch         recurrentSwitch;

	public EditCategoryFragment(Context pContext, Category pCategory)
	{
		context = pContext;
		activity = (OptionsActivity)pContext;
		category = pCategory;
		// A null category stores no arguments, so a restored instance also stays in create mode.
		if (pCategory != null)
		{
			Bundle arguments = new Bundle();
			arguments.putLong(CATEGORY_ID, pCategory.getId());
			setArguments(arguments);
		}
	}

	/**
	 * For the system, which restores the fragment through this constructor, as after a rotation;
	 * onAttach then hands it its activity and reads its category back.
	 */
	public EditCategoryFragment()
	{
	}

	@Override
	public void onAttach(Context pContext)
	{
		super.onAttach(pContext);
		context = pContext;
		activity = (OptionsActivity)pContext;
		// Skipped when the constructor already supplied the category; otherwise the id saved in
		// the arguments is read back from storage, narrowed from long to int for read.
		if (category == null && getArguments() != null)
		{
			category = new Category();
			category.read((int)getArguments().getLong(CATEGORY_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState)
	{
		frame = (ScrollView)pInflater.inflate(R.layout.edit_category_fragment, pContainer, false);
		listSpinner = (ListSpinner)frame.findViewById(R.id.category_type_spinner);
		editCategoryName = (FontEditText)frame.findViewById(R.id.category_name_edit);
		recurrentSwitch = (OnOffSwitch)frame.findViewById(R.id.recurrent_switch);
		editMaxAmount = (FontEditText)frame.findViewById(R.id.max_amount_edit);

		// A recurring category hides the whole amount row, and turning the switch off brings the
		// row back.
		recurrentSwitch.setOnToggleListener(new OnOffSwitch.OnToggleListener()
		{
			@Override
			public void onToggle(boolean pStatus)
			{
				frame.findViewById(R.id.lay_amount).setVisibility(pStatus ? View.GONE : View.VISIBLE);
			}
		});

		return frame;
	}

	@Override
	public void onActivityCreated(Bundle pSavedInstanceState) 
	{
		super.onActivityCreated(pSavedInstanceState);
		setupActionBar();
		setupTypeSpinner();
		// Must come after setupTypeSpinner, which installs the adapter this method searches.
		setDataToEdit();
	}

	private void setDataToEdit()
	{
		if (category!= null)
		{
			RadioListAdapter adapter = (RadioListAdapter)listSpinner.getAdapter();
			int countAdapter = adapter.getCount();
			// Selects the spinner row whose type id equals the category's; if none matches,
			// nothing is selected and the amount fields keep their layout visibility.
			for (int i=0; i<countAdapter; i++)
			{
				Type typeItem = (Type)adapter.getItem(i);
				if (typeItem.getId() == category.getTypeId())
				{
					listSpinner.setSelectedItem(i);
					checkMaxAmountDisplay();
					break;
				}
			}

			editCategoryName.setText(category.getName());
			recurrentSwitch.setIsOn(category.getRecurring());

			// Sets the amount row from the stored flag directly, the same way the toggle listener
			// does.
			frame.findViewById(R.id.lay_amount).setVisibility(category.getRecurring() ? View.GONE : View.VISIBLE);
			editMaxAmount.setText(LocalizationInterface.formatCurrencyFloat(category.getMaxAmount()));
		}
	}

	private void setupTypeSpinner() 
	{
		ArrayList<Type> types = TypesInterface.loadAllTypes();
		RadioListAdapter adapter = new RadioListAdapter(context, types)
		{
			@Override
			public String getItemText(int pPosition) 
			{
				return ((Type)objects.get(pPosition)).getName();
			}

			@Override
			public void onItemClick(int pPosition) 
			{
				// Shows the newly picked type, then works out again whether the maximum amount
				// fields apply to it.
				listSpinner.showSelected();
				checkMaxAmountDisplay();
			}
		};

		listSpinner.setAdapter(adapter);
	}

	/**
	 * Called when the stored type is selected on load and whenever the user picks a type.
	 */
	protected void checkMaxAmountDisplay() 
	{
		View subtitleAmount = frame.findViewById(R.id.max_amount_subtitle);
		View viewCurrency = frame.findViewById(R.id.currency_label);

		// The maximum amount only applies to expenses
		if ( ((Type)listSpinner.getSelectedItem()).getId() == Type.EXPENSE)
		{
			subtitleAmount.setVisibility(View.VISIBLE);
			editMaxAmount.setVisibility(View.VISIBLE);
			viewCurrency.setVisibility(View.VISIBLE);
		}
		else
		{
			subtitleAmount.setVisibility(View.GONE);
			editMaxAmount.setVisibility(View.GONE);
			viewCurrency.setVisibility(View.GONE);
		}
	}

	private void setupActionBar()
	{
		ActionBar actionBar = ((ActionBarActivity)context).getCustomActionBar();
		// The same title is shown when a new category is being created.
		actionBar.setTitle(context.getString(R.string.modify));
		actionBar.clearActionBarButtons();
		actionBar.addActionBarButton(context.getString(R.string.ok).toUpperCase(), new ActionBar.ActionBarButton(R.drawable.icon_check_ab, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				EditCategoryFragment.this.saveDataAndReturn();
			}
		}));
	}

	protected void saveDataAndReturn() 
	{
		// Reached with a null category when the screen was opened to add one.
		if (category == null)
			category = new Category();
		boolean isCategoryToCreate = (category.getId() == -1);
		
		String categoryName = editCategoryName.getText().toString();
		// An empty name stops the save and shows an error toast, and the screen stays open.
		if (categoryName != null && ! categoryName.equals(""))
		{
			Type categoryType = (Type)listSpinner.getSelectedItem();
			if (categoryType != null && categoryType instanceof Type)
			{
				long idCategoryType = categoryType.getId();
				boolean recurring = recurrentSwitch.getIsOn();
				// Stays 0 for every type other than expenses.
				float maxAmount = 0f;
				
				if (categoryType.getId() == Type.EXPENSE)
				{
					try 
					{
						// Accepts a decimal comma, so "12,50" becomes "12.50" and parses to 12.5;
						// text that still fails to parse, such as an empty field, leaves maxAmount
						// at 0.
						String maxAmountString= editMaxAmount.getText().toString().replace(",", ".");
						maxAmount = Float.valueOf(maxAmountString);
					}
					catch (Exception e){ }
				}
				
				if (isCategoryToCreate)
				{
					// New category: create it with the entered values
					category.create(idCategoryType, categoryName, recurring, maxAmount);
				}
				else
				{
					// Existing category: update its values
					category.setIdCategoryType(idCategoryType);
					category.setCategoryName(categoryName);
					category.setRecurring(recurring);
					category.setMaxAmount(maxAmount);
					category.update();
				}
				// Runs only after a create or update; both error branches return without leaving
				// the screen.
				finish();
			}
			else 
			{
				Toast.makeText(context, context.getResources().getString(R.string.no_category_type_error), Toast.LENGTH_LONG).show();
				return;
				
			}
		}
		else 
		{	
			Toast.makeText(context, context.getResources().getString(R.string.no_category_name_error), Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Pops the top entry of the activity's fragment back stack.
	 */
	public void finish()
	{
		((ActionBarActivity)context).getSupportFragmentManager().popBackStack();
	}
}
