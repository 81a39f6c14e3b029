/*
 * Draws a radar face fitted to the shorter side of the view: a filled disc, rings at one and two
 * thirds of the radius, and a 40-degree wedge that ends at degree. Each onDraw advances degree by
 * 2, so the sweep turns only as often as the view is redrawn.
 */
package com.ralnoto.animate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar shown while the LAN is searched: range rings and a sweep that turns one step on each
 * redraw.
 */
public class RadarView extends View {
	private static final int STEP_DEGREES = 2;
	private static final int SWEEP_DEGREES = 40;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int degree = 0;

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(11, 42, 26));
		canvas.drawCircle(cx, cy, r, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(61, 220, 132));
		canvas.drawCircle(cx, cy, r / 3, paint);
		canvas.drawCircle(cx, cy, r * 2 / 3, paint);

		paint.setStyle(Paint.Style.FILL);
		bounds.set(cx - r, cy - r, cx + r, cy + r);
		// With degree 0 the wedge spans -40 to 0, and useCenter true joins its ends to the centre.
		canvas.drawArc(bounds, degree - SWEEP_DEGREES, SWEEP_DEGREES, true, paint);
		// The value wraps back to 0 after 180 draws.
		degree = (degree + STEP_DEGREES) % 360;
	}
}
