/*
 * Shows the beauty category layout and starts a list screen for the chosen category, passing a
 * pageid from 1 to 4 and a list-page url as extras. Three of the buttons open QingGan_Main; the
 * skin-care button opens HuFu_Main.
 */
package com.telriro.ladyhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MRMT_Mian extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mrmt_cateroy);
	}
	
	/**
	 * pageid 1 and this url go to QingGan_Main under the keys "pageid" and "url".
	 */
	public void MeiRongHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 1);
		intent.putExtra("url", "http://fashion.ifeng.com/listpage/2884/1/list.shtml");
		intent.setClass(MRMT_Mian.this,QingGan_Main.class);
		startActivity(intent);	
	}
	
	public void MeiTiHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 2);
		intent.putExtra("url", "http://fashion.ifeng.com/listpage/2897/1/list.shtml");
		intent.setClass(MRMT_Mian.this,QingGan_Main.class);
		startActivity(intent);	
	}
	
	/**
	 * HuFu_Main fetches from its own url field, so the url extra sent here does not change what it
	 * loads.
	 */
	public void HuFuHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 3);
		intent.putExtra("url", "http://www.trends.com.cn/beauty/skincare/index_1.shtml");
		intent.setClass(MRMT_Mian.this,HuFu_Main.class);
		startActivity(intent);	
	}

	public void ShiZhuangHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 4);
		intent.putExtra("url", "http://fashion.ifeng.com/listpage/2876/1/list.shtml");
		intent.setClass(MRMT_Mian.this,QingGan_Main.class);
		startActivity(intent);	
	}
	/**
	 * Closes this screen and returns to whatever started it.
	 */
	public void BackHandle(View v){
		finish();
	}
}
