/*
 * Parcelable.Creator that rebuilds a zak from a SafeParcel. It reads the object header to find
 * where the object ends, then reads field headers until that point and dispatches each by field
 * id. Finally it checks that reading stopped at the end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.zak;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        zav resolveAccount = null;
        ConnectionResult connectionResult = null;
        // Fields missing from the parcel keep these defaults: version 0 and null objects.
        int versionCode = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header are the field id: 1 is versionCode, 2 a
            // ConnectionResult, 3 a zav; unknown ids are skipped, so extra fields still parse.
            switch ((char) header) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    connectionResult = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    break;
                case 3:
                    resolveAccount = SafeParcelReader.createParcelable(parcel, header, zav.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws when the loop did not stop exactly at the object's end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zak(versionCode, connectionResult, resolveAccount);
    }

    @Override
    public final Object[] newArray(int size) {
        // Gives a typed zak array, as the Creator contract requires.
        return new zak[size];
    }
}
