package com.tapsdk.tapad;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

/**
 * All members share static buffers, so a returned segment Path is overwritten by the next trim.
 */
public final class PathUtils {

    public static final PathMeasure pathMeasure = new PathMeasure();

    public static final Path segmentPath = new Path();

    public static final Path tempSegmentPath = new Path();

    public static final float[] pointBuffer = new float[4];

    public static final float sqrtTwo = (float) Math.sqrt(2d);

    /**
     * -1 marks the density as not yet read.
     */
    public static float cachedDensity = -1f;

    public static void trimPath(Path path, TrimSettings trimSettings) {
        if (trimSettings == null) {
            return;
        }

        // start and end are percentages and offset is degrees, e.g. 25, 75, 90 become 0.25, 0.75,
        // 0.25.
        float startValue = ((Float) trimSettings.start.getValue()) / 100f; // percentage
        float endValue = ((Float) trimSettings.end.getValue()) / 100f; // percentage
        float offsetValue = ((Float) trimSettings.offset.getValue()) / 360f; // degrees


        trimPathByFraction(path, startValue, endValue, offsetValue);
    }


    /**
     * Get display density, with caching
     */
    public static float getDisplayDensity() {
        if (cachedDensity == -1f) {
            // Read once from system resources; later density changes are not picked up.
            cachedDensity = Resources.getSystem().getDisplayMetrics().density;
        }
        return cachedDensity;
    }


    /**
     * Get scale from matrix through single point transformation estimation
     */
    public static float getMatrixScale(Matrix matrix) {
        // Maps a vector of length 2 and halves its mapped length, e.g. identity gives 2/2 = 1 and
        // a uniform ×3 scale gives 6/2 = 3.
        float[] points = pointBuffer;
        points[0] = 0f;
        points[1] = 0f;
        points[2] = sqrtTwo;
        points[3] = sqrtTwo;

        matrix.mapPoints(points);
        float dx = points[2] - points[0];
        float dy = points[3] - points[1];

        return (float) Math.hypot(dx, dy) / 2f;
    }


    /**
     * Create cubic Bezier path
     *
     * @param start Starting point
     * @param end   Ending point
     * @param cpIn  Control point (in)
     * @param cpOut Control point (out)
     * @return Constructed Path object
     */
    public static Path createBezierPath(PointF start, PointF end, PointF cpIn, PointF cpOut) {
        // Control points are offsets from their own endpoint: cpIn from start, cpOut from end.
        Path bezier = new Path();
        bezier.moveTo(start.x, start.y);

        // Check if control points exist and are not zeros
        if (cpIn == null || cpOut == null ||
                (cpIn.length() == 0 && cpOut.length() == 0)) {
            // Missing or all-zero control points produce a straight line.
            bezier.lineTo(end.x, end.y);
        } else {
            bezier.cubicTo(
                    start.x + cpIn.x, start.y + cpIn.y,
                    end.x + cpOut.x, end.y + cpOut.y,
                    end.x, end.y
            );
        }

        return bezier;
    }

    /**
     * Trims path using proportional values (0.0-1.0) with reusable path
     *
     * @param targetPath The Path object to trim (will be modified)
     * @param startFraction Start point as fraction of path length (0.0-1.0)
     * @param endFraction End point as fraction of path length (0.0-1.0)
     * @param offsetFraction Cyclic offset as fraction of path length (0.0-1.0)
     */
    public static void trimPathByFraction(Path targetPath,
                                          float startFraction, float endFraction, float offsetFraction) {

        // Measure the path
        PathMeasure measure = pathMeasure;
        // Measures only the first contour, since forceClosed is false.
        measure.setPath(targetPath, false);
        float totalLength = measure.getLength();

        // Start at 1 and end at 0: leave the path unchanged
        if (startFraction == 1.0f && endFraction == 0.0f) {
            TraceSection.end();
            return;
        }

        // Leave very short paths and full-length ranges unchanged
        if (totalLength < 1f || Math.abs(endFraction - startFraction - 1f) < 0.01) {
            TraceSection.end();
            return;
        }

        // Calculate actual lengths
        float startLength = startFraction * totalLength;
        float endLength = endFraction * totalLength;
        float offsetLength = offsetFraction * totalLength;

        // Determine drawing direction
        float start = Math.min(startLength, endLength);
        float stop = Math.max(startLength, endLength);

        // Apply offset
        start += offsetLength;
        stop += offsetLength;

        // Handle cyclic offset
        if (start >= totalLength && stop >= totalLength) {
            // Wraps both ends only when the offset pushed the whole range past the end.
            start = MathUtils.floorMod(start, totalLength);
            stop = MathUtils.floorMod(stop, totalLength);
        }

        // Normalize negative positions
        if (start < 0f) {
            start = MathUtils.floorMod(start, totalLength);
        }
        if (stop < 0f) {
            stop = MathUtils.floorMod(stop, totalLength);
        }

        // Store result
        Path resultPath;

        // Handle draw directions
        if (start == stop) {
            // Zero-length segment
            targetPath.reset();
            TraceSection.end();
            return;
        }

        // Example, length 100, start 0.8, end 0.2, offset 0.5: range becomes 70..130, so 70..100
        // is taken here and 0..30 appended below.
        if (start < stop) {
            // Normal direction
            resultPath = getSegmentPath(start, stop, true);
        } else {
            // Reverse direction
            start -= totalLength;
            resultPath = getSegmentPath(start, stop, true);
        }

        // Combine with remaining path
        if (stop > totalLength) {
            // stop is below twice the length here, so the remainder is the part past the end.
            float remaining = stop % totalLength;
            Path extra = getTempSegmentPath(0f, remaining, true);
            resultPath.addPath(extra);
        } else if (start < 0f) {
            float remaining = start + totalLength;
            Path extra = getTempSegmentPath(remaining, totalLength, true);
            resultPath.addPath(extra);
        }

        targetPath.set(resultPath);
        TraceSection.end();
    }

    /**
     * Gets segment path from PathMeasure
     */
    private static Path getSegmentPath(float start, float end, boolean startWithMoveTo) {
        Path dest = segmentPath;
        dest.reset(); // Clear previous data
        PathMeasure measure = PathUtils.pathMeasure;
        measure.getSegment(start, end, dest, startWithMoveTo);
        return dest;
    }

    /**
     * Gets temp segment path from PathMeasure
     */
    private static Path getTempSegmentPath(float start, float end, boolean startWithMoveTo) {
        Path dest = tempSegmentPath;
        dest.reset(); // Clear previous data
        PathMeasure measure = PathUtils.pathMeasure;
        measure.getSegment(start, end, dest, startWithMoveTo);
        return dest;
    }
}
