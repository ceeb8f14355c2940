/*
 * Shows the splash layout for three seconds on a background thread, then starts MainTabActivity
 * and closes itself. Leaving the screen earlier interrupts the thread, so the main screen is not
 * opened. getData loads one page of suggested items into the shared Config lists.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import gardalor.com.pojo.ListSku;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends Activity {
	private boolean flag = true;
	private boolean flag1 = false;
	Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		thread = new Thread() {
			@Override
			public void run() {
				try {
					// An interrupt during the sleep jumps to the catch and skips starting the main
					// screen.
					sleep(3000);
					Intent intent = new Intent(Welcome.this,
							MainTabActivity.class);
					startActivity(intent);
					Welcome.this.finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				super.run();
			}

		};
		thread.start();
	}

	@Override
	protected void onDestroy() {
		thread.interrupt();// 离开启动页后不再打开主界面
		super.onDestroy();
	}

	private void getData() {
		FinalHttp fh = new FinalHttp();
		AjaxParams aj = new AjaxParams();
		// Incremented before the request, so each call asks for the next page; for example,
		// curpage 2 becomes 3 and page 3 is requested.
		Config.curpage++;
		aj.put("curpage", Config.curpage + "");
		fh.get(
				"http://www.mall.example/mobile/index.php?act=app&op=youlike&curpage="
						+ Config.curpage, new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject mjson = new JSONObject(t.toString());
							String page_total = mjson.getString("page_total");
							// Stores the server's total page count in Config.page_total.
							Config.page_total = Integer.parseInt(page_total);
							String datajson = mjson.getString("datas");
							JSONObject djson = new JSONObject(datajson);
							JSONArray jsonArray = djson
									.getJSONArray("goods_list");
							for (int i = 0; i < jsonArray.length(); i++) {
								String does = jsonArray.getString(i);
								JSONObject Skujson = new JSONObject(does);
								String id = Skujson.getString("goods_id");
								String url = Skujson
										.getString("goods_image_url");
								String price = Skujson
										.getString("goods_promotion_price");
								String name = Skujson.getString("goods_name");
								String num = Skujson.getString("goods_salenum");
								ListSku list = new ListSku(id, name, url, num,
										price);
								// Items are appended, so successive pages accumulate in
								// Config.listSku.
								Config.listSku.add(list);
							}
							// Set only after every item has been parsed; a parse error leaves it
							// false.
							flag1 = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

				});
	}

}
