/*
 * Scrolls a list on its own while a touch pointer stays near the edges of a view. On down and move
 * events, onTouch turns the pointer position into a signed target velocity per axis through
 * computeDelta and computeEdgeOffset, stores both in scrollState and, if canScrollFurther finds
 * room vertically, starts a ScrollRunnable that is given this listener. On up or cancel,
 * advanceScroll either just clears scrolling, while animationPending is still set, or records
 * ramp-down values in scrollState. The flags touchDown, scrolling, animationPending and
 * scrollStarted are state shared with that runnable.
 */
package unnamed;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

public final class AutoScrollTouchListener implements View.OnTouchListener{
    /**
     * Holds the same object as listView; the constructor copies it at the end.
     */
    public final ScrollableView list;
    public boolean touchDown;
    public boolean scrolling;
    /**
     * Set each time a scroll starts; advanceScroll checks it to decide between clearing scrolling
     * and recording a ramp-down.
     */
    public boolean animationPending;

    public final int edgeMode;
    /**
     * The per-axis arrays below all use index 0 for horizontal and 1 for vertical, as
     * computeDelta's index argument does.
     */
    public final float[] maxValues;
    public final float[] maxSpeed;
    public final float[] minSpeed;
    public final float[] minVelocity;
    public final float[] maxVelocity;
    public final ScrollableView listView;

    public static final int tapTimeout = ViewConfiguration.getTapTimeout();

    public boolean enabled;

    public AutoScrollTouchListener(ScrollableView scrollableView) {
        scrollState.startTime = Long.MIN_VALUE;
        scrollState.stopTime = -1L;
        scrollState.deltaTime = 0L;
        interpolator = new AccelerateInterpolator();

        maxValues = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        maxSpeed = new float[]{0, 0};

        minSpeed = new float[]{0, 0};

        minVelocity = new float[]{0, 0};
        maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        listView = scrollableView;

        float density = Resources.getSystem().getDisplayMetrics().density;

        int maxSpeedDP = 1575; // dp per second

        // Converts dp per second to pixels per millisecond with rounding; at density 2, 1575 * 2 +
        // 0.5 truncates to 3150, giving 3.15, and the minimum becomes 630 / 1000 = 0.63.
        float maxSpeedValue = (int) (maxSpeedDP * density + 0.5f) / 1000f;
        maxVelocity[0] = maxSpeedValue;
        maxVelocity[1] = maxSpeedValue;

        int minSpeedDP = 315; // dp per second

        float minSpeedValue = (int) (minSpeedDP * density + 0.5f) / 1000f;

        minVelocity[0] = minSpeedValue;
        minVelocity[1] = minSpeedValue;

        // edge zone inside the view, still active beyond it while scrolling
        edgeMode = 1;
        maxValues[0] = Float.MAX_VALUE;
        maxValues[1] = Float.MAX_VALUE;
        // Edge zone size as a fraction of the view size; on a 1000 px view the zone is 200 px,
        // since maxValues sets no cap.
        maxSpeed[0] = 0.2f; // relatif
        maxSpeed[1] = 0.2f; // relatif

        // Fraction of the list size that computeDelta scales by the edge strength; on a 1000 px
        // list this is 1.
        minSpeed[0] = 0.001f; // relatif
        minSpeed[1] = 0.001f; // relatif

        // Delays the first scroll step of a gesture by the tap timeout, so a short tap near an
        // edge does not scroll.
        delayMs = tapTimeout;

        scrollState.rampUpDuration = 500;
        scrollState.rampDownDuration = 500;

        list = listView;
    }

    /**
     * Checks max before min, so if min exceeds max, a value above max still returns max.
     */
    public static float clamp(float value, float min, float max) {
        if(value > max) {
            return max;
        }
        else if(value < min) {
            return min;
        }
        return value;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Always false, so the touch still reaches the view's own handling.
        boolean result = false;

        if(enabled) {
            switch(motionEvent.getActionMasked()) {
                default:
                    break;
                // A new gesture resets scrollStarted so its first start waits for delayMs, then
                // falls into the move handling.
                case 0: // ACTION_DOWN
                    touchDown = true;
                    scrollStarted = false;
					//fall through...
                case 2: { // ACTION_MOVE
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    float xd = computeDelta(x, view.getWidth(), listView.getWidth(), 0);
                    float yd = computeDelta(y, view.getHeight(), listView.getHeight(), 1);
                    scrollState.targetVelocityX = xd;
                    scrollState.targetVelocityY = yd;

                    // Starts only when not already scrolling; canScrollFurther tests the vertical
                    // direction alone.
                    if(!scrolling && canScrollFurther()){

                        if(scrollRunnable == null){
                            scrollRunnable = new ScrollRunnable(this, 0);
                        }
                        scrolling = true;
                        animationPending = true;
                        // Only the first start after a down waits; later restarts in the same
                        // gesture run the runnable at once.
                        if(!scrollStarted && delayMs > 0){
                            listView.postOnAnimationDelayed(scrollRunnable, delayMs);
                        }
                        else {
                            scrollRunnable.run();
                        }

                        scrollStarted = true;
                    }
                    break;
                }
                case 1: // ACTION_UP
                case 3: // ACTION_CANCEL
                    advanceScroll();
                    break;
            }

        }
        return result;
    }

