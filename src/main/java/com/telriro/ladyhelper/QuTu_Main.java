/*
 * Shows a pull-to-refresh grid of items scraped from an HTML list page and opens a detail screen
 * for the tapped item. onCreate reads the page address and pageid from the intent, and ThreadStart
 * fetches that page on a worker thread through getData, which uses http_get and Jsoup to turn each
 * list entry into a map of title, img, url and date. The worker stores the rows in the shared
 * field data and posts a Message whose what is the row count, or -1 on failure, to whatever
 * Handler the handler field holds at that moment. The first handler appends the rows to result and
 * builds the grid. A pull-up runs GetDataTask, which builds the next page address, swaps in
 * getHandler1 and starts ThreadStart1 so later rows are appended to the same adapter. A pull-down
 * only ends the refresh animation and fetches nothing.
 */
package com.telriro.ladyhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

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

public class QuTu_Main extends Activity {
	private ProgressDialog pd;
	Handler handler;
	ListView listview;
	Button Btn;
	Drawable drawable;
	private Document doc;
	/**
	 * Replaced in onCreate by the "url" intent extra, so this initial value is only used if
	 * onCreate never runs.
	 */
	private String url = "http://www.27270.com/meishitupian/list_25_1.html";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	private String title = "";
	private Matcher m;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Values 1 to 4 pick the title, the next-page address pattern and the detail activity; any
	 * other value leaves title empty and nextlisturl unchanged.
	 */
	int pageid = 1;
	int fenxicata = 1;
	int page = 2;
	/**
	 * Rows from the most recent fetch. A worker thread writes it, and the main-thread handler
	 * reads it after the message arrives.
	 */
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private PullToRefreshGridView mPullRefreshGridView;
	private LinkedList<String> mListItems;
	/**
	 * Backing list of the grid adapter. It only grows, and it is appended to on the main thread.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	private QuTuAdapter adapter;
	/** 上拉加载时要读取的页面地址 **/
	String nextlisturl = "http://www.27270.com/meishitupian/list_25_1.html";

	int displaypage;

