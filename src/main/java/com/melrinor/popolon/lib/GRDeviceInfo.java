/*
 * Gathers device and app details as strings: version name, a screen-size class, a stored
 * registration token, hashes, hardware identifiers and the Wi-Fi IP address. Most methods reach
 * the platform through MainActivity's static accessors, so that activity and its context must
 * exist first. The advertising ID is the one value fetched on a background thread and handed to
 * native code through setDeviceAdID instead of being returned.
 */
package com.melrinor.popolon.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melrinor.popolon.GRFileUtility;
import com.melrinor.popolon.MainActivity;

import java.security.MessageDigest;
import java.util.UUID;

public class GRDeviceInfo {
  public static String generateUUID(){
  	return UUID.randomUUID().toString();
  }
  
  
  public static String generateOSVersion(){
		return android.os.Build.VERSION.RELEASE;
  }
  
  public static String generateVersion(){
		MainActivity activity = MainActivity.getInstance();
    PackageInfo pi = null;
    try{
    	pi = activity.getPackageManager()
        .getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
    }catch( PackageManager.NameNotFoundException e ){
    	e.printStackTrace();
    }
    return pi.versionName;
  }
  
  public static String generateDeviceType(){
  	String deviceType = "AndroidMobile";
  	MainActivity activity = MainActivity.getInstance();
    Display disp = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    disp.getMetrics(dm);
    // Physical size is pixels over dots per inch on each axis; a 1080x1920 screen at 440 dpi gives
    // about 2.45 by 4.36 inches, a diagonal near 5.0, so it stays "AndroidMobile"; only diagonals
    // above 6.5 inches give "Android".
    double widthInches = dm.widthPixels / dm.xdpi;
    double heightInches = dm.heightPixels / dm.ydpi;
    double diagonalInches = Math.sqrt(widthInches*widthInches+heightInches*heightInches);
    
    if ( diagonalInches > 6.5 ) deviceType = "Android";
		return deviceType;
  }
  
  /**
   * Returns the "registration_id" saved in MainActivity's shared preferences, or an empty string
   * when none is stored.
   */
  public static String generateDeviceToken( final String player_id ){
  	MainActivity activity = MainActivity.getInstance();
  	
  	String regid = null;
  	
  	final SharedPreferences prefs = activity.getSharedPreferences( activity.getApplicationContext() );
    regid = prefs.getString("registration_id", null);
    if (regid == null) regid = "";

		return regid;
  }
  
  public static String generateDeviceHash( final String uuid ){
  	Log.d("", "getDeviceHash in:");
  	ContentResolver contentResolver = MainActivity.getAppContext().getContentResolver();

  	final String androidId = android.provider.Settings.Secure.getString(contentResolver, android.provider.Settings.Secure.ANDROID_ID); // Androidの端末IDを取得
  	// The source joins the Android ID, the given uuid and the current time in milliseconds, so two
  	// calls with the same uuid still give different hashes; the MD5 digest turns into 32 hex
  	// characters.
  	String hashSource = androidId;
  	hashSource = hashSource + uuid;
    hashSource = hashSource + System.currentTimeMillis();			// UNIX TIMEを付加
    
    MessageDigest md5 = null;
    try{
    	md5 = MessageDigest.getInstance("MD5");
    }catch( Exception e ) {}
    
    md5.reset();
    md5.update(hashSource.getBytes());
    Log.d("", "getDeviceHash out:");
    return bytesToHexString(md5.digest());
  }
  

  /**
   * Each byte is masked to 0..255 and written as two lowercase hex digits, with a leading zero
   * below 0x10: byte 10 gives "0a" and byte -1 gives "ff".
   */
  public static String bytesToHexString(byte[] bytes) {
    StringBuffer strbuf = new StringBuffer(bytes.length * 2);
    int b;
    for (int i = 0; i < bytes.length; i++) {
      b = bytes[i] & 0xff;
      if (b < 0x10) strbuf.append(Integer.toHexString(0));
      strbuf.append(Integer.toHexString(b));
    }
    return strbuf.toString();
  }
  
