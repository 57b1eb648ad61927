/*
 * Paints an audio waveform as a filled shape by clipping the view's background image to the region
 * between the bottom edge and a line through the samples. setWaveform stores the byte array and
 * requests a redraw. onDraw rebuilds the sample positions and the clip path on every pass from the
 * current width and height, and draws nothing until a waveform has been set.
 */
package com.obrador.music.equalizer.volume.basebooster.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.obrador.music.equalizer.volume.basebooster.R;

public class VisualizerView extends View {
    
    private byte[] waveform;
    
    /**
     * Four floats per segment: start x, start y, end x, end y. The array is reallocated only when
     * a longer waveform arrives.
     */
    private float[] points;
    
    private Rect waveBounds = new Rect();
    
    private Paint wavePaint = new Paint();
    
    private Drawable backgroundDrawable = null;
    
    private Rect clipBounds = new Rect();
    
    private Path wavePath = new Path();
    
    public VisualizerView(Context context) {
        this(context, null);
    }
    
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView();
    }
    
    private void initView () {
        waveform = null;

        wavePaint.setStrokeWidth(1f);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(Color.rgb(0, 128, 255));
        
        // Uses a software layer above API level 13; onDraw clips with canvas.clipPath.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.HONEYCOMB_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        
        backgroundDrawable = getResources().getDrawable(R.drawable.visualizer_bg);
    }
    
    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (waveform != null) {
            if (points == null || (points.length < (waveform.length * 4))) {
                points = new float[waveform.length * 4];
            }
            
            waveBounds.set(0, 0, getWidth(), getHeight());
                
            // With fewer than two samples this loop adds nothing. The path loop below takes every
            // sample and needs at least two, as every capture has.
            for (int i = 0; i < waveform.length - 1; i++) {
                points[i * 4] = waveBounds.width() * i / (waveform.length - 1);
                // Sample bytes are read as unsigned, with 128 as the middle. Adding 128 and
                // narrowing to byte maps 128 to 0 (mid-height), 0 to -128 (top edge) and 255 to
                // 127 (just above the bottom).
                points[i * 4 + 1] = waveBounds.height() / 2 + ((byte)(waveform[i] + (byte)128) * (waveBounds.height() / 2)) / 128;
                points[i * 4 + 2] = waveBounds.width() * (i + 1) / (waveform.length - 1);
                points[i * 4 + 3] = waveBounds.height() / 2 + ((byte)(waveform[i + 1] + (byte)128) * (waveBounds.height() / 2)) / 128;
            }
            
            canvas.save();
            
            // clip the background to the area below the waveform
            wavePath.reset();
            // The path starts at the bottom-left corner, follows every sample from x 0 to the full
            // width, and returns through the bottom-right corner before closing.
            wavePath.moveTo(0, getHeight());
            for (int i = 0; i < waveform.length; i++) {
                wavePath.lineTo(waveBounds.width() * i / (waveform.length - 1), waveBounds.height() / 2 + ((byte)(waveform[i] + (byte)128) * (waveBounds.height() / 2)) / 128);
            }
            wavePath.lineTo(getWidth(), getHeight());
            wavePath.close();
            
            canvas.clipPath(wavePath);

            clipBounds.set(0, 0, getWidth(), getHeight());
            // Only the clipped area of the full-size background is drawn, so the picture shows
            // through below the wave line.
            backgroundDrawable.setBounds(clipBounds);
            backgroundDrawable.draw(canvas);
            
            canvas.restore();
        }
    }
}
