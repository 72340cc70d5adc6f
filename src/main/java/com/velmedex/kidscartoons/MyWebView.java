package com.velmedex.kidscartoons;

import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The More Apps screen: the apps page that the Magic screen shows at its last gallery position.
 */
public class MyWebView extends SherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(SampleList.THEME);
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(CharactersHome.appsPageUrl());
	}
}
