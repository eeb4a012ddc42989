package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.zzj;

public final class TelemetryConfigCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        Bundle bundle = null;
        Feature[] featureArr = null;
        ConnectionTelemetryConfiguration connectionTelemetryConfiguration = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = parcel.readInt();
            // The low 16 bits of the header hold the field id
            switch ((char) readHeader) {
                case 1:
                    int readSize = SafeParcelReader.readSize(parcel, readHeader);
                    int dataPosition = parcel.dataPosition();
                    // Size 0 encodes a null bundle. Otherwise the position is set to start plus
                    // size, so the next header is read from the right place however much
                    // readBundle consumed.
                    if (readSize != 0) {
                        bundle = parcel.readBundle();
                        parcel.setDataPosition(dataPosition + readSize);
                        break;
                    } else {
                        bundle = null;
                        break;
                    }
                case 2:
                    featureArr = SafeParcelReader.createTypedArray(parcel, readHeader, Feature.CREATOR);
                    break;
                case 3:
                    i = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 4:
                    connectionTelemetryConfiguration = SafeParcelReader.createParcelable(parcel, readHeader, ConnectionTelemetryConfiguration.CREATOR);
                    break;
                // Unknown field ids are skipped by their size, so extra fields do not break
                // decoding.
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Checks that reading ended exactly at the end offset.
        SafeParcelReader.finishHeader(parcel, validateObjectHeader);
        return new zzj(bundle, featureArr, i, connectionTelemetryConfiguration);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzj[i];
    }
}
