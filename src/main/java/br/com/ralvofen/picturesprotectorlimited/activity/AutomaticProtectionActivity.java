/*
 * Edits the settings of the automatic protection service: the enabled flag arrives in the
 * launching intent's extras, while the notify option, size limit, interval and saved origins are
 * read from AppPrefs and shown next to a tree list of storage roots. The flow is onCreate, then
 * loadSettings, then applySettings; applySettings needs the interval and adapter that loadSettings
 * sets, and it runs again each time the enabled checkbox is clicked. View getters look each view
 * up once and cache it. Saving validates interval, size limit and selection in a fixed order and
 * writes AppPrefs only when every check passes.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.component.NumericEditText;
import br.com.ralvofen.picturesprotectorlimited.model.Interval;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;

import java.util.List;

import unnamed.AppPrefs;
import unnamed.NumberPickerDialog;
import unnamed.PhotoCryptUtils;
import unnamed.StorageItem;
import unnamed.TreeListAdapter;

public class AutomaticProtectionActivity extends AbstractActivity {
	private CheckBox enabledCheckBox;
	/**
	 * Package-private and cached by getIntervalEditText; the anonymous click listener reads it
	 * directly.
	 */
	EditText intervalEditText;
	private Spinner unitSpinner;
	private ListView listView;
	private CheckBox optionCheckBox;
	private NumericEditText countEditText;
	private TreeListAdapter adapter;
	
	private boolean enabled;
	private Interval interval;
	/**
	 * Raw list of StorageItem roots shown in the tree; it stays null until loadSettings fills it,
	 * and the save checks read its checked and expanded flags.
	 */
	private List items = null;
	
	/**
	 * The first call picks one of two layout views by SDK level and makes only that one visible;
	 * later calls return the cached view.
	 */
	private EditText getIntervalEditText() {
		if (intervalEditText != null) 
			return intervalEditText;

		// From API 11 on, the interval is picked in a dialog
		if (PhotoCryptUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			intervalEditText = (EditText) findViewById(R.id.protectionIntervalEditText);
			intervalEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NumberPickerDialog.show(intervalEditText, getString(R.string.intervalLabel), AutomaticProtectionActivity.this, 1);					
				}
			});
			
		} else {
			intervalEditText = (EditText) findViewById(R.id.protectionIntervalEditTextLegacy);	
		}	

		intervalEditText.setVisibility(View.VISIBLE);
		return intervalEditText;
	}

	private ListView getListView() {
		if (listView == null)
			listView = (ListView) findViewById(R.id.protectionListView);
		
		return listView;
	}

	private Spinner getUnitSpinner() {
		if (unitSpinner == null)
			unitSpinner = (Spinner) findViewById(R.id.protectionUnitSpinner);		
		
		return unitSpinner;
	}
	
	private CheckBox getEnabledCheckBox() {
		if (enabledCheckBox == null)
			enabledCheckBox = (CheckBox) findViewById(R.id.protectionEnabledCheckBox);
		
		return enabledCheckBox;
	}
	
	private CheckBox getOptionCheckBox() {
		if (optionCheckBox == null)
			optionCheckBox = (CheckBox) findViewById(R.id.protectionOptionCheckBox);
		
		return optionCheckBox;
	}	

	private NumericEditText getCountEditText() {
		if (countEditText == null)
			countEditText = (NumericEditText) findViewById(R.id.protectionCountEditText);	
		
		return countEditText;
	}

	private void loadSettings() {	
		getEnabledCheckBox().setChecked(enabled);
		getOptionCheckBox().setChecked(AppPrefs.isNotifyProtection(this));
		// The count field shows the stored size limit as plain digits; save parses it back with
		// Integer.parseInt.
		getCountEditText().setText(String.valueOf(AppPrefs.getSizeLimitProtection(this)));
		
		interval = AppPrefs.getProtectionInterval(this);		
		getIntervalEditText().setText(String.valueOf(interval.number));
		
		items = StorageItem.listRoots(this);
		// Removal depends on StorageItem equality, so the internal storage entry is dropped only
		// if an equal item is in the list.
		items.remove(StorageItem.getInternalStorage(this));
		
		// Clearing every flag first means the only checked items afterwards are the saved origins.
		for (Object o : items) {
			StorageItem item = (StorageItem)o;
			item.checked = false;
			item.expanded = false;
		}
		
		// Saved origins not among the listed roots are added to the list
		boolean changed = false;
		for (Object roots : AppPrefs.getProtectionOrigins(this)) {
			StorageItem root = (StorageItem)roots;
			
			// indexOf compares by equality, so a saved origin equal to a listed root checks the
			// listed instance; an unmatched one is appended already checked.
			int idx = items.indexOf(root);
			if (idx < 0) {
				root.checked = true;
				items.add(root);
				changed = true;
			} else {
				StorageItem item = (StorageItem)items.get(idx); 
				item.checked = true; 
			}
		}
		
		// Sorting is needed only when saved origins were appended at the end.
		if (changed)
			StorageItem.sortByName(items);
		
		// When the invisible service is enabled, its origins are passed with the list to
		// expandSelectedPaths.
		if (AppPrefs.isServiceEnabledInvisible(this)) {
			StorageItem.expandSelectedPaths(AppPrefs.getInvisibleOrigins(this), items);
		}		
		
		// The adapter must exist before applySettings, which calls setItemsEnabled on it.
		adapter = new TreeListAdapter(items, this, getEnabledCheckBox().isChecked());
		getListView().setAdapter(adapter);		
		PhotoCryptUtils.adjustListViewHeight(getListView());

		applySettings();
	}	
	
	/**
	 * Every control's enabled state, count field included, follows the enabled checkbox; the
	 * spinner is set up again on each call with the index of the current interval.unit.
	 */
	final void applySettings() {
		try {
			PhotoCryptUtils.setCheckBoxEnabled(this, getOptionCheckBox(), getEnabledCheckBox().isChecked());
			PhotoCryptUtils.setTextViewEnabled(this, getIntervalEditText(), getEnabledCheckBox().isChecked());
			PhotoCryptUtils.setTextViewEnabled(this, getCountEditText(), getEnabledCheckBox().isChecked());
		
			PhotoCryptUtils.setupSpinner(this, getUnitSpinner(), 
					getEnabledCheckBox().isChecked(), R.array.units, PhotoCryptUtils.toIndex(interval.unit));
			
			PhotoCryptUtils.setListViewEnabled(getListView(), getEnabledCheckBox().isChecked());
			adapter.setItemsEnabled(getEnabledCheckBox().isChecked());
		} catch (Exception e) {
			DialogActivity.showException(this, e);
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   	
	    try {
		    super.setContentLayout(R.layout.activity_protection);
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        
		    // Extras are required; a null bundle throws, and the catch below shows the error and
		    // cancels the screen.
		    Bundle bundle = getIntent().getExtras();
	    	if (bundle == null) {
	    		throw new RuntimeException("Bundle null");
	    	}

		    // The enabled state comes only from this extra, defaulting to false, not from
		    // AppPrefs.
		    enabled = bundle.getBoolean("PARAM_IS_ENABLED", false);

		    getEnabledCheckBox().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					applySettings();
				}
			});

			loadSettings();
		} catch (Exception e) {
			DialogActivity.showException(this, e);
			finishWithCancel();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.explore, menu);
		return true;
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		int itemId = item.getItemId();
		if (itemId == R.id.menu_save)
		{			
			try {
				// A disabled service is saved without validation: only the enabled flag is written
				// before the screen closes.
				if (!getEnabledCheckBox().isChecked()) {
					AppPrefs.setServiceEnabledProtection(this, getEnabledCheckBox().isChecked());
					DialogActivity.showSuccessResource(this, R.string.restartServices);
					finishWithOk(); 
				
				} else if (getIntervalEditText().getText().length() == 0) {
					DialogActivity.showWarningResource(this, R.string.intervalEmpty);
					getIntervalEditText().requestFocus();
					
				} else {
					
					// The field is replaced before validation, so a rejected value still becomes
					// the interval that later applySettings calls use. Non-numeric text makes
					// parseInt throw, which the catch reports.
					interval = new Interval(Integer.parseInt(getIntervalEditText().getText().toString()), 
								PhotoCryptUtils.fromIndex(getUnitSpinner().getSelectedItemPosition()));
					if (interval.number <= 0) {
						DialogActivity.showWarningResource(this, R.string.intervalGreatZero);
						getIntervalEditText().requestFocus();
					
					} else if (AppPrefs.isDemoVersion(this) && interval.getRunInterval() < 1440 /*One day*/) {
						getIntervalEditText().requestFocus();
						DialogActivity.showQuestionResource(this, R.string.demoVersionUnableMinute, Domain.Action.GET_PROFESSIONAL_VERSION.ordinal());
					
					} else if (getCountEditText().getText().length() == 0) {
						DialogActivity.showWarningResource(this, R.string.maxCountEmpty);
						getCountEditText().requestFocus();
					
					} else if (Integer.parseInt(getCountEditText().getText().toString()) < 0) {
						DialogActivity.showWarningResource(this, R.string.invalidMaxCount);
						getCountEditText().requestFocus();
					
					} else if (!StorageItem.hasChecked(items)) {
						DialogActivity.showWarningResource(this, R.string.itemNotSelected);
						getListView().requestFocus();
						
					} else if (StorageItem.hasCheckedExpanded(items)) {
						DialogActivity.showWarningResource(this, R.string.itemExpanded);
						getListView().requestFocus();
					
					} else {
						// The preferences are written only after every check above has passed; the
						// count is parsed a second time for storage.
						AppPrefs.setNotifyProtection(this, getOptionCheckBox().isChecked());					
						AppPrefs.setServiceEnabledProtection(this, getEnabledCheckBox().isChecked());
						AppPrefs.setSizeLimitProtection(this, Integer.parseInt(getCountEditText().getText().toString()));
						AppPrefs.setProtectionInterval(this, interval);
						AppPrefs.setProtectionOrigins(this, items);
						DialogActivity.showSuccessResource(this, R.string.restartServices);						
						finishWithOk();
					} 
				}
			
			} catch (Exception e) {
				DialogActivity.showException(this, e);
			}
		
		} else if (itemId == R.id.menu_cancel) 
		{
			finishWithCancel();
		
		} else 
		{
			// Other items, such as home-as-up, go to the superclass.
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
}
