/*
 * Logs a user in and keeps the session in shared preferences and in static fields. onClick checks
 * that both fields are filled, then sends username, password and client to the server by POST. In
 * the response, datas.status "1" means success: the top-level user_info fields are written to the
 * "user" preferences, the static user is built and message 13 goes to the handler. Any other
 * status, or a parse error, sends 12 instead. The handler runs on the main thread, shows a toast,
 * and then either opens the main tabs or closes this screen, depending on the "j" extra.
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

import gardalor.com.pojo.User;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends Activity implements View.OnClickListener {
	/**
	 * From the "j" extra; true sends a successful login on to MainTabActivity instead of just
	 * closing this screen.
	 */
	private boolean booleanExtra;
	FinalHttp fh;
	private EditText name;
	private EditText pass;
	private Button login;
	private TextView login_int;
	private String nameString;
	private String passString;
	/**
	 * Static, so other screens can read the logged-in user and the login state without a reference
	 * to this activity.
	 */
	public static User user;
	public static boolean isLoginStates = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		booleanExtra = getIntent().getBooleanExtra("j", false);
		fh = new FinalHttp();
		name = (EditText) findViewById(R.id.login_name);
		pass = (EditText) findViewById(R.id.login_code_pass);
		login = (Button) findViewById(R.id.login_btn);
		login_int = (TextView) findViewById(R.id.user_login_intent);
		login_int.setOnClickListener(this);
		login.setOnClickListener(this);
		findViewById(R.id.login_btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read on every click, including back and register, so the callback sees the text as it
		// was when login was pressed.
		nameString = name.getText().toString();
		passString = pass.getText().toString();
		switch (v.getId()) {
		case R.id.login_btn_back:
			finish();
			break;
		case R.id.login_btn:
			if (nameString.equals("")) {
				Toast.makeText(UserLoginActivity.this, "用户名去哪了？", Toast.LENGTH_SHORT).show();
			} else if (passString.equals("")) {
				Toast.makeText(UserLoginActivity.this, "密码去哪了？", Toast.LENGTH_SHORT).show();
			} else {
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("username", nameString);
				ajaxParams.put("password", passString);
				ajaxParams.put("client", "android");
				fh.post("http://www.mall.example/mobile/index.php?act=app&op=user_login",
						ajaxParams, new AjaxCallBack() {

							@Override
							public void onSuccess(Object t) {
								// These puts are committed only in the success branch, so a failed
								// login writes nothing.
								SharedPreferences shp = getSharedPreferences("user", MODE_PRIVATE);
								SharedPreferences.Editor edit = shp.edit();
								edit.putString("name", nameString);
								edit.putString("pass", passString);
								edit.putBoolean("isLogin", true);
								try {
									JSONObject json = new JSONObject(t.toString());
									String datas = json.getString("datas");
									JSONObject data_json = new JSONObject(datas);
									String status = data_json.getString("status");
									data_json.getString("msg");
									if (status.equals("1")) {
										// Read from the top-level object, not from datas.
										String user_info = json.getString("user_info");
										JSONObject user_json = new JSONObject(user_info);
										String member_id = user_json.getString("member_id");// 用户id
										edit.putString("id", member_id);
										String member_points = user_json
												.getString("member_points");// 用户积分
										edit.putString("member_points", member_points);
										String member_name = user_json.getString("member_name");// 用户名
										edit.putString("member_name", member_name);
										String member_passwd = user_json
												.getString("member_passwd");
										String available_rc_balance = user_json
												.getString("available_rc_balance");
										edit.putString("available_rc_balance",
												available_rc_balance);
										String available_predeposit = user_json
												.getString("available_predeposit");
										edit.putString("available_predeposit", available_predeposit);
										String member_email = user_json.getString("member_email");// 邮箱
										edit.putString("member_email", member_email);
										String url_img = user_json.getString("avator");
										edit.putString("avator", url_img);
										// Committed before user is set and message 13 is sent, so
										// the stored values are in place when the handler runs.
										edit.commit();
										user = new User(member_id, member_name, member_passwd,
												member_email, url_img);
										handler.sendEmptyMessage(13);
									} else {
										System.out.println("fh 登陆失败");
										handler.sendEmptyMessage(12);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(12);
								}
								super.onSuccess(t);
							}

							// A network failure only prints a line; no message reaches the
							// handler, so the user sees no toast.
							@Override
							public void onFailure(Throwable t, int err,
									String strMsg) {
								System.out.println("UserLoginActivity.onClick(...).new Ajax"
										+ "CallBack() {...}.onFailure()");
								super.onFailure(t, err, strMsg);
							}

							@Override
							public void onLoading(long count, long current) {
								System.out.println("UserLoginActivity.onClick(...).new Ajax"
										+ "CallBack() {...}.onLoading()");
								super.onLoading(count, current);
							}

						});

			}
			break;
		case R.id.user_login_intent:
			Intent intent = new Intent(this, RegActivity.class);
			startActivity(intent);
			break;
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 13) {
				Toast.makeText(UserLoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
				isLoginStates = true;
				if (booleanExtra) {
					Intent intent = new Intent(UserLoginActivity.this, MainTabActivity.class);
					// Passes extra "3" set to 13 to MainTabActivity; this screen is not finished
					// and stays open beneath it.
					intent.putExtra("3", 13);
					startActivity(intent);
				} else {
					UserLoginActivity.this.finish();
				}
			} else if (msg.what == 12) {
				System.out.println("登陆失败");
				Toast.makeText(UserLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
