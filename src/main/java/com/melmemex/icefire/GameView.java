/*
 * A GLSurfaceView that hosts LordRender and forwards touch, text and lifecycle events onto the GL
 * thread with queueEvent, so they run in order with rendering. The latest instance, the text
 * wrapper and a Handler are held in static fields. That lets static openIMEKeyboard and
 * closeIMEKeyboard post messages that show or hide the soft keyboard on the thread that built the
 * view. A view must be constructed before those static calls, and setLordRenderer must run before
 * any touch arrives.
 */
package com.melmemex.icefire;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import javax.microedition.khronos.egl.EGL10;

class GameView extends GLSurfaceView {

    private static final boolean DEBUG = true;
    
    private static String TAG = "GameView";
    
	/**
	 * Message codes handled by sHandler.
	 */
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
	
	static InputMethodManager Myimm;
	static int key;
	private IcefireEditText mEditText;
	public LordRender mlordrender;
	private static GameView mIceFireGLSurfaceView;
	private static IcefireTextInputWraper sTextInputWraper;
	
	public static float mViewScale = 0.75f;
	
	/**
	 * Created in init on the constructing thread's looper; the static keyboard methods use it and
	 * fail before any view exists.
	 */
	private static Handler sHandler;

	public GameView(Context context) {
		super(context);
		init(context, 24, 0);
	}

	public GameView(Context context, int depth, int stencil) {
		super(context);
		init(context, depth, stencil);
	}

	/**
	 * Drains every pending EGL error, logging each in hex, until eglGetError reports success.
	 */
	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	public static void closeIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_CLOSE_IME_KEYBOARD;
		sHandler.sendMessage(msg);
	}

	private String getContentText() {
		return "";
	} 

	private void init(Context context, int depth, int stencil) {
		
		// 设置EGL Context 版本号，必须放在setRenderer之前 1-OpenGL ES 1, 2-OpenGLES2
		setEGLContextClientVersion(2);
		// Lets this view take focus back when the keyboard closes.
		setFocusableInTouchMode(true);

		mIceFireGLSurfaceView = this;
		sTextInputWraper = new IcefireTextInputWraper(this);

		sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_OPEN_IME_KEYBOARD:
					if (null != mEditText && mEditText.requestFocus()) {						
						// The listener is detached while the field is reset and refilled, so those
						// edits are not reported as typing; it is re-added once the wrapper knows
						// the original text.
						mEditText.removeTextChangedListener(sTextInputWraper);
						mEditText.setText("");
						String text = (String) msg.obj;
						mEditText.append(text);
						sTextInputWraper.setOriginText(text);
						mEditText.addTextChangedListener(sTextInputWraper);
						
						InputMethodManager imm = (InputMethodManager) mIceFireGLSurfaceView.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(mEditText, 0);
						Log.d("GLSurfaceView", "showSoftInput");						
					}

					break;
				
				case HANDLER_CLOSE_IME_KEYBOARD:
					if (null != mEditText) {
						mEditText.removeTextChangedListener(sTextInputWraper);
						InputMethodManager imm = (InputMethodManager) mIceFireGLSurfaceView.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
						// Returns focus from the edit field to the GL view.
						GameView.this.requestFocus();
						Log.d("GLSurfaceView", "HideSoftInput");
					}
					break;
				}
			}
		};
	}
        
	public static void openIMEKeyboard() {
		Message msg = new Message();
		msg.what = HANDLER_OPEN_IME_KEYBOARD;
		// getContentText always gives "", so the field opens empty.
		msg.obj = mIceFireGLSurfaceView.getContentText();
		sHandler.sendMessage(msg);
	}

    public void deleteBackward() {
        queueEvent(new Runnable() {
                @Override
                public void run() {
                    mlordrender.handleDeleteBackward();
                }
            });
    }
    
    public IcefireEditText getIcefireEditText() {
        return mEditText;
    }
    
    public void insertText(final String pText) {
        queueEvent(new Runnable() {
                @Override
                public void run() {
                    mlordrender.handleInsertText(pText);
                }
            });
    }

	@Override
	public void onPause() {
		// Drops to drawing only on request; the native pause is queued only after the renderer
		// reports mInited.
		this.setRenderMode(RENDERMODE_WHEN_DIRTY);
		if(mlordrender != null && mlordrender.mInited)
			queueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.onPause();
				}
			});
	}

	@Override
	public void onResume() {
		super.onResume();
		this.setRenderMode(RENDERMODE_CONTINUOUSLY);
		if(mlordrender != null && mlordrender.mInited){
			queueEvent(new Runnable() {
				@Override
				public void run() {
					GameJNILib.onResume();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Pointer data is copied now because the MotionEvent may be recycled before the queued
		// runnables run.
		final int pointerNumber = e.getPointerCount();
		final int ids[] = new int[pointerNumber];
		final float xs[] = new float[pointerNumber];
		final float ys[] = new float[pointerNumber];
		
		for (int i = 0; i < pointerNumber; i++) {
			ids[i] = e.getPointerId(i);
			xs[i] = e.getX(i);
			ys[i] = e.getY(i);
		}

		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			final int idDown = e.getPointerId(0);
			final float xDown = xs[0];
			final float yDown = ys[0];

			queueEvent(new Runnable() {
				@Override
				public void run() {
					mlordrender.handleActionDown(idDown, xDown, yDown, pointerNumber);

				}
			});
			break;
		}

		case MotionEvent.ACTION_MOVE:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mlordrender.handleActionMove(ids, xs, ys, pointerNumber);
				}
			});
			break;

		case MotionEvent.ACTION_UP:
			final int idUp = e.getPointerId(0);
			final float xUp = xs[0];
			final float yUp = ys[0];
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mlordrender.handleActionUp(idUp, xUp, yUp, pointerNumber);
				}
			});
			break;

		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mlordrender.handleActionCancel(ids, xs, ys);
				}
			});
			break;
		
		case MotionEvent.ACTION_POINTER_DOWN:
			// The high byte carries the pointer index: action 0x0105 shifted right by 8 gives
			// index 1.
			int indexPointDown = (e.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			final int idPointerDown = e.getPointerId(indexPointDown);
			final float xPointerDown = e.getX(indexPointDown);
			final float yPointerDown = e.getY(indexPointDown);
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mlordrender.handleActionDown(idPointerDown, xPointerDown, yPointerDown, pointerNumber);

				}
			});
			break;

		case MotionEvent.ACTION_POINTER_UP:
			
			int indexPointUp = (e.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			final int idPointerUp = e.getPointerId(indexPointUp);
			final float xPointerUp = e.getX(indexPointUp);
			final float yPointerUp = e.getY(indexPointUp);
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mlordrender.handleActionUp(idPointerUp, xPointerUp, yPointerUp, pointerNumber);
				}
			});
			
			break;
		}
		
		// Every event is consumed, including unhandled action types.
		return true;
	}

    /**
     * Hooks the edit field to the shared wrapper and this view only when both exist.
     */
    public void setIcefireEditText(IcefireEditText pIcefireEditText) {
        this.mEditText = pIcefireEditText;
                
        if (null != this.mEditText && null != sTextInputWraper) {
            this.mEditText.setOnEditorActionListener(sTextInputWraper);
            this.mEditText.setIcefireGLSurfaceView(this);
            this.requestFocus();
        }    
    }

    /**
     * GLSurfaceView accepts setRenderer only once, after the EGL version set in init.
     */
    public void setLordRenderer(LordRender renderer) {
        mlordrender = renderer;
        setRenderer(mlordrender);
    }
}
