package com.pridalor.music.player.offline.host;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * The host's equalizer: Robolectric's, answering as a device does where Robolectric does not. A
 * band level never set yet is a short (Robolectric's default is an int, which
 * Equalizer.getBandLevel cannot take), and there are two presets, "Flat" and "Bass".
 */
@Implements(Equalizer.class)
public class EqualizerHost extends ShadowEqualizer {

    private static final String[] PRESETS = {"Flat", "Bass"};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_BAND_LEVEL:
                return Optional.of(ByteBuffer.wrap(new byte[2]));
            case 7: // number of presets
                return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) PRESETS.length));
            case 8: // a preset's name, in a 32-byte field
                byte[] name = new byte[32];
                byte[] text = PRESETS[key.getInt(4)].getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(text, 0, name, 0, text.length);
                return Optional.of(ByteBuffer.wrap(name));
            default:
                return super.getDefaultParameter(parameter);
        }
    }
}
