package gardalor.com;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The five tabs: home, categories, find, cart, me. The int extra "3" picks the first tab: 3 the
 * cart, 13 (after a login that followed registration) the me tab; otherwise home.
 */
public class MainTabActivity extends FragmentActivity {
	public static FragmentTabHost mTabHost;
	private Class<?>[] fragments = { FragmentPage1.class, FragmentPage2.class,
			FragmentPage3.class, FragmentPage4.class, FragmentPage5.class };
	private int[] icons = { R.drawable.tab_home_btn, R.drawable.tab_square_btn,
			R.drawable.tab_message_btn, R.drawable.tab_selfinfo_btn,
			R.drawable.tab_more_btn };
	private String[] labels = { "首页", "分类", "发现", "购物车", "我的" };
	private FragmentTabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHost = (FragmentTabHost) getLayoutInflater().inflate(
				R.layout.main_tab_layout, null);
		setContentView(tabHost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragments.length; i++) {
			View v = getLayoutInflater().inflate(R.layout.tab_item_view, null);
			((ImageView) v.findViewById(R.id.imageview)).setImageResource(icons[i]);
			((TextView) v.findViewById(R.id.textview)).setText(labels[i]);
			tabHost.addTab(tabHost.newTabSpec(labels[i]).setIndicator(v),
					fragments[i], null);
		}
		mTabHost = tabHost;
		int tab = getIntent().getIntExtra("3", 0);
		if (tab == 3) {
			tabHost.setCurrentTab(3);
		} else if (tab == 13) {
			tabHost.setCurrentTab(4);
		}
	}

	@Override
	protected void onResume() {
		// A second MainTabActivity (opened from the details page) may have taken the static host.
		mTabHost = tabHost;
		super.onResume();
	}
}
