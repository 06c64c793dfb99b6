package de.fenrovex.mediapp.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * checks whether the app's process is running in the foreground
 * app context is provided by Context class
 */
public final class ActivityChecker {

	private static ActivityChecker sInstance;
	private static Context sContext;
	private static ActivityManager sActivityManager;

	private ActivityChecker() {

	}

	/**
	 * 
	 * @param context
	 * @return instance of ActivityChecker with associated Context
	 */
	public static ActivityChecker getInstance(Context context) {	
		// Only the first context passed is kept. Context arguments in later calls are ignored.
		if(sContext == null) sContext = context;
		if(sInstance == null) sInstance = new ActivityChecker();
		if(sActivityManager == null){
			sActivityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return sInstance;
	}
	

	/**
	 * @return whether the app's process is running in the foreground.
	 */
	public boolean isAppOnForeground() {
	    boolean isOnForeground  = false;
        // A null list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = sActivityManager.getRunningAppProcesses();
	    if ( appProcesses == null ) return isOnForeground;
	    String packageName = sContext.getPackageName();
	    
	    for ( ActivityManager.RunningAppProcessInfo appProcess : appProcesses ) {
	        // Only a process named exactly like the package counts. Processes with a suffixed
	        // name, such as ":remote", never make this true.
	        if ( appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && 
	        		appProcess.processName.equals( packageName ) ) {
	        	isOnForeground = true;
	            break;
	        }
	    }
	    return isOnForeground;
	}
}
