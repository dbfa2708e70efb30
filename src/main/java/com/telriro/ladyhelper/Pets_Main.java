package com.telriro.ladyhelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Dogs screen: shows the large or the small breed grid, one at a time, since both fragments look
 * their grid up through this activity.
 */
public class Pets_Main extends FragmentActivity {
	private Pets_Large large = new Pets_Large();
	private Pets_Small small = new Pets_Small();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pets_main);
		show(large);
	}

	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.pets_content, fragment).commit();
	}

	public void LargeHandle(View v) {
		show(large);
	}

	public void SmallHandle(View v) {
		show(small);
	}

	public void VideoHandle(View v) {
		Intent intent = new Intent();
		intent.putExtra("url", "http://www.petdogs.cn/shipin/");
		intent.setClass(Pets_Main.this, ShiPing_Pets.class);
		startActivity(intent);
	}

	public void BackHandle(View v) {
		finish();
	}
}
