/*
 * Lists images of one category in a pull-to-refresh list and opens a tapped one in MeiTu_Display.
 * onCreate reads the url, title and pageid extras, installs getHandler and runs ThreadStart, whose
 * worker calls getData: it fetches the listing page, follows each page link found there and
 * collects each page's first picture address into result1, which becomes data. The handler
 * dismisses the progress dialog and, unless the worker failed, builds the adapter over data in
 * initListview. GetDataTask builds a numbered listing URL from pageid and urlpage, reruns getData
 * on it through ThreadStart1 and switches handler to getHandler1, which refreshes the adapter
 * instead.
 */
package com.telriro.ladyhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MeiTu_Content1 extends Activity
{
	Button Btn;
    private MeiTuAdapter1 adapter;
	int displaypage;
	private ProgressDialog pd;
	/**
	 * Each worker reads this field only when it finishes, so its message goes to whichever handler
	 * is current at that moment.
	 */
	Handler handler;
	ListView listview;
	private String url="";
	private String nextpageurl="";
	private String lastpageurl="";
	private String tmpurl="";
	private String title="";
    private Document doc;
    private String html="";
    private Matcher m;
	int pageid=1;
	int fenxicata=1;
	int page=2;
	 
    List<Map<String, Object>> data=new ArrayList<Map<String, Object>>();
	/**
	 * result holds the page links and result1 the image addresses read from those pages; getData
	 * appends to both and never clears them.
	 */
	List<Map<String, Object>> result=new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> result1 =new ArrayList<Map<String, Object>>();
	
	
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.faxingmain);
        
        Intent intent=getIntent();
        url=intent.getStringExtra("url");
        title=intent.getStringExtra("title");
        // pageid picks the category base in getData and GetDataTask. Values outside 1–6 leave
        // baseurl unchanged.
        pageid=intent.getIntExtra("pageid", 1);  
        TextView title2tv=(TextView) findViewById(R.id.webhtmltitle);
        title2tv.setText(""+title);	
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
 	    // The handler has to be set before ThreadStart, whose worker posts to it.
 	    handler=getHandler();
        ThreadStart();
    	
 	   
 		/**
 		 * 下面内容 实现刷新逻辑
 		 */
 		
 	
 		mPullRefreshListView
 				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
 					@Override
 					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
 						// The current date and time in abbreviated form, shown as the last-updated
 						// text for both header and footer.
 						String label = DateUtils.formatDateTime(MeiTu_Content1.this,
 								System.currentTimeMillis(),
 								DateUtils.FORMAT_SHOW_TIME
 										| DateUtils.FORMAT_SHOW_DATE
 										| DateUtils.FORMAT_ABBREV_ALL);
 						// Pulling down from the top and pulling up from the bottom both end in
 						// DisplayDataTask; they differ only in the labels shown.
 						if (refreshView.isShownHeader()) {
 							mPullRefreshListView.getLoadingLayoutProxy()
 									.setRefreshingLabel("正在刷新");
 							mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
 									"下拉刷新");
 							mPullRefreshListView.getLoadingLayoutProxy()
 									.setReleaseLabel("释放开始刷新");
 							 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
 										"最后更新时间:" + label);
 							new DisplayDataTask().execute();
 						}

 						if (refreshView.isShownFooter()) {
 							mPullRefreshListView.getLoadingLayoutProxy()
 									.setRefreshingLabel("正在加载");
 							mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
 									"上拉加载更多");
 							mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
 									"释放开始加载");
 							mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
 										"最后加载时间:" + label);
 							new DisplayDataTask().execute();
 						}
 					}
 				});
      
	}
  
    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>>{

    	@Override
		protected List<Map<String, Object>> doInBackground(Void... params)  
    	{
    	    try {
				// One-second pause before onPostExecute, which runs on the main thread and starts
				// the next fetch.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
    		return result;
    	
    	}
         @Override
         protected void onPostExecute(List<Map<String, Object>> result) {

    	     // urlpage starts at 2, so a first run with pageid 3 builds a URL ending in
    	     // list_3_2.html.
    	     switch (pageid) {
    		    case 1:
    		    	baseurl="http://www.mm131.com/qingchun/list_1_"+urlpage+".html";
    			    break;
    		    case 2:
    		    	baseurl="http://www.mm131.com/xiaohua/list_2_"+urlpage+".html";
    		    	break;
    		    case 3:
    		    	baseurl="http://www.mm131.com/chemo/list_3_"+urlpage+".html";
    		    	break;
    		    
    		    case 4:
    		    	baseurl="http://www.mm131.com/qipao/list_4_"+urlpage+".html";   
    			    break;
    		    case 5:
    		    	baseurl="http://www.mm131.com/mingxing/list_5_"+urlpage+".html";
    			    break;
    		    case 6:
    		    	baseurl="http://www.mm131.com/xinggan/list_6_"+urlpage+".html";
    			    break;
    		 
    		 
    	     }
		       ThreadStart1();
		       // The worker reads the finished baseurl, so advancing urlpage afterwards does not
		       // change the page being fetched.
		       urlpage+=1;
		       // The new handler is set only after the worker has started; it must be in place
		       // before that worker finishes for its message to reach getHandler1.
		       handler=getHandler1();

            super.onPostExecute(result);
        }
    }
    
    private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>>{

    	@Override
		protected List<Map<String, Object>> doInBackground(Void... params)  
    	{
    	    try {
				// Waits half a second and then closes the refresh indicator; this task fetches
				// nothing.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			
			}
    		return result;
    	}
         @Override
         protected void onPostExecute(List<Map<String, Object>> result) {
    	     Log.i("DisplayDataTask", "===0000000000000000000000000");
    	      
    	     mPullRefreshListView.onRefreshComplete();
    	    
             super.onPostExecute(result);
         }
	}
    /**
     * Page number for the numbered listing URLs; GetDataTask uses it and then adds 1, so
     * successive runs request pages 2, 3, 4 and so on.
     */
    private int urlpage=2;

    private PullToRefreshListView mPullRefreshListView;
    private ArrayAdapter<String> mAdapter;
    private LinkedList<String> mListItems;
    private void initListview(){
    	// Built over the list data refers to when the first worker finishes, which is result1.
    	adapter = new MeiTuAdapter1(this,data);    	
    	ListView actualListView = mPullRefreshListView.getRefreshableView();    	
    	// Registers the inner ListView of the pull-to-refresh wrapper, not the wrapper itself.
    	registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {     

		    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		            ListView listView=(ListView) arg0;
		         
		                // Items are the maps getData stored in result1; "img" holds the picture
		                // address taken from a page and is handed to MeiTu_Display as its url
		                // extra.
		                Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(arg2);
		                String url=(String)map.get("img");		         
		                String title=(String)map.get("title");
		    		    Log.i("url-rtrt-page", "==="+url);
		    		    Intent intent=new Intent();   
		    		    intent.putExtra("url", url);

		    		  
		    		    intent.setClass(MeiTu_Content1.this, MeiTu_Display.class);    
		    		 
		    		    startActivity(intent);  
		    	   
		    }
		});	
    }
    public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
    private String http_get(String url) {
		// 设置httpClient的HttpGet请求
		String responseBody = "";

		int time = 0; // 尝试连接3次，超过3次则返回空值
		// Only an IOException is retried, up to three attempts with one-second pauses. Two
		// failures then success: time becomes 1, then 2, and the third attempt returns the page.
		// Three failures leave time at 3, print the trace and return the empty result.
		do
		{
			try
			{
				HttpClient httpClient = getHttpClient();

				HttpGet httpGet = new HttpGet(url);
				// 执行httpClient的HttpGet请求
				HttpResponse response = httpClient.execute(httpGet);
					/* 判断是否请求成功 */
				if (response.getStatusLine().getStatusCode() == 200)
				{
					byte[] bResult = EntityUtils.toByteArray(response.getEntity());
					if (bResult != null)
					{
						// The body is decoded as gb2312 whatever charset the server reports.
						responseBody = new String(bResult, "gb2312");
						return responseBody;
					}
				}
				// A non-200 status returns at once without another attempt.
				return responseBody;
			}
			catch (IOException e)
			{
				if (++time < 3) {
					try {
						Thread.sleep(1000); // 休息1秒钟
					} catch (InterruptedException e1) {
					}
				}
				else {
					e.printStackTrace();
				}
			}
		}while (time < 3);

		return responseBody;
			    }

			    /**
			     * A new client for every attempt, with a 6-second connect timeout and a 30-second
			     * read timeout.
			     */
			    private HttpClient getHttpClient()
			    {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);

				return new DefaultHttpClient(httpParams);
			    }


    /**
     * Category directory set by getData; GetDataTask overwrites it with a full numbered listing
     * URL.
     */
    String baseurl="http://img.m.duba.com/index.html";
   
    /**
     * Two passes. First, each div.content-page>a href, prefixed with the category base, goes into
     * result. Then each of those pages is fetched and the src of its first div.content-pic>a>img,
     * where it has one, goes into result1. Both lists are fields that only grow, so each call
     * appends to what earlier calls stored. "title" and "content" are always "".
     */
    private List<Map<String, Object>> getData(String url){ 
    	String title="";  
    	String img=""; 
    	String href="";  
      
        switch (pageid) {
	    case 1:
		    baseurl="http://www.mm131.com/qingchun/";
		    break;
	    case 2: 
	    	baseurl="http://www.mm131.com/xiaohua/";
	    	break;
	    case 3:
	    	baseurl="http://www.mm131.com/chemo/";
	    	break;
	    case 4:
	    	baseurl="http://www.mm131.com/qipao/";   
	    	break;
	    case 5:
	    	baseurl="http://www.mm131.com/mingxing/";
		    break;
	    case 6:
	    	baseurl="http://www.mm131.com/xinggan/";
		    break;
	 
	}
        
  
	    Log.i("url", "==yundao="+url);
		String htmlstring=http_get(url);
		doc = Jsoup.parse(htmlstring);
		String content_page="div.content-page>a";
		Elements wiki_items = doc.select(content_page);
		int num=0; 
		// Jsoup's select on an element also tests the element itself, so
		// wikiItem.select("a").first() is wikiItem for these anchors.
		for(Element wikiItem :wiki_items){     	
			num++;
			// The href is appended to baseurl as plain text, so it has to be relative to the
			// category directory.
			href=baseurl+wikiItem.select("a").first().attr("href");	
			Log.i("imageurl", "==="+href);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
		    map.put("img",href);	
		    map.put("content", img);	
		    result.add(map);
		   
		}  
		Map<String, Object> map = new HashMap<String, Object>();
	    int size=result.size();
	// Walks all of result, including links stored by earlier calls. A first call with 5 links
	// yields up to 5 images; a second call adding 5 more visits 10 pages and may append up to 10
	// more to result1.
	for(int i=0;i<size;i++){
         Log.i("size==", "=="+size);
          Map<String, Object> map1=result.get(i);
         Log.i("map1==", "=="+map1);
         String url1=(String)map1.get("img");
         Log.i("url1==", "=="+url1);
         // One blocking request per link, made in turn on the calling worker thread, so a listing
         // with many links takes that many round trips.
         html=http_get(url1);  
		 doc = Jsoup.parse(html);
	        // first() is null when a page has no such image or could not be read (""); that page
	        // is left out and the others are still shown.
	        Element timg=doc.select("div.content-pic>a>img").first();
	        if(timg==null)
	        	continue;
    
			String reallyurl=timg.attr("src");
			map = new HashMap<String, Object>();
			map.put("title", title);
		    map.put("img",reallyurl);	
		    map.put("content", img);	
		    result1.add(map);
		  
        } 	
		
		return result1; 

		}
    private void ThreadStart(){
    	
    	   pd=ProgressDialog.show(this, "芝麻开门", "拉干货来了…");
    	    pd.setCancelable(true);
    	new Thread(){    			
    		public void run(){
    			Message msg=new Message();
        	    try{
        	    
	        	    	data=getData(url);
	        	    	// what carries the image count, so 0 images still takes the success branch
	        	    	// and builds an empty list; only -1 from the catch reports failure.
	        	    	msg.what=data.size();
	        	    	
        	    	}catch(Exception e){
        	    		e.printStackTrace();
        	    		msg.what=-1;
        	    	}
        	    	handler.sendMessage(msg);
    		    }
            }.start();
    }
    private void ThreadStart1(){
   	new Thread(){    			
   		public void run(){
   			Message msg=new Message();
       	    try{     
       	    	Log.i("up lalalalllalalalal", "===99999");
       	    	// Fetches the numbered listing URL GetDataTask placed in baseurl; getData then
       	    	// resets baseurl to the category directory before resolving links.
       	    	data=getData(baseurl);
       	    	msg.what=data.size();
	        	    	
       	    	}catch(Exception e){
       	    		e.printStackTrace();
       	    		msg.what=-1;
       	    	}
       	    	handler.sendMessage(msg);
   		    }
           }.start();
   }
    private Handler getHandler() {
		return new Handler() {
	         public void handleMessage(Message msg) {
	        	 
		        pd.dismiss();
	    	    if (msg.what<0) {
	    	    	 Toast.makeText( MeiTu_Content1.this, "数据获取失败", Toast.LENGTH_SHORT).show();
	    	    }else {
	    	    	initListview();
	    	    }
	    	   
	       }};
	}
    private Handler getHandler1() {
		return new Handler() {
	         public void handleMessage(Message msg) {
	        	 
		        // Dismisses pd, the dialog opened in ThreadStart; these later fetches open no
		        // dialog of their own.
		        pd.dismiss();
	    	    if (msg.what<0) {
	    	    	 Toast.makeText( MeiTu_Content1.this, "数据获取失败", Toast.LENGTH_SHORT).show();
	    	    }else {
	    	    	// Tells the adapter the list changed and closes the pull-to-refresh indicator.
	    	    	adapter.notifyDataSetChanged();
	    	    	mPullRefreshListView.onRefreshComplete();
	    	    }
	    	   
	       }};
	}
	public void BackHandle(View v)
	{

		finish();
	}
/**
 * Opens MainActivity and finishes this list, so back from there does not return here.
 */
public void HomeHandle(View v)
	{
		Intent intent = new Intent();
		intent.setClass(MeiTu_Content1.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
