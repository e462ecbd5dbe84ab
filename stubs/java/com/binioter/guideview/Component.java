// Stand-in for guideview (com.binioter.guideview), written for this project from the calls its code makes.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view shown by a Guide beside the highlighted target: on the anchor side of it, lined up with
 * it as the fit position says, then moved by the offsets (in dp).
 */
public interface Component {
    int ANCHOR_LEFT = 1;
    int ANCHOR_RIGHT = 2;
    int ANCHOR_BOTTOM = 3;
    int ANCHOR_TOP = 4;
    int ANCHOR_OVER = 5;

    /** Line up the start edges (left, or top beside the target). */
    int FIT_START = 32;
    /** Line up the end edges (right, or bottom beside the target). */
    int FIT_END = 16;
    /** Line up the centres. */
    int FIT_CENTER = 48;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
