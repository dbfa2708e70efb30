/*
 * Lists the images of a paged photo set in a pull-to-refresh list. onCreate reads url, title and
 * pageid from the intent, and ThreadStart runs getData on a worker thread. getData parses the
 * pager of the first page and builds page URLs from the base chosen by pageid. It then fetches
 * each of those pages and keeps its first image source. The worker reports the list size, or -1,
 * to a main-thread Handler, which builds the adapter over data. Tapping a row opens MeiTu_Display
 * with that image address, and pull gestures in either direction run DisplayDataTask, which only
 * pauses and then closes the refresh indicator.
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

public class QuTu_Content1 extends Activity {

	private PullToRefreshListView mPullRefreshListView;
	private ArrayAdapter<String> mAdapter;
	Handler handler;
	private ProgressDialog pd;

	ListView listview;

	private Document doc;
	private Matcher m;
	private String url = "";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	private String title = "";
	private String html = "";

	Button Btn;

	int pageid = 1;
	int fenxicata = 1;
	int page = 2;

	private LinkedList<String> mListItems;
	
	private MeiTuAdapter1 adapter;
	int displaypage;

	/**
	 * Backing list of the adapter; ThreadStart replaces it with the list getData returns, which is
	 * result1 itself.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Page URLs gathered by getData's first pass; never cleared, so another getData call appends
	 * to it and walks the earlier entries again.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	/**
	 * Image sources found on those pages; also never cleared between getData calls.
	 */
	List<Map<String, Object>> result1 = new ArrayList<Map<String, Object>>();

	/**
	 * Page number for GetDataTask's pageid 4 list address; starts at 2 and grows by one per run.
	 */
	private int urlpage = 2;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.faxingmain);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		pageid = intent.getIntExtra("pageid", 1);

		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);

		title2tv.setText("" + title);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);

		handler = getHandler();
		ThreadStart();


		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Current time, shown abbreviated with date and time as the last-update
						// label.
						String label = DateUtils.formatDateTime(
								QuTu_Content1.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						if (refreshView.isShownHeader()) {
							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始刷新");
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后更新时间:" + label);

							// Pulling down only runs the delayed refresh-complete task; no data is
							// fetched.
							new DisplayDataTask().execute();
						}

						if (refreshView.isShownFooter()) {

							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始加载");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后加载时间:" + label);

							// Pulling up does the same as pulling down; only the labels differ.
							new DisplayDataTask().execute();

						}

					}

				});

	}

	private void initListview() {

		adapter = new MeiTuAdapter1(QuTu_Content1.this, data);

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(actualListView);

		actualListView.setAdapter(adapter);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ListView listView = (ListView) parent;

				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) listView
						.getItemAtPosition(position);
				// Here img holds an image source collected by getData's second pass, and it is
				// passed on as url.
				String url = (String) map.get("img");
				String title = (String) map.get("title");

				Log.i("url-rtrt-page", "===" + url);

				Intent intents = new Intent();
				intents.putExtra("url", url);
				intents.setClass(QuTu_Content1.this, MeiTu_Display.class);
				startActivity(intents);
				
			}

		});
	}

	/**
	 * Opens the address and decodes the stream; returns null when an IOException occurs or the
	 * stream is not a decodable image.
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
	 * Makes up to three attempts: each IOException bumps retry and sleeps one second while retry <
	 * 3, so the third failure prints the trace and returns "". A non-200 status or a null body
	 * returns "" at once without retrying.
	 */
	private String http_get(String url) {
		String str = "";
		int retry = 0;
		while (true) {
			try {
				HttpClient httpClient = getHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() != 200)
					return str;
				byte[] bResult = EntityUtils.toByteArray(httpResponse
						.getEntity());
				if (bResult == null)
					return str;
				str = new String(bResult, "gb2312");
				return str;
			} catch (IOException e) {
				retry++;
				if (retry < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {

					e.printStackTrace();
				}
			}
			if (retry < 3)
				continue;
			return str;
		}
	}

	private HttpClient getHttpClient() {
		// Connection timeout 6 s and read timeout 30 s; a timeout surfaces as an IOException and
		// counts as a failed attempt in http_get.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}
	
	String baseurl = "http://img.m.duba.com/index.html";
	
	
	
	private List<Map<String, Object>> getData(String url) {		
		
		// pageid picks the base that pager hrefs are appended to; any other value leaves baseurl
		// as it was.
		switch (pageid) {

		case 1:

			baseurl = "http://www.mm131.com/qingchun/";

			break;
		case 2:

			baseurl = "http://www.mm131.com/xiaohua/";


			break;

		case 3:

			baseurl = "http://www.mm131.com/chemo/";

			break;
		case 4:

			baseurl = "http://www.27270.com/qita/mengtu/2015/";


			break;

		case 5:

			baseurl = "http://www.mm131.com/mingxing/";



			break;

		case 6:

			baseurl = "http://www.mm131.com/xinggan/";


			break;
		}
		String title = "";

		String link = "";

		String imageurl = "";

		Log.i("url", "==yundao=" + url);

		String htmlstring = http_get(url);

		doc = Jsoup.parse(htmlstring);

		// Removes li#pl, li#nl and up to two li.thisclass items from the pager so they are left
		// out of the page list built below.
		Element first = doc.select("div.pages>ul>li#pl").first();
		if (first != null) {
			first.remove();
		}

		Element firstt = doc.select("div.pages>ul>li#nl").first();
		if (firstt != null) {
			firstt.remove();
		}

		Element second = doc.select("div.pages>ul>li.thisclass").first();
		if (second != null) {
			second.remove();
		}

		Element third = doc.select("div.pages>ul>li.thisclass").first();
		if (third != null) {

			third.remove();

		}

		Elements listtitles = doc.select("div.pages>ul>li");

		Log.i("listtitles", "==yundao=" + listtitles);

		int size = 0;

		int i = 0;

		for (Element listtitle : listtitles) {

			// The first remaining pager item is skipped. Each later href is appended to the base,
			// e.g. href "2.html" gives baseurl + "2.html".
			if (i != 0) {

				imageurl = baseurl + listtitle.select("a").first().attr("href");

				
				Log.i("imageurl", "===" + imageurl);
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", title);
				map.put("img", imageurl);
				map.put("content", link);

				result.add(map);

			}

			i++;

		}


		Map<String, Object> map2 = new HashMap<String, Object>();
		Map<String, Object> map1;

		// size covers every entry in result, including entries added by earlier calls.
		size = result.size();

		// Second pass: open each collected page and keep the first image source under div.re>p>a.
		// A page without that image, or that could not be read (""), is left out.
		for (int t = 0; t < size; t++) {

			Log.i("size==", "==" + size);

			map1 = result.get(t);


			Log.i("map1==", "==" + map1);

			String url1 = (String) map1.get("img");

			Log.i("url1==", "==" + url1);

			// The html field is overwritten for each page and keeps only the last one.
			html = http_get(url1);

			doc = Jsoup.parse(html);

			Element timg = doc.select("div.re>p>a>img").first();
			if (timg == null)
				continue;
			String reallyurl = timg.attr("src");

			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
			map.put("img", reallyurl);
			map.put("content", link);
			result1.add(map);

		}

		// Returns the shared result1 field, not a new list, so data and result1 become the same
		// object.
		return result1;
	}

	private void ThreadStart() {
		pd = ProgressDialog.show(this, "芝麻开门", "拉干货来了…");

		pd.setCancelable(true);

		new Thread() {
			public void run() {
				Message msg = new Message();

				try {

					data = getData(url);

					// what carries the image count, so 0 still counts as success and builds an
					// empty list.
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
	 * Same flow as ThreadStart, but loads from baseurl and shows no dialog; the handler still
	 * dismisses pd from ThreadStart.
	 */
	private void ThreadStart1() {
		
		new Thread() {
			public void run() {
				Message msg = new Message();

				try {

					Log.i("up lalalalllalalalal", "===99999");
					data = getData(baseurl);

					msg.what = data.size();

				} catch (Exception e) {

					e.printStackTrace();

					msg.what = -1;
				}


				handler.sendMessage(msg);
			}

		}.start();

	}

	private Handler getHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {

				// The dialog is closed on both outcomes before the result is checked.
				pd.dismiss();

				if (msg.what < 0) {
					Toast.makeText(QuTu_Content1.this, "网络异常或图片地址已转移，抱歉。",
							Toast.LENGTH_SHORT).show();
				} else {
					// The adapter is created only here, after the first load; getHandler1 calls
					// notifyDataSetChanged on it and needs this to have run.
					initListview();

				}

			};
		};
	}

	/**
	 * Handler for later loads: it refreshes the existing adapter and ends the pull indicator
	 * instead of building a new list.
	 */
	private Handler getHandler1() {
		return new Handler() {
			public void handleMessage(Message msg) {

				pd.dismiss();

				if (msg.what < 0) {
					Toast.makeText(QuTu_Content1.this, "网络异常或图片地址已转移，抱歉。",
							Toast.LENGTH_SHORT).show();
				} else {
					
					adapter.notifyDataSetChanged();
					
					mPullRefreshListView.onRefreshComplete();
					
				}

			};
		};
	}
	
	/**
	 * Waits half a second off the main thread, then ends the pull indicator; it returns result but
	 * changes neither the list nor the adapter.
	 */
	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			
			
			try {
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
	 * Waits one second, then on the main thread sets up and starts the next load.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
		
			

			switch (pageid) {

		

			case 4:

				// For pageid 4 only, the next load uses a list page numbered by urlpage, e.g. 2 on
				// the first run and 3 on the next; other pageids keep the baseurl that getData
				// last set.
				baseurl = "http://www.mm131.com/qipao/list_4_" + urlpage
						+ ".html";

				
				break;

			}

			ThreadStart1();

			urlpage++;

			// Later messages go to getHandler1, which updates the existing adapter.
			handler = getHandler1();


			super.onPostExecute(result);
		}
	}


	
	
	public void BackHandle(View view){		
		
		finish();		
		
	}
	
	public void HomeHandle(View view){		
		
		Intent intents = new Intent();
    	// Opens MainActivity and then closes this screen.
    	intents.setClass( QuTu_Content1.this, MainActivity.class);
    	startActivity(intents);		
		finish();		
	}
}
