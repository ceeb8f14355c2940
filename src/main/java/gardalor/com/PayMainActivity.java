package gardalor.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gardalor.com.pojo.OrderConfirm;
import gardalor.com.pojo.OrderGoods;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentProvider;

/**
 * 支付页面：显示订单号、商品和合计，选择支付方式后交给第三方支付，再查询订单的支付状态
 */
public class PayMainActivity extends Activity implements View.OnClickListener {
	private TextView pay_text;
	private OrderConfirm orderConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_main);
		Config.pay_sn = getIntent().getStringExtra("pay_sn");
		Config.payment_code = null;
		orderConfirm = (OrderConfirm) getIntent().getSerializableExtra("aa");
		pay_text = (TextView) findViewById(R.id.pay_text);
		((TextView) findViewById(R.id.order_no)).setText("订单号 ： " + Config.pay_sn);
		((TextView) findViewById(R.id.order_money_view)).setText("合计 ：￥ "
				+ orderConfirm.getStore_goods_total());
		LinearLayout ll = (LinearLayout) findViewById(R.id.pay_main_lieanlayout);
		FinalBitmap bitmap = FinalBitmap.create(this);
		bitmap.configLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.load90));
		for (OrderGoods f : orderConfirm.getData()) {
			View v = LayoutInflater.from(this).inflate(R.layout.view02, ll, false);
			((TextView) v.findViewById(R.id.view_02name)).setText(f.getGoods_name());
			((TextView) v.findViewById(R.id.view_02nmu)).setText("×" + f.getGoods_num());
			((TextView) v.findViewById(R.id.view_02price)).setText("￥" + f.getGoods_price());
			bitmap.display(v.findViewById(R.id.view_02_img), f.getGoods_image_url());
			ll.addView(v);
		}
		findViewById(R.id.detalite_weixin).setOnClickListener(this);
		findViewById(R.id.detalite_zhifubao).setOnClickListener(this);
		findViewById(R.id.pay_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detalite_weixin:
			Config.payment_code = "wxpay";
			break;
		case R.id.detalite_zhifubao:
			Config.payment_code = "alipay";
			break;
		case R.id.pay_ok:
			if (Config.payment_code == null) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				break;
			}
			String result = PaymentProvider.pay(Config.payment_code,
					Config.pay_sn, orderConfirm.getStore_goods_total());
			getStatus(PaymentProvider.RESULT_UNPAID.equals(result) ? "支付未完成" : "支付结果");
			break;
		default:
			break;
		}
	}

	// 查询订单支付状态，显示后进入我的订单（待付款）
	private void getStatus(final String msg) {
		new FinalHttp().get(Config.urlString + "&pay_sn=" + Config.pay_sn, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					JSONObject datas = new JSONObject(jsonObject.getString("datas"));
					String state_desc = datas.getString("state_desc");
					pay_text.setText("订单状态 ： " + state_desc);
					Toast.makeText(PayMainActivity.this, msg + "，订单" + state_desc,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(PayMainActivity.this, MyOrder.class);
					intent.putExtra("i", 1);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
}
