package com.solratix.gameengine;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.solratix.cinterface.AndroidInterface;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class WBRenderer implements GLSurfaceView.Renderer {

	public static final String CLASS = "WBRenderer";
   
    private GameEngine engine;
    
    //contro de framebuffer
    private IntBuffer renderbuffer = null;
    private IntBuffer framebuffer = null;
    private IntBuffer shadowbuffer = null;
    private int framebufferWidth = 400;
    private int framebufferHeight = 400;    
    private final float fps = 30;
    
	private long lastTimeMillis;
     
    public WBRenderer ( GameEngine engine ) {
    
          this.engine = engine;
          lastTimeMillis = System.currentTimeMillis();
    }
    
	public final float getFPS() {
		
		return fps;
	}

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        
    	Log.d ( CLASS, "onSurfaceCreated" );
    	
        // The first surface marks the engine initialized, which lets touches queue. A later
        // surface means a new GL context, so GL objects are reloaded and the next resize rebuilds
        // the scene.
        if ( !engine.isInitialized() ) {
        	
        	Log.d ( CLASS, "set engine to initialized" );
                
	    	engine.setInitialized ( true );
        } 
        else {
        		GameActivity.isFirstTime = true;
        	
        		AndroidInterface.reloadGLObjects();
        }
    }


    public void onSurfaceChanged(GL10 gl, int width, int height) {
        
    	Log.d ( "GameEngine", "onSurfaceChanged" );
             
    	// A repeated call with the same size does nothing, so neither the scene nor the
    	// framebuffer size is reset, unless a new surface still waits for its scene.
    	if ( GameActivity.isFirstTime || width != engine.getScreenWidth () || height != engine.getScreenHeight () ) {
        
    		engine.setScreenWidth	( width );
    		engine.setScreenHeight	( height );
    		
    		framebufferHeight 		= height;
    		framebufferWidth 		= width;

    	    determineGraphicSupport ( gl, width, height );
    	    
	        onResize ( width , height );
        }
    }


    public void onDrawFrame(GL10 gl) {
    	
    	// Input is applied before the native update, and the update runs before painting.
    	engine.processEvents();
    	
        AndroidInterface.process();
        
        paintGlView( gl );

        long currentTimeMillis = System.currentTimeMillis();
    	
        // sleep for the rest of the frame to keep the frame rate
        float diff = currentTimeMillis-lastTimeMillis;
        // At 30 fps the budget is 33.33 ms. A 20 ms frame sleeps (int)13.33 = 13 ms.
        float minFT = 1000f/fps;
        if (diff < minFT) {
        	try {
        		Thread.sleep((int)(minFT-diff));
			} catch (InterruptedException e) {
				Thread.yield();
			}
        }
        else
        	Thread.yield();
        
		// The timestamp is taken after the sleep, so the next frame's time covers all of its work.
		lastTimeMillis = System.currentTimeMillis();
   }
    
    protected void onResize( int width, int height ) {
    
    		if ( GameActivity.isFirstTime ) {
    			
    			// Runs only for the first size after a surface creation. Later size changes pause
    			// the scene instead.
    			AndroidInterface.initCScene( width , height , 1 , GameActivity.renderHigh );
    			GameActivity.isFirstTime = false;
    		} else {
    			AndroidInterface.pauseCScene();
    		}
    }
    
    private void paintGlView(GL10 gl) {
    	
    	if ( GameActivity.renderHigh ) {
    	}
    	
        // The first call captures the framebuffer bound at that moment and reuses it on every
        // frame.
        setNormalFB0();
        
        gl.glColorMask ( true , true , true , true	 );

    	// Set the background frame color
    	gl.glClearDepthf ( 1f );
    	gl.glClearColor ( 0.0f , 0.0f , 0.0f , 1.0f );

    	// Clear the screen and depth buffers
    	gl.glClear ( GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_COLOR_BUFFER_BIT );

        // This blend function assumes premultiplied alpha in source colours.
        gl.glBlendFunc( GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable( GL10.GL_BLEND );
        
        gl.glCullFace(GL10.GL_BACK);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glEnable ( GL10.GL_DEPTH_TEST );
        // With the depth buffer cleared to 1 and GL_LESS, a fragment exactly at the far plane is
        // discarded.
        gl.glDepthFunc(GL10.GL_LESS);
        
        AndroidInterface.paint( GameActivity.renderHigh );
    }
    
    
    /**
     * Decides whether the device renders in high quality, based on the
     * larger side of the screen.
     * 
     * @param gl
     * @param width
     * @param height
     */
    public void determineGraphicSupport( GL10 gl, int width, int height ) {
    	
    	int[] arGlMaxTextureSize = new int[1];
		
        gl.glGetIntegerv ( GL10.GL_MAX_TEXTURE_SIZE, arGlMaxTextureSize , 0 );
        
        // width greater since a vertical mobile !
        
        if ( width > height ) {
        	
        	// The sides are swapped so that height holds the longer side.
        	int auxHeight = height;
        	height = width;
        	width = auxHeight;
        }
        
        // For example, 720x1280 gives high quality and 480x800 does not.
        GameActivity.renderHigh = ( height >= 1024 );
    }
    
    
    private void createShadowMapFB0 () {
    	
    	// Set FBO rendering
    	int textureID = 0;
        shadowbuffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, shadowbuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, shadowbuffer.get(0));
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_TEXTURE_2D, textureID, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

        // A failure is only logged, and the framebuffer id is kept.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
        	Log.d("WBRenderer", "Fallo al generar el framebuffer para shadow map "+status);
        }
    }
    
    
    private void createNormalFB0() {
    	framebuffer = IntBuffer.allocate(1);
    	renderbuffer = IntBuffer.allocate(1);

        //Get a FrameBuffer object from the OpenGL context
     	GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING,framebuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer.get(0));
        
        //Generate a renderbuffer id
        GLES20.glGenRenderbuffers( 1, renderbuffer); 
    }
    
    private void setShadowMapFB0() {

        if (shadowbuffer == null) {
        	createShadowMapFB0();
        }
        
        //Set the view port to be the size of the FBO textures
        GLES20.glViewport ( 0 , 0 , framebufferWidth, framebufferHeight );
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, shadowbuffer.get(0));
 
    }
    

    private void setNormalFB0() {
    	
        if (framebuffer == null) {
        	createNormalFB0();
        }
        
        //Set the view port to be the size of the screen
        GLES20.glViewport ( 0 , 0 , framebufferWidth, framebufferHeight );
        
        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER, framebuffer.get(0) );
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer.get(0));

    }
}
