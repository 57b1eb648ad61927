/*
 * FrameLayout that flips between a front and a back child in 3D, either as a timed two-half
 * animation or by following touch drags. A timed flip calls startRotation to turn the visible face
 * edge-on with an accelerating rotation. Its FlipAnimationListener then posts a FlipRunnable,
 * which swaps visibility and turns the other face in to 360 or -360 with deceleration. Touch mode
 * instead attaches a PivotTouchListener to each face; it turns drag distance into angle and drives
 * short startRotation calls that have no depth and no second half. State listeners hear drag,
 * start and end events, and a progress listener gets each rotation's interpolated time.
 */
package com.obrador.music.equalizer.volume.basebooster.rotate3d;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class Rotate3DView extends FrameLayout {
    /**
     * Timed flips report onFlipStart and onBackStart as each half begins and onFlipEnd when the
     * second half ends. Touch drags report onFlipStart on press, onDrag on each move and onFlipEnd
     * on release.
     */
    public interface FlipStateListener {
        public void onDrag();

        public void onFlipStart();

        public void onFlipEnd();

        public void onBackStart();
    }

    public enum Pivot {
        xPivot,
        yPivot,
        zPivot
    };

    private final class FlipRunnable implements Runnable {
        private final int index;

        /**
         * index 0 makes this second half show the back face; index 1 shows the front face.
         */
        public FlipRunnable(final int index) {
            this.index = index;
        }

        public void run() {
            // Sizes are read when the runnable runs, so the rotation pivots on the view's current
            // centre.
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;

            Rotate3DAnimation rotation = null;
            switch(index) {
                case 0:
                    frontView.setVisibility(View.GONE);
                    backView.setVisibility(View.VISIBLE);
                    backView.requestFocus();
                    // Starting at 270, which is edge-on like the first half's end at 90, brings
                    // the back face in from the opposite edge to rest facing forward at 360. Depth
                    // is not reversed, so the face returns from depthZ to 0.
                    rotation =
                            new Rotate3DAnimation(pivot, 270, 360, centerX, centerY, depthZ,
                                    false);

                    break;
                case 1:
                    frontView.setVisibility(View.VISIBLE);
                    backView.setVisibility(View.GONE);
                    frontView.requestFocus();
                    // Mirror of case 0 for flipToFront, whose first half ends at -90.
                    rotation =
                            new Rotate3DAnimation(pivot, -270,
                                    -360, centerX, centerY, depthZ, false);
                    break;
            }
            // Each half takes half the duration: with 1000 ms set, each half runs 500 ms.
            rotation.setDuration(animationDuration / 2);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            // Mode 2 makes this half's start report onBackStart and its end report onFlipEnd.
            rotation.setAnimationListener(new FlipAnimationListener(2));
            // Both halves forward progress, so over one timed flip the listener sees 0 to 1 twice.
            rotation.setProgressListener(new ProgressForwarder());
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(rotation);
            if (extraAnimationSet != null) {
                animationSet.addAnimation(extraAnimationSet);
            }
            if (extraAnimation != null) {
                animationSet.addAnimation(extraAnimation);
            }
            startAnimation(animationSet);
        }
    }

    public interface AnimProcessingListener {
        public void onProgress(float curProcessing);
    }

    private class ProgressForwarder implements Rotate3DAnimation.RotationProgressListener {
        @Override
        public void onProgress(float progress) {
            if (animProcessingListener != null) animProcessingListener.onProgress(progress);
        }
    }

    // mode 1: first half of a flip, continues with FlipRunnable; mode 2: second half
    private final class FlipAnimationListener implements Animation.AnimationListener {
        private int index = 0;
        private int mode = 0;

        private FlipAnimationListener(int mode) {
            this.mode = mode;
        }

        private FlipAnimationListener(int index, int mode) {
            this.index = index;
            this.mode = mode;
        }

        /**
         * Mode 1 posts the next half instead of starting it here, so it begins only after this end
         * callback has returned.
         */
        public void onAnimationEnd(Animation animation) {
            if (mode == 1) {
                post(new FlipRunnable(index));
            } else if (mode == 2) {
                if (stateListener != null) {
                    stateListener.onFlipEnd();
                }
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            if (mode == 1) {
                if (stateListener != null) {
                    stateListener.onFlipStart();
                }
            } else if (mode == 2) {
                if (stateListener != null) {
                    stateListener.onBackStart();
                }
            }
        }
    }

    /**
     * Turns drag distance along one axis into a rotation angle. firstView is the face this
     * listener is attached to, and secondView is the face shown once the turn passes 90°; the
     * pivot is fixed when the listener is built.
     */
    class PivotTouchListener implements View.OnTouchListener {
        /**
         * baseAngle is the angle reached so far in the drag, angle is the step since the last move
         * event, and totalAngle is their sum.
         */
        float angle, deltaY, deltaX, totalAngle, baseAngle, downX, downY;
        Pivot pivot;
        View firstView, secondView;

        public PivotTouchListener(Pivot pivot, View firstView, View secondView) {
            angle = 0;
            deltaY = 0;
            deltaX = 0;
            totalAngle = 0;
            baseAngle = 0;
            downX = 0;
            downY = 0;
            this.pivot = pivot;
            this.firstView = firstView;
            this.secondView = secondView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the coordinate for the chosen axis is recorded; with zPivot, moves add
                    // no angle.
                    if (pivot == Pivot.yPivot) downX = event.getX();
                    else if (pivot == Pivot.xPivot) downY = event.getY();
                    if (stateListener != null) {
                        stateListener.onFlipStart();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release or cancel, a turn under 90° springs back to 0. Otherwise the flip
                    // completes to ±360 from the back face's angle, baseAngle ±180.
                    if (Math.abs(baseAngle) < 90) {
                         // Example: a release at 45° animates from 45 to 0, while a release at
                         // 120° runs from 300 to 360 and leaves the back face square to the
                         // viewer.
                         startRotation(0, baseAngle, 0, false);
                    } else {
                        if (baseAngle > 0) {
                            startRotation(1, baseAngle + 180, 360, false);
                        } else {
                            startRotation(1, baseAngle - 180, -360, false);
                        }
                    }
                    if (stateListener != null) {
                        stateListener.onFlipEnd();
                    }
                    // Clears the accumulated angles so the next press starts again from 0.
                    downX = baseAngle = totalAngle = deltaX = angle = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pivot == Pivot.yPivot) {
                        // A drag across the full width is 180°: with a width of 400, moving 100 px
                        // right gives 45°.
                        deltaX = event.getX() - downX;
                        angle = deltaX / v.getWidth() * 180;
                    }
                    else if (pivot == Pivot.xPivot) {
                        // Moving up gives a positive angle, since screen y grows downward.
                        deltaY = downY - event.getY();
                        angle = deltaY / v.getHeight() * 180;
                    }
                    totalAngle = baseAngle + angle;
                    // Past 90° the second face is shown and drawn 180° further on, so it enters
                    // from the far edge: going from base 80 to total 100 animates 260 to 280.
                    if (Math.abs(totalAngle) > 90) {
                        firstView.setVisibility(View.INVISIBLE);
                        secondView.setVisibility(View.VISIBLE);
                        if (baseAngle > 0) {
                            startRotation(0, baseAngle + 180, totalAngle + 180, false);
                        } else {
                            startRotation(0, baseAngle - 180, totalAngle - 180, false);
                        }
                    } else {
                        firstView.setVisibility(View.VISIBLE);
                        secondView.setVisibility(View.INVISIBLE);
                        startRotation(0, baseAngle, totalAngle, true);
                    }
                    // Resetting the start point makes the next move's delta count from this event,
                    // and baseAngle = totalAngle then adds to it.
                    if (pivot == Pivot.yPivot) downX = event.getX();
                    else if (pivot == Pivot.xPivot) downY = event.getY();
                    baseAngle = totalAngle;
                    if (stateListener != null) {
                        stateListener.onDrag();
                    }
                    break;
                default: break;
            }
            // Returning true consumes the gesture, so this view keeps getting the move and up
            // events.
            return true;
        }
    };

    public Rotate3DView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Rotate3DView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Placeholder faces keep the fields non-null before setFrontView and setBackView; they are
        // not added as children.
        frontView = new View(context);
        backView = new View(context);

        frontView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
    }

    public Rotate3DView(Context context) {
        super(context);

        frontView = new View(context);
        backView = new View(context);

        frontView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
    }

    private View frontView;
    private View backView;
    private AnimProcessingListener animProcessingListener = null;
    private FlipStateListener stateListener = null;
    private Pivot pivot;
    private float depthZ = 0;
    /**
     * Length of a whole timed flip; each half uses half of it.
     */
    private long animationDuration = 0;
    /**
     * When non-null, the initial ones join the first half of a timed flip and the extra ones join
     * the second half.
     */
    private Animation initialAnimation = null;
    private AnimationSet initialAnimationSet = null;
    private Animation extraAnimation = null;
    private AnimationSet extraAnimationSet = null;
    /**
     * Built on the first setTouchMode(true) and cleared when touch mode is turned off.
     */
    private PivotTouchListener frontTouchListener = null;
    private PivotTouchListener backTouchListener = null;
    private boolean touchMode = false;
    private long touchModeDuration = 0;

    /**
     * Starts one rotation from start to end degrees around the view's centre. In touch mode it
     * uses no depth, uses touchModeDuration and sets no listener, so no second half follows.
     * Otherwise it is the first half of a timed flip, with depth going out to depthZ, and index
     * tells the posted FlipRunnable which face to show.
     */
    private void startRotation(int index, float start, float end, boolean fill) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        Rotate3DAnimation rotation = null;
        // false keeps the rotation's own acceleration, as in FlipRunnable.
        AnimationSet animationSet = new AnimationSet(false);
        if (touchMode) {
            rotation = new Rotate3DAnimation(pivot, start, end, centerX, centerY, 0f, true);
            rotation.setDuration(touchModeDuration);
        } else {
            rotation = new Rotate3DAnimation(pivot, start, end, centerX, centerY, depthZ, true);
            rotation.setAnimationListener(new FlipAnimationListener(index, 1));
            rotation.setProgressListener(new ProgressForwarder());
            rotation.setDuration(animationDuration / 2);
            if (initialAnimation != null) {
                animationSet.addAnimation(initialAnimation);
            }
            if (initialAnimationSet != null) {
                animationSet.addAnimation(initialAnimationSet);
            }
        }
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(rotation);
        // The set is what the view holds, so it keeps the end angle too.
        animationSet.setFillAfter(true);
        startAnimation(animationSet);
    }

    public void flipToBack() {
        if (!touchMode) {
            // clearAnimation drops any running or filled-after rotation, so the new flip starts
            // cleanly from 0. The call is ignored in touch mode.
            clearAnimation();
            startRotation(0, 0, 90, true);
        }
    }

    public void flipToFront() {
        if (!touchMode) {
            clearAnimation();
            // Turns the other way, to -90, and index 1 brings the front face back.
            startRotation(1, 0, -90, true);
        }
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    /**
     * Builds a new array on each call, holding whichever front and back views are current.
     */
    public View[] getRotate3DView() {
        return new View[] {frontView, backView};
    }

    public long getTouchModeDuration() {
        return touchModeDuration;
    }

    public void setAnimProcessingListener(AnimProcessingListener listener) {
        animProcessingListener = listener;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    /**
     * The view is added hidden, so the front stays the only visible face until a flip. A null view
     * is only logged, and the previous back view is kept.
     */
    public void setBackView(View currentView) {
        if (currentView != null) {
            backView = currentView;
            this.addView(backView);
            backView.setVisibility(View.INVISIBLE);
        } else {
            Log.e("Rotate3DView", "Set Flip 3D View");
        }
    }

    public void setDepthZ(float depthZ) {
        this.depthZ = depthZ;
    }

    /**
     * A null view is only logged, and the previous front view stays in place.
     */
    public void setFrontView(View currentView) {
        if (currentView != null) {
            frontView = currentView;
            this.addView(frontView);
            frontView.setVisibility(View.VISIBLE);
        } else {
            Log.e("Rotate3DView", "Set Flip 3D View");
        }
    }

    public void setPivot(Pivot pivot) {
        this.pivot = pivot;
    }

    public void setRotateViewStateListener(FlipStateListener listener) {
        stateListener = listener;
    }

    /**
     * The listeners capture pivot and the current front and back views when they are first built,
     * so setPivot, setFrontView and setBackView must come first. Later changes reach the listeners
     * only after touch mode is turned off and on again.
     */
    public void setTouchMode(boolean mode) {
        if (mode) {
            if (frontTouchListener == null) {
                frontTouchListener =
                        new PivotTouchListener(pivot, frontView, backView);
                backTouchListener =
                        new PivotTouchListener(pivot, backView, frontView);
            }
            touchMode = true;
            frontView.setOnTouchListener(frontTouchListener);
            backView.setOnTouchListener(backTouchListener);
            // Keeps the drawing caches built for animations, since every move event starts a new
            // one.
            this.setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
        } else {
            touchMode = false;
            frontView.setOnTouchListener(null);
            backView.setOnTouchListener(null);
            frontTouchListener = null;
            backTouchListener = null;
        }
    }

    public void setTouchModeDuration(long duration) {
        touchModeDuration = duration;
    }
}