	/**
	 * Number of the next list page to load by pull-up. It starts at 2 because the first load shows
	 * page 1, so the first pull-up asks for page 2 and the second asks for page 3.
	 */
	private int urlpage = 2;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qutumain);
		Intent intent = this.getIntent();
		url = intent.getStringExtra("url");
		pageid = intent.getIntExtra("pageid", 1);

		drawable = this.getResources()
				.getDrawable(R.drawable.selector_gridview_item);

		// 根据页面设置标题
		switch (pageid) {
		case 1:
			title = "美食一览";
			break;
		case 2:
			title = "车标大全";
			break;
		case 3:
			title = "搞笑图片";
			break;
		case 4:
			title = "萌图";
			break;
		}
		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
		title2tv.setText("" + title);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.htmllistshow);
		// The handler has to be assigned before ThreadStart, because the worker thread sends its
		// result through this field.
		handler = getHandler();
		ThreadStart();
		// 设置刷新监听器
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 更新显示的label
						String label = DateUtils.formatDateTime(
								QuTu_Main.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 判断是顶部刷新还是底部刷新
						if (refreshView.isShownHeader()) {
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在刷新");// 刷新时
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setPullLabel("下拉刷新");// 下来达到一定距离时，显示的提示
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始刷新");// 释放时显示的提示
							// 显示最后更新的时间
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后更新时间:" + label);
							// Pull-down does not fetch again; DisplayDataTask waits 500 ms and
							// then ends the refresh animation.
							new DisplayDataTask().execute();
						}
						if (refreshView.isShownFooter()) {
							// 需要更新刷新标签
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setRefreshingLabel("正在加载");// 刷新时
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setPullLabel("上拉加载更多");// 上啦达到一定距离时，显示的提示
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setReleaseLabel("释放开始加载");// 释放时显示的提示
							// 显示最后更新的时间
							mPullRefreshGridView.getLoadingLayoutProxy()
									.setLastUpdatedLabel("最后加载时间:" + label);
							// Pull-up goes through GetDataTask, which loads the next page and
							// appends it to the grid.
							new GetDataTask().execute();
						}
					}
				});
	}

	/**
	 * Creates the adapter over result and attaches it to the grid inside the pull-to-refresh view.
	 * It is called from the first-load handler, so the adapter exists only after that message is
	 * handled.
	 */
	private void initListview() {

		adapter = new QuTuAdapter(this, result);
		GridView actualListView = mPullRefreshGridView.getRefreshableView();
		actualListView.setVerticalSpacing(10);
		actualListView.setHorizontalSpacing(10);

		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Each item is one of the maps built in getData, so the "url" and "title" keys
				// always exist, possibly holding "".
				GridView gridview = (GridView) arg0;
				// 获取选中项的信息，并对其相应的作出反应。
				Map<String, Object> map = (Map<String, Object>) gridview
						.getItemAtPosition(arg2);

				// 获得链接和标题
				String url = (String) map.get("url");
				String title = (String) map.get("title");
				Log.i("url--page", "===" + url);
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra("pageid", pageid);
				// Pages 1 and 3 share one detail activity; 2 and 4 each have their own.
				switch (pageid) {
				case 1:
					intent.setClass(QuTu_Main.this, QuTu_Content.class);
					break;
				case 2:
					intent.setClass(QuTu_Main.this, MeiTu2_Content.class);
					break;
				case 3:
					intent.setClass(QuTu_Main.this, QuTu_Content.class);
					break;
				case 4:
					intent.setClass(QuTu_Main.this, QuTu_Content1.class);
					break;
				}
				startActivity(intent);
			}
		});

	}

	/**
	 * Blocking download of an image that returns the decoded Bitmap. It returns null for a
	 * malformed address, and also when an IOException leaves bitmap unset. Because it does network
	 * I/O, it must run off the main thread.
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

	// 三次连接都失败时抛出最后的异常
	private String http_get(String url) throws IOException {
		// Up to three attempts, with a 1 s pause after each of the first two IOExceptions. For
		// example, fail, fail, succeed returns the body after about 2 s of sleeping. The body
		// bytes are decoded as gb2312.
		String responseBody = "";
		int time = 0;
		do {
			try {
				HttpClient httpClient = getHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = httpClient.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					byte[] bResult = EntityUtils.toByteArray(response
							.getEntity());
					if (bResult != null)
						responseBody = new String(bResult, "gb2312");
				}
				// The loop is left after any response, so a non-200 status is not retried and
				// returns "".
				break;
			} catch (IOException e) {
				time++;
				if (time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				} else {
					throw e;
				}
			}
		} while (time < 3);
		return responseBody;

	}

	/**
	 * A fresh client is built for each attempt, with a 6 s connect timeout and a 30 s read
	 * timeout.
	 */
	private HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6 * 1000); // adding
																			// timeout
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * Downloads and parses one list page. Each li under div.imgList>ul becomes one row. An empty
	 * or unmatched page gives an empty list, and network failure propagates as IOException.
	 */
	private List<Map<String, Object>> getData(String url) throws IOException {
		Log.i("url", "===" + url);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		String htmlstring = http_get(url);
		doc = Jsoup.parse(htmlstring);
		Elements listtitles;
		String listtitlelink;
		String listtitle;
		String date;
		String imageurl;
		// The first li with class ListImgNav is removed before collecting, so it never becomes a
		// grid item.
		Element remove = doc.select("div.imgList>ul>li.ListImgNav").first();
		if (remove != null) {
			Log.i("removealalal", "===99999" + remove);
			remove.remove();
		}
		listtitles = doc.select("div.imgList>ul>li");
		Log.i("listtitleslllalalalal", "===99999" + listtitles);
		for (Element listtitle1 : listtitles) {
			// 缺少的标题、日期或图片记为""
			listtitle = listtitle1.select("strong>a").eq(0).text();
			date = listtitle1.select("em").eq(0).text();
			listtitlelink = listtitle1.select("strong>a").eq(0).attr("href");
			imageurl = listtitle1.select("a>img").eq(0).attr("src");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", listtitle);
			map.put("img", imageurl);
			map.put("url", listtitlelink);
			map.put("date", date);

			rows.add(map);

		}

		Log.i("CSDNURLlalalalllalalalal", "===99999" + nextlisturl);
		return rows;
	}

	/**
	 * Shows a cancelable progress dialog and loads the page in url on a worker thread. A page with
	 * no items sends what = 0, which the handler treats as success with nothing added.
	 */
	private void ThreadStart() {
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");// progress dialog
		pd.setCancelable(true);// can cancel
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					data = getData(url);
					msg.what = data.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				// message queue
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same as ThreadStart but for nextlisturl, and it shows no dialog; the pull-up animation
	 * serves as the progress indicator.
	 */
	private void ThreadStart1() {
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

				// message queue
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Handler for the first load. It builds the grid exactly once, after the rows, if any, are
	 * added to result.
	 */
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// messagequeue
				pd.dismiss();// dismissprogress dialog
				if (msg.what < 0) {
					Toast.makeText(QuTu_Main.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					result.addAll(data);
				}
				// 失败时也建立列表，上拉加载仍可填充
				initListview();
			};
		};
	}

	/**
	 * Handler for pull-up loads. It notifies the existing adapter instead of rebuilding the grid,
	 * so it relies on initListview having already run.
	 */
	private Handler getHandler1() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// messagequeue
				pd.dismiss();// dismissprogress dialog
				if (msg.what < 0) {
					Toast.makeText(QuTu_Main.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {
					result.addAll(data);
					adapter.notifyDataSetChanged();
				}
				// 成功或失败都结束上拉
				mPullRefreshGridView.onRefreshComplete();
			};
		};
	}

	public void BackHandle(View v) {
		finish();
	}

	/**
	 * Waits 500 ms in the background and returns result unchanged, only so the refresh animation
	 * is visible before it is ended.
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
		protected void onPostExecute(List<Map<String, Object>> result) {
			Log.i("DisplayDataTask", "===0000000000000000000000000");
			mPullRefreshGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Waits 1 s in the background, then on the main thread builds the next page address and starts
	 * the worker that fetches it.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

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
			// 根据页面拼出下一页的地址
			switch (pageid) {
			case 1:
				nextlisturl = "http://www.27270.com/meishitupian/list_25_"
						+ urlpage + ".html";
				break;
			case 2:
				nextlisturl = "http://www.27270.com/word/chebiao/list_23_"
						+ urlpage + ".html";
				break;
			case 3:
				nextlisturl = "http://www.27270.com/word/gaoxiaoqutu/list_7_"
						+ urlpage + ".html";
				break;
			case 4:
				nextlisturl = "http://www.27270.com/qita/mengtu/list_27_" + urlpage
						+ ".html";
				break;
			}
			// The handler must be swapped before ThreadStart1 starts, since the worker reads the
			// field when it sends; from the first pull-up on, every result goes to getHandler1.
			handler = getHandler1();
			ThreadStart1();
			// The address string is already built, so this increment only prepares the page number
			// for the next pull-up.
			urlpage++;
			super.onPostExecute(result);
		}
	}
}