  public static String generateDeviceInfo(){
    return Build.FINGERPRINT + "," + Build.MODEL + "," + Build.MANUFACTURER + "," + Build.VERSION.RELEASE;
  }
  
  
  
  //広告ＩＤ設定
  public static void generateDeviceAdID() {
  	Thread thread = new Thread(new Runnable(){
  		public void run(){
  	  	try{ 
  	  		Log.d("GRDeviceInfo", "generateDeviceAdID() start");
  	  		AdvertisingIdClient.Info adInfo = 
  	  				AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.getContext().getApplicationContext());
  	  		Log.d("GRDeviceInfo", "generateDeviceAdID() end");
  	  		final String id = adInfo.getId();
  	  		final boolean isLAT = adInfo.isLimitAdTrackingEnabled();      		
  	  		Log.d("GRDeviceInfo", "advertisingId : " + id);
  	  		Log.d("GRDeviceInfo", "OptoutFlag : " + String.valueOf(isLAT));
      	  	setDeviceAdID(id);
  	    }catch(Exception e){
  	    	Log.d("GRDeviceInfo", "Exception!!!");
  	    }
  		}
  	});
  	thread.start();
	}
  /**
   * Implemented in native code; receives the advertising ID from the background thread.
   */
  public static native void setDeviceAdID( String adId );
  
  
  public static String generatePlatform(){
  	return Build.MODEL;
  }
  
  
  /**
   * Returns the value cached under key in preferences; when that is empty it falls back to the
   * Android ID and, if that is also empty, to the Wi-Fi adapter's address.
   */
  public static String getMacAddress( final String key ) {
  	String macAddress = "";

  	macAddress = GRFileUtility.getPreferenceStringValue(key);
  	if (macAddress.equals("")) {
    	macAddress =  android.provider.Settings.Secure.getString( MainActivity.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    	Log.d("macAddress", "AndroidID = " + macAddress);
      if ( macAddress.length() == 0 ) {
    		WifiManager wifiManager = (WifiManager) MainActivity.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    		macAddress = wifiInfo.getMacAddress();
  			try {
  				boolean wifiEnabled = wifiManager.isWifiEnabled();
  				// Wi-Fi is switched on while the address is awaited, for about three seconds at
  				// most, and then left as it was found.
  				for (int i = 0; (i < 30) && ((macAddress == null) || ("".equals(macAddress))); i++) {
  					wifiManager.setWifiEnabled(true);
  					SystemClock.sleep(100);
  					macAddress = wifiManager.getConnectionInfo().getMacAddress();
  				}
  				wifiManager.setWifiEnabled(wifiEnabled);
  			}catch(Exception e){
  				e.printStackTrace();
  			}
    	}
    	// Saving the result lets later calls with the same key return it from preferences; an
    	// empty result is looked up again next time.
    	GRFileUtility.setPreferenceValue(key, macAddress);
  	}
  	return macAddress;
  }
  
  public static String getWifiAddress() {
    WifiManager wifiManager = (WifiManager) MainActivity.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
  	int ipAdr = wifiInfo.getIpAddress();
  	return String.format("%d.%d.%d.%d", ipAdr >> 0 & 0xFF, ipAdr >> 8 & 0xFF, ipAdr >> 16 & 0xFF, ipAdr >> 24 & 0xFF);
  }

  
  
  public static String getPhoneName() {
    return Build.MODEL;
  }

  
  
  
  public static boolean hasVibrator(){
  	Vibrator vibrator = (Vibrator)MainActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
  	boolean hasVibrator;
  	hasVibrator = vibrator.hasVibrator();
  	Log.d("hasVibrator", "hasVibrator = " + String.valueOf(hasVibrator));
  	return hasVibrator;
  }
}
