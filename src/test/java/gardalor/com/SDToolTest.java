/*
 * Exercises SDTool's static file helpers in Robolectric's sandboxed external storage. With storage
 * mounted, it writes a text file and a stream file under SDPATH, reads them back, lists a folder
 * and deletes files and folders. With storage unmounted or removed, both writes must fail and
 * create nothing.
 */
package gardalor.com;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDToolTest {

	private static String names(File[] files) {
		String[] n = new String[files.length];
		for (int i = 0; i < n.length; i++)
			n[i] = files[i].getName();
		// Sorted, because the order of a directory listing is not fixed.
		Arrays.sort(n);
		return Arrays.toString(n);
	}

	@Test
	public void writesReadsListsAndDeletesUnderExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// SDPATH is fixed when SDTool loads: the external-cache dir of the first test's sandbox
		String d = SDTool.SDPATH + "/d";
		assertTrue(SDTool.writeFile("d/e", "a.txt", false, "hi"));
		// Appending adds "!" to the "hi" already in a.txt; both reads end in \n even though
		// neither write sent one.
		assertTrue(SDTool.writeFile("d/e", "a.txt", true, "!"));
		assertTrue(SDTool.writeFile("d", "b.txt", false,
				new ByteArrayInputStream("bytes".getBytes("UTF-8"))));
		assertTrue(new File(d, "e/a.txt").isFile());
		assertEquals("hi!\n", SDTool.stream2Str(SDTool.readFile("d/e", "a.txt"), "UTF-8"));
		assertEquals("bytes\n", SDTool.stream2Str(SDTool.readFile("d", "b.txt"), "UTF-8"));
		// listInfo takes a path relative to SDPATH and listInfoOf takes a full path; both list the
		// file b.txt and the folder e.
		assertEquals("[b.txt, e]", names(SDTool.listInfo("d")));
		assertEquals("[b.txt, e]", names(SDTool.listInfoOf(d)));

		assertTrue(SDTool.deleteFile(d + "/b.txt"));
		assertFalse(new File(d, "b.txt").exists());
		// delAllFile empties d but keeps the folder itself, which delFolder then removes.
		assertTrue(SDTool.delAllFile(d));
		assertEquals(0, new File(d).list().length);
		assertTrue(SDTool.delFolder(d));
		assertFalse(new File(d).exists());
	}

	@Test
	public void refusesToWriteWhenStorageIsNotMounted() {
		for (String state : new String[] { Environment.MEDIA_UNMOUNTED, Environment.MEDIA_REMOVED }) {
			ShadowEnvironment.setExternalStorageState(state);
			// A null directory targets the top of SDPATH, which the two exists checks below look
			// at.
			assertFalse(SDTool.writeFile(null, "x.txt", false, "x"));
			assertFalse(SDTool.writeFile(null, "y.txt", false, new ByteArrayInputStream(new byte[1])));
			assertFalse(new File(SDTool.SDPATH, "x.txt").exists());
			assertFalse(new File(SDTool.SDPATH, "y.txt").exists());
		}
	}
}
