/*
 * Shows an order confirmation page and submits the order. The OrderConfirm passed as extra "aa"
 * supplies the address, total and goods rows, and the hashes arrive as separate extras. The user
 * can pick or add an address through a child activity whose result replaces the displayed address
 * and ids. Confirming requires the static flag and then runs two posts in order. getF sends the
 * area, city and freight hash to get the offpay hashes, and only on success calls getBuy. getBuy
 * submits the order with those hashes and, once pay_sn is received, the handler opens
 * PayMainActivity.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gardalor.com.pojo.OrderConfirm;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderInfo extends Activity implements View.OnClickListener{
	private ListView listView;
	private int wifi = 0;
	private TextView Info_xiangxi, Info_phone, Info_text, tishi;
	private Button btn_back;
	private LinearLayout mLinearLayout;
	private LinearLayout zLinearLayout;
	/**
	 * Address id sent by getBuy. It comes from the order's address or from a non-empty "cid"
	 * returned by the address picker.
	 */
	private String cid;// 收货地址id
	private Button btn_ok;
	private SharedPreferences spf;
	private String pay_sn;
	private String offpay_hash, offpay_hash_batch, vat_hash, cart_id,
			freight_hash;
	private String City_id, Area_id;
	private Intent intent;
	private OrderConfirm order;
	/**
	 * Static, so it is shared by every instance and outlives this activity. It is true only while
	 * an address is known, and the confirm button checks it before starting any request.
	 */
	public static boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_info);
		tishi = (TextView) findViewById(R.id.order_tishi);
		tishi.setVisibility(View.GONE);
		intent = getIntent();
		order = (OrderConfirm) intent.getSerializableExtra("aa");
		vat_hash = intent.getStringExtra("vat_hash");
		cart_id = intent.getStringExtra("cart_id");
		freight_hash = intent.getStringExtra("freight_hash");
		spf = getSharedPreferences("user", Context.MODE_PRIVATE);
		Info_xiangxi = (TextView) findViewById(R.id.Info_xiangxi1);
		Info_phone = (TextView) findViewById(R.id.order_phone);
		Info_text = (TextView) findViewById(R.id.Info_text1);
		// Drawable alpha runs from 0 to 255, so 90 makes the total bar's background mostly
		// transparent.
		Info_text.getBackground().setAlpha(90);
		mLinearLayout = (LinearLayout) findViewById(R.id.Info_address_mlinear1);
		mLinearLayout.setOnClickListener(this);
		zLinearLayout = (LinearLayout) findViewById(R.id.myInfo_linearLayout);
		btn_ok = (Button) findViewById(R.id.lay_ok);
		btn_back = (Button) findViewById(R.id.Info_btn_back);
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// Without an address, the detail and phone lines are hidden and the prompt opens
		// Add_address for a result with extra "j" set to "7". onActivityResult handles both this
		// launch and the picker's launch, since both use request code 0.
		if (order.getAdress() == null) {
			flag = false;
			tishi.setVisibility(View.VISIBLE);
			Info_xiangxi.setVisibility(View.GONE);
			Info_phone.setVisibility(View.GONE);
			tishi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyOrderInfo.this,
							Add_address.class);
					intent.putExtra("j", "7");
					startActivityForResult(intent, 0);
				}
			});
		} else {
			flag = true;
			cid = order.getAdress().getAddress_id();
			Area_id = order.getAdress().getArea_id();
			City_id = order.getAdress().getCity_id();
		}

		getLoadData();
	}

	/**
	 * Fills the address header if one exists and the paid total. It then inflates one lay1 row per
	 * goods item and appends it to zLinearLayout, so calling it twice would duplicate every row.
	 */
	private void getLoadData() {
		if (order.getAdress() != null) {
			Info_xiangxi.setText("收货地址 ： " + order.getAdress().getArea_info()
					+ "  " + order.getAdress().getAddress());
			Info_phone.setText("收货人 ： " + order.getAdress().getTrue_name() + "  "
					+ order.getAdress().getMob_phone());
		}
		Info_text.setText("实付 ：￥ " + order.getStore_goods_total());
		for (int i = 0; i < order.getData().size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.lay1, null);
			TextView Name = (TextView) v.findViewById(R.id.lay_name);
			TextView Money = (TextView) v.findViewById(R.id.lay_money);
			TextView Title = (TextView) v.findViewById(R.id.lay_title);
			ImageView photo = (ImageView) v.findViewById(R.id.photo1);
			TextView Number = (TextView) v.findViewById(R.id.lay_number);
			Name.setText(order.getData().get(i).getGoods_name());
			Money.setText("￥ " + order.getData().get(i).getGoods_price());
			// Exact string comparison: only a freight of "0.00" shows the free-shipping label. "0"
			// or "0.0" would show a fee line with that value.
			if ("0.00".equals(order.getData().get(i).getGoods_freight())) {
				Title.setText("包邮");
			} else {

				Title.setText("邮费 : ￥" + order.getData().get(i).getGoods_freight());
			}
			Number.setText("  ×" + order.getData().get(i).getGoods_num());
			// A FinalBitmap is created per row, and it loads the item image URL into that row's
			// ImageView.
			FinalBitmap t1 = FinalBitmap.create(this);
			t1.display(photo, order.getData().get(i).getGoods_image_url());
			t1.configLoadingImage(BitmapFactory.decodeResource(getResources(),
					R.drawable.load90));
			zLinearLayout.addView(v);
		}

	}

	private void onstart() {
		if (flag) {
			tishi.setVisibility(View.GONE);
			Info_xiangxi.setVisibility(View.VISIBLE);
			Info_phone.setVisibility(View.VISIBLE);
		} else {
			tishi.setVisibility(View.VISIBLE);
			Info_xiangxi.setVisibility(View.GONE);
			Info_phone.setVisibility(View.GONE);
		}
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Info_btn_back:
			this.finish();
			break;
		// The address area opens the Address list (extra "j" = "5") when the order already has an
		// address, and Add_address (extra "j" = "7") otherwise. Both report back under request
		// code 0.
		case R.id.Info_address_mlinear1:
			if (order.getAdress() != null) {
				Intent intent = new Intent(MyOrderInfo.this, Address.class);
				intent.putExtra("j", "5");
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(MyOrderInfo.this,
						Add_address.class);
				intent.putExtra("j", "7");
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.lay_ok:
			// Without an address no request is made; with one, getF starts the change-address then
			// buy chain.
			if(flag){
			getF();
			}else{
				Toast.makeText(MyOrderInfo.this, "未找到收货地址", Toast.LENGTH_SHORT).show();	
			
			}
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		// Only a RESULT_OK for request code 0 updates the screen. The extras bundle is read
		// unconditionally, so such a result must carry extras.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				Info_xiangxi.setVisibility(View.VISIBLE);
				Info_phone.setVisibility(View.VISIBLE);
				tishi.setVisibility(View.GONE);
				bundle = data.getExtras();
				String address_id = bundle.getString("address_id");
				String area_id = bundle.getString("area_id");
				String true_name = bundle.getString("true_name");
				String area_info = bundle.getString("area_info");
				String address = bundle.getString("address");
				String mob_phone = bundle.getString("mob_phone");
				String cid1 = bundle.getString("cid");
				// An empty "cid" keeps the previous cid and only warns; any other value replaces
				// it.
				if ("".equals(cid1)) {
					Toast.makeText(MyOrderInfo.this, "地址错乱", Toast.LENGTH_SHORT)
							.show();
				} else {
					cid = cid1;
					System.out.println();
				}
				Info_xiangxi.setText("收货地址 ： " + area_info + " " + address);
				Info_phone.setText("收货人 ： " + true_name + "  " + mob_phone);

				System.out.println("收货地址 ： " + address_id + " " + address + "收货人 ： "
						+ area_id + "  " + mob_phone);
				// An empty returned address_id clears flag and blocks confirmation. Otherwise flag
				// is set again and the area and city ids used by getF are updated.
				if ("".equals(address_id)) {
					flag = false;
				} else {
					flag = true;
					Area_id = address_id;
					City_id = area_id;
				}

			}
		}
	}

	// 215：请求失败；8525：请求成功，进入支付页面
	Handler handler = new Handler() {
		// Outcome codes from the two requests: 215 only shows a failure toast. 8525 opens the
		// payment screen with the pay_sn stored by getBuy and the same OrderConfirm.
		public void handleMessage(Message msg) {
			if (msg.what == 215) {
				Toast.makeText(MyOrderInfo.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 8525) {
				Toast.makeText(MyOrderInfo.this, "请求成功", Toast.LENGTH_SHORT)
						.show();
				Intent intent = new Intent(MyOrderInfo.this,
						PayMainActivity.class);
				intent.putExtra("pay_sn", pay_sn);
				intent.putExtra("aa", order);
				startActivity(intent);
			}
		}
	};

	/**
	 * Runs only after getF succeeds, so offpay_hash and offpay_hash_batch hold the server's latest
	 * values. Extra "if" equal to "1" marks the purchase as coming from the cart with ifcart "1";
	 * any other value sends it empty. The member id comes from the "user" preferences key "id" and
	 * defaults to an empty string.
	 */
	private void getBuy() {
		FinalHttp httpClient = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("address_id", cid);
		params.put("cart_id", cart_id);
		if ("1".equals(getIntent().getStringExtra("if"))) {
			params.put("ifcart", "1");
		} else {
			params.put("ifcart", "");
		}
		params.put("invoice_id", "");
		params.put("member_id", spf.getString("id", ""));
		params.put("offpay_hash", offpay_hash);
		params.put("offpay_hash_batch", offpay_hash_batch);
		params.put("pay_name", "online");
		params.put("pd_pay", "0");
		params.put("rcb_pay", "0");
		params.put("vat_hash", vat_hash);
		params.put("voucher", "");
		params.put("client", "android");
		httpClient.post(
				"http://www.shop.example/mobile/index.php?act=app&op=buy_step2",
				params, new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t.toString());
							System.out.println("myordeInfo ----- 提交订单"
									+ t.toString());
							String status = jsonObject.getString("status");
							// Success needs status "1" and a "datas" string that itself parses as
							// JSON holding pay_sn. A missing key throws JSONException and ends in
							// message 215, as a non-"1" status does.
							if ("1".equals(status)) {

								String u = jsonObject.getString("datas");
								System.out.println("myorderInfo  getBuy  返回信息 ： "
										+ u);
								JSONObject U1 = new JSONObject(u);
								pay_sn = U1.getString("pay_sn");
								handler.sendEmptyMessage(8525);
							} else {
								handler.sendEmptyMessage(215);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(215);
						}

						super.onSuccess(t);
					}
				});

	}

	/**
	 * Posts the current area, city and freight hash. On a "success" state it saves both offpay
	 * hashes from "datas" and chains into getBuy. Any other state, or malformed JSON, sends 215
	 * and stops before the order is submitted.
	 */
	private void getF() {
		FinalHttp httpClient = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("member_id", spf.getString("id", ""));
		params.put("area_id", Area_id);
		params.put("city_id", City_id);
		params.put("freight_hash", freight_hash);
		System.out.println("member_id" + spf.getString("id", "") + "area_id"
				+ Area_id + "city_id" + City_id + "freight_hash" + freight_hash);
		httpClient.post(
				"http://www.shop.example/mobile/index.php?act=app&op=change_address",
				params, new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t.toString());
							String u = jsonObject.getString("datas");
							JSONObject U1 = new JSONObject(u);
							String state = U1.getString("state");
							System.out.println(state + "myorderindo  更改地址");
							if ("success".equals(state)) {
								offpay_hash = U1.getString("offpay_hash");
								offpay_hash_batch = U1
										.getString("offpay_hash_batch");
								getBuy();
							} else {
								handler.sendEmptyMessage(215);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(215);
						}

						super.onSuccess(t);
					}
				});

	}
	
	/**
	 * Makes a ListView tall enough to show every item without scrolling. It measures each adapter
	 * view with unspecified size, sums their heights, and adds a divider between each neighbouring
	 * pair plus 5 pixels. For example, 3 items of 100 px with 2 px dividers give 300 + 2×2 + 5 =
	 * 309.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取listview的adapter  
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        params.height +=  5;
        listView.setLayoutParams(params);  
    } 
	
}
