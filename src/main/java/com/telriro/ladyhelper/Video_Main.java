/*
 * Menu screen for choosing a video category. Each button handler starts Video_List with a pageid
 * from 1 to 11 and the catalog page address to fetch, and BackHandle closes the screen.
 */
package com.telriro.ladyhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Holds no state; every handler builds a fresh Intent with the two extras that Video_List reads.
 */
public class Video_Main extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The buttons come from this layout. The public methods below take a View, which is the
        // signature android:onClick requires.
        setContentView(R.layout.video_cateroy);
        
    }
    /**
     * pageid must agree with Video_List, where it picks the heading and the case in GetDataTask's
     * next-page switch. pageid 1 to 4 send the face, eye, lip and nail product pages.
     */
    public void LianBuHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 1);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/Products/products-face");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    public void YanBuHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 2);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/Products/products-eye");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    public void ChunBuHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 3);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/Products/products-lip");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    public void JiaBuHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 4);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/Products/products-nail");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    /**
     * pageid 5 to 7 send the three level pages.
     */
    public void ChuXueZheHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 5);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/Level/level-beginener");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    public void DaRenHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 6);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/Level/level-master");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    public void ZhuanJiaHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 7);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/Level/Professor");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    /**
     * pageid 8 to 11 send the occasion pages. 11 has a heading in Video_List but no next-page
     * case.
     */
    public void RiChangHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 8);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/OCCASION/occasion-daily");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    public void YueHuiHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 9);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/OCCASION/occasion-date");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    public void JuHuiHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 10);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/OCCASION/occasion-party");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    public void MianShiHandle(View v) {
    	Intent intent = new Intent();
    	intent.putExtra("pageid", 11);
    	intent.putExtra("url", "http://www.maybellinechina.com/be-beautiful/CataLog/OCCASION/occasion-interview");
		intent.setClass(Video_Main.this, Video_List.class);
		startActivity(intent);
	}
    /**
     * Finishes this activity.
     */
    public void BackHandle(View v) {
		
		finish();

	}
}
