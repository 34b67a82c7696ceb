/*
 * Reacts to a newly taken picture. It restarts the main and protection services, then, depending
 * on the saved action and event preferences, does nothing, posts a notification for the picture,
 * or opens OnTakePictureActivity on it. The picture's path comes from the media row that the
 * broadcast's data URI points to.
 */
package br.com.ralvofen.picturesprotectorlimited.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.OnTakePictureActivity;
import br.com.ralvofen.picturesprotectorlimited.service.MainService;
import br.com.ralvofen.picturesprotectorlimited.service.ProtectionService;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.OnTakePictureAction;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.OnTakePictureEvent;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;

import unnamed.AppPrefs;
import unnamed.BitmapRotator;
import unnamed.PhotoCryptUtils;

public class OnTakePictureReceiver extends BroadcastReceiver {
	private File pictureFile;

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// These are scheduled before the preference check, so the services are restarted even when
		// the picture itself is ignored.
		MainService.scheduleStart(context);
		ProtectionService.scheduleStart(context);

		this.context = context;

		Cursor cursor = null;

		try {
			OnTakePictureAction action = AppPrefs.getOnTakePictureAction(context);
			OnTakePictureEvent event = AppPrefs.getOnTakePictureEvent(context);
			// Only this one pairing of action and event skips the picture; any other pairing goes
			// on to read its path.
			if (action.equals(OnTakePictureAction.IGNORE)
					&& event.equals(OnTakePictureEvent.NOTIFY_FALSE_SCREEN_FALSE_MEMORIZE_TRUE)) {
				return;
			}

			// The DATA column of the first row holds the file path. An empty result makes
			// getString throw, and the catch below logs it.
			cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
			cursor.moveToFirst();

			String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			pictureFile = new File(filePath);

			// Either notifying event posts a notification and stops; every other event falls
			// through to opening the activity directly.
			if (event.equals(OnTakePictureEvent.NOTIFY_TRUE_SCREEN_FALSE_MEMORIZE_TRUE)
					|| event.equals(OnTakePictureEvent.NOTIFY_TRUE_SCREEN_TRUE_MEMORIZE_FALSE)) {
				String title = this.context.getString(R.string.takePicture);
				String subtitle = pictureFile.getName();
				Integer id = pictureFile.hashCode();

				Bitmap bitmap = BitmapRotator.decodeThumbnail(pictureFile.getAbsolutePath());
				String text = title + " " + subtitle;

				Intent mainIntent = new Intent(this.context, OnTakePictureActivity.class);
				mainIntent.putExtra("PARAM_FILE", pictureFile.getAbsolutePath());
				mainIntent.setAction(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				PhotoCryptUtils.showNotification(this.context, id, title, subtitle, text, bitmap, mainIntent);
				return;
			}

			// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
			// start one from here.
			context.startActivity(new Intent(context.getApplicationContext(), OnTakePictureActivity.class).putExtra(
					"PARAM_FILE", pictureFile.getAbsolutePath()).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception error) {
			LogUtil.error(error);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
