/*
 * Checks that each menu starts the right screen with the right extras and that the gallery menu
 * outlines a pressed button. It also checks that home and back finish their screen, that the dogs
 * screen swaps its breed fragments, and that the more dialog lists ids per category. Menus are
 * driven by finding a view by its text and clicking it, then reading the next started intent from
 * the activity's shadow.
 */
package com.telriro.ladyhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MenuTest extends Screens {

	/** Taps each entry and checks the screen it starts and the extras it passes. */
	private static void checkEntries(Class<? extends Activity> menu, Object[][] entries) {
		// One activity serves every entry. getNextStartedActivity removes the intent it returns,
		// so each read sees only the latest tap.
		Activity activity = open(menu);
		for (Object[] entry : entries) {
			String text = (String) entry[0];
			tap(activity, text);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(text, ((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
			// Two-element entries check only the target. Longer ones also check url and pageid,
			// which defaults to -1 so that a missing extra fails.
			if (entry.length > 2) {
				assertEquals(text, entry[2], intent.getIntExtra("pageid", -1));
				assertEquals(text, entry[3], intent.getStringExtra("url"));
			}
		}
	}

	@Test
	public void mainMenuOpensEverySection() {
		// Entries without a pageid correspond to handlers that pass 0 to MainActivity.open and so
		// carry no extras.
		checkEntries(MainActivity.class, new Object[][] {
				{ "发型", FaXing_Main.class }, { "美容美体", MRMT_Mian.class }, { "美甲", MeiJia_Main.class },
				{ "时尚秀发", ShiShangXiuFa_Main.class },
				{ "情感", QingGan_Main.class, 3, "http://fashion.ifeng.com/listpage/2952/1/list.shtml" },
				{ "美图", MeiTu_Main.class },
				{ "图说社会", Mei_Tu_02.class, 1, "http://www.27270.com/word/shehuibaitai/list_5_1.html" },
				{ "明星八卦", Mei_Tu_02.class, 2, "http://www.27270.com/ent/mingxingbagua/list_9_1.html" },
				{ "美食一览", QuTu_Main.class, 1, "http://www.27270.com/meishitupian/list_25_1.html" },
				{ "车标大全", QuTu_Main.class, 2, "http://www.27270.com/word/chebiao/list_23_1.html" },
				{ "搞笑图片", QuTu_Main.class, 3, "http://www.27270.com/word/gaoxiaoqutu/list_7_1.html" },
				{ "萌图", QuTu_Main.class, 4, "http://www.27270.com/qita/mengtu/list_27_1.html" },
				{ "美妆视频", Video_Main.class }, { "宠物", Pets_Main.class }, { "更多", FaXing_More_Dialog.class } });
	}

	@Test
	public void sectionMenusOpenTheirListsWithPageidAndUrl() {
		String fx = "http://www.faxingw.cn/nvshengfaxing/";
		// pageid and the number inside each address are listed separately and need not match, as
		// with 10 and 0_2_5.
		checkEntries(FaXing_Main.class, new Object[][] {
				{ "短发女生", FaXing.class, 1, fx + "1_2_0_showlist.html" },
				{ "直发女生", FaXing.class, 2, fx + "0_2_1_showlist.html" },
				{ "烫发女生", FaXing.class, 6, fx + "0_2_6_showlist.html" },
				{ "韩流发型", FaXing.class, 10, fx + "0_2_5_showlist.html" } });
		// 护肤 opens HuFu_Main with no extras, while its neighbors open QingGan_Main with pageids 1,
		// 2 and 4.
		checkEntries(MRMT_Mian.class, new Object[][] {
				{ "美容", QingGan_Main.class, 1, "http://fashion.ifeng.com/listpage/2884/1/list.shtml" },
				{ "美体", QingGan_Main.class, 2, "http://fashion.ifeng.com/listpage/2897/1/list.shtml" },
				{ "护肤", HuFu_Main.class },
				{ "时装", QingGan_Main.class, 4, "http://fashion.ifeng.com/listpage/2876/1/list.shtml" } });
		checkEntries(MeiTu_Main.class, new Object[][] {
				{ "清纯美女", MeiTu.class, 1, "http://www.mm131.com/qingchun/" },
				{ "旗袍美女", MeiTu.class, 4, "http://www.mm131.com/qipao/" },
				{ "性感美女", MeiTu.class, 6, "http://www.mm131.com/xinggan/" } });
		checkEntries(Video_Main.class, new Object[][] {
				{ "脸部视频", Video_List.class, 1, "http://www.maybellinechina.com/be-beautiful/CataLog/Products/products-face" },
				{ "面试", Video_List.class, 11, "http://www.maybellinechina.com/be-beautiful/CataLog/OCCASION/occasion-interview" } });
	}

	@Test
	public void galleryMenuOutlinesThePressedButton() {
		Activity activity = open(MeiTu_Main.class);
		View button = activity.findViewById(R.id.qingpao1);
		long t = SystemClock.uptimeMillis();
		// The down event must swap in a GradientDrawable outline, and the up event must replace it
		// with another background.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(button.getBackground() instanceof GradientDrawable);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse(button.getBackground() instanceof GradientDrawable);
	}

	@Test
	public void homeReturnsToTheMainMenuAndBackCloses() {
		Activity list = open(HuFu_Main.class);
		tap(list, "主页");
		// Home starts MainActivity and finishes the list; back only finishes, starting nothing.
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
		Activity menu = open(FaXing_Main.class);
		tap(menu, "返回");
		assertTrue(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void dogsScreenShowsOneBreedGridAtATimeAndOpensPetVideos() {
		Pets_Main pets = open(Pets_Main.class);
		assertShown(pets, Pets_Large.class);
		tap(pets, "小型犬");
		// Idling runs the committed fragment transaction before the check.
		idle();
		assertShown(pets, Pets_Small.class);
		tap(pets, "大型犬");
		idle();
		assertShown(pets, Pets_Large.class);
		// The video button passes only url, with no pageid.
		tap(pets, "狗狗视频");
		Intent intent = shadowOf(pets).getNextStartedActivity();
		assertEquals(ShiPing_Pets.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.petdogs.cn/shipin/", intent.getStringExtra("url"));
	}

	private static void assertShown(Pets_Main pets, Class<? extends Fragment> cls) {
		Fragment shown = pets.getSupportFragmentManager().findFragmentById(R.id.pets_content);
		assertEquals(cls, shown.getClass());
		// A single child in the container shows that replace removed the previous fragment's view.
		assertEquals(1, ((ViewGroup) pets.findViewById(R.id.pets_content)).getChildCount());
	}

	private static List<String> moreIds(int fenxicata) {
		// fenxicata goes in as an int extra; the grid's items are maps holding pageid as a string.
		Activity dialog = open(FaXing_More_Dialog.class, "fenxicata", fenxicata);
		ListAdapter adapter = ((GridView) dialog.findViewById(R.id.manhua_gridview)).getAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add((String) ((Map<?, ?>) adapter.getItem(i)).get("pageid"));
		}
		return ids;
	}

	@Test
	public void moreDialogShowsTheIdsOfTheTableItsCategoryPicks() {
		// Each category must yield its own id list, differing in length and in starting id.
		assertEquals(List.of("11", "12"), moreIds(1));
		List<String> all = moreIds(2);
		assertEquals(14, all.size());
		assertEquals("1", all.get(0));
		assertEquals(List.of("11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22"), moreIds(6));
		Activity dialog = open(FaXing_More_Dialog.class, "fenxicata", 3);
		GridView grid = (GridView) dialog.findViewById(R.id.manhua_gridview);
		// For category 3, idling lays out the grid so the first cell's text can be read.
		idle();
		assertEquals("11", ((TextView) grid.getChildAt(0).findViewById(R.id.manhua_gtitle)).getText().toString());
	}
}
