/*
 * Creates a local SQLite database with three category tables, each level pointing at the one
 * above, so a three-tier category tree can be stored on the device.
 */
package gardalor.com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper{
	private Context context;
	/**
	 * 分类的父亲表
	 * 二级分类表
	 * 三级分类表
	 * @param context
	 */
	public DBhelper(Context context) {
		// Uses a fixed file name, the default cursor factory and schema version 1; raising the
		// version makes the helper call onUpgrade instead of onCreate.
		this(context, "jinzao.db", null, 1);
	}

	public DBhelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql="create table sku_classa(id integer primary key autoincrement,"
				+ "name varchar(255),gc_id varchar(255));";
		db.execSQL(sql);
		String classb="create table sku_classb(id integer primary key autoincrement,"
				+ "name varchar(255),gc_id varchar(255),classb_id integer references sku_classa(id));";
		db.execSQL(classb);
		String classc="create table sku_classc(id integer primary key autoincrement,"
				+ "name varchar(255),gc_id varchar(255),classc_id integer references sku_classb(id));";
		db.execSQL(classc);
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

}
