/*
 * Buffers touch and key input from the UI thread in a fixed ring of 50 reusable Event slots and
 * later replays it on whichever thread calls processEvents. onTouch and the keyCode overload of
 * addEvent fill slots under a lock on eventList, and pollEvent hands them out in arrival order
 * under the same lock. processEvents turns each polled event into GameEventInfo entries for
 * AndroidInterface and keeps a copy of the last press, so hasMoved can drop moves whose positions
 * match that press. When the ring is full, the oldest queued event is overwritten.
 */
package com.solratix.gameengine;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solratix.cinterface.AndroidInterface;

public class TouchManager implements View.OnTouchListener {
	
	public static final String TAG = "TouchManager";
	
	GameEngine engine;
	/**
	 * Index of the oldest queued slot; -1 together with lastEventIndex -1 means the queue is
	 * empty.
	 */
	private int firstEventIndex = -1;
	/**
	 * Index of the newest filled slot; it wraps from 49 back to 0.
	 */
	private int lastEventIndex = -1;
	private final Event [] eventList;
	private Event currentEvent;
	private Event lastPressEvent;
	private float scrDpi;
	
	public TouchManager ( GameEngine engine ) {
		
		this.engine = engine;
		
		eventList = new Event [ 50 ];
		
		for ( int i = 0 ; i < eventList.length; i++ ) {

			eventList [ i ] = new Event ();
		}
		setLastPressEvent(new Event());
		
		// Horizontal pixel density of the display, read once at construction.
		scrDpi = engine.getActivity ().getResources().getDisplayMetrics().xdpi;
	}
	
