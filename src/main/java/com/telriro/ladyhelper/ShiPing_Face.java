/*
 * Loads the page named by the "url" extra, keeps the inner HTML of its first div.detail_videoBox
 * after stretching every iframe to full width and height, and shows that fragment in a WebView.
 * HtmlThreadStart downloads and parses on a worker thread, and the handler from getHtmlHandler, on
 * the main thread, dismisses the progress dialog and either shows the fragment or a network toast.
 * The WebView is paused, resumed and destroyed along with the activity.
 */
package com.telriro.ladyhelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShiPing_Face extends Activity {
	private WebView mWebView;
	private Document doc;
	private Context contx;
	private String html;
	/**
	 * Overwritten in onCreate by the "url" intent extra.
	 */
	private String url = "http://www.maybellinechina.com/Learn-Makeup-Video/2013fashionweek21";
	private String body = "";
	private String title = "";
	private String image = null;
	Handler handler;
	ProgressDialog pd;
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dhlayout);
		mWebView = (WebView) findViewById(R.id.htmlwbshow);
		url = getIntent().getStringExtra("url");
		Log.i("url", "=" + url);
		handler = getHtmlHandler();
		HtmlThreadStart();
	}

	/**
	 * A successful Message keeps the default what of 0, and any exception sets -1. getHtmlString
	 * returns "" instead of throwing, so a failed download surfaces here when GetBody finds no
	 * matching div.
	 */
	private void HtmlThreadStart() {
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中。。。");// progress dialog
		pd.setCancelable(true);// can cancel
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					html = getHtmlString(url);
					GetBody();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				// message queue
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler getHtmlHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {

				pd.dismiss();// dismissprogress dialog
				if (msg.what < 0) {
					Toast.makeText(ShiPing_Face.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ShiPing_Face.this, "获取成功，建议使用流畅模式进行播放！",
							Toast.LENGTH_SHORT).show();
					String mimeType = "text/html";
					String encoding = "UTF-8";
					// The fragment is loaded as UTF-8 HTML with an empty base URL, and
					// "about:blank" is recorded as the history URL.
					mWebView.loadDataWithBaseURL("", body, mimeType, encoding,
							"about:blank");
					WebSettings mWebSettings = mWebView.getSettings();
					// 允许执行脚本
					mWebSettings.setJavaScriptEnabled(true);
					// 设置插件支持
					mWebSettings.setPluginState(WebSettings.PluginState.ON);
					// 设置是否启用DomStorage存储API
					mWebSettings.setDomStorageEnabled(true);
					// 以概览模式加载页面
					mWebSettings.setLoadWithOverviewMode(true);
					mWebView.setWebViewClient(new MyWebViewClient());
					mWebView.setWebChromeClient(new WebChromeClient());

				}
			}
		};
	}

	/**
	 * The iframes are restyled in the whole document before the div's HTML is taken, so the
	 * iframes inside the div carry the new style. If there is no such div, elebody is null and the
	 * call below throws.
	 */
	public void GetBody() {
		doc = Jsoup.parse(html);
		Elements ele_Img = doc.getElementsByTag("iframe");
		if (ele_Img.size() != 0) {
			for (Element element : ele_Img) {
				// 设置宽高
				element.attr("style", "width:100%;height:100%;");
			}
		}

		Element elebody = doc.select("div.detail_videoBox").first();
		body = elebody.html();

	}

	/**
	 * Reads the response one byte at a time into a growable buffer that starts at 500 bytes, then
	 * decodes it as UTF-8. Any exception returns "", because the result is only assigned after the
	 * whole stream is read.
	 */
	public String getHtmlString(String urlString) {
		String myHTMLString = "";
		try {
			// 构造URL
			URL url = new URL(urlString);
			// 打开连接
			URLConnection ucon = url.openConnection();
			// 打开输入流
			InputStream instr = ucon.getInputStream();
			// 得到字节输入流
			BufferedInputStream bis = new BufferedInputStream(instr);
			// 开辟一个存储字节数组
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			int current = 0;
			while ((current = bis.read()) != -1) {
				// 存入ByteArrayBuffer之中
				baf.append((byte) current);
			}
			// 按utf-8编码得到网页内容
			myHTMLString = EncodingUtils.getString(baf.toByteArray(), "utf-8");
		} catch (Exception e) {
		}
		return myHTMLString;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the video while the screen is away; onResume plays on, onDestroy releases it.
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the WebView that onPause paused.
		mWebView.onResume();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Opens the main screen and closes this one, so going back from there does not return here.
	 */
	public void BackHome(View view) {
		Intent intent = new Intent();
		intent.setClass(ShiPing_Face.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Delegates to the default, which lets the WebView load clicked links itself; setting any
	 * WebViewClient keeps navigation inside this view.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

}
