/*
 * Turns a Parcelable into raw bytes and turns those bytes back into a Parcel ready for reading.
 */
package io.aida.plato.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelables as bytes, for extras that outlive the process (alarms, notifications).
 */
public class SerializationUtils {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // The parcel goes back to the pool once its bytes have been copied out.
        parcel.recycle();
        return bytes;
    }

    public static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewound so reads start at the first byte; the caller reads it with the type's CREATOR
        // and then owns the parcel.
        parcel.setDataPosition(0);
        return parcel;
    }
}
