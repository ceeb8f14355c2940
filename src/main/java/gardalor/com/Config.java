/*
 * Process-wide static state shared between screens: SKU paging counters and the loaded SKU list,
 * the chosen category, the member id, and payment-return values along with the status URL.
 */
package gardalor.com;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import gardalor.com.pojo.ListSku;

public class Config {
	//***********************************SKU*********************************************
	
	
	
		public static int curpage = 0;
		/**
		 * Static fields last as long as the process, so a value set by one screen stays visible to
		 * every other until it is overwritten.
		 */
		public static int page_total = 1;
		public static List<ListSku> listSku = new ArrayList<ListSku>();
	
	
	//************************************首页*****************************************
	public static String gc_id;//****商品分类ID
	public static int cartBackTab;//****购物车返回时回到的标签页，10 表示关闭
	
	//************************************结算页***************************************
	public static String member_id;//****用户id
	//************************************第三方支付***********************************
	public static int counter=0;
	public static String urlString = "http://shop.example/mobile/index.php?act=app&op=return_status";
	public static String pay_sn;
	public static String payment_code;
	public static boolean Intenter;
	public static Context context;
	}
