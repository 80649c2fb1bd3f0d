/*
 * Groups unrelated static helpers (integer-to-name maps, range checks, string joining and a bit
 * test) with interface methods that each build and return a fresh object. The class has no fields,
 * so calls need no order.
 */
package lib.page.core;

import androidx.camera.video.internal.encoder.Encoder;
import androidx.camera.video.internal.encoder.EncoderConfig;
import androidx.camera.video.internal.encoder.EncoderFactory;
import androidx.camera.video.internal.encoder.EncoderImpl;
import androidx.camera.video.internal.encoder.InvalidConfigException;

import com.google.android.gms.internal.ads.zzea;

import java.util.concurrent.Executor;

public final class VideoEncoderHelper implements ms0, EncoderFactory, com.yandex.mobile.ads.impl.r50 {
    public static int[] _values() {
        return ex2.o(10);
    }

    /**
     * Returns 1 or 2 unchanged; any other value reaches throw null, which raises a
     * NullPointerException.
     */
    public static int checkedValue(int i) {
        if (i == 1) {
            return 1;
        }
        if (i == 2) {
            return 2;
        }
        throw null;
    }

    /**
     * Accepts 1 through 4; any other value throws a NullPointerException rather than returning
     * false.
     */
    public static boolean isValidValue(int i) {
        if (i == 1) {
            return true;
        }
        if (i == 2) {
            return true;
        }
        if (i == 3) {
            return true;
        }
        if (i == 4) {
            return true;
        }
        throw null;
    }

    /**
     * The builder is mutated and its whole content returned: a builder holding "x" with "a", "b",
     * "c" gives "xabc".
     */
    public static String concatThree(StringBuilder builder, String s, String s1, String s2) {
        builder.append(s);
        builder.append(s1);
        builder.append(s2);
        return builder.toString();
    }

    public static String concatFour(StringBuilder builder, String s, String s1, String s2, String s3) {
        builder.append(s);
        builder.append(s1);
        builder.append(s2);
        builder.append(s3);
        return builder.toString();
    }

    public static void concatAndForward(String s, String s1, String s2) {
        // s1 is joined before s, so s = "b" and s1 = "a" passes "ab" as the second argument.
        zzea.zzf(s2, s1.concat(String.valueOf(s)));
    }

    public static boolean getFlag(rn1.a_2 field, int flags, String message) {
        Boolean value = field.c(flags);
        id2.e(value, message);
        return value;
    }

    public static String stateName(int i) {
        if (i == 1) {
            return "UNKNOWN";
        }
        if (i == 2) {
            return "FOREGROUND";
        }
        // Values other than 1, 2 and 3 throw a NullPointerException instead of returning a name.
        if (i != 3) {
            throw null;
        }
        return "BACKGROUND";
    }

    public static String flexibilityName(int i) {
        if (i == 1) {
            return "INFLEXIBLE";
        }
        if (i == 2) {
            return "FLEXIBLE_UPPER_BOUND";
        }
        if (i == 3) {
            return "FLEXIBLE_LOWER_BOUND";
        }
        // Unmatched values return the text "null", not a null reference; directionName below does
        // the same.
        return "null";
    }

    public static String directionName(int i) {
        if (i == 1) {
            return "INBOUND";
        }
        if (i == 2) {
            return "OUTBOUND";
        }
        return "null";
    }

    @Override // androidx.camera.video.internal.encoder.EncoderFactory
    public Encoder createEncoder(Executor executor, EncoderConfig encoderConfig) throws InvalidConfigException {
        // Each call builds a new encoder, and an InvalidConfigException from its constructor
        // reaches the caller.
        return new EncoderImpl(executor, encoderConfig);
    }

    @Override
    public com.yandex.mobile.ads.impl.n50[] a() {
        return com.yandex.mobile.ads.impl.ea1.b();
    }

    @Override
    public ms0$a b() {
        return new ms0$a();
    }

    // Checks whether the 1-based bit position is set in the flags.
    public static final boolean isBitSet(int bit, int flags) {
        // Bit 0 throws a NullPointerException.
        if (bit == 0) {
            throw null;
        }
        // Minus binds before the shift, so bit 3 tests mask 4: flags 6 gives true and flags 3
        // gives false. Java masks shift counts to five bits, so bit 33 tests the same mask as bit
        // 1.
        return (1 << bit - 1 & flags) != 0;
    }
}
