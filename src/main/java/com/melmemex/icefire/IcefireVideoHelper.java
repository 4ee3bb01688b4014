/*
 * Manages video widgets layered over the game's FrameLayout. Static calls pack a tag and arguments
 * into a Message and send it to mVideoHandler, a handler the constructor creates, so the
 * constructor has to run before any of them. VideoHandler.handleMessage dispatches on msg.what to
 * the underscore methods, which look up the IcefireVideoView in sVideoViews by tag and do nothing
 * when it is absent. Events from a view come back through videoEventListener and
 * VideoEventRunnable to nativeExecuteVideoCallback; events 3 and 4 also queue a stop and a removal
 * of that widget.
 */
package com.melmemex.icefire;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class IcefireVideoHelper {
    /**
     * Serves as a handler message code and also as the event value passed to native code for each
     * view when the back key is handled.
     */
    static final int KeyEventBack = 1000;

    /**
     * Message codes for msg.what, dispatched by VideoHandler; each matching static method sets one
     * of them.
     */
    private static final int VideoTaskCreate = 0;
    private static final int VideoTaskRemove = 1;
    private static final int VideoTaskSetSource = 2;
    private static final int VideoTaskSetRect = 3;
    private static final int VideoTaskStart = 4;
    private static final int VideoTaskPause = 5;
    private static final int VideoTaskResume = 6;
    private static final int VideoTaskStop = 7;
    private static final int VideoTaskSeek = 8;
    private static final int VideoTaskSetVisible = 9;
    private static final int VideoTaskRestart = 10;
    private static final int VideoTaskKeepRatio = 11;
    private static final int VideoTaskFullScreen = 12;
    private static final int VideoTaskbLogoVideo = 14;

    /**
     * Event values understood by GameSoundEventRunnable: 1 pauses game sound, 2 resumes it.
     */
    private static final int EventPauseGameSound = 1;
    private static final int EventResumeGameSound = 2;

    /**
     * Static so the static entry points can reach it, for example startVideo reads the saved
     * activity size from it; the latest constructed helper sets it.
     */
    private static GameApp mActivity = null;
    /**
     * Next tag to hand out; createVideoWidget returns 0, 1, 2 and so on, one per call, and never
     * reuses a value.
     */
    private static int videoTag = 0;

    private String TAG = "IcefireVideoView";
    /**
     * Replaces the static handler and starts an empty widget map, so static calls from then on
     * reach this instance.
     */
    IcefireVideoHelper(GameApp activity, FrameLayout layout) {

        mActivity = activity;
        mLayout = layout;
        mVideoHandler = new VideoHandler(this);
        sVideoViews = new SparseArray<IcefireVideoView>();
    }

    private FrameLayout mLayout = null;

    /**
     * Only views created or removed after this call use the new container.
     */
    void setLayout(FrameLayout layout) { mLayout = layout; }
    /**
     * Maps tag to widget; handler methods add and remove entries, while checkVideoViewExist,
     * getbLogoVideo and videoEventListener read it directly.
     */
    private SparseArray<IcefireVideoView> sVideoViews = null;

    static VideoHandler mVideoHandler = null;

    /**
     * Registered on every created view; a logo video's events run on the UI thread, and all other
     * events, including those for a tag no longer in the map, run on the GL thread.
     */
    IcefireVideoView.OnVideoEventListener videoEventListener = new IcefireVideoView.OnVideoEventListener() {
        @Override
        public void onVideoEvent(int tag, int event) {
            IcefireVideoView view = sVideoViews.get(tag);

            if(null != view && view.getbLogoVideo()){
                mActivity.runOnUiThread(new VideoEventRunnable(tag, event));
            }
            else {
                mActivity.runOnGLThread(new VideoEventRunnable(tag, event));
            }
        }
    };

    /**
     * Holds the helper weakly so the handler and its queued messages do not keep the helper
     * reachable on their own.
     */
    static class VideoHandler extends Handler {
        WeakReference<IcefireVideoHelper> mReference;

        VideoHandler(IcefireVideoHelper helper) {
            mReference = new WeakReference<IcefireVideoHelper>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case reads the widget tag from arg1; arg2 and obj carry the extra values the
            // matching static method packed.
            switch (msg.what) {
                case VideoTaskCreate:
                    mReference.get()._createVideoView(msg.arg1);
                    break;

                case VideoTaskRemove:
                    mReference.get()._removeVideoView(msg.arg1);
                    break;

                case VideoTaskSetSource:
                    mReference.get()._setVideoURL(msg.arg1, msg.arg2, (String)msg.obj);
                    break;

                // Message offers only two int arguments, so the four coordinates travel as a Rect
                // in obj.
                case VideoTaskSetRect:
                    IcefireVideoHelper helper = mReference.get();
                    Rect rect = (Rect)msg.obj;
                    helper._setVideoRect(msg.arg1, rect.left, rect.top, rect.right, rect.bottom);
                    break;

                case VideoTaskStart:
                    mReference.get()._startVideo(msg.arg1);
                    break;

                case VideoTaskPause:
                    mReference.get()._pauseVideo(msg.arg1);
                    break;

                case VideoTaskResume:
                    mReference.get()._resumeVideo(msg.arg1);
                    break;

                case VideoTaskStop:
                    mReference.get()._stopVideo(msg.arg1);
                    break;

                case VideoTaskSeek:
                    mReference.get()._seekVideoTo(msg.arg1, msg.arg2);
                    break;

                case VideoTaskSetVisible:
                    IcefireVideoHelper helper2 = mReference.get();
                    // The sender encodes the boolean as 1 or 0; any value other than 1 counts as
                    // false.
                    if (msg.arg2 == 1) {
                        helper2._setVideoVisible(msg.arg1, true);
                    } else {
                        helper2._setVideoVisible(msg.arg1, false);
                    }
                    break;

                case VideoTaskRestart:
                    mReference.get()._restartVideo(msg.arg1);
                    break;

                case VideoTaskKeepRatio:
                    IcefireVideoHelper helper3 = mReference.get();
                    if (msg.arg2 == 1) {
                        helper3._setVideoKeepRatio(msg.arg1, true);
                    } else {
                        helper3._setVideoKeepRatio(msg.arg1, false);
                    }
                    break;

                // Only right and bottom are used, as width and height, matching the Rect(0, 0,
                // width, height) that setFullScreenEnabled builds.
                case VideoTaskFullScreen:
                    IcefireVideoHelper helper4 = mReference.get();
                    Rect rect1 = (Rect)msg.obj;
                    if (msg.arg2 == 1) {
                        helper4._setFullScreenEnabled(msg.arg1,true, rect1.right, rect1.bottom);
                    } else {
                        helper4._setFullScreenEnabled(msg.arg1,false, rect1.right, rect1.bottom);
                    }
                    break;

                case VideoTaskbLogoVideo:
                    IcefireVideoHelper helper5 = mReference.get();
                    // Any arg2 other than 1 is ignored; setbLogoVideo always sends 1, so marking
                    // cannot be undone by message.
                    if(msg.arg2 == 1){
                        helper5._setbLogoVideo(msg.arg1);
                    }
                    break;
                case KeyEventBack:
                    mReference.get().onBackKeyEvent();
                    break;

                default:
                    break;
            }
            // Runs after the dispatch, whichever case matched.
            super.handleMessage(msg);

        }
    }

    /**
     * Marks the widget as a logo video, which routes its events to the UI thread and makes its
     * removal start the update activity.
     */
    public void _setbLogoVideo(int tag){
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if(null != videoWidget){
            videoWidget.setbLogoVideo();
        }
    }

    /**
     * Reads the map directly instead of through the handler, so it reflects only messages already
     * handled.
     */
    public boolean checkVideoViewExist(int index) { return (sVideoViews.get(index) != null); }

    /**
     * Adds the view at wrap-content size and shows the container, which _removeVideoView hides
     * again once the map is empty.
     */
    private void _createVideoView(int tag) {
          IcefireVideoView videoWidget =  new IcefireVideoView(mActivity, tag);
        sVideoViews.put(tag, videoWidget);
        FrameLayout.LayoutParams Params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mLayout.addView(videoWidget, Params);
        mLayout.setVisibility(View.VISIBLE);
        // Asks the view to draw above the rest of the window, then registers the shared listener
        // so its events reach native code.
        videoWidget.setZOrderOnTop(true);
        videoWidget.setOnCompletionListener(videoEventListener);
    }

    /**
     * Type 0 treats the string as a file name and type 1 as a URL; any other type, or an unknown
     * tag, changes nothing.
     */
    private void _setVideoURL(int tag, int type, String url) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            switch (type) {
                case 0:
                    videoWidget.setVideoFileName(url);
                    break;

                case 1:
                    videoWidget.setVideoURL(url);
                    break;

                default:
                    break;
            }
        }
    }

    private void _setVideoRect(int tag, int left, int top, int right, int bottom) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.setVideoRect(left, top, right, bottom);
        }
    }

    private void _startVideo(int tag) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.start();
        }
		// Game sound is paused even when the tag is unknown; _stopVideo resumes it the same way.
		GameJNILib.SoundOnPause();
    }

    private void _pauseVideo(int tag) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.pause();
        }
    }

    private void _resumeVideo(int tag) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.resume();
        }
    }

    private void _stopVideo(int tag) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.stop();
        }
		GameJNILib.SoundOnResume();
    }

    /**
     * Playback is stopped before the view is detached. The container is hidden once no widget
     * remains in it. Removing a logo video starts the update activity.
     */
    private void _removeVideoView(int tag) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.stopPlayback();
            sVideoViews.remove(tag);
            mLayout.removeView(videoWidget);
            if (sVideoViews.size() == 0) {
                mLayout.setVisibility(View.INVISIBLE);
            }
            // The removed widget is still held here, so its logo flag can be checked after it has
            // left the map and the layout.
            if(videoWidget.getbLogoVideo()){
                mActivity.startUpdateActivity();
            }

        }
    }

    private void _setVideoKeepRatio(int tag, boolean keeping) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.setKeepRatio(keeping);
        }
    }

    private void _seekVideoTo(int tag, int pos) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.seekTo(pos);
        }
    }

    /**
     * Before showing, fixSize is called so the view is sized before it becomes visible; hiding
     * only changes visibility.
     */
    private void _setVideoVisible(int tag, boolean visiblity) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            if (visiblity == false) {
                videoWidget.setVisibility(View.INVISIBLE);
            } else {
                videoWidget.fixSize();
                videoWidget.setVisibility(View.VISIBLE);
            }
        }
    }

    private void _restartVideo(int tag) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.restart();
        }
    }

    private void _setFullScreenEnabled(int tag, boolean enabled, int width, int height) {
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            videoWidget.setFullScreenEnabled(enabled, width, height);
        }
    }

