/*
 * Checks PathUtils trimming, matrix scale and Bézier construction, plus PaintCapConverter, on real
 * Android graphics through Robolectric's native graphics mode. Each trim test starts from a 100 px
 * horizontal line and reduces the result through measure to total length and rounded x bounds, so
 * one string checks both how much of the line is kept and where.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathUtilsTest {

    private static Path line() {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(100, 0);
        return path;
    }

    /**
     * Trims a fresh line in place by fractions of its length; the offset shifts both ends.
     */
    private static Path trimmed(float start, float end, float offset) {
        Path path = line();
        PathUtils.trimPathByFraction(path, start, end, offset);
        return path;
    }

    /** Total length over all contours, then the x bounds. */
    private static String measure(Path path) {
        // forceClosed is false so an open line gets no closing segment; the do-while sums every
        // contour, which matters when a wrapped trim splits the path in two.
        PathMeasure measure = new PathMeasure(path, false);
        float length = 0;
        do {
            length += measure.getLength();
        } while (measure.nextContour());
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return Math.round(length) + " " + Math.round(bounds.left) + ".." + Math.round(bounds.right);
    }

    @Test
    public void trimByFraction() {
        assertEquals("100 0..100", measure(trimmed(0f, 1f, 0f)));
        // A start above the end is not read as empty: 1..0 keeps the whole line, just as 0..1
        // does.
        assertEquals("100 0..100", measure(trimmed(1f, 0f, 0f)));
        // Equal ends leave an empty path.
        assertTrue(trimmed(0.5f, 0.5f, 0f).isEmpty());
        // 60..90 moved by 30 runs past the end: 90..100, then 0..20.
        assertEquals("30 0..100", measure(trimmed(0.6f, 0.9f, 0.3f)));
        // Both ends past the end wrap: 130..150 becomes 30..50.
        assertEquals("20 30..50", measure(trimmed(0.8f, 1f, 0.5f)));
    }

    @Test
    public void trimFromSettingsInPercentAndDegrees() {
        Path path = line();
        PathUtils.trimPath(path, new TrimSettings(25f, 75f, 90f));
        // Start and end are percentages, and the offset is in degrees of a full 360 turn: 90 adds
        // a quarter, so 25..75 moves to 50..100 and keeps 50 px.
        assertEquals("50 50..100", measure(path));
    }

    @Test
    public void matrixScaleAndBezierPath() {
        // The identity matrix has scale 1; a uniform 3x scale gives 3.
        assertEquals(1f, PathUtils.getMatrixScale(new Matrix()), 1e-4f);
        Matrix scale = new Matrix();
        scale.setScale(3f, 3f);
        assertEquals(3f, PathUtils.getMatrixScale(scale), 1e-4f);
        PointF start = new PointF(0, 0);
        PointF end = new PointF(30, 40);
        // With both control points null the path is a straight segment, and the 30-40-50 triangle
        // gives length 50.
        assertEquals("50 0..30", measure(PathUtils.createBezierPath(start, end, null, null)));
        Path curve = PathUtils.createBezierPath(start, end, new PointF(0, 40), new PointF(0, -40));
        // Control points bend the path, so it is longer than the 50 px chord; 51 leaves room for
        // measuring error.
        assertTrue(new PathMeasure(curve, false).getLength() > 51f);
    }

    @Test
    public void paintCaps() {
        // 1, 2 and 3 map to butt, round and square; 7 also maps to square, and 0 throws
        // NullPointerException.
        assertEquals(Paint.Cap.BUTT, PaintCapConverter.toPaintCap(1));
        assertEquals(Paint.Cap.ROUND, PaintCapConverter.toPaintCap(2));
        assertEquals(Paint.Cap.SQUARE, PaintCapConverter.toPaintCap(3));
        assertEquals(Paint.Cap.SQUARE, PaintCapConverter.toPaintCap(7));
        assertThrows(NullPointerException.class, () -> PaintCapConverter.toPaintCap(0));
    }
}
