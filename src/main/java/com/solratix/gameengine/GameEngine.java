/*
 * Lazily created single engine that GameActivity drives. init stores the activity. start builds
 * the GL view with an OpenGL ES 2 translucent RGBA config, a TouchManager and a WBRenderer, and
 * pause/resume forward to the GL view. Input reaches the TouchManager through the view's touch
 * listener, and processEvents hands processing to it. initialized is only a flag that other code
 * sets, and the activity checks it before pausing or resuming. Screen size is stored through
 * setters and zeroed on pause.
 */
package com.solratix.gameengine;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.RelativeLayout;

import com.solratix.drawfighters.R;

import java.io.File;

public class GameEngine
{
	public static final String		TAG		= "GameEngine";
	static GameEngine							engine	= null;

	private GameActivity				activity;
	private boolean							initialized = false;
	
	private RelativeLayout			layout;
	private GLSurfaceView				glView;

	private GLSurfaceView.Renderer			renderer;
	private TouchManager				tm;

	private float scaleX, scaleY;
	private int screenWidth, screenHeight;

	public GameEngine()
	{
		Log.d( TAG, "GameEngine()" );
	}

	/**
	 * Not synchronized. The first caller creates the instance and later calls return it.
	 */
	public static GameEngine sharedInstance()
	{
		if( engine == null )
		{
			engine = new GameEngine();
		}

		return engine;
	}
	
	public void init( GameActivity activity )
	{
		//Initialize here what is needed before start() is called
		this.activity = activity;
	}
	
	public void start()
	{
		// start must follow init, because it reads activity, and game_view must exist in the
		// activity's layout.
		glView = activity.findViewById(R.id.game_view);

		glView.setEGLContextClientVersion(2);
		glView.setZOrderOnTop(true);
		// 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer. With TRANSLUCENT and Z-order on top, content under the GL view shows through
		// transparent pixels.
		glView.setEGLConfigChooser(8,8,8,8,16,8);
		glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Asks to keep the EGL context across onPause. The device may still lose it.
		glView.setPreserveEGLContextOnPause( true );

		tm = new TouchManager( this );
		renderer = new WBRenderer( this );

		// setRenderer starts the GL thread and may be called only once per view, so start must run
		// only once.
		glView.setRenderer(renderer);
		glView.setOnTouchListener(tm);
	}

	public void pause()
	{
		glView.onPause();
		// The size reads 0x0 after a pause until the setters store it again.
		screenHeight = 0;
		screenWidth = 0;
	}

	public void resume()
	{
		glView.onResume();
	}

	public void processEvents()
	{
		tm.processEvents();
	}

	public TouchManager getTouchManager()
	{
		return tm;
	}
	
	public boolean isInitialized()
	{
		return initialized;
	}
	
	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}
	
	public GameActivity getActivity()
	{
		return activity;
	}
	
	public File getFile( String name )
	{
		// Wraps the name as given, so a relative name resolves against the process working
		// directory.
		return new File( name );
	}

	public final float getScaleX()
	{
		return scaleX;
	}
	public final float getScaleY()
	{
		return scaleY;
	}

	public int getScreenWidth()
	{
		return screenWidth;
	}
	
	public void setScreenWidth( int screenWidth )
	{
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight()
	{
		return screenHeight;
	}
	
	public void setScreenHeight( int screenHeight )
	{
		this.screenHeight = screenHeight;
	}
}
