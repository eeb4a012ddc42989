package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.List;

import unnamed.StringListCreator;

/**
 * Stands in for Play services' zag (R8-renamed, in play-services-base, not in the served basement
 * 17.0.0) as StringListCreator builds it: a string list (field 1) and a string (field 2), written
 * back in the order the creator reads them.
 */
public final class zag extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zag> CREATOR = new StringListCreator();

    public final String string;
    public final List<String> stringList;

    public zag(String string, List<String> stringList) {
        this.string = string;
        this.stringList = stringList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeStringList(parcel, 1, stringList, false);
        SafeParcelWriter.writeString(parcel, 2, string, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
