/*
 * Stand-in for the device's virtualizer effect, which Robolectric lacks: registered for every
 * Robolectric run in robolectric.properties. It answers like the bass boost stand-in.
 */
package stubs.audiofx;

import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implements;

@Implements(Virtualizer.class)
public class DeviceVirtualizer extends DeviceBassBoost {
}
