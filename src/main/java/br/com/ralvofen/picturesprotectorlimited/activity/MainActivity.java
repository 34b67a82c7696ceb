package br.com.ralvofen.picturesprotectorlimited.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import br.com.ralvofen.picturesprotectorlimited.receiver.OnBootReceiver;
import br.com.ralvofen.picturesprotectorlimited.util.UpdateApplicationListener;

import unnamed.AppUpgrader;
import unnamed.PhotoCryptUtils;

/**
 * The launcher: sets the program going (screen size, camera folder, background services, the data
 * upgrade) and then opens the camera screen, from which the album and the settings are reached.
 */
public class MainActivity extends AbstractActivity implements UpdateApplicationListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			PhotoCryptUtils.saveScreenSize(Math.max(metrics.widthPixels, metrics.heightPixels));
			PhotoCryptUtils.getSavedCameraDir(this);
			OnBootReceiver.startAllServices(this);

			// The upgrade runs on its own thread; the status it reports opens the camera.
			new AppUpgrader(this, this).startUpgrade();
		} catch (Exception e) {
			DialogActivity.showException(this, e);
			finishWithCancel();
		}
	}

	@Override
	public void onUpdateStarted() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ensureLoadingDialog();
			}
		});
	}

	@Override
	public void onUpdateStatus(StatusUpgrade status) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissDialogs();
				startActivity(new Intent(MainActivity.this, CameraActivity.class));
				finish();
			}
		});
	}
}
