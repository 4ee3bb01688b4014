/*
 * The concrete GameApp activity. It supplies the R class, initializes JniProxy with
 * DefaultPlatform during SDK setup, and exposes static hooks for app stop and resume. Those hooks
 * pause and resume the shared GameView and background music, and show the pause screen once
 * updating ended. The background music fades are linear volume ramps driven by a java.util.Timer
 * ticking every millisecond, and each timer cancels itself when its ramp ends.
 */
package com.melmemex.icefire;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.tortatix.mini.updateengine.UpdateEngineActivity;
import com.tortatix.zt3D.R;

import java.util.Timer;
import java.util.TimerTask;

public class IceFireApp extends GameApp {

	@Override
	protected Class<?> getUpdateResourceClass() {
		return R.class;
	}
	
	/**
	 * Exits the whole process after releasing JniProxy.
	 */
	DialogInterface.OnClickListener listenerYES = new DialogInterface.OnClickListener() {       
	    public void onClick(DialogInterface dialog, int which) {
            JniProxy.release();
            GameApp.getApp().finish();
            System.exit(0);
	    }
	};

	/**
	 * Runs the network check and initialization again.
	 */
	DialogInterface.OnClickListener listenerNO = new DialogInterface.OnClickListener() {       
	    public void onClick(DialogInterface dialog, int which) {
	        CheckAndShowNetworkDialog();
	    }
	};
	
	private void CheckAndShowNetworkDialog() 
    {
    	boolean bRet = GameApp.checkNetwork(this);
    	JniProxy.initialize(this, new DefaultPlatform(this));
		if(bRet) {
    		JniProxy.initialize(this, new DefaultPlatform(this));
    	}
    }	
	
	@Override
	protected GameAppInitType initializeSDK() {
        // Initialization runs synchronously here, so GameApp is told to continue directly.
        CheckAndShowNetworkDialog();
	    return GameAppInitType.INIT_DIRECTLY;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("IceFireApp", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//启动完成回调
	public void onGameLaunched() {
		super.onGameLaunched();
		
		// Fades out any music still playing once launch completes.
		stopBGMFade();
	}
	
	public static void onAppStop() {
		// Works on the shared static view, so it does nothing when no view exists.
		if(mView != null)
			mView.onPause();
	}
	
	public static void onAppRecoverFromStop() {
		if(mView != null)
			mView.onResume();
		// The pause screen is shown only after the update engine has finished.
		if (UpdateEngineActivity.m_bIsUpdateEnd) {
			JniProxy.showPauseScreen();
		}
	}
	
	public static void onAppPause() {
		IcefireHelper.pauseBackgroundMusic();
	}
	
	public static void onAppRecoverFromPause() {
		IcefireHelper.resumeBackgroundMusic();
	}

    /**
     * BGM渐变
     * @param lpszPath 路径
     * @param bLoop 是否循环
     */
	public static void playBGMFade(final String lpszPath, boolean bLoop)
    {
        // Volume is zeroed before playback so the track starts silent.
        IcefireHelper.setBackgroundMusicVolume(0.0f);
        IcefireHelper.playBackgroundMusic(lpszPath, bLoop);

        final long begin_time = System.currentTimeMillis();
        final Timer timer = new Timer("BGM fade in");
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Linear ramp over 200 ms: at 50 ms the volume is 0.25, and from 200 ms it stays
                // at 1.
                float vol = Math.min((System.currentTimeMillis() - begin_time) / 200.f, 1.f);

                IcefireHelper.setBackgroundMusicVolume(0.0f + 1.f * vol);

                if (vol >= 1.f)
                {
                    timer.cancel();
                }
            }

        };

        // Ticks every 1 ms with no delay until cancelled; each call starts its own Timer thread.
        timer.schedule(task, 0, 1);
    }

    /**
     * BGM渐变
     */
	public static void stopBGMFade()
    {
        // With nothing playing, the music is stopped at once with no fade.
        if (IcefireHelper.isBackgroundMusicPlaying())
        {
            final long begin_time = System.currentTimeMillis();
            final float start_vol = IcefireHelper.getBackgroundMusicVolume();

            final Timer timer = new Timer("BGM fade out");
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    // Linear ramp over 300 ms toward 0: from 0.8, at 150 ms the volume is 0.4.
                    float vol = Math.min((System.currentTimeMillis() - begin_time) / 300.f, 1.f);

                    IcefireHelper.setBackgroundMusicVolume(start_vol + (0.0f - start_vol) * vol);

                    if (vol >= 1.f)
                    {
                        // Volume is reset to full before stopping, so later playback does not
                        // start muted.
                        IcefireHelper.setBackgroundMusicVolume(1.0f);
                        IcefireHelper.stopBackgroundMusic();
                        timer.cancel();
                    }
                }

            };

            timer.schedule(task, 0, 1);
        }
        else
            IcefireHelper.stopBackgroundMusic();
    }

}
