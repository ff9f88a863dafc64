/*
 * Downloads one item's music URL into a cache file on a background thread and tells the caller
 * when playback can start. The constructor prepares the connection and target path; run() copies
 * the stream to the file and posts the callback once to the handler after BUFFER_BEFORE_PLAY
 * bytes. The done flag is shared between threads: done() asks run() to stop, and run() sets it
 * itself when it ends. getPath() and getFd() let a player read the partly written file.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

public class DownloadThread extends Thread {
	
	public static final String SAVE_DIR = "/livestream";
    /**
     * Byte count to reach before the callback is posted; with full 1024-byte reads this happens on
     * the 157th chunk (156 × 1024 = 159744 is still short).
     */
    public static final int BUFFER_BEFORE_PLAY = 160000;
	private boolean done = false;
	/**
	 * Guards the callback so it is posted at most once per download.
	 */
	private boolean notified = false;
	private URLConnection connection;
	private File dir;
	private File file;
	private String fileName;
    private Runnable callback;
    private Handler handler;
    private Context context;
    private DataRow  item;
    private long currPos;
    private FileInputStream fdStream;
    public static final String TAG = DownloadThread.class.getName();
	
	public DownloadThread(Context c, Handler h, DataRow dr, Runnable cb) {
        super(Strings.build(TAG, "->", "constructor"));
        callback = cb;
        context = c;
        item = dr;
        handler = h;
        // Only builds the connection; the network request happens when run() calls
        // getInputStream().
        connection = HttpClient.get().makeUrlConnection(dr.getValue(R.string.K_MUSIC_URL));
        buildFileName();
    }

    public void run() {
    	Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		try {
			FileOutputStream fos = new FileOutputStream(file);
            int read;
            byte[] buffer = new byte[1024];
            InputStream input = connection.getInputStream();            
            while ((read = input.read(buffer)) != -1) {
            	// Checked after a read, so the chunk just read is dropped when a stop was
            	// requested.
            	if(done)
            		break;
            	fos.write(buffer, 0, read);
                currPos = currPos + read;
                // notify once enough data is buffered to start playback
                if(currPos >= BUFFER_BEFORE_PLAY && !notified) {
                    // Runs on the handler's thread one second after the threshold is crossed, not
                    // on this download thread.
                    handler.postDelayed(callback, 1000);
                    notified = true;
                }
            }
            input.close();
            fos.close();
            fos.flush();
		} catch (Exception e) {
			L.e(TAG,"",e);
		}
		// Reached after normal end, a requested stop or an exception, so isDone() reports true in
		// every case.
		done();
	}
    
    public void buildFileName() {
        fileName = item.getValue(R.string.K_GUID) + ".mp3";
        dir = new File(context.getCacheDir() + SAVE_DIR);
        // Result ignored; returns false when the directory already exists.
        dir.mkdirs();
        file = new File(dir.getAbsolutePath(), fileName);
    }

    public void done(){
    	done = true;
    }
    
    public boolean isDone(){
    	return done;
    }
    
    public String getPath(){
    	return file.getAbsolutePath();
    }
    
    /**
     * Opens a new read stream on the download file and returns its descriptor, or null if opening
     * fails, for example before run() has created the file. The stream is held in fdStream so the
     * descriptor stays backed by a referenced stream.
     */
    public FileDescriptor getFd(){
    	try {
    		FileInputStream fis = new FileInputStream(file);
    		FileDescriptor fd = fis.getFD();
    		fdStream = fis;
			return fd;
		} catch (Exception e) {
			L.e(TAG,"",e);
		}
    	return null;
    }
    
}
