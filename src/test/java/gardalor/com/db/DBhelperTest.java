/*
 * Opens DBhelper's writable database and checks that the file jinzao.db exists. It then inserts
 * one row in each of sku_classa, sku_classb and sku_classc, linking c to b and b to a by their
 * ids, and joins back from C to read A and B.
 */
package gardalor.com.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBhelperTest {

	@Test
	public void createsThreeLinkedCategoryTables() {
		Context c = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new DBhelper(c).getWritableDatabase();
		assertTrue(c.getDatabasePath("jinzao.db").isFile());
		ContentValues v = new ContentValues();
		v.put("name", "A");
		v.put("gc_id", "1");
		long a = db.insert("sku_classa", null, v);
		v.put("name", "B");
		// classb_id holds a's row id; the reused ContentValues also carries name and gc_id into
		// each later insert.
		v.put("classb_id", a);
		long b = db.insert("sku_classb", null, v);
		// Drops b's link, so the sku_classc row gets only name, gc_id and classc_id.
		v.remove("classb_id");
		v.put("name", "C");
		v.put("classc_id", b);
		assertTrue(db.insert("sku_classc", null, v) > 0);
		Cursor cur = db.rawQuery("select a.name, b.name from sku_classc c"
				+ " join sku_classb b on c.classc_id = b.id"
				+ " join sku_classa a on b.classb_id = a.id where c.name = ?",
				new String[] { "C" });
		// The join finds C only if each id column equals the row id that insert returned.
		assertTrue(cur.moveToFirst());
		assertEquals("A", cur.getString(0));
		assertEquals("B", cur.getString(1));
		cur.close();
		db.close();
	}
}
