/*
 * Builds a bitmap font atlas in two passes over code points 0 to totalCharacters - 1.
 * generateTypoGlyphs measures each glyph with a Paint, packs the glyphs left to right into rows no
 * wider than width and returns one CTOTVAR-float record per glyph; getTextureTypo reads those
 * records back, draws each glyph in white at its slot on an ARGB bitmap and uploads it through
 * Texture.uploadFromBitmap. Both calls need the same typeface name, size and atlas dimensions for
 * the slots to line up. savePhoto writes a bitmap to the public Pictures folder as a JPEG and asks
 * the media scanner to index it.
 */
package com.solratix.gameengine.gui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.solratix.gameengine.GameEngine;
import com.solratix.gameengine.gl.Texture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

/*
 * Usamos arreglos de floats para almacenar los glifos del typo
 * en cada posicion guarda un caracter con el siguiente formato
 * 0 - caracter ASCII
 * 1 - Xortho
 * 2 - Yortho
 * 3 - ancho de textura sin bordes transparentes
 * 4 - alto de textura sin bordes transparentes
 * 5 - despX con borde transparente
 * 6 - despY con borde transparente
 * 7 - avance X
 * 8 - avance Y
 */

public class FontHelper {

    /**
     * Offsets into each glyph record; record i starts at i * CTOTVAR, so glyph 65 starts at index
     * 585.
     */
    static public final int CGLYPH = 0;
    static public final int CTEXTX = 1;
    static public final int CTEXTY = 2;
    static public final int CWIDTH = 3;
    static public final int CHEIGHT = 4;
    static public final int CDESPX = 5;
    static public final int CDESPY = 6;
    static public final int CADVX = 7;
    static public final int CADVY = 8;
    static public final int CTOTVAR = 9;

