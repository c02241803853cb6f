/*
 * A Path that also records the end point of each moveTo and quadTo call and keeps a running
 * bounding box of those points. It also carries per-path drawing attributes (stroke width, colour,
 * edge mode, path mode and a transparency flag) for whatever code draws it. reset clears the
 * geometry, the point list and the bounds together.
 */
package com.norlavik.highlightphotoeditor.widget;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class MyPath extends Path{
	public static final int LOWER_MODE = 1;
	public static final int UPPER_MODE = 2;
	public static final int COLORMODE = 3;
	public static final int BLUREDGE = 2;
	public static final int SOLIDEDGE = 1;
	
	/**
	 * Only the end points of moveTo and quadTo are stored; control points and addPoint calls are
	 * not.
	 */
	private List<PointF> points;
	private float strockWidth = 30;
	private int paintColor = 0xFFFFFF;
	private int edgeMode = SOLIDEDGE;
	private int pathMode = LOWER_MODE;
	private boolean isTransparentMode = false;

	float maxX = 0.0f, maxY = 0.0f;
	/**
	 * -1 marks an unset minimum, while the maxima start at 0.
	 */
	float minX = -1.0f, minY = -1.0f;

	public MyPath(){
		points = new ArrayList<PointF>();
	}
	
	public int getPathMode() {
		return pathMode;
	}

	public void setPathMode(int pathMode) {
		this.pathMode = pathMode;
	}

	public float getStrockWidth() {
		return strockWidth;
	}

	public void setStrockWidth(float strockWidth) {
		this.strockWidth = strockWidth;
	}

	public int getPaintColor() {
		return paintColor;
	}

	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}

	public int getEdgeMode() {
		return edgeMode;
	}

	public void setEdgeMode(int eageMode) {
		this.edgeMode = eageMode;
	}

	public boolean isTransparentMode() {
		return isTransparentMode;
	}

	public void setTransparentMode(boolean isTransparentMode) {
		this.isTransparentMode = isTransparentMode;
	}

	@Override
	public void reset() {
		super.reset();
		this.points.clear();
		this.minX = -1.0f;
		this.minY = -1.0f;
		this.maxX = 0f;
		this.maxY = 0f;
	}
	
	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x,y);
		this.points.add(new PointF(x, y));
		
		// The first point seeds both minimums, e.g. moveTo(10, 20) gives min (10, 20) and, through
		// the else branches, max (10, 20).
		if (this.minX == -1.0f)
			this.minX = x;
		if (this.minY == -1.0f)
			this.minY = y;
		
		// With else-if, a value that lowers the minimum is not also checked against the maximum.
		if (x < this.minX)
			this.minX = x;
		else if (x > maxX)
			this.maxX = x;
		
		if (y < this.minY)
			this.minY = y;
		else if (y > this.maxY)
			this.maxY = y;
	}
	
	@Override
	public void quadTo(float x1, float y1, float x2, float y2) {
		super.quadTo(x1, y1, x2, y2);
		// Only the end point (x2, y2) enters the list and the bounds; the control point (x1, y1)
		// is ignored.
		this.points.add(new PointF(x2, y2));
		
		if (this.minX == -1.0f)
			this.minX = x2;
		if (this.minY == -1.0f)
			this.minY = y2;
		
		if (x2 < this.minX)
			this.minX = x2;
		else if (x2 > maxX)
			this.maxX = x2;
		
		if (y2 < this.minY)
			this.minY = y2;
		else if (y2 > this.maxY)
			this.maxY = y2;
	}
	
	public List<PointF> getPoints() {
		return points;
	}

	/**
	 * Returns a copy, so changing it does not alter the stored point; an index at or beyond the
	 * size gives (0, 0).
	 */
	public PointF getPointF(int index){
		PointF pointF = new PointF(0, 0);
		if (index < points.size())
			pointF.set(points.get(index));
		return pointF;
	}
	
	/**
	 * Returns a copy of the last point, or (0, 0) when the list is empty.
	 */
	public PointF getLastPointF(){
		PointF pointF = new PointF(0, 0);
		if (points.size() > 0)
			pointF.set(points.get(points.size() - 1));
		return pointF;
	}
	
	public int getPointsSize(){
		return points.size();
	}
	
	/**
	 * Only widens the bounds, without touching the point list or the path; negative coordinates
	 * never lower a minimum.
	 */
	public void addPoint(float x, float y){
		if (x < this.minX && x >= 0)
			this.minX = x;
		else if (x > maxX)
			this.maxX = x;
		
		if (y < this.minY && y >= 0)
			this.minY = y;
		else if (y > this.maxY)
			this.maxY = y;
	}

	/**
	 * Returns (-1, -1) when no point has been added since construction or reset.
	 */
	public PointF getMinPoint(){
		return new PointF(this.minX, this.minY);
	}	
	
	public PointF getMaxPoint(){
		return new PointF(this.maxX, this.maxY);
	}
}
