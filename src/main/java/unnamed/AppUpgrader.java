/*
 * Runs one-time migrations on a background thread when the version code stored in a .version file
 * is older than the app's version code, then rewrites that file. startUpgrade reads both versions
 * and, on first run or when up to date, reports NOTHING to the optional listener; otherwise it
 * calls onUpdateStarted, applies each step whose threshold exceeds the stored version, and reports
 * SUCCESS or FAIL. The static lockObj serializes upgrade threads across instances.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;
import br.com.ralvofen.picturesprotectorlimited.util.UpdateApplicationListener;
import br.com.ralvofen.picturesprotectorlimited.util.UpdateApplicationListener.StatusUpgrade;

import java.io.File;
import java.io.IOException;

public final class AppUpgrader {

	public AppUpgrader(Context context, UpdateApplicationListener listener) {
		
		this(context);
		
		this.listener = listener;
	}
	public AppUpgrader(Context context) {
		
		this.context = context;
	}

	/** Create to prevent run in multithreaded */
	static Object lockObj = new Object();
	
	UpdateApplicationListener listener;
	
	/**
	 * Always returns true: any failure while marking is logged here, so the version-102 step never
	 * turns success to false.
	 */
	final boolean createNoMediaFiles() {
		
		try {
		
			markNoMedia(PhotoCryptUtils.getRootDir());
		}
		catch (Exception e) {
			
			LogUtil.error(e);
		}
		
		return true;
	}
	
	/**
	 * Creates an empty .nomedia file in d and recurses into each subdirectory; createNewFile
	 * leaves an existing file as it is. If listFiles returns null the resulting exception reaches
	 * createNoMediaFiles, which logs it.
	 */
	private void markNoMedia(File d) throws IOException {
		
		new File(d + File.separator + ".nomedia").createNewFile();
		
		for (File child : d.listFiles())
		{
			if (child.isDirectory())
			{
				markNoMedia(child);
			}
		}
	}
	
	/** Upgrade step for stored versions below 97; it has no work to do */
	static boolean migrateVersion97() {
		
		return true;
	}
	
	static File getVersionFile() {
		
		String path = PhotoCryptUtils.getOrientationDir() + File.separator + ".version";
		
		return new File(path);
	}
	
	int currentVersion, storedVersion;
	
	Context context;
	
	/**
	 * Returns the number in the version file; without it, 1 if the thumbnails folder exists and 0
	 * otherwise, with 0 meaning first run. Any read or parse error also gives 1.
	 */
	static int readStoredVersion() {
		
		try {
			
			File fileVersion = getVersionFile();
			
			return (fileVersion.exists() ? Integer.parseInt(FileExtensions.readText(fileVersion)) : PhotoCryptUtils.getThumbsDir().exists() ? 1 : 0);
		}
		catch (Exception e) {
			
			LogUtil.error(e);
			
			return 1;
		}
	}
	
	public final void startUpgrade() {
		
		new Thread(new Runnable() {

			@Override
			public final void run() {
				
				synchronized (lockObj) {
					
					try {
						
						currentVersion = PhotoCryptUtils.getVersionCode(context);
						// Both fields are set before writeVersionCode runs, since it writes
						// currentVersion.
						storedVersion = readStoredVersion();
						
						// Flag indicating there is no app upgrade needed
						boolean updateCancelled = false;
						
						// check if it is first run after installation
						if (storedVersion == 0) {
							
							// always set the version code the first time we run
							writeVersionCode();
							
							// no upgrade needed, we just installed
							updateCancelled = true;
							
							if (listener != null) {
								
								listener.onUpdateStatus(StatusUpgrade.NOTHING);
							}
							
						} else if (storedVersion >= currentVersion) {
							
							// no upgrade needed, versions match
							updateCancelled = true;
							
							if (listener != null) {
								
								listener.onUpdateStatus(StatusUpgrade.NOTHING);
							}
						}
						
						if (!updateCancelled) {
														
							if (listener != null) {
								
								listener.onUpdateStarted();
							}
							
							// Upgrade is needed, make changes here
							boolean success = true;
							
							try {
								         
				            	// Each threshold is tested on its own, so a stored version of 50
				            	// runs all three steps in order.
				            	if(storedVersion < 57)
				            	{
				            		// Delete plain text files from the root folder
				            		File rootDir = PhotoCryptUtils.getRootDir();
				            		
									for (File file: rootDir.listFiles())
									{
										if (!file.isDirectory())
										{
											String extension = FileExtensions.getFileExtension(file);
											
											if (extension.equals("txt"))
											{
												file.delete();
											}
										}
									}
				            	}
				            	
				            	if(storedVersion < 97) {
				            		
				            		migrateVersion97();
				            	}
				            	
				            	if(storedVersion < 102) {

				            		success = createNoMediaFiles() && success;
								}
							}
							catch (Exception e) {
								
								if (listener != null) {
									
									listener.onUpdateStatus(StatusUpgrade.FAIL);
								}
								
								// Returns before writing the version file, so the same steps run
								// again on the next upgrade.
								return;
							}
				            	
			            	// On failure the version file is left unchanged; on success the new
			            	// version is written whether or not a listener is set.
			            	if (!success) {
			            		
			                	if (listener != null) {
			                		
    					       		listener.onUpdateStatus(StatusUpgrade.FAIL);
			                	}
			            		
			            		
	    					   } else {
	    						   
	    						   	if (listener != null) {
	    						   		
	    					       		listener.onUpdateStatus(StatusUpgrade.SUCCESS);
	    					       		
	    					       		// Show notification
	    					       		if (AppPrefs.isNotifyVersionApp(context)) {
	    					       			
		    					       		// Reached only when a listener is set and the version
		    					       		// notification preference is on.
		    					       		String title = context.getString(R.string.label_app_name);
	    									String body = context.getString(R.string.information_new_version);
	    									String ticker = title + " " + body;
	    									Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	    									
	    									PhotoCryptUtils.showNotification(context, null, title, body, ticker, largeIcon, null);
	    					       		}
	    								
	    					       	}
	    						   	
	    						   	// Update the version code on file to indicate an upgrade has been done
	    						   	writeVersionCode();
							}
						}
					}
					catch (Exception e1) {
						
						LogUtil.error(e1);
					}
				}
			}
			
		}).start();
	}
	
	/**
	 * Writes currentVersion as decimal text; an error is logged, leaving the old value so the
	 * upgrade repeats.
	 */
	private void writeVersionCode()	{
		
		try {
			
			File fileVersion = getVersionFile();
			
			FileExtensions.writeText(fileVersion, String.valueOf(currentVersion));
		}
		catch (Exception e) {
		   
			LogUtil.error(e);
		}
	}
}
