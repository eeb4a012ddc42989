package com.google.android.gms.auth.api.signin;

/**
 * Stands in for play-services-base's GoogleSignInAccount (that artifact is left out: its own zak and
 * zag clash with the stand-ins the copies need) as Api.ApiOptions uses it:
 * only the type that HasGoogleSignInAccount.getGoogleSignInAccount returns.
 */
public class GoogleSignInAccount {
}
