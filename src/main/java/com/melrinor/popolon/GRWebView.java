package com.melrinor.popolon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GRWebView extends WebView
{

	/**
	 * Identifies this view in GRWebViewHelper callbacks; the one-argument constructor sets it to
	 * -1.
	 */
	private int index;
	private String user;
	private String password;
	/** Host of the URL that the game last loaded; only it gets the credentials. */
	String serverHost;

	public GRWebView(Context context) {
        this(context, -1, "", "");
    }

	@SuppressLint("SetJavaScriptEnabled")
	public GRWebView(Context context, int index, String user, String password) {
        super(context);
        this.index = index;
        this.user = user;
        this.password = password;

        setFocusable(true);
		setFocusableInTouchMode(true);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setAppCacheEnabled(false);//WebViewのキャッシュを利用しない
        getSettings().setBuiltInZoomControls(false);//Zoom禁止
        getSettings().setSupportZoom(false);//Zoom禁止
        getSettings().setJavaScriptEnabled(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
        // Fully transparent, so whatever is behind the view shows through.
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new GRWebViewClient());
        setWebChromeClient(new WebChromeClient());
        setLongClickable(false);//長押しを禁止

        setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// ロングタッチイベントはコンシュームしてしまう
				return true;
			}
		});
	}

	public void stopHardwareAccelerated()
	{
		if( Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT )
		{
			// 3Dエンジンを無効にする
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setRect(int x, int y, int width, int height)
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		layoutParams.width = width;
		layoutParams.height = height;
		setLayoutParams(layoutParams);
	}
	
    class GRWebViewClient extends WebViewClient {
		
		private String host = null;
		private String realm = null;
		
		@Override    
	    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) 
		{
			// If serverHost is null, equalsIgnoreCase returns false, so the request is cancelled.
			if( !host.equalsIgnoreCase(serverHost) )
			{
				handler.cancel();
				return;
			}
			// Kept so onPageFinished can store the credentials in the WebView's auth store for
			// this host and realm.
			this.host = host;
			this.realm = realm;
			
			Log.d("GRWebview", "[GRWebview] onReceivedHttpAuthRequest, host:realm = " + host + ":" + realm);
			Log.d("GRWebview", "[GRWebview] onReceivedHttpAuthRequest, user = " + user);
			handler.proceed(user, password);
	    } 
		
		public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) 
		{
			boolean ret = false;
			String header = "api-popolo://";
			// Any URL with this scheme is consumed by returning true, even when it doesn't parse,
			// so the WebView never tries to load it.
			if( urlNewString.startsWith(header) ) {
				// スキーム以降を取得
				String webviewCallParam = urlNewString.substring(header.length());
				// メソッド名{パラメータ} を分解
				String pattern = "^(.*?)\\{(.*?)\\}$";
				// The groups are lazy and "}" must end the string: "webviewCall{a=1}" gives
				// "webviewCall" and "a=1", while "f{a}{b}" gives "f" and "a}{b".
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(webviewCallParam);

				if( m.find() )
				{
					// Always 2 for this pattern, since groupCount counts the pattern's groups.
					if( m.groupCount() == 2 )
					{
						String methodName = m.group(1);
						String nameValuePair = m.group(2);
						if( methodName.equals("webviewCall") )
						{
							MainActivity.webviewCallCpp(nameValuePair);
						}
					}
				}
				ret = true;
			}
			return ret;
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
			// runOnUiThread runs the runnable at once when already on the UI thread, and otherwise
			// posts it there.
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					GRWebViewHelper._didFailLoadingWithError(GRWebView.this.index, failingUrl);
				}
			});
        }

		@Override
        public void onPageFinished(WebView view,final String url) {
            super.onPageFinished(view, url);
            
            Log.d("GRWebview", "[GRWebview] onPageFinished, host:realm = " + host + ":" + realm);
			Log.d("GRWebview", "[GRWebview] onPageFinished, user = " + user);

			// Both are set only after an auth request from serverHost has been accepted.
			if( host != null && realm != null )
			{
				view.setHttpAuthUsernamePassword(host, realm, user, password);
			}
            
            // Gives the view focus so that key input reaches the page.
            view.requestFocus(View.FOCUS_DOWN);
			MainActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					GRWebViewHelper._didFinishLoading(GRWebView.this.index, url);
				}
			});
        }
        
		@Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            // cancel() stops the load for every SSL error, so a page with a certificate error is
            // never shown.
            handler.cancel();
        }
	}
}
