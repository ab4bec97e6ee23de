/*
 * Immutable latitude and longitude pair that Gson writes and reads under those two names, with
 * value equality and a readable text form.
 */
package app.navigation;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Loc {
    public Loc(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @SerializedName(value = "latitude")
    public final double latitude;
    @SerializedName(value = "longitude")
    public final double longitude;

    static {
        new Companion(null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Loc) {
                Loc other = (Loc) obj;
                // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0. This
                // matches the bit-based hashCode below, so equal values always hash alike.
                if (Double.compare(this.latitude, other.latitude) == 0 && Double.compare(this.longitude, other.longitude) == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long latitudeBits = Double.doubleToLongBits(this.latitude);
        long longitudeBits = Double.doubleToLongBits(this.longitude);
        // The shift binds tighter than the xor, so each part folds the high half of the bits into
        // the low half; 1.0 gives 1072693248. The pair hashes as 31 times the latitude part plus
        // the longitude part.
        return (int) (latitudeBits ^ latitudeBits >>> 32) * 31
                + (int) (longitudeBits ^ longitudeBits >>> 32);
    }

    @Override
    public String toString() {
        return "Loc(latitude=" + this.latitude + ", longitude=" + this.longitude + ")";
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
