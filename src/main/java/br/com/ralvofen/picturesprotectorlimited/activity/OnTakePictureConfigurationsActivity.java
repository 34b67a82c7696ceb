/*
 * Lets the user choose what happens when a picture is taken: one of four events and, for events
 * that memorize the picture, one of four actions. onCreate loads both saved choices from AppPrefs,
 * checks the matching radio buttons, then calls updateEvent so the action group's enabled state
 * matches the event. The event field follows every change to the event group. The action is read
 * from its group only when OK is pressed, and then both values are saved together.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.RadioGroup;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;

import unnamed.PhotoCryptUtils;
import unnamed.AppPrefs;

public class OnTakePictureConfigurationsActivity extends AbstractActivity {

	/**
	 * Looked up lazily on first use, so the getters work only after the content layout has been
	 * set in onCreate.
	 */
	private RadioGroup			eventGroup;
	private RadioGroup			actionGroup;

	private Domain.OnTakePictureEvent		event;
	private Domain.OnTakePictureAction		action;

	private RadioGroup getEventGroup() {
		if (eventGroup == null) {
			eventGroup = (RadioGroup) findViewById(R.id.onTakePictureEventGroup);
		}

		return eventGroup;
	}

	private RadioGroup getActionGroup() {
		if (actionGroup == null) {
			actionGroup = (RadioGroup) findViewById(R.id.onTakePictureActionGroup);
		}

		return actionGroup;
	}

	// The action choice only applies to events that memorize the picture
	final void updateEvent() {

		// An id matching no case, such as -1 when nothing is checked, leaves event and the action
		// group's enabled state unchanged.
		switch (getEventGroup().getCheckedRadioButtonId()) {
			case R.id.onTakePictureNotifyFalseScreenFalseMemorizeTrue:
				event = Domain.OnTakePictureEvent.NOTIFY_FALSE_SCREEN_FALSE_MEMORIZE_TRUE;
				PhotoCryptUtils.setRadioGroupEnabled(this, getActionGroup(), true);
				break;

			case R.id.onTakePictureNotifyFalseScreenTrueMemorizeFalse:
				event = Domain.OnTakePictureEvent.NOTIFY_FALSE_SCREEN_TRUE_MEMORIZE_FALSE;
				PhotoCryptUtils.setRadioGroupEnabled(this, getActionGroup(), false);
				break;

			case R.id.onTakePictureNotifyTrueScreenFalseMemorizeTrue:
				event = Domain.OnTakePictureEvent.NOTIFY_TRUE_SCREEN_FALSE_MEMORIZE_TRUE;
				PhotoCryptUtils.setRadioGroupEnabled(this, getActionGroup(), true);
				break;

			case R.id.onTakePictureNotifyTrueScreenTrueMemorizeFalse:
				event = Domain.OnTakePictureEvent.NOTIFY_TRUE_SCREEN_TRUE_MEMORIZE_FALSE;
				PhotoCryptUtils.setRadioGroupEnabled(this, getActionGroup(), false);
				break;

		}

	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			super.setContentLayout(R.layout.activity_on_take_picture_configurations);

			// If either stored value is null, the equals calls below throw, and the catch block
			// shows the error and closes the screen.
			action = AppPrefs.getOnTakePictureAction(this);
			event = AppPrefs.getOnTakePictureEvent(this);

			if (action.equals(Domain.OnTakePictureAction.PROTECT)) {
				getActionGroup().check(R.id.onTakePictureActionProtect);
			} else if (action.equals(Domain.OnTakePictureAction.IGNORE)) {
				getActionGroup().check(R.id.onTakePictureActionIgnore);
			} else if (action.equals(Domain.OnTakePictureAction.VIEW)) {
				getActionGroup().check(R.id.onTakePictureActionView);
			} else if (action.equals(Domain.OnTakePictureAction.SHARE)) {
				getActionGroup().check(R.id.onTakePictureActionShare);
			}

			if (event.equals(Domain.OnTakePictureEvent.NOTIFY_FALSE_SCREEN_FALSE_MEMORIZE_TRUE)) {
				getEventGroup().check(R.id.onTakePictureNotifyFalseScreenFalseMemorizeTrue);
			} else if (event.equals(Domain.OnTakePictureEvent.NOTIFY_FALSE_SCREEN_TRUE_MEMORIZE_FALSE)) {
				getEventGroup().check(R.id.onTakePictureNotifyFalseScreenTrueMemorizeFalse);
			} else if (event.equals(Domain.OnTakePictureEvent.NOTIFY_TRUE_SCREEN_FALSE_MEMORIZE_TRUE)) {
				getEventGroup().check(R.id.onTakePictureNotifyTrueScreenFalseMemorizeTrue);
			} else if (event.equals(Domain.OnTakePictureEvent.NOTIFY_TRUE_SCREEN_TRUE_MEMORIZE_FALSE)) {
				getEventGroup().check(R.id.onTakePictureNotifyTrueScreenTrueMemorizeFalse);
			}

			// Because the listener is attached only after the initial check calls, restoring the
			// saved event does not fire it, and the explicit updateEvent call below syncs the
			// action group once.
			getEventGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public final void onCheckedChanged(final RadioGroup group, final int checkedId) {

					updateEvent();

				}
			});

			updateEvent();

		} catch (Exception e) {
			// Any failure while building the screen reports the exception and ends the activity as
			// cancelled, so no half-initialised form is left open.
			DialogActivity.showException(this, e);

			finishWithCancel();
		}

	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.okcancel, menu);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		int id = item.getItemId();

		if (id == R.id.action_cancel) {
			finishWithCancel();
		} else if (id == R.id.action_ok) {
			try {

				// The checked action is read even when the group is disabled, so the last shown
				// choice is still saved. If no button is checked, action keeps the value loaded in
				// onCreate.
				switch (getActionGroup().getCheckedRadioButtonId()) {
					case R.id.onTakePictureActionProtect:
						action = Domain.OnTakePictureAction.PROTECT;
						break;
					case R.id.onTakePictureActionView:
						action = Domain.OnTakePictureAction.VIEW;
						break;
					case R.id.onTakePictureActionShare:
						action = Domain.OnTakePictureAction.SHARE;
						break;
					case R.id.onTakePictureActionIgnore:
						action = Domain.OnTakePictureAction.IGNORE;
						break;
				}

				// The action is written before the event; if a write throws, the error is shown
				// and the screen stays open without the success message.
				AppPrefs.setOnTakePictureAction(this, action);
				AppPrefs.setOnTakePictureEvent(this, event);

				DialogActivity.showSuccessResource(this, R.string.onTakePictureConfigurationsSuccessMessage);
				finishWithOk();

			} catch (Exception e) {
				DialogActivity.showException(this, e);
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

}
