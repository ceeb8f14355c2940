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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lun_bo_fragment01, container, false);
		back1 = (ImageView) view.findViewById(R.id.lunbo_frag01);
		back1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LikeActivity.class);
				intent.putExtra("金", "金");
				intent.putExtra("f", "1");
				startActivity(intent);
			}
		});
		return view;
	}
}
