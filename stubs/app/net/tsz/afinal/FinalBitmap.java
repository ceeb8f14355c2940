// Stand-in for the afinal library: only the members this app calls.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads each image on a background thread and sets it on the main looper; no cache. */
public class FinalBitmap {
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "FinalBitmap");
		t.setDaemon(true);
		return t;
	});

	private final Context context;
	private Bitmap loadingImage;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(Bitmap bitmap) {
		loadingImage = bitmap;
		return this;
	}

	public void display(View view, String url) {
		if (view == null) {
			return; // nothing to show it in (e.g. a pager page not built yet)
		}
		if (loadingImage != null) {
			set(view, loadingImage);
		}
		Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			Bitmap bitmap = null;
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				// a failed download leaves the loading image
			}
			if (bitmap != null) {
				Bitmap b = bitmap;
				// Sets whatever arrives with no check that the view is still meant for this url,
				// unlike afinal, which drops an older load when a view gets a new one.
				main.post(() -> set(view, b));
			}
		});
	}

	private void set(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
