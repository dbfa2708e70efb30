/*
 * Main menu screen whose button handlers each start one section screen through open. Some sections
 * get a positive pageid and a first-page address as extras; the rest get no extras.
 */
package com.telriro.ladyhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher menu. Each handler opens one section; list screens get a "pageid" and the first list
 * page "url" the way the section menus pass them.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	public void FaXingHandle(View v) {
		open(FaXing_Main.class, 0, null);
	}

	public void MRMTHandle(View v) {
		open(MRMT_Mian.class, 0, null);
	}

	public void MeiJiaHandle(View v) {
		open(MeiJia_Main.class, 0, null);
	}

	public void ShiShangXiuFaHandle(View v) {
		open(ShiShangXiuFa_Main.class, 0, null);
	}

	public void QingGanHandle(View v) {
		open(QingGan_Main.class, 3, "http://fashion.ifeng.com/listpage/2952/1/list.shtml");
	}

	public void MeiTuHandle(View v) {
		open(MeiTu_Main.class, 0, null);
	}

	public void TuShuoHandle(View v) {
		// TuShuo and BaGua share Mei_Tu_02 and differ only by pageid and start address; likewise
		// the four QuTu_Main handlers use pageids 1 to 4.
		open(Mei_Tu_02.class, 1, "http://www.27270.com/word/shehuibaitai/list_5_1.html");
	}

	public void BaGuaHandle(View v) {
		open(Mei_Tu_02.class, 2, "http://www.27270.com/ent/mingxingbagua/list_9_1.html");
	}

	public void MeiShiHandle(View v) {
		open(QuTu_Main.class, 1, "http://www.27270.com/meishitupian/list_25_1.html");
	}

	public void CheBiaoHandle(View v) {
		open(QuTu_Main.class, 2, "http://www.27270.com/word/chebiao/list_23_1.html");
	}

	public void GaoXiaoHandle(View v) {
		open(QuTu_Main.class, 3, "http://www.27270.com/word/gaoxiaoqutu/list_7_1.html");
	}

	public void MengTuHandle(View v) {
		open(QuTu_Main.class, 4, "http://www.27270.com/qita/mengtu/list_27_1.html");
	}

	public void VideoHandle(View v) {
		open(Video_Main.class, 0, null);
	}

	public void PetsHandle(View v) {
		open(Pets_Main.class, 0, null);
	}

	public void MoreHandle(View v) {
		open(FaXing_More_Dialog.class, 0, null);
	}

	/**
	 * A pageid of 0 means the screen takes no extras.
	 */
	private void open(Class<?> cls, int pageid, String url) {
		// Extras are added only for a positive pageid. For example, QingGanHandle passes 3 and its
		// list address, so the intent carries pageid=3 and url, while FaXingHandle's 0 leaves the
		// intent bare.
		Intent intent = new Intent();
		if (pageid > 0) {
			intent.putExtra("pageid", pageid);
			intent.putExtra("url", url);
		}
		// An explicit component is set, so the class passed alone decides which screen starts.
		intent.setClass(MainActivity.this, cls);
		startActivity(intent);
	}
}