    public final float computeDelta(float pointerPosition, float viewSize, float listSize, int index) {
        // Zone size is the fraction times the view size, clamped to [0, maxValues].
        float maxDelta = clamp(maxSpeed[index] * viewSize, 0, maxValues[index]);
        float pointerDiff = computeEdgeOffset(pointerPosition, maxDelta);
        // The strength at the trailing edge minus the strength at the leading edge, so a positive
        // result scrolls toward the end. With a 200 px zone on a 1000 px view and the pointer at
        // 950, the leading offset is 0 and the trailing one is 1 - 50 / 200 = 0.75.
        float distanceToListEdge = computeEdgeOffset(viewSize - pointerPosition, maxDelta) - pointerDiff;

        float edgeMotionFraction;
        if(distanceToListEdge < 0) {
            // The interpolator takes the magnitude and the sign is put back afterward; with the
            // default factor it squares its input, so 0.75 becomes 0.5625.
            edgeMotionFraction = -interpolator.getInterpolation(-distanceToListEdge);
            edgeMotionFraction = clamp(edgeMotionFraction, -1, 1);
        }
        else if(distanceToListEdge > 0) {
            edgeMotionFraction = interpolator.getInterpolation(distanceToListEdge);
            edgeMotionFraction = clamp(edgeMotionFraction, -1, 1);
        }
        else {
            edgeMotionFraction = 0;
        }

        if(edgeMotionFraction == 0) {
            return 0;
        }

        // Continuing the example with a 1000 px list, 0.5625 * 1 = 0.5625, which the clamp raises
        // to a minVelocity of 0.63.
        float minScrollDelta = minSpeed[index] * listSize;
        float minVelocity = this.minVelocity[index];
        float maxVelocity = this.maxVelocity[index];
        if(edgeMotionFraction > 0) {
            float edgeScrollDelta = edgeMotionFraction * minScrollDelta;
            return clamp(edgeScrollDelta, minVelocity, maxVelocity);
        }
        else {
            float edgeScrollDelta = -edgeMotionFraction * minScrollDelta;
            return -clamp(edgeScrollDelta, minVelocity, maxVelocity);
        }
    }

    public final float computeEdgeOffset(float positionInList, float viewSize) {
        // A zero zone returns 0 before the division below.
        if(viewSize == 0) {
            return 0;
        }

        // 0 and 1: edge zone inside the view, 2: edge zone outside the view
        switch(edgeMode) {
            case 0:
            case 1:
                // Inside the zone, strength falls linearly from 1 at the edge to 0 at the zone
                // boundary. A negative position (pointer past the edge) gives 1 only in mode 1
                // while scrolling, which keeps the scroll going outside the view.
                if(positionInList < viewSize) {
                    if(positionInList >= 0) {
                        return 1 - positionInList / viewSize;
                    }
                    if(scrolling && (edgeMode == 1)){
                        return 1;
                    }
                }
                break;

            case 2:
                if(positionInList < 0) {
                    // Outside the view, strength grows with distance; at -50 with a 200 px zone it
                    // is 0.25.
                    return positionInList / -viewSize;
                }
                break;
        }
        return 0;
    }


    public final ScrollState scrollState = new ScrollState();

    public final AccelerateInterpolator interpolator;

    public final void advanceScroll() {
        // If the runnable has not yet consumed animationPending, clearing scrolling is enough.
        if(animationPending) {
            scrolling = false;
            return;
        }
        long currentTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        int timeDiff = (int) (currentTimeMillis - scrollState.startTime);
        int delayMs = scrollState.rampDownDuration;

        // Elapsed time since the start is clamped to [0, rampDownDuration]: 300 ms stays 300, and
        // 800 ms becomes 500.
        if(timeDiff > delayMs) {
            timeDiff = delayMs;
        }
        else if(timeDiff < 0) {
            timeDiff = 0;
        }
        scrollState.effectiveRampDown = timeDiff;
        scrollState.stopValue = scrollState.computeValue(currentTimeMillis);
        scrollState.stopTime = currentTimeMillis;
    }

    public final boolean canScrollFurther() {
        float vDir = scrollState.targetVelocityY;
        float hDir = scrollState.targetVelocityX;

        // Takes the sign as v / |v|; at zero this is NaN, and the int cast turns NaN into 0.
        int verticalDir = (int) (vDir / Math.abs(vDir));
        int horizontalDir = (int) (hDir / Math.abs(hDir));

        if(verticalDir != 0) {
            ScrollableView list = this.list;
            int listCount = list.getCount();
            // An empty list can never scroll.
            if(listCount == 0) {
                return false;
            }
            int childCount = list.getChildCount();
            int firstPosition = list.getFirstVisiblePosition();
            if(verticalDir > 0) {
                // Downward scrolling is possible while items lie past the visible ones or the last
                // child extends below the list.
                return firstPosition + childCount < listCount
                        || list.getChildAt(childCount - 1).getBottom() > list.getHeight();
            }
            else if(verticalDir < 0) {
                // Upward scrolling is possible while the first visible position is past 0 or the
                // first child starts above the top.
                return firstPosition > 0 || list.getChildAt(0).getTop() < 0;
            }
        }
        return false;
    }

    public final int delayMs;
    public boolean scrollStarted;
    /**
     * Created lazily on the first start and then reused.
     */
    public ScrollRunnable scrollRunnable;
}
