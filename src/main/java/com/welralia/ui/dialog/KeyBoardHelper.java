package com.welralia.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a window's decor view for the soft keyboard: when the visible part of the window
 * shrinks by more than a quarter of its height the keyboard counts as open, and when it grows
 * back after that, as closed.
 */
public class KeyBoardHelper {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<>();
    private boolean mOpened;

    public KeyBoardHelper(View decorView) {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int height = decorView.getRootView().getHeight();
            int keyboardHeight = height - visible.bottom;
            if (!mOpened && keyboardHeight > height / 4) {
                mOpened = true;
                for (SoftKeyboardStateListener listener : new ArrayList<>(mListeners)) {
                    listener.onSoftKeyboardOpened(keyboardHeight);
                }
            } else if (mOpened && keyboardHeight <= height / 4) {
                mOpened = false;
                for (SoftKeyboardStateListener listener : new ArrayList<>(mListeners)) {
                    listener.onSoftKeyboardClosed();
                }
            }
        });
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    /** Opens the keyboard for the focused view inside view (or view itself). */
    public static void showKeyBoard(Activity activity, View view) {
        View target = view.findFocus() != null ? view.findFocus() : view;
        target.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
