/*
 * Copies a string to the system clipboard through one of two clipboard managers, picked by API
 * level. init must run first: it fills only the manager that copy will later use, since both
 * compare the same Honeycomb threshold.
 */
package com.melrinor.popolon.lib;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.melrinor.popolon.MainActivity;

public class GRCopyPasteBoard {
	private final static int CLIPBOARD_BORDER = Build.VERSION_CODES.HONEYCOMB;
	private static ClipboardManager _clipboard;
	private static android.text.ClipboardManager _clipboardOld;
	public static void init( Context context ) {
		if ( MainActivity.getAPILevel() >= CLIPBOARD_BORDER ) {
			_clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		}else {
	  	_clipboardOld = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		}
	}
	
  static public void copy( String id ) {
  	if ( MainActivity.getAPILevel() >= CLIPBOARD_BORDER ) {
  		copy_api11( id );
  	}else{
  		_clipboardOld.setText( id );
  	}
  }
  
  /**
   * Marked for Honeycomb because ClipData and setPrimaryClip exist only from that API level; copy
   * calls it only after passing the same check.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  static private void copy_api11( String id ) {
    ClipData.Item item = new ClipData.Item(id);
    String[] mimeType = {ClipDescription.MIMETYPE_TEXT_PLAIN};
    ClipData clipData = new ClipData("data", mimeType, item);
    _clipboard.setPrimaryClip(clipData);
  }
}
