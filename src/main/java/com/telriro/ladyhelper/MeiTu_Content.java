/*
 * Shows one fetched page in a WebView under a title bar. onCreate reads the url, title and pageid
 * extras, builds the handler, then starts a worker thread that downloads the page and parses it
 * with Jsoup. When the worker finishes it posts one Message: what stays 0 on success and is -1 if
 * the download or parse throws. The handler runs on the main thread, dismisses the progress
 * dialog, and either shows a failure toast or loads body into the WebView and picks a zoom from
 * screen density.
 */
package com.telriro.ladyhelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

 public class MeiTu_Content extends Activity
{
    private ProgressDialog pd;
	/**
	 * Created on the main thread in onCreate, so handleMessage runs there and may touch views; the
	 * worker only reaches it through sendMessage.
	 */
	Handler handler;
	private String url="http://op.52pk.com/shtml/20150115/6303428.shtml";
	private String body="";
	private String title="";
    private String html;
    private Document doc;
    private String image=null;
    private String nextpageurl="";
    private String lastpageurl="";
    int likecount=0;
    int commentcount=0;
    Button likebutton;
    boolean mystatus;
    int pageid;
    String likekey;
    TextView ulikenumber;
    private Context contx;
    Button ucommentnumber;
    String commkey;
    String baseurl="http://img.m.duba.com/index.html";
	List<Map<String, Object>> result=new ArrayList<Map<String, Object>>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faxing_contentlayout);
        Intent intent=getIntent();
        url=intent.getStringExtra("url");
        title=intent.getStringExtra("title");
        // Defaults to 1 when the extra is absent.
        pageid=intent.getIntExtra("pageid", 1);
        // The handler must exist before HtmlThreadStart, because the worker thread sends its
        // result through it.
        handler=getHtmlHandler();
        HtmlThreadStart();
        TextView title2tv=(TextView) findViewById(R.id.webhtmltitle);
        // Concatenating with an empty string shows a missing title extra as the text null.
        title2tv.setText(""+title);	
  
     }
    private void HtmlThreadStart(){
    	
		
	    pd=ProgressDialog.show(this, "芝麻开门","精彩即将呈现...");
	    // Cancelling only closes the dialog; no listener stops the worker, so its message still
	    // reaches the handler later.
	    pd.setCancelable(true);
    	new Thread(){    			
    		public void run(){
    			// A new Message has what 0, so unless the catch sets -1, handleMessage takes the
    			// success branch even when the download returned nothing.
    			Message msg=new Message();
        	    try{
        	    	html=getHtmlString(url);
        	    	GetContent();
	        	    	
        	    	}catch(Exception e){
        	    		e.printStackTrace();
        	    		msg.what=-1;
        	    	}
        	    	handler.sendMessage(msg);
    		    }
            }.start();
    }
	private Handler getHtmlHandler() {
		return new Handler() {
	        public void handleMessage(Message msg) {

		        pd.dismiss();
	    	    // Only a negative what, set by the worker's catch block, counts as failure.
	    	    if (msg.what<0) {
	    	    	 Toast.makeText( MeiTu_Content.this, "数据获取失败", Toast.LENGTH_SHORT).show();
	    	    }else {
	    	    	Toast.makeText( MeiTu_Content.this, "获取成功", Toast.LENGTH_SHORT).show();
	    	    	TextView view=(TextView)findViewById(R.id.webhtmltitle);
	    	    	WebView mWebView = (WebView) findViewById(R.id.htmlwbshow);
	    	    	
	    	        	String encoding = "UTF-8";
	    	        	String mimeType = "text/html";
	    	        	// Empty base URL with about:blank as the history URL; the HTML is taken as
	    	        	// UTF-8 text/html.
	    	        	mWebView.loadDataWithBaseURL("", body, mimeType, encoding,"about:blank");
	    	        	mWebView.setBackgroundColor(0x02);
	    	        	
	    	        	WebSettings mWebSettings = mWebView.getSettings();
	    	        	mWebSettings
	    	        				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    	        	mWebSettings.setJavaScriptEnabled(true);
	    	    
	    	        // Installed after the content is loaded; links tapped later go through
	    	        // MyWebViewClient.
	    	        mWebView.setWebViewClient(new MyWebViewClient());	    	        	   
	    	        	// Maps densityDpi to a default zoom: 120 gives CLOSE, 160 MEDIUM, 240 FAR,
	    	        	// and any other value, such as 320, keeps the MEDIUM set just above.
	    	        	int density = getResources().getDisplayMetrics().densityDpi;
	    	        	WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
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
	public void GetContent(){
			// Parses the text getHtmlString stored in html, so it must run after that call on the
			// worker thread.
			doc = Jsoup.parse(html);
			String next_page="div.content-page>a";
			doc.select(next_page);
		}
	
	 /**
	  * Reads the response one byte at a time through a buffered stream into a growable buffer
	  * starting at 500 bytes, then decodes everything as gb2312 whatever charset the server
	  * declares. Any exception is swallowed and the initial value of s is returned, so callers
	  * cannot tell a failed fetch from an empty page.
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
			       while ((current = bis.read()) != -1) 
			       {  
			           baf.append((byte) current);  
			       }  
			  
			       s = EncodingUtils.getString(baf.toByteArray(),"gb2312");  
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
	@Override
	public boolean onKeyUp(int KeyCode,KeyEvent event){
    	// Returns true for every key, so each key-up is reported as handled; only the back key
    	// finishes the activity.
    	if(KeyCode == KeyEvent.KEYCODE_BACK)
    		finish();
    	return true;
    }
	public void BackHandle(View v)
		{

			finish();
		}
	/**
	 * Starts MainActivity with an explicit intent and then finishes this screen, so back from
	 * there does not return here.
	 */
	public void HomeHandle(View v)
		{
			Intent intent = new Intent();
			intent.setClass(MeiTu_Content.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	/**
	 * Returning true tells the WebView the app handled the link, and since nothing else is done,
	 * tapped links inside the page go nowhere.
	 */
	private class MyWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return true;
		}
	}
}
