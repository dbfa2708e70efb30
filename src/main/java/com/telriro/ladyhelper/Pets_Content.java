/*
 * Displays one pet article. onCreate reads the url, imagesurl, title and pageid extras and starts
 * a worker thread that downloads both pages. GetContent then cuts one div out of each page with
 * jsoup and joins the sanitized HTML into body. The worker hands off through a Message to a
 * main-thread Handler, which closes the progress dialog and either loads body into a WebView or
 * shows a failure toast. The html, html1 and body fields are written by the worker and read by the
 * handler only after the message arrives.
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

public class Pets_Content extends Activity  {
	private  String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
	Handler handler ;
	private  ProgressDialog pd ;
    private String html;
    private String html1;
	private Document doc ;
	private Document doc1 ;
	private String body ="";
	private String title ="";
	private String image =null;
	private String imageurl ="";
	private String lastpageurl = "";
	int likecount =0;
	int commentcount =0;
	Button likebutton;
	TextView ulikenumber;
	Button ucommentnumber;
	String likekey;
	String commkey ;
	boolean mystatus ;
	private Context contx ;	
	int pageid ;
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.faxing_contentlayout);
	        Intent intent = getIntent();
	        // url and imagesurl come from the list fragments; the "title" extra is shown as the
	        // heading.
	        url = intent.getStringExtra("url");
	        imageurl = intent.getStringExtra("imagesurl");
	        title = intent.getStringExtra("title");
	        pageid =intent.getIntExtra("pageid",1);        
	        // The handler must exist before HtmlThreadStart runs, because the worker calls
	        // handler.sendMessage. Creating it here on the main thread makes handleMessage run on
	        // the UI thread.
	        handler = getHtmlHandler();
	        HtmlThreadStart();           
	        
	        TextView title2tv = (TextView)findViewById(R.id.webhtmltitle);
	        title2tv.setText(""+title);
		}
    

    private void HtmlThreadStart() {
    	// The dialog can be cancelled by the user, but that does not stop the worker thread, which
    	// still posts its message later.
    	pd = ProgressDialog.show(this, "狗狗","奔跑中...");
    	pd.setCancelable(true);
        new Thread() {
            public void run() { 
                // what stays 0 on success. Any exception sets it to -1, for example when
                // select(...).first() finds no matching div and GetContent dereferences the null
                // it returns.
                Message msg = new Message();
                try {
                    // getHtmlString does not throw on a network failure; it returns "". A failed
                    // download therefore only shows up in GetContent as a missing element.
                    html = getHtmlString(url);
                    html1 = getHtmlString(imageurl);
                    GetContent();

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what= -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    
    // Handler用於將子線程的數據返回
    private Handler getHtmlHandler(){
    	return new Handler(){
    		@Override
        public void handleMessage(Message msg) {
                // The dialog is dismissed before the branch so that it closes on both success and
                // failure.
                pd.dismiss();
                if(msg.what<0) {
                	Toast.makeText(Pets_Content.this, "数据获取失败",
                        Toast.LENGTH_SHORT).show();
                } else {
                	Toast.makeText(Pets_Content.this,
                			"获取成功", Toast.LENGTH_SHORT).show();
                    TextView view = (TextView) findViewById(R.id.webhtmltitle);            
                    WebView mWebView = (WebView)findViewById(R.id.htmlwbshow);
                    String encoding = "UTF-8";
                    String mimeType = "text/html";
                    // The base URL is empty because Jsoup.clean has already resolved relative
                    // links against each page's own address.
                    mWebView.loadDataWithBaseURL("", body, mimeType, encoding, "about:blank");
                    mWebView.setBackgroundColor(2);
                    //设置WebView属性，能够执行Javascript脚本
                    //WebSettings.LayoutAlgorithm.SINGLE_COLUMN:适应内容大小  
                    //WebSettings.LayoutAlgorithm.NARROW_COLUMNS：适应屏幕,内容将自动缩放  
                    WebSettings mWebSettings = mWebView.getSettings();  
                    mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);	    
                    mWebSettings.setJavaScriptEnabled(true);
                    // MyWebViewClient swallows every navigation, so tapping a link inside the
                    // article leaves the page unchanged.
                    mWebView.setWebViewClient(new MyWebViewClient());
                    
                    // Low density maps to CLOSE, medium to MEDIUM and high to FAR. Any other
                    // density, such as 320 dpi, keeps the MEDIUM preset from the line below.
                    int screenDensity = getResources().getDisplayMetrics().densityDpi ;
                    WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM ;
                    switch ( screenDensity ){
                    case DisplayMetrics.DENSITY_LOW :
                        zoomDensity = WebSettings.ZoomDensity.CLOSE ;
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM :
                        zoomDensity = WebSettings.ZoomDensity.MEDIUM ;
                        break;
                    case DisplayMetrics.DENSITY_HIGH :
                        zoomDensity = WebSettings.ZoomDensity.FAR ;
                        break;
                    }
                    mWebView.getSettings().setDefaultZoom(zoomDensity);
                }
            }
    	};
    }
 
    
    /**
     * Runs on the worker thread. It takes the first div.t_c from the imagesurl page and the first
     * div.content from the url page. Each fragment is cleaned with the relaxed whitelist against
     * its own base URL, and the image page comes first in body.
     */
    public void GetContent() {			
    	doc = Jsoup.parse(html);
    	doc1= Jsoup.parse(html1);
    	Element elecontent = doc.select("div.content").first() ;
    	Element elecontent1 = doc1.select("div.t_c").first() ;
        body = Jsoup.clean(elecontent1.html(), imageurl, Whitelist.relaxed())
        		+ Jsoup.clean(elecontent.html(), url, Whitelist.relaxed());
    }
 
    /**
     * Reads the stream one byte at a time into a buffer that starts at 500 bytes and grows as
     * needed, then decodes the bytes as UTF-8. Any exception, including a null or malformed URL,
     * makes it return "".
     */
    public String getHtmlString(String urlString) {
    	String response = "";
    	try {
	        URL url = new URL(urlString);
	        URLConnection ucon = url.openConnection();
	        InputStream instr = ucon.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(instr);
	        ByteArrayBuffer baf = new ByteArrayBuffer(500);
	
	        for (int current = bis.read(); current != -1; current = bis.read()) {
	            baf.append((byte) current);
	        }
	        response = EncodingUtils.getString(baf.toByteArray(), "utf-8");
    	}catch  (Exception e) {
    	}
        return response;
    }


    
	  public void onBackProgess(View v) {
		   finish();
	  }
	  
	  /**
	   * Releasing Back closes this screen; other keys keep it open.
	   */
	  @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK)
	            finish();
	        // It returns true for every key, not only Back, so all key-up events are consumed
	        // here.
	        return true;
	    }
	 
 
	  
	    public void BackHandle(View v) {
	    	 finish();	  
	    	
	    }

	    /**
	     * Opens MainActivity and then finishes this screen, so Back from the main screen does not
	     * return here.
	     */
	    public void HomeHandle(View v) {
	    	 Intent intent = new Intent();
	    	 intent.setClass(Pets_Content.this, MainActivity.class);
	    	 startActivity(intent);	  
	    	 finish();	  
	    }
	    
	    private class MyWebViewClient extends WebViewClient {
	        //处理网页导航
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            return true ;
	        }
	    }

    

  }
