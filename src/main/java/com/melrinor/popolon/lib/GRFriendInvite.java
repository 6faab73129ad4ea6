/*
 * Sends an invite message by the channel given as page: 0 opens mail, 2 opens a tweet URL, and any
 * other index passes its APP_PATH row to MainActivity.sendMessage.
 */
package com.melrinor.popolon.lib;

import com.melrinor.popolon.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GRFriendInvite {
	private final static int MAIL = 0;
	private final static int INSTALLED = 1;
	private final static int NOT_INSTALLED = 0;
  private final static int TWITTER = 2;
  /**
   * Rows are indexed by page; column 0 is the URL or prefix and column 1 the package or scheme
   * passed on, so page must be 0 to 3.
   */
  private final static String[][] APP_PATH = new String[][]{
  	{ "mailto:", "mailto:" },
  	{"https://play.google.com/store/apps/details?id=jp.naver.line.android&hl=ja", "jp.naver.line.android"},
  	{"https://twitter.com/intent/tweet?text=", "twitter"},
  	{"https://play.google.com/store/apps/details?id=jp.example.dungeons&hl=ja", "pocolondungeons"},
  }; 
  
  public static void sendInviteMessage( int page, String message ) {
  	
  	if ( page == MAIL ) {
  		MainActivity.sendMail( message );
  	}else
  		if ( page == TWITTER ) {
  			try{
  				  // The message is URL-encoded and appended, so "hi there" becomes
  				  // "...tweet?text=hi+there".
  				  String url = APP_PATH[page][0] + URLEncoder.encode( message, "UTF-8" );
  				  MainActivity.sendMessage(url, APP_PATH[page][1], message);
  			}catch( UnsupportedEncodingException e ) {
  				e.printStackTrace();
  			}
  		}else{
  		  MainActivity.sendMessage(APP_PATH[page][0], APP_PATH[page][1], message);
  		}
  }
}
