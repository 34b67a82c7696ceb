/*
 * Refreshes every widget instance of this provider on each update by passing all ids to
 * WidgetUpdater together with the camera configuration loaded for CameraType.CAMERA_6.
 */
package br.com.ralvofen.picturesprotectorlimited.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import br.com.ralvofen.picturesprotectorlimited.model.CameraConfiguration;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;

import unnamed.WidgetUpdater;

public class RecordVideoBackWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.updateWidgets(context, appWidgetManager, appWidgetIds, CameraConfiguration.getCameraConfiguration(context, CameraType.CAMERA_6));
    }
}
