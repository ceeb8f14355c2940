/*
 * Shows an order list screen with four selectable tabs and one content fragment. onCreate puts a
 * single View01 into the container. It marks the first tab as selected and wires the tab clicks.
 * Switching tabs never replaces the fragment: onClick only moves the selected state and sends a
 * broadcast whose action names the chosen tab. The progress bar and empty-list notice are exposed
 * through static fields, and the activity stores itself in Config.context.
 */
package gardalor.com;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.tsz.afinal.FinalHttp;

public class MyOrder extends FragmentActivity implements View.OnClickListener {
	
	int page_total;
	int curpage=0;
	private Button back;
	private int intExtra;
	/**
	 * Static so other classes can reach this screen's progress bar and empty notice; every
	 * onCreate overwrites both fields with the newest instance's views.
	 */
	public static ProgressBar pb;
	public static TextView nu;
	FinalHttp httpClient ;
	private SharedPreferences spf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		 // Extra "i" chooses the opening tab. It defaults to 0 (first tab), and only the value 1
		 // switches to the second tab below.
		 intExtra = getIntent().getIntExtra("i", 0);
		 
		 // Stores this activity in a static field, so readers of Config.context get whichever
		 // activity assigned it last.
		 Config.context = this;
		 spf =getSharedPreferences("user", MODE_PRIVATE);
		 httpClient = new FinalHttp();
		 back=(Button) findViewById(R.id.detaile_btn_back);
		 
		 findViewById(R.id.tv01).setOnClickListener(this);
		 findViewById(R.id.tv02).setOnClickListener(this);
		 findViewById(R.id.tv03).setOnClickListener(this);
		 findViewById(R.id.tv00).setOnClickListener(this);
		 
		 
		 pb = (ProgressBar) findViewById(R.id.myorder_progressbar);
		 nu = (TextView) findViewById(R.id.myorder_null);//获取提示
		 // Starts hidden, and this class never shows it, so making it visible is left to whoever
		 // uses the static field.
		 nu.setVisibility(View.GONE);
		 // 默认显示第一个标签页
		
		
		View01 tab01 = new View01();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The one View01 fragment fills container R.id.v for the whole life of the activity; later
		// tab changes are only broadcasts.
		ft.replace(R.id.v, tab01);
		ft.commit();
		findViewById(R.id.tv00).setSelected(true);
		
	
		back.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View arg0) {
                finish();
            }
        });
		
		tabFragment = new View01();
		
		// With extra "i" = 1 the second tab is highlighted and "view02" is broadcast, just as a
		// click on tv01 would do.
		if (intExtra == 1) {
			
			findViewById(R.id.tv00).setSelected(false);
			findViewById(R.id.tv01).setSelected(true);
			findViewById(R.id.tv02).setSelected(false);
			findViewById(R.id.tv03).setSelected(false);
			Intent intent = new Intent();
			intent.setAction("view02");
			sendBroadcast(intent);
		}
		
	}
	
	View01 tabFragment;
	
	@Override
	public void onClick(View v) {
		// Each case selects the clicked tab, clears the other three, then broadcasts a matching
		// action offset by one: tv00 sends "view01", tv01 "view02", tv02 "view03", tv03 "view04".
		switch (v.getId()) {
		case R.id.tv00:
			findViewById(R.id.tv00).setSelected(true);
			findViewById(R.id.tv01).setSelected(false);
			findViewById(R.id.tv02).setSelected(false);
			findViewById(R.id.tv03).setSelected(false);
			Intent intent = new Intent();
			intent.setAction("view01");
			sendBroadcast(intent);
			break;
		case R.id.tv01:
			findViewById(R.id.tv00).setSelected(false);
			findViewById(R.id.tv01).setSelected(true);
			findViewById(R.id.tv02).setSelected(false);
			findViewById(R.id.tv03).setSelected(false);
			Intent intent01 = new Intent();
			intent01.setAction("view02");
			sendBroadcast(intent01);
			break;
		case R.id.tv02:
			findViewById(R.id.tv02).setSelected(true);
			findViewById(R.id.tv00).setSelected(false);
			findViewById(R.id.tv01).setSelected(false);
			findViewById(R.id.tv03).setSelected(false);
			Intent intent02 = new Intent();
			intent02.setAction("view03");
			sendBroadcast(intent02);
			break;
		case R.id.tv03:
			findViewById(R.id.tv03).setSelected(true);
			findViewById(R.id.tv00).setSelected(false);
			findViewById(R.id.tv01).setSelected(false);
			findViewById(R.id.tv02).setSelected(false);
			Intent intent03 = new Intent();
			intent03.setAction("view04");
			sendBroadcast(intent03);
			break;
		default:
			break;
		}
	}
	
}
