/*
 * Checks under Robolectric that input reaching the game view is queued and handed to the native
 * side during a frame, and that the touch queue keeps a fixed number of events. The first test
 * dispatches touches and a back press, runs one frame through the renderer from startLoop, and
 * compares the native-call log recorded after mark(). The second fills the queue directly through
 * addEvent and drains it with pollEvent.
 */
package com.solratix.gameengine;

import static com.solratix.gameengine.GameHost.GL;
import static com.solratix.gameengine.GameHost.mark;
import static com.solratix.gameengine.GameHost.nativeSince;
import static com.solratix.gameengine.GameHost.startGame;
import static com.solratix.gameengine.GameHost.startLoop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.solratix.drawfighters.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchManagerTest {

	/**
	 * Builds a single-pointer event with zero down and event times and no meta state, and sends it
	 * through the view's normal dispatch so it takes the same path as a real touch.
	 */
	private static void touch(GLSurfaceView view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void touchesAndBackReachTheNativeSideOnTheNextFrame() {
		GameActivity activity = startGame();
		GLSurfaceView view = activity.findViewById(R.id.game_view);
		touch(view, MotionEvent.ACTION_DOWN, 10, 20);
		assertNull("touches before the surface are dropped", GameEngine.sharedInstance().getTouchManager().pollEvent());

		GLSurfaceView.Renderer renderer = startLoop(activity);
		touch(view, MotionEvent.ACTION_DOWN, 10, 20);
		// Only one of the two MOVEs appears in the expected log, the one at 15,25; the MOVE that
		// repeats the DOWN position yields no entry.
		touch(view, MotionEvent.ACTION_MOVE, 10, 20);
		touch(view, MotionEvent.ACTION_MOVE, 15, 25);
		touch(view, MotionEvent.ACTION_UP, 15, 25);
		touch(view, MotionEvent.ACTION_CANCEL, 1, 2);
		activity.onBackPressed();
		int mark = mark();
		// The queued input shows up in the log only after this single frame, in dispatch order,
		// with the back press last.
		renderer.onDrawFrame(GL);

		List<String> calls = nativeSince(mark);
		// Each frame also logs process and paint calls; removing them leaves only the input calls
		// for the comparison.
		calls.removeIf(line -> line.equals("process") || line.startsWith("paint"));
		// Type numbers follow the dispatched actions: 1 for DOWN, 2 for MOVE, 3 for UP, 4 for
		// CANCEL.
		assertEquals("[touchEvent type=1 points=1 (10.0,20.0), touchEvent type=2 points=1 (15.0,25.0), "
				+ "touchEvent type=3 points=1 (15.0,25.0), touchEvent type=4 points=1 (1.0,2.0), onBackPressed]",
				calls.toString());
	}

	@Test
	public void fullQueueDropsTheOldestAndKeepsOrderAcrossTheWrap() {
		startGame();
		TouchManager queue = GameEngine.sharedInstance().getTouchManager();
		// The queue takes 51 events, but as the expected list shows it keeps only 50, so adding
		// key 50 drops key 0.
		for (int key = 0; key < 51; key++) {
			queue.addEvent(key);
		}
		List<Integer> keys = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			keys.add(queue.pollEvent().getKeyCode());
		}
		// After 10 polls the queue holds keys 10 to 50 across the wrap of its storage, and key 51
		// must still come out after all of them.
		queue.addEvent(51);
		Event event;
		while ((event = queue.pollEvent()) != null) {
			keys.add(event.getKeyCode());
		}
		// Expected is 1 to 51: key 0 is lost to the overflow, and every other key arrives in
		// order.
		List<Integer> expected = new ArrayList<>();
		for (int key = 1; key <= 51; key++) {
			expected.add(key);
		}
		assertEquals(expected, keys);
	}
}
