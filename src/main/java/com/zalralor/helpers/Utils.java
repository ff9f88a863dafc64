package com.zalralor.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zalralor.constants.Vals;
import com.turfpath.app_23335.R;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Utils {
    public static final String TAG = Utils.class.getName();
    /**
     * One drawable is shared by all callers and built from the first caller's resources.
     * Synchronization keeps it from being created twice.
     */
    private static RoundedBitmapDrawable errorBitmapDrawable;

    public synchronized static RoundedBitmapDrawable getRoundedErrorBitmap(Context context)
    {
        if (errorBitmapDrawable == null)
        {
            Resources res = context.getResources();
            Bitmap src = BitmapFactory.decodeResource(res, getPlaceholderId());
            errorBitmapDrawable = RoundedBitmapDrawableFactory.create(res, src);
            errorBitmapDrawable.setCircular(true);
        }
        return errorBitmapDrawable;
    }

	/**
	 * Returns the first account name that looks like an email, in AccountManager order, or "" when
	 * none match.
	 */
	public static String getPrimaryEmail() {
	    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
	    AccountManager accountManager = AccountManager.get(App.get());
	    Account[] accounts = accountManager.getAccounts();
	    String possibleEmail;

	    for (Account account : accounts) {
	        possibleEmail = account.name;
	        if (emailPattern.matcher(possibleEmail).matches()) return possibleEmail;
	    }//-- end for --//

	    return "";
	}//-- end method getPrimaryEmail() --//
	

	public static boolean isIntentAvailable(String action, Uri uri) {
	    
		Intent intent = new Intent(action, uri);
	    // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, as an implicit
	    // startActivity would.
	    return App.get().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}//-- end method isIntentAvailable() --//
	

	public static boolean isPackageInstalled(String packagename) {
	    PackageManager pm = App.get().getPackageManager();
	    
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}//-- end method isPackageInstalled() --//	
	
	
	/**
	 * Convenience method
	 * @param millis
	 */
	public static void sleep(int millis) {
		// An interrupt ends the sleep early and is not reported to the caller.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			
		}//-- end catch --//
		
	}//-- end method sleep() --//
	
	
	public static boolean isCameraAvailable() {
		return App.get().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA) || App.get().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}//-- end method isCameraAvailable() --//
	
	
    /**
     * Returns whether or not there is a data connection Wi-Fi, HSDPA, LTE, etc.
     * @return
     */
	public static boolean isNetworkUp() {
		ConnectivityManager cm = (ConnectivityManager)App.get().getSystemService(Context.CONNECTIVITY_SERVICE);    

		NetworkInfo netinfo = cm.getActiveNetworkInfo();

		if (netinfo != null && netinfo.isConnected()) {
			return true;
		}//-- end if --//
		
		return false;
	}//-- end method isNetworkUp() --//


    /**
     * Returns whether a controller can be used offline (all required content
     * loads locally on a no connectivity scenario).
     *
     * @param screen
     * @return
     */
	public static boolean isAvailableOffline(String screen) {
        boolean available = true;

        // Substring match on the screen name. When the screen is listed, a toast is shown as a
        // side effect of the check.
        if (screen.contains("MRUserViewController")
                || screen.contains("MyAccountViewController")
                || screen.contains("StoreViewController")
                || screen.contains("ProfileViewController")
                || screen.contains("VideosViewController")
                || screen.contains("TopUsersViewController")) {
            available = false;
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
        }//-- end if --//

        return available;
    }//-- end method isAvailableOffline() --//
	
	
	/**
	 * Returns the avatar preview height for the given screen ratio.
	 * @return
	 */
	public static int getPreviewAvatarHeight(float screenRatio) {
		// Uses the usable height, below the status bar, and caps it at 400 px. For example, a 1857
		// px usable height with a ratio of 0.3 gives 557, which becomes 400.
		int h = (int) (Utils.getDeviceHeight() * screenRatio);
		
		//do not allow a really tall preview in landscape
		return Math.min(h, 400);
	}//-- end method getPreviewAvatarHeight() --//


	public static int getDeviceHeight() {
		Display display = ((WindowManager) App.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return (metrics.heightPixels) - getStatusBarHeight(App.get());
	}//-- end getDeviceHeight() --//


	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int heightId = res.getIdentifier("status_bar_height", "dimen", "android");

		if (heightId > 0) {
			return res.getDimensionPixelSize(heightId);
		}

		// Falls back to 25 dp rounded up. At density 2.625 that is 65.625, so 66 px.
		return (int) Math.ceil(res.getDisplayMetrics().density * 25);
	}//-- end method getStatusBarHeight() --//


	public static int getDeviceWidth() {
		Display display = ((WindowManager) App.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return (metrics.widthPixels);
	}//-- end getDeviceWidth() --//
	
		
	public static boolean isNumeric(String s) {
		try {
			// Accepts a leading sign. Rejects null, empty, surrounding spaces, decimals, and
			// values outside the long range.
			Long.parseLong(s);
			return true;
		} catch (Exception e) {
			return false;
		}//-- end catch --//
	}//-- end method isNumeric() --//
	
	
	public static boolean isEmpty(String s) {
		// A whitespace-only string counts as empty, so URL checks built on this treat "  " like
		// null.
		return s == null || s.trim().length() <= 0;
	}//-- end method isEmpty() --//

	
	public static boolean isEmpty(List<?> l) {
		return (l==null) || l.isEmpty();
	}//-- end method isEmpty() --//
	
	
	public static boolean isEmpty(Hashtable<?,?> h) {		
		return (h==null) || h.isEmpty();
	}//-- end method isEmpty() --//
	
	
	public static boolean isEmpty(Map<?,?> m) {
		return (m==null) || m.isEmpty();
	}//-- end method isEmpty() --//	
	
	
	/**
	 * Creates the specified file and directories, if the root exists.
	 * @param path
	 * @return
	 */
	public static boolean ensureFileExists(String path) {
		File file = new File(path);
		if (file.exists()) return true;
		
		// The root is the first path component, so "/sdcard/a/b.txt" gives "/sdcard". A path with
		// no second "/" returns false.
		int rootEnd = path.indexOf("/", 1);
		
		if (rootEnd < 1) return false;
		
		String root = path.substring(0, rootEnd);
		if (!new File(root).exists()) return false;

		//create directories
		(new File(file.getParent())).mkdirs();
		
		try {
			return file.createNewFile();
		} catch (IOException e) {
			L.e(TAG, "", e);
		}//-- end catch --//		
		return false;
	}//-- end method ensureFileExists() --//
	
	
	/**
	 * Checks the specified value to see if it represents a true value.
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isTrue(final String value) {
		if (Utils.isEmpty(value)) return false;
		// Only "1" or "true" in any case. The value is not trimmed, so " true" is false.
		return (value.equals("1") || value.equalsIgnoreCase("true"));
	}//-- end method isTrue() --//
	
	
	public static boolean isEqual(String s1, String s2) {
		// Two nulls are not equal.
		return s1 != null && s2 != null && s1.equals(s2);
	}//-- end method isEqual() --//	
	
	
	public static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}//-- end method isStorageMounted() --//


	/**
	 * Utility to convert min hi res pixels to density adjusted dips
	 *
	 * @param pixels            required pixel size
	 */
	public static int dips(int pixels) {
		float scale = App.get().getResources().getDisplayMetrics().density;
		// Pixels divided by density, truncated. 1080 px at density 3 gives 360.
		float dips = pixels / scale;

		L.v(TAG, Strings.build("pix to dips conversion: ", String.valueOf(pixels), " to ", String.valueOf(dips)));
		return (int) dips;
	}//-- end method dips() --//


	public static int pix(int dips) {
		// Truncates, so 10 dips at density 1.5 gives 15 px.
		return (int) (App.get().getResources().getDisplayMetrics().density * dips);
	}//-- end method pix() --//	
	
	
	/**
	 * Converts a point for a given image, meant to represent the backgroundSize
	 * parameter to the image server, to the current device's size, using dips.
	 * 
	 * @param p
	 * @return
	 */
	public static Point deviceSizeConversion(Point p) {
		return deviceSizeConversion(p, true);
	}//-- end method deviceSizeConversion() --//


	public static Point deviceSizeConversionWithHeight(Point p, int h)
	{
		// h == 0 means there is no height override, so the plain conversion is used.
		if (h == 0)
		{
			return deviceSizeConversion(p);
		}
		else
		{
			return deviceSizeConversionHomeScaledStyle(p, h);
		}
	}

	/**
	 * Converts a point for a given image, meant to represent the backgroundSize
	 * parameter to the image server, to the current device's size.
	 * 
	 * @param p
	 * @param allowFractionalResize
	 * @return
	 */
	public static Point deviceSizeConversion(Point p, boolean allowFractionalResize) {
		Point deviceImageSize;
				
		int dh = getDeviceHeight();
		int dw = getDeviceWidth();
		
		//do background resizing based on orientation (use current width)
		int usedD = (dh > dw) ? dw : dh;	//portrait : landscape

		//set data device resolution (backgrounds & photo cards) to approx. same ratio as design resolution
		usedD = (allowFractionalResize) ? dips(usedD) : usedD;		
		
		// For example, usedD 360 against a design width of 320 gives a zoom of 1.125, so (640,
		// 480) becomes (720, 540).
		float zoom = (float) usedD / Vals.DESIGN_DIMS.x;		
	
		int w = Math.round(p.x * zoom);
		int h = Math.round(p.y * zoom);

		deviceImageSize = new Point(w,h);
		return deviceImageSize;
	}//-- end method deviceSizeConversion() --//


	private static Point deviceSizeConversionHomeScaledStyle(Point p, int h) {
		Point convertedPt = deviceSizeConversion(p, true);
		// Only x keeps the zoomed size. y is replaced by the given height converted to dips.
		convertedPt.y = dips(h);
		return convertedPt;
	}//-- end method deviceSizeConversionHomeScaledStyle() --//


    /**
     * Returns whether the user is logged in to Twitter or Facebook.
     */
    public static boolean isLoggedIn() {

        PreferenceManager sp = PreferenceManager.get();
        boolean isLoggedInTwitter = sp.getBoolean("isLoggedInTwitter");
        boolean isLoggedInFacebook = sp.getBoolean("isLoggedInFacebook");

        if (isLoggedInTwitter || isLoggedInFacebook) {
            return true;
        }

        return false;
    }

	public static int getPlaceholderId()
	{
		return R.drawable.placeholder;
	}
}//-- end class Utils --//
