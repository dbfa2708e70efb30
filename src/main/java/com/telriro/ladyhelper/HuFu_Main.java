/*
 * Lists skincare articles scraped from a paged web listing in a pull-to-refresh list, and opens
 * ShiShang_Content for a tapped row. onCreate installs getHandler and starts a worker thread,
 * which downloads the first page with http_get, parses it with Jsoup in getData and posts the row
 * count. The handler then copies the rows into result and builds the adapter. Pulling up runs
 * GetDataTask, which swaps in getHandler1 and fetches the next numbered page into the same list.
 * Pulling down only ends the refresh after a short pause.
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

public class HuFu_Main extends Activity {
	private ProgressDialog pd;
	private Document doc;
	private Matcher m;
	ListView listview;
	/**
	 * ThreadStart fetches this first page; pull-ups use nextlisturl instead.
	 */
	private String url = "http://www.trends.com.cn/beauty/skincare/index_1.shtml";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
    /**
     * Passed to ShiShang_Content with every tap; nothing in this class changes it from 1.
     */
    int pageid = 1;
    int fenxicata = 1;
    int page = 2;
	/**
	 * A worker thread writes this field, and the handler its message reaches reads it on the main
	 * thread. The message send orders the two.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	Handler handler;
	/**
	 * This is the adapter's backing list. Rows are only ever appended to it, on the main thread.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	private PullToRefreshListView mPullRefreshListView;
	private ArrayAdapter<String> mAdapter;
	private LinkedList<String> mListItems;
	int displaypage;
	String nextlisturl = "http://www.trends.com.cn/beauty/skincare/index_2.shtml";
	private CaiZhuangAdapter adapter;
	Button Btn;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxingmain);
		 TextView textview = (TextView)findViewById(R.id.webhtmltitle);
		   textview.setText("美丽肌肤");   
		   mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
                // The worker posts its result to the handler field, so it is set before the start.
                handler = getHandler();	
				ThreadStart();
                
                mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
        			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        				 // label is the current date and time, shown as the last-update text for
        				 // either pull direction.
        				 String label = DateUtils.formatDateTime(HuFu_Main.this, System.currentTimeMillis(),  
        	                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE  
        	                                | DateUtils.FORMAT_ABBREV_ALL);
        				 
        				 // On a pull-down, DisplayDataTask fetches nothing, so the list content
        				 // stays the same.
        				 if (refreshView.isShownHeader())         
        				 {  
        					 mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");  
        					 mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");  
        					 mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");  
        					 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"+label);
        					 new DisplayDataTask().execute();
        				 } 
       				 // On a pull-up, GetDataTask starts the fetch of the next page.
       				 if (refreshView.isShownFooter())         
      				 {  
      					 mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");  
      					 mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");  
      					 mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");  
      					 mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:"+label);
      					 new GetDataTask().execute();
       				}
        			}			
        		});

	}

	private void initListview() { 	     
		// Each call makes a new adapter over result. Later pages appear through
		// notifyDataSetChanged on the adapter made here.
		adapter = new CaiZhuangAdapter(this,result);
		 ListView actualListView = mPullRefreshListView.getRefreshableView();
		 registerForContextMenu(actualListView); 
		 actualListView.setAdapter(adapter);  
		 actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {                 
			 public void onItemClick(AdapterView<?> parent, View view,
					 int position, long id) {
				 ListView listView = (ListView) parent;                 
				 // Rows are the maps built in getData, so url and title hold the href and text of
				 // the article's heading anchor.
				 Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);                 
				 String tmpUrl = (String) map.get("url");
				 String tmpTitle = (String) map.get("title");
				 Log.i("url--page", "===" + tmpUrl);
				 Intent intent = new Intent();
					intent.putExtra("url", tmpUrl);
					intent.putExtra("title", tmpTitle);
					intent.putExtra("pageid", pageid);
					intent.setClass(HuFu_Main.this,ShiShang_Content.class);
					startActivity(intent);  
			 } 
		 }); 
	} 
   
	
	/**
	 * Downloads and decodes an image on the calling thread. It returns null for a malformed url,
	 * after an I/O error, or when BitmapFactory cannot decode the stream.
	 */
	public Bitmap returnBitMap(String url){  
		URL myFileUrl = null;  
		Bitmap bitmap = null;  
		try {  
			myFileUrl = new URL(url);  
		} catch (MalformedURLException e) {  
			e.printStackTrace();  
			return null;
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
   

  // retries up to three times on I/O errors, then throws the last; any other response ends the loop
  private String http_get(String url) throws IOException {  
      String result = "";  
      HttpGet httpRequest = null;    
      int time = 0;  
      while (true) {  
          try {  
              HttpClient client = getHttpClient();  
              httpRequest = new HttpGet(url);  
              HttpResponse httpResponse = client.execute(httpRequest);  
              // Any status other than 200 leaves result as "". getData turns that into zero rows,
              // which is reported as a count of 0, not as a failure.
              if (httpResponse.getStatusLine().getStatusCode() == 200) {  
                  byte[] bResult = EntityUtils.toByteArray(httpResponse.getEntity());  
                  if (bResult != null) {  
                      result = new String(bResult, "utf-8");  
                      break;  
                  }  
              }  
              break;  
          } catch (IOException e) {  
              // Waits one second between attempts. Three I/O failures in a row cost about 2 s
              // of sleeping before giving up.
              time++;  
              if (time < 3) {  
                  try {  
                      Thread.sleep(1000);  
                  } catch (InterruptedException e1) {  
                  }  
                  continue;  
              }  
              throw e;  
          }  
      }  
      return result;  
  }  
     
  /**
   * Builds a new client for each attempt, with 6 s to connect and 30 s allowed between reads.
   */
  private HttpClient getHttpClient() {  
      HttpParams httpParameters = new BasicHttpParams();  
      HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);  
      HttpConnectionParams.setSoTimeout(httpParameters, 30000);  
      return new DefaultHttpClient(httpParameters);  
  }  
  
	/**
	 * Returns the parsed rows in a new list. The handlers append them on the main thread to result,
	 * the list the adapter was given.
	 */
	private List<Map<String, Object>> getData(String url) throws IOException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Log.i("url", "===" + url);
		String htmlstring = http_get(url);
		doc = Jsoup.parse(htmlstring);	
		Elements   listtitles = doc.select("div.mst_fs_cont");
		// The first pass only counts the blocks so the four arrays can be sized. n is also the
		// number of rows returned.
		int n=0;
		for (Element item : listtitles) {
			  n++;
		}
		Log.i("n", "===" + n);
		String[] strtitles = new String[n];
		String[] strcontents = new String[n];
		String[] strurl = new String[n];
		String[] pageurl = new String[n];
		int i=0;
		for (Element item : listtitles) {
			// Title and link come from the first h3.font20 anchor in the block; "" when it has none.
			String listtitle = item.select("h3.font20>a").eq(0).text();
			String link = item.select("h3.font20>a").eq(0).attr("href");
			strtitles[i]=listtitle; 
			pageurl[i] = link;
			String acontent = item.select("p").eq(0).text(); 
			strcontents[i] = acontent;
		    i++;
		}
		
		// Images are selected separately and paired with articles by position. Any article past
		// the last image keeps a null "img", and images past the last article are left out.
		Elements   listimages = doc.select("div.mst_fs_pic.pic");
		int j=0;
		for (Element item1 : listimages) {
			if (j == n) {
				break;
			}
			// first() returns null for a picture block without an a>img. The resulting exception
			// ends getData, and the worker then reports -1.
			String imageurl = item1.select("a>img").first().attr("src");
			strurl[j]=imageurl;
			j++;
		}
		// Each row gets the keys content, url, title and img; the click listener reads url and
		// title.
		for (int m= 0; m < n; m++) {
			Map<String, Object> map = new HashMap<String, Object>(); 
			map.put("content", strcontents[m]);
			map.put("url", pageurl[m]);
			map.put("title", strtitles[m]);
			map.put("img", strurl[m]);
			rows.add(map);
		}
		return rows;
	}
	// 设置操作数据线程 
	private void ThreadStart() {
		// The dialog is cancelable, so a back press hides it while the worker keeps running.
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
		pd.setCancelable(true);
		new Thread() {
			public void run() {
				Message msg = new Message();
				
				try {
					data = getData(url);
					// what carries this page's row count. The handlers only test for a negative
					// value, which marks failure.
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				// The message goes to whichever Handler the handler field holds at this moment.
				handler.sendMessage(msg);
			}
		}.start();
	} 
	// 设置操作数据线程 
		private void ThreadStart1() {	
			// No progress dialog is shown here; the pull-to-refresh footer shows the loading state
			// instead.
			new Thread() {
				public void run() {
					Message msg = new Message();
					
					try {
						Log.i("up lalalalllalalalal","===99999");
						// GetDataTask set nextlisturl just before this thread started.
						data = getData(nextlisturl);
						msg.what = data.size();
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}.start();
		} 

	// 操作数据需要handler 
	private Handler getHandler() {
		return new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				// Dismisses the dialog from ThreadStart, the only one this activity creates.
				pd.dismiss();
				if (msg.what < 0) {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(HuFu_Main.this, "数据获取失败", 0).show();
				} else {
					result.addAll(data);
				}
				// Built after a failure too, so that a pull-up can still fill it.
				initListview();
			}
		};
	}
	
	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {  
         
        @Override  

        protected List<Map<String, Object>> doInBackground(Void... params) { 			  
          
             try {  
                 // A half-second pause keeps the refresh header visible before onRefreshComplete.
                 // result comes back unchanged and is not used.
                 Thread.sleep(500);  
            } catch (InterruptedException e) {} 
                 
            return result;  
        }   
         
        @Override  
				protected void onPostExecute(List<Map<String, Object>> resultData) {
					Log.i("DisplayDataTask", "===0000000000000000000000000");
					mPullRefreshListView.onRefreshComplete();
					super.onPostExecute(resultData);
				}  
    }	
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {  
        @Override  

        protected List<Map<String, Object>> doInBackground(Void... params) { 
			  
          
             try {  
                 // A one-second pause before the next-page fetch starts.
                 Thread.sleep(1000);  
            } catch (InterruptedException e) {} 
                 
            return result;  
        } 
        
        @Override  

				protected void onPostExecute(List<Map<String, Object>> resultData) {
					  		
					// urlpage starts at 2, so the first pull-up loads index_2 and the next loads
					// index_3. The initial nextlisturl is always overwritten before ThreadStart1 runs.
					nextlisturl = "http://www.trends.com.cn/beauty/skincare/index_"+urlpage+".shtml";
					// Swapped in before the worker starts, so its result reaches this handler,
					// which appends instead of rebuilding the list.
					handler = getHandler1();	
					ThreadStart1();
					// urlpage advances as soon as the fetch starts, so a page that fails is not
					// asked for again. The next pull-up requests the following page.
					++urlpage;
					super.onPostExecute(resultData);
				}
    }
	private int urlpage = 2;
	private Handler getHandler1() {
		return new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				// On failure, the rows already shown stay as they are.
				if (msg.what < 0) {
					Toast.makeText(HuFu_Main.this, "数据获取失败", 0).show();
				} else {
					// The new rows join the list passed to the adapter, so a notify is enough.
					result.addAll(data);
					adapter.notifyDataSetChanged();
				}
				// Ends the pull-up whether or not the page came.
	    		mPullRefreshListView.onRefreshComplete();
			}
		};
	}
	/**
	 * Closes this screen and returns to whatever started it.
	 */
	public void BackHandle(View v){
		finish();
	}
	/**
	 * Starts MainActivity and finishes this activity, so it is no longer on the back stack.
	 */
	public void HomeHandle(View v){
		Intent intent = new Intent();
		intent.setClass(HuFu_Main.this,MainActivity.class);
		startActivity(intent); 
		finish();
	}
}
