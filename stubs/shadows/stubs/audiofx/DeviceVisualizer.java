/*
 * Stand-in for the device's visualizer limits, which Robolectric lacks (no capture size range, a
 * capture rate of 0): registered for every Robolectric run in robolectric.properties. Capture
 * itself is Robolectric's own visualizer shadow.
 */
package stubs.audiofx;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
