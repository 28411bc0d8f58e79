/*
 * Checks the on-screen keyboard path. AndroidInterface.showKeyboard makes the activity's DummyEdit
 * visible with starting text and a maximum length. What is typed through its InputConnection, or
 * pressed as a pre-IME key, reaches the native side as keyboardUpdateEvent and keyboardDoneEvent
 * log lines. Showing and hiding take effect through the main looper, so the tests idle the
 * Robolectric main looper before they check visibility or the done event.
 */
package com.solratix.gameengine.gui;

import static com.solratix.gameengine.GameHost.mark;
import static com.solratix.gameengine.GameHost.nativeSince;
import static com.solratix.gameengine.GameHost.startGame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.solratix.cinterface.AndroidInterface;
import com.solratix.drawfighters.R;
import com.solratix.gameengine.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	/**
	 * The looper is idled before the lookup so the show has run; findViewById's generic return
	 * type gives the DummyEdit directly.
	 */
	private static DummyEdit shown(GameActivity activity, String text, int maxLength) {
		AndroidInterface.showKeyboard(text, maxLength);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.dummy_edit);
	}

	/**
	 * Sends a full press, down then up; the logs show one entry per press and not one per event.
	 */
	private static void press(InputConnection input, int keyCode) {
		input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void typedTextCutToMaxLengthDeleteAndEnterReachTheNativeSide() {
		GameActivity activity = startGame();
		DummyEdit edit = shown(activity, "ab", 4);
		assertEquals(View.VISIBLE, edit.getVisibility());

		int mark = mark();
		InputConnection input = edit.onCreateInputConnection(new EditorInfo());
		// With "ab" and a maximum of 4, committing "cde" gives "abcd": the text is cut at the
		// maximum rather than refused.
		input.commitText("cde", 1);
		press(input, KeyEvent.KEYCODE_DEL);
		press(input, KeyEvent.KEYCODE_ENTER);
		// Idling runs what the Enter press left on the main looper, after which the edit is gone.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[keyboardUpdateEvent text=\"abcd\" length=4, keyboardUpdateEvent text=\"abc\" length=3, keyboardDoneEvent]",
				nativeSince(mark).toString());
		assertEquals(View.GONE, edit.getVisibility());
	}

	@Test
	public void deleteEmptiesShortTextAndBackEndsInputOnRelease() {
		GameActivity activity = startGame();
		DummyEdit edit = shown(activity, "a", 4);
		InputConnection input = edit.onCreateInputConnection(new EditorInfo());
		int mark = mark();
		// Deleting from "a" gives "", and deleting again still sends an update with the empty
		// text.
		press(input, KeyEvent.KEYCODE_DEL);
		press(input, KeyEvent.KEYCODE_DEL);
		// A Back press down sends nothing; the done event comes only with the release below.
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("[keyboardUpdateEvent text=\"\" length=0, keyboardUpdateEvent text=\"\" length=0]",
				nativeSince(mark).toString());

		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// Index 2 is the first entry after the two updates logged since the same mark.
		assertEquals("keyboardDoneEvent", nativeSince(mark).get(2));
		assertEquals(View.GONE, edit.getVisibility());
	}

	@Test
	public void emptyCommitAndEditorDeleteReachTheNativeSide() {
		GameActivity activity = startGame();
		DummyEdit edit = shown(activity, "abc", 4);
		InputConnection input = edit.onCreateInputConnection(new EditorInfo());
		int mark = mark();
		// An empty commit still sends an update with the unchanged "abc". deleteSurroundingText(1,
		// 0) removes one character before the cursor, just as Delete does.
		input.commitText("", 1);
		input.deleteSurroundingText(1, 0);
		assertEquals("[keyboardUpdateEvent text=\"abc\" length=3, keyboardUpdateEvent text=\"ab\" length=2]",
				nativeSince(mark).toString());
	}

	@Test
	public void hideKeyboardHidesTheEdit() {
		GameActivity activity = startGame();
		// A null starting text is accepted.
		DummyEdit edit = shown(activity, null, 4);
		AndroidInterface.hideKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, edit.getVisibility());
	}
}
