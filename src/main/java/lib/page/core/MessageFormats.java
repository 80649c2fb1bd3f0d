/*
 * Groups unrelated static helpers: mappings from small integer codes to booleans or fixed strings,
 * one-line arithmetic and string-building shortcuts, null-check wrappers and logging wrappers. The
 * class also implements ValueConsumer by casting each accepted value to
 * FetchEligibleCampaignsResponse and passing it to InAppMessageStreamManager.r.
 */
package lib.page.core;

import android.util.Log;

import androidx.room.util.TableInfo;

import com.google.android.gms.measurement.internal.zzfr;
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse;

public final class MessageFormats implements ValueConsumer {
    public static int[] _values() {
        return EnumSupport.values(8);
    }

    /**
     * Codes 1 to 3 give false and codes 4 and 5 give true; any other code throws instead of
     * returning.
     */
    public static boolean isHighOrdinal(int ordinal) {
        if (ordinal == 1) {
            return false;
        }
        if (ordinal == 2) {
            return false;
        }
        if (ordinal == 3) {
            return false;
        }
        if (ordinal == 4) {
            return true;
        }
        if (ordinal != 5) {
            throw null;
        }
        return true;
    }

    /**
     * Kinds 1 to 10 each map to a fixed message, and several contain %s placeholders for
     * format-style filling; any other kind throws.
     */
    public static String scopeDebugMessage(int kind) {
        if (kind == 1) {
            return "No member resolution should be done on captured type, it used only during constraint system resolution";
        }
        if (kind == 2) {
            return "Scope for integer literal type (%s)";
        }
        if (kind == 3) {
            return "Error scope for erased receiver type";
        }
        if (kind == 4) {
            return "Scope for abbreviation %s";
        }
        if (kind == 5) {
            return "Scope for stub type %s";
        }
        if (kind == 6) {
            return "A scope for common supertype which is not a normal classifier";
        }
        if (kind == 7) {
            return "Scope for error type %s";
        }
        if (kind == 8) {
            return "Scope for unsupported type %s";
        }
        if (kind == 9) {
            return "Error scope for class %s with arguments: %s";
        }
        if (kind != 10) {
            throw null;
        }
        return "Error resolution candidate for call %s";
    }

    /**
     * Example: angle π/2, amplitude 2 and offset 1 give sin(π/2)·2 + 1 = 3.
     */
    public static double sineWave(double angle, double amplitude, double offset) {
        return Math.sin(angle) * amplitude + offset;
    }

    /**
     * One step of a hash fold: with multiplier 31 it gives (Float.hashCode(value) + hash) · 31,
     * and int overflow simply wraps.
     */
    public static int hashStep(float value, int hash, int multiplier) {
        return (Float.hashCode(value) + hash) * multiplier;
    }

    public static int sumOfFour(int first, int second, int third, int fourth) {
        return first + second + third + fourth;
    }

    /**
     * The null check runs before length() is read; the result can be negative, for example "abc"
     * with amount 5 gives -2.
     */
    public static int checkedLengthMinus(String value, String name, int amount) {
        NullChecks.checkNotNullValue(value, name);
        return value.length() - amount;
    }

    /**
     * endTrim comes before start in the argument order: ("abcdef", 2, 1) gives substring(1, 4) =
     * "bcd". It throws if start is past length − endTrim.
     */
    public static String substringTrimEnd(String value, int endTrim, int start) {
        return value.substring(start, value.length() - endTrim);
    }

    /**
     * The TableInfo arguments are appended through their string form.
     */
    public static String concatTableInfo(String prefix, TableInfo first, String middle, TableInfo second) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).toString();
    }

    public static String concatFive(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString();
    }

    /**
     * Mutates the caller's builder and returns its whole content, including anything already in
     * it.
     */
    public static String appendIntChar(StringBuilder builder, int value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Returns the builder rather than a String, so callers can keep appending.
     */
    public static StringBuilder builderWithLong(String prefix, long value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    // A zero flag means the named value was null.
    public static void throwIfNullFlag(int flag, String name) {
        if (flag == 0) {
            // The message is the given name followed by " must not be null".
            NullPointerException e = new NullPointerException(StringConcat.concat(name, " must not be null"));
            NullChecks.trimStackTrace(NullChecks.class.getName(), e);
            throw e;
        }
    }

    public static void logToMeasurement(zzfr measurement, String message) {
        measurement.zzay().zzj().zza(message);
    }

    public static void logDebugWithInt(String prefix, int value, String tag) {
        Log.d(tag, new StringBuilder(prefix).append(value).toString());
    }

    /**
     * e must be non-null, because its message is read to check that it is not null.
     */
    public static void checkExceptionMessage(String value, String name, Exception e, String messageName) {
        NullChecks.checkNotNullValue(value, name);
        NullChecks.checkNotNullResult(e.getMessage(), messageName);
    }

    /**
     * Only 1 (IMAGE_LINK) and 2 (CAROUSEL) are accepted; any other type throws.
     */
    public static String layoutName(int type) {
        if (type == 1) {
            return "IMAGE_LINK";
        }
        if (type != 2) {
            throw null;
        }
        return "CAROUSEL";
    }

    /**
     * Unlike layoutName, an unknown type gives the text "null" instead of throwing.
     */
    public static String renderTargetName(int type) {
        if (type == 1) {
            return "Document";
        }
        if (type == 2) {
            return "RenderOptions";
        }
        return "null";
    }

    @Override
    public void accept(Object obj) {
        // A value that is not a FetchEligibleCampaignsResponse fails the cast with
        // ClassCastException.
        InAppMessageStreamManager.r((FetchEligibleCampaignsResponse) obj);
    }
}
