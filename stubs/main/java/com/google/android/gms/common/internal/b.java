package com.google.android.gms.common.internal;

/**
 * Stands in for Play services' account accessor as Api.Client.getRemoteService takes it (R8-renamed
 * to b): the served basement's IAccountAccessor, whose getAccount hands the signed-in account over.
 */
public interface b extends IAccountAccessor {
}
