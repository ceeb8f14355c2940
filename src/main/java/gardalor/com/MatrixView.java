package gardalor.com;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of a comment row (layout view_list_item). setParentHeight gives the height of the
 * comment list; a row is at least that tall.
 */
public class MatrixView extends LinearLayout {
	private int parentHeight;

	public MatrixView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setParentHeight(int height) {
		parentHeight = height;
		setMinimumHeight(Math.max(parentHeight, 0));
	}
}
