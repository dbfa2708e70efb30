/*
 * Shows one article page. A worker thread downloads the page at the "url" extra, decodes it as
 * GB2312, picks three content blocks with Jsoup and cleans them into body, then posts a message
 * whose handler renders body in a WebView on the main thread. The worker also derives nextpageurl
 * from the "下一页" link, prefixed by a base chosen by pageid, and the handler shows a button that
 * opens a new instance of this activity on that URL. The worker writes html, body and nextpageurl,
 * and the handler reads them after its message arrives.
 */
package com.telriro.ladyhelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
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
import org.jsoup.safety.Whitelist;

public class MeiTu2_Content extends Activity {

	private Document doc;
	private String html;
	private ProgressDialog pd;
	Handler handler;
	/**
	 * Overwritten in onCreate by the "url" extra, which is null when the extra is absent.
	 */
	private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
	private String body = "";
	private String title = "";
	private String image = null;
	private String nextpageurl = "";
	private String lastpageurl = "";
	/**
	 * Chooses the link prefix in GetContent (bases exist for 1 and 2) and is passed on to the next
	 * page.
	 */
	int pageid;
	String likekey;
	String commkey;
	boolean mystatus;
	Button ucommentnumber;
	TextView ulikenumber;
	Button likebutton;
	int likecount = 0;
	int commentcount = 0;
	private Context contx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxing_contentlayout);
		// 得到上一个活动传过来的数据
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		pageid = intent.getIntExtra("pageid", 1);
		
		

		// 启动线程进行数据的加载, 并且等待加载数据
		handler = getHtmlHandler();// 获取处理加载结果的handler
		// handler is assigned on the line above because run() posts its result through that field.
		HtmlThreadStart();
		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
		title2tv.setText(title + "");
	}

	// 线程进入
	private void HtmlThreadStart() {
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中...");
		pd.setCancelable(true);
		Thread t = new Thread() {
			public void run() {
				// msg.what stays 0 on success, and only an exception sets -1, so the handler
				// treats any non-negative value as success.
				Message msg = new Message();
				try {
					// 安卓4.0以上需要在子线程中进行链接的获取
					html = getHtmlString(url);
					// getHtmlString returns "" on a failed download, so a missing page or missing
					// block surfaces here as an exception and becomes the -1 failure message.
					GetContent();// 获取内容

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}

				handler.sendMessage(msg);
			}
		};
		t.start();
	}

	// 接收处理
	private Handler getHtmlHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss(); // 加载数据结束，取消进度条显示
				if (msg.what < 0) {
					Toast.makeText(MeiTu2_Content.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MeiTu2_Content.this, "获取成功", Toast.LENGTH_SHORT).show();// 获取成功后显示成功

					TextView tt = (TextView) findViewById(R.id.webhtmltitle);
					WebView mWebView = (WebView) findViewById(R.id.htmlwbshow);
					String encoding = "UTF-8";
					String mimeType = "text/html";
					Log.i("url", "=" + url);
					Log.i("lastpageurl", "=" + lastpageurl);

					// 下一页按钮显示
					if (nextpageurl != null) {
						Button nextpagebtn = (Button) findViewById(R.id.nextpagebtn);
						nextpagebtn.setVisibility(View.VISIBLE);
						nextpagebtn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(MeiTu2_Content.this, MeiTu2_Content.class);
								intent.putExtra("url", nextpageurl);
								intent.putExtra("title", title);
								intent.putExtra("pageid", pageid);
								startActivity(intent);
								
							}
						});
					
					}

					mWebView.loadDataWithBaseURL("", body, mimeType, encoding, "about:blank");

					mWebView.setBackgroundColor(0x02);

					WebSettings mWebSettings = mWebView.getSettings();

					// 设置文字自适应窗口
					mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

					mWebSettings.setJavaScriptEnabled(true);
					mWebView.setWebViewClient(new MyWebViewClient());

					// We check which density our screen has
					// and set the zoom of the WebView
					// appropriately
					DisplayMetrics metrics;
					metrics = getResources().getDisplayMetrics();
					int density = metrics.densityDpi;
					WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
					// Only 120, 160 and 240 dpi are mapped, so any other density keeps MEDIUM. For
					// example, 320 dpi gives MEDIUM.
					switch (density) {
					case 120:
						zoomDensity = WebSettings.ZoomDensity.CLOSE;
						break;
					case 160:
						zoomDensity = WebSettings.ZoomDensity.MEDIUM;
						break;
					case 240:
						zoomDensity = WebSettings.ZoomDensity.FAR;
						break;
					}
					mWebView.getSettings().setDefaultZoom(zoomDensity);
					
				}
			}
		};
	}

	// 获取内容和下一页链接
	public void GetContent() {

		doc = Jsoup.parse(html);

		//文章信息获取
		Element elecontent1 = doc.select("div.ArticleList.articleBody>center").first();
		Element elecontent2 = doc.select("div.ArticleList.articleBody>div.REVIEW").first();
		Element elecontent3 = doc.select("div.ArticleList.articleBody>div.AestheticContent").first();
		// Drops the first <i> containing "标签：" from the third block so that it is left out of
		// body.
		Element remove = elecontent3.select("i:contains(标签：)").first();
		if(remove!=null)
		{
			remove.remove();
		}
		//下一页选择器
		Element nextpage = doc.select("a:contains(下一页)").first();
		// 下一页链接的前缀
		String baseurl = null;
		// 判断页面下标，获取相关信息
		switch (pageid) {
		case 1:
			baseurl = "http://www.27270.com/word/shehuibaitai/2015/";

			break;
		case 2:
			baseurl = "http://www.27270.com/ent/mingxingbagua/2015/";
			break;

		}
	
		// 内容之间的分隔
		String hf = "<br/>" + "<br/>";
	
		// 下一页选择器
		if (nextpage != null) {
			// The href is appended to the pageid base. For example, href "a_2.html" with pageid 1
			// gives the pageid 1 base followed by "a_2.html".
			nextpageurl = baseurl + nextpage.select("a").first().attr("href");
			hf = "<br/>" + "<br/>";
			Log.i("nextpageurl==", "==" + nextpageurl +"wowowowo");
			// An href of "##" is treated as no next page, so the button stays hidden.
			if(nextpageurl.equals(baseurl+"##"))
			{
				nextpageurl = null;
			}
		} else {

			nextpageurl = null;
		}
		
		
		// Puts two <br/> between the three blocks. The relaxed whitelist then keeps common text,
		// link and image tags and strips scripts and other markup.
		body = Jsoup.clean(elecontent1.html() +hf
				+ elecontent2.html() + hf
				+ elecontent3.html(), Whitelist.relaxed());

	}

	// 链接获取
	public String getHtmlString(String urlString) {
		String s = "";
		try {

			URL url = new URL(urlString);
			URLConnection ucon = url.openConnection();
			InputStream instr;
			instr = ucon.getInputStream();

			/*
			 * BufferedInputStream and ByteArrayBuffer is used to obtain the
			 * string.
			 */
			BufferedInputStream bis = new BufferedInputStream(instr);
			// Reads byte by byte into a buffer that starts at 500 bytes and grows. The whole body
			// is then decoded as GB2312 whatever the server declares.
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			int current = 0;
			while ((current = bis.read()) != -1)
				baf.append((byte) current);

			/* Convert the Bytes read to a String. */
			s = EncodingUtils.getString(baf.toByteArray(), "gb2312");

		} catch (Exception e) {
			// Any failure returns "", because s is only assigned after the whole stream has been
			// read.
			return s;
		}
		return s;
	}
	
	/*
	 * 返回，关闭当前页面
	 */
	public void onBackProgess(View v) {
		this.finish();
	}


	/*
	 * 松开返回键时关闭当前页面
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Only the Back key closes the page; volume and other keys keep it open.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			this.finish();
		// Returns true for every key, so key-ups are consumed here and never reach the superclass.
		return true;

	}
	public void BackHandle(View v) {
		this.finish();
	}

	public void HomeHandle(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading a tapped link itself, and nothing else
			// opens it, so links in the article stay on this page.
			return true;
		}
	}
}
