/*
 * Shows one product's detail screen and handles the actions on it. onCreate reads the goods id,
 * and init binds the views and posts that id to the goodsDetails endpoint. Its JSON callback fills
 * the shared Detaile and the recommended list, then sends message 147; the Handler binds the
 * texts, sizes the big image and attaches the grid adapter. Add to cart, buy now and collect first
 * check the "isLogin" flag in the "user" preferences and otherwise open a login dialog. Buy now
 * posts buy_step1, builds an OrderConfirm and opens MyOrderInfo through message 99886. Add to cart
 * sends 3256, which plays a flying-ball animation that raises the cart badge when it ends.
 */
package gardalor.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import gardalor.com.pojo.Adress;
import gardalor.com.pojo.Detaile;
import gardalor.com.pojo.OrderConfirm;
import gardalor.com.pojo.OrderGoods;
import gardalor.com.pojo.Reco_Item;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetaileActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Set in onClick just after addGoodscar; the 3256 branch of the handler measures its window
	 * position as the start point of the flying ball.
	 */
	private View v1;// 定义全局变量点击当前的view并设置不可见;

	/**
	 * 购物车数目
	 */
	private BadgeView buyNumView;
	/**
	 * Copied once when the Activity is built; later increments in onAnimationEnd change only this
	 * field, and this class never writes the value back to FragmentPage4.buyN.
	 */
	private int buyNum = FragmentPage4.buyN;

	/**
	 * Holds a new full-window overlay on every setAnim call; the ball is drawn inside it so it can
	 * move over the whole screen.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	private ImageView btn_buycar;// 添加到购物车的按钮
	private ImageView share;// 分享
	private ImageView imgBig;
	private TextView tv_name;
	private TextView tv_title;
	private ImageView btn_coll;// 收藏
	private TextView tv_coll;// 收藏
	private TextView tv_inve;// 库存
	private GridView grid;
	private GridViewAdapter gridViewAdapter;
	private Button btn_pay;// 立即支付
	private TextView mPrice;// 原价
	private Button btn_add;
	private RelativeLayout dianp;
	private RelativeLayout mRe;
	private ProgressBar pro;
	private ImageView ball;
	/**
	 * The goods id for every request and link on this screen; taken from the "gc_ID" extra, or
	 * from Config.gc_id when the extra is absent.
	 */
	public String gc_ID;
	/**
	 * Filled by the goodsDetails callback and read by the handler, the grid adapter and showShare;
	 * onDestroy sets it to null.
	 */
	public Detaile detaile = new Detaile();
	/**
	 * 0 until the first collect tap switches the icon; any later tap shows "已收藏" but still posts a
	 * new collect request.
	 */
	int coll_num = 0;
	private TextView tv_deta_tv_price;
	/**
	 * The recommended items from the last detail response; the adapter checks it before it reads
	 * the same list through detaile.getData().
	 */
	List<Reco_Item> reco;
	/**
	 * Screen width in pixels, used as both sides of the big image.
	 */
	int width;// 屏幕宽度
	private SharedPreferences spf;
	/**
	 * Store id from goods_info; DianPuActivity gets it as an extra, and detalie_btn_p uses it as
	 * the key into store_cart_list.
	 */
	public String dianpu;
	private TextView tv_salenum;
	private TextView tv_click;
	/**
	 * vat_hash, cart_id and freight_hash are stored by detalie_btn_p and passed as extras to
	 * MyOrderInfo.
	 */
	public String vat_hash;
	public String cart_id;
	public String freight_hash;
	private Button btn_back;
	public String apkPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_detaile);
		gc_ID = getIntent().getStringExtra("gc_ID");
		spf = getSharedPreferences("user", MODE_PRIVATE);
		// Replaces the default open transition with the two alpha animations.
		overridePendingTransition(R.anim.enteralpha, R.anim.outalpha);
		init();
	}

	@Override
	protected void onStart() {
		System.out.println("DetaileActivity.onStart()");
		super.onStart();
	}

	/**
	 * Binds all views and listeners, then starts the detail request; the grid adapter is only
	 * created here and is attached later by the handler.
	 */
	private void init() {
		mPrice = (TextView) findViewById(R.id.deta_tv_mprice);// 原价格
		btn_back = (Button) findViewById(R.id.detaile_btn_back);// 返回
		imgBig = (ImageView) findViewById(R.id.detaile_img_big);// 大图
		tv_name = (TextView) findViewById(R.id.detaile_tv_name);// 商品name
		tv_title = (TextView) findViewById(R.id.detaile_tv_title);// 商品title
		tv_salenum = (TextView) findViewById(R.id.detaileTv_goods_salenum);// 销量
		tv_click = (TextView) findViewById(R.id.detaile_tv_click);// 人气
		tv_coll = (TextView) findViewById(R.id.deta_tv_coll);// 收藏
		tv_inve = (TextView) findViewById(R.id.detaile_inve);// 库存
		grid = (GridView) findViewById(R.id.detaile_grid);// 热销商品
		btn_pay = (Button) findViewById(R.id.detalie_btn_pay_01);// 支付
		tv_deta_tv_price = (TextView) findViewById(R.id.deta_tv_price);
		btn_buycar = (ImageView) findViewById(R.id.my_inquiry_text);// 购物车
		share = (ImageView) findViewById(R.id.deta_btn_share);// 分享
		btn_add = (Button) findViewById(R.id.detaile_add_car);// 加入购物车按钮
		btn_coll = (ImageView) findViewById(R.id.deta_btn_coll);// 收藏
		dianp = (RelativeLayout) findViewById(R.id.D_dianp);// 进入店铺
		mRe = (RelativeLayout) findViewById(R.id.d_tu);// 点击图文详情
		pro = (ProgressBar) findViewById(R.id.detaile_progressbar);// 进度条
		
		// 点击事件
		mRe.setOnClickListener(this);
		dianp.setOnClickListener(this);
		btn_coll.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		share.setOnClickListener(this);
		btn_buycar.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// 购物车数量
		buyNumView = new BadgeView(this, btn_buycar);
		buyNumView.setTextColor(Color.WHITE);// 文字颜色
		buyNumView.setBackgroundColor(Color.RED);// 小角标颜色
		buyNumView.setTextSize(12F);

		// 详细界面数据请求
		AjaxParams params = new AjaxParams();
		// An Intent without "gc_ID" reuses the last id kept in Config.gc_id; one with it
		// overwrites the static, so Config.gc_id always holds the goods most recently opened by
		// this screen.
		if (gc_ID == null) {
			gc_ID = Config.gc_id;
		} else {
			Config.gc_id = gc_ID;
		}
		params.put("goodsId", gc_ID);
		// 动态获取屏幕的宽
		WindowManager wm = this.getWindowManager();
		// On a 1080-pixel-wide display, width is 1080 and the big image becomes 1080 by 1080 in
		// the handler.
		width = wm.getDefaultDisplay().getWidth();

		FinalHttp http = new FinalHttp();
		http.post("http://www.shop.example/mobile/index.php?act=app&op=goodsDetails", params,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						// onDestroy sets detaile to null, so a response that arrives after that
						// gets a fresh object here instead of failing on the first field write.
						if (detaile == null) {
							detaile = new Detaile();
						}
						JSONObject jsonObject;
						try {
							// The reply nests JSON as strings: the whole body, then "datas", then
							// "goods_info", each parsed into a new JSONObject; any missing key
							// throws JSONException and nothing is shown.
							jsonObject = new JSONObject(t.toString());
							String Stringdatas = jsonObject.getString("datas");
							// 解析datas串
							JSONObject jsondatas = new JSONObject(Stringdatas);
							// 获取goods_info
							String good_infoString = jsondatas
									.getString("goods_info");
							// 解析goods_info
							JSONObject good_infodata = new JSONObject(
									good_infoString);
							// 解析店铺id
							dianpu = good_infodata.getString("store_id");
							
							// 解析商品金额
							{
								// 商品名称
								String good_name = good_infodata
										.getString("goods_name");
								detaile.good_name = good_name;
								String goods_jingle = good_infodata
										.getString("goods_jingle");
								// 商品促销语
								detaile.goods_jingle = goods_jingle;
								String goods_price = good_infodata
										.getString("goods_price");
								// 商品现价
								detaile.goods_price = goods_price;
								// 商品原价
								String goods_marketprice = good_infodata
										.getString("goods_marketprice");
								detaile.goods_marketprice = goods_marketprice;
								// 秒杀价
								String goods_promotion_price = good_infodata
										.getString("goods_promotion_price");
								detaile.goods_promotion_price = goods_promotion_price;
								String goods_click = good_infodata
										.getString("goods_click");
								// 商品点击量
								detaile.goods_click = goods_click;
							}

							// 获取大图
							String spec_image = jsondatas
									.getString("goods_img_one");
							detaile.spec_image = spec_image;

							String is_own_shop = good_infodata
									.getString("is_own_shop");// 是否是自营店
							detaile.is_own_shop = is_own_shop;
							String goods_salenum = good_infodata
									.getString("goods_salenum");// 商品销量
							detaile.goods_salenum = goods_salenum;
							String goods_storage = good_infodata
									.getString("goods_storage");// 商品库存
							detaile.goods_storage = goods_storage;
							String goods_collect = good_infodata
									.getString("goods_collect");// 商品收藏量
							detaile.goods_collect = goods_collect;
							String evaluation_good_star = good_infodata
									.getString("evaluation_good_star");// 评分
							detaile.evaluation_good_star = evaluation_good_star;
							JSONArray gift_array = jsondatas
									.getJSONArray("goods_commend_list");// 获取热销数组
							// A new list replaces the old one on each response; each entry of
							// goods_commend_list becomes one Reco_Item built from its id, name,
							// price and image URL.
							reco = new ArrayList<Reco_Item>();
							for (int i = 0; i < gift_array.length(); i++) {
								String gift_arry = gift_array.getString(i);
								JSONObject jsongift = new JSONObject(gift_arry);
								// 热销goods_id
								String gift_id = jsongift.getString("goods_id");
								// 热销服务name
								String gift_name = jsongift
										.getString("goods_name");
								// 热销商品价格
								String gift_price = jsongift
										.getString("goods_price");
								// 热销商品图片
								String gift_image_url = jsongift
										.getString("goods_image_url");
								Reco_Item recoItem = new Reco_Item(gift_id,
										gift_name, gift_price, gift_image_url);
								reco.add(recoItem);
							}

							// The adapter reads this list, so it has to be set before message 147
							// is handled.
							detaile.data = reco;
							// The view work is done by the handler on the main thread's queue,
							// because the Handler is created with the Activity.
							handler.sendEmptyMessage(147);
							pro.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse failure only the progress bar is hidden; the views keep
							// their layout defaults and the grid stays without an adapter.
							pro.setVisibility(View.GONE);
						}
						super.onSuccess(t);
					}
				});

		// 热销
		gridViewAdapter = new GridViewAdapter();
		grid.setOnItemClickListener(this);
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return bitmap
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 热销点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Each tap stacks a new instance of this screen for the tapped item, and its init then
		// overwrites Config.gc_id with that item's id.
		Intent intent = new Intent(DetaileActivity.this,
				DetaileActivity.class);
		intent.putExtra("gc_ID", detaile.getData().get(position).getGoods_id());
		startActivity(intent);
	}

	/**
	 * 各个点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detaile_btn_back:// 返回
			finish();
			break;
		case R.id.my_inquiry_text:// 购物车
			// Config.cartBackTab is set before startActivity, so the value is already in place
			// when the next screen is created.
			Intent intent = new Intent(DetaileActivity.this,
					MainTabActivity.class);
			intent.putExtra("3", 3);
			Config.cartBackTab = 10;
			startActivity(intent);
			break;
		case R.id.detaile_add_car:// 添加到购物车
				// Not logged in means the boolean is false or missing; then only the login dialog
				// appears and no request is sent.
				if (spf.getBoolean("isLogin", false)) {
					addGoodscar("用户id", detaile.getGood_id(), "1");
					// v1 is assigned after addGoodscar has queued message 3256, but the handler
					// runs only after onClick returns on the same thread, so it still sees this
					// view.
					v1 = v;
				} else {
					Login();
				}
			break;
		case R.id.detalie_btn_pay_01:// 立即购买
				if (spf.getBoolean("isLogin", false)) {
					detalie_btn_p();
				} else {
					Login();
				}
			break;
		case R.id.deta_btn_coll:// 收藏
			if (!spf.getBoolean("isLogin", false)) {
				Login();
				break;
			}
			// The icon changes only on the first tap; collect requests are sent on every tap while
			// logged in.
			if (coll_num == 0) {
				coll_num = 1;
				btn_coll.setImageResource(R.drawable.coll_01);
			} else {
				Toast.makeText(DetaileActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
			}
			addColl();
			break;
		case R.id.deta_btn_share:// 分享
			showShare();
			break;
		case R.id.d_tu:// 图文详情
			Intent intent3 = new Intent(DetaileActivity.this,
					TuWordActivity.class);
			intent3.putExtra("goodsId", gc_ID);
			startActivity(intent3);
			break;
		case R.id.D_dianp:// 进入店铺
			Intent intent2 = new Intent(DetaileActivity.this,
					DianPuActivity.class);
			intent2.putExtra("dianpu", dianpu);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches on msg.what: 147 shows the loaded detail, 684 a cart failure, 3256 starts the
	 * cart animation, 5691 and 569 report collect success or failure, and 99886 opens the order
	 * page.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The grid check makes a detail response that arrives after onDestroy do nothing,
			// since onDestroy sets grid to null.
			if (msg.what == 147 && grid != null) {// grid 为 null: 界面已销毁(onDestroy)
				// 大图
				FinalBitmap bitmap = FinalBitmap.create(DetaileActivity.this);
				bitmap.display(imgBig, detaile.getSpec_image());
				bitmap.configLoadingImage(BitmapFactory.decodeResource(
						getResources(), R.drawable.load480480));
				// 设置大图的宽高(屏幕宽度的正方形)
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgBig
						.getLayoutParams();
				// Both sides are set to the screen width, so the image is a square as wide as the
				// display.
				linearParams.height = width;
				linearParams.width = width;
				imgBig.setLayoutParams(linearParams);
				// 商品名，
				tv_name.setText(detaile.getGood_name());
				// 促销语
				tv_title.setText(detaile.getGoods_jingle());
				// 库存
				tv_inve.setText(detaile.getGoods_storage());
				tv_coll.setText(detaile.goods_collect);
				tv_click.setText(detaile.getGoods_click());
				tv_salenum.setText(detaile.getGoods_salenum());
				tv_deta_tv_price.setText("秒杀价：￥"
						+ detaile.getGoods_promotion_price());
				mPrice.setText("原价：￥" + detaile.getGoods_price());
				// Strikes through the original price shown under the promotion price.
				mPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中间线
				// Attaching the adapter here, after detaile.data is set, makes the grid draw its
				// rows only once the recommended list exists.
				grid.setAdapter(gridViewAdapter);
			} else if (msg.what == 684) {
				Toast.makeText(DetaileActivity.this, "加入失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3256) {
				// 点击添加动画
				int[] startLocation = new int[2];
				// Window coordinates of the tapped button become the ball's start point and its
				// margins in the overlay.
				v1.getLocationInWindow(startLocation);
				ball = new ImageView(DetaileActivity.this);
				ball.setImageResource(R.drawable.sign);
				setAnim(ball, startLocation);
			} else if (msg.what == 5691) {
				Toast.makeText(DetaileActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 569) {
				Toast.makeText(DetaileActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}else if (msg.what == 99886) {
				// 进入订单确认页面
				Intent intent = new Intent(DetaileActivity.this,
						MyOrderInfo.class);

				// 订单确认页面对象
				intent.putExtra("aa", orderConfirm);
				intent.putExtra("vat_hash", vat_hash);
				intent.putExtra("cart_id", cart_id);
				intent.putExtra("freight_hash", freight_hash);

				intent.putExtra("if", "0");
				startActivity(intent);
			}
		}
	};
	/**
	 * Written by the buy_step1 callback and read only by the 99886 branch of the handler.
	 */
	OrderConfirm orderConfirm;

	/**
	 * 加入购物车
	 * 
	 * @param goods_id
	 * @param quantity
	 */
	private void addGoodscar(String buyer_id, String goods_id, String quantity) {
		// The animation message is queued before the request, so the ball flies and the badge
		// rises even if the server call later fails and 684 shows "加入失败".
		handler.sendEmptyMessage(3256);
		AjaxParams params = new AjaxParams();
		// The buyer is the "id" stored in the preferences, and the goods is gc_ID with a fixed
		// quantity of 1.
		params.put("buyer_id", spf.getString("id", ""));// id;
		params.put("goods_id", gc_ID);
		params.put("quantity", "1");
		FinalHttp http = new FinalHttp();
		http.post("http://www.shop.example/mobile/index.php?act=app&op=cart_add", params,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						handler.sendEmptyMessage(684);
						super.onFailure(t, errorNo, strMsg);
					};
				});
	}

	/**
	 * 分享
	 */
	private void showShare() {
		// The SDK is set up on each share; title, text, image and comment come from detaile, and
		// all three links point to the same product page for gc_ID.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle("好物商城");
		// 接收方点击后的跳转地址
		oks.setTitleUrl("http://www.shop.example/wap/tmpl/product_detail.html?goods_id="
				+ gc_ID);
		oks.setText(detaile.getGood_name());
		oks.setImageUrl(detaile.getSpec_image());
		oks.setUrl("http://www.shop.example/wap/tmpl/product_detail.html?goods_id="
				+ gc_ID);
		oks.setComment(detaile.getGoods_jingle()); // 我对此分享内容的评论
		oks.setSite("好物商城");
		oks.setSiteUrl("http://www.shop.example/wap/tmpl/product_detail.html?goods_id="
				+ gc_ID);
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * 添加收藏
	 */
	public void addColl() {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("goodsId", gc_ID);
		params.put("member_id", spf.getString("id", ""));
		http.post("http://www.shop.example/mobile/index.php?act=app&op=collectiondo", params,
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						handler.sendEmptyMessage(5691);
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						handler.sendEmptyMessage(569);
						super.onFailure(t, errorNo, strMsg);
					}
				});

	}

	/**
	 * 点击添加至购物车的动效
	 */
	private void setAnim(final View v, int[] startLocation) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		// The ball joins the overlay first; addViewToAnimLayout then only sets its margins and
		// returns the same view.
		anim_mask_layout.addView(v);
		View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
		int[] endLocation = new int[2];
		btn_buycar.getLocationInWindow(endLocation);

		// endX moves the ball to x = 40 in the window: a start at x = 600 gives endX = -560, so it
		// ends at 600 - 560 = 40.
		int endX = 0 - startLocation[0] + 40;
		// endY is the vertical gap to the cart icon: start y = 1700 and cart y = 80 give endY =
		// -1620, so the ball rises.
		int endY = endLocation[1] - startLocation[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		// Linear horizontal motion combined with accelerating vertical motion bends the ball's
		// path into a curve.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		// false gives each child its own interpolator instead of sharing the set's.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// The duration set on the AnimationSet applies to both translations, so they start and end
		// together.
		set.setDuration(800);
		view.startAnimation(set);
		// The animation only begins on the next frame, so adding the listener after startAnimation
		// still catches onAnimationStart.
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// The badge shows the running count, which started from FragmentPage4.buyN and
				// rises by one per finished animation.
				buyNum++;
				buyNumView.setText(buyNum + "");
				buyNumView.setBadgePosition(2);
				buyNumView.show();
			}
		});
	}

	/**
	 * Builds a transparent, full-size LinearLayout and adds it to the window's decor view, so it
	 * lies over all the content.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Puts the view at the given window position by using x and y as its left and top margins;
	 * this works because the overlay starts at the window origin.
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	@Override
	protected void onDestroy() {
		// The fields that late callbacks read are set to null here; the detail callback and the
		// 147 branch of the handler check for that.
		detaile = null;
		spf = null;
		grid = null;
		gridViewAdapter = null;
		super.onDestroy();
	}

	/**
	 * 已登录时请求下单数据，然后进入订单确认页面
	 */
	private void detalie_btn_p() {
		pro.setVisibility(View.VISIBLE);
		// The request is sent only when a member id is stored; an empty id sends nothing.
		if (!"".equals(spf.getString("id", ""))) {
			FinalHttp http = new FinalHttp();
			AjaxParams params = new AjaxParams();
			// 购物车id
			params.put("cart_id", gc_ID + "|" + 1);
			cart_id = gc_ID + "|" + 1;
			// 用户id
			params.put("member_id", spf.getString("id", ""));

			http.post("http://www.shop.example/mobile/index.php?act=app&op=buy_step1", params,
					new AjaxCallBack() {
						@Override
						public void onSuccess(Object t) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(t.toString());
								String datasString = jsonObject
										.getString("datas");
								// 解析datas
								JSONObject dataObject = new JSONObject(
										datasString);
								// 发票信息hash值
								vat_hash = dataObject.getString("vat_hash");

								freight_hash = dataObject.getString("freight_hash");
								// 收货人信息
								String addressInfo = dataObject
										.getString("address_info");
								Adress adress2 = null;
								// 处理"[]"问题
								if ("[]".equals(addressInfo)) {
									new Adress();

								} else {
									JSONObject adress = new JSONObject(
											addressInfo);
									String address_id = adress
											.getString("address_id");

									// 用户id
									String member_id = adress
											.getString("member_id");
									// 收货人姓名
									String true_name = adress
											.getString("true_name");
									// 地区ID
									String area_id = adress
											.getString("area_id");
									// 城市ID
									String city_id = adress
											.getString("city_id");
									// 地区内容
									String area_info = adress
											.getString("area_info");
									// 地址
									String address = adress
											.getString("address");
									// 电话
									String tel_phone = adress
											.getString("tel_phone");
									// 手机
									String mob_phone = adress
											.getString("mob_phone");
									adress2 = new Adress(address_id, member_id,
											true_name, area_id, city_id,
											area_info, address, tel_phone,
											mob_phone);
									// 是否为默认地址
									String is_default = adress
											.getString("is_default");
									// 自提点ID
									String dlyp_id = adress
											.getString("dlyp_id");
								}

								// 购物车商品列表
								String storeCartListString = dataObject
										.getString("store_cart_list");
								// 解析store_cart_list
								JSONObject storeCartList = new JSONObject(
										storeCartListString);
								// 该商品所在店铺(store_id)
								String storeString = storeCartList
										.getString(dianpu);
								JSONObject store = new JSONObject(storeString);
								String store_goods_total = store
										.getString("store_goods_total");

								// Each entry of goods_list becomes an OrderGoods with quantity,
								// ids, name, price, store name, subtotal, image URL and freight.
								JSONArray gift_array = store
										.getJSONArray("goods_list");
								List<OrderGoods> reco1 = new ArrayList<OrderGoods>();
								for (int j = 0; j < gift_array.length(); j++) {
									String gift_arry = gift_array.getString(j);
									JSONObject jsongift = new JSONObject(
											gift_arry);
									// 购买数量
									String goods_num = jsongift
											.getString("goods_num");
									// 商品ID
									String goods_id = jsongift
											.getString("goods_id");
									// 商品公共id
									String goods_commonid = jsongift
											.getString("goods_commonid");
									// 商品类别id
									String gc_id = jsongift.getString("gc_id");
									// 店铺ID
									String store_id = jsongift
											.getString("store_id");
									// 商品name
									String goods_name = jsongift
											.getString("goods_name");
									// 商品价格
									String goods_price = jsongift
											.getString("goods_price");
									// 店铺名字
									String store_name = jsongift
											.getString("store_name");
									// 商品小计
									String goods_total = jsongift
											.getString("goods_total");
									// 商品图片URL
									String goods_image_url = jsongift
											.getString("goods_image_url");
									// 运费
									String goods_freight = jsongift
											.getString("goods_freight");

									OrderGoods cartGoods = new OrderGoods(
											goods_num, goods_id, goods_commonid,
											gc_id, store_id, goods_name,
											goods_price, store_name,
											goods_total, goods_image_url,
											goods_freight);
									reco1.add(cartGoods);
								}

								// The address, the goods list and the store total go into the
								// object that the 99886 branch passes as the "aa" extra.
								orderConfirm = new OrderConfirm(adress2, reco1,
										store_goods_total);
								System.out.println("详细页面 orderConfirm : "+orderConfirm.toString());

								handler.sendEmptyMessage(99886);
								pro.setVisibility(View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
								pro.setVisibility(View.GONE);
							}

							super.onSuccess(t);
						}
					});
		}
	}

	/**
	 * Shows a dialog with a centred "立即登陆" label whose OK button opens UserLoginActivity; this
	 * Activity stays open underneath.
	 */
	public void Login() {

		LinearLayout layout = new LinearLayout(this);

		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setTextColor(getResources().getColor(R.color.antiquewhite));
		tv.setText("立即登陆");
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(tv, pm);
		layout.setGravity(Gravity.CENTER);

		TextView title = new TextView(this);

		tv.setTextSize(20);

		title.setText("");
		title.setGravity(Gravity.CENTER);

		new AlertDialog.Builder(this).setView(layout)

		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(DetaileActivity.this,
						UserLoginActivity.class);
				startActivity(intent);

			}
		})

		.show();

	}

	/**
	 * 猜你喜欢的适配器
	 * 
	 */

	class GridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public GridViewAdapter() {
			mInflater = LayoutInflater.from(DetaileActivity.this);
		}

		@Override
		public int getCount() {
			// An empty or not yet loaded list gives 0 rows; with 6 recommended items the grid
			// shows 6.
			if (reco != null && reco.size() > 0) {
				return detaile.getData().size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return detaile.getData().get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row inflates the layout and stores its three child views in a ViewHolder tag;
			// a recycled row reads them back from the tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.inquiry_sort_grid_item,
						parent, false);
				holder = new ViewHolder();

				holder.ItemPrice = (TextView) convertView
						.findViewById(R.id.ItemPrice);

				holder.ItemImage = (ImageView) convertView
						.findViewById(R.id.ItemImage);

				holder.ItemText = (TextView) convertView
						.findViewById(R.id.ItemText);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// Price, name and image are reset on every call, so a recycled row never keeps the
			// previous item's content.
			holder.ItemPrice.setText("￥"
					+ detaile.getData().get(position).getGoods_price());
			holder.ItemPrice.setVisibility(View.VISIBLE);

			holder.ItemText.setText(detaile.getData().get(position)
					.getGoods_name());
			// 图片
			FinalBitmap fb = FinalBitmap.create(DetaileActivity.this);
			fb.display(holder.ItemImage, detaile.getData().get(position)
					.getGoods_image_url());
			fb.configLoadingImage(BitmapFactory.decodeResource(getResources(),
					R.drawable.load90));

			return convertView;

		}

		class ViewHolder {

			ImageView ItemImage;

			TextView ItemPrice;
			TextView ItemText;
		}

	}

}
