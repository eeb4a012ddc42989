package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.zav;

import unnamed.SignInResponseCreator;

/**
 * Stands in for Play services' zak (R8-renamed sign-in response, in play-services-base, not in the
 * served basement 17.0.0) as SignInResponseCreator builds it: version code (field 1), connection
 * result (2) and account resolution (3), written back in the order the creator reads them.
 */
public final class zak extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zak> CREATOR = new SignInResponseCreator();

    public final int versionCode;
    public final ConnectionResult connectionResult;
    public final zav resolveAccount;

    public zak(int versionCode, ConnectionResult connectionResult, zav resolveAccount) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.resolveAccount = resolveAccount;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, versionCode);
        SafeParcelWriter.writeParcelable(parcel, 2, connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, resolveAccount, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
