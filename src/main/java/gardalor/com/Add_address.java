/*
 * Lets the user enter a recipient name, mobile number, street detail and a region chosen in
 * SelectAddress, then posts them to the server's addressAdd operation. The string extra "j" picks
 * the mode. "6" edits: it fills the fields from a serialized Add and keeps the delete button. "1"
 * adds and then returns to the Address list. "7" adds and then hands the entered values back to
 * the caller through setResult. Region ids and text live in fields, set either from the passed Add
 * or in onActivityResult, and are read when saving. Network callbacks post message codes to the
 * handler, which does the navigation.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址
 * 
 */
public class Add_address extends Activity implements View.OnClickListener {
	private TextView ed_addre;
	private EditText jiedao;
	private String address, city_id, area_id;
	private EditText name, phone;
	private String areaInfo, trueName, mobPhone;
	private SharedPreferences spf;
	private String openMode;
	private Intent intent;
	private String stringExtra,cid;
	private Add add;
	private Button btn_delete;
	int i = 0;
	/**
	 * Shared by the save and delete requests; saving swaps in a new instance before posting.
	 */
	FinalHttp fh = new FinalHttp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		intent = getIntent();
		openMode = intent.getStringExtra("j");
		btn_delete=(Button) findViewById(R.id.add_btn_delete);
		spf = getSharedPreferences("user", MODE_PRIVATE);
		findViewById(R.id.add_address).setOnClickListener(this);
		findViewById(R.id.add_add_btn_back).setOnClickListener(this);
		findViewById(R.id.add_btn_save).setOnClickListener(this);
		ed_addre = (TextView) findViewById(R.id.ed_addre);
		btn_delete.setOnClickListener(this);
		name = (EditText) findViewById(R.id.ed_name);

