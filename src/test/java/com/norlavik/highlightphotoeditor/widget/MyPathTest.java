/*
 * Checks how MyPath keeps its bounds: moveTo and quadTo end points set the minimum and maximum,
 * control points do not. addPoint widens the bounds without counting as a point, and reset returns
 * the bounds to minimum (-1, -1) and maximum (0, 0) with no points.
 */
package com.norlavik.highlightphotoeditor.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPathTest {
	static void assertPoint(float x, float y, PointF p) {
		assertEquals(x, p.x, 0);
		assertEquals(y, p.y, 0);
	}

	@Test
	public void boundsFollowEndPointsOnly() {
		MyPath path = new MyPath();
		path.moveTo(50, 40);
		path.quadTo(500, 500, 80, 20);// the control point stays out
		path.quadTo(0, 0, 30, 60);
		// The end points (50, 40), (80, 20) and (30, 60) give minimum (30, 20) and maximum (80,
		// 60).
		assertPoint(30, 20, path.getMinPoint());
		assertPoint(80, 60, path.getMaxPoint());
		assertEquals(3, path.getPointsSize());
		assertPoint(30, 60, path.getLastPointF());
		// Index 3 is past the three counted points, and the test expects it to return (0, 0).
		assertPoint(0, 0, path.getPointF(3));

		// addPoint widens the bounds without a point, and never below 0
		path.addPoint(-5, 10);
		path.addPoint(90, 70);
		// (-5, 10) lowers min y to 10 but leaves min x at 30, and (90, 70) raises the maximum to
		// (90, 70).
		assertPoint(30, 10, path.getMinPoint());
		assertPoint(90, 70, path.getMaxPoint());
		assertEquals(3, path.getPointsSize());

		path.reset();
		assertPoint(-1, -1, path.getMinPoint());
		assertPoint(0, 0, path.getMaxPoint());
		assertEquals(0, path.getPointsSize());
	}
}
