/*
 * Draws a rotary knob from a track arc, a filled part of that arc, a button face and a rotating
 * indicator, all centered in the view. The position is held as currentAngle, the sweep in degrees
 * from startAngle. onMeasure derives the radius, the center and the arc and button rectangles, and
 * onDraw translates to the center and draws the layers. onTouchEvent passes drag moves to
 * handleTouch, which turns the touch point into a sweep, clamps it, filters jumps and reports
 * currentAngle / maxSweepAngle to the listener. When disabled, the knob ignores touches and shows
 * only the track, the normal button and the disabled indicator.
 */
package com.obrador.music.equalizer.volume.basebooster.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VolumnBar extends View {
    
    public interface OnVolumnBarRotatedListener {
        public void onRotated(float progress);
    }
    
    private boolean enabled = true;
    
    // background rect parameters
    private int padding = 0;

    // button rect parameters
    private int buttonInset = 15;
    /**
     * Set in onMeasure from the smaller side; a touch counts only inside radius - buttonInset, the
     * button face.
     */
    private int radius = 0;
    
    // center point
    private float centerX = 0.0f;
    private float centerY = 0.0f;

    // invalidate progress parameters
    private Drawable invalidateProgressDrawable = null;
    
    // validate progress parameters
    private Drawable validateProgressDrawable = null;
    private Path clipPath = new Path();
    /**
     * Angles follow the canvas convention, degrees clockwise from the positive x axis. So 130 lies
     * below-left of center, and a sweep of 280 ends at 410, that is 50 degrees below-right, which
     * leaves an 80 degree gap at the bottom.
     */
    private int startAngle = 130;
    /**
     * This is the sweep from startAngle, not an absolute angle; it starts at the full default
     * sweep.
     */
    private int currentAngle = 280;
    private int previousAngle = currentAngle;
    private int maxSweepAngle = 280;
    
    // button parameters
    private int offset = 0;
    
    // indicator parameters
    private int indicatorOffset = 20;

    // button drawables
    private Drawable normalButtonDrawable = null;
    private Drawable pressedButtonDrawable = null;
    private Rect buttonBounds = new Rect();
    
    // indicator drawables
    private Drawable indicatorDrawable = null;
    private Drawable invalidateIndicatorDrawable = null;

    private boolean pressed = false;

    private Rect arcBounds = new Rect();
    private RectF arcRect = new RectF();
    
    private OnVolumnBarRotatedListener rotationListener = null;

    public VolumnBar(Context context) {
        this(context, null);
    }
    
    @SuppressLint("NewApi")
    public VolumnBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.HONEYCOMB_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private PointF pointOnArc(double angle) {
        double radian = Math.toRadians(angle);
        // Point at the given canvas angle on the outer circle, relative to the center, matching
        // the translated canvas in onDraw.
        float x = (float)(radius * Math.cos(radian));
        float y = (float)(radius * Math.sin(radian));
        return new PointF(x, y);
    }

    private float distanceFromCenter(float px, float py) {
        return (float)Math.sqrt(Math.pow(px - centerX, 2) + Math.pow(py - centerY, 2)); 
    }

    private float touchAngle(float px, float py) {
        // Angle between the horizontal through the center and the touch point, from 0 to 90
        // degrees; handleTouch supplies the quadrant.
        double angle = Math.toDegrees(Math.asin(Math.abs(py - centerY) / distanceFromCenter(px, py)));
        return (float)angle;
    }
    
    private void handleTouch(float px, float py) {
        float distance = distanceFromCenter(px, py);
        // Only touches inside the button face count; a move outside leaves the sweep, the pressed
        // flag and the listener untouched.
        if (distance < (radius - buttonInset)) {
            pressed = true;
            
            // sweep angle from the start angle, by quadrant of the touch point
            float angle = 0.0f;
            // Each branch rebuilds the absolute canvas angle of the touch and subtracts
            // startAngle. With 130: straight above gives 180 - 130 + 90 = 140, mid-sweep; straight
            // right gives 230; 45 degrees below-right gives 275; 45 degrees below-left gives 5;
            // straight below gives -50, which is clamped to 0.
            if (py < centerY) {
                if (px > centerX) {
                    angle = 360 - startAngle - touchAngle(px, py);
                }
                else {
                    angle = 180 - startAngle + touchAngle(px, py);
                }
            }
            else {
                if (px > centerX) {
                    angle = 360 - startAngle + touchAngle(px, py);
                }
                else {
                    angle = 180 - startAngle - touchAngle(px, py);
                }
            }
            
            previousAngle = currentAngle;
            currentAngle = (int)(angle + 0.5F);
            
            // Clamping keeps the sweep in [0, maxSweepAngle], so touches in the bottom gap pin the
            // knob to the nearer end.
            currentAngle = (currentAngle) > maxSweepAngle ? maxSweepAngle : currentAngle;
            currentAngle = currentAngle < 0 ? 0 : currentAngle;
            
            // ignore jumps of more than 60 degrees
            if (Math.abs(currentAngle - previousAngle) > 60) {
                // This keeps a drag across the bottom gap from snapping between the ends: at 275,
                // a touch that maps to 5 is dropped and the old sweep is kept.
                currentAngle = previousAngle;
            }
            
            if (rotationListener != null) {
                // Runs on every accepted move, even when the jump rule kept the old sweep; a sweep
                // of 140 out of 280 reports 0.5.
                rotationListener.onRotated((float)currentAngle / maxSweepAngle);
            }
            
            invalidate();
        }
    }
    
    private void drawValidateProgress(Canvas canvas) {
        if (validateProgressDrawable != null && !arcBounds.isEmpty()) {
            validateProgressDrawable.setBounds(arcBounds);
            
            canvas.save();
            
            clipPath.reset();
            // The clip is the arc contour from startAngle across currentAngle degrees plus a
            // triangle from the center to both ends of that arc, all at the radius set by
            // onMeasure.
            clipPath.addArc(arcRect, startAngle, currentAngle);
            clipPath.moveTo(0, 0);
            PointF startPoint = pointOnArc(startAngle);
            clipPath.lineTo(startPoint.x, startPoint.y);
            PointF endPoint = pointOnArc(startAngle + currentAngle);
            clipPath.lineTo(endPoint.x, endPoint.y);
            clipPath.close();

            canvas.clipPath(clipPath);
            
            validateProgressDrawable.setBounds(arcBounds);
            validateProgressDrawable.draw(canvas);
            
            canvas.restore();
        }
    }
    
    private void drawInvalidateProgress(Canvas canvas) {
        // The full track is drawn unclipped; drawValidateProgress paints over it when enabled.
        if (invalidateProgressDrawable != null && !arcBounds.isEmpty()) {
            canvas.save();
            invalidateProgressDrawable.setBounds(arcBounds);
            invalidateProgressDrawable.draw(canvas);            
            canvas.restore();
        }
    }
    
    private void drawNormalButton(Canvas canvas) {
        if (normalButtonDrawable != null&& !buttonBounds.isEmpty()) {
            canvas.save();
            normalButtonDrawable.setBounds(buttonBounds);
            normalButtonDrawable.draw(canvas);            
            canvas.restore();
        }
    }

    private void drawPressedButton(Canvas canvas) {
        if (pressedButtonDrawable != null&& !buttonBounds.isEmpty()) {
            canvas.save();
            pressedButtonDrawable.setBounds(buttonBounds);
            pressedButtonDrawable.draw(canvas);            
            canvas.restore();
        }
    }

    private void drawIndicator(Canvas canvas) {
        if (indicatorDrawable != null && !buttonBounds.isEmpty()) {
            canvas.save();
            indicatorDrawable.setBounds(buttonBounds);
            // Rotates about the knob center by the sweep, so the indicator image is unrotated at
            // sweep 0 and turns by the same degrees as the filled arc.
            canvas.rotate(currentAngle);
            indicatorDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void drawInvalidateIndicator(Canvas canvas) {
        if (invalidateIndicatorDrawable != null && !buttonBounds.isEmpty()) {
            canvas.save();
            invalidateIndicatorDrawable.setBounds(buttonBounds);
            canvas.rotate(currentAngle);
            invalidateIndicatorDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every bounds rectangle is built around (0, 0), so this translate puts them at the view
        // center.
        canvas.translate(centerX, centerY);
        
        drawInvalidateProgress(canvas);
        if (enabled) {
            drawValidateProgress(canvas);
        }
        
        if (pressed && enabled) {
            drawPressedButton(canvas);
        }
        else {
            drawNormalButton(canvas);
        }
        
        if (enabled) {
            drawIndicator(canvas);
        }
        else {
            drawInvalidateIndicator(canvas);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(width, height);
        
        // A 300 by 400 view gives min 300, radius 150, center (150, 200) and button bounds from
        // -135 to 135.
        radius = min / 2 - padding;
        
        centerX = width / 2;
        centerY = height / 2;
        
        arcBounds.set(-radius, -radius, radius, radius);
        arcRect.set(arcBounds);
        
        buttonBounds.set(-radius + buttonInset, -radius + buttonInset, radius - buttonInset, radius - buttonInset);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch-down alone changes nothing; pressed is first set by a move inside
                    // the button.
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                    handleTouch(event.getX(), event.getY());
                    break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release only clears the pressed image; the sweep stays where it was.
                    pressed = false;
                    break;
                default:
                    break;
            }
            invalidate();
        }
        // Events are consumed even while disabled, so touches do not pass through to other views.
        return true;
    }
    
    public void setEnable(boolean enable)
    {
        enabled = enable;
        invalidate();
    }

    public void setIndicatorDrawable(Drawable drawable)
    {
        indicatorDrawable = drawable;
        invalidate();
    }

    public void setIndicatorRes(int resourceId)
    {
        indicatorDrawable = getResources().getDrawable(resourceId);
        invalidate();
    }

    public void setInvalidateIndicatorDrawable(Drawable drawable) {
        invalidateIndicatorDrawable = drawable;
        invalidate();
    }

    public void setInvalidateIndicatorRes(int resourceId) {
        invalidateIndicatorDrawable = getResources().getDrawable(resourceId);
        invalidate();
    }

    public void setInvalidateProgressDrawable(Drawable drawable) {
        invalidateProgressDrawable = drawable;
        invalidate();
    }

    public void setInvalidateProgressRes(int resourceId) {
        invalidateProgressDrawable = getResources().getDrawable(resourceId);
        invalidate();
    }

    public void setMaxSweepAngle(int max) {
        // Zero or negative values mean a full circle. currentAngle is not rescaled, so the
        // reported fraction changes with the new maximum.
        maxSweepAngle = max <= 0 ? 360 : max;
        invalidate();
    }

    public void setNormalButtonDrawable(Drawable drawable) {
        normalButtonDrawable = drawable;
        invalidate();
    }

    public void setNormalButtonRes(int resourceId) {
        normalButtonDrawable = getResources().getDrawable(resourceId);
        invalidate();
    }

    public void setOnVolumnBarRotatedListener(OnVolumnBarRotatedListener listener) {
        rotationListener = listener;
    }

    public void setPressedButtonDrawable(Drawable drawable) {
        pressedButtonDrawable = drawable;
        invalidate();
    }

    public void setPressedButtonRes(int resourceId) {
        pressedButtonDrawable = getResources().getDrawable(resourceId);
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamps to [0, 1] and rounds: 0.5 with a maximum of 280 gives 140. The listener is not
        // called.
        currentAngle = (int)((progress > 1.0f ? 1.0f : progress < 0.0f ? 0.0f : progress) * maxSweepAngle + 0.5);
        invalidate();
    }

    public void setStartAngle(int angle) {
        // Moves where the sweep begins without changing currentAngle; handleTouch and both arc
        // draws read it.
        startAngle = angle;
        invalidate();
    }

    public void setValidateProgressDrawable(Drawable drawable) {
        validateProgressDrawable = drawable;
        invalidate();
    }

    public void setValidateProgressRes(int resourceId) {
        validateProgressDrawable = getResources().getDrawable(resourceId);
        invalidate();
    }
}