    public static float[] generateTypoGlyphs(String typoName, int totalCharacters, float fontSize, int width, int height) {
    	Log.d("getTextureTypo", String.format((Locale) null, "generateTypoGlyphs: %s,%.1f", typoName, fontSize));
	             
        Typeface typeface = null;
        //Create a typeface based on default one
        try {
        	typeface = Typeface.create(typoName, Typeface.NORMAL);
        } catch (Exception e) {
            Log.wtf("GUIFont", "Error cargando fuente", e);
        }
        
        // A typeface that cannot be made yields null and no measurements.
        if (typeface == null) {
        	//Jamas deberia entrar aqui
        	return null;
        }

        float[] arr = new float[totalCharacters * CTOTVAR];
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        paint.setStrokeWidth(0.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getFontMetrics();

        float penPointX = 0.0f;
        float penPointY = 1.0f;

        Rect bbox = new Rect();
        float[] adv = new float[1];
        float maxSizeHeight = 0.0f;
        // Each code point gets its tight bounds plus one pixel as its size, and the paint's width
        // for it as its advance.
        for (int i = 0; i < totalCharacters; i++) {
            int cont = i * CTOTVAR;
            char[] theChars = Character.toChars(i);
            int l = theChars.length;
            paint.getTextBounds(theChars, 0, l, bbox);
            arr[cont + CGLYPH] = theChars[0];
            arr[cont + CWIDTH] = bbox.width() + 1;
            arr[cont + CHEIGHT] = bbox.height() + 1;
            arr[cont + CDESPX] = 0.0f;
            // bbox.bottom is the depth below the baseline, so this offset puts the baseline that
            // far above the glyph's lower edge.
            arr[cont + CDESPY] = -bbox.bottom;
            paint.getTextWidths(theChars, 0, l, adv);
            arr[cont + CADVX] = adv[0];
            arr[cont + CADVY] = 0.0f;
            
            // Wraps when the glyph plus a two-pixel gap would pass width: with width 256,
            // penPointX 240 and glyph width 15, 15 + 240 + 2 = 257 > 256, so the glyph starts a
            // new row raised by the tallest slot of the last row.
            if (arr[cont + CWIDTH] + penPointX + 2 > width) {
                penPointY += maxSizeHeight;
                maxSizeHeight = 0.0f;
                penPointX = 0.0f;
            }
            
            arr[cont + CTEXTX] = penPointX;
            // Y counts from the bitmap's bottom, so rows stack upward: with height 512, penPointY
            // 1 and a 9-pixel-high bbox, CHEIGHT is 10 and CTEXTY is 512 - 11 = 501.
            arr[cont + CTEXTY] = height - (arr[cont + CHEIGHT] + penPointY);
            // The extra pixel comes after CTEXTY is set, so it enlarges the stored height and the
            // row height without moving this glyph.
            arr[cont + CHEIGHT] += 1;
            float h = arr[cont + CHEIGHT] + 2;
            if (h > maxSizeHeight) {
            	maxSizeHeight = h;
            }
            penPointX += arr[cont + CWIDTH] + 2;
            
        }

        return arr;
    }
    
	/**
	 * Expects arr from generateTypoGlyphs with the same font, size and dimensions; if the typeface
	 * cannot be made it returns without uploading anything.
	 */
	public static void getTextureTypo(String typoName, float fontSize, float[] arr, int totalCharacters, float width, float height) {
        Log.d("FontHelper", String.format((Locale) null, "getTextureTypo: %s,%.1f", typoName, fontSize));
             
        Typeface typeface = null;
        //Create a typeface based on default one
        try {
        	typeface = Typeface.create(typoName, Typeface.NORMAL);
        } catch (Exception e) {
            Log.wtf("GUIFont", "Error cargando fuente", e);
        }
        
        if (typeface == null) {
        	//Jamas deberia entrar aqui
        	return;
        }
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        paint.setStrokeWidth(0.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);
        
        Bitmap bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.WHITE);

        for (int i = 0; i < totalCharacters; i++) {
            int cont = i * CTOTVAR;
            char[] theChars = Character.toChars((int) arr[cont + CGLYPH]);
            int l = theChars.length;

            float textX = arr[cont + CTEXTX];
            float textY = arr[cont + CTEXTY];//Importante, es lineal
            float despY = arr[cont + CDESPY];
            // Continuing the example above, 501 + 11 - bbox.bottom = 512 - bbox.bottom, so the
            // first row's baseline sits bbox.bottom pixels above the bitmap's lower edge and its
            // descenders reach that edge.
            textY += arr[cont + CHEIGHT] + despY;//Importante, es lineal
            canvas.drawText(theChars, 0, l, textX - 1, textY, paint);
        }
        
        Texture.uploadFromBitmap(bitmap);
    }
	
	private static String savePhoto(Bitmap bitmap) {
		//Save File
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		path.mkdirs();
		
		// The name joins month, day, year, hour, minute and second without padding; Calendar.MONTH
		// counts from 0.
		Calendar cal = Calendar.getInstance();
		StringBuilder b = new StringBuilder();
		b.append(fromInt(cal.get(Calendar.MONTH)));
		b.append(fromInt(cal.get(Calendar.DAY_OF_MONTH)));
		b.append(fromInt(cal.get(Calendar.YEAR)));
		b.append(fromInt(cal.get(Calendar.HOUR_OF_DAY)));
		b.append(fromInt(cal.get(Calendar.MINUTE)));
		b.append(fromInt(cal.get(Calendar.SECOND)));
		
		File imageFileName = new File(path, b.toString() + ".jpg");
		
		try {
			FileOutputStream out = new FileOutputStream(imageFileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			
			scanPhoto(imageFileName.toString());
			
		} catch (Exception e) {
			// On a failed write the stack trace is printed and the path is still returned.
			e.printStackTrace();
		}
		
		return imageFileName.toString();
	}	
	
	private static String fromInt(int val) {
		return String.valueOf(val);
	}
	//Una vez guardado notificar al sistema operativo para que escanee la imagen
	private static void scanPhoto(String imageFileName) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(imageFileName);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
		GameEngine.sharedInstance().getActivity().sendBroadcast(mediaScanIntent);
	}
}
