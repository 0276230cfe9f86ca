/*
 * Computes, using only Rect arithmetic, where a resized ad sits in pixel space and where its close
 * button lands inside it. calculateResizeBounds rejects oversize requests and slides the requested
 * rectangle back inside the root viewport. It then asks positionCloseButton for the button square
 * and checks that square against both the viewport and the ad. ResizeController calls
 * calculateResizeBounds when offscreen placement is disallowed and calls positionCloseButton
 * directly otherwise.
 */
package app.resize;

import android.graphics.Rect;

import kotlin.Pair;

/**
 * Pure resize-bounds math (no Android `Context`).
 */
public abstract class ResizeCalculator {

    /**Calculate the resize rectangle that keeps the close-button region
     * on-screen. Returned in **pixel** coordinates.
     *
     * @return `Pair(resizeRect, CloseButtonAdjustment())`
     * @throws ResizeException subclass for any illegal scenario; caller catches and
     *                         routes through `onValidationFailure`.
     */
    public static Pair<Rect, CloseButtonAdjustment> calculateResizeBounds(ResizeProperties props,
                                                                          int resizeWidth, int resizeHeight,
                                                                          int offsetX, int offsetY,
                                                                          Rect rootViewportRect,
                                                                          int closeButtonSize) throws ResizeException {
        CloseButtonAdjustment positionAdj;
        Rect closeButton;

        //the resized ad may exceed the root view by at most 2px in each dimension
        boolean resizePropsExceedRootDimension = resizeWidth > (rootViewportRect.width() + 2) ||
                resizeHeight > (rootViewportRect.height() + 2);
        // With a root 1080 wide, a width of 1082 passes, while 1083 throws a
        // ResizeValidationException that carries both sizes.
        if (resizePropsExceedRootDimension) {
            throw new ResizeValidationException("Resize ad (" + resizeWidth + "x" + resizeHeight + ") is larger than root view (" +
                rootViewportRect.width() + "x" + rootViewportRect.height() + ")");
        }

        // Start from the requested offset; the rectangle keeps its requested size through every
        // shift below.
        int left = offsetX;
        int right = offsetX + resizeWidth;
        int top = offsetY;
        int bottom = offsetY + resizeHeight;

        //shift to fit inside root view
        if (left < rootViewportRect.left) {
            // Each shift moves both edges by the same amount. Example with root (0,0,1080,1920)
            // and a 600x300 ad at offset (-50,1800): left moves from -50 to 0 and right to 600;
            // later bottom 2100 is pulled to 1920 and top to 1620, giving (0,1620,600,1920).
            right += (rootViewportRect.left - left);
            left = rootViewportRect.left;
        }
        if (top < rootViewportRect.top) {
            bottom += (rootViewportRect.top - top);
            top = rootViewportRect.top;
        }
        // Right and bottom are corrected after left and top, so the far edges win. When the ad is
        // up to 2px larger than the root, left or top can end up to 2px outside the viewport.
        if (right > rootViewportRect.right) {
            left -= (right - rootViewportRect.right);
            right = rootViewportRect.right;
        }
        if (bottom > rootViewportRect.bottom) {
            top -= (bottom - rootViewportRect.bottom);
            bottom = rootViewportRect.bottom;
        }

        Rect resizeRect = new Rect(left, top, right, bottom);
        closeButton = positionCloseButton(props.customClosePosition, resizeRect, closeButtonSize);
        // The viewport check runs first, so a button that is both off-screen and outside the ad
        // reports CloseButtonOffScreenException.
        if (!rootViewportRect.contains(closeButton)) throw new CloseButtonOffScreenException();
        if (!resizeRect.contains(closeButton)) throw new CloseButtonOutsideAdException();

        // No margin correction is needed in this path, so both margins are zero.
        positionAdj = new CloseButtonAdjustment();
        return new Pair<>(resizeRect, positionAdj);
    }

    //square of closeButtonSize placed at the given position inside resizeBounds
    public static Rect positionCloseButton(CloseButtonPosition position, Rect resizeBounds, int closeButtonSize) {
        int left;
        int top;
        int right;
        int bottom;
        switch (position) {
            case CENTER:
                // Integer halving: a 75px button around centerX 300 gives left 263 and right 338.
                left = resizeBounds.centerX() - (closeButtonSize / 2);
                top = resizeBounds.centerY() - (closeButtonSize / 2);
                right = left + closeButtonSize;
                bottom = top + closeButtonSize;
                break;
            case TOP_CENTER:
                left = resizeBounds.centerX() - (closeButtonSize / 2);
                top = resizeBounds.top;
                right = left + closeButtonSize;
                bottom = top + closeButtonSize;
                break;
            case TOP_LEFT:
                left = resizeBounds.left;
                top = resizeBounds.top;
                right = left + closeButtonSize;
                bottom = top + closeButtonSize;
                break;
            case TOP_RIGHT:
                right = resizeBounds.right;
                left = right - closeButtonSize;
                top = resizeBounds.top;
                bottom = top + closeButtonSize;
                break;
            case BOTTOM_CENTER:
                left = resizeBounds.centerX() - (closeButtonSize / 2);
                top = resizeBounds.bottom - closeButtonSize;
                right = left + closeButtonSize;
                bottom = top + closeButtonSize;
                break;
            case BOTTOM_LEFT:
                left = resizeBounds.left;
                top = resizeBounds.bottom - closeButtonSize;
                right = left + closeButtonSize;
                bottom = top + closeButtonSize;
                break;
            case BOTTOM_RIGHT:
                right = resizeBounds.right;
                left = right - closeButtonSize;
                top = resizeBounds.bottom - closeButtonSize;
                bottom = top + closeButtonSize;
                break;
            // Reached for any position value that has no case above; a null position already fails
            // at the switch itself.
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        return new Rect(left, top, right, bottom);
    }
}
