package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class RootTelemetryConfigurationCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        int methodInvocationTelemetryEnabled = 0;
        int accessor = 0;
        boolean methodTimingTelemetryEnabled = false;
        boolean tracingEnabled = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case '\u0001':
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
                case '\u0002':
                    tracingEnabled = ParcelReader.readBoolean(parcel, header);
                    break;
                case '\u0003':
                    methodTimingTelemetryEnabled = ParcelReader.readBoolean(parcel, header);
                    break;
                case '\u0004':
                    methodInvocationTelemetryEnabled = ParcelReader.readInt(parcel, header);
                    break;
                case '\u0005':
                    accessor = ParcelReader.readInt(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new RootTelemetryConfiguration(versionCode, methodInvocationTelemetryEnabled, accessor, tracingEnabled, methodTimingTelemetryEnabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RootTelemetryConfiguration[size];
    }
}
