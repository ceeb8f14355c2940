/*
 * Collects a new account's email, user name and password twice, then posts them to the server's
 * register operation. onClick checks the fields in order: email, then name, then password not
 * empty, then the two passwords match. Only then does it send the request. The callback turns the
 * JSON reply into a handler message: 178 carries a fixed success text and 121 carries the server's
 * "msg". On success the handler opens UserLoginActivity with extra "j" true. Any other message
 * only shows the bundled text. onFocusChange repeats the password checks as soon as the
 * confirmation field gains or loses focus.
 */
package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Button reg_btn;
	private EditText reg_name, reg_pass, reg_code_pass, reg_mail; // 定义控件
	FinalHttp httpClient ;
	private String name, pass, code_pass, mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_reg);
		httpClient = new FinalHttp();
		reg_name = (EditText) findViewById(R.id.reg_name); // 注册用户名
		reg_pass = (EditText) findViewById(R.id.reg_pass); // 注册密码
		reg_code_pass = (EditText) findViewById(R.id.reg_code_pass); // 确认密码
		reg_btn = (Button) findViewById(R.id.reg_btn); // 注册按钮
		reg_mail = (EditText) findViewById(R.id.reg_mail); // 注册邮箱

		reg_btn.setOnClickListener(this);
		reg_code_pass.setOnFocusChangeListener(this);
		Button btn = (Button) findViewById(R.id.reg_btn_back);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	public void onClick(View view) {
		if (view.getId() == R.id.reg_btn) {
			mail = reg_mail.getText().toString(); // 获取用户注册时输入的邮箱地址
			name = reg_name.getText().toString(); // 获取用户注册时输入的用户名
			code_pass = reg_code_pass.getText().toString(); // 得到用户确认输入密码
			pass = reg_pass.getText().toString(); // 得到用户输入的密码
			// The checks stop at the first failing field and show its toast. Input is not trimmed,
			// so a field holding only spaces counts as filled.
			if (mail.equals("")) { // 判断邮箱是否为空
				Toast.makeText(this, "邮箱去哪了？", Toast.LENGTH_SHORT).show();
			} else if (name.equals("")) { // 判断用户名是否为空
				Toast.makeText(this, "用户名去哪里了？", Toast.LENGTH_SHORT).show();
			} else if (isNull(pass)) { // 判断密码是否为空
				if (isReg(pass, code_pass)) { // 调用方法，判断两次
												// 输入的密码是否一样
					AjaxParams params = new AjaxParams();
					params.put("username", name);
					params.put("password", pass);
					params.put("email", mail);
					params.put("password_confirm", code_pass);
					params.put("client", "android");
					httpClient.post("http://www.shop.example/mobile/index.php?act=app&op=register", params, new AjaxCallBack() {
						public void onSuccess(Object t) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(t.toString());
								// Both "status" and "msg" must be present. If either is missing,
								// getString throws and the catch shows a failure toast instead of
								// posting a message.
								String status = jsonObject.getString("status");
								String msg = jsonObject.getString("msg");
								Message message = new Message();
								if(status.equals("1")){
									message.what = 178;
									Bundle bundle = new Bundle();
									bundle.putString("status", "注册成功");
									message.obj = bundle;
									handler.sendMessage(message);
								}else{
									message.what = 121;
									Bundle bundle = new Bundle();
									bundle.putString("status", msg);
									message.obj = bundle;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(RegActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					Toast.makeText(this, "信息有误", Toast.LENGTH_SHORT).show();
				}

			} else
				Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Runs on both gaining and losing focus. Focusing an empty confirmation field after typing a
	 * password already shows the mismatch toast.
	 */
	public void onFocusChange(View view, boolean hasFocus) {// 判断焦点变化
		code_pass = reg_code_pass.getText().toString(); // 获取两次输入密码
		pass = reg_pass.getText().toString();
		if (isNull(pass)) { // 密码不为空时判断两次密码是否一致
			if (!isReg(pass, code_pass)) { // 判断方法

				Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
			}
		} else
			Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
	}

	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// 178 means registered: it toasts and opens the login screen. Every other code is
			// assumed to carry a Bundle in obj whose "status" holds the text to show.
			if(msg.what == 178){//注册成功
				Toast.makeText(RegActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RegActivity.this,UserLoginActivity.class);
				intent.putExtra("j", true);
				startActivity(intent);
			}else{
				Bundle bundle = new Bundle();
				bundle = (Bundle)msg.obj;
				Toast.makeText(RegActivity.this, bundle.getString("status"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Returns true when the string is not empty; a null argument would throw.
	 */
	private boolean isNull(String pss) {// 判断字符串是否非空
		return !pss.equals("");
	}

	/**
	 * Exact, case-sensitive comparison; "Abc" and "abc" do not match.
	 */
	private boolean isReg(String pas1, String pas2) {// 判断两次输入密码是否一致
		return pas1.equals(pas2);
	}

}
