/*
 * Keeps the app's settings in one private SharedPreferences file, which getPrefs opens lazily and
 * caches in a static field so every accessor shares it. Enum settings are saved as their ordinal
 * and read back by indexing values(), and per-camera settings append the CameraType ordinal to the
 * key, with per-camera defaults taken from the parallel arrays at that same ordinal. Intervals are
 * split across a number key and a unit key, with defaults chosen by isDemoVersion. Storage origins
 * are packed into one pipe-separated string by saveOrigins and parsed back by loadOrigins.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera.Parameters;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.model.Interval;
import br.com.ralvofen.picturesprotectorlimited.model.Interval.TimeUnit;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.CameraType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.NamesakeAction;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.OnTakePictureAction;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.OnTakePictureEvent;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortOrder;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AppPrefs {

    /**
     * Null until the first getPrefs call, then reused for every later call whatever Context is
     * passed.
     */
    private static SharedPreferences prefs;

    /**
     * Fallbacks for getProtectionInterval and getInvisibleInterval: the demo pair (24 hours)
     * applies while isDemoVersion is true, the full pair (10 minutes) otherwise.
     */
    public static final Interval protectionDemoInterval = new Interval(24, TimeUnit.HOUR);
    public static final Interval protectionFullInterval = new Interval(10, TimeUnit.MINUTE);
    public static final Interval invisibleDemoInterval = new Interval(24, TimeUnit.HOUR);
    public static final Interval invisibleFullInterval = new Interval(10, TimeUnit.MINUTE);
    public static final SortType defaultSortType = SortType.DATE;
    public static final SortOrder defaultSortOrder = SortOrder.DESC;
    public static final NamesakeAction defaultNamesakeAction = NamesakeAction.OVERWRITE;
    /**
     * Per-camera defaults indexed by CameraType ordinal; each of these arrays has eight entries,
     * so a camera whose ordinal is eight or more makes the getters that use them throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] defaultFlashModes = {Parameters.FLASH_MODE_AUTO, Parameters.FLASH_MODE_ON, Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_OFF, Parameters.FLASH_MODE_OFF};
    public static final String[] defaultFocusModes = {Parameters.FOCUS_MODE_AUTO, Parameters.FOCUS_MODE_AUTO, Parameters.FOCUS_MODE_AUTO, Parameters.FOCUS_MODE_AUTO, Parameters.FOCUS_MODE_AUTO, Parameters.FOCUS_MODE_AUTO, Parameters.FOCUS_MODE_AUTO, Parameters.FOCUS_MODE_AUTO};
    public static final boolean[] defaultProtectionFlags = {true, true, true, true, true, true, true, true};
    public static final boolean[] defaultInvisibleFlags = {false, false, false, false, false, false, false, false};
    /**
     * String resource ids, resolved through context.getString by getCameraButtonLabel.
     */
    public static final int[] defaultButtonLabelIds = {R.string.ic_flash_auto, R.string.ic_flash_on, R.string.ic_flash_auto, R.string.ic_flash_on, R.string.ic_flash_auto, R.string.ic_flash_on, R.string.ic_flash_auto, R.string.ic_flash_on};
    public static final OnTakePictureAction defaultOnTakePictureAction = OnTakePictureAction.IGNORE;
    public static final OnTakePictureEvent defaultOnTakePictureEvent = OnTakePictureEvent.NOTIFY_FALSE_SCREEN_FALSE_MEMORIZE_TRUE;
    
    /**
     * The first caller's context opens the file; later calls return the cached instance.
     */
    private static SharedPreferences getPrefs(Context context) {
        
        if (prefs == null) {
        	
            prefs = context.getSharedPreferences("SHARED_PREF", Context.MODE_PRIVATE);
        }
        
        return prefs;
    }
    
    public static CameraType getCameraType(Context context) {
    	
    	// Stored as an ordinal, so the default 0 means the first CameraType; a stored index past
    	// the end of values() throws.
    	int index = getPrefs(context).getInt("PREF_CURRENT_CAMERA_TYPE", 0);
    	
        return CameraType.values()[index];
    }
    
    // -- SETTERS --
    
    public static void setSizeLimitProtection(Context context, int value) {
    	
    	// commit() writes synchronously, so a read made right after this call sees the new value.
    	getPrefs(context).edit().putInt("PREF_SIZE_LIMIT_PROTECTION", value).commit();
    }
    
    public static void setInstallationDate(Context context, long value) {
    	
    	getPrefs(context).edit().putLong("PREF_INSTALLATION_DATE", value).commit();
    }
    
    public static void setProtectionInterval(Context context, Interval value) {
    	
    	// Number and unit go into two separate commits; the unit is stored as its ordinal, which
    	// getProtectionInterval turns back into a TimeUnit by indexing values().
    	getPrefs(context).edit().putInt("PREF_INTERVAL_NUMBER_PROTECTION", value.number).commit();
    	getPrefs(context).edit().putInt("PREF_INTERVAL_UNIT_PROTECTION", value.unit.ordinal()).commit();
    }
    
    public static void setCurrentCameraType(Context context, CameraType value) {
    	
        getPrefs(context).edit().putInt("PREF_CURRENT_CAMERA_TYPE", value.ordinal()).commit();
    }
    
    public static void setCameraNumberShots(Context context, CameraType camera, int value) {
    	
        // The key carries the camera's ordinal, e.g. ordinal 2 gives PREF_CAMERA_NUMBER_SHOTS_2,
        // so each camera has its own entry.
        getPrefs(context).edit().putInt("PREF_CAMERA_NUMBER_SHOTS_" + camera.ordinal(), value).commit();
    }
    
    public static void setCameraDuration(Context context, CameraType camera, Interval value) {
    	
        getPrefs(context).edit().putInt("PREF_CAMERA_DURATION_NUMBER_" + camera.ordinal(), value.number).commit();
        // Unlike the other intervals, the unit here is stored as its toString text, and
        // getCameraDuration passes that text to the Interval(int, String) constructor.
        getPrefs(context).edit().putString("PREF_CAMERA_DURATION_UNIT_" + camera.ordinal(), value.unit.toString()).commit();
    }
    
    public static void setCameraFlash(Context context, CameraType camera, String value) {
    	
        getPrefs(context).edit().putString("PREF_CAMERA_FLASH_" + camera.ordinal(), value).commit();
    }
    
    public static void setCameraProtection(Context context, CameraType camera, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_CAMERA_PROTECTION_" + camera.ordinal(), value).commit();
    }
    
    public static void setNamesakeAction(Context context, NamesakeAction value) {
    	
    	getPrefs(context).edit().putInt("PREF_NAMESAKE_ACTION", value.ordinal()).commit();
    }
    
    public static void setOnTakePictureAction(Context context, OnTakePictureAction value) {
    	
    	getPrefs(context).edit().putInt("PREF_ON_TAKE_PICTURE_ACTION", value.ordinal()).commit();
    }
    
    public static void setOnTakePictureEvent(Context context, OnTakePictureEvent value) {
    	
    	getPrefs(context).edit().putInt("PREF_ON_TAKE_PICTURE_EVENT", value.ordinal()).commit();
    }
    
    public static void setSortOrder(Context context, SortOrder value) {
    	
    	getPrefs(context).edit().putInt("PREF_SORT_ORDER", value.ordinal()).commit();
    }
    
    public static void setSortType(Context context, SortType value) {
    	
    	getPrefs(context).edit().putInt("PREF_SORT_TYPE", value.ordinal()).commit();
    }
    
    public static void setCameraPath(Context context, String value) {
    	
    	getPrefs(context).edit().putString("PREF_CAMERA_PATH", value).commit();
    }
    
    public static void setProtectionOrigins(Context context, List<StorageItem> origins) {
    	
    	saveOrigins(context, origins, "PREF_PATHS_ORIGINS_PROTECTION");
    }
    
    /**
     * Encodes each checked item as "type;value", where value is the absolute path when isNested()
     * is true and the name otherwise, and joins entries with "|". Example: checked items of type
     * -1 at /a/b and type 2 named X build "|-1;/a/b|2;X", stored as "-1;/a/b|2;X". Unchecked items
     * are skipped.
     */
    private static void saveOrigins(Context context, List<StorageItem> origins, String key) {
    	
    	StringBuilder preference = new StringBuilder();
    	
    	for (StorageItem o : origins) {
    		
    		if (o.checked) {
    			
    			String item = o.type + ";" + (o.isNested() ? o.file.getAbsolutePath() : o.name);
    			
    			preference.append("|" + item);
    		}
    	}
    	
    	// When no item is checked nothing is written, so the previous value under this key stays
    	// in place instead of being cleared.
    	if (preference.toString().length() != 0) {
    		
    		// substring(1) drops the leading "|" added before the first entry.
    		getPrefs(context).edit().putString(key, preference.toString().substring(1)).commit();
    	}
    }
    
    public static void setServiceEnabledInvisible(Context context, boolean value) {
    	
    	getPrefs(context).edit().putBoolean("PREF_SERVICE_ENABLED_INVISIBLE", value).commit();
    }
    
    public static String getCameraFlash(Context context, CameraType camera) {
    	
    	// Falls back to the per-camera default flash mode for this camera's ordinal.
    	return getPrefs(context).getString("PREF_CAMERA_FLASH_" + camera.ordinal(), defaultFlashModes[camera.ordinal()]);
    }
    
    /**
     * Reverses saveOrigins: type -1 rebuilds a StorageItem from the stored path, types 1 to 4 ask
     * StorageItem for the matching storage from the current context, and any other type is
     * dropped. Any exception, such as a non-numeric type or an entry without ";", is logged and
     * the items parsed before it are returned. An absent key reads as "", which splits into one
     * empty entry that the length check skips, giving an empty list.
     */
    private static List<StorageItem> loadOrigins(Context context, String key) {
		
		List<StorageItem> list = new ArrayList<StorageItem>();
		
		try {
			
			String paths = getPrefs(context).getString(key, "");
			
			// split takes a regular expression, so the pipe must be escaped to be matched
			// literally.
			for (String item : paths.split("\\|")) {
				
				if (item.length() > 0) {
					
					String[] fields = item.split(";");
					
					int type = Integer.parseInt(fields[0]);
					
					StorageItem storage = null;
					
					// -1 marks a folder stored by its absolute path
					if (type == -1) {
						
						File folder = new File(fields[1]);
						
						storage = new StorageItem(context, folder);
						
					} else {
						
						// For these codes the stored name is ignored; the storage is looked up
						// again from the context each time.
						if (type == 1) storage = StorageItem.getInternalStorage(context);
						else if (type == 2) storage = StorageItem.getExternalStorage(context);
						else if (type == 3) storage = StorageItem.getSdCardStorage(context);
						else if (type == 4) storage = StorageItem.getMediaStorage(context);
					}
					
					// storage is still null for unrecognized type codes or when a getter returns
					// null, and such entries are left out.
					if (storage != null) {
						
						list.add(storage);
					}
				}
			}
		}
		catch (Exception e) {
			
			LogUtil.error(e);
		}
		
		return list;
	}
    
    public static long getLastRunProtectService(Context context) {
    	
    	// 0 when the service's last run has never been recorded.
    	return getPrefs(context).getLong("PREF_LAST_RUN_PROTECT_SERVICE", 0);
    }
 
	public static void setLastRunProtectService(Context context, long value) {
		
    	getPrefs(context).edit().putLong("PREF_LAST_RUN_PROTECT_SERVICE", value).commit();
	}
    
    public static long getLastRunInvisibleService(Context context) {
    	
    	return getPrefs(context).getLong("PREF_LAST_RUN_INVISIBLE_SERVICE", 0);
    }
    
 	public static void setLastRunInvisibleService(Context context, long value) {
 		
     	getPrefs(context).edit().putLong("PREF_LAST_RUN_INVISIBLE_SERVICE", value).commit();
 	}
    
    public static Interval getInvisibleInterval(Context context) {
    	
        // Number and unit are read independently, so if only the number key exists the result
        // mixes it with the default unit, e.g. a stored 5 in demo mode gives 5 HOUR.
        int n = getPrefs(context).getInt("PREF_INTERVAL_NUMBER_INVISIBLE", isDemoVersion(context) ? invisibleDemoInterval.number : invisibleFullInterval.number);
        int u = getPrefs(context).getInt("PREF_INTERVAL_UNIT_INVISIBLE", isDemoVersion(context) ? invisibleDemoInterval.unit.ordinal() : invisibleFullInterval.unit.ordinal());
        
        // Indexes by the stored ordinal; a value outside TimeUnit.values() throws.
        TimeUnit unit = TimeUnit.values()[u];
        
        return new Interval(n, unit);
    }
    
    public static void setInvisibleInterval(Context context, Interval value) {
    	
        getPrefs(context).edit().putInt("PREF_INTERVAL_NUMBER_INVISIBLE", value.number).commit();
        getPrefs(context).edit().putInt("PREF_INTERVAL_UNIT_INVISIBLE", value.unit.ordinal()).commit();
    }
    
    public static Interval getProtectionInterval(Context context) {
    	        
        // Same pattern as getInvisibleInterval: each half falls back to the demo or full default
        // depending on isDemoVersion.
        int n = getPrefs(context).getInt("PREF_INTERVAL_NUMBER_PROTECTION", isDemoVersion(context) ? protectionDemoInterval.number : protectionFullInterval.number);
        int u = getPrefs(context).getInt("PREF_INTERVAL_UNIT_PROTECTION", isDemoVersion(context) ? protectionDemoInterval.unit.ordinal() : protectionFullInterval.unit.ordinal());
        
        TimeUnit unit = TimeUnit.values()[u];
        
        return new Interval(n, unit);
    }
    
    public static int getCameraResolution(Context context, CameraType camera) {
    	
    	// 0 when no resolution has been chosen for this camera.
    	return getPrefs(context).getInt("PREF_CAMERA_RESOLUTION_" + camera.ordinal(), 0);
    }
    
    public static int getSizeLimitProtection(Context context) {
    	
    	// Defaults to 50 when never set.
    	return getPrefs(context).getInt("PREF_SIZE_LIMIT_PROTECTION", 50);
    }
    
    public static long getInstallationDate(Context context) {
    	
    	// -1 marks an unset date, keeping it distinct from a stored timestamp of 0.
    	return getPrefs(context).getLong("PREF_INSTALLATION_DATE", -1);
    }
    
    public static boolean isDemoVersion(Context context) {
    	
    	// Reads as demo while the key is absent; this class only reads this key and never writes
    	// it.
    	return getPrefs(context).getBoolean("PREF_IS_DEMO_VERSION", true);
    }
    
    public static boolean isServiceEnabledProtection(Context context) {
    	
    	return getPrefs(context).getBoolean("PREF_SERVICE_ENABLED_PROTECTION", false);
    }
    
    public static boolean isServiceEnabledInvisible(Context context) {
    	
    	return getPrefs(context).getBoolean("PREF_SERVICE_ENABLED_INVISIBLE", false);
    }
    
    public static void setCameraResolution(Context context, CameraType camera, int value) {
    	
        getPrefs(context).edit().putInt("PREF_CAMERA_RESOLUTION_" + camera.ordinal(), value).commit();
    }
    
    public static String getCameraFocus(Context context, CameraType camera) {
    	
    	return getPrefs(context).getString("PREF_CAMERA_FOCUS_" + camera.ordinal(), defaultFocusModes[camera.ordinal()]);
    }
    
    public static void setCameraFocus(Context context, CameraType camera, String value) {
    	
        getPrefs(context).edit().putString("PREF_CAMERA_FOCUS_" + camera.ordinal(), value).commit();
    }
    
    public static void setCameraInvisible(Context context, CameraType camera, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_CAMERA_INVISIBLE_" + camera.ordinal(), value).commit();
    }
    
    public static boolean isCameraInvisible(Context context, CameraType camera) {
    	
    	// Default is false for every camera.
    	return getPrefs(context).getBoolean("PREF_CAMERA_INVISIBLE_" + camera.ordinal(), defaultInvisibleFlags[camera.ordinal()]);
    }
    
    public static void setInvisibleOrigins(Context context, List<StorageItem> origins) {
    	
    	saveOrigins(context, origins, "PREF_PATHS_ORIGINS_INVISIBLE");
    }
    
    public static void setServiceEnabledProtection(Context context, boolean value) {
    	
    	getPrefs(context).edit().putBoolean("PREF_SERVICE_ENABLED_PROTECTION", value).commit();
    }
    
    public static boolean isCameraProtected(Context context, CameraType camera) {
    	
    	// Default is true for every camera.
    	return getPrefs(context).getBoolean("PREF_CAMERA_PROTECTION_" + camera.ordinal(), defaultProtectionFlags[camera.ordinal()]);
    }
    
    public static boolean isCurrentCameraProtected(Context context) {
    	
    	// Reads the current camera's ordinal and then that camera's protection flag, two separate
    	// reads of the same file.
    	return isCameraProtected(context, getCameraType(context));
    }
    
    public static String getCameraButtonLabel(Context context, CameraType camera) {
    	
        // The default label is fetched from resources on every call, even when a stored label
        // exists, because the argument is evaluated before getString runs.
        return getPrefs(context).getString("PREF_CAMERA_BUTTON_LABEL_" + camera.ordinal(), context.getString(defaultButtonLabelIds[camera.ordinal()]));
    }
    
    public static int getCameraNumberShots(Context context, CameraType camera) {
    	
        // One shot when never set.
        return getPrefs(context).getInt("PREF_CAMERA_NUMBER_SHOTS_" + camera.ordinal(), 1);
    }
    
    public static Interval getCameraDuration(Context context, CameraType camera) {
    	
        // Defaults to 0 seconds when nothing is stored for this camera.
        int n = getPrefs(context).getInt("PREF_CAMERA_DURATION_NUMBER_" + camera.ordinal(), 0);
        String u = getPrefs(context).getString("PREF_CAMERA_DURATION_UNIT_" + camera.ordinal(), TimeUnit.SECOND.toString());
        
        return new Interval(n, u);
    }
    
    public static NamesakeAction getNamesakeAction(Context context) {
    	
        // Ordinal lookup as in getCameraType; the default is the OVERWRITE ordinal.
        return NamesakeAction.values()[getPrefs(context).getInt("PREF_NAMESAKE_ACTION", defaultNamesakeAction.ordinal())];
    }
    
    public static SortType getSortType(Context context) {
    	
        // Defaults to sorting by DATE; getSortOrder defaults to DESC.
        return SortType.values()[getPrefs(context).getInt("PREF_SORT_TYPE", defaultSortType.ordinal())];
    }
    
    public static SortOrder getSortOrder(Context context) {
    	
        return SortOrder.values()[getPrefs(context).getInt("PREF_SORT_ORDER", defaultSortOrder.ordinal())];
    }
    
    public static boolean isNamesakeRememberMe(Context context) {
    	
        return getPrefs(context).getBoolean("PREF_NAMESAKE_REMEMBER_ME", false);
    }
    
    public static void setNamesakeRememberMe(Context context, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_NAMESAKE_REMEMBER_ME", value).commit();
    }
    
    public static boolean isCameraVibrate(Context context, CameraType camera) {
    	
        // Vibration is on by default for every camera.
        return getPrefs(context).getBoolean("PREF_CAMERA_VIBRATE_" + camera.ordinal(), true);
    }
    
    public static void setCameraVibrate(Context context, CameraType camera, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_CAMERA_VIBRATE_" + camera.ordinal(), value).commit();
    }
    
    public static void setCameraButtonLabel(Context context, CameraType camera, String value) {
    	
        getPrefs(context).edit().putString("PREF_CAMERA_BUTTON_LABEL_" + camera.ordinal(), value).commit();
    }
    
    public static String getCameraPath(Context context) {
    	
        // Returns null when no path has been saved, so callers must handle a missing value.
        return getPrefs(context).getString("PREF_CAMERA_PATH", null);
    }
    
    public static List<StorageItem> getProtectionOrigins(Context context) {
    	
        return loadOrigins(context, "PREF_PATHS_ORIGINS_PROTECTION");
    }
    
    public static List<StorageItem> getInvisibleOrigins(Context context) {
    	
        return loadOrigins(context, "PREF_PATHS_ORIGINS_INVISIBLE");
    }
    
    public static OnTakePictureAction getOnTakePictureAction(Context context) {
    	
        // Defaults to IGNORE when never set.
        return OnTakePictureAction.values()[getPrefs(context).getInt("PREF_ON_TAKE_PICTURE_ACTION", defaultOnTakePictureAction.ordinal())];
    }
    
    public static OnTakePictureEvent getOnTakePictureEvent(Context context) {
    	
        // Falls back to the defaultOnTakePictureEvent ordinal.
        return OnTakePictureEvent.values()[getPrefs(context).getInt("PREF_ON_TAKE_PICTURE_EVENT", defaultOnTakePictureEvent.ordinal())];
    }
    
    public static boolean isShowInfoOnTakePicture(Context context) {
    	
        // The info flags default to true and are only false once their setter stores false.
        return getPrefs(context).getBoolean("PREF_SHOW_INFO_ON_TAKE_PICTURE", true);
    }
    
    public static void setShowInfoOnTakePicture(Context context, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_SHOW_INFO_ON_TAKE_PICTURE", value).commit();
    }
    
    public static boolean isShowInfoCamera(Context context) {
    	
    	return getPrefs(context).getBoolean("PREF_SHOW_INFO_CAMERA", true);
    }
    
    public static boolean isShowInfoRunBackground(Context context) {
    	
        return getPrefs(context).getBoolean("PREF_SHOW_INFO_RUN_BACKGROUND", true);
    }
    
    public static void setShowInfoCamera(Context context, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_SHOW_INFO_CAMERA", value).commit();
    }
    
    public static void setShowInfoRunBackground(Context context, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_SHOW_INFO_RUN_BACKGROUND", value).commit();
    }
    
    public static boolean isNotifyProtection(Context context) {
    	
    	return getPrefs(context).getBoolean("PREF_NOTIFY_PROTECTION", false);
    }
    
    public static void setNotifyProtection(Context context, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_NOTIFY_PROTECTION", value).commit();
    }

	public static boolean isNotifyVersionApp(Context context) {
		
 	   	return getPrefs(context).getBoolean("PREF_NOTIFY_VERSION_APP", false);
	}
	
    public static void setNotifyVersionApp(Context context, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_NOTIFY_VERSION_APP", value).commit();
    }
    
    public static boolean isApplicationRated(Context context) {
    	
    	return getPrefs(context).getBoolean("PREF_APPLICATION_RATED", false);
    }
    
    public static void setApplicationRated(Context context, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_APPLICATION_RATED", value).commit();
    }
    
    public static boolean isLegendVisible(Context context) {
    	
    	// The viewer starts with the legend shown.
    	return getPrefs(context).getBoolean("PREF_LEGEND_VISIBLE", true);
    }
    
    public static boolean isNotifyInvisible(Context context) {
    	
    	return getPrefs(context).getBoolean("PREF_NOTIFY_INVISIBLE", false);
    }
    
    public static void setNotifyInvisible(Context context, boolean value) {
    	
        getPrefs(context).edit().putBoolean("PREF_NOTIFY_INVISIBLE", value).commit();
    }
}