	// this is the default event listener.

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		
		// Touches that arrive before the engine is initialized are dropped, not queued.
		if ( engine.isInitialized() ) {
			
			addEvent ( motionEvent );
		}
		// Returning true marks the touch as handled, so the view keeps sending the later events of
		// the same gesture.
		return true;
	}
	
	// get a pointer to an unused event
	
	private Event addEvent () {
		
		// The public overloads already hold this lock, and Java locks are reentrant, so taking it
		// again here does not block.
		synchronized ( eventList ) {
		
			lastEventIndex++;
			if ( lastEventIndex == eventList.length ) {

				lastEventIndex = 0;
			}
			
			// The ring is full, so the oldest event is dropped. With 50 slots and no polls, the
			// 51st add wraps lastEventIndex to 0, which equals firstEventIndex, so firstEventIndex
			// moves to 1.
			if ( lastEventIndex == firstEventIndex ) {
				
				Log.w("TOUCH", "No caben eventos en la cola, aumentar el tamaño?");
				
				firstEventIndex++;
				if ( firstEventIndex == eventList.length ) {

					firstEventIndex = 0;
				}
			}
			
			Event evt = eventList [ lastEventIndex ];
			
			// On the first add to an empty queue, lastEventIndex goes from -1 to 0 and the head is
			// set to that same slot.
			if ( firstEventIndex == -1 ) {

				firstEventIndex = lastEventIndex ;
			}
			
			return evt;
		}
	}
	
	// add an event to the event queue
	
	public void addEvent ( MotionEvent motionEvent ) {
		
		// The slot is filled under the lock, so pollEvent never hands out a half-written slot.
		synchronized ( eventList ) {
			addEvent ().set ( motionEvent );
		}
	}

	public void addEvent ( int keyCode ) {
		
		synchronized ( eventList ) {
			addEvent ().set ( keyCode );
		}
	}
	
	// get an event from the event queue
	
    public Event pollEvent () {

        synchronized ( eventList ) {
		
            Event         event = null;
            if ( firstEventIndex != -1 ) {
            	
                // The slot itself is returned, not a copy.
                event = eventList [ firstEventIndex ];
			
                // When the last queued event is taken, both indexes go back to -1, so the next add
                // starts again at slot 0.
                if ( firstEventIndex == lastEventIndex ) {

                    lastEventIndex = -1;
                    firstEventIndex = -1;
                } else {

                    firstEventIndex++;
				
                    if ( firstEventIndex == eventList.length ) {
					
                        firstEventIndex = 0;
                    }
                }
            }
            return event;
        }
    }

	public void processEvents () {

		// Drains everything queued so far; events added while this loop runs are handled in the
		// same call.
		while ( ( currentEvent = pollEvent() ) != null  ) {

			int type = currentEvent.getEventType ();

			GameEventInfo [] gameEventInfo = new GameEventInfo [currentEvent.numTouches];

			for ( int i = 0; i < currentEvent.numTouches ; i++ )
			{
				// the touch arrays may hold fewer entries than numTouches
				try {
						gameEventInfo [ i ] = new GameEventInfo ( type , currentEvent.touchX [ i ] , currentEvent.touchY [ i ] ); 
				}
				catch (ArrayIndexOutOfBoundsException aioobe) {
						aioobe.printStackTrace();
				}
			}

			switch ( type ) {
				case AndroidInterface.EVENTTOUCH_TYPE_MOVE: 
					// Moves are forwarded only when at least one touch differs from the last
					// press.
					if ( hasMoved ( currentEvent) ) {
						
	                    AndroidInterface.touchEvent ( AndroidInterface.EVENTTOUCH_TYPE_MOVE , gameEventInfo );
					}
					break;

				case AndroidInterface.EVENTTOUCH_TYPE_PRESS: 
					
					AndroidInterface.touchEvent ( AndroidInterface.EVENTTOUCH_TYPE_PRESS , gameEventInfo );
					// The touches are copied, since the queue slot is reused by later events.
					lastPressEvent.numTouches = currentEvent.numTouches;
					System.arraycopy ( currentEvent.touchX, 0, lastPressEvent.touchX, 0, currentEvent.numTouches );
					System.arraycopy ( currentEvent.touchY, 0, lastPressEvent.touchY, 0, currentEvent.numTouches );
					break;

				case AndroidInterface.EVENTTOUCH_TYPE_RELEASE:

					AndroidInterface.touchEvent ( AndroidInterface.EVENTTOUCH_TYPE_RELEASE, gameEventInfo );
					break;

				case AndroidInterface.EVENTTOUCH_TYPE_CANCEL:

					AndroidInterface.touchEvent ( AndroidInterface.EVENTTOUCH_TYPE_CANCEL, gameEventInfo );
					
					break;

				// A key event; only the back key is acted on.
				case Event.KEY_PRESS:
					
					switch ( currentEvent.keyCode ) {
					
						case KeyEvent.KEYCODE_BACK:
							
							AndroidInterface.onBackPressed();
							break;
					}
					
					break;
			}
		}
	}
	
	private boolean validateEvent ( Event event ) {

		switch ( event.eventType ) {

			case AndroidInterface.EVENTTOUCH_TYPE_PRESS:
			case AndroidInterface.EVENTTOUCH_TYPE_MOVE:
			case AndroidInterface.EVENTTOUCH_TYPE_RELEASE:
			case AndroidInterface.EVENTTOUCH_TYPE_CANCEL:

				if ( event.touchId == null || event.touchX == null || event.touchY == null ) {
					return false;
				}
		}
		return true;
	}
	
    public boolean hasMoved(Event evt) {
        // compares the touches of this event with those of the last press event
        
    	int currSize = evt.getNumTouches();
    	int lastSize = lastPressEvent.getNumTouches();
		// Only touches present in both events are compared. If the press had 2 touches and the
		// move has 1, only index 0 is checked.
		int size = currSize>lastSize ? lastSize : currSize;
		boolean rt = false;
		
		for ( int i=0 ;  i < size; i++ ) {
			float currX = evt.getX(i);
			float currY = evt.getY(i);

			float diffX = Math.abs(currX - lastPressEvent.getX(i));
			float diffY = Math.abs(currY - lastPressEvent.getY(i));
			// Any nonzero difference counts as movement; there is no distance threshold.
			if ( diffX > 0 || diffY > 0 ) {
				rt = true;
				break;
			}
		}
        return rt;
    }
	public void setLastPressEvent(Event lastPressEvent) {
		this.lastPressEvent = lastPressEvent;
	}
	
	public class GameEventInfo
	{
		public GameEventInfo ( int type, float coorX, float coorY)
		{
			this.type = type ;
			this.coorX = coorX ;
			this.coorY = coorY ;
		}
		
		public int getType( ) { return this.type ;} 
		public float getCoorX( ) { return this.coorX ;} 
		public float getCoorY( ) { return this.coorY ;} 
		public int getKeyCode( ) { return this.keyCode ;} 
		
		 int type = 0;
		 float coorX = 0;
		 float coorY = 0;
		 int keyCode = 0 ;
	}
}
