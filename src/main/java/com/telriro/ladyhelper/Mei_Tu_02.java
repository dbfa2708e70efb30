/*
 * Shows a pull-to-refresh list of article rows scraped from an HTML listing page and opens
 * MeiTu2_Content for the row tapped. onCreate reads the URL and page id from the intent, sets a
 * title and calls ThreadStart, which downloads and parses the page on a worker thread, stores the
 * rows in the shared data field and sends a message to handler. On the main thread that handler
 * appends data to result, the list backing the adapter, and builds the list view. A footer pull
 * runs GetDataTask, which builds the next page's URL from pageid and urlpage, switches handler to
 * one that only refreshes the adapter, and starts ThreadStart1. A header pull only ends the
 * refresh after a short pause.
 */
package com.telriro.ladyhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

public class Mei_Tu_02 extends Activity {

    Handler handler;

    private Matcher m;
    private Document doc;
    private ProgressDialog pd;
    ListView listview;
    int displaypage;
    Button Btn;
    private PullToRefreshListView mPullRefreshListView;
    private MeiTuAdapter2 adapter;
    private ArrayAdapter<String> mAdapter;
    private LinkedList<String> mListItems;
    /**
     * Replaced in onCreate by the intent's "url" extra, so this initial value is in effect only
     * until then.
     */
    private String url = "http://www.27270.com/word/shehuibaitai/list_5_1.html";//27270
    private String nextpageurl = "";
    private String lastpageurl = "";
    private String tmpurl = "";
    private String title = "";
    Drawable drawable;

    /**
     * Selects both the screen title and the URL pattern for footer loads. Only 1 to 4 have cases,
     * and it is forwarded unchanged to the detail screen.
     */
    int pageid = 1;
    int fenxicata = 1;

    int page = 2;
    /**
     * Holds the rows of the most recently fetched page. A worker thread writes it, and the handler
     * reads it after the message that thread sends.
     */
    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Accumulates every row shown. The adapter is built over this same list object, so rows
     * appended here appear after notifyDataSetChanged.
     */
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
    /**
     * Target of the next footer load. GetDataTask rebuilds it before each ThreadStart1 call.
     */
    String nextlisturl = "http://www.27270.com/word/shehuibaitai/list_5_1.html";//27270
    /**
     * Starts at 2 because page 1 came from url. The first footer pull inserts 2 into the pattern
     * and leaves urlpage at 3, the next inserts 3, and so on.
     */
    private int urlpage = 2;

