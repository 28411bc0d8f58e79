/*
 * Single shared bridge between engine code and the DummyEdit view found in the activity layout as
 * R.id.dummy_edit. show stores the starting text and length limit in static fields that
 * DummyEdit's input connection edits directly, then on the UI thread makes the view visible,
 * focuses it and opens the soft keyboard; hide closes the keyboard and hides the view again. The
 * view lookup runs on the caller's thread, while every visibility change is posted to the UI
 * thread.
 */
package com.solratix.gameengine.gui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solratix.drawfighters.R;
import com.solratix.gameengine.GameEngine;

public class GUIKeyboard {
	//Como el teclado nativo se maneja de forma aislada el acceso al os controles
	//Usaremos el patron singleton para servir de puente y entregar y acceder a los
	//datos de los teclados como el texto
	public static final int TypeDefault = 0;	//Teclado Default
	public static final int TypeNumeric = 1;	//Teclado Numerico
	
	public static final char KeyDelete = 9;
	public static final char KeyReturn = 13;
	//Atributos
	int keyboardType = TypeDefault;
	float keyboardHeight;
	boolean visible = false;
	public static int textMaxLength;
	
	//Singleton
	static GUIKeyboard instance = null;
	static String text;
	static DummyEdit nativeTextField;
	//Singleton
	private GUIKeyboard(){
		// The first sharedInstance call has to come after the activity's layout is set, or the
		// lookup finds no view and show and hide do nothing.
		Activity activity = GameEngine.sharedInstance().getActivity();
		nativeTextField = activity.findViewById(R.id.dummy_edit);
		activity.runOnUiThread(new Runnable() {
            public void run() {
                nativeTextField.setVisibility(View.GONE);
            }
        });
	}
	//regresar la referencia del objeto singleton
	public static GUIKeyboard sharedInstance(){
		if(instance==null){
			instance = new GUIKeyboard();
		}
		return instance;
	}
	public void show(String txt, int maxLength) {
		textMaxLength = maxLength;
		// A null starting text becomes "", and both values are set before the view is shown and
		// can receive input.
		text = txt == null? "":txt;
		final Activity activity = GameEngine.sharedInstance().getActivity();
    	activity.runOnUiThread(new Runnable() {
            public void run() {
            	if(nativeTextField!=null){
            		nativeTextField.setVisibility(View.VISIBLE);
                	nativeTextField.requestFocus();
                	InputMethodManager imm = (InputMethodManager) activity.getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                	imm.showSoftInput(nativeTextField, 0);
    	        	// visible is set on the UI thread, so isVisible stays false until this
    	        	// runnable has run.
    	        	visible = true;
            	}
            }
        });
	}
	
	public void hide(){
		final Activity activity = GameEngine.sharedInstance().getActivity();
    	activity.runOnUiThread(new Runnable() {
            public void run() {
            	if(nativeTextField!=null){
            		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(nativeTextField.getWindowToken(), 0);
                	nativeTextField.setVisibility(View.GONE);
                	visible=false;
            	}
            }
        });
	}
    public boolean isVisible(){
    	return visible;
    }
	//Setters y Getters
    public void setKeyboardType(int keyboardType){
    	this.keyboardType=keyboardType;
    }

    
    public void setListener(DummyEdit.Listener listener) {
		nativeTextField.setListener(listener);
	}
    
    /**
     * Returns null until show or setTextValue has assigned the buffer.
     */
    public String getTextValue(){
    	return text;
    }
    
    public void setTextValue(String txtValue){
    	text = txtValue;
    }
}
