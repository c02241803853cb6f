/*
 * A circular indicator made of a translucent filled disc, a faint white half-ring trough and a
 * gradient arc over the trough, with the progress number centred. Progress is expected in 0..100
 * and maps to 0..180 degrees. Both arcs start at 90 degrees, the bottom, and sweep clockwise
 * through the left side toward the top.
 */
package com.norlavik.highlightphotoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import org.aurona.lib.sysutillib.ScreenInfoUtil;

public class HueProgressView extends View{
	/**
	 * Given in dp; the constructor converts it to pixels.
	 */
	private int strokeWidth = 7;
	
	private Rect boundsRect;
	
	
	private Paint troughPaint;
	private Paint posPaint;
	private Paint textPaint,solidPaint;
	private RectF solidRect,strokeRect;
	private LinearGradient lg;
	
	private int progress;
	
	public HueProgressView(Context context) {
		super(context);
		
		strokeWidth = ScreenInfoUtil.dip2px(getContext(), strokeWidth);
		
		solidPaint = new Paint();
		solidPaint.setColor(Color.rgb(55, 55, 55));
		solidPaint.setAlpha(122);
		solidPaint.setStyle(Paint.Style.FILL);
		solidPaint.setAntiAlias(true);
		
		troughPaint = new Paint();
		troughPaint.setColor(Color.WHITE);
		troughPaint.setAlpha(130);
		troughPaint.setStyle(Paint.Style.STROKE);
		troughPaint.setStrokeWidth(strokeWidth);
		troughPaint.setAntiAlias(true);
		
		posPaint = new Paint();
		posPaint.setColor(Color.WHITE);
		posPaint.setStyle(Paint.Style.STROKE);
		posPaint.setStrokeWidth(strokeWidth);
		posPaint.setAntiAlias(true);
		
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		
		solidRect = new RectF();
		strokeRect = new RectF();
		
		boundsRect = new Rect();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		solidRect.set(0 + strokeWidth, 0 + strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
		// Insetting by half the stroke keeps the stroked arcs inside the view bounds.
		strokeRect.set( 0 + strokeWidth/2, 0 + strokeWidth/2, getWidth() - strokeWidth/2, getHeight() - strokeWidth/2);

		// solid arc
		canvas.drawArc(solidRect, 0, 360, true, solidPaint);

		// The gradient is built once, on the first draw, from the height at that time.
		if(lg == null){
			lg = new LinearGradient(0, 0,  0, getHeight(), new int[]{Color.rgb(43, 153, 255), Color.rgb(246, 255, 5), Color.rgb(255, 34, 23)}, null, Shader.TileMode.REPEAT);
			posPaint.setShader(lg);
		}
		// trough arc
		canvas.drawArc(strokeRect, 90, 180, false, troughPaint);

		// progress arc
		canvas.drawArc(strokeRect, 90, 180 * progress / 100, false, posPaint);
		
		// text
		textPaint.setTextSize(getWidth() / 3);
		String text = String.valueOf(progress);
		textPaint.getTextBounds(text, 0, text.length(), boundsRect);
		// Subtracting the bounds' left and top offsets centres the drawn glyphs rather than the
		// baseline.
		canvas.drawText(text, (getWidth() - boundsRect.width()) / 2 - boundsRect.left, (getHeight() - boundsRect.height()) / 2
				- boundsRect.top, textPaint);
	}
	
	public void setProgress(int pos){
		this.progress = pos;
		invalidate();
	}
}
