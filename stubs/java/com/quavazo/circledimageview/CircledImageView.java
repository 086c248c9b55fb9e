// Stand-in for the circled image view library: an ImageView that draws its picture clipped to a circle.
package com.quavazo.circledimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {

	private final Path clip = new Path();
	private boolean oval = true;

	public CircledImageView(Context context) {
		super(context);
	}

	public CircledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** True clips the picture to the circle in the middle of the view; false draws it whole. */
	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!oval) {
			super.onDraw(canvas);
			return;
		}
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
