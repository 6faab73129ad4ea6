/*
 * Turns the build-mode integer reported by native code into the BuildMode enum and tells whether
 * the build is a debug or test build.
 */
package com.melrinor.popolon;

public class GRUtility {
	

	/** ビルドモード */
	public enum BuildMode{ 
		NONE(-1),
		DEBUG(0),
		TEST(1),
 		STAGING(2),
		RELEASE(3),
		;
		
		private final int value;
		BuildMode(int val) { value = val; }
		public int getInt() {return value;}
		/**
		 * Linear search over values(); an unknown integer such as 7 maps to NONE.
		 */
		public static BuildMode valueOf(int val)
		{
			for( BuildMode bm : BuildMode.values() )
			{
				if( bm.getInt() == val )
				{
					return bm;
				}
			}
			return NONE;
		}
	}



	// ビルドモード
	public static BuildMode getBuildMode() {
		return BuildMode.valueOf( getBuildModeJNI() );
	}
	/**
	 * Implemented in a native library that must be loaded before the first call, or
	 * UnsatisfiedLinkError is thrown.
	 */
	private static native int getBuildModeJNI();
	
	
	public static boolean isBuildModeDebugTest() {
		BuildMode m = getBuildMode();
		return ( (m == BuildMode.DEBUG)
			|| (m == BuildMode.TEST));
	}
}
