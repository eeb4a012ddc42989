/*
 * Rebuilds a zag from a SafeParcel-format Parcel, reading field 1 as a string list and field 2 as
 * a string until the header's end offset.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

public final class StringListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        String str = null;
        ArrayList<String> list = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 1: {
                    // The field size comes from the header; a size of 0 leaves the list null
                    // without reading anything.
                    int size = SafeParcelReader.readSize(parcel, header);
                    int dataPosition = parcel.dataPosition();
                    if (size == 0) {
                        list = null;
                        break;
                    }
                    list = parcel.createStringArrayList();
                    // Jumps to the field's recorded end, so the next header is read from the right
                    // place whatever createStringArrayList consumed.
                    parcel.setDataPosition(dataPosition + size);
                    break;
                }
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Either field missing from the parcel is passed on as null.
        return new zag(str, list);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zag[size];
    }
}
