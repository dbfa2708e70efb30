/*
 * Shows one article page in a WebView. A worker thread downloads the "url" page as gb2312 text
 * into "html". GetContent then takes the content block out of it, cleans it with jsoup's relaxed
 * whitelist into "body", and looks for a next-page link. The handler then runs on the main thread
 * and loads "body" into the WebView. When a next page exists, it also shows a button that opens
 * another instance of this screen for that page. Link taps inside the WebView are blocked by
 * MyWebViewClient.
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
import org.jsoup.select.Elements;

public class FaXing_Content extends Activity
{
	private Context contx;
	
	/**
	 * onCreate replaces this with the "url" extra, which can be null.
	 */
	private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
	
	private String body = "";
	
	private String title = "";
	
	private String image = null;
	
	/**
	 * GetContent sets this to the absolute next-page address, or null, before the success branch
	 * reads it.
	 */
	private String nextpageurl = "";
	
	private String lastpageurl = "";
	
	private Document doc;
	
	private String html;
	
	private ProgressDialog pd;

	Handler handler;
	
	int pageid;
	
	String likekey;
	
	String commkey;
	
	boolean mystatus;
	
	Button likebutton;
	
	Button ucommentnumber;
	
	TextView ulikenumber;
	
	int likecount = 0;
	
	int commentcount = 0;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
  	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxing_contentlayout);
		Intent intent=getIntent();
		this.url = intent.getStringExtra("url");
		this.title = intent.getStringExtra("title");
		pageid = intent.getIntExtra("pageid", 1);
		// Created before the thread starts, because the worker thread sends to it.
		handler = getHtmlHandler();
		HtmlThreadStart();
		
		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
		Log.i("title1==", "=="+title);
		title2tv.setText(""+title);
		
  	}
	
	

	 //开启线程：第一次显示数据
	private void HtmlThreadStart()
	{
		pd = ProgressDialog.show(this, "芝麻开发", "努力加载中..."); 
		pd.setCancelable(true);
		final Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// "what" stays 0 on success, so the handler shows the page.
				Message msg = new Message();
				try
				{
					// getHtmlString returns an empty string on any error. GetContent then finds no
					// link block and throws, and that sets the failure code.
					html = getHtmlString(url);
					GetContent();
				}
				catch (Exception e)
				{
					e.printStackTrace();
	                msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	 private Handler getHtmlHandler()
	 {
	    	return new Handler()
	    	{
	    		@SuppressWarnings("deprecation")
				@Override
				public void handleMessage(Message msg)
	    		{
	    			pd.dismiss();
	    			if(msg.what < 0)
	    			{
	    				Toast.makeText(FaXing_Content.this, "数据获取失败", Toast.LENGTH_SHORT).show();
	    			}
	    			else
	    			{
	    				Toast.makeText(FaXing_Content.this, "获取成功", Toast.LENGTH_SHORT).show();
	    				
	    				TextView view = (TextView) findViewById(R.id.webhtmltitle);
	    				
	    				WebView mWebView;
	    				String encoding = "UTF-8";
	    				String mimeType = "text/html";
	    			
	    				mWebView = (WebView) findViewById(R.id.htmlwbshow);
	    				Log.i("url", "="+url);
	    				Log.i("lastpageurl", "="+lastpageurl);
	    				
	    				// Null marks the last page; the button then keeps the visibility the
	    				// layout gives it.
	    				if(nextpageurl != null)
	    				{
	    					Button nextpagebtn = (Button) findViewById(R.id.nextpagebtn);
	    					nextpagebtn.setVisibility(View.VISIBLE);
	    					nextpagebtn.setOnClickListener(new View.OnClickListener()
	    					{
	    						
	    						@Override
	    						public void onClick(View v)
	    						{
	    							Intent intent = new Intent();
	    	        			    intent.setClass(FaXing_Content.this, FaXing_Content.class);
	    	              		    // No "pageid" is passed here, so the next instance falls back
	    	              		    // to 1.
	    	              		    intent.putExtra("url", nextpageurl);
	    	              		    intent.putExtra("title", title);
	    	              		    startActivity(intent);
	    						}
	    					});
	    				}
	    				
	    				// "body" is already a decoded Java string, so it is passed as UTF-8 no
	    				// matter how the page was encoded.
	    				mWebView.loadDataWithBaseURL("", body, mimeType, encoding, "about:blank");
	    				mWebView.setBackgroundColor(2);
	    				WebSettings mWebSettings = mWebView.getSettings();
	    				
	    				mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    				mWebSettings.setJavaScriptEnabled(true);
	    				mWebView.setWebViewClient(new MyWebViewClient());
	    				
	    				// 按屏幕密度选择默认缩放
	    				int densityDpi = getResources().getDisplayMetrics().densityDpi;
	    				WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
	    				// Densities other than low, medium and high keep MEDIUM.
	    				switch(densityDpi)
	    				{
	    					case DisplayMetrics.DENSITY_LOW:
	    						zoomDensity = WebSettings.ZoomDensity.CLOSE;
	    						break;
	    					case DisplayMetrics.DENSITY_MEDIUM:
	    						zoomDensity = WebSettings.ZoomDensity.MEDIUM;
	    						break;
	    					case DisplayMetrics.DENSITY_HIGH:
	    						zoomDensity = WebSettings.ZoomDensity.FAR;
	    		    			break;
	    				}
	    				mWebView.getSettings().setDefaultZoom(zoomDensity);
	    			}
	    		}
	    	};
	    	
	 }
	
	public void GetContent()
    {
    	// The page address is the base URI so that absUrl and clean can resolve relative links; a
    	// null address becomes "".
    	doc = Jsoup.parse(html, url == null ? "" : url);
    	Element elecontent = doc.select("div.infomain>div.infotext").first();
    	String hf = "";
    	Elements links = doc.select("div.linlepag");
        // Finds the link whose text contains the next-page label, in the first link block only.
        Element nextpage = links.first().select("a:contains(下一页)").first();
        if(nextpage != null)
        {
        	// A relative href is resolved against this page's address.
        	nextpageurl = nextpage.select("a").last().absUrl("href");
        	Log.i("nextpageurl==","=="+nextpageurl+"wowowowo");
        	// When a next page exists, two line breaks are added after the content.
        	hf = "<br/><br/>";
        }
        else
        {
        	nextpageurl = null;
        }
        // The relaxed whitelist keeps common text, list, table and image markup and drops scripts
        // and other tags.
        body = Jsoup.clean(elecontent.html(), url == null ? "" : url, Whitelist.relaxed())+hf;
    }
	
	/**
	 * Reads the whole response one byte at a time through a buffer and decodes it as gb2312. Any
	 * exception returns an empty string, or the text read so far, instead of throwing.
	 */
	public String getHtmlString(String urlString)
	{
		String s="";
		try
		{
			URL url = new URL(urlString);
			URLConnection ucon = url.openConnection();
			InputStream instr = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(instr);
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			int current = 0;
			while((current = bis.read()) != -1)
			{
				baf.append((byte)current);
			}
			s = EncodingUtils.getString(baf.toByteArray(), "gb2312");//解决中文乱码问题  
			return s;
		}
		catch(Exception e)
		{
			
		}
		return s;
	}
	
	public void onBackProgess(View v)
	{
		finish();
	}
	
	/**
	 * Releasing the Back key closes the screen; other keys keep it open.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Returns true for every key, so no key-up event reaches the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return true;
	}
	
	/**
	 * Returning true from shouldOverrideUrlLoading keeps the WebView on the loaded content when a
	 * link is tapped.
	 */
	private class MyWebViewClient extends WebViewClient
	{


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
            return true;
	    }
	}
	
	
	/**
	 * Closes this screen; it takes a View so it can act as a click callback.
	 */
	public void BackHandle(View v)
	{
		this.finish();
	}
	
	/**
	 * Opens MainActivity and finishes this page, so Back does not return to it.
	 */
	public void HomeHandle(View v)
	{
		Intent intent = new Intent();
        intent.setClass(FaXing_Content.this, MainActivity.class);
        startActivity(intent);
        finish();
	}
	
}
