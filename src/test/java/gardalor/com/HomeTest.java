/*
 * Covers the home tab's feed, its carousel and promotion banners, and the goods lists they open,
 * under Robolectric. `opened` consumes the next started intent and returns the goods id given to
 * the details screen. `scrollToEnd` selects the last goods row to trigger paging and waits for a
 * row count. `shows60px` tells a server-served picture, which is 60 px wide, from the loading
 * image. The carousel advances every five seconds on the main looper, so tests step time with
 * `idleFor`. Some tests hold the server lock and destroy an activity first, checking that late
 * answers are harmless.
 */
package gardalor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home feed with its carousel, and the goods lists its banners open. */
public class HomeTest extends ShopTest {

	/** The goods id the details screen that from opened last was given. */
	static String opened(Activity from) {
		// Pops the intent, so each opened screen is checked once and a second call sees the next
		// start.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(DetaileActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("gc_ID");
	}

	/** Scrolls list to its end, as a finger does, and waits until it holds rows rows. */
	static void scrollToEnd(ListView list, int rows) {
		// The count includes the footer, so count − 1 is the footer and count − 2 is the last
		// goods row.
		list.setSelection(list.getCount() - 2);// the last row: the footer takes no selection
		// Headers and footers are taken off the adapter count, so `rows` counts goods rows only.
		waitFor(rows + " rows", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == rows);
	}

	static boolean shows60px(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 60;
	}

	@Test
	public void homeFeedPagesCarouselAdvancesRowOpensDetails() {
		MainTabActivity main = start(MainTabActivity.class);
		ListView list = (ListView) main.findViewById(R.id.list_all_home);
		waitFor("page 1", () -> list.getCount() == 13);// pull header, banners, 10 rows, footer
		assertTrue(texts(list), texts(list).contains("星河 X1 智能手机 64G | ￥1899.00 | 320人 | "));
		scrollToEnd(list, 20);
		// Index 10 of the shared feed list is the first goods of the second page.
		assertEquals("机械键盘 青轴", Config.listSku.get(10).getName());
		waitFor("banner images", () -> shows60px(LunBoFragment01.back1) && shows60px(LunBoFragment02.back)
				&& shows60px(LunBoFragment03.back)
				&& shows60px((ImageView) main.findViewById(R.id.adv_home_left))
				&& shows60px((ImageView) main.findViewById(R.id.adv_home_right)));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		android.view.ViewGroup dots = (android.view.ViewGroup) main.findViewById(R.id.ll);
		for (int page : new int[] { 0, 1, 2, 0 }) {// every 5 s, wrapping after the last
			assertEquals(page, pager.getCurrentItem());
			for (int d = 0; d < 3; d++)
				assertEquals("dot " + d, d != page, dots.getChildAt(d).isEnabled());
			// Five seconds move the carousel one page; after page 2 it wraps to 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		// Position 12 minus the two headers is goods index 10, id 511.
		list.performItemClick(null, 12, 12);
		assertEquals("511", opened(main));
	}

	@Test
	public void carouselBannersKeepTheirImagesAfterATabSwitch() {
		MainTabActivity main = start(MainTabActivity.class);
		int[] banners = { R.id.lunbo_frag01, R.id.lunbo_frag02, R.id.lunbo_frag03 };
		waitFor("banner images", () -> shows60px(LunBoFragment01.back1) && shows60px(LunBoFragment02.back)
				&& shows60px(LunBoFragment03.back));
		MainTabActivity.mTabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		MainTabActivity.mTabHost.setCurrentTab(0);
		// The banner fragments are built again when home comes back, and the second of idling lets
		// them show their pictures again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int id : banners)
			assertTrue("banner " + id, shows60px((ImageView) main.findViewById(id)));
	}

	@Test
	public void bannersOpenTheirGoodsLists() {
		MainTabActivity main = start(MainTabActivity.class);
		LunBoFragment02.back.performClick();
		LikeActivity carousel = follow(main, LikeActivity.class);
		ListView list = (ListView) carousel.findViewById(R.id.list_all_youlike);
		// 8 = one header, six goods rows and a footer.
		waitFor("carousel 2 page 1", () -> list.getCount() == 8);// header, 6 rows, footer
		assertTrue(texts(list), texts(list).contains("纯棉男士T恤 白色 | ￥39.00 | 已售1500次 | "));
		// Nine rows make the last page, so no further page is requested.
		scrollToEnd(list, 9);// its last page: no more asked for
		TextView foot = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list)
				.findViewById(R.id.load_more_tv);
		waitFor("all loaded", () -> foot.getText().toString().equals("已全部加载"));
		// Position 9 is goods row 8 after the header, goods 529.
		list.performItemClick(null, 9, 9);
		assertEquals("529", opened(carousel));

		promotion(main, R.id.adv_home_left, 5, "513");
		promotion(main, R.id.adv_home_right, 6, "521");
	}

	@Test
	public void aTapOnTheBannerBlockOpensNothing() {
		MainTabActivity main = start(MainTabActivity.class);
		ListView list = (ListView) main.findViewById(R.id.list_all_home);
		waitFor("page 1", () -> list.getCount() == 13);
		// Position 1 is the banner header, so no details screen starts.
		list.performItemClick(null, 1, 1);// the banner block: the list's second header
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void carouselRestsWhileHomeIsAwayAndTurnsAgainOnItsReturn() {
		MainTabActivity main = start(MainTabActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		MainTabActivity.mTabHost.setCurrentTab(1);
		// Twelve seconds would be two turns at five seconds each; the page must still read 0 on
		// return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));// two turns away
		MainTabActivity.mTabHost.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Once home is back, the next five seconds turn the carousel to page 1.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void leavingBeforeTheBannersArriveKeepsTheAppUp() {
		// Destroying the activity while the lock is held means its answers all arrive afterwards.
		synchronized (server) {// the server answers under its lock: these answers come after the user left
			Robolectric.buildActivity(MainTabActivity.class).setup().pause().stop().destroy();
		}
		MainTabActivity main = start(MainTabActivity.class);// its answers come after the first ones
		waitFor("banner images", () -> shows60px((ImageView) main.findViewById(R.id.adv_home_right))
				&& shows60px(LunBoFragment03.back));
	}

	private static void promotion(MainTabActivity main, int banner, int goods, String firstId) {
		click(main, banner);
		HuodongActivity promo = follow(main, HuodongActivity.class);
		ListView rows = (ListView) promo.findViewById(R.id.huo_listView);
		// The promotion list has no header, so its count equals the number of goods and position 0
		// is the first goods.
		waitFor("promotion rows", () -> rows.getCount() == goods);
		rows.performItemClick(null, 0, 0);
		assertEquals(firstId, opened(promo));
	}
}
