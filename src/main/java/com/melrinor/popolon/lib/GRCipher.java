package com.melrinor.popolon.lib;

import android.util.Log;

import com.melrinor.popolon.GRUtility;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GRCipher {
	public static byte[] crypt( int mode, byte[] txt, byte[] key, byte[] iv) {
		if ( GRUtility.isBuildModeDebugTest() ) {
			String modeName = (mode==0x00) ? "encrypt":"decrypt";
			// only the sizes are logged, never the key or iv bytes
			Log.d("GRCipher.crypt", modeName + ":key(" + key.length + ") iv(" + iv.length + ")" );
		}
	  // Mode 0x00 encrypts; every other value decrypts.
	  int cryptMode = (mode==0x00) ? Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE;
	  SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
	  IvParameterSpec ivSpec = new IvParameterSpec(iv);
	  
	  // Any exception from the cipher is printed and null is returned instead of throwing.
	  byte[] result = null;
	  try{
		  Cipher cipher = Cipher.getInstance( "AES/CBC/PKCS5Padding" );
		  cipher.init(cryptMode, keySpec, ivSpec);
		  result = cipher.doFinal(txt);
	  }catch( Exception e ) {
		  e.printStackTrace();
	  }
	  return result;
	}
	
	public static byte[] crypt( int mode, String txt, String key, String iv) {
		// getBytes() uses the platform default charset, so the key must encode to 16, 24 or 32
		// bytes and the iv to 16.
		return crypt( mode, txt.getBytes(), key.getBytes(), iv.getBytes() );
	}
}
