/*
 * Drives the list and grid screens through first-page loading, pull-up paging, pull-down, failure
 * toasts, row texts and pictures. It also checks the intents a tapped row starts, with their url,
 * title and pageid extras. It relies on Screens for opening screens, waiting on the main looper
 * and reading row maps. The table-driven tests loop over several screens that share one flow.
 */
package com.telriro.ladyhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListScreensTest extends Screens {

	/**
	 * Pulls the list up past its bottom and waits for the next page's rows. While the footer shows,
	 * the shown rows stay as they were: the main thread is let run only every 700 ms, longer than a
	 * page's fetch, so rows added by the loading thread itself would be seen.
	 */
	static void pullUp(Activity activity, int rows) {
		PullToRefreshBase<?> frame = (PullToRefreshBase<?>) activity.findViewById(R.id.htmllistshow);
		int before = listOf(activity).getAdapter().getCount();
		// -400 pixels drags upward past the list's bottom, which must show the footer at once.
		drag(frame, -400);
		assertTrue(frame.isShownFooter());
		// The loop idles the main thread only at the end of each turn, after the 700 ms pause and
		// the count check, and fails after 15 seconds.
		for (long end = System.currentTimeMillis() + 15000; frame.isShownFooter(); idle()) {
			assertTrue("timed out waiting for the footer to close", System.currentTimeMillis() < end);
			pause(700);
			assertEquals("rows changed before the main thread took them", before, listOf(activity).getAdapter().getCount());
		}
		// The exact-count check in loaded makes a missing or surplus page fail.
		loaded(activity, rows);
	}

	@Test
	public void hairstyleListPullsUpThePageOfItsOwnCategory() {
		// pageid 6 must set the title shown above the list, and the pull-up must bring that
		// category's next page, whose first row becomes row 2.
		Activity list = open(FaXing.class, "pageid", 6, "url", "http://www.faxingw.cn/nvshengfaxing/0_2_6_showlist.html");
		assertEquals("烫发女生", ((TextView) list.findViewById(R.id.webhtmltitle)).getText().toString());
		AbsListView rows = loaded(list, 2);
		assertEquals("梨花烫", field(rows, 0, "title"));
		assertEquals("蓬松自然的梨花烫。", field(rows, 0, "content"));
		pullUp(list, 4);
		assertEquals("水波纹烫", field(rows, 2, "title"));
		// A tapped row forwards its url and title and keeps the list's pageid, 6 here.
		Intent article = tapRow(list, 0);
		assertEquals(FaXing_Content.class.getName(), article.getComponent().getClassName());
		assertEquals("http://www.faxingw.cn/nvshengfaxing/tangfa_1.html", article.getStringExtra("url"));
		assertEquals("梨花烫", article.getStringExtra("title"));
		assertEquals(6, article.getIntExtra("pageid", 0));
	}

	@Test
	public void pullingDownOnlyEndsTheRefresh() {
		Activity list = open(MeiJia_Main.class);
		loaded(list, 2);
		PullToRefreshBase<?> frame = (PullToRefreshBase<?>) list.findViewById(R.id.htmllistshow);
		// +400 drags downward; the header must show and then close without adding rows, so the
		// count stays 2.
		drag(frame, 400);
		assertTrue(frame.isShownHeader());
		await("the header to close", () -> !frame.isShownHeader());
		assertEquals(2, listOf(list).getAdapter().getCount());
	}

	@Test
	public void rowsShowTheirTextsAndLoadTheirPictures() {
		Activity list = open(QingGan_Main.class, "pageid", 3, "url", "http://fashion.ifeng.com/listpage/2952/1/list.shtml");
		AbsListView rows = loaded(list, 2);
		// Idling lays out the rows so getChildAt(0) returns a view.
		idle();
		TextView date = (TextView) rows.getChildAt(0).findViewById(R.id.date);
		assertEquals("2015-03-01", date.getText().toString());
		ImageView img = (ImageView) rows.getChildAt(0).findViewById(R.id.img);
		// The picture arrives from another thread, so this polls until the ImageView holds a
		// drawable.
		await("the row's picture", () -> img.getDrawable() != null);
	}

	/** Each paging list: first page, pull-up to the next page, and a tap opening the row's screen. */
	@Test
	public void listsLoadPageUpAndOpenTheirRows() {
		// Each row holds: screen class, pageid (0 opens without extras), first-page address, first
		// and third row titles, the screen a tap opens, the extra key checked, and its expected
		// value.
		Object[][] screens = {
				{ QingGan_Main.class, 3, "http://fashion.ifeng.com/listpage/2952/1/list.shtml", "爱情里的小事", "友情的分寸",
						QingGan_Content.class, "url", "http://fashion.ifeng.com/a/2015/q1.shtml" },
				{ HuFu_Main.class, 0, null, "保湿", "修护", ShiShang_Content.class, "url", "http://www.trends.com.cn/beauty/2015/a1.shtml" },
				{ MeiJia_Main.class, 0, null, "法式美甲", "亮片美甲", ShiShang_Content.class, "url", "http://www.trends.com.cn/beauty/2015/a1.shtml" },
				{ ShiShangXiuFa_Main.class, 0, null, "春季发色", "短发造型", ShiShang_Content.class, "url", "http://www.trends.com.cn/beauty/2015/a1.shtml" },
				{ MeiTu.class, 1, "http://www.mm131.com/qingchun/", "校园清新", "海边微风", MeiTu_Content1.class, "url", "http://www.mm131.com/qingchun/100.html" },
				{ Mei_Tu_02.class, 1, "http://www.27270.com/word/shehuibaitai/list_5_1.html", "街头一景", "雨中行人",
						MeiTu2_Content.class, "url", "http://www.27270.com/word/shehuibaitai/2015/1001.html" },
				{ QuTu_Main.class, 1, "http://www.27270.com/meishitupian/list_25_1.html", "红烧肉", "糖醋鱼",
						QuTu_Content.class, "url", "http://www.27270.com/meishitupian/2015/201.html" } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
			// Screens given a pageid get both extras; the others get none, matching what
			// MainActivity.open does for pageid 0.
			Activity list = (Integer) s[1] > 0 ? open(cls, "pageid", s[1], "url", s[2]) : open(cls);
			AbsListView rows = loaded(list, 2);
			assertEquals(cls.getSimpleName(), s[3], field(rows, 0, "title"));
			pullUp(list, 4);
			assertEquals(cls.getSimpleName(), s[4], field(rows, 2, "title"));
			Intent next = tapRow(list, 0);
			assertEquals(((Class<?>) s[5]).getName(), next.getComponent().getClassName());
			assertEquals(s[7], next.getStringExtra((String) s[6]));
			// Every screen must pass on the tapped row's title, which is the first row's title
			// s[3].
			assertEquals(s[3], next.getStringExtra("title"));
		}
	}

	/** A first page that can't be fetched shows the failure toast and an empty list that a pull-up fills. */
	@Test
	public void aFailedFirstPageLeavesAListThatPullsUp() {
		// Names under the .invalid top-level domain never resolve, so the first fetch fails.
		Activity list = open(QingGan_Main.class, "pageid", 3, "url", "http://unreachable.invalid/listpage/2952/1/list.shtml");
		awaitToast();
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, listOf(list).getAdapter().getCount());
		// pullUp is given 2 because the list starts empty. Its first row must then be the title
		// that listsLoadPageUpAndOpenTheirRows expects as row 2 after paging.
		pullUp(list, 2);
		assertEquals("友情的分寸", field(listOf(list), 0, "title"));
	}

	/** A failed pull-up shows the failure toast, ends the pull-up and keeps the rows. */
	@Test
	public void aFailedPullUpClosesTheFooter() {
		Activity list = open(MeiTu.class, "pageid", 2, "url", "http://www.mm131.com/qingchun/");
		loaded(list, 2);
		PullToRefreshBase<?> frame = (PullToRefreshBase<?>) list.findViewById(R.id.htmllistshow);
		// The footer is checked right after the toast appears, so the pull-up must end no later
		// than the failure is reported.
		drag(frame, -400);
		assertTrue(frame.isShownFooter());
		awaitToast();
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
		assertFalse(frame.isShownFooter());
		assertEquals(2, listOf(list).getAdapter().getCount());
	}

	@Test
	public void aStoryWithoutItsDateOrPictureIsStillListed() {
		// A story without its date is kept with an empty date string rather than dropped, and the
		// next story's date still reads normally.
		AbsListView rows = loaded(open(QingGan_Main.class, "pageid", 1, "url", "http://fashion.ifeng.com/listpage/2884/1/list.shtml"), 2);
		assertEquals("早晚护肤", field(rows, 0, "title"));
		assertEquals("", field(rows, 0, "date"));
		assertEquals("2015-03-05", field(rows, 1, "date"));
	}

	@Test
	public void funPictureGridOpensTheScreenOfItsCategory() {
		// Each row holds a pageid, its first-page address, and the screen a tap on row 1 must
		// open, which differs by category.
		Object[][] categories = { { 2, "http://www.27270.com/word/chebiao/list_23_1.html", MeiTu2_Content.class },
				{ 4, "http://www.27270.com/qita/mengtu/list_27_1.html", QuTu_Content1.class } };
		for (Object[] c : categories) {
			Activity grid = open(QuTu_Main.class, "pageid", c[0], "url", c[1]);
			assertTrue(loaded(grid, 2) instanceof GridView);
			Intent next = tapRow(grid, 1);
			assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
			assertEquals(c[0], next.getIntExtra("pageid", 0));
		}
	}

	@Test
	public void videoListOpensTheVideoPage() {
		// The title must follow from pageid 1, and row pictures must carry full addresses.
		Activity list = open(Video_List.class, "pageid", 1, "url",
				"http://www.maybellinechina.com/be-beautiful/CataLog/Products/products-face");
		AbsListView rows = loaded(list, 2);
		assertEquals("脸部视频", ((TextView) list.findViewById(R.id.webhtmltitle)).getText().toString());
		assertEquals("http://www.maybellinechina.com/be-beautiful/CataLog/Products/img/1.png", field(rows, 0, "img"));
		Intent video = tapRow(list, 1);
		assertEquals(ShiPing_Face.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.maybellinechina.com/Learn-Makeup-Video/face2", video.getStringExtra("url"));
		assertEquals("修容教程", video.getStringExtra("title"));
	}

	@Test
	public void dogGridsOpenTheDogArticle() {
		Pets_Main pets = open(Pets_Main.class);
		// The large-breed fragment is shown first; its grid uses the htmllistshow id and gets its
		// adapter asynchronously.
		GridView large = (GridView) pets.findViewById(R.id.htmllistshow);
		await("large breeds", () -> large.getAdapter() != null);
		assertEquals("金毛寻回犬", field(large, 0, "title"));
		// The click goes to the grid directly, because this id is a plain GridView here rather
		// than the pull-to-refresh wrapper that tapRow expects.
		large.performItemClick(large.getChildAt(0), 0, 0);
		Intent dog = shadowOf(pets).getNextStartedActivity();
		assertEquals(Pets_Content.class.getName(), dog.getComponent().getClassName());
		assertEquals("http://www.petdogs.cn/jinmao/", dog.getStringExtra("url"));
		assertEquals("http://www.petdogs.cn/jinmao/tupian/", dog.getStringExtra("imagesurl"));
		// Idling runs the fragment replace. The grid is looked up again because the small fragment
		// brings its own view.
		tap(pets, "小型犬");
		idle();
		GridView small = (GridView) pets.findViewById(R.id.htmllistshow);
		await("small breeds", () -> small.getAdapter() != null);
		assertEquals("博美犬", field(small, 0, "title"));
	}

	@Test
	public void anAbsentPageEndsInTheFailureToast() {
		// A missing page on a reachable site must also end in the failure toast.
		open(FaXing_Content.class, "url", "http://www.faxingw.cn/nvshengfaxing/missing.html");
		awaitToast();
		assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
	}
}
