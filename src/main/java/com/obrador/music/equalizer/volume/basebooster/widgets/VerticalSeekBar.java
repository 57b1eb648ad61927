/*
 * Draws a vertical slider and reports the thumb position as a fraction from 0 at the top to 1 at
 * the bottom. onMeasure records the size and rebuilds the track and thumb rectangles. onDraw
 * shifts the canvas to the horizontal center and paints the background, the progress track and one
 * of three thumb images. onTouchEvent turns drag moves into a new thumb top through setThumbTop.
 * The pressed flag is set on touch-down and cleared on up or cancel; it picks the thumb image and
 * decides whether a thumb move updates progress and calls the listener.
 */
package com.obrador.music.equalizer.volume.basebooster.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalSeekBar extends View {
    
    /**
     * Called from setThumbTop only while pressed, with 0 when the thumb is at the top and 1 at the
     * bottom.
     */
    public interface OnProgressChangeListener {
        public void onProgressChanged(float progress);
    }
        
    private int width = 0;
    private int height = 0;
    /**
     * Half the measured width; onDraw translates by it, so every bounds rectangle is laid out
     * around x = 0.
     */
    private int centerX = 0;
    
    private boolean enabled = true;
    
    private Drawable backgroundDrawable = null;
    private Rect backgroundBounds = new Rect();

    private Drawable thumbDrawable = null;
    private Drawable thumbPressedDrawable = null;
    private Drawable thumbDisabledDrawable = null;
    private Rect thumbBounds = new Rect();
    /**
     * Intrinsic height of the normal thumb, set only by setThumbRes; until then it is zero and the
     * tracks span the full height.
     */
    private int thumbHeight = 0;

    private Drawable progressDrawable = null;
    private Rect progressBounds = new Rect();

    private float touchStartY = 0;
    private float touchEndY = 0;
    
    private boolean pressed = false;
    
    private OnProgressChangeListener progressListener = null;

    /**
     * Fraction of travel in [0, 1]; 0 means the thumb touches the top edge. It starts at the
     * middle.
     */
    private float progress = 0.5f;
    
    public VerticalSeekBar(Context context) {
        this(context, null);
    }
    
    @SuppressLint("NewApi")
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.HONEYCOMB_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void updateProgressBounds() {
        if (progressDrawable != null) {
            int w = progressDrawable.getIntrinsicWidth();
            // The track runs from half a thumb below the top to half a thumb above the bottom, the
            // range the thumb's center can reach; height 200 and thumb 40 give y 20 to 180.
            progressBounds.set(-w/2, thumbHeight/2, w/2, height - thumbHeight/2);
        }
    }

    private void drawThumb(Canvas canvas) {
        if (thumbDrawable != null) {
            canvas.save();
            
            thumbDrawable.setBounds(thumbBounds);
            thumbDrawable.draw(canvas);
            
            canvas.restore();
        }
    }

    private void updateBackgroundBounds() {
        if (backgroundDrawable != null) {
            int w = backgroundDrawable.getIntrinsicWidth();
            backgroundBounds.set(-w/2, thumbHeight/2, w/2, height - thumbHeight/2);
        }
    }

    /**
     * Falls back to the normal thumb when no pressed image was set; drawThumbDisabled does the
     * same for the disabled image.
     */
    private void drawThumbPressed(Canvas canvas) {
        if (thumbPressedDrawable != null) {
            canvas.save();
            
            thumbPressedDrawable.setBounds(thumbBounds);
            thumbPressedDrawable.draw(canvas);
            
            canvas.restore();
        }
        else {
            drawThumb(canvas);
        }
    }

    private void drawThumbDisabled(Canvas canvas) {
        if (thumbDisabledDrawable != null) {
            canvas.save();
            
            thumbDisabledDrawable.setBounds(thumbBounds);
            thumbDisabledDrawable.draw(canvas);
            
            canvas.restore();
        }
        else {
            drawThumb(canvas);
        }
    }

    private void drawProgress(Canvas canvas) {
        if (progressDrawable != null) {
            canvas.save();
            
            progressDrawable.setBounds(progressBounds);
            progressDrawable.draw(canvas);
            
            canvas.restore();
        }
    }

    private void drawBackground(Canvas canvas) {
        if (backgroundDrawable != null) {
            canvas.save();
            
            backgroundDrawable.setBounds(backgroundBounds);
            backgroundDrawable.draw(canvas);
            
            canvas.restore();
        }
    }
    
    private void setThumbBounds(int top) {
        if (thumbDrawable != null) {
            int w = thumbDrawable.getIntrinsicWidth();
            
            thumbBounds.set(-w/2, top, w/2, thumbHeight+top);
        }
    }
    
    private void setThumbTop(int top) {
        // While disabled the thumb does not move and progress is kept, so touches only change the
        // pressed flag.
        if (enabled) {
            // maxTop is the travel length: a thumb top of 0 means progress 0, and a top of maxTop
            // means progress 1.
            int maxTop = height - thumbHeight;
            
            if (top > maxTop) {
                top = maxTop;
            }
            if (top < 0) {
                top = 0;
            }
            
            // progress only follows the thumb while the user drags it
            if (pressed) {
                // For height 200 and thumb 40, a top of 80 gives 80 / 160 = 0.5.
                progress = (float)top / maxTop;
                if (progressListener != null) {
                    progressListener.onProgressChanged(progress);
                }
            }
            
            setThumbBounds(top);
        }
    }
    
    public float getProgress() {
        return progress;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.translate(centerX, 0);

        drawBackground(canvas);
        
        drawProgress(canvas);

        // Disabled takes precedence over pressed, so a disabled bar shows the disabled thumb even
        // during a touch.
        if (!enabled) {
            drawThumbDisabled(canvas);
        }
        else if (pressed) {
            drawThumbPressed(canvas);
        }
        else {
            drawThumb(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        height = getDefaultSize(this.getSuggestedMinimumHeight(), heightMeasureSpec);
        width = getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
        
        centerX = width / 2;
        
        // Track bounds and the thumb depend on height and thumbHeight, so each measure rebuilds
        // them.
        updateBackgroundBounds();
        updateProgressBounds();
        // Rebuilds the thumb from the stored progress because a resize changes the travel;
        // progress 0.5, height 200 and thumb 40 give top 80.
        setThumbBounds((int)(progress * (height - thumbHeight) + 0.5f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Touch-down only marks the thumb as pressed; the thumb and progress first change on
            // the following move.
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
                
            case MotionEvent.ACTION_MOVE:
                // Centers the thumb on the finger: y 100 with thumb 40 gives round(100 - 20 + 0.5)
                // = 81, which setThumbTop then clamps to [0, height - thumbHeight].
                int top = Math.round(event.getY() - thumbHeight / 2 + 0.5f);
                
                setThumbTop(top);
                
                break;
                
            default:
                break;
        }

        invalidate();
        
        // Consumes every event, so the moves and the release that follow are delivered here.
        return true;
    }

    /**
     * Only changes how the bar draws and whether drags move it; progress is kept.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
        invalidate();
    }
    
    public void setMainProgressRes(int resourceId) {
        progressDrawable = getResources().getDrawable(resourceId);
        updateProgressBounds();
        invalidate();
    }
    
    public void setOnVSeekBarChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }
    
    public void setProgress(float p) {
        if (p < 0.0f) {
            p = 0.0f;
        }
        if (p > 1.0f) {
            p = 1.0f;
        }
        progress = p;
        
        // The inverse of the drag: for p 0.25, height 200 and thumb 40, (int)(0.25 * 160 + 0.5)
        // gives 40. pressed is normally false here, so setThumbTop neither recomputes progress
        // nor calls the listener.
        int top = (int)(p * (height - thumbHeight) + 0.5f);
        
        setThumbTop(top);
        
        invalidate();
    }
    
    public void setSeekBarBgRes(int resourceId) {
        backgroundDrawable = getResources().getDrawable(resourceId);
        updateBackgroundBounds();
        invalidate();
    }
    
    public void setThumbDisabledRes(int resourceId) {
        thumbDisabledDrawable = getResources().getDrawable(resourceId);
        invalidate();
    }

    public void setThumbPressedRes(int resourceId) {
        thumbPressedDrawable = getResources().getDrawable(resourceId);
        invalidate();
    }

    public void setThumbRes(int resourceId) {
        thumbDrawable = getResources().getDrawable(resourceId);
        // thumbHeight reaches the track and thumb bounds only at the next measure, or at the next
        // setMainProgressRes or setSeekBarBgRes call.
        thumbHeight = thumbDrawable.getIntrinsicHeight();
        invalidate();
    }
}
