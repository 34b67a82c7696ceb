package unnamed;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.DialogActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.MainActivity;
import br.com.ralvofen.picturesprotectorlimited.exception.BusinessException;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.model.Interval;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;
import br.com.ralvofen.picturesprotectorlimited.util.FileType;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static helpers for the app's folders, media scanning, sharing, notifications and view state.
 * Directory paths, the screen size, known folders and the key are cached in static fields after
 * the first lookup.
 */
public final class PhotoCryptUtils {
    private static File rootDir;
    private static File tmpDir;
    private static File cameraDir;
    private static File thumbsDir;
    private static File scnDir;
    private static File orientationDir;
    private static File localFoldersFile;
    private static Integer cachedScreenSize;
    private static List knownFolders;
    private static String[] permissions = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };

    private static String cachedKey = null;

	public final static int getSdkVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}

	public static File getFileFromUri(Context context, Uri uri) {
		File file = null;

		if (uri.toString().startsWith("file://")) {
			file = new File(uri.getPath());
		} else {
			Cursor cursor = null;
			try {
				String[] projection = { MediaStore.Images.Media.DATA };
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor.moveToFirst()) {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
					file = new File(path);
				}
			} finally {
				// The cursor is closed even when reading the column throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return file;
	}

    /**
     * True as soon as any entry is a .ptc file or a supported media file, searching non-hidden
     * subfolders at any depth. Hidden folders are not entered.
     */
    private static boolean containsProtectedFile(File folder) {
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory() && !fileEntry.isHidden()) {
            	if (containsPtcFile(fileEntry) || containsProtectedFile(fileEntry)) {
            		return true;
            	}
            } else {
            	if (FileExtensions.getExtension(fileEntry.getName()).equals("ptc") ||
        			FileType.isSupportedFile(fileEntry.getName())) {
            		return true;
            	}
            }
        }
    	return false;
    }

    /**
     * Same search as containsProtectedFile, but only .ptc files count. Hidden folders are not
     * entered.
     */
    private static boolean containsPtcFile(File folder) {
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory() && !fileEntry.isHidden()) {
            	if (containsPtcFile(fileEntry)) {
            		return true;
            	}
            } else {
            	if (FileExtensions.getExtension(fileEntry.getName()).equals("ptc")) {
            		return true;
            	}
            }
        }

    	return false;
    }

    /**
     * Get the app version
     * @param context
     * @return int
     */
    public static int getVersionCode(Context context) {
    	try {
    		PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		return pInfo.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		LogUtil.error(e);
    	}

    	// -1 signals that the package info could not be read.
    	return -1;
    }

    /**
     * Get the app version name
     * @param context
     * @return String
     */
    public static String getVersionName(Context context) {
    	try {
    		PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		return pInfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		LogUtil.error(e);
    	}

    	// "-1" is returned as a string when the package info cannot be read.
    	return "-1";
    }

    /**
     * scanStorageAsync Asynchronously scan storage with contentResolver
     * @param Context context
     * @param Handler handler
     * @return void
     */
    public static void scanStorageAsync(Context context, Handler handler) {
    	// The scan runs on the handler's thread, not on the caller's.
    	handler.post(new ScanStorageTask(context));
    }

    /**
     * scanFileAsync Asynchronously scan given file with mediaStore
     * @param Context context
     * @param Handler handler
     * @return void
     */
    public static void scanFileAsync(Context context, Handler handler, File file) {
    	handler.post(new ScanFileTask(context, file));
    }

    /**
     * scanFolderAsync Asynchronously scan given file and its direct children
     * @param Context context
     * @param Handler handler
     * @param File file
     * @return void
     */
    public static void scanFolderAsync(Context context, Handler handler, File file) {
    	// The scan covers the file and, for a directory, only its direct children.
    	handler.post(new ScanFolderTask(context, file));
    }

    /**
     * Set the state of a check box
     * @param Context context
     * @param CheckBox checkBox
     * @param boolean enabled
     * @return void
     */
    public static void setCheckBoxEnabled(Context context, CheckBox checkBox, boolean enabled) {
		if (enabled) {
			checkBox.setEnabled(true);
			checkBox.setClickable(true);
			checkBox.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			checkBox.setEnabled(false);
			checkBox.setClickable(false);
			checkBox.setTextColor(context.getResources().getColor(R.color.text_black_gray_dark));
		}
    }

    /**
     * Set the state of a radio group
     * @param Context context
     * @param RadioGroup radioGroup
     * @param boolean enabled
     * @return void
     */
	public static void setRadioGroupEnabled(Context context, RadioGroup radioGroup, boolean enabled) {
		radioGroup.setEnabled(enabled);
		radioGroup.setClickable(enabled);

		int childCount = radioGroup.getChildCount();
		for (int i=0; i < childCount; i++) {
			View child = radioGroup.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton radioButton = (RadioButton) child;
				radioButton.setEnabled(enabled);
				radioButton.setClickable(enabled);
				if (enabled) {
					radioButton.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					radioButton.setTextColor(context.getResources().getColor(R.color.text_black_gray_dark));
				}
			}
		}
	}

	/**
	 * Convert an index to a time unit
	 * @param Integer index
	 * @return Interval.TimeUnit
	 */
	public static Interval.TimeUnit fromIndex(int index) {
		// Any index other than 0, negatives included, maps to HOUR. toIndex is the inverse for
		// both units.
		return (index == 0) ? Interval.TimeUnit.MINUTE : Interval.TimeUnit.HOUR;
	}

	/**
	 * Convert a Interval.TimeUnit to Int value
	 * @param TimeUnit unit
	 * @return Integer index
	 */
	public static int toIndex(Interval.TimeUnit unit) {
		return unit.equals(Interval.TimeUnit.MINUTE) ? 0 : 1;
	}

	/**
	 * Set a spinner to enable/disable list
	 * @param Context context
	 * @param Spinner spinner
	 * @param boolean enabled
	 * @param int spinnerResourceId
	 * @param int selection
	 */
	public static void setupSpinner(Context context, Spinner spinner, boolean enabled, int spinnerResourceId, int selection) {
		// The item layout follows the enabled flag, so the closed spinner looks disabled. The
		// drop-down layout is the same in both states.
		ArrayAdapter adapter = ArrayAdapter.createFromResource(
				context,
				spinnerResourceId,
				enabled ? R.layout.spinner : R.layout.spinner_disabled
		);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selection);
		spinner.setEnabled(enabled);
	}

	/**
	 * Set the state of a TextView
	 * @param Context context
	 * @param TextView textView
	 * @param boolean enabled
	 * @return void
	 */
	public static void setTextViewEnabled(Context context, TextView textView, boolean enabled) {
		if (enabled) {
			textView.setEnabled(true);
			textView.setClickable(true);
			textView.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			textView.setEnabled(false);
			textView.setClickable(false);
			textView.setTextColor(context.getResources().getColor(R.color.text_black_gray_dark));
		}
	}

	/**
	 * Shares the given file
	 * @param Context context
	 * @param AlbumFile file
	 * @return void
	 */
    public static void shareFile(Context context, AlbumFile file) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file.getFile()));
            sendIntent.setType(file.getType().getMimeTypeString());
            context.startActivity(Intent.createChooser(sendIntent, file.getName()));
        } catch (Exception e) {
        	DialogActivity.showException(context, e);
		}
    }

    /**
     * Shows a basic Android notification on the status bar for the application
     * @param Context context
     * @param Integer id (null to autodetect)
     * @param String title (null to none)
     * @param String text (null to none)
     * @param String tickerText (null to none)
     * @param Bitmap bitmap large icon
     * @param Intent intent (null for none)
     * @return void
     */
    public static void showNotification(Context context, Integer id, String title, String text, String tickerText, Bitmap bitmap, Intent intent) {
    	// Any failure is logged, and no notification is shown.
    	try {
	        // The same timestamp serves as the notification time and, when no id is given, as the
	        // id.
	        long time = System.currentTimeMillis();
	    	if (id == null) {
	    		// Truncating the millisecond time to int keeps its low 32 bits, so the id may be
	    		// negative.
	    		id = (int)time;
	    	}

	    	if (intent == null) {
		    	intent = new Intent(context, MainActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    	}

	        // The notification id doubles as the request code, so each id has its own
	        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
	        // same id.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	        builder.setContentTitle(title);
	        builder.setContentText(text);
	        builder.setSmallIcon(R.drawable.ic_stat_icon);
	        builder.setWhen(time);
	        builder.setTicker(tickerText);
	        builder.setContentIntent(contentIntent);
	        builder.setLargeIcon(bitmap);
	        Notification n = builder.build();
			// This assignment replaces any flags the builder set. The notification is removed when
			// tapped, and its sound repeats until it is seen.
			n.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(id, n);
    	} catch (Exception e) {
    		LogUtil.error(e);
    	}
    }

    /**
     * Shares the given files list
     * @param Context context
     * @param List files
     * @return void
     */
	public static void shareFiles(Context context, List files) {
		try {
			// A single file goes through shareFile with ACTION_SEND. An empty list throws at
			// files.get(0) and ends in the exception dialog.
			if (files.size() == 1) {
				shareFile(context, (AlbumFile)files.get(0));
			} else {
				ArrayList uris = new ArrayList();
				for (AlbumFile file : (List<AlbumFile>) files) {
					uris.add(Uri.fromFile(file.getFile()));
				}

				String type = ((AlbumFile)files.get(0)).getType().getMimeTypeString();
				for(int i=1; i<files.size(); i++) {
					if (!type.equals(((AlbumFile)files.get(i)).getType().getMimeTypeString())) {
						type = "*/*";

						break;
					}
				}

				Intent shareIntent = new Intent();
				shareIntent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				shareIntent.setType(type);
				context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_with, files.size())));
			}
		} catch (Exception e) {
			DialogActivity.showException(context, e);
		}
	}

	/**
	 * Write a file to the device
	 * @param Context context
	 * @param String name
	 * @param byte[] data
	 * @return void
	 */
	public static void writeFile(Context context, String name, byte[] data) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE writes into the app's own files directory and replaces any existing
			// file of that name.
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			// Any write failure, including a null data array, is rethrown as a BusinessException
			// carrying the error message.
			throw new BusinessException(Domain.DialogType.ERROR, context, R.string.error_while_write_crypted_file);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					LogUtil.error(e);
				}
			}
		}
	}

	/**
	 * Set the views as enable/disable
	 * @param View views
	 * @param boolean enabled
	 * @return void
	 */
	public static void setViewEnabled(View views, boolean enabled) {
		views.setEnabled(enabled);
		views.setClickable(enabled);
	}

	/**
	 * Show/Hide password of AppCompatEditText passwordEditText with a given CheckBox
	 * @param isCheckedCheckBox
	 * @param passwordEditText
	 * @return void
	 */
	public static void togglePasswordVisibility(CheckBox isCheckedCheckBox, EditText passwordEditText) {
		// Changing the transformation method moves the cursor, so the selection is saved here and
		// restored afterwards.
		int startSelection = passwordEditText.getSelectionStart();
		int endSelection = passwordEditText.getSelectionEnd();
		if (isCheckedCheckBox.isChecked()) {
			passwordEditText.setTransformationMethod(null);
		} else {
			passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
		}
		passwordEditText.setSelection(startSelection, endSelection);
	}

	/**
	 * Fix ListView height inside ScrollView bug
	 * @param listView
	 * @return void
	 */
	public static void adjustListViewHeight(ListView listView) {
		// Sets the list's height to the sum of its item heights so it can sit inside a ScrollView.
		// Example: paddings 8 + 8, three items of 40 px and a 2 px divider give 16 + 120 + 2 × 2 =
		// 140 px.
		ListAdapter listAdapter = listView.getAdapter();
	    // Without an adapter, the height is left unchanged.
	    if (listAdapter != null) {

	        int numberOfItems = listAdapter.getCount();

	        //adiciona altura da lista
	        int totalItemsHeight = listView.getPaddingTop() + listView.getPaddingBottom();
	        for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
	            View item = listAdapter.getView(itemPos, null, listView);
	            if (item instanceof ViewGroup) {
	            	item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            }

	            // A zero measure spec is UNSPECIFIED, so each item reports its natural height.
	            item.measure(0, 0);
	            totalItemsHeight += item.getMeasuredHeight();
	        }

	        //adiciona altura dos divisores
	        if (numberOfItems > 0) {
		        // There is one divider between each pair of items, so n items have n - 1 dividers.
		        totalItemsHeight += listView.getDividerHeight() * (numberOfItems - 1);
		    }

	        //cria layout
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = totalItemsHeight;
	        listView.setLayoutParams(params);
	    }
	}

	/**
	 * Set the state of a ListView
	 * @param ListView listView
	 * @param boolean enabled
	 * @return void
	 */
	public static void setListViewEnabled(ListView listView, boolean enabled) {
		listView.setEnabled(enabled);
		listView.setClickable(enabled);
	}

	/**
	 * Add a folder to the local folder cache
	 * @param String path
	 * @return void
	 */
	public static void addLocalFolder(String path) {
		// Failures are logged, and the folder is not saved.
		try {
			File localFoldersFile = getLocalFoldersFile();
			List folderList = FileExtensions.readLines(localFoldersFile);
			addFolderIfMissing(localFoldersFile, folderList, path);
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Add a folder to a folder list and write it to disk
	 * @param File file
	 * @param List folderList
	 * @param String path
	 * @return void
	 */
	private static void addFolderIfMissing(File file, List folderList, String path) {
		try {
			// The path is also added to the in-memory list, so repeat calls with the same list
			// write it to the file only once.
			if (!folderList.contains(path)) {
				folderList.add(path);
				FileExtensions.writeLine(file, path, true);
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Save current screen size cache
	 * @param Integer cache
	 * @return void
	 */
	public static void saveScreenSize(Integer cache) {
		try {
			// The in-memory value is set before writing, so it holds for this run even if the file
			// write fails.
			cachedScreenSize = cache;
			FileExtensions.writeText(getScreenSizeFile(), cache.toString());
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Set the current key (in memory)
	 * @param String key
	 * @return void
	 */
	public static void setCachedKey(String key) {
		// Once this is set, loadKey returns the value without reading the file or calling
		// AesCipher.init.
		cachedKey = key;
	}

	/**
	 * Check of a folder is already known to the system
	 * @param Context context
	 * @param File f
	 * @return boolean
	 */
	public static boolean isKnownFolder(Context context, File f) {
		// The list is loaded once. Later calls see only the folders present then, unless
		// getKnownFolders runs again. Matching uses File.equals, which compares paths.
		if (knownFolders == null) {
			knownFolders = getKnownFolders(context);
		}

		return knownFolders.contains(f);
	}

	/**
	 * Check if a service is running
	 * @param Context context
	 * @param Class<?> serviceClazz
	 * @return boolean
	 */
    public static boolean isServiceRunning(Context context, Class serviceClazz) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the fully qualified class name against every running service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
        	if (serviceClazz.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if there is a pending broadcast for a class
     * @param Context context
     * @param Class receiverClass
     * @param int requestCode - the code the alarm was scheduled with
     * @return boolean
     */
    public static boolean hasPendingBroadcast(Context context, Class receiverClass, int requestCode) {
    	// FLAG_NO_CREATE returns null instead of creating one. This only tests whether a
    	// PendingIntent for this receiver with this request code already exists.
    	return PendingIntent.getBroadcast(context, requestCode, new Intent(context, receiverClass), PendingIntent.FLAG_NO_CREATE) != null;
    }

	/**
	 * Open the play store
	 * @param Context context
	 * @return void
	 */
	public static void openPlayStorePage(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.picturesprotectorlimited")));
	}

	/**
	 * Remember that the user agreed to rate the app, and open its page in the store
	 * @param Context context
	 * @return void
	 */
	public static void markApplicationRated(Context context) {
		AppPrefs.setApplicationRated(context, true);
		openOwnPlayStorePage(context);
	}

	/**
	 * Open the own app page in play store
	 * @param Context context
	 * @return void
	 */
	public static void openOwnPlayStorePage(Context context) {
		// Opens the Play Store listing for this app's own package name.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	}

	/**
	 * Get the PhotoCrypt dir (external storage)
	 * @return File
	 */
	public static File getRootDir() {
		// Created on first use. The path is cached even when mkdirs fails, and later calls do not
		// retry it.
		if (rootDir == null) {
			rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PhotoCrypt");
			rootDir.mkdirs();
		}

		return rootDir;
	}

	/**
	 * Get the temp dir (external storage)
	 * @return File
	 */
	public static File getTmpDir() {
		if (tmpDir == null) {
			// Built under getRootDir, so the root folder is created first.
			tmpDir = new File(getRootDir().getAbsoluteFile() + File.separator + ".tmp");
			tmpDir.mkdirs();
		}

		return tmpDir;
	}

	/**
	 * Hidden thumbnails folder under the root, created on first use.
	 */
	public static File getThumbsDir() {
		if (thumbsDir == null) {
			thumbsDir = new File(getRootDir() + File.separator + ".thumbs");
			thumbsDir.mkdirs();
		}

		return thumbsDir;
	}

	/**
	 * Get the .scn dir
	 * @return File
	 */
	public static File getScnDir() {
		if (scnDir == null) {
			scnDir = new File(getRootDir() + File.separator + ".scn");
			scnDir.mkdirs();
		}

		return scnDir;
	}

	/**
	 * Get the orientation dir
	 * @return File
	 */
	public static File getOrientationDir() {
		if (orientationDir == null) {
			orientationDir = new File(getRootDir() + File.separator + ".orientation");
			orientationDir.mkdirs();
		}

		return orientationDir;
	}

	/**
	 * Get the local folders file
	 * @return File
	 */
	private static File getLocalFoldersFile() {
		if (localFoldersFile == null) {
			// Only the path is cached; the file itself is created by the first write.
			localFoldersFile = new File(getOrientationDir() + File.separator + ".localFolders");
		}

		return localFoldersFile;
	}

	/**
	 * Get the screen size file
	 * @return File
	 */
	private static File getScreenSizeFile() {
		// A new File is built on every call; only the path is fixed.
		return new File(getOrientationDir().getAbsoluteFile() + File.separator + ".screenSize");
	}

	/**
	 * Convert a HTML text to a Spanned object
	 * @param String source
	 * @return Spanned
	 */
	public static Spanned fromHtmlString(String source) {
		// A null source gives null rather than an empty Spanned.
		if (source == null) {
			return null;
		}

		return Html.fromHtml(source);
	}
	/**
	 * Convert a string resource to a Spanned object
	 * @param Context context
	 * @param int resource
	 * @return Spanned
	 */
	public static Spanned fromHtmlResource(Context context, int resource) {
		return Html.fromHtml(context.getString(resource));
	}

	/**
	 * Convert a string resource and params to a Spanned object
	 * @param Context context
	 * @param int resource
	 * @param Object[] params
	 * @return Spanned
	 */
	public static Spanned fromHtmlResource(Context context, int resource, Object[] params) {
		return Html.fromHtml(context.getString(resource, params));
	}

	/**
	 * Get a cached version of screen size (who happens to be a int?) or null
	 * @return Integer
	 */
	public static Integer getCachedScreenSize() {
		try {
			// The parsed value is cached. A missing file gives null and leaves the cache empty.
			if (cachedScreenSize != null) {
				return cachedScreenSize;
			}

			File screenSizeFile = getScreenSizeFile();
			if (!screenSizeFile.exists()) {
				return null;
			}

			cachedScreenSize = Integer.parseInt(FileExtensions.readText(screenSizeFile));
		} catch (Exception e) {
			// A read or parse failure returns 800 without caching it, so the next call reads the
			// file again.
			LogUtil.error(e);

			/**
			 * return default screen size
			 */
			return 800;
		}

		return cachedScreenSize;
	}

	/**
	 * Get an array of File with the known Media folders
	 * @param Context context
	 * @return List
	 */
	public static List getKnownFolders(Context context) {
		// Builds the folder list from the parent folders of existing images and videos in the
		// MediaStore, then merges the saved folder cache.
		List mediaList = new ArrayList();

		{
			final String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String path = cursor.getString(1);
					File media = new File(path);
					// Rows whose file no longer exists are skipped, and each parent folder is
					// listed once.
					if (media.exists()) {
						File parentFile = media.getParentFile();
						if (!mediaList.contains(parentFile)) {
							mediaList.add(parentFile);
						}
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		{
			final String[] videoColumns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
			Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, null, null, null);

	        if (videoCursor != null && videoCursor.moveToFirst()) {
		        do {
		            String path = videoCursor.getString(1);
		            File media = new File(path);
					if (media.exists()) {
						File parentFile = media.getParentFile();
						if (!mediaList.contains(parentFile)) {
							mediaList.add(parentFile);
						}
					}
				} while (videoCursor.moveToNext());
	        }
	        if (videoCursor != null) {
				videoCursor.close();
	        }
		}

		// Only the MediaStore folders are sorted. Saved folders added later go at the end in file
		// order.
		Collections.sort(mediaList, new FileNameComparator());

		// The static list is replaced here, so isKnownFolder sees the result of this call.
		knownFolders = mediaList;

		/**
		 * Folder cache
		 */
		File localFolders = getLocalFoldersFile();
		List savedFolders = new ArrayList();
		try {
			savedFolders = FileExtensions.readLines(localFolders);
		} catch (Exception e) {
			LogUtil.error(e);
		}

		/**
		 * Append new folders to cache
		 */
		for (File file : (List<File>) knownFolders) {
			// Every MediaStore folder is persisted, so it stays listed after its media leave the
			// MediaStore.
			addFolderIfMissing(localFolders, savedFolders, file.getAbsolutePath());
		}

		/**
		 * Add cache folders to media list
		 */
		for (String savedPath : (List<String>) savedFolders) {
			File folder = new File(savedPath);
			// A saved folder is listed only if it still exists, is a readable directory and holds
			// a protected or supported file.
			if (folder.exists() && folder.canRead() && folder.isDirectory() && !knownFolders.contains(folder)) {
				if (PhotoCryptUtils.containsProtectedFile(folder)) {
					knownFolders.add(folder);
				}
			}
		}

		return knownFolders;
	}

	/**
     * scanStorage Request a media scan of the external storage and the entries of /mnt/
     * @param Context context
     * @return void
     */
    public static void scanStorage(Context context) {
		try {
			// Sends one scan request for the external storage root and one for each entry of
			// /mnt/.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
			Uri.parse("file://" + Environment.getExternalStorageDirectory())));

			File mnt = new File("/mnt/");
			if (mnt.isDirectory()) {
				for (String v : mnt.list()) {
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(new File(mnt, v))));
				}
			}
		} catch (Exception e) {
			// Errors are logged. A failing request stops the remaining ones.
			LogUtil.error(e);
		}
    }

    /**
     * Request a media scan of the given file
     * @param Context context
     * @param File file
     * @return void
     */
    public static void scanFile(Context context, File file) {
    	try {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
			Uri.fromFile(file)));
		} catch (Exception e) {
			LogUtil.error(e);
		}
    }

    /**
	  * Scans the given file and, for a directory, its direct children
	  * @param Context context
	  * @param File file
	  * @return void
	  */
    public static void scanMediaFile(Context context, File file) {
    	try {
			// Each step has its own try, so a failure in one still lets the next run.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
			Uri.fromFile(file)));
		} catch (Exception e) {
			LogUtil.error(e);
		}

		String path = file.getAbsolutePath();
		try {
			MediaScannerConnection.scanFile(context, new String[] { path }, null, new LogScanListener());
		} catch (Exception e) {
			LogUtil.error(e);
		}

		/**
		 * Scan containing folders, but not contained's folders
		 */
		try {
			// Only direct children are scanned; subfolders are not descended into.
			if (file.isDirectory() && file.canRead()) {
				File[] children = file.listFiles();
				for (int i = 0; i < children.length; i++) {
					MediaScannerConnection.scanFile(context, new String[] { children[i].getAbsolutePath() }, null, new LogFolderScanListener());
				}
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
    }

    /**
     * Check if has any protected file on root folder
     * @return boolean
     */
	public static boolean hasProtectedFiles() {
		// Only .ptc files count here; supported media files do not.
		File rootDir = getRootDir();
		return PhotoCryptUtils.containsPtcFile(rootDir);
	}

	/**
	 * Get the decryption key from internal storage
	 * @param Context context
	 * @return String
	 */
	public static String loadKey(Context context) {
		// A cached key is returned at once, skipping the file and AesCipher.init.
		if (cachedKey != null) {
			return cachedKey;
		}

		try {
			File file = new File(context.getFilesDir().toString() + File.separator + "uskltda");
			// With no key file, the method returns null.
			if (!file.exists()) {
				file = null;
			}

			if (file != null) {
				try {
					byte[] encrypted = FileExtensions.readBytes(file);
					byte[] data = AesCipher.getDefault().decryptBytes(encrypted);
					if (data == null) {
						cachedKey = null;
					} else {
						cachedKey = new String(data, "UTF-8");
					}
				} catch(Exception e) {
	        		// A file that cannot be read or decrypted is deleted, and null is returned.
	        		file.delete();
				}
			}
		} catch (Exception e) {
			// Any other failure is rethrown as a BusinessException.
			throw new BusinessException(Domain.DialogType.ERROR, context, R.string.error_while_read_crypted_file);
		}

		// The cipher is initialized only when a key was loaded from the file.
		if (cachedKey != null) {
			/**
			 * Inititalize the cipher with saved key
			 */
			AesCipher.init(cachedKey);
		}

		return cachedKey;
	}

	/**
	 * Null until getSavedCameraDir or findCameraDir has run.
	 */
	public static File getCameraDir() {
		return cameraDir;
	}

	/**
	 * Uses the saved camera path when there is one. Otherwise findCameraDir searches for it and
	 * saves it.
	 */
	public static File getSavedCameraDir(Context context) {
		if (cameraDir == null) {
			String cameraPath = AppPrefs.getCameraPath(context);
			if (cameraPath == null) {
				PhotoCryptUtils.findCameraDir(context);
			} else {
				cameraDir = new File(cameraPath);
			}
		}

		return cameraDir;
	}

	/**
	 * Finds the camera folder from the newest image and the newest video whose path contains
	 * "DCIM". Falls back to standard DCIM subfolders and saves the result as the camera path.
	 */
	public static File findCameraDir(Context context) {
       	File lastPhotoFile = null;

    	{
	        String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN };
	        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
	        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

	        if (cursor != null && cursor.moveToFirst()) {
	        	
	        	/* Saves the last picture*/
	            do {
	            	String filePath = cursor.getString(1);	
	            	if (filePath.contains("DCIM")){
           				lastPhotoFile = new File(filePath);
	                   	// Rows are sorted newest first, so the first DCIM match is kept. Moving to
	                   	// the last row makes moveToNext return false and ends the loop.
	                   	cursor.moveToLast();
	               	} // if
	            } while (cursor.moveToNext());
	        }
	        if (cursor != null) {
	            cursor.close();
	        }
        }
        
    	File lastCameraFile = null;
    	
        {
	        String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN };
	        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
	        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
	
	        if (cursor == null || !cursor.moveToFirst()) {
	        } else {        	
	            do {
		            String filePath = cursor.getString(1);	
	                if (filePath.contains("DCIM")){
	                	lastCameraFile = new File(filePath);
	                    cursor.moveToLast();
	                } // if
	            } while (cursor.moveToNext());
	        }
	        if (cursor != null) {
	            cursor.close();
	        }
        }

        String lastPhotoFolder = "";
        if (lastPhotoFile != null && lastPhotoFile.exists()) {
        	if (lastCameraFile != null && lastCameraFile.exists()) {
            	if (lastPhotoFile.lastModified() > lastCameraFile.lastModified()) {
            		lastPhotoFolder = lastPhotoFile.getParent();
            	} else {
            		lastPhotoFolder = lastCameraFile.getParent();
            	}
            } else {
        		lastPhotoFolder = lastPhotoFile.getParent();
            }
        } else {
        	if (lastCameraFile != null && lastCameraFile.exists()) {
        		lastPhotoFolder = lastCameraFile.getParent();
            }
        }
        
        // Without a match, DCIM/Camera is used if present, then DCIM/100MEDIA. Otherwise
        // DCIM/100ANDRO is used and created. If DCIM itself is missing, its path is used as is.
        if (lastPhotoFolder.length() == 0) {
        	File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	        if (dir.exists()) {
		        File tmpDir = new File(dir, "Camera/");
	        	if (tmpDir.exists()) {
	        		dir = tmpDir;
	        	} else {
	        		tmpDir = new File(dir, "100MEDIA/");
		        	if (tmpDir.exists()) {
		        		dir = tmpDir;
		        	} else {
		        		tmpDir = new File(dir, "100ANDRO/");
			        	if (!tmpDir.exists()) {
			        		tmpDir.mkdirs();	// create "100ANDRO" dir
			        	}
			        	dir = tmpDir;
	        		}
	        	}
	        }
	        lastPhotoFolder = dir.getAbsolutePath();
        }

        // The chosen path is saved, so getSavedCameraDir skips this search next time.
        AppPrefs.setCameraPath(context, lastPhotoFolder);

        cameraDir = new File(lastPhotoFolder);
        return cameraDir;
	}
}