		phone = (EditText) findViewById(R.id.ed_phone);
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View arg0, boolean arg1) {
				// arg1 is false when the field loses focus; only exactly 11 characters pass, and
				// the toast is a warning only, since saving does not recheck the length.
				if (!arg1) {
					String trim = phone.getText().toString();
					if (trim.length() != 11) {
						Toast.makeText(Add_address.this, "请填写正确手机号",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		jiedao = (EditText) findViewById(R.id.ed_jiedao);

		// 打开适配器的几种模式
		// "j", "6" 修改
		// 1 , 添加
		// 7 添加 完后 跳转确定订单页面
		if ("6".equals(openMode)) {

			add = (Add) intent.getSerializableExtra("add");
			name.setText(add.getTrue_name());
			phone.setText(add.getMob_phone());
			jiedao.setText(add.getAddress());
			city_id = add.getCity_id();// 不重选地区时保留原地区
			area_id = add.getArea_id();
			areaInfo = add.getArea_info();
			ed_addre.setText(areaInfo);

		} else {
			stringExtra = intent.getStringExtra("j");
			// Outside mode "6" no Add is read, so add stays null and the delete action, which
			// reads add, is kept hidden.
			btn_delete.setVisibility(View.GONE);
		}

	}

	/**
	 * Message 5689 opens a fresh Address list and closes this screen; 6589 returns the saved
	 * values to the screen that started this one.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// 添加地址成功 ，返回地址列表
			if (msg.what == 5689) {

				Intent intent = new Intent(Add_address.this, Address.class);
				startActivity(intent);
				finish();

			} else if (msg.what == 6589) {
				Bundle bundle = new Bundle();
				// Same key mapping as the selection result in Address: "address_id" carries
				// area_id and "area_id" carries city_id, so the caller reads both results alike.
				bundle.putString("address_id", area_id);
				bundle.putString("area_id", city_id);
				bundle.putString("cid", cid);
				bundle.putString("true_name", trueName);
				bundle.putString("area_info", areaInfo);
				bundle.putString("address", address);
				bundle.putString("mob_phone", mobPhone);
				
				// This is the field holding the launching intent, reused as the result intent.
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				
				finish();
			}
		}

	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address:
		case R.id.ed_addre:

			Intent intent = new Intent(this, SelectAddress.class);
			intent.putExtra("ji", "1");
			// Request code 0 is the one onActivityResult checks for the region result.
			startActivityForResult(intent, 0);
			break;
		case R.id.add_btn_save:
			String trim = name.getText().toString();
			String trim2 = phone.getText().toString();
			String trim4 = jiedao.getText().toString();

			// Only the three text fields are checked; the region fields are sent as they stand,
			// null if no region was picked and none came from an Add.
			if ("".equals(trim) || "".equals(trim2)  || "".equals(trim4)) {
				Toast.makeText(this, "填完信息你敢吗？", Toast.LENGTH_SHORT).show();
			} else {
				fh = null;
				fh = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("true_name", trim);
				params.put("mob_phone", trim2);
				params.put("tel_phone", "");
				params.put("city_id", city_id);
				params.put("area_id", area_id);
				params.put("area_info", areaInfo);
				params.put("address", trim4);
				// Kept in fields because the handler's 6589 branch reads them after the
				// asynchronous response arrives.
				trueName = trim;
				mobPhone = trim2;
				address = trim4;
				params.put("member_id", spf.getString("id", ""));
				fh.post("http://www.shop.example/mobile/index.php?act=app&op=addressAdd", params, new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject json = new JSONObject(t.toString());
							// The server's new address_id; it is returned to the caller as "cid"
							// in mode "7".
							cid = json.getString("address_id");
							Toast.makeText(Add_address.this, "添加成功", Toast.LENGTH_SHORT)
									.show();
							// Mode "7" returns values, mode "1" goes to the list, and any other
							// mode, in practice "6", first deletes the old address so the edit
							// becomes add then delete.
							if("7".equals(openMode)){
								handler.sendEmptyMessage(6589);
							}else{
								if("1".equals(openMode)){
									System.out.println(" 添加成功 返回地址列表");
									handler.sendEmptyMessage(5689);
								}else// 修改：新地址已添加，删除旧地址后返回地址列表
									fh.get("http://www.shop.example/mobile/index.php?act=app&op=address_del&member_id="+ spf.getString("id", "")+"&address_id="+add.getAddress_id(), new AjaxCallBack() {
										@Override
										public void onSuccess(Object t) {
											// Navigation waits for the old address to be deleted;
											// this request passes no failure callback.
											handler.sendEmptyMessage(5689);
											super.onSuccess(t);
										}
									});
							}
						} catch (JSONException e) {
							// A reply without address_id also lands here, so the user sees the
							// failure toast.
							e.printStackTrace();
							Toast.makeText(Add_address.this, "添加失败",
									Toast.LENGTH_SHORT).show();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(Add_address.this, "添加失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});

			}
			break;
		case R.id.add_add_btn_back:
			finish();
			break;
		case R.id.add_btn_delete:
			MyOrderInfo.flag=false;
			// 删除地址
			System.out.println("http://www.shop.example/mobile/index.php?act=app&op=address_del&member_id="+ spf.getString("id", "")+"&address_id="+add.getMember_id());
			// Deletes by the address_id of the Add passed in mode "6", the only mode that shows
			// this button.
			fh.get("http://www.shop.example/mobile/index.php?act=app&op=address_del&member_id="+ spf.getString("id", "")+"&address_id="+add.getAddress_id(), new AjaxCallBack() {
				@Override
				public void onSuccess(Object t) {
					try {
						JSONObject json = new JSONObject(t.toString());
						System.out.println("删除地址： "+json.get("datas"));
						handler.sendEmptyMessage(96369);
						Toast.makeText(Add_address.this, "删除成功", Toast.LENGTH_SHORT)
						.show();
						// Returns to the screen below; Address reloads its list in onResume, so
						// the removed entry disappears there.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
					super.onSuccess(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					System.out.println("删除地址失败");
					Toast.makeText(Add_address.this, "删除失败", Toast.LENGTH_SHORT)
					.show();
					super.onFailure(t, errorNo, strMsg);
				}
			});
			break;

	}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves the previous region ids and text unchanged.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			city_id = bundle.getString("cityId");
			area_id = bundle.getString("areaId");
			areaInfo = bundle.getString("area_Info");

			System.out.println("add_address : " + areaInfo);

			ed_addre.setText(areaInfo);
		}
	}

}
