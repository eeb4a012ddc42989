package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RootTelemetryConfigurationCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        int methodInvocationTelemetryEnabled = 0;
        int accessor = 0;
        boolean methodTimingTelemetryEnabled = false;
        boolean tracingEnabled = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case '\u0001':
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case '\u0002':
                    tracingEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case '\u0003':
                    methodTimingTelemetryEnabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case '\u0004':
                    methodInvocationTelemetryEnabled = SafeParcelReader.readInt(parcel, header);
                    break;
                case '\u0005':
                    accessor = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RootTelemetryConfiguration(versionCode, methodInvocationTelemetryEnabled, accessor, tracingEnabled, methodTimingTelemetryEnabled);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RootTelemetryConfiguration[size];
    }
}
