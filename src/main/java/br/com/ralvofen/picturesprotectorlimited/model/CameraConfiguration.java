package br.com.ralvofen.picturesprotectorlimited.model;

import android.content.Context;
import android.hardware.Camera.Size;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraNumber;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraRecordType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraStatus;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPrefs;

/**
 * The capture settings of one camera type, loaded from AppPrefs and written back by commit.
 * Types 0-3 belong to the camera screen (back picture, back video, front picture, front video),
 * types 4-7 to the widgets (back picture, front picture, back video, front video).
 */
public class CameraConfiguration {

    /** The largest picture area the limited edition records (640 x 480). */
    private static final int DEMO_MAX_AREA = 640 * 480;

    private final Context context;
    private final CameraType cameraType;
    private int posResolution;
    private String flashMode;
    private String focusMode;
    private boolean protectedFile;
    private boolean invisible;
    private boolean vibrate;
    private String buttonLabel;
    private int numberShots;
    private Interval duration;

    /**
     * The capture status of each type, kept for the process: WidgetService sets it while it runs a
     * capture, and every configuration loaded afterwards (the widgets' icons) reads it.
     */
    private static final Map<CameraType, CameraStatus> statuses = new EnumMap<CameraType, CameraStatus>(CameraType.class);

    private CameraConfiguration(Context context, CameraType cameraType) {
        this.context = context.getApplicationContext();
        this.cameraType = cameraType;
    }

    public static CameraConfiguration getCameraConfiguration(Context context, CameraType type) {
        CameraConfiguration configuration = new CameraConfiguration(context, type);
        configuration.posResolution = AppPrefs.getCameraResolution(context, type);
        configuration.flashMode = AppPrefs.getCameraFlash(context, type);
        configuration.focusMode = AppPrefs.getCameraFocus(context, type);
        configuration.protectedFile = AppPrefs.isCameraProtected(context, type);
        configuration.invisible = AppPrefs.isCameraInvisible(context, type);
        configuration.vibrate = AppPrefs.isCameraVibrate(context, type);
        configuration.buttonLabel = AppPrefs.getCameraButtonLabel(context, type);
        configuration.numberShots = AppPrefs.getCameraNumberShots(context, type);
        configuration.duration = AppPrefs.getCameraDuration(context, type);
        return configuration;
    }

    public static CameraConfiguration getCameraConfiguration(Context context, boolean isWidget, CameraNumber number, CameraRecordType recordType) {
        int index = isWidget ? 4 + recordType.ordinal() * 2 + number.ordinal() : number.ordinal() * 2 + recordType.ordinal();
        return getCameraConfiguration(context, CameraType.values()[index]);
    }

    /** One configuration per camera type, in ordinal order. */
    public static List<CameraConfiguration> listCameraConfigurations(Context context) {
        List<CameraConfiguration> list = new ArrayList<CameraConfiguration>();
        for (CameraType type : CameraType.values()) {
            list.add(getCameraConfiguration(context, type));
        }
        return list;
    }

    /** Largest area first, so a lower position means a higher resolution. */
    public static void sortSizeDesc(List<Size> sizes) {
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size a, Size b) {
                int byArea = b.width * b.height - a.width * a.height;
                return byArea != 0 ? byArea : b.width - a.width;
            }
        });
    }

    /** The position, in a largest-first list, of the highest resolution the limited edition allows. */
    public static int getCameraResolutionDemoDefault(List<Size> sortedDesc) {
        for (int i = 0; i < sortedDesc.size(); i++) {
            if (sortedDesc.get(i).width * sortedDesc.get(i).height <= DEMO_MAX_AREA) {
                return i;
            }
        }
        return sortedDesc.size() - 1;
    }

    /** The stored position in the largest-first list, held to the demo cap and to the list. */
    public int getCameraResolutionPosition(Context context, List<Size> sizes) {
        int position = posResolution;
        if (AppPrefs.isDemoVersion(context)) {
            position = Math.max(position, getCameraResolutionDemoDefault(sizes));
        }
        return Math.max(0, Math.min(position, sizes.size() - 1));
    }

    public Size getCameraResolution(Context context, List<Size> sizes) {
        sortSizeDesc(sizes);
        return sizes.get(getCameraResolutionPosition(context, sizes));
    }

    /** Writes every setting of this type; the current camera type is left as it is. */
    public void commit(Context context) {
        AppPrefs.setCameraResolution(context, cameraType, posResolution);
        AppPrefs.setCameraFlash(context, cameraType, flashMode);
        AppPrefs.setCameraFocus(context, cameraType, focusMode);
        AppPrefs.setCameraProtection(context, cameraType, protectedFile);
        AppPrefs.setCameraInvisible(context, cameraType, invisible);
        AppPrefs.setCameraVibrate(context, cameraType, vibrate);
        AppPrefs.setCameraButtonLabel(context, cameraType, buttonLabel);
        AppPrefs.setCameraNumberShots(context, cameraType, numberShots);
        AppPrefs.setCameraDuration(context, cameraType, duration);
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public boolean isWidget() {
        return cameraType.ordinal() >= 4;
    }

    public CameraNumber getCameraNumber() {
        int index = cameraType.ordinal();
        return CameraNumber.values()[index < 4 ? index / 2 : (index - 4) % 2];
    }

    public CameraRecordType getCameraRecordType() {
        int index = cameraType.ordinal();
        return CameraRecordType.values()[index < 4 ? index % 2 : (index - 4) / 2];
    }

    /** The camera's text (back/front status string), the mode and a widget's label. */
    public String getName() {
        return context.getString(getCameraNumber() == CameraNumber.BACK ? 2131034218 : 2131034219)
                + " - " + context.getString(getCameraRecordType() == CameraRecordType.TAKE_PICTURE
                ? R.string.camera_mode_picture : R.string.camera_mode_movie)
                + (isWidget() ? " - " + buttonLabel : "");
    }

    @Override
    public String toString() {
        return getName();
    }

    public CameraStatus getStatus() {
        return statuses.containsKey(cameraType) ? statuses.get(cameraType) : CameraStatus.OFF;
    }

    public void setStatus(CameraStatus status) {
        statuses.put(cameraType, status);
    }

    public void setPosResolution(int posResolution) {
        this.posResolution = posResolution;
    }

    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public boolean isProtected() {
        return protectedFile;
    }

    public void setProtected(boolean protectedFile) {
        this.protectedFile = protectedFile;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public int getNumberShots() {
        return numberShots;
    }

    public void setNumberShots(int numberShots) {
        this.numberShots = numberShots;
    }

    public Interval getDuration() {
        return duration;
    }

    public void setDuration(Interval duration) {
        this.duration = duration;
    }
}
