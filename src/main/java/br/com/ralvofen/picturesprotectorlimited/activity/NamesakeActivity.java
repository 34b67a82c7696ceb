/*
 * Edits two saved preferences, the namesake action (ignore, overwrite or rename) and a remember-me
 * flag, through a radio group and a checkbox. onCreate copies both from AppPrefs into the views,
 * and the confirm menu item writes them back before finishing with OK, while cancel finishes
 * without saving. The text under the radio group follows the checked button through
 * updateDescription. Any radio id other than ignore or overwrite counts as rename, both when
 * showing text and when saving.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;

import unnamed.AppPrefs;

public class NamesakeActivity extends AbstractActivity
{
	private RadioGroup radioGroup;
	private CheckBox checkBox;
	private TextView descriptionText;
	
	/**
	 * Looks the view up once and caches it; call only after setContentLayout, since a lookup that
	 * finds nothing leaves the field null and is retried next time.
	 */
	private RadioGroup getRadioGroup()
	{
		if (this.radioGroup == null)
		{
			this.radioGroup = (RadioGroup) findViewById(R.id.namesake_radioGroup);
		}
		return this.radioGroup;
	}
	
	private CheckBox getCheckBox()
	{
		if (this.checkBox == null)
		{
			this.checkBox = (CheckBox) findViewById(R.id.namesake_checkbox);
		}
		return this.checkBox;
	}
	
	private TextView getDescriptionText()
	{
		if (this.descriptionText == null)
		{
			this.descriptionText = (TextView) findViewById(R.id.namesake_description);
		}
		return this.descriptionText;
	}
	
	/**
	 * With no button checked the id is -1, which falls through to the rename text.
	 */
	final void updateDescription()
	{
		if (getRadioGroup().getCheckedRadioButtonId() == R.id.namesake_radio_ignore)
		{
			getDescriptionText().setText(R.string.namesake_info_ignore);
		}
		else if (getRadioGroup().getCheckedRadioButtonId() == R.id.namesake_radio_overwrite)
		{
			getDescriptionText().setText(R.string.namesake_info_overwrite);
		}
		else
		{
			getDescriptionText().setText(R.string.namesake_info_rename);
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentLayout(R.layout.activity_namesake);
			// The stored flag is applied first so the PARAM_IS_PROCESSING check below can override
			// it.
			getCheckBox().setChecked(AppPrefs.isNamesakeRememberMe(this));
			// A null action makes equals throw, which the catch turns into an error dialog and a
			// cancelled finish.
			Domain.NamesakeAction action = AppPrefs.getNamesakeAction(this);
			if (action.equals(Domain.NamesakeAction.IGNORE))
			{
				getRadioGroup().check(R.id.namesake_radio_ignore);
			}
			else if (action.equals(Domain.NamesakeAction.OVERWRITE))
			{
				getRadioGroup().check(R.id.namesake_radio_overwrite);
			}
			else
			{
				getRadioGroup().check(R.id.namesake_radio_rename);
			}
			// Called by hand because the change listener is registered only after the initial
			// check above.
			updateDescription();
			getRadioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(final RadioGroup group, final int checkedId)
				{
					updateDescription();
				}
			});
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Bundle bundle = getIntent().getExtras();
			// Missing extras or a missing key keep the stored flag; a true value forces the box
			// checked.
			if (bundle != null && bundle.getBoolean("PARAM_IS_PROCESSING", false))
			{
				getCheckBox().setChecked(true);
			}
		}
		catch (Exception ex)
		{
			DialogActivity.showException(this, ex);
			finishWithCancel();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_namesake, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.action_cancel:
			{
				finishWithCancel();
				return true;
			}
			case R.id.action_confirm:
			{
				try
				{
					// Both preferences are written before finishWithOk, so the caller sees the
					// saved values.
					AppPrefs.setNamesakeRememberMe(this, getCheckBox().isChecked());
					if (getRadioGroup().getCheckedRadioButtonId() == R.id.namesake_radio_ignore)
					{
						AppPrefs.setNamesakeAction(this, Domain.NamesakeAction.IGNORE);
					}
					else if (getRadioGroup().getCheckedRadioButtonId() == R.id.namesake_radio_overwrite)
					{
						AppPrefs.setNamesakeAction(this, Domain.NamesakeAction.OVERWRITE);
					}
					else
					{
						AppPrefs.setNamesakeAction(this, Domain.NamesakeAction.RENAME);
					}
					finishWithOk();
				}
				catch (Exception ex)
				{
					// On failure the screen stays open and the item still counts as handled.
					DialogActivity.showException(this, ex);
				}
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}
}
