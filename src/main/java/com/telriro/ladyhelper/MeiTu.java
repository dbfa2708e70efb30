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

/**
 * List screen for one gallery category chosen by the "pageid" extra. The first page comes from the
 * "url" extra, and each pull-up fetches the next numbered list page.
 */
public class MeiTu extends Activity {
	private Document doc;
	private String url = "";
	private String nextpageurl = "";
	private String lastpageurl = "";
	private String tmpurl = "";
	private String title = "";
	int pageid = 1;
	int fenxicata = 1;
	Button Btn;
	int page = 2;
	Handler handler;
	ListView listview;
	List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * The handlers append every loaded page to this one list on the main thread and never clear
	 * it, so the adapter built on the first load sees every later row through
	 * notifyDataSetChanged. Replacing this list with a new one would leave the shown list stale.
	 */
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	private ProgressDialog pd;
	private Matcher m;
	String nextlisturl = "00";
	private ArrayAdapter<String> mAdapter;
	private LinkedList<String> mListItems;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Starts at 2 because the first page came from the "url" extra. It goes up by one after each
	 * load-more, so pageid 1 loads list_1_2, then list_1_3, and so on.
	 */
	private int urlpage = 2;
	private MeiTuAdapter adapter;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxingmain);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		pageid = intent.getIntExtra("pageid", 1);
	
		switch (pageid) {
		case 1:
			title = "清纯美女";
			break;

		case 2:
			title = "美女校花";
			break;

		case 3:
			title = "性感车模";
			break;
			
		case 4:
			title = "旗袍美女";
			break;
			
		case 5:
			title = "明星写真";
			break;
			
		case 6:
			title = "性感美女";
			break;
		}

		TextView title2tv = (TextView) findViewById(R.id.webhtmltitle);
		title2tv.setText(title + "");
		
		// 使用PullToRefreshListView显示列表
				mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.htmllistshow);
				// 这里对操作进行监听，根据操作来进行相应的操作
				mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新，上拉加载更多，先保存相关的操作，这里使用记录时间来表示
						String label = DateUtils.formatDateTime(MeiTu.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// 这里判断时头上拉还是下拉
						if (refreshView.isShownHeader()) {
							// 下拉刷新
							// Update the LastUpdatedLabel各种设置为刷新过程中的各个状态
							mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
							mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
							mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
							refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
							// Pull-down does not fetch again; the task only closes the refresh
							// indicator after a short wait.
							new DisplayDataTask().execute();
						}
						// Checked separately from the header case, so header and footer are
						// handled independently.
						if (refreshView.isShownFooter()) {
							// 上拉加载更多
							mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
							mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
							mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
							mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
							new GetDataTask().execute();
						}
					}
				});
				
				// The worker sends its message to the handler field, so it is set before the
				// worker starts.
				// 初始化一些必要的操作handler
				handler = getHandler();
				ThreadStart();
	}
	

	private void initListview() {
		adapter = new MeiTuAdapter(this, result);//初始化后就使用我们自定义的Adapter
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);//actualListView上下文监听
		actualListView.setAdapter(adapter);//为actualListView设置Adapter
		//这里对首页的listview加上点击事件，点击后可以显示出文本内容
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ListView listView = (ListView)arg0;//从参数中获取ListView
				// Rows are the maps built in getData, so "content" holds the item link and "title"
				// holds its text.
				Map<String, Object> map = (Map<String, Object>)listView.getItemAtPosition(arg2);//从参数中获取选中对象
				//从点击对象中获取链接和标题，进行传递
				String url = (String)map.get("content");
				String title=(String)map.get("title");
				Log.i("url--page", "===" + url);
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.putExtra("title", title);
				intent.putExtra("pageid", pageid);
				intent.setClass(MeiTu.this, MeiTu_Content1.class);
				startActivity(intent);
			}
		});
	}
	//处理图片的下载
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
	 * 作用：get方式获取Http的内容 地址 返回：Html字符串 这里设定与目标URL响应最多3次，每次连结时间6
	 * 秒，保持等待30秒，文本编码，使用GB2312 增强稳定性!
	 */
	private String http_get(String url) throws IOException
	{
		HttpResponse hr;
		byte[] bResult = null;
		String strResult = "";
		int errorct = 0;
		// Makes at most 3 attempts, and only an IOException triggers another one, with a 1 s pause
		// between tries, and the third failure is thrown. A non-200 status or a missing entity
		// returns "" at once without retrying.
		// The body is decoded as GB2312 whatever the response says.
		while (true)
		{
			try
			{
				// A fresh client with 6 s connect and 30 s read timeouts is built for each
				// attempt.
				HttpClient httpClient = getHttpClient();
				HttpGet httpGet = new HttpGet(url);
				hr = httpClient.execute(httpGet);
				if (hr.getStatusLine().getStatusCode() == 200)
				{
					bResult = EntityUtils.toByteArray(hr.getEntity());
					if (bResult != null)
					{
						strResult = new String(bResult, "gb2312");
						return strResult;
					} else
						return strResult;
				} else
					return strResult;
			} catch (IOException e)
			{
				if (++errorct < 3)
					try
					{
						Thread.sleep(1000);
					} catch (InterruptedException e1)
					{
					}
				else
					throw e;
			}
		}
	}
	/***
	   * 作用：获取HttpClient
	   * 返回：HttpClient
	   */
	  private HttpClient getHttpClient()
	  {
		  HttpParams httpParams = new BasicHttpParams();
		  // 设置连接超时和请求超时
		  HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		  HttpConnectionParams.setSoTimeout(httpParams, 30000);
	    return new DefaultHttpClient(httpParams);
	  }
	//获取当前页面中的链接数据
	private List<Map<String, Object>> getData(String url) throws IOException {
		Log.i("url", "===" + url);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		String htmlstring = http_get(url);
		// An empty body (a non-200 reply) parses to a document with no rows, so the load reports 0
		// items instead of failing.
		doc = Jsoup.parse(htmlstring);

		// 下一页选择器
		Element ddpage = doc.select("dd.page").first();
		// The pager is dropped first so it does not end up in the row selection below.
		if (ddpage != null) {
			ddpage.remove();

		}
		//文章标题
		Elements listtitles=doc.select("dl.list-left.public-box>dd"); 
		for(Element list:listtitles)
		{
			// Each row must contain a link with an image. Otherwise first() returns null and the
			// NullPointerException reaches the worker's catch, which reports -1.
			String listtitle=list.select("a").first().text();
			Log.i("listtitle","===" +listtitle);
			String imageurl=list.select("a>img").first().attr("src");
			Log.i("imageurl","===" +imageurl);
			String link=list.select("a").first().attr("href");
			Log.i("link","===" +link);
			Map<String, Object> map = new HashMap<String, Object>();	
			// These keys are what the adapter and the click handler read back.
			map.put("title", listtitle);
			map.put("img", imageurl);	
			map.put("content", link);			
			rows.add(map);			
		}
			return rows;
		
	}

	private void ThreadStart() {
		pd = ProgressDialog.show(this, "芝麻开门", "努力加载中……");
		pd.setCancelable(true);
		Thread t = new Thread() {	
			public void run() {
				Message msg = new Message();
				try {		
					// 安卓4.0以上需要在子线程中进行链接的获取
					List<Map<String, Object>> urldata = getData(url);
					data = urldata;
					// The item count is sent as what. Only an exception gives a negative value, so
					// an empty page still counts as success.
					msg.what = urldata.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}

				handler.sendMessage(msg);
			}
		};
		t.start();
	}
	private void ThreadStart1() {
		Thread t = new Thread() {	
			public void run() {
				Message msg = new Message();
				try {		
					Log.i("up lalalalllalalalal", "===99999");
					// 安卓4.0以上需要在子线程中进行链接的获取
					List<Map<String, Object>> urldata = getData(nextlisturl);
					data = urldata;
					msg.what = urldata.size();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		};
		t.start();
	}
	private Handler getHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				// A negative what means the load threw. Zero or more means the list was loaded,
				// even when it is empty.
				if (msg.what < 0) {
					Toast.makeText(MeiTu.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {		
					result.addAll(data);
				}
				// Builds the adapter over result, also after a failure so that a pull-up can fill
				// it. Only the first load comes here; later loads use getHandler1.
				initListview();
			}
		};
	}
	private Handler getHandler1() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				if (msg.what < 0) {
					Toast.makeText(MeiTu.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				} else {		
					// The adapter holds the shared result list, so appending the page to it and
					// notifying shows the new rows.
					result.addAll(data);
					adapter.notifyDataSetChanged();
	
				}
				// Ends the pull-up after a failure too.
				mPullRefreshListView.onRefreshComplete();
			}
		};
	}
	//下面实现下拉刷新的逻辑
	private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>> >
	{

		@Override
	    protected  List<Map<String, Object>> doInBackground(Void... params) {
	        // Simulates a background job.
	        try {
	        	Thread.sleep(500);
	        	
	        } catch (InterruptedException e) {
	        }

	        return result;
	    }
		 @Override
		    protected void onPostExecute( List<Map<String, Object>>  result) {	         
		        Log.i("DisplayDataTask", "===0000000000000000000000000");		               
		        mPullRefreshListView.onRefreshComplete();	        
		        super.onPostExecute(result);
		    }
		
	}
	//加载更多
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

	    @Override
	    protected  List<Map<String, Object>> doInBackground(Void... params) {
	        // 线程挂起1秒钟，模拟网络请求时间.
	        try {
	        	// Runs on a worker thread. Everything after the pause runs in onPostExecute on the
	        	// UI thread.
	        	Thread.sleep(1000);
	        	
	        } catch (InterruptedException e) {
	        }

	        return result;
	    }

	    @Override
	    protected void onPostExecute( List<Map<String, Object>>  result) {
	    	//当加载更多时候执行的任务
	    	switch (pageid) {
	    	case 1:
	    	nextlisturl = "http://www.mm131.com/qingchun/list_1_"+ urlpage+ ".html";
	    		break;
	    	case 2:
	    		nextlisturl = "http://www.mm131.com/xiaohua/list_2_"+ urlpage+ ".html";
	    		break;
	    	case 3:
	    		nextlisturl = "http://www.mm131.com/chemo/list_3_"+ urlpage+ ".html";
	    		break;
	    	case 4:
	    		nextlisturl = "http://www.mm131.com/qipao/list_4_"+ urlpage+ ".html";
	    		break;
	    	case 5:
	    		nextlisturl = "http://www.mm131.com/mingxing/list_5_"+ urlpage+ ".html";
	    		break;
	    	case 6:
	    		nextlisturl = "http://www.mm131.com/xinggan/list_6_"+ urlpage+ ".html";
	    		break;

	    	}
	    
	    	// From here on, finished loads go to getHandler1, which refreshes the existing adapter
	    	// instead of building a new list.
	    	handler = getHandler1();//处理加载完毕后的数据显示
	    	ThreadStart1();//当加载更多的时候，启动线程进行数据加载
	    	// The worker has already received the URL through nextlisturl, so raising the counter here
	    	// only affects the next pull.
	    	urlpage++;
	
	        super.onPostExecute(result);//这里实现父类的onPostExecute()方法
	    }
	}

	public void BackHandle(View v) {
		this.finish();
	}

	public void HomeHandle(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}
}
