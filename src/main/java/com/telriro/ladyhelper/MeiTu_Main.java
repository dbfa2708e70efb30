/*
 * Shows a menu of six category buttons and opens the MeiTu screen for the one chosen, passing that
 * category's numeric page id and listing URL as extras. onCreate inflates the layout, looks up the
 * buttons and gives each the same touch listener logic, which draws a red outline while the finger
 * is down and restores the normal background on release or cancel. The handler methods take a
 * single View and are public, which is the signature a layout onClick attribute needs; nothing in
 * this class calls them itself.
 */
package com.telriro.ladyhelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.jsoup.nodes.Document;

public class MeiTu_Main extends Activity {

    Handler handler;
    List<Map<String, Object>> data;
    private Matcher m;
    private Document doc;
    private ProgressDialog pd;
    ListView listview;
    int displaypage;
    Button Btn;

    private Button mTuBtn1;
    private Button mTuBtn2;
    private Button mTuBtn3;
    private Button mTuBtn4;
    private Button mTuBtn5;
    private Button mTuBtn6;
    private Button mTuBtn7;
    private Button mTuBtn8;
    private Button mTuBtn9;
    private Button mTuBtn10;

    private String url = "http://www.mm131.com/";
    int pageid = 0;
    private String nextpageurl = "";
    private String lastpageurl = "";
    private String tmpurl = "";

    int page = 2;
    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.meitu_cateroy );

        // One drawable instance serves all six buttons. It is set as the background of whichever
        // button is being pressed and replaced by the normal resource on release.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape( GradientDrawable.RECTANGLE );
        // The stroke is 2 pixels wide in opaque red (ARGB 0xffff0000), with no fill color set.
        gradientDrawable.setStroke( 2, 0xffff0000 );

        // If an id is missing from the layout, findViewById returns null and the
        // setOnTouchListener call below throws, so these ids and the listeners must change
        // together.
        this.mTuBtn1 = ( Button )this.findViewById( R.id.qingchun1 );
        this.mTuBtn2 = ( Button )this.findViewById( R.id.xiaohua1 );
        this.mTuBtn3 = ( Button )this.findViewById( R.id.qingpao1 );
        this.mTuBtn4 = ( Button )this.findViewById( R.id.chemo1 );
        this.mTuBtn5 = ( Button )this.findViewById( R.id.mingxing1 );
        this.mTuBtn6 = ( Button )this.findViewById( R.id.xinggan1 );

        this.mTuBtn1.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                // Pressing a button swaps in the outlined drawable, which gives the press
                // feedback.
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    v.setBackgroundDrawable( gradientDrawable );
                }
                else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    // CANCEL is handled with UP because the framework sends it when the gesture is
                    // taken away, for example by a parent that starts scrolling. Without it the
                    // outline would stay on the button.
                    v.setBackgroundResource( R.drawable.meitunormal );
                }
                // Returning false leaves the event unconsumed, so the button's own click handling
                // still runs and the layout-bound handler fires on release.
                return false;
            }
        } );
        // Same press feedback as the first button; each of these listeners is identical apart from
        // the button it is attached to.
        this.mTuBtn2.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    v.setBackgroundDrawable( gradientDrawable );
                }
                else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    v.setBackgroundResource( R.drawable.meitunormal );
                }
                return false;
            }
        } );
        this.mTuBtn3.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    v.setBackgroundDrawable( gradientDrawable );
                }
                else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    v.setBackgroundResource( R.drawable.meitunormal );
                }
                return false;
            }
        } );
        this.mTuBtn4.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    v.setBackgroundDrawable( gradientDrawable );
                }
                else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    v.setBackgroundResource( R.drawable.meitunormal );
                }
                return false;
            }
        } );
        this.mTuBtn5.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    v.setBackgroundDrawable( gradientDrawable );
                }
                else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    v.setBackgroundResource( R.drawable.meitunormal );
                }
                return false;
            }
        } );
        this.mTuBtn6.setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event ) {
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    v.setBackgroundDrawable( gradientDrawable );
                }
                else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    v.setBackgroundResource( R.drawable.meitunormal );
                }
                return false;
            }
        } );
    }

    /**
     * Each category handler builds an explicit intent for MeiTu that differs only in the page id
     * (1 to 6) and the category URL.
     */
    public void QingChunHandle( View v ) {
        Intent intent = new Intent();
        // The page id travels as an int extra named "pageid" and the URL as a String extra named
        // "url"; the receiving screen must use these exact keys.
        intent.putExtra( "pageid", 1 );
        intent.putExtra( "url", "http://www.mm131.com/qingchun/" );
        intent.setClass( MeiTu_Main.this, MeiTu.class );
        startActivity( intent );
    }

    public void XiaoHuaHandle( View v ) {
        Intent intent = new Intent();
        intent.putExtra( "pageid", 2 );
        intent.putExtra( "url", "http://www.mm131.com/xiaohua/" );
        intent.setClass( MeiTu_Main.this, MeiTu.class );
        startActivity( intent );
    }

    public void CheMoHandle( View v ) {
        Intent intent = new Intent();
        intent.putExtra( "pageid", 3 );
        intent.putExtra( "url", "http://www.mm131.com/chemo/" );
        intent.setClass( MeiTu_Main.this, MeiTu.class );
        startActivity( intent );
    }

    public void QiPaoHandle( View v ) {
        Intent intent = new Intent();
        intent.putExtra( "pageid", 4 );
        intent.putExtra( "url", "http://www.mm131.com/qipao/" );
        intent.setClass( MeiTu_Main.this, MeiTu.class );
        startActivity( intent );
    }

    public void MingXingHandle( View v ) {
        Intent intent = new Intent();
        intent.putExtra( "pageid", 5 );
        intent.putExtra( "url", "http://www.mm131.com/mingxing/" );
        intent.setClass( MeiTu_Main.this, MeiTu.class );
        startActivity( intent );
    }

    public void XingGanHandle( View v ) {
        Intent intent = new Intent();
        intent.putExtra( "pageid", 6 );
        intent.putExtra( "url", "http://www.mm131.com/xinggan/" );
        intent.setClass( MeiTu_Main.this, MeiTu.class );
        startActivity( intent );
    }

    /*
     * 返回
     */
    public void BackHandle( View v ) {
        // Finishing pops this screen, so the user returns to whatever activity started it.
        finish();
    }

}
