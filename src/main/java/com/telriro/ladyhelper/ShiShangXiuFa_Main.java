/*
 * Shows a pull-to-refresh list of articles scraped from a paged listing site, and opens a tapped
 * article in ShiShang_Content. onCreate starts a worker thread that fetches the first listing page
 * through http_get. getData turns that page into title, url, content and img maps, the thread
 * stores them in data, and it posts a Message whose what is the row count or -1. The main-thread
 * handler appends data to result and binds the adapter. A footer pull runs GetDataTask, which
 * swaps in getHandler1 and fetches the next numbered page the same way, so later rows append to
 * the same list.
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

public class ShiShangXiuFa_Main extends Activity {
	Button Btn;
	int displaypage;
	/**
	 * Worker threads post to whichever Handler this field holds when they finish, so GetDataTask
	 * replaces it with getHandler1 before starting each next-page fetch.
	 */
	Handler handler;
	private ProgressDialog pd;
	private Document doc;
	private Matcher m;
	/**
	 * The first listing page, fetched once by ThreadStart from onCreate.
	 */
	private String url="http://www.trends.com.cn/beauty/hair/index_1.shtml";
	private String nextpageurl="";
	private String lastpageurl="";
	private String tmpurl="";
	/**
	 * Passed to every opened article; nothing in this class changes it from 1.
	 */
	int pageid=1;
	int fenxicata=1;
	int page=2;
	/**
	 * Holds only the latest fetched page: the worker assigns it before sending its Message, and
	 * the handler copies it into result after the Message arrives. On failure it keeps the
	 * previous page, which the handlers then skip because what is -1.
	 */
	List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
	/**
	 * The handlers append each page's rows, which getData returns in a new list, to this list on
	 * the main thread. The adapter holds it, so notifyDataSetChanged shows each later page.
	 */
	List<Map<String,Object>> result=new ArrayList<Map<String,Object>>();
	ListView listview;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayAdapter<String> mAdapter;
    private LinkedList<String> mListItems;
	/**
	 * Starts at the first page but is overwritten by GetDataTask before each footer fetch, so
	 * ThreadStart1 reads the page chosen by urlpage.
	 */
	String nextlisturl="http://www.trends.com.cn/beauty/hair/index_1.shtml";
	/**
	 * Number of the next listing page to request; it starts at 2 because onCreate already loads
	 * page 1.
	 */
	private int urlpage=2;
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faxingmain);
        mPullRefreshListView=(PullToRefreshListView)findViewById(R.id.htmllistshow);
        // The handler must exist before ThreadStart, because the worker thread sends its Message
        // to this field.
        handler=getHandler();
        ThreadStart();
        //设置下拉和上拉刷新
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//更新时间的设置部分：
				String label=DateUtils.formatDateTime(ShiShangXiuFa_Main.this, System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				// The header branch only closes the indicator after a short delay; it does not
				// fetch again or change the list.
				if(refreshView.isShownHeader()){ //刷新部分设置
	                    // 更新显示的Label
	                    mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
	                    mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
	                    mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");	        
	                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:"+label);	        
	                    // 开始执行异步任务
	                    new DisplayDataTask().execute();
	                }	 
	                // The footer branch is the one that loads more rows, through GetDataTask and
	                // then ThreadStart1.
	                if(refreshView.isShownFooter()){ //加载更多部分设置
	                	// 更新显示的Label
	                    mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
	                    mPullRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
	                    mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");	        
	                    mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:"+label);	       
	                    // 开始执行异步任务
	                    new GetDataTask().execute();
	                }
			}
        });
    }
    /**
     * Created only by initListview in the first handler; getHandler1 calls notifyDataSetChanged on
     * it, so a footer fetch expects the first load to have finished.
     */
    private CaiZhuangAdapter adapter;//界面列表自定义adapter对象
    /**
     * 
     * 功能：用自定义适配器初始化界面列表
     */
    private void initListview(){
    	adapter=new CaiZhuangAdapter(this,result);
    	// The adapter and click listener go on the inner ListView that the pull-to-refresh widget
    	// wraps.
    	ListView actualListView=mPullRefreshListView.getRefreshableView();
    	registerForContextMenu(actualListView);
    	//注册上下文菜单，长按列表的内容
        actualListView.setAdapter(adapter);
      //响应查看点击项的内容
  		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			@SuppressWarnings("unchecked")
  			@Override
  			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
  				
  				ListView listView=(ListView)arg0;
  				// The cast expects each adapter item to be a row map from getData, so url is the
  				// raw href of the heading link and may be relative or an empty string.
  				Map<String,Object> map=(Map<String, Object>) listView.getItemAtPosition(arg2);
  				String url=(String)map.get("url");
  				String ftitle=(String)map.get("title");
  				Log.i("url--page", "==="+url);
  	   			Intent intent=new Intent();//跳转到具体内容页面
  	   			intent.putExtra("url", url);
  	   			intent.putExtra("title", ftitle);
  	   			intent.putExtra("pageid", pageid);
  	   			intent.setClass(ShiShangXiuFa_Main.this, ShiShang_Content.class);
  	   			startActivity(intent);   		
  			}
  		});
  	}
	/**
	 * Downloads an image and decodes it while blocking the calling thread, so it must not run on
	 * the main thread. It returns null for a malformed address, after an IOException, or when
	 * BitmapFactory cannot decode the bytes.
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
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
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
     * Makes up to 3 attempts, retrying only on IOException, with a one-second pause after the
     * first and second failures. A non-200 status or a null body returns "" with no further retry;
     * a third failure is thrown.
     */
    private String http_get(String url) throws IOException{
    	// Counts failed attempts; a response with any status leaves the loop at once.
    	int timeout=0;
    	String result="";
    	int count=3;
    		while(true){
    			try{
        			HttpClient client=getHttpClient();
        			HttpGet get=new HttpGet(url);
        			HttpResponse response=client.execute(get);			
        			// Any status other than 200 exits with result still "", which getData parses
        			// into a page with no rows.
        			if(response.getStatusLine().getStatusCode()==200){
        				byte[] bResult=EntityUtils.toByteArray(response.getEntity());
        				if(bResult==null)break;
        				// The body is decoded as UTF-8 whatever charset the server declares.
        				result=new String(bResult,"utf-8");
        				break;
        			}else break;
    			}
    			 catch (IOException e) {
    				 timeout++;
    				if(timeout<count){
    					// An interrupted sleep is ignored and the next attempt still runs.
    					try {
    						//三次尝试请求时间间隔一秒
            			    Thread.sleep(1000);	
    					} catch (InterruptedException e1) {
    						
    					}
    				}else {
    					throw e;
    				}
        		}
    			}
    		return result;
    }
    
    
    
    /**
     * 
     * 功能：获取HttpClient对象
     */
