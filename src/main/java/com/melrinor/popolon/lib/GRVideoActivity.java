/*
 * Plays one raw-resource video inside a black, centered layout and closes itself when playback
 * ends. The caller names the video through the "VIDEO_NAME" intent extra; its base name is
 * resolved to a raw resource id and turned into an android.resource URI. Playback starts only once
 * the player reports it is prepared, and completion finishes the activity.
 */
package com.melrinor.popolon.lib;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class GRVideoActivity extends Activity {
	VideoView video;
  @Override 
  public void onCreate(Bundle savedInstanceState) { 
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      RelativeLayout layout = new RelativeLayout(this);
      layout.setBackgroundColor(Color.BLACK);
      layout.setGravity(Gravity.CENTER);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layout.setLayoutParams(layoutParams );
      setContentView(layout);
      
      video = new VideoView(this);
      video.requestFocus();
      RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      video.setLayoutParams(videoParams);
      layout.addView(video);
      
      // The name must contain a dot; only the text before the first dot is kept, so "op.movie.mp4"
      // becomes "op".
      String name = this.getIntent().getStringExtra("VIDEO_NAME");
      int idx = name.indexOf(".");
      name = name.substring(0, idx);
      
      int rawid = getResources().getIdentifier( name, "raw", getPackageName());
      String uripath = "android.resource://" + getPackageName() + "/" + rawid;
      video.setVideoPath( uripath );
      Log.d("video", "uripath:" + uripath );
      
      // Starting inside onPrepared avoids calling start before the player has loaded the file.
      video.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					Log.d("video", "video start" );
					video.start();
				}
      });
      // On completion the view is whitened and the activity finishes, returning control to
      // whatever launched it.
      video.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {
					Log.d("video", "video finish" );
					video.setBackgroundColor(Color.WHITE);
	      	finish();
				}
      });
  } 
  
  @Override
  public void onDestroy() {
  	super.onDestroy();
  }
  
  private native int videoFinish();
}
