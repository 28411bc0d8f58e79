/*
 * Holds one input event in reusable fields that each set() call overwrites. set(int) marks a key
 * event with eventType KEY_PRESS and keeps the key code. set(MotionEvent) maps the Android action
 * to AndroidInterface's touch types and copies the ids and coordinates of up to five pointers.
 * Getters read these fields back, and getX()/getY() without an index give the pointer that caused
 * the action. A key set leaves the touch fields of the previous touch in place, so callers check
 * eventType first.
 */
package com.solratix.gameengine;

import android.view.MotionEvent;

import com.solratix.cinterface.AndroidInterface;

public class Event
{
	/**
	 * Same value as Android's KEYCODE_BACK. GameActivity.onBackPressed queues it on the touch
	 * manager.
	 */
	public static final int KEY_BACK = 4;
	/**
	 * eventType value written only by set(int).
	 */
	public static final int KEY_PRESS = 100;
	
	long	downTime, eventTime;
	int	eventType, keyCode;
	int   touchIndex, numTouches;
	/**
	 * The three arrays hold five pointers. set(MotionEvent) clamps numTouches to five, so any
	 * pointer beyond the fifth is not recorded.
	 */
	int[]   touchId = new int[5];
	float[] touchX = new float[5];
	float[] touchY = new float[5];

	Event()
	{
	}
	
	//set event by key action
	void set(int key)
	{
		eventType = KEY_PRESS;
		keyCode = key;
	}

	//set event by touch action
	//(1 = down, 2 = move, 3 = up, 4 = cancel, 0 = none)
	void set(MotionEvent event)
	{
		// A second finger going down or up maps to the same press and release types as the first
		// finger, and getActionIndex below tells which pointer changed. Actions not listed here
		// give eventType 0.
		switch( event.getActionMasked() )
		{
		case MotionEvent.ACTION_DOWN:
			eventType = AndroidInterface.EVENTTOUCH_TYPE_PRESS;
			break;
		case MotionEvent.ACTION_UP:
			eventType = AndroidInterface.EVENTTOUCH_TYPE_RELEASE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			eventType = AndroidInterface.EVENTTOUCH_TYPE_RELEASE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			eventType = AndroidInterface.EVENTTOUCH_TYPE_PRESS;
			break;
		case MotionEvent.ACTION_MOVE:
			eventType = AndroidInterface.EVENTTOUCH_TYPE_MOVE;
			break;
		case MotionEvent.ACTION_CANCEL:
			eventType = AndroidInterface.EVENTTOUCH_TYPE_CANCEL;
			break;
		default:
			eventType = 0;
			break;
		}
		touchIndex = event.getActionIndex();
		numTouches = event.getPointerCount();
		if( numTouches > 5 ) numTouches = 5;
		for( int i=0; i < numTouches; i++ )
		{
			touchId[i] = event.getPointerId(i);
			touchX[i] = event.getX(i);
			touchY[i] = event.getY(i);
		}
		downTime = event.getDownTime();
		eventTime = event.getEventTime();
	}

	public int getEventType()
	{
		return eventType;
	}

	public long getEventTime()
	{
		return eventTime;
	}

	public int getTouchIndex()
	{
		return touchIndex;
	}

	public int getNumTouches()
	{
		return numTouches;
	}

	public final int getTouchId( int index )
	{
		return touchId[index];
	}

	/**
	 * Uses the pointer that caused the action, as recorded in touchIndex by set(MotionEvent).
	 */
	public final float getX()
	{
		return touchX[touchIndex];
	}

	public final float getY()
	{
		return touchY[touchIndex];
	}

	public final float getX( int index )
	{
		return touchX[index];
	}

	public final float getY( int index )
	{
		return touchY[index];
	}

	public long getDownTime()
	{
		return downTime;
	}

	public int getKeyCode()
	{
		return keyCode;
	}

}
