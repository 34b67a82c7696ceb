package br.com.ralvofen.picturesprotectorlimited.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import br.com.ralvofen.picturesprotectorlimited.model.CameraConfiguration;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil.LOG_LEVEL;

import unnamed.WidgetUpdater;

public class RecordVideoBackWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LOG_LEVEL level = LOG_LEVEL.DEBUG;

        // Updates every given widget id with the configuration for CAMERA_6; the other widget
        // providers differ only in the camera type passed.
        WidgetUpdater.updateWidgets(context, appWidgetManager, appWidgetIds, CameraConfiguration.getCameraConfiguration(context, CameraType.CAMERA_6));
    }
}
