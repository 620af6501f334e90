/*
 * Opens the Weibo OAuth2 authorize page with response_type=token in a WebView and watches each
 * navigation for the redirect URL. When that URL carries an access_token, the token is saved under
 * "token" in the preferences file named by DriverOrderActivity.file and the screen closes.
 */
package org.valleLor.client.main.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weibo.net.Weibo;

import org.valleLor.client.main.R;
import org.valleLor.client.main.activity.DriverOrderActivity;
import org.valleLor.client.main.datas.ExitClass;

/**
 * 微博授权页：打开登录页面，跳转到回调地址时保存其中的 access_token
 */
public class WebViewActivity extends Activity {
	private String redirectUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitClass.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_webview);
		redirectUrl = Weibo.getInstance().getRedirectUrl();
		WebView webView = (WebView) findViewById(R.id.mywebview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checked again when a page starts, so a redirect that skips
				// shouldOverrideUrlLoading is still caught.
				if (!handleRedirect(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		webView.loadUrl(Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?client_id=" + Weibo.getAppKey()
				+ "&response_type=token&display=mobile&redirect_uri=" + Uri.encode(redirectUrl));
	}

	/**
	 * 回调地址带有 access_token 时保存并关闭本页
	 */
	private boolean handleRedirect(String url) {
		if (url == null || !url.startsWith(redirectUrl)) {
			return false;
		}
		// The token arrives in the URL fragment, and turning '#' into '?' lets Uri read it as a
		// query parameter: redirect#access_token=T&expires_in=N gives T.
		String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
		if (token != null) {
			getSharedPreferences(DriverOrderActivity.file, Context.MODE_PRIVATE).edit()
					.putString("token", token).commit();
			finish();
		}
		// Any URL under the redirect prefix is claimed even without a token, and in that case the
		// screen stays open.
		return true;
	}
}
