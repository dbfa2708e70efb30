/*
 * Shows one category of hairstyle entries, chosen by the "pageid" extra, in a pull-to-refresh
 * list. The first load runs ThreadStart on a worker thread, which calls getData to scrape the
 * "url" page into maps. The handler then adds those maps to "result" on the main thread and builds
 * the list. Each pull-up runs GetDataTask, which builds the next list address from pageid and
 * urlpage, switches "handler" to getHandler1 and loads that page through ThreadStart1. The worker
 * thread passes each page to the handler through the "data" field. Tapping an entry opens
 * FaXing_Content for it.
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

public class FaXing extends Activity
{
	/**
	 * Receives every worker thread's result on the main thread. The first pull-up replaces it with
	 * getHandler1, so all later loads append to the list instead of rebuilding it.
	 */
	Handler handler;
    
	/**
	 * Shown only by ThreadStart; both handlers call dismiss on it.
	 */
	private ProgressDialog pd;

 	private PullToRefreshListView mPullRefreshListView;
 	
 	private ArrayAdapter<String> mAdapter;
 	
 	ListView listview;
 	
    private Document doc;
    
    private MyAdapter adapter;

    /**
     * Address of the first list page, taken from the "url" extra.
     */
    private String url = "";
    
    private Matcher m;
    
    private String nextpageurl = "";
	
    private String lastpageurl = "";

	private String tmpurl = "";
    
	private String title = "";

	private LinkedList<String> mListItems; 
	
	/**
	 * Category number; 1 to 10 select a header and a next-page address, and it is passed on to the
	 * content screen.
	 */
	int pageid = 1;
	
	int displaypage;    
    
    int fenxicata = 1;
    
    int page = 2;
    
    Button Btn;
    
    /**
     * Carries the page just scraped from the worker thread to the handler; each load overwrites
     * it.
     */
    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();    
    
    /**
     * Every entry shown so far, in load order; only the handlers on the main thread append to it.
     */
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    
    
    
    String nextlisturl = "http://www.faxingw.cn/nvshengfaxing/3_2_0_showlist.html";
    
    /**
     * List page number for the next pull-up. It rises by one after each pull-up starts, so the
     * first pull-up requests page 2 and the second requests page 3.
     */
    private int urlpage = 2;
    
    @Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
  	{
      super.onCreate(savedInstanceState);
      setContentView(R.layout.faxingmain);
     
      Intent intent=getIntent();
      url = intent.getStringExtra("url");
      // Falls back to 1 when the extra is absent.
      pageid = intent.getIntExtra("pageid", 1);
      
      // Values outside 1 to 10 leave the header empty.
      switch(pageid)
      {
    	  case 1:
    		  title = "短发女生";
    		  break;
    	  case 2:
    		  title = "直发女生";
    		  break;
    	  case 3:
    		  title = "卷发女生";
    		  break;
    	  case 4:
    		  title = "可爱发型";
    		  break;
    	  case 5:
    		  title = "新娘发型";
    		  break;
    	  case 6:
    		  title = "烫发女生";
    		  break;
    	  case 7:
    		  title = "染发女生";
    		  break;
    	  case 8:
    		  title = "马尾女士";
    		  break;
    	  case 9:
    		  title = "长发女生";
    		  break;
    	  case 10:
    		  title = "韩流发型";
    		  break;
    	  default:
    		  break;
      }
      TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
      title2tv.setText(""+title);

     
      mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
   	  // The handler must exist before ThreadStart, because the worker thread sends its message to
   	  // whatever "handler" holds at that moment.
   	  handler = getHandler();  
      ThreadStart();
      
   	//Set a listener to be invoked when the list should be refreshed.
   	mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
  		{
  			@Override
  			public void onRefresh(PullToRefreshBase<ListView> refreshView)
  			{
  		    	// The current date and time, abbreviated, shown as the last refresh or load time.
  		    	String label = DateUtils.formatDateTime(FaXing.this, System.currentTimeMillis(), 
  		    			DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
  		    	
  		    	//下拉刷新
  		    	if(refreshView.isShownHeader())
  		    	{
  		    		//刷新时显示的文字
  		    		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
  		    		//下拉时显示的文字
  		    		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
  		    		//释放显示的提示文字
  		    		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
  		    		// Update the LastUpdatedLabel
  		    		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"+label);
  		    		// Do work to refresh the list here.	
  		    		new DisplayDataTask().execute();
  		    	}
  		    	//上拉加载
  		    	if(refreshView.isShownFooter())
  		    	{
  		    		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
  		    		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
  		    		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
  		    		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:"+label);
  		    		// Every pull-up starts a new task, and each task requests the next page
  		    		// number.
  		    		new GetDataTask().execute();
  		    	}
  			}
  		});
    }
    
    /**
     * The adapter wraps "result", to which the handlers append each loaded page on the main
     * thread. Later appends show up through notifyDataSetChanged alone.
     */
    private void initListview()
	{
		// The adapter gets the "result" list object itself, so appending to "result" changes what
		// the list shows.
		adapter = new MyAdapter(FaXing.this, result);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				ListView listView = (ListView) arg0;
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(arg2);
				String url = (String) map.get("url");
				String title = (String)map.get("title");
				Log.i("url--page", "===" + url);
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				// Passed on so that FaXing_Content receives the category.
				intent.putExtra("pageid", pageid);
				intent.setClass(FaXing.this, FaXing_Content.class);
				startActivity(intent);
			}
		});

	}
    
    /**
     * Downloads an image and decodes it on the calling thread. It returns null for a malformed
     * address, and also when the connection fails or the stream cannot be decoded.
     */
    public Bitmap returnBitMap(String url) 
    {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try 
        {
            myFileUrl = new URL(url);
        } 
        catch (MalformedURLException e) 
        {
            e.printStackTrace();
            return null;
        }
        try 
        {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * Makes up to 3 attempts and retries only on IOException, pausing 1 s between tries. Three
     * failures cost about 2 s of sleep and throw the last one. The body is decoded as gb2312.
     */
    private String http_get(String url) throws IOException
	{
		String result = "";
		int i = 0;
		while(i < 3)
		{
			try
			{
				HttpClient httpClient = getHttpClient();
					
				HttpGet httpGet = new HttpGet(url);
					
				HttpResponse httpResponse = httpClient.execute(httpGet);
					
				// A non-200 reply is not retried and returns an empty string; getData then parses
				// it and finds 0 entries.
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					byte[] bResult = EntityUtils.toByteArray(httpResponse.getEntity());
					if(bResult != null)
					{
						result = new String(bResult, "gb2312");
					}
				}
				// Any reply ends the loop, so only an IOException leads to another try.
				break;
			}
			catch (IOException e)
			{
				i++;
				if(i < 3)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e1)
					{
							
					}
				}
				else
				{
					// The third failure is passed to the caller. ThreadStart and ThreadStart1 turn
					// it into the failure code -1.
					throw e;
				}
			}
		}
			
		return result;
	}
	
	/**
	 * Each attempt gets a new client with a 6 s connect timeout and a 30 s read timeout.
	 */
	private HttpClient getHttpClient()
	{
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}
    
    /**
     * Returns this page's entries in a new list; the handler appends them to "result" on the main
     * thread. An empty page yields n = 0, not an error.
     */
    private List<Map<String, Object>> getData(String url) throws IOException
	{
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Log.i("url", "===" + url);
		String htmlstring = http_get(url);
		doc=Jsoup.parse(htmlstring); 
		// Each title heading holds the entry's link. The title count n sets the number of entries
		// on the page.
		Elements listtitles = doc.select("div.title2>div.title3>h1");
		int n = 0;
        // This only counts the headings, so n equals listtitles.size().
        for(@SuppressWarnings("unused") Element list : listtitles)
	    {
	    	n ++;
	    }
        Log.i("n", "===" + n);
        // Summaries and images are stored by their position in the document. Entry b pairs the
        // b-th title with the b-th summary and the b-th image, so the pairing depends on the three
        // selections matching in order.
        String strtitles[] = new String[n];
        String strcontents[] =  new String[n];
        String strurl[] =  new String[n];
        String pageurl[] =  new String[n];
		int i = 0;
		int j = 0;
		int k = 0;
		for(Element list : listtitles)
	    {
	        // The title text and the address both come from the first link inside the heading.
	        String listtitle = list.select("a").first().text();   
	        String link = list.select("a").first().attr("href");

	        strtitles[i] = listtitle;
	        // The href is added to the fixed category directory. A relative "x.html" therefore
	        // becomes that directory followed by "x.html".
	        pageurl[i] = "http://www.faxingw.cn/nvshengfaxing/"+link;
	        i++; 
	    }
		
		Elements listcontents = doc.select("div.ts-content");
		for(Element list : listcontents)
	    {
	        String acontent = list.select("a").first().text();   
	    
	        strcontents[j] = acontent;
	        j++; 
	    }
		
		Elements listimages = doc.select("div.imgshow");
		for(Element list : listimages)
	    {
	        // The image src is stored as written in the page, without resolving it.
	        String imageurl = list.select("a>img").first().attr("src");   
	    
	        strurl[k] = imageurl;
	        k++; 
	    }
		
		// Each map holds the keys "content", "url", "title" and "img", which the adapter and the
		// click listener read.
		for(int b=0; b < n; b++)
		{	
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("content", strcontents[b]);
			map.put("url", pageurl[b]);
			map.put("title", strtitles[b]);
			map.put("img", strurl[b]);
			rows.add(map);
		}
		return rows;
	}
    
    
  //开启线程：第一次显示数据
	private void ThreadStart()
	{
		// The dialog can be cancelled, but that only hides it. The thread keeps running and the
		// handler still runs when the page arrives.
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……"); 
		pd.setCancelable(true);
		final Thread thread = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					// The handler reads "data" after this message arrives.
					data=getData(url);
					// what carries this page's entry count, or -1 when anything in getData throws.
					msg.what = data.size();
				}
				catch (Exception e)
				{
					e.printStackTrace();
	                msg.what = -1;
				}
				// The message goes to the handler held at send time, which is getHandler's handler
				// until the first pull-up.
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	//开启线程：加载下一页数据
	private void ThreadStart1()
	{
		final Thread thread1 = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					Log.i("up lalalalllalalalal", "===99999");
					// nextlisturl was set by GetDataTask.onPostExecute just before this thread starts.
					data=getData(nextlisturl);
					msg.what = data.size();
				}
				catch (Exception e)
				{
					e.printStackTrace();
	                msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		};
		thread1.start();
	}
	
	//第一次显示数据
	private Handler getHandler()
    {
    	// Used for the first load. Builds the list, empty on a failure, so a pull-up can fill it.
    	return new Handler()
    	{
    		public void handleMessage(Message msg)
    		{
    			pd.dismiss();
    			if(msg.what < 0)
    			{
    				Toast.makeText(FaXing.this, "数据获取失败", Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
    				// Failed loads add nothing, but the list is still built, so a pull-up can fill
    				// it later.
    				result.addAll(data);
    			}
    			// This sets the list's adapter and click listener. It runs only for messages sent
    			// to this handler, which means the first load.
    			initListview();
    		}
    	};
    }
	
	/**
	 * Used for pull-up loads. Appends the page's entries to the shown list and ends the pull-up,
	 * also when the load failed.
	 */
	private Handler getHandler1()
    {
    	return new Handler()
    	{
    		public void handleMessage(Message msg)
    		{
    			pd.dismiss();
    			if(msg.what < 0)
    			{
    				Toast.makeText(FaXing.this, "数据获取失败", Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
    				result.addAll(data);
    				// Needed because "result" changed in place; without it the new rows do not
    				// appear.
    				adapter.notifyDataSetChanged();
    			}
    			// Ends the pull-up indicator whether or not the load worked.
    			mPullRefreshListView.onRefreshComplete();
    		}
    	};
    }
  //上拉加载
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>>
	{
		@Override
		protected  List<Map<String, Object>> doInBackground(Void... params)
		{
			// Simulates a background job.
			try
			{
				// Waits 1 s before the real fetch starts from onPostExecute. The returned list is
				// used only to pass to super.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{}
			return result;
		}

		@Override
		protected void onPostExecute( List<Map<String, Object>> result)
		{
			// The third number is the category's list as FaXing_Main pairs it: pageid minus 1 up to 5,
			// the pageid itself for 6 to 9, and list 5 for pageid 10. For example, pageid 1 with
			// urlpage 2 gives ".../2_2_0_showlist.html". Other pageid values keep the previous nextlisturl.
			switch(pageid)
			{
		    	case 1:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_0_showlist.html";
		    		break;
		    	case 2:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_1_showlist.html";
		    		break;
		    	case 3:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_2_showlist.html";
		    		break;
		    	case 4:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_3_showlist.html";
		    		break;
		    	case 5:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_4_showlist.html";
		    		break;
		    	case 6:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_6_showlist.html";
		    		break;
		    	case 7:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_7_showlist.html";
		    		break;
		    	case 8:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_8_showlist.html";
		    		break;
		    	case 9:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_9_showlist.html";
		    		break;
		    	case 10:
		    		nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage+"_2_5_showlist.html";
		    		break;
			}
		    // The handler has to be switched before ThreadStart1 so that the worker's message goes
		    // to the append handler.
		    handler = getHandler1();
			ThreadStart1();
		    // nextlisturl has already been built, so this increment only affects the next pull-up.
		    urlpage ++;
			super.onPostExecute(result);
		}	
	}
	
  //下拉显示
  	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>>
  	{
  		@Override
  		protected List<Map<String, Object>> doInBackground(Void... params)
  		{
  			// Simulates a background job.
  			try
  			{
  				// A pull-down fetches nothing; after 0.5 s onPostExecute just ends the refresh
  				// indicator.
  				Thread.sleep(500);
  			}
  			catch (InterruptedException e)
			{
			}
  			return result;
  		}

  		@Override
  		protected void onPostExecute(List<Map<String, Object>> result)
  		{
  			Log.i("DisplayDataTask", "===0000000000000000000000000");
  			mPullRefreshListView.onRefreshComplete();
  			super.onPostExecute(result);
  		}

  	}
  	
  	
  	/**
  	 * Takes a View so it can act as a click callback, and closes this screen.
  	 */
  	public void BackHandle(View v)
	{
		this.finish();
	}
	
	/**
	 * Opens MainActivity and closes this screen, so Back does not return here.
	 */
	public void HomeHandle(View v)
	{
		Intent intent = new Intent();
        intent.setClass(FaXing.this, MainActivity.class);
        startActivity(intent);
        finish();
	}

}
