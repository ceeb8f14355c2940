package gardalor.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Carousel banner 1 of the home page. FragmentPage1 shows the banner image in back1; a tap opens
 * this carousel's goods list.
 */
public class LunBoFragment01 extends Fragment {
	public static ImageView back1;

	private View view;// kept, as FragmentPage1 keeps its own, so the image shown in it stays

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.lun_bo_fragment01, container, false);
			back1 = banner(this, view, R.id.lunbo_frag01, "1");
		}
		return detached(view);
	}

	/** The kept view, off the parent it had before a tab switch: a view has only one parent. */
	static View detached(View view) {
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	/** The banner's image; a tap on it opens carousel f's goods list. */
	static ImageView banner(final Fragment page, View view, int id, final String f) {
		ImageView image = (ImageView) view.findViewById(id);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(page.getActivity(), LikeActivity.class);
				intent.putExtra("金", "金");
				intent.putExtra("f", f);
				page.startActivity(intent);
			}
		});
		return image;
	}
}
