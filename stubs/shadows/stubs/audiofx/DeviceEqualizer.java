/*
 * Stand-in for the device's equalizer, whose band level range Robolectric leaves at 0..0:
 * registered for every Robolectric run in robolectric.properties. The range is -1500..1500
 * millibels; band levels that are set are kept by Robolectric's own equalizer shadow.
 */
package stubs.audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    private static final int PARAM_LEVEL_RANGE = 1;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.equals(ByteBuffer.wrap(AudioEffect.intToByteArray(PARAM_LEVEL_RANGE)))) {
            return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                    AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
        }
        return super.getDefaultParameter(parameter);
    }
}
