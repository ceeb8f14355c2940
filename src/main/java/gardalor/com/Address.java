/*
 * Shows the member's saved shipping addresses, reloading them from the server's address_list
 * operation every time the screen resumes. The add button opens Add_address with "1", and tapping
 * a row opens it with "6" and that row's Add for editing. When started with extra "j" equal to
 * "5", each row shows a radio button that hands the chosen address back to the caller through
 * setResult and closes the list. onResume replaces the data list and fills it in the network
 * callback, then signals the handler, which attaches the adapter; the adapter reads the data field
 * directly.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "MainActivity";
	private ListView listView;
	private myAdapter adapter;
	private List<Add> data;
	private SharedPreferences spf;
	
	//查看  或 选择 模式
	private int selectMode = 0;
	FinalHttp fh = new FinalHttp();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		//上一个页面传过来的 选择模式
		String stringExtra = getIntent().getStringExtra("j");
		// Any value other than "5", including a missing extra, keeps the plain viewing mode.
		if ("5".equals(stringExtra)) {
			selectMode = 1;
			System.out.println("地址列表  a" + selectMode);
		} else {
			selectMode = 0;
			System.out.println("地址列表  a" + selectMode);
		}
		findViewById(R.id.address_addBtn).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.address_listView);
		listView.setOnItemClickListener(this);
		findViewById(R.id.detaile_btn_back).setOnClickListener(this);
		
		// Starts empty; the adapter is attached to the list only once the first load finishes.
		this.data = new ArrayList<Add>();
		adapter = new myAdapter();

		spf = getSharedPreferences("user", MODE_PRIVATE);

	}

	/**
	 * list 点单项 进入
	 */
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
		Log.e(TAG, "onItemClick position=" + position);
		Intent intent = new Intent(this, Add_address.class);
		// The position indexes data directly, matching the adapter, whose item ids are the
		// positions.
		Add add = data.get(position);
		intent.putExtra("add", add);
		intent.putExtra("j", "6");
		startActivity(intent);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 删除地址成功
			if (msg.what == 96369) {
				// Setting the adapter again after each load rebinds the rows to whatever list the
				// data field now holds.
				listView.setAdapter(adapter);
				
				if(data.size()==0){
					MyOrderInfo.flag=false;
				}
			}

		};
	};

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.detaile_btn_back:
			finish();
			break;
		case R.id.address_addBtn:
			Intent intent = new Intent(Address.this, Add_address.class);
			intent.putExtra("j", "1");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		// A new list replaces the old one instead of clearing it; the adapter picks it up because
		// it reads the field on every call.
		data = new ArrayList<Add>();
		// 获取用户的所有收货地址 并显示
		fh.get("http://www.shop.example/mobile/index.php?act=app&op=address_list&member_id=" + spf.getString("id", ""),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject json = new JSONObject(t.toString());
							// datas对应的值是一个json对象，从中取出 address_list 数组，然后进行遍历。
							String string = json.getString("datas");
							JSONObject json2 = new JSONObject(string);

							JSONArray jsonArray = json2
									.getJSONArray("address_list");
							for (int i = 0; i < jsonArray.length(); i++) {
								// 遍历jsonArray数组，把每一个对象转成json对象
								String appArray = jsonArray.getString(i);
								JSONObject jsonApp = new JSONObject(appArray);
								// 得到每个对象中的属性值
								//id，用户id，真实名称 ，城市id，地区id，地区信息（省市区），详细地址，固定电话，移动电话，是否默认地址，自提点id
								String address_id = jsonApp
										.getString("address_id");
								String true_name = jsonApp
										.getString("true_name");
								String area_id = jsonApp
										.getString("area_id");
								String city_id = jsonApp.getString("city_id");
								String area_info = jsonApp
										.getString("area_info");
								String address = jsonApp.getString("address");
								String tel_phone = jsonApp
										.getString("tel_phone");
								String mob_phone = jsonApp
										.getString("mob_phone");
								String is_default = jsonApp
										.getString("is_default");
								String dlyp_id = jsonApp.getString("dlyp_id");
								// The member id comes from the stored preferences, not from the
								// response.
								data.add(new Add(address_id, spf.getString("id",
										""), true_name, area_id, city_id,
										area_info, address, tel_phone,
										mob_phone, is_default, dlyp_id));
							}
							//消息处理
							handler.sendEmptyMessage(96369);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
				});

		super.onResume();
	}

	class myAdapter extends BaseAdapter {
		public int getCount() {
			return data.size();
		}

		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			Hold h = null;
			// （因为多个相同的数据项没必要多次去从XML文件中取数据） 复用 convertView 避免每次都重新findviews()，其实就是利用了缓冲来解决此方面的资源损耗。
			if (convertView == null) {
				convertView = LayoutInflater.from(Address.this).inflate(
						R.layout.item_add2, null);
				h = new Hold();
				h.tv_area_info = (TextView) convertView
						.findViewById(R.id.add_info);
				h.true_name = (TextView) convertView.findViewById(R.id.name);
				h.mob_phone = (TextView) convertView.findViewById(R.id.phone);
				h.radioButton = (RadioButton) convertView
						.findViewById(R.id.Info_rbtn);
				convertView.setTag(h);
			} else {
				h = (Hold) convertView.getTag();
			}
			// The radio button shows only in selection mode.
			switch (selectMode) {
			case 0: // 查询模式
				h.radioButton.setVisibility(View.GONE);
				break;

			case 1: // 选择模式
				h.radioButton.setVisibility(View.VISIBLE);
				break;

			}

			h.tv_area_info.setText("收货地址："+data.get(arg0).getArea_info()+data.get(arg0).getAddress());
			// The phone number is appended to the name text.
			h.true_name.setText("收货人："+data.get(arg0).getTrue_name() + "\t"
					+ data.get(arg0).getMob_phone());
			// The listener is set again on every bind so it captures the current position even
			// when the row view is reused.
			h.radioButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 选择模式 ，点单选按钮跳回 传值 到 上一页面
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					// "address_id" carries area_id and "area_id" carries city_id, while the real
					// address id goes under "cid"; Add_address returns results with the same keys.
					bundle.putString("address_id", data.get(arg0).area_id);
					bundle.putString("area_id", data.get(arg0).getCity_id());
					System.out.println(data.get(arg0).area_id +"更新收货地址 ： "
							+ data.get(arg0).getCity_id());
					bundle.putString("true_name", data.get(arg0).getTrue_name());
					bundle.putString("area_info", data.get(arg0).getArea_info());
					bundle.putString("address", data.get(arg0).getAddress());
					bundle.putString("mob_phone", data.get(arg0).getMob_phone());
					bundle.putString("cid", data.get(arg0).getAddress_id());

					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					Address.this.finish();
				}
			});

			return convertView;
		}

		/**
		 * getView fills only tv_area_info, true_name, mob_phone and radioButton.
		 */
		class Hold {
			TextView address, true_name, mob_phone, tv_area_info;
			Button deleteButton;
			RadioButton radioButton;
		}
	}

}