    @SuppressLint( "NewApi" )
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.faxingmain );

        //接收捕捉值
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null then reaches
        // getData.
        this.url = intent.getStringExtra( "url" );
        pageid = intent.getIntExtra( "pageid", 1 );
        // Any page id other than 1 to 4 leaves the title empty.
        switch( this.pageid ) {
            case 1:
                this.title = "图说社会";
                break;
            case 2:
                this.title = "明星八卦";
                break;
            case 3:
                this.title = "情感";
                break;
            case 4:
                this.title = "时装";
                break;
            default:
                break;
        }

        TextView title2tv = ( TextView )this.findViewById( R.id.webhtmltitle );

        title2tv.setText( "" + this.title );

        this.mPullRefreshListView = ( PullToRefreshListView )this.findViewById( R.id.htmllistshow );

        // The handler must be assigned before ThreadStart, because the worker sends its result to
        // whatever handler holds when the load ends. Created here, it is bound to the main
        // thread's looper, so handleMessage runs on the UI thread.
        this.handler = this.getHandler();
        this.ThreadStart();
        this.mPullRefreshListView.setOnRefreshListener( new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh( PullToRefreshBase<ListView> refreshView ) {
                // Current date and time in abbreviated form, shown as the last refresh or load
                // time.
                String label = DateUtils.formatDateTime( Mei_Tu_02.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );

                // A header pull only changes the labels and ends the refresh through
                // DisplayDataTask; no new page is fetched.
                if( refreshView.isShownHeader() ) {
                    mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel( "正在刷新" );
                    mPullRefreshListView.getLoadingLayoutProxy().setPullLabel( "下拉刷新" );
                    mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel( "释放开始刷新" );
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel( "最后更新时间:" + label );
                    new DisplayDataTask().execute();
                }
                // A footer pull fetches the next listing page through GetDataTask.
                if( refreshView.isShownFooter() ) {
                    mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel( "正在加载" );
                    mPullRefreshListView.getLoadingLayoutProxy().setPullLabel( "上拉加载更多" );
                    mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel( "释放开始加载" );
                    mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel( "最后加载时间:" + label );
                    new GetDataTask().execute();
                }
            }
        } );
    }

    /**
     * 初始化列表项
     */
    private void initListview() {

        // Builds a fresh adapter over result each time it is called. Only the first-load handler
        // calls it; later loads reuse this adapter.
        this.adapter = new MeiTuAdapter2( this, this.result );
        ListView actualListView = this.mPullRefreshListView.getRefreshableView();
        registerForContextMenu( actualListView );
        actualListView.setAdapter( this.adapter );
        actualListView.setOnItemClickListener( new OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

                // The row is looked up through the list itself rather than by indexing result, so
                // the position is mapped through the list's adapter, which accounts for any header
                // views the pull-to-refresh view adds.
                ListView listView = (ListView)parent;
                @SuppressWarnings( "unchecked" )
                Map<String, Object> map = ( Map<String, Object> )listView.getItemAtPosition( position );
                // The "url" and "title" keys are the ones getData puts in each row map.
                String url = ( String )map.get( "url" );
                String title = ( String )map.get( "title" );
                Log.i( "url--page", "===" + title );
                Intent intent = new Intent();
                intent.putExtra( "url", url );
                intent.putExtra( "title", title );
                // The category id is forwarded so the detail screen receives the same page id this
                // list was opened with.
                intent.putExtra( "pageid", pageid );
                intent.setClass( Mei_Tu_02.this, MeiTu2_Content.class );
                startActivity( intent );

            }
        } );
    }

    /**
     * 发送http get 请求，失败时最多尝试3次
     *
     * @param urlStr
     * @return
     */
    private String http_get( String urlStr ) throws IOException {
        // Retries only on IOException: at most 3 attempts with a 1 s pause between them, and the
        // third failure is thrown. A non-200
        // status or a missing body returns "" at once, without retrying. The body is always
        // decoded as GB2312, whatever the response headers say.
        int time = 0;
        String result = "";
        while( true ) {
            try {
                // Each attempt creates a new client carrying the timeouts set in getHttpClient.
                HttpClient client = this.getHttpClient();
                HttpGet httprequest = new HttpGet( urlStr );
                HttpResponse response = client.execute( httprequest );
                if( response.getStatusLine().getStatusCode() == 200 ) {
                    byte[] bResult = EntityUtils.toByteArray( response.getEntity() );
                    if( bResult != null ) {
                        result = new String( bResult, "gb2312" );
                        break;
                    }
                }
                break;
            }
            catch( IOException e ) {
                time++;
                if( time < 3 ) {
                    try {
                        // An interrupt during the pause is ignored and the next attempt still
                        // runs.
                        Thread.sleep( 1000L );
                    }
                    catch( InterruptedException ie ) {
                    }
                    continue;
                }
                throw e;
            }
        }

        return result;
    }

    /**
     * 创建带超时设置的HttpClient
     *
     * @return
     */
    private HttpClient getHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        // Allows 6 seconds to connect, then up to 30 seconds of silence while reading before the
        // request fails with an IOException that http_get may retry.
        HttpConnectionParams.setConnectionTimeout( httpParameters, 6000 );
        HttpConnectionParams.setSoTimeout( httpParameters, 30000 );

        return new DefaultHttpClient( httpParameters );
    }

    // 获取数据
    private List<Map<String, Object>> getData( String urlStr ) throws IOException {
        // Download, parse and row extraction all happen on the calling worker thread, and network
        // or parse failures propagate to ThreadStart or ThreadStart1.
        Log.i( "url", "===" + urlStr );
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        String htmlstring = this.http_get( urlStr );
        // The parsed document is kept in a field that each call overwrites.
        this.doc = Jsoup.parse( htmlstring );
        // Picks each li directly under the ul with id LiHover, which itself sits directly under a
        // div with class ListContent. A page with no match yields an empty list, not an error.
        Elements listtitles = this.doc.select( "div.ListContent>ul#LiHover>li" );
        Iterator<Element> listtitle = listtitles.iterator();

        while( listtitle.hasNext() ) {
            Element list = listtitle.next();

            // first() returns null when a selector finds nothing. The resulting exception leaves
            // getData, and none of the page's rows are shown.
            String listtitle_text = list.select( "strong>a" ).first().text();
            String listcontent = list.select( "p" ).first().text();
            String listcontent_link = list.select( "strong>a" ).first().attr( "href" );
            String listcontent_imgurl = list.select( "a>img" ).first().attr( "src" );
            String strdate = list.select( "span>em" ).first().text();
            Map<String, Object> map = new HashMap<String, Object>();

            map.put( "title", listtitle_text );
            map.put( "content", listcontent );
            map.put( "img", listcontent_imgurl );
            map.put( "url", listcontent_link );
            map.put( "date", strdate );
            // The handlers append the page's rows to the shared result list, which is never
            // cleared, on the main thread, so each page adds to the rows already shown.
            rows.add( map );
        }
        // Logs nextlisturl whichever URL was actually fetched, so on the first load it shows the
        // field's initial value.
        Log.i( "CSDNURLlalalalllalalalal", "===99999" + this.nextlisturl );
        return rows;
    }

    private void ThreadStart() {
        // The dialog is shown on the main thread before the worker starts, and the handler
        // dismisses it when the result arrives. Being cancelable, it can be closed early without
        // stopping the load.
        this.pd = ProgressDialog.show( this, "芝麻开门", "努力加载中……" );
        this.pd.setCancelable( true );

        new Thread() {

            @Override
            public void run() {

                Message msg = new Message();
                try {
                    // Written on the worker thread; handleMessage reads it only after the message
                    // below arrives.
                    data = getData( url );

                    // msg.what carries the page's row count, and -1 signals failure. Zero rows still
                    // counts as success and builds the list.
                    msg.what = data.size();
                }
                catch( Exception e ) {
                    e.printStackTrace();
                    msg.what = -1;
                }

                // Posts the outcome to the main-thread handler, which turns it into UI updates.
                handler.sendMessage( msg );
            }
        }.start();
    }

    /**
     * 另开线程获取数据
     */
    private void ThreadStart1() {
        // Shows no progress dialog; the footer's loading indicator covers the wait, and
        // getHandler1 ends it.
        new Thread() {

            @Override
            public void run() {

                Message msg = new Message();
                try {
                    Log.i( "up lalalalllalalalal", "===99999" );
                    // Reads nextlisturl when the thread runs, and GetDataTask has already set it
                    // by then.
                    data = getData( nextlisturl );
                    msg.what = data.size();
                }
                catch( Exception e ) {
                    e.printStackTrace();
                    msg.what = -1;
                }

                handler.sendMessage( msg );
            }
        }.start();
    }

    /**
     * 获取句柄
     *
     * @return
     */
    private Handler getHandler() {
        // Used only for the first load. It builds the list, which later loads rely on to exist.
        return new Handler() {

            @Override
            public void handleMessage( Message msg ) {
                // Dismisses the dialog that ThreadStart showed, whether the load succeeded or
                // failed.
                pd.dismiss();
                if( msg.what < 0 ) {
                    Toast.makeText( Mei_Tu_02.this, "数据获取失败", Toast.LENGTH_SHORT ).show();
                }
                else {
                    // Rows are appended, never replaced, so a repeated load would show duplicates.
                    result.addAll( data );
                }
                // Built after a failure too, so that a footer pull can still fill it.
                initListview();
            }
        };

    }

    /**
     * 重写获取句柄
     *
     * @return
     */
    private Handler getHandler1() {
        // Installed by GetDataTask for footer loads, so that they extend the list built by the
        // first load.
        return new Handler() {

            @Override
            public void handleMessage( Message msg ) {
                // Dismisses the dialog left from the first load.
                pd.dismiss();
                if( msg.what < 0 ) {
                    Toast.makeText( Mei_Tu_02.this, "数据获取失败", Toast.LENGTH_SHORT ).show();
                }
                else {
                    // Updates the existing adapter in place, which the first load's handler built.
                    result.addAll( data );
                    adapter.notifyDataSetChanged();
                }
                // Call onRefreshComplete when the load has ended, whether or not it succeeded.
                mPullRefreshListView.onRefreshComplete();
            }
        };

    }

    /**
     * 返回
     *
     * @param v
     */
    public void BackHandle( View v ) {
        this.finish();
    }

    public void HomeHandle( View v ) {

        Intent intent = new Intent();
        // Opens MainActivity, and finish then drops this screen, so going back from there does not
        // return to this list.
        intent.setClass( Mei_Tu_02.this, MainActivity.class );
        startActivity( intent );
        finish();
    }

    /**
     * 异步任务实现上拉加载更多
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

        /**
         * The pause only keeps the loading footer visible for a moment. The real load starts in
         * onPostExecute, on the main thread.
         */
        @Override
        protected List<Map<String, Object>> doInBackground( Void... params ) {
            // Simulates a background job.
            try {
                Thread.sleep( 1000 );
            }
            catch( InterruptedException e ) {
            }
            // Returns result unchanged; onPostExecute ignores it apart from passing it to super.
            return result;
        }

        @Override
        protected void onPostExecute( List<Map<String, Object>> items ) {

            // Page ids 1 and 2 use one site's list pattern and 3 and 4 another's. Any other id
            // leaves nextlisturl at its previous value, so that page is fetched again.
            switch( pageid ) {
                case 1:
                    nextlisturl = "http://www.27270.com/word/shehuibaitai/list_5_" + urlpage + ".html";
                    break;
                case 2:
                    nextlisturl = "http://www.27270.com/ent/mingxingbagua/list_9_" + urlpage + ".html";
                    break;
                case 3:
                    nextlisturl = "http://fashion.ifeng.com/listpage/2952/" + urlpage + "/list.shtml";
                    break;
                case 4:
                    nextlisturl = "http://fashion.ifeng.com/listpage/2876/" + urlpage + "/list.shtml";
                    break;

                default:
                    break;
            }
            // From here on, this load included, finished loads refresh the existing list instead
            // of creating a new adapter.
            handler = getHandler1();
            // nextlisturl must be set before this call, because the thread reads it when it starts.
            ThreadStart1();
            // Incremented after the URL is built, so the next footer pull asks for the following
            // page. Example: with urlpage at 2 this load requests page 2 and the next requests
            // page 3.
            urlpage++;
            super.onPostExecute( items );
        }
    }

    /**
     * 异步任务实现下拉刷新
     */
    private class DisplayDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

        /**
         * Only waits half a second and returns result untouched; no network request is made on a
         * header pull.
         */
        @Override
        protected List<Map<String, Object>> doInBackground( Void... params ) {

            try {
                Thread.sleep( 500 );
            }
            catch( InterruptedException e ) {
            }
            return result;
        }

        @Override
        protected void onPostExecute( List<Map<String, Object>> items ) {
            Log.i( "DisplayDataTask", "===0000000000000000000000000" );
            // Ends the header refresh animation; the list contents are unchanged.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute( items );
        }
    }
}
