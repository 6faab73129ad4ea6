/*
 * Wraps a GoogleApiClient set up for sign-in that requests the account id, and reports the outcome
 * to native code. The owning activity must call onStart and onStop from its own lifecycle to
 * connect and disconnect the client, call signIn to launch the sign-in screen, and pass its
 * activity results to onActivityResult, which picks out this helper's request and calls
 * signInSuccess or signInFail. The connection callbacks only log.
 */
package com.melrinor.popolon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInHelper
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    private GoogleApiClient mGoogleApiClient;
    private boolean mConnecting = false;
    /**
     * Tags the sign-in request so onActivityResult can tell its result apart from other
     * activities' results.
     */
    private final static int REQUEST_CODE = 900000;

    public GoogleSignInHelper(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
                .requestId()
                .build();
        mGoogleApiClient =  new GoogleApiClient.Builder(activity, this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void signIn(Activity activity) {
        // When connected, the current account is signed out first, so the new sign-in does not
        // simply reuse the previous account.
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, REQUEST_CODE);
    }

    /**
     * Returns true for this helper's request code whatever the outcome, telling the caller the
     * result has been handled; any other code returns false untouched.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ret = false;

        if (requestCode == REQUEST_CODE) {
            ret = true;
            if (resultCode == Activity.RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    String id = account.getId();
                    // Null id and token become empty strings, so native code always receives
                    // non-null values.
                    if (id == null) {
                        id = "";
                    }
                    String idToken = account.getIdToken();
                    if (idToken == null) {
                        idToken = "";
                    }
                    Log.d("GoogleSignInHelper", id);

                    GoogleSignInHelper.signInSuccess(id, idToken);
                } else {
                    GoogleSignInHelper.signInFail();
                }
            } else {
                // A cancelled or otherwise non-OK result reports failure just like an unsuccessful
                // sign-in.
                GoogleSignInHelper.signInFail();
            }
        }

        return ret;
    }

    public void onStart() {
        if (!mGoogleApiClient.isConnected()) {
            // Connects only if not already connected, so repeated onStart calls are harmless.
            mGoogleApiClient.connect();
        }

        mConnecting = true;
    }

    public void onStop() {
        // Disconnects only when connected.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        mConnecting = false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("GoogleSignInHelper", "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("GoogleSignInHelper", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("GoogleSignInHelper", "onConnectionFailed");
    }

    /**
     * Implemented in native code and receive the sign-in outcome.
     */
    public static native void signInSuccess(String id, String idToken);
    public static native void signInFail();
}
