/*
 * GLSurfaceView renderer that starts the native game on the first drawn frame and ticks it on each
 * frame after that. Each frame first updates GameMessageMng, so messages queued from other threads
 * are processed on the GL thread before the tick. Touch, key and controller input goes to
 * GameJNILib only after initGame reports success, with coordinates scaled by the factors from
 * setViewScale. onSurfaceChanged records the size that initGame later receives.
 */
package com.melmemex.icefire;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.melmemex.message.GameMessageMng;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LordRender implements GLSurfaceView.Renderer {
    /**
     * Set once first-frame initialization finishes without throwing, even if initGame returned
     * false; a throw leaves it false, so the next frame retries.
     */
    protected boolean mInited = false;
    protected int mCount;
    protected int mWidth;
    protected int mHeight;
    protected Context mContext;
    public Runnable captureNextFrameCallback;
    /**
     * Frames still allowed to tick while GameApp.bstopGameTick is set; it is static, so all
     * renderers share it and each constructor resets it to 5.
     */
    protected static int slastFrames;
    /**
     * Multipliers from view to game coordinates; both are 0 until setViewScale is called, which
     * maps every touch to (0, 0).
     */
    private float mXScale;
    private float mYScale;
    /**
     * Holds initGame's result and gates touch, key and controller input.
     */
    private Boolean bInitGameOver;

    public LordRender(Context context) {
        mContext = context;
        bInitGameOver = false;
        slastFrames =  5;//最后多帧刷新
    }

    public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
        if (bInitGameOver) {
            // Walks only as far as the shortest array, so arrays of different lengths are never
            // read past their end.
            int length = Math.min(Math.min(ids.length, xs.length), ys.length);
            for (int i = 0; i < length; i++) {
                // Pointer ids are shifted by one, so pointer 0 reaches native code as 1; a cancel
                // is sent as touchEnd with count 0.
                GameJNILib.touchEnd(ids[i] + 1, (int) (xs[i] * mXScale), (int) (ys[i] * mYScale), 0);
            }
        }
    }

    public void handleActionDown(int id, float x, float y, int count) {
        if (bInitGameOver) {
            GameJNILib.touchBegin(id + 1, (int) (x * mXScale), (int) (y * mYScale), count);
        }
    }

    public void handleActionMove(int[] ids, float[] xs, float[] ys, int count) {
        if (bInitGameOver) {
            int length = Math.min(Math.min(ids.length, xs.length), ys.length);
            for (int i = 0; i < length; i++) {
                GameJNILib.touchMove(ids[i] + 1, (int) (xs[i] * mXScale), (int) (ys[i] * mYScale), count);
            }
        }
    }

    public void handleActionUp(int id, float x, float y, int count) {
        if (bInitGameOver) {
            GameJNILib.touchEnd(id + 1, (int) (x * mXScale), (int) (y * mYScale), count);
        }
    }

    /**
     * Unlike the touch, key and controller handlers, the text handlers are not gated by
     * bInitGameOver.
     */
    public void handleDeleteBackward() {

        GameJNILib.nativeDeleteBackward();
    }

    public void handleInsertText(String text) {

        GameJNILib.nativeInsertText(text);
    }

    public void handleKeyDown(int keyCode) {
        if (bInitGameOver) {
            GameJNILib.nativeKeyDown(keyCode);
        }
    }

    public void handleMotionController(float AXIS_X, float AXIS_Y, float AXIS_Z, float AXIS_RZ, float LTRIGGER, float RTRIGGER) {
        if (bInitGameOver) {
            GameJNILib.nativehandleMotionController(AXIS_X, AXIS_Y, AXIS_Z, AXIS_RZ, LTRIGGER, RTRIGGER);
        }
    }

    public void onDrawFrame(GL10 gl) {

        try {
            GameMessageMng.getInstance().update();

            if (!mInited) {
                GameJNILib.setAssetsPath(GameApp.getAssetsOutDir(), GameApp.getApkAssetsOutDir());
                Log.i("LordRender", String.format("w: %d, h: %d", mWidth, mHeight));
                bInitGameOver = GameJNILib.initGame(mContext.getAssets(), mWidth, mHeight);
                GameApp.getApp().onGameLaunched();
                mInited = true;
            }

            // Ticks every frame once inited; while stopped, it ticks only while slastFrames-- > 0.
            // Starting at 5, the test sees 5, 4, 3, 2, 1, so five more frames tick. The counter
            // keeps falling on each stopped frame and is reset only by the constructor.
            if ((mInited) && (!GameApp.bstopGameTick) ||(mInited) && (GameApp.bstopGameTick) && (slastFrames-- > 0)) {
                GameJNILib.tick();
                GameApp.isTouch = true;
            }
            mCount++;

            // The capture runs at most once, on the GL thread, after the tick. It is cleared before
            // it runs, so a callback set while it runs is kept and one that throws is not repeated.
            Runnable capture = captureNextFrameCallback;
            if (capture != null) {
                captureNextFrameCallback = null;
                capture.run();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Stored for the first-frame initGame and passed to native code straight away.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;

        GameJNILib.resetWindowSize(width, height);

    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void setViewScale(float xScale, float yScale) {
        mXScale = xScale;
        mYScale = yScale;
    }

}
