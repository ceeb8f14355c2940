package gardalor.com;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Carousel banner 2 of the home page. FragmentPage1 shows the banner image in back; a tap opens
 * this carousel's goods list.
 */
public class LunBoFragment02 extends Fragment {
	public static ImageView back;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lun_bo_fragment02, container, false);
		back = (ImageView) view.findViewById(R.id.lunbo_frag02);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LikeActivity.class);
				intent.putExtra("金", "金");
				intent.putExtra("f", "2");
				startActivity(intent);
			}
		});
		return view;
	}
}
