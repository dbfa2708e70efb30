/*
 * Shows the hairstyle category layout and, for each category button, starts FaXing with a numbered
 * "pageid" and a list-page "url" as extras. Every handler has the public void name(View) shape
 * that an XML onClick attribute requires. None of them reads its View argument.
 */
package com.telriro.ladyhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class FaXing_Main extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only sets the layout; the click handlers below hold all of the behaviour.
		setContentView(R.layout.faxing_cateroy);
	}
	/**
	 * Across the handlers in declaration order, pageid runs from 1 to 10. Each one sends a
	 * different list-page url, and FaXing receives both under the keys "pageid" and "url".
	 */
	public void  DuanFaHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 1);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/1_2_0_showlist.html");
		// The target is an explicit class, so no intent filter is involved. This activity stays on
		// the back stack under FaXing.
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);
	}
	public void ZhiFaHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 2);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/0_2_1_showlist.html");
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);		
	}
	public void JuanFAHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 3);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/0_2_2_showlist.html");
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);	
	}
	public void CuteHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 4);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/0_2_3_showlist.html");
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);	
	}
	public void XinLiangHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 5);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/0_2_4_showlist.html");
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);	
	}
	public void TangFaHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 6);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/0_2_6_showlist.html");
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);	
	}
	public void RanFaHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 7);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/0_2_7_showlist.html");
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);	
	}
	public void MaWeiHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 8);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/0_2_8_showlist.html");
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);	
	}
	public void ChangFaHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 9);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/0_2_9_showlist.html");
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);	
	}
	/**
	 * This handler sends the last id, 10. The keys and target class match the other handlers; only
	 * the two values differ.
	 */
	public void HanShiHandle(View v){
		Intent intent = new Intent();
		intent.putExtra("pageid", 10);
		intent.putExtra("url", "http://www.faxingw.cn/nvshengfaxing/0_2_5_showlist.html");
		intent.setClass(FaXing_Main.this,FaXing.class);
		startActivity(intent);	
	}	

	/**
	 * Closes this screen and returns to whatever started it.
	 */
	public void BackHandle(View v){
		finish();
	}	
	
	
}
