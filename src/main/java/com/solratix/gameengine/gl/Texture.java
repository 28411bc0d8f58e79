/*
 * Decodes bitmaps at their stored pixel size from a content URI, a named resource, a byte array or
 * a stream, and keeps the last bitmap passed to setTextureFromBitmap or uploadFromBitmap in static
 * fields. uploadFromBitmap stores the bitmap and loads it into the GL texture currently bound to
 * GL_TEXTURE_2D. sendTextureToBoard copies that stored bitmap's pixels to AndroidInterface with
 * its size, so it needs a bitmap to have been stored first.
 */
package com.solratix.gameengine.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.solratix.cinterface.AndroidInterface;
import com.solratix.gameengine.GameEngine;
import com.solratix.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class Texture {

	public static final String CLASS = "Texture";
	
	public static Bitmap flamebitTextureBitmap;

	public static float flamebitTextureWidth;
	public static float flamebitTextureHeight;
	
	
	public static void setTextureFromBitmap(Bitmap bitmap) {
		
		// Size	
		flamebitTextureWidth = bitmap.getWidth();
		flamebitTextureHeight = bitmap.getHeight();
		
		flamebitTextureBitmap = bitmap;
	}
	
	public static Bitmap createFromUri ( Uri imgUri ) {
	
		Bitmap bitmap = null;
        InputStream imageStream;
		try {

			// The stream is closed by createFromStream. A missing URI is logged and null is
			// returned.
			imageStream = GameEngine.sharedInstance().getActivity().getContentResolver().openInputStream ( imgUri );
			bitmap = createFromStream ( imageStream );
		}
		catch ( FileNotFoundException e ) {

			e.printStackTrace ();
			Log.d ( CLASS , "Cannot find texture file." );
		}

        return bitmap;
	}
	
	public static Bitmap createFromFileName ( String fileName ) {
	
		Context				ctx			= GameEngine.sharedInstance().getActivity().getBaseContext ();
		InputStream			in			= Utils.openResource( ctx, fileName ) ;
	    
	    return createFromStream ( in );
	}
	public static Bitmap createFromData ( byte[] data ) {
	
		InputStream in	= new ByteArrayInputStream ( data );
	    
	    return createFromStream ( in );
	}
	
	public static Bitmap createFromStream ( InputStream in ) {
		
		Bitmap	bitmap	= null;
	    
	    if ( in != null ) {
		
			BitmapFactory.Options opts = new BitmapFactory.Options();
			
	    	// With inScaled false, density scaling is off, so the bitmap keeps the image's own
	    	// pixel size.
	    	opts.inScaled = false;
	    	
	    	// The result is null when the data cannot be decoded; createFromStream also returns
	    	// null when the stream is null.
	    	bitmap = BitmapFactory.decodeStream( in, null, opts );
		
			try { 
			    // Close failures are ignored; the decoded bitmap is still returned.
			    in.close();
				
			} catch(IOException e) {
				
			}
		}
	    
	    return bitmap;
	}
	
	public static void uploadFromBitmap(Bitmap bitmap) {
		
		setTextureFromBitmap(bitmap);
		
	    //loads bitmap into OpenGL texture 	    
	    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	}

	public static void sendTextureToBoard() {
		// The buffer holds whole rows including padding. For example, a 256x256 ARGB_8888 bitmap
		// has 1024 row bytes, giving 262144 bytes.
		int size = flamebitTextureBitmap.getRowBytes() * flamebitTextureBitmap.getHeight();
		ByteBuffer bb = ByteBuffer.allocate(size);
		flamebitTextureBitmap.copyPixelsToBuffer (bb);
		bb.rewind ();
		try {
			AndroidInterface.sendTextureToBoard(bb.array(), flamebitTextureWidth, flamebitTextureHeight);
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
