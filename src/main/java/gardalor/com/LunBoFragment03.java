package gardalor.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Carousel banner 3 of the home page. FragmentPage1 shows the banner image in back; a tap opens
 * this carousel's goods list.
 */
public class LunBoFragment03 extends Fragment {
	public static ImageView back;

	private View view;// kept, as FragmentPage1 keeps its own, so the image shown in it stays

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.lun_bo_fragment03, container, false);
			back = LunBoFragment01.banner(this, view, R.id.lunbo_frag03, "3");
		}
		return LunBoFragment01.detached(view);
	}
}
