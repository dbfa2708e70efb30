/*
 * Shows one article page in a WebView. onCreate reads url, title and pageid from the launching
 * Intent. HtmlThreadStart downloads the page on a worker thread, and GetContent parses it with
 * Jsoup into the shared fields body and nextpageurl. The worker then posts a Message to the
 * Handler from getHtmlHandler. On the main thread that handler dismisses the progress dialog and
 * loads body into the WebView. When a next-page link was found, it also shows a button that opens
 * this same activity for that link.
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

public class QingGan_Content extends Activity {
	private Context contx; //上下文
    private Document doc;
    private ProgressDialog pd;
    Handler handler;
    /**
     * This initial value is replaced in onCreate by the Intent's "url" extra, which is null when
     * the extra is absent.
     */
    private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
    private String html;
    private String body = "";
    private String title = "";
    private String image = null;
    /**
     * GetContent sets this to the next page's href or to null, and the handler shows the next-page
     * button only when it is not null.
     */
    private String nextpageurl = "";
    private String lastpageurl = "";
	int likecount=0;
	int commentcount =0;
	boolean mystatus;
	String likekey;
	String commkey; //评论标识参数
	
	Button likebutton;  //点赞按钮
	Button ucommentnumber;
	TextView ulikenumber;
	int pageid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faxing_contentlayout);
        Intent intent = this.getIntent();
        url =  intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        pageid = intent.getIntExtra("pageid",1);       
       // The handler is assigned before HtmlThreadStart runs, because the worker thread posts to
       // this field when it finishes.
       handler = getHtmlHandler();
       HtmlThreadStart();
       
       TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
       title2tv.setText(""+title);
       
    }
    

    /**
	 * 线程启动方法--加载界面数据
	 */
	private void HtmlThreadStart() {
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中...");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				// what stays 0 on success and is set to -1 on any exception; the handler only
				// tests whether it is below 0.
				Message msg = new Message();
				try {
					  // The download and the parse run here, off the main thread. html, body and
					  // nextpageurl are written before sendMessage, so the handler reads them
					  // after they are complete.
					  html = getHtmlString(url);
					  GetContent();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg); // 执行Handler
			}
		}.start();
	}

	/**
	 * 界面Handler
	 * 
	 * @return
	 */
	private Handler getHtmlHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// The dialog is dismissed in both branches, so a failed load still clears the
				// spinner.
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(QingGan_Content.this, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(QingGan_Content.this, "获取成功", Toast.LENGTH_SHORT)
					.show();
					
					TextView tv = (TextView)findViewById(R.id.webhtmltitle);	
					WebView mWebView = (WebView) findViewById(R.id.htmlwbshow);

					// 网页布局内容
					String mimeType = "text/html";
					String encoding = "UTF-8";
					Log.i("url","="+url);
					Log.i("lastpageurl","="+lastpageurl);
			
					if (nextpageurl != null) {
						Button nextpagebtn = (Button) findViewById(R.id.nextpagebtn);
						nextpagebtn.setVisibility(View.VISIBLE);
						nextpagebtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(QingGan_Content.this, QingGan_Content.class);
								// pageid is not passed, so the new instance reads its default of
								// 1; each click stacks another instance on top of this one.
								intent.putExtra("url", nextpageurl);
								intent.putExtra("title", title);
								startActivity(intent);
							}
						});
					}

					mWebView.loadDataWithBaseURL("", body, mimeType, encoding,
							"about:blank");
					mWebView.setBackgroundColor(2);
					WebSettings mWebSettings = mWebView.getSettings();
					mWebSettings
							.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					mWebSettings.setJavaScriptEnabled(true);
					// MyWebViewClient returns true for every URL, so tapping a link inside the
					// article does not navigate anywhere.
					mWebView.setWebViewClient(new MyWebViewClient());

					// 按屏幕密度设置默认缩放
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					int densityDPI = metrics.densityDpi;
					WebSettings.ZoomDensity zd = WebSettings.ZoomDensity.MEDIUM;
					// Example: a DENSITY_HIGH screen gets FAR and a DENSITY_LOW screen gets CLOSE;
					// any density not listed keeps MEDIUM.
					switch (densityDPI) {
					case DisplayMetrics.DENSITY_HIGH:
						zd = WebSettings.ZoomDensity.FAR;
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						zd = WebSettings.ZoomDensity.MEDIUM;
						break;
					case DisplayMetrics.DENSITY_LOW:
						zd = WebSettings.ZoomDensity.CLOSE;
						break;
					}
					mWebView.getSettings().setDefaultZoom(zd);
				}
			}
		};
	}

    
    public void GetContent(){
	    
	    // This parses the html field that the worker thread filled just before calling this
	    // method.
	    doc = Jsoup.parse(html);
	    
		/******************************************
		 * 获取文章内容
		 ******************************************/
	    
	    Element elecontent = doc.select("div.js_img_share_area").first();

	    
	    /*******************************************
	     * 获取下一页文章链接
	     *******************************************/
	    
		Element nextpage = doc.select("a:contains(下一页)").first();		  
	   
	    
	    /*******************************************
	     * 处理body部分
	     *******************************************/
	    
		Element remove = doc.select("div#surveyDiv").first();  //去掉调查

	    if(remove != null)
	    	remove.remove();
	    
		String hf="";
	    
	    if(nextpage!=null)
	    {
	    	// nextpage is itself the matched anchor, and Element.select includes the element
	    	// itself, so this returns the href of that same anchor.
	    	nextpageurl = nextpage.select("a").first().attr("href");  //获取下一页链接
	    	// Two line breaks are appended after body only when a next-page link exists.
	    	hf="<br/><br/>";	    	
	    	Log.i("nextpageurl==", "=="+nextpageurl+"wowowowo");
	    	// An href of this javascript placeholder is treated as no next page, which keeps the
	    	// button hidden.
	    	if(nextpageurl.equals("javascript:void(0);"))
	    		nextpageurl = null;
	    }
	    else nextpageurl = null;
	    // Jsoup.clean removes every tag and attribute outside the relaxed whitelist, such as
	    // script. The page url is passed as the base URI for resolving links.
	    body = Jsoup.clean(elecontent.html(), url, Whitelist.relaxed()) + hf;   	    
	}
    
    /**
     * Reads the response one byte at a time into a ByteArrayBuffer that starts at 500 bytes and
     * grows, then decodes it as UTF-8. Any exception is printed and "" is returned instead of
     * being thrown.
     */
    public String getHtmlString(String urlString) {
    	String res_str = "";
    	 try {
    		 URL url = new URL(urlString);
             URLConnection ucon = url.openConnection();
             InputStream instr = ucon.getInputStream();
             BufferedInputStream bis = new BufferedInputStream(instr);
             ByteArrayBuffer baf = new ByteArrayBuffer(500);
             int current = 0;
             while ((current = bis.read()) != -1) {
                     baf.append((byte) current);
             }           
             // 将缓冲区中的数据全部写入到数组中
             res_str = EncodingUtils.getString(baf.toByteArray(), "utf-8"); // 将字节数组转化为编码为utf-8格式的字符串
        } catch (Exception e) {
        	e.printStackTrace();
        }
     
        return res_str;
    }

    public void onBackProgess(View v)
    {
        finish();
    }
    /**
     * Releasing Back closes the page; other keys keep it open.
     */
    @Override
     public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        // Returning true for every key marks each key-up event as handled.
        return true;
    }
    
    /*
     * 按钮点击事件响应
     */
    
    // 点击 返回按钮响应函数
    public void BackHandle(View v) {
    	finish();
    }

    // 点击 返回桌面按钮响应函数
    public void HomeHandle(View v) {
    	Intent intent = new Intent();
    	intent.setClass(QingGan_Content.this, MainActivity.class);
		startActivity(intent);
		finish();
    }

    
    private class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
               return true;
        }
     }

}
