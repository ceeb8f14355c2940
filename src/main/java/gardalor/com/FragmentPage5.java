/*
 * Shows the user's profile header and a six-cell menu grid, all filled from the private "user"
 * SharedPreferences. onCreateView inflates the layout once and init binds, fills and wires the
 * views, while onResume re-reads the same preferences each time the fragment returns. The shared
 * loginBoolean flag decides whether a tap opens a feature or the login prompt built by Login. reg
 * offers logout, which wipes the preferences and opens UserLoginActivity.
 */
package gardalor.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import gardalor.com.pojo.User;

import net.tsz.afinal.FinalBitmap;

public class FragmentPage5 extends Fragment {

	/**
	 * Inflated layout kept across onCreateView calls, so init binds and fills the views only once
	 * per fragment instance.
	 */
	View view;
	private CircleImageView img_hand;
	List<String> data; // 盛放文本内容的集合
	private GridView mGridView;
	private String name;
	private String pass;
	TextView tv_name;
	TextView tv_04;
	TextView tv_jifen;
	TextView tv_03;
	private SharedPreferences spf;
	/**
	 * Login state read by the avatar and grid click handlers. It is loaded from isLogin in
	 * onCreateView, set to true by onResume when a name is stored, and cleared only by the confirm
	 * button in reg.
	 */
	public boolean loginBoolean = false;
	User user;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The preferences and login flag are re-read on every view creation, even when the cached
		// view is reused and init does not run again.
		spf = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		loginBoolean = spf.getBoolean("isLogin", false);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_5, null);
			init();
		}
		// A cached view may still belong to the container of an earlier onCreateView, and Android
		// will not add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void init() {
		mGridView = (GridView) view.findViewById(R.id.grid_center);
		img_hand = (CircleImageView) view.findViewById(R.id.img_center_hand);
		tv_name = (TextView) view.findViewById(R.id.tv_center_name);
		tv_04 = (TextView) view.findViewById(R.id.tv04);
		tv_03 = (TextView) view.findViewById(R.id.yucunyue);
		tv_jifen = (TextView) view.findViewById(R.id.jifen);

		// The avatar works as an account button: when logged in it asks to log out, otherwise it
		// offers the login screen.
		img_hand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loginBoolean) {
					reg();
				} else {
					Login();
				}
			}
		});

		// The text fields show the stored strings as they are, defaulting to empty. The avatar is
		// loaded from the stored URL through FinalBitmap, with a local loading image.
		if (loginBoolean) {
			name = spf.getString("name", "");
			tv_name.setText(name);
			tv_03.setText(spf.getString("available_predeposit", ""));
			tv_04.setText(spf.getString("available_rc_balance", ""));
			tv_jifen.setText(spf.getString("member_points", ""));
			pass = spf.getString("pass", "");
			String url_img = spf.getString("avator", "");
			FinalBitmap finalBitmap = FinalBitmap.create(getActivity());
			finalBitmap.display(img_hand, url_img);
			finalBitmap.configLoadingImage(BitmapFactory.decodeResource(
					getResources(), R.drawable.load60));
		} else {
			Login();
		}

		// The label order must match both the images array in GirdAdapter and the position switch
		// below, so adding or reordering an entry means updating all three.
		data = new ArrayList<String>();
		data.add("我的收藏");
		data.add("猜你喜欢");
		data.add("购物车");
		data.add("我的订单");
		data.add("收货地址");
		data.add("退出账号");

		mGridView.setAdapter(new GirdAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow data: 0 opens CollActivity, 1 LikeActivity, 3 MyOrder, 4
				// Address and 5 the logout dialog. Position 2 switches the shared MainTabActivity
				// tab host to tab 3 instead of starting an activity.
				if (loginBoolean) {
					switch (position) {
					case 3:
						Intent i = new Intent(getActivity(), MyOrder.class);
						getActivity().startActivity(i);
						break;
					case 2:
						MainTabActivity.mTabHost.setCurrentTab(3);
						break;
					case 0:
						i = new Intent(getActivity(), CollActivity.class);
						getActivity().startActivity(i);
						break;
					case 4:
						i = new Intent(getActivity(), Address.class);
						getActivity().startActivity(i);
						break;
					case 1:
						i = new Intent(getActivity(), LikeActivity.class);
						getActivity().startActivity(i);
						break;
					case 5:
						reg();
						break;
					}
				}else {
					Login();
				}
			}
		});
	}

	@Override
	public void onResume() {

		// Runs each time the fragment returns, for example from the login screen, so the header
		// shows what the preferences hold now. A missing name reads as empty and resets the header
		// to the logged-out text and placeholder avatar.
		name = spf.getString("name", "");
		if ("".equals(name)) {
			img_hand.setImageResource(R.drawable.load60);
			tv_name.setText("未登录");
			tv_03.setText("");
			tv_04.setText("");
			tv_jifen.setText("");

		} else {
			// A stored name counts as logged in here. The empty-name branch does not clear the
			// flag, so only reg's confirm button resets it.
			loginBoolean = true;
			tv_name.setText(name);
			tv_03.setText(spf.getString("available_predeposit", ""));
			tv_04.setText(spf.getString("available_rc_balance", ""));
			tv_jifen.setText(spf.getString("member_points", ""));
			pass = spf.getString("pass", "");
			String url_img = spf.getString("avator", "");
			FinalBitmap finalBitmap = FinalBitmap.create(getActivity());
			finalBitmap.display(img_hand, url_img);
			finalBitmap.configLoadingImage(BitmapFactory.decodeResource(
					getResources(), R.drawable.load60));
			
		}
		super.onResume();
	}

	/**
	 * Builds a dialog whose body is one centred line of text. Confirming starts UserLoginActivity,
	 * and the dialog has no cancel button.
	 */
	public void Login() {
		LinearLayout layout = new LinearLayout(getActivity());
		TextView tv = new TextView(getActivity());
		tv.setTextSize(20);
		tv.setTextColor(getResources().getColor(R.color.antiquewhite));
		tv.setText("立即登陆");
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layout.addView(tv, pm);
		layout.setGravity(Gravity.CENTER);

		TextView title = new TextView(getActivity());

		tv.setTextSize(20);
		title.setText("");
		title.setGravity(Gravity.CENTER);

		new AlertDialog.Builder(getActivity())
				/**
				 * 对话框的消息实体内容
				 */
				.setView(layout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(getActivity(),
										UserLoginActivity.class);
								getActivity().startActivity(intent);
							}

						})
				.show();

	}

	/**
	 * Logout confirmation dialog. Its neutral button only dismisses it and leaves all state
	 * unchanged.
	 */
	public void reg() {
		LinearLayout layout = new LinearLayout(getActivity());
		TextView tv = new TextView(getActivity());
		tv.setTextSize(20);
		tv.setTextColor(getResources().getColor(R.color.antiquewhite));
		tv.setText("注销当前用户");
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		layout.addView(tv, pm);
		layout.setGravity(Gravity.CENTER);

		TextView title = new TextView(getActivity());

		tv.setTextSize(20);
		title.setText("");
		title.setGravity(Gravity.CENTER);

		new AlertDialog.Builder(getActivity())
		/**
		 * 对话框的消息实体内容
		 */
		.setView(layout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// clear removes every key in the "user" file, not only the login
								// fields. commit writes synchronously, so the next onResume reads
								// the emptied values unless the login screen has stored new ones.
								SharedPreferences.Editor edit = spf.edit();
								edit.clear();
								edit.commit();
								loginBoolean = false;
								Intent intent = new Intent(getActivity(),
										UserLoginActivity.class);
								getActivity().startActivity(intent);
							}

						}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	@Override
	public void onPause() {
		// Runs on every pause, including when an activity started from the grid or a dialog comes
		// to the front, so this value is written again each time.
		Config.counter = 4;
		super.onPause();
	}

	/**
	 * Grid adapter over the data labels. images holds one drawable per label at the same index.
	 */
	class GirdAdapter extends BaseAdapter {

		public int[] images = new int[] { R.drawable.myorder,
				R.drawable.cen_02, R.drawable.cen_car, R.drawable.cen_04,
				R.drawable.cen_adrss, R.drawable.edit };

		public GirdAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHold hold = null;
			if (view == null) {
				hold = new ViewHold();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.inquiry_sort_grid_item, null);
				hold.tv_name = (TextView) view.findViewById(R.id.ItemText);
				hold.img_gird = (ImageView) view.findViewById(R.id.ItemImage);
				view.setTag(hold);
			} else {
				hold = (ViewHold) view.getTag();
			}

			// Each position from 0 to 5 gets images[position] as its background. A recycled cell
			// is set again here, so it does not keep the icon of its previous position.
			if (position == 0) {
				hold.img_gird.setBackgroundResource(images[0]);
			} else if (position == 1) {
				hold.img_gird.setBackgroundResource(images[1]);
			} else if (position == 2) {
				hold.img_gird.setBackgroundResource(images[2]);
			} else if (position == 3) {
				hold.img_gird.setBackgroundResource(images[3]);
			} else if (position == 4) {
				hold.img_gird.setBackgroundResource(images[4]);
			} else if (position == 5) {
				hold.img_gird.setBackgroundResource(images[5]);
			}

			hold.tv_name.setText(data.get(position));
			return view;

		}

		class ViewHold {
			TextView tv_name;
			ImageView img_gird;
		}
	}
	
	
	/**
	 * Shows a short toast when it receives message code 56.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 56){
				Toast.makeText(getActivity(), "身份验证失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
