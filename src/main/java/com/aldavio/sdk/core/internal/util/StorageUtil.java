/*
 * Chooses a writable storage root with enough free space, creates a hidden base directory under it
 * holding a .nomedia file, and caches the chosen root in private SharedPreferences. Later calls
 * reuse the cached root and throw, without re-scanning, if it no longer passes the write and space
 * test. The temp and bundle directories are derived from the returned base path, so each lookup
 * repeats that test.
 */
package com.aldavio.sdk.core.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StorageUtil {
    
    private static final String TAG = "StorageUtil";
    
    private static final String BASE_STORAGE_DIRECTORY = ".sonicnotify/";
    private static final String BUNDLE_STORAGE_DIRECTORY = "bundle";
    
    /**
     * Equals 51,200,000 bytes; MB below is 1,024,000 bytes, the unit used in the free-space log
     * line.
     */
    public static final long MIN_AVAILABLE = 50 * 1024000;
    private static final long MB = 1024000;
    
    static final String PREF_FILE_NAME = "sonic.prefs";
    static final String PREF_SAVED_STORAGE_PATH = "sonic.pref.storage.path";
    
    public static String getNoStorageAvailableError(Context context) {
        return "No Storage available";
    }

    
    public static class StorageException extends Exception {
        static final long serialVersionUID = 1L;
        public StorageException(String msg) {
            super(msg);
        }
    }
    
    /**
     * Lists candidates in priority order; getStorageDirectories drops any that don't exist as
     * writable directories.
     */
    private static String[] getPossibleDirectories(Context context) {
        return new String[] {
                Environment.getExternalStorageDirectory().getAbsolutePath(),
            context.getFilesDir().getAbsolutePath(), 
            "/emmc", 
            MediaStore.Images.Media.getContentUri("phoneStorage").toString() 
            };
    }
    
    /**
     * Appends the separator and the base directory name, leaving a trailing separator: "/sdcard"
     * becomes "/sdcard/.sonicnotify/", so callers can append names directly.
     */
    private static String completeBasePath(Context context, String root) {
        StringBuilder sb = new StringBuilder(root);
        sb.append(File.separatorChar).append(BASE_STORAGE_DIRECTORY);
        return sb.toString();
    }
    
    /**
     * A candidate that already contains the base directory is moved to the front and ends the
     * scan, so earlier data is preferred and later candidates are not considered.
     */
    private static List<String> getStorageDirectories(Context context) throws Exception {
        final LinkedList<String> availableDirectories = new LinkedList<String>();
        String[] possibleDirectories = getPossibleDirectories(context);
        
        for(int i = 0; i < possibleDirectories.length; i++) {
            File dir = new File(possibleDirectories[i]);
            if(dir.exists() && dir.canWrite()) {
                File baseDir = new File(completeBasePath(context, dir.getAbsolutePath()));
                if(baseDir.exists()) {
                    Log.d(TAG, "Found an existing sonicnotify directory, using " + dir.getAbsolutePath());
                    availableDirectories.addFirst(dir.getAbsolutePath());
                    break;
                } else {
                    availableDirectories.add(dir.getAbsolutePath());
                }
            }
        }
        
        // Make sure each directory is writable and has the minimum required storage
        List<String> tempList = new ArrayList<String>(availableDirectories);
        // Iterates a copy because candidates that fail the test are removed from the original
        // list.
        for(String dir : tempList) {
            if(!testStorageDirectory(dir, true)) {
                availableDirectories.remove(dir);
            }
        }
        
        return availableDirectories;
    }
    
    /**
     * Proves the directory is writable by creating and deleting a .sntest file; if that file
     * already exists, createNewFile returns false and the directory is rejected.
     */
    private static boolean testStorageDirectory(String path, boolean withReason) {
        
        File sn_file = new File(path, ".sntest");
        boolean created = false;
        
        try {
            created = sn_file.createNewFile();
        } catch (IOException e) {
            Log.v(TAG, "Directory is not viable storage: " + path, e);
            return false;
        }
        
        if(!created) {
            return false;
        }
        sn_file.delete();
        
        StatFs stat = new StatFs(path);
        
        // Casting the block size to long makes the product long and avoids int overflow on large
        // volumes. For example, 12,500 free blocks of 4096 bytes give 51,200,000, exactly the
        // minimum, which passes.
        long totalSize = stat.getAvailableBlocks() * (long)stat.getBlockSize();

        Log.v(TAG, path + " has " + totalSize/MB + "MB available");

        if(totalSize < MIN_AVAILABLE) {
            Log.d(TAG, "No enough space, minimum required is: " + MIN_AVAILABLE);
            return false;
        }
        
        return true;
    }

    /**
     * Returns the base path with a trailing separator. The cached value is the root, but the test
     * runs on the base path inside it.
     */
    public static String getStorageDirectory(Context context) throws StorageException {
        String root = null;
        boolean found = false;
        
        SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        root = sp.getString(PREF_SAVED_STORAGE_PATH, "");
        
        found = (root != null && root.trim().length() > 0);
        
        if (found) {
            String path = completeBasePath(context, root);
            
            if(testStorageDirectory(path, false)) {
                return path;
            } else {
                throw new StorageException(getNoStorageAvailableError(context));
            }
        }
        
        root = null;
        try {
            List<String> options = getStorageDirectories(context);
            
            // Takes the first option whose base directory exists or can be created and that has or
            // can get a .nomedia file; an exception for one option is logged and the next option
            // is tried.
            for(String path : options) {
                try {
                    File treeDirectory = new File(completeBasePath(context, path));
                    
                    if(!treeDirectory.exists() && !treeDirectory.mkdirs()) {
                        Log.v(TAG, "Failed to create directory: " + treeDirectory.getAbsolutePath());

                        // something went wrong creating the sonicnotify directories
                        continue;
                    }

                    File nomediaFile = new File(treeDirectory, ".nomedia");
                    if(!nomediaFile.exists() && !nomediaFile.createNewFile()) {
                        continue;
                    }
                    root = path;
                    break;
                } catch(Exception e) {
                    Log.d(TAG, "Failed to check: " + path, e);
                }
            }
            
        } catch(Exception e) {
            Log.d(TAG, "Failed to get available options");
            root = null;
        }
        
        if(root == null) {
            throw new StorageException(getNoStorageAvailableError(context));
        }
        
        // Cache the storage path
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_SAVED_STORAGE_PATH, root);
        // commit writes synchronously, so the cached root is stored before the path is returned.
        editor.commit();
        
        Log.d(TAG, "Storage Root Directory = "+root);
        
        return completeBasePath(context, root);
    }
    
    /**
     * Ensures a temp directory under the base path, ignoring any mkdirs failure, and returns it
     * with a trailing slash, e.g. "/sdcard/.sonicnotify/temp/".
     */
    public static String getTempStorageDirectory(Context context) throws StorageException{
        File tempDir = new File(getStorageDirectory(context) + "temp");
        if(!tempDir.exists()){
            tempDir.mkdirs();
        }
        String temp = tempDir.getAbsolutePath();
        Log.d(TAG, "Temp directory = "+temp);
        return temp+ "/";
    }
    
    /**
     * Deletes children before their parent because a directory must be empty to be removed; delete
     * results are ignored.
     */
    public static void recursiveFileDelete(File root){
        if(!root.exists()){
            return;
        }
        
        Log.v(TAG, "Deleting Directory: " + root.getAbsolutePath());
        
        if (root.isDirectory()){
            for (File child : root.listFiles()){
                recursiveFileDelete(child);
            }  
        }
        
        root.delete();    
    }

    /**
     * A single mkdir is enough because getStorageDirectory only returns once the base directory
     * exists; the returned path has no trailing separator, unlike the temp directory.
     */
    public static String getBundleDirectory(Context context) throws StorageException {
        String root = getStorageDirectory(context);
        File f = new File(root, BUNDLE_STORAGE_DIRECTORY);
        if(!f.exists()){
            if (!f.mkdir()) {
                throw new StorageException("Failed to create bundle directory: "+ f.getAbsolutePath());
            }
        }
        return f.getAbsolutePath();
    }
}