// ----------------------------------------------------------native-------------------------------------------
    public static native void nativeExecuteVideoCallback(int key, int data);

    /**
     * Returns the widget's tag, a new one for each widget, as soon as the message is posted. The
     * widget exists only after the handler runs, so checkVideoViewExist can still be false right
     * after this returns.
     */
    public static int createVideoWidget() {
        Message msg = new Message();
        msg.what = VideoTaskCreate;
        msg.arg1 = videoTag;

        mVideoHandler.sendMessage(msg);
        // Post-increment returns the tag just sent: with videoTag at 3, the message carries 3, the
        // call returns 3, and videoTag becomes 4.
        return videoTag++;
    }

    /**
     * The type value follows _setVideoURL: 0 for a file name, 1 for a URL.
     */
    public static void setVideoUrl(int tag, int type, String url) {
        Message msg = new Message();
        msg.what = VideoTaskSetSource;
        msg.arg1 = tag;
        msg.arg2 = type;
        msg.obj = url;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Coordinates are passed in left, top, right, bottom order to the view's setVideoRect.
     */
    public static void setVideoRect(int tag, int left, int top, int right, int bottom) {
        Message msg = new Message();
        msg.what = VideoTaskSetRect;
        msg.arg1 = tag;
        msg.obj = new Rect(left, top, right, bottom);
        mVideoHandler.sendMessage(msg);
    }

    public static void setVideoKeepRatioEnabled(int tag, boolean enabled) {
        Message msg = new Message();
        msg.what = VideoTaskKeepRatio;
        msg.arg1 = tag;
        if (enabled) {
            msg.arg2 = 1;
        } else {
            msg.arg2 = 0;
        }
        mVideoHandler.sendMessage(msg);
    }

    public static void resumeVideo(int tag) {
        Message msg = new Message();
        msg.what = VideoTaskResume;
        msg.arg1 = tag;
        mVideoHandler.sendMessage(msg);
    }

    public static void pauseVideo(int tag) {
        Message msg = new Message();
        msg.what = VideoTaskPause;
        msg.arg1 = tag;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Start is queued before the full-activity rect, so the handler starts the video and then
     * sizes it to the saved activity width and height.
     */
    public static void startVideo(int tag) {
        Message msg = new Message();
        msg.what = VideoTaskStart;
        msg.arg1 = tag;
        mVideoHandler.sendMessage(msg);
        setVideoRect(tag, 0, 0, mActivity.getSaveActivityWidth(), mActivity.getSaveActivityHeight());
        // These flags are set at once on the calling thread, before the handler has started the
        // video.
        LordRender.slastFrames = 5;
        GameApp.bstopGameTick = true;
        Log.i("gamestudio","startvideo ############################");
        return;
    }

    /**
     * Ticking is re-enabled at once on the calling thread, while the stop itself and the
     * resumption of game sound happen later when the handler runs.
     */
    public static void stopVideo(int tag) {
        Message msg = new Message();
        msg.what = VideoTaskStop;
        msg.arg1 = tag;
        mVideoHandler.sendMessage(msg);
        Log.i("gamestudio","stopvideo ################################");
        GameApp.bstopGameTick = false;
        return;
    }

    /**
     * Removal stops playback, empties the slot and may hide the container or start the update
     * activity, all on the handler's thread.
     */
    public static void removeVideoWidget(int tag) {
        Message msg = new Message();
        msg.what = VideoTaskRemove;
        msg.arg1 = tag;
        mVideoHandler.sendMessage(msg);
        Log.i("gamestudio","remove ###########################");
    }

    /**
     * The position travels in arg2 and is passed unchanged to the view's seekTo.
     */
    public static void seekVideoTo(int tag, int pos) {
        Message msg = new Message();
        msg.what = VideoTaskSeek;
        msg.arg1 = tag;
        msg.arg2 = pos;
        mVideoHandler.sendMessage(msg);
    }

    public static void setVideoVisible(int tag, boolean visible) {
        Message msg = new Message();
        msg.what = VideoTaskSetVisible;
        msg.arg1 = tag;
        if (visible) {
            msg.arg2 = 1;
        } else {
            msg.arg2 = 0;
        }
        mVideoHandler.sendMessage(msg);
    }

    public static void restartVideo(int tag) {
        Message msg = new Message();
        msg.what = VideoTaskRestart;
        msg.arg1 = tag;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Width and height ride in a Rect from the origin, read back from right and bottom by the
     * handler.
     */
    public static void setFullScreenEnabled(int tag, boolean enabled, int width, int height) {
        Message msg = new Message();
        msg.what = VideoTaskFullScreen;
        msg.arg1 = tag;
        if (enabled) {
            msg.arg2 = 1;
        } else {
            msg.arg2 = 0;
        }
        msg.obj = new Rect(0,0,width,height);
        mVideoHandler.sendMessage(msg);
    }

    /**
     * Reads the map directly; an unknown tag, or one whose create message is still queued, reports
     * false.
     */
    public boolean getbLogoVideo(int tag){
        IcefireVideoView videoWidget = sVideoViews.get(tag);
        if (null != videoWidget) {
            return videoWidget.getbLogoVideo();
        }
        return false;
    }

    /**
     * Queues the marking, so getbLogoVideo returns false for this tag until the handler has run
     * it.
     */
    public void setbLogoVideo(int tag){
        Message msg = new Message();
        msg.what = VideoTaskbLogoVideo;
        msg.arg1 = tag;
        msg.arg2 = 1;
        mVideoHandler.sendMessage(msg);
    }
//----------------------------------------------------------- Back key event ------------------------------------
    private void onBackKeyEvent() {
        // Walks the map by index with keyAt, so each present widget is visited once whatever its
        // tag.
        int nViews = sVideoViews.size();
        for (int i = 0; i < nViews; i++) {
            int tag = sVideoViews.keyAt(i);
            IcefireVideoView videoWidget = sVideoViews.get(tag);
            if (null != videoWidget) {
                // Each widget leaves full screen with zero size, then native code is told on the
                // GL thread with event KeyEventBack.
                videoWidget.setFullScreenEnabled(false, 0, 0);
                mActivity.runOnGLThread(new VideoEventRunnable(tag, KeyEventBack));
            }
        }
        return;
    }

    /**
     * Carries one tag and event from a view, or from the back-key handler, to the native callback
     * on whichever thread it is posted to.
     */
    private class VideoEventRunnable implements Runnable {
        private  int mVideoTag;
        private int mVideoEvent;

        public VideoEventRunnable(int tag, int event) {
            this.mVideoTag = tag;
            this.mVideoEvent = event;
        }

        public void run() {
            nativeExecuteVideoCallback(mVideoTag, mVideoEvent);
            // After native code sees event 3 or 4, a stop and then a removal are queued for the
            // same tag, so playback stops before the view is removed.
            if(mVideoEvent == 3 ||mVideoEvent == 4 ){
                stopVideo(mVideoTag);
                removeVideoWidget(mVideoTag);
            }
        }
    }

    /**
     * Maps EventPauseGameSound and EventResumeGameSound onto the native sound calls; any other
     * value does nothing.
     */
    private class GameSoundEventRunnable implements Runnable {
        private  int mSoundEvent;

        public GameSoundEventRunnable(int event) {
            mSoundEvent = event;
        }

        @Override
        public void run() {
            if (mSoundEvent == EventPauseGameSound) {
                Log.i("gamestudio", "EventPauseGameSound###########################");
                GameJNILib.SoundOnPause();
            }
            else if(mSoundEvent == EventResumeGameSound) {
                Log.i("gamestudio", "EventResumeGameSound###########################");
                GameJNILib.SoundOnResume();
            }
        }
    }
}
