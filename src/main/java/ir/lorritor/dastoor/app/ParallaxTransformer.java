package ir.lorritor.dastoor.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import ir.lorritor.dastoor.R;

/**
 * ViewPager transformer that slides an underlay view slower than the page and shifts pages that
 * hold the overlay view.
 */
class ParallaxTransformer implements ViewPager.PageTransformer {

	private int underlayViewId;
	private int overlayViewId;

	private float speed = 0.2f;
	private float border = 0.2f;

	public ParallaxTransformer(int underlayViewResId, int overlayViewResId) {
		this.underlayViewId = underlayViewResId;
		this.overlayViewId = overlayViewResId;
	}

	/**
	 * setTranslationX needs API 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void transformPage(View view, float position) {
		// get the view we built in layout
		View underlayView = view.findViewById(underlayViewId);
		if (underlayView != null) {
			// With the default border of 0.2, scale is 0.8.
			float scale = (1 - border);
			if (underlayView.getTag(R.id.underlay_view_scaled_tag_id) == null) {
				// Scale the underlay only once; the tag marks it as done.
				underlayView.setTag(R.id.underlay_view_scaled_tag_id, new Object());

				ViewGroup.LayoutParams p = underlayView.getLayoutParams();
				if (p == null) {
					throw new RuntimeException(
							"Underlay layout param cant be null!");
				}
				// The underlay is narrowed to scale times its width, e.g. 1000 px becomes 800.
				p.width = (int) (underlayView.getWidth() * scale);
				underlayView.setLayoutParams(p);

			}

			float underlayWidth = underlayView.getWidth();
			// With width 800 and the defaults, 800 / 0.8 = 1000. Position 0 moves it by 200,
			// position 1 by 0, and position -1 by 400.
			float xToMove = (position * -1 * speed + border)
					* (underlayWidth / scale);

			underlayView.setTranslationX(xToMove);
		}

		// the page itself is shifted when it holds the overlay view
		View overlayView = view.findViewById(overlayViewId);

		if (overlayView != null) {
			float pageWidth = view.getWidth();
			// With the default border, a 1000 px page at position 1 moves -200.
			view.setTranslationX(-(position * border * pageWidth));
		}
	}

	/**
	 * Sets an speed for background paralax.
	 * 
	 * @param speed
	 *            default is 0.2.
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Sets an border ratio for background paralax.
	 * 
	 * @param border
	 *            default is 0.2.
	 */
	public void setBorder(float border) {
		this.border = border;
	}

}
