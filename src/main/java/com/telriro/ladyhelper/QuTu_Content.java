/*
 * Shows one article page: onCreate reads the page address and pageid from the launching intent,
 * then a worker thread downloads the page, decodes it as GB2312 and pulls one content block out
 * with Jsoup. The worker reports the outcome to a main-thread Handler through a Message whose what
 * is 0 on success and -1 on failure. On success the handler closes the progress dialog and renders
 * the extracted HTML in a WebView. The worker writes html and body, and the handler reads them
 * only after the message arrives.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import org.jsoup.select.Elements;

public class QuTu_Content extends Activity {
	private String url = "http://op.52pk.com/shtml/20150115/6303428.shtml";
	
	private Context contx;
	
	private Document doc = null;
	
	private Document doc1 = null;
	
	private String body = "";
	
	private String title = "";
	
	private String image = null;
	
	private String imageurl = "";
	
	private String lastpageurl = "";
	
	Button likebutton;
	TextView ulikenumber;
	int likecount = 0;
	String likekey;
	String commkey;
	boolean mystatus;
	int pageid;
	private String html;
	private String html1;
    private ProgressDialog pd;
	Handler handler;
	Button ucommentnumber;
	
	int commentcount =0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qutu_dialog);
        
        Intent intent=getIntent();
        url = intent.getStringExtra("url");
        pageid = intent.getIntExtra("pageid", 1);
 
        // Must be assigned before the worker starts, because the worker posts its result to this
        // field when it finishes.
        handler = getHtmlHandler();
        HtmlThreadStart();
        
    }

	private void HtmlThreadStart() {
		pd = ProgressDialog.show(this, "狗狗", "奔跑中...");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {
					html = getHtmlString(url);
					GetContent();

				} catch (Exception e) {

					e.printStackTrace();

					// Only the failure path sets what; success leaves the default 0, which the
					// handler's check treats as success.
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}

		}.start();

	}
	
	private Handler getHtmlHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				
				if (msg.what < 0) {
					Toast.makeText(QuTu_Content.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();

				} else {
					
					Toast.makeText(QuTu_Content.this, "获取成功",
							Toast.LENGTH_SHORT).show();

					TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
					WebView mWebView = (WebView) findViewById(R.id.htmlwbshow);
					String encoding = "UTF-8";
					String mimeType = "text/html";
					// body holds only the inner HTML of the chosen element, not a full page.
					mWebView.loadDataWithBaseURL("", body , mimeType,
							encoding, "about:blank");
					mWebView.setBackgroundColor(2);

					
					// Installed after loading; its override consumes link taps so the view stays
					// on the article.
					mWebView.setWebViewClient(new MyWebViewClient());
					
				}

			}

		};

	}
	
	
	public void GetContent() {

		doc = Jsoup.parse(html);

		Elements ele_Img;
		
		
		ele_Img = doc.getElementsByTag("img");

		// Images are set to full width before extraction, so the restyled tags carry into body.
		if (ele_Img.size()!=0) {
			for (Element el : ele_Img) {
				el.attr("style", "width:100%");
			}
		}

		Element elecontent;
		elecontent = doc.select("div.re>p").first();
		// Falls back to div.re>center when no paragraph matches; if neither matches, html() below
		// throws and the worker reports -1.
		if(elecontent ==null){
			
			elecontent = doc.select("div.re>center").first();
			
		}
		Log.i("elecontent==", "==" + elecontent);
		body = elecontent.html();
		
	}
	
    /**
     * Reads the response one byte at a time into a growable buffer (initial capacity 500) and
     * decodes it as GB2312. Any exception is swallowed and yields an empty string, which parses to
     * a document without the content block.
     */
    public  String getHtmlString(String urlString)
    {
		String data = "";
        try {  
            URL url = new URL(urlString);        
            URLConnection ucon = url.openConnection();   
            InputStream instr = ucon.getInputStream();  
            BufferedInputStream bis = new BufferedInputStream(instr);  
            ByteArrayBuffer baf = new ByteArrayBuffer(500);  
            int current = 0;  
            while((current=bis.read())!=-1){  
                baf.append((byte)current);  
            }  
             
            
            data = EncodingUtils.getString(baf.toByteArray(), "gb2312");
             
            return data;
          }catch(Exception e){}  
      
      return data;  
    } 
    
 
    private class MyWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        	
            // Returning true tells the WebView the app handled the link, and nothing else is done,
            // so tapping a link does not navigate.
            return true;  
        }  
    } 
    
    public void onBackProgess(View v) {
		
		finish();
	}
    
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Back finishes the activity; every key release is reported as consumed, including keys
		// other than Back.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		
		return true;
	}
    
}
