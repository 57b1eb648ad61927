/*
 * Exercises the app's custom views directly on a plain activity under Robolectric. It covers the
 * 3D flip view through flips and drags, and the vertical seek bar and round volume knob through
 * touches. It also draws the waveform view into a bitmap and builds rows from the preset list
 * adapter. Helpers send single touch events and lay a view out at an exact size, because the views
 * work from their measured size. The slider and waveform tests use native graphics so drawn pixels
 * can be read back.
 */
package com.obrador.music.equalizer.volume.basebooster;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrador.music.equalizer.volume.basebooster.presets.PresetAdapter;
import com.obrador.music.equalizer.volume.basebooster.presets.PresetData;
import com.obrador.music.equalizer.volume.basebooster.rotate3d.Rotate3DView;
import com.obrador.music.equalizer.volume.basebooster.widgets.VerticalSeekBar;
import com.obrador.music.equalizer.volume.basebooster.widgets.VisualizerView;
import com.obrador.music.equalizer.volume.basebooster.widgets.VolumnBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.obrador.music.equalizer.volume.basebooster.Launch.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit creates a new test instance per test method, so each test gets its own set-up activity
     * to host views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void touch(View view, int action, float x, float y) {
        // Builds one event with equal down and event times and no meta state, and dispatches it
        // straight to the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static <T extends View> T sized(T view, int width, int height) {
        // Exact measure specs followed by layout at the origin give the view exactly this width
        // and height without a window pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void rotate3DViewFlipsAndFollowsADrag() {
        Rotate3DView rotate = new Rotate3DView(activity);
        View front = new View(activity), back = new View(activity);
        rotate.setFrontView(front);
        rotate.setBackView(back);
        rotate.setPivot(Rotate3DView.Pivot.yPivot);
        rotate.setAnimationDuration(300);
        activity.setContentView(rotate);
        // The 400 px width sets the drag scale: by the comments below, 100 px turns 45 degrees, so
        // the full width is 180.
        sized(rotate, 400, 400);

        rotate.flipToBack();
        // One second of looper time lets the 300 ms flip animation end before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(back));
        assertFalse(shown(front));
        rotate.flipToFront();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(front));
        assertFalse(shown(back));

        final StringBuilder events = new StringBuilder();
        rotate.setRotateViewStateListener(new Rotate3DView.FlipStateListener() {
            public void onDrag() { events.append("drag "); }
            public void onFlipStart() { events.append("start "); }
            public void onFlipEnd() { events.append("end "); }
            public void onBackStart() { events.append("back "); }
        });
        // Touch mode is turned on for the drags below, and the listener set just before records
        // every flip event from them.
        rotate.setTouchMode(true);
        // 100 of 400 px is 45 degrees: the front stays and springs back on release
        touch(front, MotionEvent.ACTION_DOWN, 0, 10);
        touch(front, MotionEvent.ACTION_MOVE, 100, 10);
        // the turn holds once the move's short animation has ended
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(rotate.getAnimation());
        touch(front, MotionEvent.ACTION_UP, 100, 10);
        assertTrue(shown(front));
        assertFalse(shown(back));
        // 300 px is 135 degrees: past 90 the back is turned toward the viewer
        touch(front, MotionEvent.ACTION_DOWN, 0, 10);
        touch(front, MotionEvent.ACTION_MOVE, 300, 10);
        touch(front, MotionEvent.ACTION_UP, 300, 10);
        assertTrue(shown(back));
        assertFalse(shown(front));
        // Each gesture reports start, drag and end once, whether it springs back or completes, and
        // neither reports onBackStart.
        assertEquals("start drag end start drag end ", events.toString());
    }

    /** The first row of the slider's middle column that its thumb paints. */
    private static int thumbTop(VerticalSeekBar slider) {
        // Draws into a fresh, fully transparent bitmap, then walks down the middle column to the
        // first painted pixel. The thumb must cover that column, or the scan passes the last row
        // and getPixel throws.
        Bitmap bitmap = Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888);
        slider.draw(new Canvas(bitmap));
        int top = 0;
        while (bitmap.getPixel(slider.getWidth() / 2, top) == 0) {
            top++;
        }
        return top;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slidersAndKnobsReportDragsClampedAndNotSetProgress() {
        final List<Float> reported = new ArrayList<>();
        VerticalSeekBar slider = new VerticalSeekBar(activity);
        slider.setThumbRes(R.drawable.ic_seekbar);
        slider.setOnVSeekBarChangeListener(reported::add);
        sized(slider, 40, 228);
        // setProgress moves the thumb without calling the listener; only touches report.
        slider.setProgress(0.5f);
        assertTrue(reported.isEmpty());
        // a quarter of the thumb's 200 px travel, also when set before the first layout
        slider.setProgress(0.25f);
        assertEquals(50, thumbTop(slider));
        VerticalSeekBar early = new VerticalSeekBar(activity);
        early.setThumbRes(R.drawable.ic_seekbar);
        early.setProgress(0.25f);
        assertEquals(50, thumbTop(sized(early, 40, 228)));
        // The down event reports nothing. Of the three moves, y beyond the bottom reports 1.0 and
        // y above the top reports 0.0, so drags out of range are clamped.
        touch(slider, MotionEvent.ACTION_DOWN, 20, 100);
        touch(slider, MotionEvent.ACTION_MOVE, 20, 500);
        touch(slider, MotionEvent.ACTION_MOVE, 20, -50);
        // thumb 28 px: the top moves over 200 px, and 114 - 14 + 0.5 rounds to 101
        touch(slider, MotionEvent.ACTION_MOVE, 20, 114);
        assertEquals("[1.0, 0.0, 0.505]", reported.toString());

        reported.clear();
        VolumnBar knob = new VolumnBar(activity);
        knob.setStartAngle(120);
        knob.setMaxSweepAngle(290);
        knob.setOnVolumnBarRotatedListener(reported::add);
        sized(knob, 100, 100);
        // Setting a progress of 2 reports nothing, and the moves below start from the sweep's end
        // at 290 degrees.
        knob.setProgress(2f);
        assertTrue(reported.isEmpty());
        // from 290 degrees: straight right is 240, straight up 150, a jump over 60 that is ignored
        touch(knob, MotionEvent.ACTION_MOVE, 70, 50);
        touch(knob, MotionEvent.ACTION_MOVE, 50, 30);
        // straight down, in the gap, clamps to the end of the sweep
        touch(knob, MotionEvent.ACTION_MOVE, 51, 70);
        // Angles are taken around the centre (50, 50) and counted from the 120 degree start. Point
        // (70, 50) lies at 0 on screen, giving 0 - 120 + 360 = 240, a 50 degree step from 290 that
        // is kept. Point (50, 30) at 270 gives 150, which is 90 away, so 240 is reported again.
        // Point (51, 70), near 87, gives about 327, beyond the 290 sweep, so the end value 1 is
        // reported.
        assertEquals(3, reported.size());
        assertEquals(240 / 290f, reported.get(0), 1e-6);
        assertEquals(240 / 290f, reported.get(1), 1e-6);
        assertEquals(1f, reported.get(2), 1e-6);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waveformViewAndPresetList() {
        VisualizerView view = sized(new VisualizerView(activity), 100, 40);
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Before any waveform is set, nothing is painted in the lower part of the view.
        assertEquals(0, bitmap.getPixel(50, 35));
        // a rising line from the bottom-left corner to the top-right one
        byte[] wave = new byte[101];
        for (int i = 0; i < wave.length; i++) {
            wave[i] = (byte) (255 - i * 255 / 100);
        }
        view.setWaveform(wave);
        view.draw(new Canvas(bitmap));
        // The drawn wave reaches (90, 20) on the right but leaves (10, 10) on the left clear.
        assertEquals(0, bitmap.getPixel(10, 10));
        assertTrue(bitmap.getPixel(90, 20) != 0);

        PresetData.presetNames = new String[]{"Normal", "Hip Hop", "Rock"};
        PresetAdapter adapter = new PresetAdapter(activity);
        // The adapter's count follows the static presetNames array set just before it is built.
        assertEquals(3, adapter.getCount());
        View row = adapter.getView(2, null, new FrameLayout(activity));
        assertEquals("Rock", ((TextView) row.findViewById(R.id.eqName)).getText().toString());
        // The row made for position 2 is passed back as the convert view for position 1 with no
        // parent. It must come back showing Hip Hop, so a row passed in for reuse ends up with the
        // new name.
        assertEquals("Hip Hop", ((TextView) adapter.getView(1, row, null).findViewById(R.id.eqName)).getText().toString());
    }
}
