/*
 * Holds mutable MRAID view fields: a state starting at LOADING, exposure, default rectangle,
 * viewability and ifa blocking.
 */
package app.mraid;

import android.graphics.Rect;

import app.visibility.ViewExposure;

public final class MraidState {
    public ViewState state = ViewState.LOADING;
    public Boolean ifaBlocked;
    public ViewExposure exposure;
    public Rect defaultRect;
    public boolean viewable;
}
