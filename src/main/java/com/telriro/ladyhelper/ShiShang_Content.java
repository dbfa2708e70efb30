/*
 * Shows one article page whose address and title come from the launching intent. HtmlThreadStart
 * downloads the page on a worker thread with getHtmlString. GetContent then keeps the first
 * div.text block, cleaned with Jsoup's relaxed whitelist, in body, and looks for a next-page link.
 * The worker passes these to the main-thread handler only through the html, body and nextpageurl
 * fields, and signals failure with a Message whose what is -1. On success the handler loads body
 * into the WebView and, if a next page was found, shows a button that starts another instance of
 * this activity on it.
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

/**
 * 
 * 功能：内容页面   
 */
public class ShiShang_Content extends Activity {
	Handler handler;
	Button likebutton;
	Button ucommentnumber;
	TextView ulikenumber;
	private ProgressDialog pd;
	private Document doc;
	private String html;
	/**
	 * Replaced in onCreate by the url extra; getStringExtra gives null when the extra is absent,
	 * and the load then ends in the failure toast.
	 */
	private String url="http://op.52pk.com/shtml/20150115/6303428.shtml";
	private String body="";
	private String title="";
	private String image=null;
	/**
	 * Null means there is no next page and keeps the button hidden; GetContent sets it before the
	 * handler reads it.
	 */
	private String nextpageurl="";
	private String lastpageurl="";
	String likekey;
	String commkey;
	boolean mystatus;
	/**
	 * Read with a default of 1; the next-page intent does not pass it on, so later pages get the
	 * default.
	 */
	int pageid;
	int likecount=0;
	int commentcount=0;
	private Context contx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxing_contentlayout);
		Intent intent=getIntent();
		url=intent.getStringExtra("url");
		title=intent.getStringExtra("title");
		pageid=intent.getIntExtra("pageid",1);
		// The handler is created before the thread starts, since the thread sends its Message to
		// this field.
		handler=getHtmlHandler();
		HtmlThreadStart();
		TextView title2tv=(TextView)findViewById(R.id.webhtmltitle);
		title2tv.setText(""+title);
	}
	/**
	 * 
	 * 功能：获取html网页并解析正文和下一页地址
	 */
	   private void HtmlThreadStart(){//开启线程读取要加载的资源文件
		   pd=ProgressDialog.show(this, "芝麻开门", "努力加载中...");
		   pd.setCancelable(true);
		   new Thread(){
			   public void run(){
				   // what stays 0 on success, which the handler, like any non-negative value,
				   // treats as success.
				   Message msg=new Message();
				   try { 
					   //解析url转换得到正文内容
					   html=getHtmlString(url);
					   GetContent();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=-1;
				}
				   handler.sendMessage(msg);
			   }
		   }.start();
	   }
	   private Handler getHtmlHandler(){
	    	return new Handler(){
	    		public void handleMessage(Message msg){
	    			pd.dismiss();
	    			//获取失败时提示，否则显示正文
	    			if(msg.what < 0){
	    				Toast.makeText(ShiShang_Content.this, "数据获取失败", Toast.LENGTH_SHORT).show();
	    			}else{
	    				Toast.makeText(ShiShang_Content.this, "获取成功", Toast.LENGTH_SHORT).show();
	    				TextView title2tv=(TextView)findViewById(R.id.webhtmltitle);
	    				WebView mWebView;
	    				mWebView=(WebView)findViewById(R.id.htmlwbshow);
	    				String encoding="UTF-8";
	    				String mimeType="text/html";
	    				Log.i("url", "="+url);
	    				Log.i("lastpageurl", "="+lastpageurl);
	    				
		    			// The next-page button is only made visible here, and only after a
		    			// successful load that found a next-page address.
		    			if(null!=nextpageurl){
		    				
		    				Button nextpagebtn=(Button)findViewById(R.id.nextpagebtn);
		    				nextpagebtn.setVisibility(View.VISIBLE);
		    				nextpagebtn.setOnClickListener(new View.OnClickListener() {
		    					@Override
		    					public void onClick(View v) {
		    						//打开下一页
		    						Intent intent=new Intent();
		    						intent.setClass(ShiShang_Content.this, ShiShang_Content.class);
		        	    			// The address is already absolute because GetContent resolved
		        	    			// it with absUrl.
		        	    			intent.putExtra("url", nextpageurl);
		        	    			intent.putExtra("title", title);
		    						startActivity(intent);
		    						
		    					}
		    				});
		    			}
		    			// body is passed in as HTML text, so the WebView never requests the
		    			// article page itself.
		    			mWebView.loadDataWithBaseURL("",body, mimeType, encoding, "about:blank");
		    			mWebView.setBackgroundColor(2);	
		    			WebSettings mWebSettings=mWebView.getSettings();
		    			mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		    			mWebSettings.setJavaScriptEnabled(true);//是否允许执行javascript脚本
		    			mWebView.setWebViewClient(new MyWebViewClient());
		    			// Low density zooms to CLOSE, medium to MEDIUM and high to FAR; any other
		    			// density, such as 320 dpi, keeps the MEDIUM default.
		    			int density = ShiShang_Content.this.getResources().getDisplayMetrics().densityDpi;
		    		    WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		    		    switch(density){//判断缩放比例
		    		    	case DisplayMetrics.DENSITY_LOW:
		    		    		zoomDensity= WebSettings.ZoomDensity.CLOSE;
		    		    		break;
		    		    	 case DisplayMetrics.DENSITY_MEDIUM:
			                         zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			                         break;					                	 
			                    	 case DisplayMetrics.DENSITY_HIGH:
			                         zoomDensity = WebSettings.ZoomDensity.FAR;
			                         break;
	    		    	
		    		    }
		    		    //按屏幕密度设置默认缩放
		    		    	mWebView.getSettings().setDefaultZoom(zoomDensity);    				
	    			    
	    			    
	    				
	    	}	
	    	
	    	}};
	   
	   }

    public void GetContent(){
    		// The page address is passed as the base URI so that absUrl can turn a relative
    		// next-page link into a full address.
    		doc=Jsoup.parse(html, url);
    		Element elecontent=doc.select("div.text").first();
    		Element nextpage=doc.select("a:contains(下一页)").first();//查找包含“下一页”字样的链接
    		if(null!=nextpage){
    			// select on an anchor also matches the anchor itself, so last() gives the last
    			// anchor within it, or the anchor itself when it holds no other.
    			nextpageurl=nextpage.select("a").last().attr("href");
    			Log.i("nextpageurl==", "=="+nextpageurl+"wowowowo");
    			// An empty href is treated the same as no next-page link; null is what hides the
    			// button. Any other is resolved against this page's address, as it may be relative.
    			if("".equals(nextpageurl)){
    				nextpageurl=null;
    			}else{
    				nextpageurl=nextpage.select("a").last().absUrl("href");
    			}
    		  }else {nextpageurl=null;}
    		
    		// With no div.text on the page, elecontent is null and this throws, which the worker
    		// reports as -1. The cleaning drops tags and attributes outside the relaxed whitelist,
    		// such as script elements.
    		body=Jsoup.clean(elecontent.html(), Whitelist.relaxed());
    		
    }
    /**
     * 
     * 功能：用http的get方法获取网页的代码内容
     * 参数：String url "网页地址"
     */
    public String getHtmlString(String urlString){
    	      // result is set only after the whole body is read, so any exception, even midway
    	      // through the read, returns "".
    	      String result="";
    	         try{
    	             URL url=new URL(urlString);
    	             //创建连接
    	             URLConnection ucon=url.openConnection();
    	             InputStream instr=ucon.getInputStream();
    	             BufferedInputStream bis=new BufferedInputStream(instr);
    	             // The buffer starts at 500 bytes and grows as bytes are appended; the stream
    	             // is read one byte at a time through the BufferedInputStream.
    	             ByteArrayBuffer baf=new ByteArrayBuffer(500);
    	             int current=0;
    	             while((current=bis.read())!=-1){
    	                 baf.append((byte)current);
    	             }
    	             // The bytes are decoded as UTF-8 whatever charset the page declares.
    	             result=EncodingUtils.getString(baf.toByteArray(),"utf-8");
    	             
    	         }catch(Exception e){
    	             return result;
    	         }
    	         return result;   
    }
    
    
	   /**
	    * 添加对返回按钮的监听
	    */
	   public void onBackProgess(View v){
		   finish();
	   }	   
		@Override
		public boolean onKeyUp(int keyCode,KeyEvent event){
	          // Returning true for every key consumes all key-up events; only Back has an effect,
	          // which is to close this screen.
	          if(keyCode==KeyEvent.KEYCODE_BACK)
	              finish();
	          return true;
		}
		public void BackHandle(View v){ //返回
			finish();
		}
		public void HomeHandle(View v){ //回到主页
			Intent intent=new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		private class MyWebViewClient extends WebViewClient{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url){
				// Returning true for every address cancels navigation, so tapping a link in the
				// article leaves the WebView on the current content.
				return true;
			}
		}
		}
