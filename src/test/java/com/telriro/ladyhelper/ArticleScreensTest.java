/*
 * Checks the article, video and gallery screens against the sites that Screens starts through
 * SiteServer. It covers the HTML bodies loaded into the htmlwbshow WebView, the next-page button
 * and the intent it starts, back-key handling, WebView lifetime and gallery rows. Each check opens
 * a screen with extras through open, waits for content with body or loaded, and reads results from
 * Robolectric shadows.
 */
package com.telriro.ladyhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ArticleScreensTest extends Screens {

	/**
	 * Polls until the WebView has received loadDataWithBaseURL, then returns the HTML passed.
	 * Screens that load by URL instead, like MeiTu_Display, are read with getLastLoadedUrl.
	 */
	static String body(Activity activity) {
		WebView web = (WebView) activity.findViewById(R.id.htmlwbshow);
		await("the body", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	static View nextButton(Activity activity) {
		return activity.findViewById(R.id.nextpagebtn);
	}

	/** Article, its cleaned body, the next-page button, and the last page without one. */
	@Test
	public void articlesShowTheCleanedBodyAndPageOnToTheLast() {
		// Each row holds, in order: screen class, first page address, text the body must contain,
		// text the cleaned body must not contain, expected next-page address, and text found on
		// that last page.
		Object[][] articles = {
				{ FaXing_Content.class, "http://www.faxingw.cn/nvshengfaxing/tangfa_1.html", "梨花烫适合中长发。", "<script",
						"http://www.faxingw.cn/nvshengfaxing/tangfa_1_2.html", "打理时用大号卷发棒。" },
				{ QingGan_Content.class, "http://fashion.ifeng.com/a/2015/q1.shtml", "爱情藏在小事里。", "调查",
						"http://fashion.ifeng.com/a/2015/q1_2.shtml", "一起吃早餐也是爱。" },
				{ ShiShang_Content.class, "http://www.trends.com.cn/beauty/2015/a1.shtml", "第一步：清洁。", "下一页",
						"http://www.trends.com.cn/beauty/2015/a1_2.shtml", "第二步：保湿。" },
				{ MeiTu2_Content.class, "http://www.27270.com/word/shehuibaitai/2015/1001.html", "清晨的街道很安静。", "标签",
						"http://www.27270.com/word/shehuibaitai/2015/1001_2.html", "早点摊开始忙碌。" } };
		for (Object[] a : articles) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) a[0];
			// pageid goes in as an int extra; the title is checked below to be forwarded unchanged
			// to the next page.
			Activity first = open(cls, "url", a[1], "title", "标题", "pageid", 1);
			String body = body(first);
			assertTrue(cls.getSimpleName(), body.contains((String) a[2]));
			assertFalse(cls.getSimpleName(), body.contains((String) a[3]));
			assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, nextButton(first).getVisibility());
			nextButton(first).performClick();
			Intent next = shadowOf(first).getNextStartedActivity();
			assertEquals(cls.getName(), next.getComponent().getClassName());
			assertEquals(a[4], next.getStringExtra("url"));
			assertEquals("标题", next.getStringExtra("title"));
			// The next page is opened from the captured intent, and its hidden button marks it as
			// the last page.
			Activity last = start(next);
			assertTrue(cls.getSimpleName(), body(last).contains((String) a[5]));
			assertEquals(cls.getSimpleName(), View.GONE, nextButton(last).getVisibility());
		}
	}

	@Test
	public void onlyTheBackKeyClosesAnArticle() {
		Activity article = open(ShiShang_Content.class, "url", "http://www.trends.com.cn/beauty/2015/a1.shtml");
		// Waits for the body so the keys reach a loaded page.
		body(article);
		article.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(article.isFinishing());
		article.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(article.isFinishing());
	}

	@Test
	public void funPictureArticleShowsItsPicturesFullWidth() {
		// One page's pictures must come out with a full-width style, and the other page must keep
		// its picture address pic/2.png.
		String withP = body(open(QuTu_Content.class, "url", "http://www.27270.com/meishitupian/2015/201.html"));
		assertTrue(withP.contains("红烧肉做法") && withP.contains("style=\"width:100%\""));
		String withCenter = body(open(QuTu_Content.class, "url", "http://www.27270.com/meishitupian/2015/202.html"));
		assertTrue(withCenter.contains("小笼包") && withCenter.contains("pic/2.png"));
	}

	@Test
	public void dogArticleJoinsThePictureBlockAndTheTextBlock() {
		String body = body(open(Pets_Content.class, "url", "http://www.petdogs.cn/jinmao/", "imagesurl",
				"http://www.petdogs.cn/jinmao/tupian/", "title", "金毛寻回犬"));
		// The picture must be present and come before the breed text. The >= 0 check matters
		// because indexOf returns -1 when the picture is absent, which would also pass the order
		// check.
		int picture = body.indexOf("http://www.petdogs.cn/img/1.png");
		assertTrue(picture >= 0 && picture < body.indexOf("金毛性格温顺"));
	}

	@Test
	public void videoPagesShowTheirPlayers() {
		String face = body(open(ShiPing_Face.class, "url", "http://www.maybellinechina.com/Learn-Makeup-Video/face1"));
		assertTrue(face.contains("<iframe") && face.contains("width:100%;height:100%;"));
		String pets = body(open(ShiPing_Pets.class, "url", "http://www.petdogs.cn/shipin/"));
		assertTrue(pets.contains("狗狗视频") && pets.contains("<video"));
	}

	/** Leaving a video page and coming back keeps its player; only closing the page releases it. */
	@Test
	public void aVideoPageKeepsItsPlayerWhileAway() {
		Intent intent = new Intent().putExtra("url", "http://www.maybellinechina.com/Learn-Makeup-Video/face1");
		// Built with a controller so pause, resume and destroy can be driven one step at a time.
		ActivityController<ShiPing_Face> page = Robolectric.buildActivity(ShiPing_Face.class, intent).setup();
		body(page.get());
		WebView web = (WebView) page.get().findViewById(R.id.htmlwbshow);
		// A pause and resume cycle must leave the WebView alive, while the full teardown below
		// must destroy it.
		page.pause().resume();
		assertFalse(shadowOf(web).wasDestroyCalled());
		page.pause().stop().destroy();
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	/** Gallery screens list each linked page's picture; a tap shows it in MeiTu_Display. */
	@Test
	public void galleriesListEachPagesPictureAndShowTheTappedOne() {
		// Each row holds the gallery class, its pageid, the gallery address, and the address
		// prefix its pictures share.
		Object[][] galleries = { { MeiTu_Content1.class, 1, "http://www.mm131.com/qingchun/100.html", "http://www.mm131.com/pic/" },
				{ QuTu_Content1.class, 4, "http://www.27270.com/qita/mengtu/2015/401.html", "http://www.27270.com/pic/" } };
		for (Object[] g : galleries) {
			@SuppressWarnings("unchecked")
			Activity gallery = open((Class<? extends Activity>) g[0], "pageid", g[1], "url", g[2], "title", "相册");
			// Two linked pages give two rows with images ending in 2.png and 3.png. Tapping row 1
			// must open MeiTu_Display with the second picture as the loaded URL.
			AbsListView pictures = loaded(gallery, 2);
			assertEquals(g[3] + "2.png", field(pictures, 0, "img"));
			assertEquals(g[3] + "3.png", field(pictures, 1, "img"));
			Intent shown = tapRow(gallery, 1);
			assertEquals(MeiTu_Display.class.getName(), shown.getComponent().getClassName());
			WebView web = (WebView) start(shown).findViewById(R.id.htmlwbshow);
			assertEquals(g[3] + "3.png", shadowOf(web).getLastLoadedUrl());
		}
	}

	/** A gallery page that can't be read, or has no picture, is left out; the others are listed. */
	@Test
	public void aGalleryLeavesOutAPageWithoutItsPicture() {
		// loaded insists on exactly one row, so listing the left-out page would fail here.
		Activity gallery = open(MeiTu_Content1.class, "pageid", 1, "url", "http://www.mm131.com/qingchun/101.html");
		assertEquals("http://www.mm131.com/pic/3.png", field(loaded(gallery, 1), 0, "img"));
	}
}
