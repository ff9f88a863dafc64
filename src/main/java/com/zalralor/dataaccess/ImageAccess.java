/*
 * Loads bitmaps by URL and keeps them as PNG files in the app cache directory, each named by the
 * decimal hashCode of its URL. getImage reads the cached file first and downloads only when that
 * yields nothing, so disk wins over network. retrieveFile does the download, decode and write that
 * both getImage and the put methods use. The put methods prefetch one or many URLs and post a
 * completion Runnable to the main thread. Static helpers resolve cached paths, check existence and
 * delete cache contents.
 */
package com.zalralor.dataaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageAccess {
	
	public final static String TAG = ImageAccess.class.getName();
	/**
	 * Shared by both retry loops in getImage and reset to 1 before each, so it is per call in
	 * intent but lives on the instance.
	 */
	private volatile int attempts = 1;
	/**
	 * With attempts starting at 1, each retry loop runs at most twice: attempts 1 and 2 pass, 3
	 * stops it.
	 */
	private int maxAttempts = 2;
	/**
	 * Bound to the main looper, so every completion Runnable posted through it runs on the UI
	 * thread whatever thread did the download.
	 */
	private Handler handler = new Handler( Looper.getMainLooper() );
	private static ImageAccess instance;

	
	private ImageAccess() { }

	/**
	 * Created lazily on first call and then reused; newInstance() gives a separate object with its
	 * own attempts counter.
	 */
	public static ImageAccess get() {
		if ( instance == null) {
			instance = new ImageAccess();
		}
		
		return instance;
	}
	
	public static ImageAccess newInstance() {
		return new ImageAccess();
	}
	
	/**
	 * Gets an image either from cache or network
	 * @param url String the url to retrieve
	 * @return Bitmap
	 */
	public Bitmap getImage( final String url ) {
		if ( Utils.isEmpty( url ) ) { return null; }
		Bitmap bmp = null;
		attempts = 1;
		// The cache name is only the URL's hashCode, e.g. a hash of -1234 gives
		// "<cacheDir>/-1234", so two URLs with the same hash share one file.
		final String name = String.valueOf( url.hashCode() );
		final String filename = Strings.build( App.get().getCacheDir().getAbsolutePath(), "/", name );

		try {			
			if ( exists( url ) ) {
				long start = System.currentTimeMillis();
				// A failed decode returns null and is tried once more; the loop also ends as soon
				// as a bitmap comes back.
				while ( bmp == null && attempts <= maxAttempts ) {
					bmp = BitmapFactory.decodeFile( filename );
					attempts++;
				}
				Log.v(TAG, Strings.build( "Transaction Duration (Disk-Image): ", String.valueOf( System.currentTimeMillis() - start ), "ms -> ", url) );
			}
			
			attempts = 1;
			//Download if could not be found on disk
			if ( bmp == null && Utils.isNetworkUp() ) {	
				while ( bmp == null && attempts <= maxAttempts ) {
					bmp = retrieveFile( url );
					attempts++;
				}
			}
		} catch ( OutOfMemoryError e ) {
			// An OutOfMemoryError is swallowed and whatever bmp holds at that point, usually null,
			// is returned.
			System.gc();
			Log.e(TAG, "OOM Exception getting image: " + url, e);
		} 
		return bmp;
	}
	
	/**
	 * Fires imagesRetrieved once on the main thread after every URL's per-image callback has run,
	 * counting attempts whether or not they succeeded; with an empty list it never fires.
	 */
	public void put( final List<String> urls, boolean async, final Runnable imagesRetrieved ) {
		final AtomicInteger retrievedCount = new AtomicInteger( 0 );
		final Runnable imageRetrieved = new Runnable() {
			public void run() {
				retrievedCount.getAndIncrement();
				if ( retrievedCount.get() == urls.size()) {
					handler.post( imagesRetrieved );
				}
			}
		};
		for ( String url : urls ) {
			put( url, async, imageRetrieved );
		}
	}
	
	/**
	 * The callback is posted to the main thread after the attempt whether retrieveFile succeeded
	 * or returned null, so it signals completion, not success.
	 */
	public void put( final String url, boolean async, final Runnable imageRetrieved ) {
		if ( async ) {
			ThreadFactory.newThread(new Runnable() {
				public void run() {
					retrieveFile( url );
					if ( imageRetrieved != null ) { handler.post( imageRetrieved ); }
				}
			}, Strings.build( TAG, "->put() for url: ", url ) ).start();
		} else {
			retrieveFile( url );
			if ( imageRetrieved != null ) { handler.post( imageRetrieved ); }
		}		
	}
	
	
	/**
	 * Hands off the network layer to the HttpClient.
	 * @param url String
	 * @return Bitmap
	 */
	private static Bitmap retrieveFile( final String url )	{
		
		// Returns null rather than downloading for an empty URL; null is also returned when no
		// bytes arrive, the bytes do not decode, or anything throws.
		if ( Utils.isEmpty( url ) ) { return null; }
		
		try {
			long start = System.currentTimeMillis();
			byte[] binaryData = HttpClient.get().getBinary( url );
			Log.v(TAG, Strings.build( "Transaction Duration (Network-Image): ", String.valueOf( System.currentTimeMillis() - start ), "ms -> ", url) );
			
			if ( binaryData == null ) { return null; }

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true; // inPurgeable is used to free up memory while required
			Bitmap imageBitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length, options);
			if ( imageBitmap == null ) { return null; }
			
			// The decoded bitmap is written to cache before rotation, so the cached file holds the
			// unrotated image and the path is passed for the rotation check.
			String filename = writeFile( url, imageBitmap );
			return GraphicsHelper.rotateBitmapIfNeeded( imageBitmap, filename );

		} catch (OutOfMemoryError e) {
			System.gc();
			Log.e(TAG, "OOM Exception retrieving image: " + url, e);
		} catch (Exception e) {
			Log.e(TAG, "Exception retrieving image", e);
		}
		
		return null;
	}

	private static String writeFile( final String url, final Bitmap bitmap ) {
		final String key = String.valueOf( url.hashCode() );
		final String filename = Strings.build( App.get().getCacheDir().getAbsolutePath(), "/", key );
		File file = new File( filename );
		
		try {
			// write file to disk
			FileOutputStream streamOut = new FileOutputStream( file );
			// PNG is lossless, so the quality argument 0 does not reduce image quality here.
			bitmap.compress( Bitmap.CompressFormat.PNG, 0, streamOut);
			streamOut.close();
		} catch (Exception e) {
			Log.e( TAG, "", e );
		}
		
		// The path is returned even when writing failed and was only logged.
		return file.getAbsolutePath();	
	}
	
	/**
	 * Returns the cached file path, downloading and saving it first if absent; null means the
	 * download, encoding or decode check failed.
	 */
	public static String getImagePath( final String imgUrl ) {
		final HttpClient httpClient = HttpClient.get();
		
		try {
			String name = String.valueOf( imgUrl.hashCode() );
			String filename = Strings.build( App.get().getCacheDir().getAbsolutePath(), "/", name );
			File file = new File( filename );
			
			if ( !file.exists() ) {
				// write file to disk
				Bitmap imageBitmap = httpClient.getImageBitmap( new URL(imgUrl) );
				FileOutputStream streamOut = new FileOutputStream( file );
				if ( !imageBitmap.compress( Bitmap.CompressFormat.PNG, 0, streamOut) ) {
					streamOut.close();
					return null;
				}
				streamOut.close();
			} else {
				// An existing file that no longer decodes is deleted and null is returned, so the
				// next call for the same URL downloads it afresh.
				Bitmap b = BitmapFactory.decodeFile( filename ); //check for corruption
	    		if ( b == null ) { 
	    			file.delete();
	    			return null; 
	    		}
			}
			return filename;
		} catch (Exception e) {
			Log.e(TAG,"",e);
			return null;
		}
	}
	
	/**
	 * Checks only that a file with the URL's hash name exists, not that it decodes.
	 */
	public static boolean exists( final String imgUrl ) {
		String name = String.valueOf( imgUrl.hashCode() );
		String filename = Strings.build( App.get().getCacheDir().getAbsolutePath(), "/", name );
		return new File( filename ).exists(); //return true if the file exists
	}	
	
	public static Bitmap getImageByPath( final String filename ) {
		return BitmapFactory.decodeFile( filename );
	}

	/**
	 * Deletes the direct entries of the livestream folder and then the folder; File.delete cannot
	 * remove a non-empty subfolder, so nested content would remain.
	 */
	public static void clearLivestreamCache() {
		String cacheDir = App.get().getCacheDir() + "/livestream";
		File dir = new File( cacheDir );
		if ( dir.isDirectory() ) {
			String[] sub = dir.list();
			
			if ( sub != null && sub.length > 0 ) {
				for ( String s : sub ) {
					new File( Strings.build( cacheDir, "/", s ) ).delete();
				}
			}
			dir.delete();
		}
	}
	
	/**
	 * Same pattern for the whole cache directory: only top-level entries are removed, so call
	 * clearLivestreamCache first if that folder exists, or the directory itself cannot be deleted.
	 */
	public static void clearCache() {
		String filename = App.get().getCacheDir().getAbsolutePath();
		File dir = new File( filename );
		if ( dir.isDirectory() ) {
			String[] sub = dir.list();
			
			if ( sub != null && sub.length > 0 ) {
				for ( String s : sub ) {
					new File( Strings.build( filename, "/", s ) ).delete();
				}
			}
			dir.delete();
		}
	}
}
