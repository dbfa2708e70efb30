/*
 * Builds the small-dog grid from one listing page. When the fragment's view is first created, a
 * background thread downloads the page, retrying up to three times. It then maps each list entry
 * to a title, an image-page URL, a thumbnail URL and an article link. The thread reports back
 * through a Handler on the main thread, which closes the progress dialog and fills the GridView
 * through a PetsAdapter. A tap opens Pets_Content for the chosen entry.
 */
package com.telriro.ladyhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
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

public class Pets_Small extends Fragment {
	
	ListView listview;
	GridView  gridview;
	Button  Btn ;
	private Matcher m;
	Handler handler ;
	List<Map<String, Object>> data;
	private  ProgressDialog pd ;
	private Document doc ;
	private String url = "http://www.petdogs.cn/fenlei/xiaoxingquan/";
	int displaypage;
	int pageid =0;
	private  String nextpageurl ="";
	private  String lastpageurl ="";    	
	private  String tmpurl ="";
    int page =2;
	List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    final String listurl = "http://www.petdogs.cn/fenlei/xiaoxingquan/";

	private View view;

    private PetsAdapter adapter;
	private Activity mActivity=null;
	
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity =this.getActivity();
		// Inflation and the download happen only while view is still null, so returning to this
		// tab reuses the cached view without fetching again.
		if (view == null) {
			view = inflater.inflate(R.layout.pets_gridmain, null);
			
	        handler = getHandler();			
	        ThreadStart();           
		}
	    // The cached view may still belong to the old container. Removing it first avoids the
	    // exception thrown when a view that already has a parent is added again.
	    ViewGroup parent = (ViewGroup) view.getParent();	
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	
	}
	

		    
	    private void ThreadStart() {
	    	pd = ProgressDialog.show(mActivity, "芝麻开门","狗狗奔跑中……");
	    	pd.setCancelable(true);
	        new Thread() {
	            public void run() { 
	                Message msg = new Message();
	                try {
	                	data = getData();
	                    // On success the message carries the number of parsed entries. An
	                    // exception anywhere in getData, including a parse failure, becomes -1
	                    // instead.
	                    msg.what= data.size();

	                } catch (Exception e) {
	                    e.printStackTrace();
	                    msg.what= -1;
	                }
	                handler.sendMessage(msg);
	            }
	        }.start();
	    }
	    
	private  List<Map<String, Object>> getData() throws IOException {
		String htmlstring = http_get(url);
	    doc = Jsoup.parse(htmlstring);
	    String myurls ="";
    	// Only li elements directly under a ul directly under div.hbox_p6 count as entries.
    	Elements lists = doc.select("div.hbox_p6>ul>li");
    	Log.i("lists", "==="+lists);
		for (Element  list : lists){
			// Each of these four lookups assumes its element exists. A null from first() throws,
			// and that aborts every entry, not just the faulty one.
			String listtitle = list.select("p.p0").first().text();
			String imagesurl = list.select("p.p3>a.tp").first().attr("href");
		    String imageurl = list.select("p.p2>a>img").first().attr("src");
		    String link = list.select("p.p0>a").first().attr("href"); 
		    Log.i("link", "==="+link);
		    Log.i("imagesurl", "==="+imagesurl);
		    Log.i("imageurl", "==="+imageurl);
		    // Each URL is put in front of the earlier ones, so two entries x and y produce "y,x,".
		    // Only the log below reads this string.
		    myurls = imageurl +"," +myurls;
	        Map<String, Object> map = new HashMap<String, Object>();
	        map.put("title",listtitle);
	        map.put("imagesurl",imagesurl);
	        map.put("img",imageurl);
	        map.put("linkurl",link);
			// Entries are appended to the result field, and data will hold this same list.
			result.add(map);
		}
	    Log.i("myurls", "==="+myurls);
	    return result;
	    }
	private Handler getHandler(){
		return new Handler() {
			@Override
			public void handleMessage(Message msg) { 
				// Closing the dialog first keeps it from staying on screen when the load fails.
				pd.dismiss();
                if(msg.what<0) {
                	Toast.makeText(mActivity, "数据获取失败",
                        Toast.LENGTH_SHORT).show();
                } else {
                    initListview();
                }
			}
    	};
	}
	
	private void initListview() {
        // findViewById goes through the activity, which works only while this fragment's view is
        // attached to it.
        gridview = (GridView)mActivity.findViewById(R.id.htmllistshow);
        adapter = new PetsAdapter(mActivity, data);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // The click position maps straight to data, since the adapter was built from that
                // list in the same order.
                Map<String, Object> map = data.get(arg2);
                String url = (String)map.get("linkurl");
    		    String title = (String)map.get("title");
    		    String imgurl = (String)map.get("imagesurl");
    		    Log.i("url", "==="+url);
                Intent intent = new Intent();
                intent.putExtra("url",url);
                intent.putExtra("imagesurl",imgurl);
                intent.putExtra("title", title);
                // The like key is simply the article URL.
                intent.putExtra("likekey", url);
                // Nothing in this class changes pageid, so every launch sends 0.
                intent.putExtra("pageid", pageid);                
                intent.setClass(mActivity, Pets_Content.class);
                mActivity.startActivity(intent);
            }
        });
	
	
	}
	/**
	 * At most three attempts, sleeping 1 s after the first and second IOException; a third failure
	 * is thrown. A completed request of any status stops retrying, and non-200 gives "".
	 */
	private  String http_get(String url) throws IOException {
		HttpResponse httpResponse;
		HttpClient httpClient;
		HttpGet httpGet;
		String response = "";
		   int time = 0;
		   while(true)
		   {
			   try {
		   	        // A new client is created for each attempt.
		   	        httpClient = getHttpClient();
		   	        
		   	        httpGet = new HttpGet(url);
		   	        httpResponse = httpClient.execute(httpGet);
		   	        // Any status other than 200 leaves response as "". The break below still ends
		   	        // the loop, so such a status is not retried.
		   	        if (200 == httpResponse.getStatusLine().getStatusCode())
		   	        {
		   	            byte[] bResult = EntityUtils.toByteArray(httpResponse.getEntity());
		   	            if (bResult != null)
		   	            {
		   	                response = new String(bResult, "utf-8");
		   	            }
		   	        }
		   	        break;
			   } catch (IOException e) {
		           time++;
		           if(time < 3)
		           {
		               try {
		                   Thread.sleep(1000);
		               } catch (InterruptedException e1) {
		               }
		           }else{
		               throw e;
		           }
		       }
		   }
	    return response;
	}	   
    private  HttpClient getHttpClient() {
      // Sets a 6000 ms limit for connecting and a 30000 ms limit for each socket read.
      HttpParams httpParams = new BasicHttpParams();
      HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
      HttpConnectionParams.setSoTimeout(httpParams,30000);        
      return new DefaultHttpClient(httpParams);
    }
	/**
	 * Gives null when the URL cannot be parsed or the connection fails. A decodeStream result of
	 * null is also passed through as is.
	 */
	public Bitmap returnBitMap(String url){
		Bitmap bitmap = null ;
        URL myFileUrl = null;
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
     * Logs displaypage and has no other effect.
     */
    public void moreHandle(View v) {
    	Log.i("displayge2", "==="+displaypage);
    }
    public void PageHandle(View view) {
		int id = view.getId();
	}
   
}
