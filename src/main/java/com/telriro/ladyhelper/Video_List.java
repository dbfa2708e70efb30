/*
 * Shows a pull-to-refresh list of videos for one category, chosen by the pageid and url extras.
 * onCreate starts a worker thread that downloads the url page and parses its items with Jsoup into
 * maps in the shared result list. The worker then posts the row count, or -1 on failure, to
 * handler on the main thread, which binds the list through initListview; tapping a row opens
 * ShiPing_Face. handler must be set before the worker starts. When GetDataTask runs, it builds the
 * next page address from pageid and urlpage, fetches that page into the same list, and switches
 * handler to one that only refreshes the adapter.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class Video_List extends Activity {
	
	ListView listview;
	Button Btn;
	private ProgressDialog pd;
	private Document doc;
	private Matcher m;
	/**
	 * Address fetched at start, taken from the url extra; it is null if the extra is absent.
	 */
	private String url = "";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	private String title = "";
	/**
	 * Category number from the pageid extra, default 1. It picks the heading in onCreate and the
	 * next-page suffix in GetDataTask, and is passed unchanged to ShiPing_Face.
	 */
	int pageid = 1;
	int fenxicata = 1;
	int page = 2;
	
	/**
	 * data and result end up as one list. getData appends to result and returns it, and the
	 * workers assign that to data, so the adapter built on data also sees rows added by later
	 * fetches.
	 */
	List<Map<String,Object>> data= new ArrayList<Map<String,Object>>(); 
	List<Map<String,Object>> result= new ArrayList<Map<String,Object>>(); 
	Handler handler;
	
	private LinkedList<String> mListItems;
	private  PullToRefreshListView mPullRefreshListView;
	private ArrayAdapter<String> mAdapter;
	private VideoAdapter adapter;//适配器
	/**
	 * Address fetched by ThreadStart1; GetDataTask replaces it for pageid 1 to 10 before each such
	 * fetch.
	 */
	String nextlisturl = "http://www.faxingw.cn/nvshengfaxing/3_2_0_showlist.html";
	/**
	 * Page number that GetDataTask puts into nextlisturl. It starts at 2 and rises by one after each
	 * use.
	 */
	private int urlpage = 2;
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxingmain);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		pageid = intent.getIntExtra("pageid", 1);
		// pageid 1 to 11 each pick a heading; any other value leaves title empty, so the header
		// shows blank text.
		switch (pageid) {
		case 1:
			title = "脸部视频";
			break;
		case 2:
			title = "眼部视频";
			
			break;
		case 3:
			title = "唇部视频";
			break;
		case 4:
			title = "甲部视频";
			break;
		case 5:
			title = "初学者";
			break;
		case 6:
			title = "达人";
			break;
		case 7:
			title = "专家";
			break;
		case 8:
			title = "日常";
			break;
		case 9:
			title = "约会";
			break;
		case 10:
			title = "聚会";
			break;
		case 11:
			title = "面试";
			break;
		default:
			break;
		}
		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
		title2tv.setText("" + title);
		mPullRefreshListView = (PullToRefreshListView)this.findViewById(R.id.htmllistshow);
		// The worker sends to handler, so it is assigned before the worker starts. Handler()
		// binds to the main looper here because onCreate runs on the main thread.
		handler = getHandler();
		// Shows the progress dialog and starts the first fetch; the list is bound later, when the
		// handler receives the result.
		ThreadStart();
		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Current date and time in abbreviated form, shown as the last-updated text under
				// the pull indicator.
				String label = DateUtils.formatDateTime(
						Video_List.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The header and footer branches differ only in the labels they set; both run
				// DisplayDataTask.
				if (refreshView.isShownHeader()) {
					// 显示正在刷新提示
					mPullRefreshListView.getLoadingLayoutProxy()
							.setRefreshingLabel("正在刷新");
					mPullRefreshListView.getLoadingLayoutProxy()
							.setPullLabel("下拉刷新");
					mPullRefreshListView.getLoadingLayoutProxy()
							.setReleaseLabel("释放开始刷新");
					// 更新下拉刷新的时间
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel("最后更新时间:" + label);
					DisplayDataTask task = new DisplayDataTask();
					task.execute();
				}
				if (refreshView.isShownFooter()) {
					// 显示正在加载提示
					mPullRefreshListView.getLoadingLayoutProxy()
							.setRefreshingLabel("正在加载");
					mPullRefreshListView.getLoadingLayoutProxy()
							.setPullLabel("上拉加载更多");
					mPullRefreshListView.getLoadingLayoutProxy()
							.setReleaseLabel("释放开始加载");
					// 更新最后加载时间
					mPullRefreshListView.getLoadingLayoutProxy()
							.setLastUpdatedLabel("最后加载时间:" + label);
					DisplayDataTask task = new DisplayDataTask();
					task
							.execute();
				}
			}});
	}


	//listview数据的初始化
		private void initListview() {
			// Runs on the main thread from getHandler's handleMessage after the first fetch
			// reports a non-negative count. The adapter wraps data itself, so later appends need
			// only notifyDataSetChanged.
			adapter = new VideoAdapter(Video_List.this, data);
			ListView actualListView = mPullRefreshListView.getRefreshableView();
			registerForContextMenu(actualListView); // 为listview注册上下文菜单
			actualListView.setAdapter(adapter);
			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // listview的点击事件
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							ListView listv = (ListView) parent;
							@SuppressWarnings("unchecked")
							Map<String, Object> item = (Map<String, Object>) listv
									.getItemAtPosition(position);
							// listurl and title are keys of the row map that getData built.
							String url = (String) item.get("listurl");
							String title = (String) item.get("title");
							Log.i("url--page", "===" + url);
							Intent intent = new Intent();
							intent.putExtra("url", url);
							intent.putExtra("title", title);
							intent.putExtra("pageid", pageid);
							intent.setClass(Video_List.this,
									ShiPing_Face.class);
							startActivity(intent);
						}
					});
		}
		
		
		
		/**
		 * Downloads an image synchronously and decodes it, returning null when the connection or
		 * the decoding fails. It does network I/O, so it must run off the main thread.
		 */
		public Bitmap returnBitMap(String url) {
			URL myFileUrl = null;
			Bitmap bitmap = null;
			try {
				myFileUrl = new URL(url);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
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
		/**
		 * Returns the body for a 200 reply and an empty string for any other status, which is not
		 * retried. Only IOExceptions lead to another attempt, and each attempt uses a new client.
		 * An empty string parses to a document with no items, so getData then adds no rows.
		 */
		private String http_get(String urlstr) throws IOException {

			HttpClient httpclient = null;
			HttpGet httpget = null;
			HttpResponse response = null;
			HttpEntity entity = null;
			int count = 0;
			byte[] bResult = null;
			String strResult = "";
			// 失败时最多尝试3次，每次间隔1秒
			while (true) {
				try {
					httpclient = getHttpClient();
					httpget = new HttpGet(urlstr);
					response = httpclient.execute(httpget);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						entity = response.getEntity();
						bResult = EntityUtils.toByteArray(entity);
						if (bResult != null) {
							// The bytes are decoded as UTF-8 whatever charset the server declares.
							strResult = new String(bResult, "utf-8"); // 返回的数据
						}
					}
					break;
				} catch (IOException e) {
					// Example: three IOExceptions give a sleep after the first and the second,
					// about 2 s in total, and then the third is thrown.
					count++;
					if (count < 3) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
						}
					} else {
						throw e;
					}
				}
			}
			return strResult;
		}
		/**
		 * Allows 6 s to connect and 30 s between reads of the reply.
		 */
		private HttpClient getHttpClient() {
			int mTimeOut = 6000;
			int mReadTimeOut = 30 * 1000;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, mTimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, mReadTimeOut);
			return new DefaultHttpClient(httpParameters);
		}
	/**
	 * Runs on a worker thread. Each li under the list div becomes a map with the keys img, title,
	 * listurl and content, where content is always empty; href and src are made absolute with
	 * fixed prefixes. If an item lacks any of the three selected parts, first() returns null and
	 * the call throws, which the worker reports as -1.
	 */
	private List<Map<String, Object>> getData(String urlstr) throws IOException {
		Log.i("url00000", "===" + urlstr);
		String content = "";
		String htmlstring = http_get(urlstr);
		doc = Jsoup.parse(htmlstring);
		Elements listtitles = doc
				.select("div#pro_video_list>ul>li");
		for (Element list : listtitles) {

			String listurl = "http://www.maybellinechina.com" + list.select("a.pro_v_poster").first().attr("href");
			Log.i("listurl", "===" + listurl);
			String imgurl = "http://www.maybellinechina.com/be-beautiful/CataLog/Products/" + list.select("a.pro_v_poster>img").first().attr("src");
			String title = list.select("div.pro_v_link>span>strong").first().text();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", imgurl);  
            map.put("title", title);  
            map.put("listurl", listurl);  
            map.put("content", content); 
            result.add(map);
		}
		return result;
	}
	/**
	 * Only delays. The background step sleeps 500 ms and returns result untouched, and
	 * onPostExecute ends the pull-refresh state on the main thread, so a pull refetches nothing.
	 */
	private class DisplayDataTask extends
	AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> loaded) {
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(loaded);
		}
	}
	
	/**
	 * msg.what carries the row count, or -1 when getData throws. A fetch that parses no rows sends
	 * 0, which the handler still treats as success and binds an empty list.
	 */
	private void ThreadStart() {
		// Cancelable, so back hides the dialog; the worker keeps running and the handler dismisses
		// the dialog again when the message arrives.
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
		pd.setCancelable(true);
		new Thread() {
			Message msg = new Message();

			public void run() {
				try {
					
					data = getData(url);
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				// The handler field is read at send time, so the message goes to whichever Handler
				// the field holds when the fetch finishes.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Same as ThreadStart but without a progress dialog; GetDataTask swaps in getHandler1 right
	 * after starting it.
	 */
	private void ThreadStart1() {
		new Thread() {
			Message msg = new Message();

			public void run() {
				try {
					Log.i("up lalalalllalalalal", "===99999");
					// Fetches nextlisturl as GetDataTask last set it. Rows append to the same list.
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
	
	/**
	 * Dismisses the dialog from ThreadStart in both cases; any non-negative count, zero included,
	 * builds the list.
	 */
	private Handler getHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(Video_List.this, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					initListview();
				}
			}
		};
	}
	
	/**
	 * For later fetches: it refreshes the adapter created by initListview instead of rebuilding
	 * the list, and ends the pull state.
	 */
	private Handler getHandler1() {
		return new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(Video_List.this, "数据获取失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					adapter.notifyDataSetChanged();// 通知适配器数据以修改，更新listview
					mPullRefreshListView.onRefreshComplete();
				}
			}
		};
	}
	
	/**
	 * Finishes this activity.
	 */
	public void BackHandle(View v) {
		
		finish();

	}

	/**
	 * Opens MainActivity and finishes this one, so this list is not kept under it.
	 */
	public void HomeHandle(View v) {

		Intent intent = new Intent();
		intent.setClass(Video_List.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Waits 1 s off the main thread. Then, on the main thread, it sets nextlisturl from pageid and
	 * the current urlpage, starts ThreadStart1 and advances urlpage for the next run.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String,Object>>> {

		@Override
		protected List<Map<String,Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String,Object>> result) {
			// Example: pageid 3 with urlpage 2 gives ".../nvshengfaxing/2_2_2_showlist.html".
			// pageid 11 falls to default and keeps the previous nextlisturl.
			switch (pageid) {
			case 1:
				
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_0_showlist.html";
				break;
			case 2:
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_1_showlist.html";
				break;
			case 3:
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_2_showlist.html";
				break;
			case 4:
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_3_showlist.html";
				break;
			case 5:
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_4_showlist.html";
				break;
			case 6:
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_5_showlist.html";
				break;
			case 7:
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_6_showlist.html";
				break;
			case 8:
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_7_showlist.html";
				break;
			case 9:
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_8_showlist.html";
				break;
			case 10:
				nextlisturl = "http://www.faxingw.cn/nvshengfaxing/"+urlpage +"_2_9_showlist.html";
				break;
			default:
				break;
			}
			ThreadStart1();
			// urlpage is incremented after nextlisturl was built with it, so successive runs
			// request page 2, then 3, and so on.
			urlpage++;
			// The worker reads handler only when it sends, so its message reaches this
			// adapter-refreshing handler rather than the one that calls initListview.
			handler = getHandler1();
			super.onPostExecute(result);
			
		}
	}
}
