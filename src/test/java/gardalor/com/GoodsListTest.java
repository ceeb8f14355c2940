/*
 * Tests the goods lists under Robolectric. It covers keyword search into `ClassDetailActivity`,
 * the three category levels on tab 1, the sort tabs and their paging, and the guess-you-like list.
 * `column` turns a list into one comparable string by building each goods row's view afresh and
 * joining one field's text with spaces. Several tests issue two requests back to back, or destroy
 * the activity while holding the server's lock. They check that a stale or late answer neither
 * shows stale rows nor crashes the app. Paging relies on `HomeTest.scrollToEnd`, and the waits key
 * on the progress bar going away.
 */
package gardalor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Search, categories, the sort tabs and guess you like. */
public class GoodsListTest extends ShopTest {

	/** The text of view id in each goods row of list, space separated. */
	static String column(ListView list, int id) {
		StringBuilder b = new StringBuilder();
		// Skips header and footer positions, so only goods rows are read; an empty list gives "".
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			b.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()).append(' ');
		return b.toString().trim();
	}

	private ClassDetailActivity search(MainTabActivity main, String keyword) {
		// Types into the home search box and taps the top-right icon, which starts the search
		// screen.
		type(main, R.id.auto_Edit_homeactivity, keyword);
		click(main, R.id.img_top_rigth);
		ClassDetailActivity found = follow(main, ClassDetailActivity.class);
		// The search is done once its progress bar is GONE, whether rows or the empty text show.
		waitFor("search answer", () -> found.findViewById(R.id.classdeta_progressbar).getVisibility() == View.GONE);
		return found;
	}

	@Test
	public void searchListsGoodsWithTheKeywordOrTheEmptyText() {
		MainTabActivity main = start(MainTabActivity.class);
		ListView list = (ListView) search(main, "鞋").findViewById(R.id.class_listView);
		assertEquals("跑步鞋 Air 缓震 小白鞋 板鞋 篮球鞋 高帮 男士商务皮鞋 真皮 女士单鞋 低跟", column(list, R.id.tv_title_item_sku));
		ClassDetailActivity none = search(main, "冰箱");
		TextView empty = (TextView) none.findViewById(R.id.class_detail_null);
		// For no matches, the empty text shows instead of the list.
		assertTrue(empty.isShown() && !none.findViewById(R.id.class_listView).isShown());
		assertEquals("暂无商品", empty.getText());
	}

	@Test
	public void threeCategoryLevelsOpenTheThirdsGoods() {
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.mTabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView[] levels = { (ListView) main.findViewById(R.id.class_listView2),
				(ListView) main.findViewById(R.id.class_listView3), (ListView) main.findViewById(R.id.class_listView4) };
		waitFor("top level", () -> levels[0].getCount() == 3);
		// Tapping index 1 and then index 0 must leave the second level with index 0's children
		// only.
		tap(levels[0], 1);// 服装鞋靴, then 数码: the second level shows only 数码's
		waitFor("clothes", () -> levels[1].isShown());
		tap(levels[0], 0);
		waitFor("digital", () -> levels[1].isShown());
		assertEquals("手机通讯 电脑办公", column(levels[1], R.id.tv1));
		tap(levels[1], 1);
		waitFor("third level", () -> levels[2].isShown());
		assertEquals("笔记本 键盘鼠标 耳机音箱", column(levels[2], R.id.tv1));
		tap(levels[2], 0);
		ClassDetailActivity goods = follow(main, ClassDetailActivity.class);
		ListView list = (ListView) goods.findViewById(R.id.class_listView);
		// Three goods plus two extra views give a count of 5.
		waitFor("goods", () -> list.getCount() == 5);
		assertEquals("笔记本", ((TextView) goods.findViewById(R.id.class_deta_title)).getText());
		assertEquals("轻薄笔记本电脑 14英寸 游戏笔记本 Pro 16英寸 学生笔记本 15英寸", column(list, R.id.tv_title_item_sku));
	}

	@Test
	public void quickTapsOnCategoriesShowOnlyTheLastTappedsChildren() {
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.mTabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView top = (ListView) main.findViewById(R.id.class_listView2);
		ListView second = (ListView) main.findViewById(R.id.class_listView3);
		ListView third = (ListView) main.findViewById(R.id.class_listView4);
		waitFor("top level", () -> top.getCount() == 3);
		// Both requests are out before either answer is handled; only the second tap's children
		// may show.
		twoTaps(top, 1, 0);// 服装鞋靴, then at once 数码
		waitFor("digital", () -> column(second, R.id.tv1).contains("电脑办公"));
		assertEquals("手机通讯 电脑办公", column(second, R.id.tv1));
		twoTaps(second, 0, 1);// 手机通讯, then at once 电脑办公
		waitFor("office", () -> column(third, R.id.tv1).contains("笔记本"));
		assertEquals("笔记本 键盘鼠标 耳机音箱", column(third, R.id.tv1));
	}

	@Test
	public void leavingBeforeTheCategoriesArriveKeepsTheAppUp() {
		synchronized (server) {// the server answers under its lock: this answer comes after the user left
			ActivityController<MainTabActivity> left = Robolectric.buildActivity(MainTabActivity.class).setup();
			MainTabActivity.mTabHost.setCurrentTab(1);
			shadowOf(Looper.getMainLooper()).idle();
			left.pause().stop().destroy();
		}
		// The second activity's requests queue behind the first ones, so the wait covers the late
		// answers hitting a destroyed activity.
		MainTabActivity main = start(MainTabActivity.class);// its answers come after the first ones
		MainTabActivity.mTabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView top = (ListView) main.findViewById(R.id.class_listView2);
		waitFor("top level", () -> top.getCount() == 3);
	}

	/** Two taps in a row, the second before the first one's answer is in. */
	private static void twoTaps(ListView l, int first, int second) {
		// No idle between the clicks, so the second request goes out before the first answer is
		// processed.
		l.performItemClick(l.getAdapter().getView(first, null, l), first, first);
		l.performItemClick(l.getAdapter().getView(second, null, l), second, second);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(ListView l, int row) {
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sortTabsRefetchInTheirOrder() {
		ClassDetailActivity found = search(start(MainTabActivity.class), "鞋");
		ListView list = (ListView) found.findViewById(R.id.class_listView);
		// Default order for the five shoes, before any tab.
		assertEquals("499.00 229.00 599.00 459.00 269.00", column(list, R.id.tv_price));// default
		// tv03 is tapped three times because each tap flips the price order: cheapest first,
		// dearest first, then cheapest again. tv00 restores the default.
		int[] tabs = { R.id.tv01, R.id.tv02, R.id.tv03, R.id.tv03, R.id.tv03, R.id.tv00 };
		String[] prices = { "499.00 229.00 599.00 269.00 459.00", // popularity: most clicked first
				"229.00 499.00 269.00 599.00 459.00", // sales: most sold first
				"229.00 269.00 459.00 499.00 599.00", // price: cheapest first
				"599.00 499.00 459.00 269.00 229.00", // price again: dearest first
				"229.00 269.00 459.00 499.00 599.00", // and back
				"499.00 229.00 599.00 459.00 269.00" };
		for (int i = 0; i < tabs.length; i++) {
			// Every tab refetches, so each check waits for the progress bar to go.
			click(found, tabs[i]);
			waitFor("sorted", () -> found.findViewById(R.id.classdeta_progressbar).getVisibility() == View.GONE);
			assertEquals("tab " + i, prices[i], column(list, R.id.tv_price));
		}
	}

	@Test
	public void aSecondTabTappedBeforeTheFirstsAnswerListsOnlyItsOwnAndPagesKeepThePlace() {
		ClassDetailActivity found = search(start(MainTabActivity.class), "");
		ListView list = (ListView) found.findViewById(R.id.class_listView);
		found.findViewById(R.id.tv01).performClick();// popularity, and before its answer
		found.findViewById(R.id.tv02).performClick();// sales: most sold first
		// Only sales-order rows may appear; 12 = 10 rows plus a header and a footer.
		waitFor("sales only", () -> list.getCount() == 12 && column(list, R.id.tv_title_item_sku).startsWith("每日坚果 30袋 "));
		HomeTest.scrollToEnd(list, 20);
		// After the second page loads, the list keeps its scroll place instead of jumping back to
		// the top.
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	@Test
	public void aLongSearchPagesToItsEndInTheTabsOrder() {
		// 42 goods arrive in pages: 10, then 20, 30, 40 and 42.
		ClassDetailActivity found = search(start(MainTabActivity.class), "");// the empty box: all 42 goods
		ListView list = (ListView) found.findViewById(R.id.class_listView);
		click(found, R.id.tv03);// price, cheapest first
		waitFor("sorted", () -> found.findViewById(R.id.classdeta_progressbar).getVisibility() == View.GONE);
		for (int rows : new int[] { 20, 30, 40, 42 })
			HomeTest.scrollToEnd(list, rows);
		String[] prices = column(list, R.id.tv_price).split(" ");
		// Prices must not decrease across page joins, so each later page continues the
		// cheapest-first order.
		for (int i = 1; i < prices.length; i++)
			assertTrue(prices[i - 1] + " before " + prices[i], Double.parseDouble(prices[i - 1]) <= Double.parseDouble(prices[i]));
		assertEquals("7999.00", prices[41]);
		// Scrolling at the end again asks for nothing more, and the footer reports all loaded.
		HomeTest.scrollToEnd(list, 42);
		waitFor("all loaded", () -> ((TextView) list.findViewById(R.id.load_more_tv)).getText().toString().equals("已全部加载"));
	}

	@Test
	public void guessYouLikePagesAndOpensDetails() throws Exception {
		login("liker");
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.mTabHost.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.grid_center);
		// Grid item 1 on the me tab opens the guess-you-like list.
		grid.performItemClick(null, 1, 1);
		LikeActivity like = follow(main, LikeActivity.class);
		ListView list = (ListView) like.findViewById(R.id.list_all_youlike);
		waitFor("page 1", () -> list.getCount() == 12);
		HomeTest.scrollToEnd(list, 20);
		// Position 11 is goods index 10 after the header, the same goods that `HomeTest` finds at
		// `Config.listSku` index 10, id 511.
		assertEquals("机械键盘 青轴", ((gardalor.com.pojo.ListSku) list.getItemAtPosition(11)).getName());
		list.performItemClick(null, 11, 11);
		assertEquals("511", HomeTest.opened(like));
	}
}
