/*
 * Lists the articles of one category. onCreate maps pageid to a heading, then ThreadStart fetches
 * the list URL from the Intent on a worker thread through getData. getData downloads with
 * http_get, which makes up to three attempts, and turns each list box into a map of title,
 * content, img, url and date. Workers pass their rows through the shared data field and post to
 * whichever Handler is in the handler field. The first handler appends the rows to result and
 * builds the adapter. A pull-up swaps in getHandler1, builds the next list URL from pageid and
 * urlpage, and appends the new rows. A pull-down only ends the refresh animation after a short
 * delay. Tapping a row opens QingGan_Content with that row's url, title and pageid.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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

public class QingGan_Main extends Activity {

	private Document doc;
	/**
	 * This initial value is replaced in onCreate by the Intent's "url" extra.
	 */
	private String url = "http://fashion.ifeng.com/listpage/2952/1/list.shtml";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	private String title = "";
	int pageid = 1;
	int fenxicata = 1;
	private Matcher m;

	Button Btn;
	ListView listview;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressDialog pd;
	private QingGanAdapter adapter;
	Handler handler;

	private LinkedList<String> mListItems;
	private ArrayAdapter<String> mAdapter;
	int page = 2;
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * The handlers append every loaded page to this one list on the main thread, and the adapter
	 * shows it, so notifyDataSetChanged shows the new rows.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	/**
	 * ThreadStart1 fetches this URL; GetDataTask rebuilds it before each pull-up.
	 */
	String nextlisturl = "http://fashion.ifeng.com/listpage/2952/1/list.shtml";
	/**
	 * Starts at 2, so the first pull-up builds a URL for list page 2.
	 */
	private int urlpage = 2;
	int displaypage;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxingmain);
		Intent ins = this.getIntent();

		url = ins.getStringExtra("url");
		pageid = ins.getIntExtra("pageid", 1);

		// 3,情感   4,时装
		switch(pageid)
		{
		// pageid 1 to 4 each pick a heading; any other value leaves title as "".
		case 1:{
				title = "美容";
				break;
			}
		case 2:{
				title = "美体";
				break;
			}
		case 3:{
				title = "情感";
				break;
			}
		case 4:{
				title = "时装";
				break;
			}
		}
		
		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
		title2tv.setText("" + title);

		// 获取list
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
		handler = getHandler();
		ThreadStart();

		// 刷新列表，加入监听
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 显示更新时间
						String label = DateUtils.formatDateTime(
								QingGan_Main.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// A pull-down only relabels the header and runs DisplayDataTask, which
						// fetches nothing.
						if (refreshView.isShownHeader()) {
							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始刷新");
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后更新时间:" + label);
							new DisplayDataTask().execute();
						}
						// A pull-up relabels the footer and runs GetDataTask, whose onPostExecute
						// starts the actual fetch.
						if (refreshView.isShownFooter()) {
							mPullRefreshListView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始加载");

							mPullRefreshListView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后加载时间:" + label);
							new GetDataTask().execute();
						}
					}
				});
	}

	private void initListview() {
		// The first handler calls this each time it runs, so each call creates a new adapter over
		// the same result list.
		adapter = new QingGanAdapter(this, result);
		ListView actualListView = mPullRefreshListView.getRefreshableView(); // 要取得ListView，要用getRefreshableView()函数
		registerForContextMenu(actualListView); // 注册弹出框
		actualListView.setAdapter(adapter);
		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						ListView listview = (ListView) arg0;
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) listview
								.getItemAtPosition(arg2);
						String url = (String) map.get("url");
						String title = (String) map.get("title");
						Log.i("url--page", "===" + url);
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("title", title);
						// pageid is forwarded so the content page receives the category.
						intent.putExtra("pageid", pageid);
						intent.setClass(QingGan_Main.this, QingGan_Content.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Downloads and decodes an image on the calling thread, which must not be the main thread on
	 * Android. Returns null when an IOException occurs or the stream cannot be decoded.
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

	// 加载网页源码；三次都失败时抛出最后的异常
	private String http_get(String url) throws IOException {
		String responseBody = "";
		int time = 0;

		do {
			try {
				HttpClient httpClient = this.getHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				// A response other than 200 is not retried: the loop breaks and the method returns
				// "".
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					byte[] bResult = EntityUtils.toByteArray(response
							.getEntity());
					if (bResult != null) {
						responseBody = new String(bResult, "utf-8");
					}
				}

				break;
			} catch (IOException e) {
				// Example: the first and second IOException each wait 1000 ms before another try,
				// and the third rethrows. That makes at most three attempts and about two seconds
				// of waiting.
				time++;
				if (time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {

					}
				} else {
					throw e;
				}
			}
		} while (time < 3);

		return responseBody;
	}

	private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// Each attempt gets a new client with a 6-second connect timeout and a 30-second read
		// timeout.
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		return new DefaultHttpClient(httpParams);
	}

	/** 获取数据 **/
	private List<Map<String, Object>> getData(String url) throws IOException {
		Log.i("url", "===" + url);
		Map<String, Object> map;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		// 获取html网页源码
		String htmlstring = this.http_get(url);
		// An empty response parses to an empty document, which yields zero rows.
		doc = Jsoup.parse(htmlstring);

		// 获取文章内容
		
		Elements listtitles = doc.select("div.box_list.clearfix");
		String listtitle = "";
		String listcontent = "";
		String date = "";
		String link = "";
		String imageurl = "";
		for (Element list : listtitles) {
			// A box without an h2>a link makes first() return null and this call throw; the worker
			// thread reports that as a failure with what set to -1.
			listtitle = list.select("h2>a").first().text();
			// A box without a summary, date or picture gets "" for it.
			listcontent = list.select("div.box_txt.clearfix>p").eq(0).text();
			date = list.select("div.box_txt.clearfix>span").eq(0).text();
			link = list.select("h2>a").first().attr("href");
			// attr returns the src as written in the page, without resolving it against the page
			// URL.
			imageurl = list.select("div.box_pic>a>img").eq(0).attr("src");
			map = new HashMap<String, Object>();
			map.put("title", listtitle);
			map.put("content", listcontent);
			map.put("img", imageurl);
			map.put("url", link);
			map.put("date", date);
			rows.add(map);
		}
		
		
		Log.i("CSDNURLlalalalllalalalal", "===99999" + nextlisturl);
		return rows;
	}

	/***
	 * 线程启动方法--加载界面数据
	 */
	private void ThreadStart() {
		// setCancelable lets the user dismiss the dialog with Back, but the worker thread keeps
		// running.
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……"); // 显示“读取中”
		pd.setCancelable(true);
		// 开始线程读取数据
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// data is shared with the handler; it is written here before sendMessage and
					// read on the main thread afterwards.
					data = getData(url);
					// This page's number of rows; the handler only tests whether it is below 0.
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg); // 执行Handler
			}
		}.start();
	}

	/***
	 * 线程启动方法--加载下一页数据
	 */
	private void ThreadStart1() {
		// 开始线程读取数据
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Log.i("up lalalalllalalalal", "===99999");
					// This fetches the nextlisturl that GetDataTask set before starting this
					// thread.
					data = getData(nextlisturl);
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg); // 执行Handler
			}
		}.start();
	}

	private Handler getHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				// Footer loads show no dialog of their own, so this dismisses the dialog left over
				// from the first load.
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(QingGan_Main.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
				} else {
					// The new rows are appended to result, which already holds the earlier pages.
					result.addAll(data);
				}
				// Built also after a failure, so that a pull-up can fill it.
				initListview();
			}
		};
	}

	/**
	 * Used for footer loads; it refreshes the existing adapter instead of building a new one, and
	 * ends the footer load whether or not it succeeded.
	 */
	private Handler getHandler1() {
		return new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(QingGan_Main.this, "数据获取失败",
							Toast.LENGTH_SHORT).show();
				} else {
					result.addAll(data);
					adapter.notifyDataSetChanged();
				}
				// This ends the footer animation whether or not the fetch succeeded.
				mPullRefreshListView.onRefreshComplete();
			}
		};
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
		intent.setClass(QingGan_Main.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private class DisplayDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			try {
				// Waits 500 ms and returns result unchanged; the only effect of this task is
				// ending the pull-down animation.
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

	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// A pageid outside 1–4 leaves nextlisturl as it was, so the same page is fetched again and
			// its rows are appended twice.
			switch (pageid) {
			case 1: {
				// Example: pageid 1 with urlpage 2 builds the category-2884 list URL for page 2.
				nextlisturl = "http://fashion.ifeng.com/listpage/2884/" + urlpage + "/list.shtml";
				break;
			}
			case 2: {
				nextlisturl = "http://fashion.ifeng.com/listpage/2897/" + urlpage + "/list.shtml";
				break;
			}
			case 3: {
				nextlisturl = "http://fashion.ifeng.com/listpage/2952/" + urlpage + "/list.shtml";
				break;
			}
			case 4: {
				nextlisturl = "http://fashion.ifeng.com/listpage/2876/" + urlpage + "/list.shtml";
				break;
			}
			}
			// The swap comes before the thread starts, so the worker always reports to it.
			handler = getHandler1();
			// ThreadStart1 runs without a progress dialog; the footer animation stays visible
			// until getHandler1 ends it.
			ThreadStart1();
			// Incremented after nextlisturl is built, so the first pull-up loads page 2, the next
			// loads page 3, and so on.
			urlpage++;
			super.onPostExecute(result);
		}
	}

}
