/*
 * Stand-in for the device's bass boost effect, which Robolectric lacks: registered for every
 * Robolectric run in robolectric.properties. Strength is supported and starts at 0; a strength
 * that is set is kept by Robolectric's own effect shadow.
 */
package stubs.audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.util.Optional;

@Implements(BassBoost.class)
public class DeviceBassBoost extends ShadowAudioEffect {
    // BassBoost and Virtualizer share these parameter numbers.
    private static final int PARAM_STRENGTH_SUPPORTED = 0;
    private static final int PARAM_STRENGTH = 1;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(PARAM_STRENGTH_SUPPORTED)))) {
            return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(1)));
        }
        if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(PARAM_STRENGTH)))) {
            return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
        }
        return super.getDefaultParameter(parameter);
    }
}
