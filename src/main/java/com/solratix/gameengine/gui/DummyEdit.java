/*
 * An invisible, focusable View that poses as a text editor so the soft keyboard can be opened from
 * engine code and its input captured. The IME talks to the SDLInputConnection made in
 * onCreateInputConnection, which turns key events, commits and deletes into edits of the static
 * GUIKeyboard.text buffer, cut to GUIKeyboard.textMaxLength, and reports each change to the
 * Listener. GUIKeyboard.show has to set the buffer before input arrives.
 */
package com.solratix.gameengine.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class DummyEdit extends View implements View.OnKeyListener {

    /**
     * Set through GUIKeyboard.setListener; every callback checks it for null, so input that
     * arrives before one is set still edits the buffer but reports nothing.
     */
    private Listener listener;
    InputConnection ic;

    /**
     * Each constructor makes the view focusable, including in touch mode, so requestFocus in
     * GUIKeyboard.show can succeed, and routes hardware key events to onKey.
     */
    public DummyEdit(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setOnKeyListener(this);
    }

    public DummyEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setOnKeyListener(this);
    }

    public DummyEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusableInTouchMode(true);
        setFocusable(true);
        setOnKeyListener(this);
    }

    /**
     * Returning true marks this plain View as a text editor, which lets
     * InputMethodManager.showSoftInput attach a keyboard to it.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * Consumes every key-down and key-up, printing or not, so they never reach other handlers;
     * other actions return false. The buffer is left untouched here.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.isPrintingKey()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
            }

            return true;
        }


        if (event.getAction() == KeyEvent.ACTION_DOWN
                || event.getAction() == KeyEvent.ACTION_UP) {

            return true;
        }

        return false;
    }

    @Override
    //required to catch BACK and ENTER key when keyboard is virtual
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // On release of BACK or ENTER the listener gets 'B' and true is returned, consuming the
        // event before the IME sees it; every other event gets the default handling.
        boolean isReportedByOnKey = true;
        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER)) {
            if (listener != null) {
                listener.keyboardKeyPressed('B');
            }
        } else {
            isReportedByOnKey = super.onKeyPreIme(keyCode, event);
        }
        return isReportedByOnKey;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        ic = new SDLInputConnection(this, true);
        // These flags keep the IME from switching to a fullscreen extract editor, so the game
        // stays visible while typing.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        return ic;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * textChanged receives the whole buffer after each change; keyboardKeyPressed receives one
     * character, the first of each commit or 'B' for BACK and ENTER.
     */
    public interface Listener {
        void textChanged(String txt);
        void keyboardKeyPressed(char character);
    }

    class SDLInputConnection extends BaseInputConnection {

        public SDLInputConnection(View targetView, boolean fullEditor) {
            super(targetView, fullEditor);

        }

        /**
         * Key-down events become buffer edits, key-up events are swallowed, and other actions go
         * to the base class. Printing keys and space go through commitText, so they obey the
         * length limit and fire the same callbacks.
         */
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            Log.d("GUIKeyboard", "sendKeyEvent keyCode:" + event.getKeyCode());
            int keyCode = event.getKeyCode();
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.isPrintingKey()) {
                    commitText(String.valueOf((char) event.getUnicodeChar()), 1);
                } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    commitText(String.valueOf(' '), 1);
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Drops the last character: "abc" becomes "ab", and a one-character or empty
                    // buffer becomes "".
                    if (GUIKeyboard.text.length() > 1) {
                        GUIKeyboard.text = GUIKeyboard.text.substring(0, GUIKeyboard.text.length() - 1);
                    } else {
                        GUIKeyboard.text = "";
                    }
                    if (listener != null) {
                        listener.textChanged(GUIKeyboard.text);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d("GUIKeyboard", "back pressed");
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (listener != null) {
                        listener.keyboardKeyPressed('B');
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {

            } else {
                return super.sendKeyEvent(event);
            }
            return true;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {

            // Append, then cut to textMaxLength. With a limit of 5, "abcd" plus "xy" gives
            // "abcdx". The listener still gets the first committed character even when it is cut
            // off; an empty commit has none.
            GUIKeyboard.text += text.toString();
            if (GUIKeyboard.text.length() > GUIKeyboard.textMaxLength) {
                GUIKeyboard.text = GUIKeyboard.text.substring(0, GUIKeyboard.textMaxLength);
            }
            if (listener != null) {
                if (text.length() > 0) {
                    listener.keyboardKeyPressed(text.charAt(0));
                }
                listener.textChanged(GUIKeyboard.text);
            }
            Log.d("GUIKeyboard", "commitText text: " + text.toString() + " cursorPos: " + newCursorPosition);
            return super.commitText(text, newCursorPosition);
        }

        /**
         * With "hello" and beforeLength 2 the buffer becomes "hel"; Math.max turns a count longer
         * than the buffer into "". afterLength does not touch the buffer.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Some keyboards delete through the editor instead of sending KEYCODE_DEL. The cursor
            // stays at the end of GUIKeyboard.text, so the characters before it are its last ones.
            GUIKeyboard.text = GUIKeyboard.text.substring(0, Math.max(0, GUIKeyboard.text.length() - beforeLength));
            if (listener != null) {
                listener.textChanged(GUIKeyboard.text);
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        /**
         * Composing text is only logged and left to the base class; GUIKeyboard.text changes only
         * through commits, deletes and key events, so a word being composed does not appear until
         * the IME commits it.
         */
        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            Log.d("GUIKeyboard", "setComposingText text: " + text.toString() + " cursorPos: " + newCursorPosition);
            return super.setComposingText(text, newCursorPosition);
        }
    }
}
