package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.signin.internal.zak;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the end position of this object. Fields are read until the parcel reaches it.
        int validateObjectHeader = ParcelReader.validateObjectHeader(parcel);
        zav zavValue = null;
        ConnectionResult connectionResultValue = null;
        // A field that is absent keeps its default, 0 or null.
        int i = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int header = parcel.readInt();
            // The cast keeps the low 16 bits of the header, which hold the field id.
            switch ((char) header) {
                case 1:
                    i = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    connectionResultValue = ParcelReader.readParcelable(parcel, header, ConnectionResult.CREATOR);
                    break;
                case 3:
                    zavValue = ParcelReader.readParcelable(parcel, header, zav.CREATOR);
                    break;
                // Unknown field ids are skipped, so parcels that carry extra fields still decode.
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new zak(i, connectionResultValue, zavValue);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zak[i];
    }
}
