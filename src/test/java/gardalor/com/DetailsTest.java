/*
 * Checks the goods details screen under Robolectric: the fields and recommended grid it fills from
 * the server, the picture page it opens, and the share intent it sends. A fetched picture is told
 * from the loading image by its bitmap width: the server's placeholder PNG is 60 px. `loaded`
 * waits for both the name text and that big picture. `shared` pops the next started intent and
 * checks that it is a chooser wrapping an ACTION_SEND with the shop's subject. Because
 * Robolectric's `getNextStartedActivity` consumes the intent, each share is read exactly once.
 */
package gardalor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Goods details, picture details, share. */
public class DetailsTest extends ShopTest {
	/**
	 * Share text ends with this prefix followed by the goods id.
	 */
	static final String LINK = "http://www.shop.example/wap/tmpl/product_detail.html?goods_id=";

	/** A picture the server handed out (its placeholder PNG is 60 px), not the loading image. */
	static boolean served(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 60;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static DetaileActivity loaded(DetaileActivity d) {
		waitFor("details", () -> text(d, R.id.detaile_tv_name).length() > 0 && served((ImageView) d.findViewById(R.id.detaile_img_big)));
		return d;
	}

	/** Details of goods id, started as a goods row starts it. */
	static DetaileActivity details(String id) {
		// Opens details for the id and waits until the name and the 60-px big picture are shown.
		return loaded(start(DetaileActivity.class, new Intent().putExtra("gc_ID", id)));
	}

	static Intent shared(Activity from) {
		// Consumes the intent from the queue, so a later call sees the next one.
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("好物商城", send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send;
	}

	@Test
	public void homeRowOpensDetailsAndAGridItemItsOwn() {
		MainTabActivity main = start(MainTabActivity.class);
		ListView home = (ListView) main.findViewById(R.id.list_all_home);
		waitFor("home rows", () -> home.getAdapter().getCount() > 3);
		// Position 2 is the first goods row after the two header views, goods 501.
		home.performItemClick(home.getAdapter().getView(2, null, home), 2, 2);
		DetaileActivity d = loaded(follow(main, DetaileActivity.class));
		assertEquals("星河 X1 智能手机 64G", text(d, R.id.detaile_tv_name));
		assertEquals("大屏长续航", text(d, R.id.detaile_tv_title));
		assertEquals("秒杀价：￥1899.00", text(d, R.id.deta_tv_price));
		assertEquals("原价：￥1999.00", text(d, R.id.deta_tv_mprice));
		assertEquals("150", text(d, R.id.detaile_inve));
		assertEquals("88", text(d, R.id.deta_tv_coll));
		assertEquals("860", text(d, R.id.detaile_tv_click));
		assertEquals("320", text(d, R.id.detaileTv_goods_salenum));
		// the recommended grid: the other goods of its category's parent (手机通讯), 502-507
		GridView grid = (GridView) d.findViewById(R.id.detaile_grid);
		// Six other goods, 502 to 507, share 501's parent category.
		assertEquals(6, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("青春版 Lite 手机", ((TextView) item.findViewById(R.id.ItemText)).getText().toString());
		assertEquals("￥999.00", ((TextView) item.findViewById(R.id.ItemPrice)).getText().toString());
		// The grid item's picture loads on its own, so it is awaited before tapping.
		waitFor("grid image", () -> served((ImageView) item.findViewById(R.id.ItemImage)));
		grid.performItemClick(item, 1, 1);
		DetaileActivity next = loaded(follow(d, DetaileActivity.class));
		assertEquals("青春版 Lite 手机", text(next, R.id.detaile_tv_name));
	}

	@Test
	public void leavingBeforeTheAnswerArrivesDoesNotCrash() {
		org.robolectric.android.controller.ActivityController<DetaileActivity> c;
		// Holding the server's lock keeps the request unanswered while back is pressed and the
		// activity is destroyed.
		synchronized (server) {// a slow server: it answers once the user has left
			c = org.robolectric.Robolectric.buildActivity(DetaileActivity.class, new Intent().putExtra("gc_ID", "501")).setup();
			c.get().findViewById(R.id.detaile_btn_back).performClick();
			c.pause().stop().destroy();
		}
		View pro = c.get().findViewById(R.id.detaile_progressbar);
		// The progress bar hiding shows the late answer was still applied to the destroyed
		// activity's views without a crash.
		waitFor("the late answer", () -> pro.getVisibility() == View.GONE);
	}

	@Test
	public void pictureRowShowsEachBodyImage() {
		DetaileActivity d = details("501");
		click(d, R.id.d_tu);
		TuWordActivity tu = follow(d, TuWordActivity.class);
		LinearLayout pics = (LinearLayout) tu.findViewById(R.id.tu);
		// Pictures are added one by one, so the wait is on the last child being served.
		waitFor("body images", () -> pics.getChildCount() > 0 && served((ImageView) pics.getChildAt(pics.getChildCount() - 1)));
		assertEquals(3, pics.getChildCount());// goods 501 has 3 body images
	}

	@Test
	public void detailsAndFindCardShareTheirGoods() {
		DetaileActivity d = details("513");
		click(d, R.id.deta_btn_share);
		Intent send = shared(d);
		assertEquals("蓝牙耳机 Pro 降噪\n" + LINK + "513", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://www.shop.example/data/upload/goods/513.png", send.getStringExtra("imageUrl"));

		MainTabActivity main = start(MainTabActivity.class);
		// Tab 2 holds the find list of cards, each with its own share button.
		MainTabActivity.mTabHost.setCurrentTab(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView find = (ListView) main.findViewById(R.id.fragment_find);
		waitFor("find cards", () -> find.getAdapter().getCount() > 3);
		// The card at adapter position 2 belongs to goods 502.
		View card = find.getAdapter().getView(2, null, find);
		card.findViewById(R.id.img_btn_f3).performClick();
		send = shared(main);
		assertEquals("星河 X1 Pro 智能手机 128G\n" + LINK + "502", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://www.shop.example/data/upload/goods/502.png", send.getStringExtra("imageUrl"));
	}
}
