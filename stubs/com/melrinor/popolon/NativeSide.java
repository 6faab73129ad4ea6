/*
 * Stand-in for the game's native side (the cocos2d-x C++ code, which is not here): Robolectric
 * shadows of exactly the project's native methods, registered in robolectric.properties. Each
 * records the call with its arguments in one list and logs it; getBuildModeJNI answers buildMode,
 * RELEASE as in BuildConfig's release build unless a test sets another.
 */
package com.melrinor.popolon;

import android.util.Log;

import com.melrinor.popolon.lib.GRDeviceInfo;
import com.melrinor.popolon.lib.GRStoreKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class NativeSide {
	/** Every call that reached the native side, as "name(arg, arg)". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static int buildMode = GRUtility.BuildMode.RELEASE.getInt();

	static void record(String call) {
		Log.d("NativeSide", call);
		calls.add(call);
	}

	@Implements(GRUtility.class)
	public static class ShadowGRUtility {
		@Implementation
		protected static int getBuildModeJNI() {
			record("getBuildModeJNI()");
			return buildMode;
		}
	}

	@Implements(GoogleSignInHelper.class)
	public static class ShadowGoogleSignInHelper {
		@Implementation
		protected static void signInSuccess(String id, String idToken) {
			record("signInSuccess(" + id + ", " + idToken + ")");
		}

		@Implementation
		protected static void signInFail() {
			record("signInFail()");
		}
	}

	@Implements(GRWebViewHelper.class)
	public static class ShadowGRWebViewHelper {
		@Implementation
		protected static void didFinishLoad(int index, String url) {
			record("didFinishLoad(" + index + ", " + url + ")");
		}

		@Implementation
		protected static void didFailLoadWithError(int index, String url) {
			record("didFailLoadWithError(" + index + ", " + url + ")");
		}
	}

	@Implements(GRDeviceInfo.class)
	public static class ShadowGRDeviceInfo {
		@Implementation
		protected static void setDeviceAdID(String adId) {
			record("setDeviceAdID(" + adId + ")");
		}
	}

	@Implements(GRStoreKit.class)
	public static class ShadowGRStoreKit {
		@Implementation
		protected static void storeResult(int result) {
			record("storeResult(" + result + ")");
		}

		@Implementation
		protected static void consumeResult(int result) {
			record("consumeResult(" + result + ")");
		}

		@Implementation
		protected static void checkUnfinishedPurchaseResult(int result) {
			record("checkUnfinishedPurchaseResult(" + result + ")");
		}
	}

	@Implements(MainActivity.class)
	public static class ShadowMainActivity extends ShadowActivity {
		@Implementation
		protected static void webviewCallCpp(String param) {
			record("webviewCallCpp(" + param + ")");
		}
	}
}
