/*
 * Stand-in for Google's advertising-id client (com.google.android.gms.ads.identifier). The
 * served one only answers where Google-signed Play services are installed, which can't be had
 * here. This one answers a random id, made once per process, with ad tracking not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String sId = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) {
		return new Info(sId, false);
	}

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		Info(String id, boolean limitAdTracking) {
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTracking;
		}
	}
}
