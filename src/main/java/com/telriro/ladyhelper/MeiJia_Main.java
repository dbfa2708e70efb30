/*
 * Shows a pull-to-refresh list of article rows scraped from a paged HTML listing, and opens a
 * tapped row in ShiShang_Content. On creation a worker thread downloads and parses the first page,
 * and a main-thread Handler appends the parsed rows to the result list and builds the adapter over
 * that list. Pulling up waits briefly, swaps in a second handler and fetches the next numbered
 * page, whose rows are appended and shown by notifying the same adapter. Pulling down only waits
 * and ends the refresh animation. Workers hand their rows to the handlers through the shared data
 * field.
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

public class MeiJia_Main extends Activity {

	/**
	 * First listing page, fetched once by ThreadStart; later pages come from nextlisturl instead.
	 */
	private String url = "http://www.trends.com.cn/beauty/nails/index_1.shtml";
	/**
	 * Shown only by ThreadStart; both handlers dismiss it.
	 */
	private ProgressDialog pd;
	/**
	 * Target of every worker's message; it starts as getHandler's and is replaced by getHandler1's
	 * at the first pull-up, staying so for later pull-ups.
	 */
	Handler handler;
	ListView listview;
	private PullToRefreshListView mPullRefreshListView;
	private LinkedList<String> mListItems;
	private ArrayAdapter<String> mAdapter;
	private CaiZhuangAdapter adapter;
	private Document doc;
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	/**
	 * Passed unchanged as the "pageid" extra to every opened article.
	 */
	int pageid = 1;
	Button Btn;
	private Matcher m;
	int displaypage;
	int fenxicata = 1;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxingmain);
		
		TextView t = (TextView)findViewById(R.id.webhtmltitle);
		t.setText("美甲专区");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
		// Must be set before ThreadStart, because the worker posts to this field when it finishes.
		handler = getHandler();
		ThreadStart();
		
		
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String dateText = DateUtils.formatDateTime(MeiJia_Main.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// The label proxy covers both ends, so the labels are rewritten for whichever end
				// started this refresh.
				if (refreshView.isShownHeader()) {
					mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + dateText);
					// Pull-down fetches nothing; the task only ends the animation, leaving the
					// list as it was.
					new DisplayDataTask().execute();
				}
				if (refreshView.isShownFooter()) {
					mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + dateText);
					new GetDataTask().execute();
				}
			}
		});

	}
	
	
	private void initListview() {
		// The adapter wraps the result field itself, so later appends to result appear after
		// notifyDataSetChanged.
		adapter = new CaiZhuangAdapter(this, result);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				ListView listview = (ListView) arg0;
				// Rows are the maps built by getData; "url" is the article link's href exactly as
				// written on the page.
				Map<String, Object> onemap = (Map<String, Object>) listview.getItemAtPosition(arg2);
				String url = (String) onemap.get("url");
				String title = (String)onemap.get("title");
				Log.i("url--page", "===" + url);

				Intent i = new Intent();
				i.putExtra("url", url);
				i.putExtra("title", title);
				i.putExtra("pageid", pageid);
				i.setClass(MeiJia_Main.this, ShiShang_Content.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Downloads and decodes an image synchronously, so it blocks the calling thread; returns null
	 * for a malformed URL, an I/O failure or a stream BitmapFactory cannot decode.
	 */
	public Bitmap returnBitMap(String url) {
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

	/**
	 * Returns the body decoded as UTF-8; a status other than 200 returns "" at once, with no
	 * retry.
	 */
	private String http_get(String url) throws IOException {
		String result = "";
		int errno = 0;
		// Retries up to three times on I/O errors, one second apart.
		while (true) {
			try {
				// A fresh client with the timeouts below is built for each attempt.
				HttpClient hc = this.getHttpClient();
				HttpGet hg = new HttpGet(url);
				HttpResponse hr = hc.execute(hg);
				if (hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] bResult = EntityUtils.toByteArray(hr.getEntity());
					if (bResult != null)
						result = new String(bResult, "utf-8");
				}
				return result;
			} catch (IOException e) {

				// Three failed attempts in total end the loop and throw the last failure.
				if (++errno < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ine) {
					}
				} else {
					throw e;
				}
			}
		}

	}

	private HttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		// Timeouts are in milliseconds: 6 s to connect and 30 s of silence while reading.
		int timeoutConnection = 6000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * Rows of the last fetched page, written by a worker thread and read by the handler only after
	 * its message arrives.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	/**
	 * Every row shown so far, in page order; this is the adapter's backing list.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	int page = 2;

	/**
	 * Returns the page's rows in a new list. The handlers append them on the main thread to the
	 * result field, the list the adapter shows, which is never cleared.
	 */
	private List<Map<String, Object>> getData(String url) throws IOException {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Log.i("url", "===" + url);
		// An empty body from http_get parses to a document with no blocks, so the page yields an
		// empty list.
		String htmlstring = http_get(url);
		doc = Jsoup.parse(htmlstring);
		int n=0;
		// This first pass only counts blocks, to size the arrays below.
		Elements listblocks = doc.select("div.mst_fs_cont");
		for(Element listblock:listblocks)
		{
			n++;
		}
		Log.i("n", "===" + n);
		
		String []strtitles = new String[n];
		String []strcontents = new String[n];
		String []strurl = new String[n];
		String []pageurl = new String[n];
		int index = 0;
		int k = 0;
		for(Element list:listblocks)
		{
			// A block that lacks the h3 link or the paragraph gets "" for it.
			String listtitle = list.select("h3.font20>a").eq(0).text();
			String link = list.select("h3.font20>a").eq(0).attr("href");
			strtitles[index] = listtitle;
			pageurl[index] = link;
			String acontent = list.select("p").eq(0).text();
			strcontents[index] = acontent;
			
			index++;
		}
		
		Elements listimages = doc.select("div.mst_fs_pic.pic");
		// Images pair with text blocks by position: the kth image goes to the kth row. A row with
		// no matching image keeps a null img; an image with no row is left out.
		for(Element image:listimages)
		{
			// Example: with three text blocks and four images, k reaches 3 at the fourth image and
			// the loop stops there.
			if (k == n)
				break;
			String imageurl = image.select("a>img").first().attr("src");
			strurl[k] = imageurl;
			k++;
		}
		
		// Every row gets the same four keys; the click listener reads "url" and "title", and "img"
		// may be null.
		for (int m = 0; m < n; m++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("content", strcontents[m]);
			item.put("url", pageurl[m]);
			item.put("title", strtitles[m]);
			item.put("img", strurl[m]);	
			rows.add(item);
		}
		return rows;
	}

	private void ThreadStart() {
		// The fetch runs on its own thread because Android disallows network access on the main
		// thread; the result returns to the main thread through the handler.
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					data = getData(url);
					// The page's row count travels in msg.what, and negative means failure. Zero
					// rows still counts as success and builds an empty list.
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
	 * Next page to fetch on pull-up, rewritten by GetDataTask before each ThreadStart1.
	 */
	String nextlisturl = "http://www.trends.com.cn/beauty/nails/index_1.shtml";
	/**
	 * Next page number; it starts at 2 because the first load read index_1.
	 */
	private int urlpage = 2;

	private void ThreadStart1() {
		// Works like ThreadStart but reads nextlisturl and shows no dialog.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Log.i("up lalalalllalalalal", "===99999");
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

	private Handler getHandler() {
		// Handles only the first load, and is the only place that builds the adapter.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(MeiJia_Main.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					result.addAll(data);
				}
				// Built after a failure too, so that a pull-up can still fill it.
				initListview();
			}
		};

	}

	private Handler getHandler1() {
		// Handles pull-up loads and relies on the adapter that the first load's handler built.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(MeiJia_Main.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					result.addAll(data);
					adapter.notifyDataSetChanged();
				}
				// Runs on failure too, so the footer animation always ends.
				mPullRefreshListView.onRefreshComplete();
			}

		};
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// The returned list is ignored; only the delay matters before onPostExecute runs on
			// the main thread.
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			// Example: the first pull-up loads index_2.shtml and leaves urlpage at 3; the second
			// loads index_3.shtml.
			nextlisturl = "http://www.trends.com.cn/beauty/nails/index_" + urlpage + ".shtml";
			// Replaces the first-load handler before the worker starts, so its result refreshes
			// the existing adapter and ends the pull-up instead of building a new adapter.
			handler = getHandler1();
			ThreadStart1();
			// The number advances when the worker starts, not when it succeeds, so after a failed
			// page the next pull-up asks for the following one.
			urlpage++;

			super.onPostExecute(result);
		}
	}

	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {

			Log.i("DisplayDataTask", "===0000000000000000000000000");
			// Runs on the main thread after the 500 ms wait, ending the header animation.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	public void BackHandle(View v)
	{
		// Closes this screen and returns to whatever is beneath it.
		this.finish();
	}
	public void HomeHandle(View v)
	{
		
		
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		startActivity(i);
		// Finishing after starting MainActivity keeps this screen off the back stack.
		this.finish();
	}

	
}
