/*
 * Runs one frame per onDrawFrame call: AndroidInterface processes its state and paints, then the
 * GL thread sleeps out the rest of a 1000/fps millisecond slot, which caps the frame rate near
 * fps. The surface callbacks only log.
 */
package com.solratix.gameengine;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.solratix.cinterface.AndroidInterface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CPPRenderer implements GLSurfaceView.Renderer
{
	private long	lastTimeMillis;
	private final float fps = 30.0f;
	public final float getFPS() { return fps; }
	
	public CPPRenderer()
	{
		super();
		lastTimeMillis = System.currentTimeMillis();
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{ 
		Log.d(GameEngine.TAG, "onSurfaceCreated");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Log.d(GameEngine.TAG, "onSurfaceChanged");
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		Log.d(GameEngine.TAG, "onDrawFrame");
		AndroidInterface.process();
		AndroidInterface.paint(GameActivity.renderHigh);

		long currentTimeMillis = System.currentTimeMillis();
		long diffTime = currentTimeMillis - lastTimeMillis;
		// At 30 fps the slot is 33.33 ms. If a frame took 20 ms, the sleep is (int) 13.33 = 13 ms.
		// A frame that runs past the slot does not sleep and only yields.
		float targetDiffTime = 1000.0f / fps;
		if( diffTime < targetDiffTime )
		{
			try
			{
				Thread.sleep( (int) (targetDiffTime - diffTime) );
			}
			catch( InterruptedException e )
			{
				Thread.yield();
			}
		}
		else
		{
			Thread.yield();
		}
		
		// Read after the sleep, so the next diffTime starts from the end of this wait and not from
		// the start of this frame.
		lastTimeMillis = System.currentTimeMillis();
	}

}
