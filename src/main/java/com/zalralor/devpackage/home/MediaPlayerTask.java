/*
 * Home task that fetches music autoplay data, binds the media player service and attaches the
 * player layout. execute() picks the layout by core or pro config, reads the player-enabled flag
 * and requests music data. The result, posted to the handler, stores startup tracks, records
 * preferences, binds the service and calls initMediaPlayer. Binding is asynchronous, so
 * onServiceConnected calls initMediaPlayer again while tracks are pending; they are handed to the
 * service once, then cleared. Service and bound flag are static, shared through the static
 * getters, and cleared by destroy().
 */
package com.zalralor.devpackage.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.IMediaPlayerLayout;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.mediaplayer.MediaPlayerLayoutPro;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;

import java.util.List;

public class MediaPlayerTask extends HomeTaskAbstract{
	
	public static final String TAG = MediaPlayerTask.class.getName();

	/**
	 * Static, so every instance and the static getters see one binding.
	 */
	private static boolean mediaPlayerServiceBound;
	private static MediaPlayerService mediaPlayerService;

	private boolean isPlayerEnabled;

	private IMediaPlayerLayout mediaPlayer;
	/** the tracks flagged to play at start, handed to the player's service once it is bound */
	private List<DataRow> startUpMusic;
	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The service's binder must be a MediaStreamerBinder for this cast.
            mediaPlayerService = ((MediaPlayerService.MediaStreamerBinder)binder).getService();
            mediaPlayerServiceBound = true;
            // Covers data that arrived before the bind completed.
            if (!Utils.isEmpty(startUpMusic)) initMediaPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaPlayerServiceBound = false;
        }
    };
    
    MediaPlayerTask(BaseActivity activity) {
    	super(activity);
    }
    
    @Override
    public void start() {
    	
    }

	@Override
	public void execute() {
		L.i(TAG, "Getting music options...");
		
		// The view with id media_player must be of the matching class, or this cast throws.
		if (ConfigManager.get().isCore()) mediaPlayer = (MediaPlayerLayout) activity.findViewById(R.id.media_player);
		else mediaPlayer = (MediaPlayerLayoutPro) activity.findViewById(R.id.media_player);

		DataRow launcherData = confMan.getData(R.string.K_LAUNCHER_DATA);
		
		// Without launcher data the flag stays false and initMediaPlayer does nothing.
		if (launcherData != null) isPlayerEnabled = Utils.isTrue(launcherData.getValue(R.string.PLAYER_ENABLED));

		String url = confMan.getMusicAutoplayUrl();
		DataAccess da = DataAccess.newInstance();
		da.getData(url, AppSections.MUSIC, new OnMusicDataReadyListener());
	}
	
	@Override
	public void resume() {
		L.d(TAG, "resume");
		// mediaPlayer is set in execute(), so execute() must run before resume().
		bindMediaPlayerService();
		mediaPlayer.attach();

	}
    
    public static synchronized MediaPlayerService getMediaStreamer() {
        return mediaPlayerService;
    }

    public static boolean isMediaStreamerBound() {
        return mediaPlayerServiceBound;
    }

	@Override
	public void stop() {		
    }

    @Override
    public void destroy() {
    	
    	if (mediaPlayerServiceBound) {
            try{ 
            	// A failure here is logged, and the fields below are cleared either way.
            	activity.unbindService(mediaPlayerServiceConnection);
                mediaPlayerService.destroy(true);      
            } 
            catch (Exception e) {
                L.e(TAG, e.getMessage(), e);
            }

            L.i(TAG, "unbindService()");
            mediaPlayerServiceBound = false;
            mediaPlayerService = null;
        }
    }

    private void bindMediaPlayerService() {
		// The flag only turns true in onServiceConnected, so this guard covers calls after the
		// connection arrives.
		if (!mediaPlayerServiceBound) {
            Log.d(TAG, "try to bind service");
            Intent intent = new Intent(activity, MediaPlayerService.class);
            activity.bindService(intent, mediaPlayerServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Log.d(TAG, "service NOT bind  mediaPlayerServiceBound = false");
        }
    }

	private class OnMusicDataReadyListener extends OnDataReadyAdapter {

		@Override
		public void onDataReady(final Object data) {
			final MusicModel musicModel = (MusicModel) data;
			
			// The inherited handler runs the update on its thread, not the data callback's.
			handler.post(new Runnable() {
				
				@Override
                public void run() {
					List<DataRow> songs = musicModel.getStartUpMusic();                    
                    // getStartUpMusic must not return null, since size() is logged below.
                    prefMan.setBoolean("is_music_at_startup", !Utils.isEmpty(songs));
        			prefMan.setBoolean("is_player_include", musicModel.getCount() > 0);
                    L.d(TAG, "onDataReady bindService startUpPlayList.size" + songs.size());
                    startUpMusic = songs;
                    bindMediaPlayerService();
                    initMediaPlayer();
				}
				
            }); 
		}

		@Override
		public void onDataError(final Exception e) {					
			
			L.i(TAG, "MusicActivity failed to load. Disregard message if music is disabled for this app.", e);
			
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					prefMan.setBoolean("is_music_at_startup", false);
        			prefMan.setBoolean("is_player_include", false);
                    			                
        			// On error the player still loads settings; the service is bound only if the
        			// music-section preference is set.
        			if (prefMan.getBoolean("has_music_section")) {
        				bindMediaPlayerService();
					}
        			
        			initMediaPlayer();
				}
				
            }); 
		}	
	}
	
    private void initMediaPlayer() {
    	if (isPlayerEnabled) {
            // Tracks go to the service only once bound; clearing them stops the connection
            // callback adding them again.
            if (mediaPlayerServiceBound && !Utils.isEmpty(startUpMusic)) {
                mediaPlayerService.addPlaylist(startUpMusic);
                startUpMusic = null;
            }
            mediaPlayer.loadSettings();            
            mediaPlayer.attach();
    	}
    }
    
}
