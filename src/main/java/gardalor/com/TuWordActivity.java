/*
 * Shows the picture body of one item. The "goodsId" extra is sent by POST, and the response's
 * datas.body_img array supplies image URLs. Each URL becomes an ImageView that is appended to the
 * layout and filled by FinalBitmap. The back button just finishes the screen.
 */
package gardalor.com;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuWordActivity extends Activity {
	private LinearLayout mLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tu_word);
		String goodsId = getIntent().getStringExtra("goodsId");
		// Replaces the default entry animation with a slide in from the right.
		overridePendingTransition(R.anim.move_in_right, R.anim.move_out_right);
		mLinearLayout = (LinearLayout) this.findViewById(R.id.tu);
		FinalHttp fh = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("goodsId", goodsId);
		fh.post("http://www.mall.example/mobile/index.php?act=app&op=goods_body", ajaxParams,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject json = new JSONObject(t.toString());
							String bodyJson = json.getString("datas");
							JSONObject ajson = new JSONObject(bodyJson);
							// A missing key or a malformed response ends in the catch and leaves
							// the layout empty.
							JSONArray jsonArray = ajson.getJSONArray("body_img");
							WindowManager wm = getWindowManager();
							wm.getDefaultDisplay().getWidth();
							for (int i = 0; i < jsonArray.length(); i++) {
								ImageView imageView = new ImageView(
										TuWordActivity.this);
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								// Each view is added before its image loads, so the on-screen
								// order follows the array order whatever order the downloads
								// finish in.
								mLinearLayout.addView(imageView);
								FinalBitmap finalBitmap = FinalBitmap
										.create(TuWordActivity.this);
								finalBitmap.display(imageView,
										jsonArray.getString(i));
								finalBitmap.configLoadingImage(BitmapFactory
										.decodeResource(getResources(),
												R.drawable.load480));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}
				});
		findViewById(R.id.tu_btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

}
