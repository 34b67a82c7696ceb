/*
 * Refreshes home-screen widgets so their button icon, label and click target match a
 * CameraConfiguration. widgetClassFor maps the camera type to a widget provider class.
 * updateAllWidgets uses that class to find the registered widget ids and passes them to
 * updateWidgets, which builds a RemoteViews for each id. Both entry points are synchronized on the
 * class, and exceptions are logged instead of thrown.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.CameraConfiguration;
import br.com.ralvofen.picturesprotectorlimited.receiver.RecordVideoBackWidget;
import br.com.ralvofen.picturesprotectorlimited.receiver.RecordVideoFrontWidget;
import br.com.ralvofen.picturesprotectorlimited.receiver.TakePictureBackWidget;
import br.com.ralvofen.picturesprotectorlimited.receiver.TakePictureFrontWidget;
import br.com.ralvofen.picturesprotectorlimited.service.WidgetService;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

public final class WidgetUpdater {
    public static Class widgetClassFor(CameraConfiguration configuration) {
        // CAMERA_4, CAMERA_5 and CAMERA_6 each map to their own provider, and every other camera
        // type falls through to RecordVideoFrontWidget; a null configuration throws.
        return configuration.getCameraType().equals(Domain.CameraType.CAMERA_4) ? TakePictureBackWidget.class :
                configuration.getCameraType().equals(Domain.CameraType.CAMERA_5) ? TakePictureFrontWidget.class :
                        configuration.getCameraType().equals(Domain.CameraType.CAMERA_6) ?
                                RecordVideoBackWidget.class : RecordVideoFrontWidget.class;
    }

    public static synchronized void updateWidgets(Context context, AppWidgetManager appWidgetManager,
                                                  int[] appWidgetIds, CameraConfiguration cameraConfiguration) {
        // A null configuration leaves the widgets as they are. An exception on one id is logged
        // and ends the loop, so later ids keep their old views.
        if (cameraConfiguration != null) {

            try {


                for (int id : appWidgetIds) {

                    // ON picks the selected picture icon or the stop icon and OFF picks the
                    // picture icon or the record icon, depending on whether the record type is
                    // TAKE_PICTURE. Any other status uses the fixed id, and getIdentifier returns
                    // 0 when no drawable has the given name.
                    int iconId = cameraConfiguration.getStatus().equals(Domain.CameraStatus.ON) ?
                            cameraConfiguration.getCameraRecordType().equals(Domain.CameraRecordType.TAKE_PICTURE) ?
                                    context.getResources().getIdentifier("ic_take_picture_selected_app_big", "drawable", context.getPackageName()) :
                                    context.getResources().getIdentifier("ic_stop_camera_action_app_big", "drawable", context.getPackageName())
                            : cameraConfiguration.getStatus().equals(Domain.CameraStatus.OFF) ?
                            cameraConfiguration.getCameraRecordType().equals(Domain.CameraRecordType.TAKE_PICTURE) ?
                                    context.getResources().getIdentifier("ic_take_picture_app_big", "drawable", context.getPackageName()) :
                                    context.getResources().getIdentifier("ic_record_app_big", "drawable", context.getPackageName())
                            : 2130837730;


                    // A new RemoteViews for each id, so actions recorded for one widget never
                    // reach another.
                    RemoteViews views = new RemoteViews(context.getApplicationContext().getPackageName(), 2130903074);
                    views.setImageViewResource(R.id.widget_button, iconId);


                    views.setTextViewText(R.id.widget_text, cameraConfiguration.getButtonLabel());

                    Intent intent = new Intent(context.getApplicationContext(), widgetClassFor(cameraConfiguration));

                    views.setOnClickPendingIntent(R.id.widget_button,
                            PendingIntent.getBroadcast(context.getApplicationContext(),
                                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                    appWidgetManager.updateAppWidget(id, views);


                    // The same views object keeps the broadcast click action and gains a service
                    // one for the same button. Actions are applied in order, so the service intent
                    // is the click the button ends up with after the second update.
                    Intent serviceIntent = new Intent(context, WidgetService.class);
                    serviceIntent.putExtra("PARAM_CAMERA_TYPE", cameraConfiguration.getCameraType().ordinal());
                    serviceIntent.setAction(cameraConfiguration.getCameraType().toString());

                    // The camera type's ordinal as request code and its string form as action keep
                    // each type's PendingIntent distinct; with flags 0, an existing match is
                    // returned unchanged.
                    PendingIntent pendingIntent = PendingIntent.getService(context, cameraConfiguration.getCameraType().ordinal(), serviceIntent, 0);
                    views.setOnClickPendingIntent(R.id.widget_button, pendingIntent);
                    appWidgetManager.updateAppWidget(id, views);
                }
            } catch (Exception ex) {
                LogUtil.error(ex);
            }
        }
    }

    public static synchronized void updateAllWidgets(Context context, CameraConfiguration configuration) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            // Only widget ids registered for this camera type's provider class are updated; a null
            // configuration fails here and is logged.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), widgetClassFor(configuration)));
            updateWidgets(context, appWidgetManager, appWidgetIds, configuration);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }
}