private HttpClient getHttpClient() {
	   
		// Each attempt builds a new client with a 6-second connect timeout and a 30-second read
		// timeout, both given in milliseconds.
		HttpParams httpParams = new BasicHttpParams();
	   
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
	   
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
	   
		return new DefaultHttpClient(httpParams);
	}
    /**
     * Each div.mst_fs_cont block gives a row, with "" for an h3.font20>a or a p that it lacks. The
     * rows come back in a new list.
     */
    private List<Map<String, Object>> getData(String url) throws IOException{
    	List<Map<String, Object>> rows=new ArrayList<Map<String, Object>>();
    	Log.i("url", "==="+url);
    	String htmlstring=http_get(url);
    	// An empty string from http_get parses to an empty document, so the result is zero rows
    	// rather than an exception.
    	doc=Jsoup.parse(htmlstring);
    	Elements listtitles=doc.select("div.mst_fs_cont");
    	int n=0;
    	// This first pass only counts blocks so the parallel arrays can be sized; the next loop
    	// fills them in the same order.
    	for(Element y:listtitles)//计算长度
    	{n++;};
    	Log.i("n", "==="+n);
    	String[] strtitles=new String[n];
    	String[] strcontents=new String[n];
    	String[] strurl=new String[n];
    	String[] pageurl=new String[n];
    	int i=0;
    	int k=0;
    	for(Element list:listtitles){
    		String listtitle=list.select("h3.font20>a").eq(0).text();
    		// The href is kept as written; doc has no base address, so a relative link stays
    		// relative.
    		String link=list.select("h3.font20>a").eq(0).attr("href");
    		strtitles[i]=listtitle;
    		pageurl[i]=link;
    		String acontent=list.select("p").eq(0).text();
    		strcontents[i]=acontent;
    		i++;
    		}
    	// Images are paired with titles by position only. If there are fewer image blocks than
    	// titles, the trailing "img" values stay null; image blocks past the last title are left out.
    	Elements listimages=doc.select("div.mst_fs_pic.pic");
    	for(Element image:listimages){
    		if(k==n)break;
    		// If a picture block has no a>img, first() is null and this call throws, which the
    		// worker reports as -1, so none of the page's rows are added.
    		String imageurl=image.select("a>img").first().attr("src");
    		strurl[k]=imageurl;
    		k++;
    		}
    	// Each row gets the same four keys, and rows keep the order of the blocks on the page.
    	for(int m=0;m<n;m++){
    		Map<String,Object> map=new HashMap<String, Object>();
    		map.put("content", strcontents[m]);
    		map.put("url", pageurl[m]);
    		map.put("title", strtitles[m]);
    		map.put("img", strurl[m]);
    		rows.add(map);
    	   }
	    		
		return rows; 	
    }
	   private void ThreadStart(){//开启线程读取要加载的资源文件
		   // Only the first load shows this dialog; cancelling it hides the dialog, but the worker
		   // thread keeps running and still posts its Message.
		   pd=ProgressDialog.show(this, "芝麻开门", "努力加载中……");
		   pd.setCancelable(true);
		   new Thread(){
			   public void run(){
				   Message msg=new Message();
				   try { 
					   data=getData(url);
					   
					   // This is this page's row count. Zero still counts as success in the handler.
					   msg.what=data.size();//返回传递信息的长度，可以用来判断加载结束
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=-1;
				}
				   // The Message is sent in both outcomes, so the handler still runs and dismisses
				   // the dialog.
				   handler.sendMessage(msg);
			   }
		   }.start();
	   }
	   /**
	    * Works like ThreadStart but shows no dialog and reads nextlisturl, which GetDataTask sets
	    * just before calling it.
	    */
	   private void ThreadStart1(){
		   new Thread(){
			   public void run(){
				   Message msg=new Message();
				   try { 
					   Log.i("up lalalalllalalalal", "===99999");
					   data=getData(nextlisturl);
					   msg.what=data.size();//返回传递信息的长度，可以用来判断加载结束
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=-1;
				}
				   handler.sendMessage(msg);
			   }
		   }.start();
	   }
	    private Handler getHandler(){
	    	// Handles only the first load's Message; it appends the rows and builds the list
	    	// adapter through initListview.
	    	return new Handler(){
	    		public void handleMessage(Message msg){
	    			pd.dismiss();
	    			//获取失败时提示，否则初始化列表
	    			if(msg.what < 0){
	    				Toast.makeText(ShiShangXiuFa_Main.this, "数据获取失败", Toast.LENGTH_SHORT).show();
	    			}else{
					   result.addAll(data);
	    	}	
	    			// 失败时也建立列表，上拉加载仍可填充
	    			initListview();
	    	
	    	}};
	   
	   }
	    
	    private Handler getHandler1(){
	    	// Installed by GetDataTask for every next-page fetch; unlike getHandler it reuses the
	    	// existing adapter and closes the footer indicator.
	    	return new Handler(){
	    		public void handleMessage(Message msg){
	    			pd.dismiss();
	    			//获取失败时提示，否则刷新列表；两种情况都结束上拉
	    			mPullRefreshListView.onRefreshComplete();
	    			if(msg.what < 0){
	    				Toast.makeText(ShiShangXiuFa_Main.this, "数据获取失败", Toast.LENGTH_SHORT).show();
	    			}else{
	    				result.addAll(data);
	    				// Redraws from result, which the adapter already holds, so no new adapter
	    				// is needed.
	    				adapter.notifyDataSetChanged();
	    					    			
	    	}	
	    	
	    	}};
	   
	   }
       
        /**
         * 
         * 功能：完成异步任务，结束下拉刷新
         * 返回值：List<Map<String, Object>>  “需要加载listview的内容”
         */
        private class DisplayDataTask extends AsyncTask<Void,Void,List<Map<String,Object>>> {
     	   
     	   @Override
     	   protected List<Map<String, Object>> doInBackground(Void... params) {

     		   //进行延时加载实现效果，在后台执行该方法
     		   try{
     			   // The delay only keeps the refresh indicator visible; the returned list is
     			   // result unchanged, and onPostExecute does not use it.
     			   Thread.sleep(500);
     		   }catch(InterruptedException e){
     			   
     		   }
     		   return result;
                 
     	   };
     	  @Override
     	  protected void onPostExecute(List<Map<String, Object>> result){
     		  Log.i("DisplayDataTask", "===0000000000000000000000000");
     		  mPullRefreshListView.onRefreshComplete();
     		  super.onPostExecute(result);
     		  
     	  }
        }
        /**
         * 
         * 功能：完成异步任务，继续加载下一页内容
         * 返回值：List<Map<String, Object>>  “需要加载listview的内容”
         */
        private class GetDataTask extends AsyncTask<Void,Void,List<Map<String,Object>>> {
     	   
     	   @Override
     	   protected List<Map<String, Object>> doInBackground(Void... params) {

     		   //进行延时加载实现效果，在后台执行该方法
     		   try{
     			   // The pause comes before the real fetch, which starts in onPostExecute on the
     			   // main thread.
     			   Thread.sleep(1000);
     		   }catch(InterruptedException e){
     			  
     		   }
     		   return result;
                 
     	   };
     	  @Override
     	  protected void onPostExecute(List<Map<String, Object>> result){
     		  // The page number is taken from urlpage before it is incremented: the first footer
     		  // pull fetches index_2, then urlpage becomes 3, and the next pull fetches index_3.
     		  nextlisturl="http://www.trends.com.cn/beauty/hair/index_"+urlpage+".shtml";
     		  // From now on, starting with this fetch, a finished fetch only refreshes the existing
     		  // adapter and closes the footer, instead of building a new list adapter.
     		  handler=getHandler1();
     		  ThreadStart1();
     		  urlpage++;
     		  
     		  super.onPostExecute(result);
     		  
     	  }
        }
	        
	        
	 
	
	/**
	 * Its View parameter fits the signature of a layout onClick handler; it just closes this
	 * screen.
	 */
	public void BackHandle(View v){
		finish();
	}
	public void HomeHandle(View v){
		Intent intent = new Intent();
		// Opens MainActivity and finishes this activity so it does not stay behind it.
		intent.setClass(ShiShangXiuFa_Main.this,MainActivity.class);
		startActivity(intent);
		finish();
	}
}
