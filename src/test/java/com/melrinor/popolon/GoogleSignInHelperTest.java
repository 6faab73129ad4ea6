/*
 * Drives MainActivity's Google sign-in helper under Robolectric and checks what reaches
 * NativeSide.calls, the recorded list of calls to the native side. The answer helper builds the
 * activity-result Intent that carries an account and a success status. The test feeds four results
 * back through the activity, then compares the recorded calls as one ordered list. Because that
 * list is static, it is cleared before the activity is built.
 */
package com.melrinor.popolon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHelperTest {
    /** Google's sign-in screen is the host's: its answer comes back as the activity result. */
    static Intent answer(GoogleSignInAccount account) {
        // The extras are keyed "googleSignInAccount" and "googleSignInStatus", and the test's
        // error case sends only the status key, with an error value.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    @Test
    public void signInResultsReachTheNativeSide() throws Exception {
        // NativeSide.calls is static and keeps entries from earlier tests in the same process, and
        // the final check compares the whole list, so it must start empty.
        NativeSide.calls.clear();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // onStart connected the client, which fails here without Play services.
        assertTrue(ShadowLog.getLogsForTag("GoogleSignInHelper").stream().anyMatch(l -> l.msg.equals("onConnectionFailed")));

        activity.mGoogleSignInHelper.signIn(activity);
        // signIn starts the sign-in screen for a result with request code 900000, and every result
        // below is fed back under that same code.
        assertEquals(900000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-1\",\"tokenId\":\"tok\",\"expirationTime\":\"9999999999\","
                + "\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        // A full account reports signInSuccess(g-1, tok), taken from its id and tokenId.
        shadowOf(activity).callOnActivityResult(900000, Activity.RESULT_OK, answer(account));
        // An account with neither id nor tokenId still counts as success, and both arguments
        // arrive as empty strings rather than null.
        shadowOf(activity).callOnActivityResult(900000, Activity.RESULT_OK, answer(GoogleSignInAccount.zaa(
                "{\"expirationTime\":\"9999999999\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}")));
        shadowOf(activity).callOnActivityResult(900000, Activity.RESULT_OK, new Intent().putExtra("googleSignInStatus", Status.RESULT_INTERNAL_ERROR));
        // A cancel with a null data Intent also reports signInFail(), so the helper copes with
        // missing data.
        shadowOf(activity).callOnActivityResult(900000, Activity.RESULT_CANCELED, null);
        assertEquals("[signInSuccess(g-1, tok), signInSuccess(, ), signInFail(), signInFail()]", NativeSide.calls.toString());
        // Code 900001 is not the helper's, so onActivityResult returns false and records no call.
        assertFalse(activity.mGoogleSignInHelper.onActivityResult(900001, Activity.RESULT_OK, null));
    }
}
