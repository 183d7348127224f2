/*
 * Builds a 2D path over time from points at given break times, each piece being a straight line or
 * a quarter-ellipse arc, and evaluates position or derivative at any time. The constructor turns
 * each pair of neighbouring points into a SplineSegment; arc segments get a 101-entry table
 * mapping a fraction of arc length to a fraction of the quarter turn, computed through the static
 * scratch array SplineSegment.arcSamples, which each arc construction overwrites. Queries pick the
 * first segment whose end is at or after the time, treat times before the first break or after the
 * last separately, and read an arc by calling buildArc with the time and then xNow, yNow, xSlope
 * or ySlope.
 */
package unnamed;

import java.util.Arrays;

/** Curve through 2D points made of quarter-ellipse arcs or straight lines between break times. */
public final class SplineCurve extends CurveFitBase {
    /** Definition time (phase) points between which each segment resides. */
    public final double[] breakPoints;
    /** Pre-calculated pieces for function calculation. */
    public final SplineSegment[] segments;

    /**
     * Create a spline curve from data points, breaks, and rise types between the
     * appropriate points.
     */
    public SplineCurve(int[] riseType, double[] breaks, double[][] yPoints) {
        super(0);
        breakPoints = breaks;
        // One segment per gap between breaks, so breaks needs at least two entries, riseType one
        // entry per segment and yPoints one {x, y} pair per break; a single break leaves no
        // segments and every query then fails on segments[0].
        segments = new SplineSegment[breaks.length - 1];
        // lastType remembers the last arc direction chosen by modes 1, 2 or 3, while modes 0, 4
        // and 5 leave it alone. Example: riseType {3, 3, 0, 3} gives types 2, 1, 3, 2.
        int lastType = 1;
        int type = 1;
        for (int index = 0; index < segments.length; index++) {
            // Mode 3 alternates with the last chosen direction; unknown modes keep the previous type.
            switch (riseType[index]) {
                case 0 -> type = 3;
                case 1 -> type = lastType = 1;
                case 2 -> type = lastType = 2;
                case 3 -> type = lastType = lastType == 1 ? 2 : 1;
                case 4 -> type = 4;
                case 5 -> type = 5;
            }
            double startTime = breaks[index];
            double endTime = breaks[index + 1];
            double startX = yPoints[index][0];
            double startY = yPoints[index][1];
            double endX = yPoints[index + 1][0];
            double endY = yPoints[index + 1][1];
            SplineSegment segment = new SplineSegment();
            segment.linear = false;
            double dx = endX - startX;
            double dy = endY - startY;
            // Type 1 is always reversed and type 2 never; types 4 and 5 choose by the sign of dy,
            // e.g. dy = 3 makes type 4 reversed and type 5 not.
            switch (type) {
                case 1:
                    segment.reversed = true;
                    break;
                case 4:
                    segment.reversed = dy > 0;
                    break;
                case 5:
                    segment.reversed = dy < 0;
                    break;
                default:
                    segment.reversed = false;
                    break;
            }
            segment.start = startTime;
            segment.end = endTime;
            double dt = endTime - startTime;
            // A zero span between equal breaks makes invSpan infinite.
            segment.invSpan = 1.0 / dt;
            if (3 == type)
                segment.linear = true;
            // Arcs need a real displacement on both axes; otherwise a straight line is used.
            if (segment.linear || (Math.abs(dx) < 0.001) || (Math.abs(dy) < 0.001)) {
                // Example: dx = 5 with dy = 0.0005 falls under the 0.001 limit, so the segment
                // becomes a line even when its type asks for an arc.
                segment.linear = true;
                segment.x0 = startX;
                segment.x1 = endX;
                segment.y0 = startY;
                segment.y1 = endY;
                // arcLength is the straight distance and lengthScale the speed along it, e.g. dx 3
                // and dy 4 over dt 2 give 5 and 2.5.
                segment.arcLength = Math.hypot(dy, dx);
                segment.lengthScale = segment.arcLength * segment.invSpan;
                segment.slopeX = dx / dt;
                segment.slopeY = dy / dt;
            } else {
                int tableLength = 100; // Entries in the arc-length lookup table.
                segment.arcTable = new double[tableLength + 1];
                int subdivisions = 90; // Sampling resolution.
                int last = subdivisions + 1;
                // On arcs slopeX and slopeY hold no slopes but a corner point, (endX, startY) when
                // reversed and (startX, endY) otherwise, and dxScaled, dyScaled carry the deltas
                // signed by direction: -dx and dy when reversed, dx and -dy otherwise.
                segment.dxScaled = dx * (segment.reversed ? -1 : 1);
                segment.dyScaled = dy * (segment.reversed ? 1 : -1);
                segment.slopeX = segment.reversed ? endX : startX;
                segment.slopeY = segment.reversed ? startY : endY;
                double qp = startY - endY;
                double len = 0.0;
                double px = 0.0;
                double py = 0.0;
                // Samples the quarter ellipse at 91 angles, 0 to 90 degrees in one-degree steps,
                // as (sin * dx, cos * qp), and stores the running chord length at indices 1 to 90
                // of the shared arcSamples array.
                for (int sampleIndex = 0; sampleIndex < last; sampleIndex++) {
                    double angle = Math.toRadians(sampleIndex * 90.0 / subdivisions);
                    double sampleX = Math.sin(angle) * dx;
                    double sampleY = Math.cos(angle) * qp;
                    if (sampleIndex > 0) {
                        len += Math.hypot(sampleX - px, sampleY - py);
                        SplineSegment.arcSamples[sampleIndex] = len;
                    }
                    px = sampleX;
                    py = sampleY;
                }

                // Dividing by the total turns the samples into fractions of arc length, so entry
                // 90 becomes 1.
                segment.arcLength = len;
                for (int sampleIndex = 0; sampleIndex < last; sampleIndex++) {
                    SplineSegment.arcSamples[sampleIndex] /= len;
                }
                // Inverts the samples: entry k of arcTable is the fraction of the quarter turn at
                // which arc-length fraction k/100 is reached.
                for (int index01 = 0; index01 < tableLength + 1; index01++) {
                    double scaled = index01 * 1.0 / tableLength;
                    int foundIndex = Arrays.binarySearch(SplineSegment.arcSamples, scaled);
                    if (foundIndex >= 0) {
                        // An exact hit maps straight to its sample's angle fraction, e.g. index 45
                        // gives 0.5.
                        segment.arcTable[index01] = foundIndex * 1.0 / subdivisions;
                    } else if (foundIndex == -1) {
                        segment.arcTable[index01] = 0;
                    } else {
                        // A miss returns -(insertion point) - 1, so scaled lies between samples
                        // sampleIndex-1 and sampleIndex and is interpolated; e.g. scaled 0.5
                        // between samples[44] = 0.49 and samples[45] = 0.51 gives foundIndex -46,
                        // value 44.5 and an entry of 44.5/90, about 0.494.
                        int sampleIndex = -foundIndex - 1;
                        double leftSample = SplineSegment.arcSamples[sampleIndex - 1];
                        double rightSample = SplineSegment.arcSamples[sampleIndex];
                        double value = (scaled - leftSample) / (rightSample - leftSample) + (sampleIndex - 1);
                        segment.arcTable[index01] = value / subdivisions;
                    }
                }
                segment.lengthScale = segment.arcLength * segment.invSpan;
            }
            segments[index] = segment;
        }
    }

    @Override
    public double valueAt(double input) {
        // Returns only the x coordinate. Before the first break it extends the x value at that
        // break along its x slope, e.g. a linear first segment with start 0, x 10 there and slopeX
        // 2 gives 8 for input -1.
        SplineSegment firstSegment = segments[0];
        if (input < firstSegment.start) {
            double delta = input - firstSegment.start;
            if (firstSegment.linear) {
                double y0 = firstSegment.xFor(firstSegment.start);
                return y0 + delta * segments[0].slopeX;
            }
            firstSegment.buildArc(firstSegment.start);
            double x0 = segments[0].xNow();
            return x0 + delta * segments[0].xSlope();
        }
        // After the last break the last segment's value at its end is extended the same way.
        if (input > segments[segments.length - 1].end) {
            double end = segments[segments.length - 1].end;
            int last = segments.length - 1;
            if (segments[last].linear) {
                return segments[last].xFor(end) + (input - end) * segments[last].slopeX;
            }
            segments[last].buildArc(end);
            return segments[last].xNow() + (input - end) * segments[last].xSlope();
        }
        // An input equal to a break falls in the earlier segment because of <=; a NaN input
        // matches no branch and returns NaN.
        for (int i = 0; i < segments.length; i++) {
            SplineSegment seg = segments[i];
            if (input <= seg.end) {
                if (seg.linear) {
                    return seg.xFor(input);
                }
                seg.buildArc(input);
                return segments[i].xNow();
            }
        }
        return Double.NaN;
    }

    @Override
    public void fillPosition(double input, double[] buffer) {
        // Writes x into buffer[0] and y into buffer[1], so buffer needs two slots; the branches
        // follow valueAt with y added.
        SplineSegment first = segments[0];
        if (input < first.start) {
            double delta = input - first.start;
            if (first.linear) {
                double x0 = first.xFor(first.start);
                double y0 = first.yFor(first.start);
                buffer[0] = x0 + delta * segments[0].slopeX;
                buffer[1] = y0 + delta * segments[0].slopeY;
                return;
            }
            first.buildArc(first.start);
            double x0 = segments[0].xNow();
            double y0 = segments[0].yNow();
            buffer[0] = x0 + delta * segments[0].xSlope();
            buffer[1] = y0 + delta * segments[0].ySlope();
            return;
        }
        if (input > segments[segments.length - 1].end) {
            double end = segments[segments.length - 1].end;
            double delta = input - end;
            int last = segments.length - 1;

            if (segments[last].linear) {
                buffer[0] = segments[last].xFor(end) + delta * segments[last].slopeX;
                buffer[1] = segments[last].yFor(end) + delta * segments[last].slopeY;
                return;
            }
            segments[last].buildArc(input);
            double x0 = segments[last].xNow();
            buffer[0] = x0 + delta * segments[last].xSlope();
            double y0 = segments[last].yNow();
            buffer[1] = y0 + delta * segments[last].ySlope();
            return;
        }
        for (int i = 0; i < segments.length; i++) {
            SplineSegment seg = segments[i];
            if (input <= seg.end) {
                if (seg.linear) {
                    buffer[0] = seg.xFor(input);
                    buffer[1] = segments[i].yFor(input);
                    return;
                }
                seg.buildArc(input);
                buffer[0] = segments[i].xNow();
                buffer[1] = segments[i].yNow();
                return;
            }
        }
    }

    @Override
    public void fillPositionFloat(double input, float[] buffer) {
        // Same segment choice as fillPosition, with each coordinate narrowed to float when stored.
        SplineSegment first = segments[0];
        if (input < first.start) {
            double delta = input - first.start;
            if (first.linear) {
                double x0 = first.xFor(first.start);
                double y0 = first.yFor(first.start);
                buffer[0] = (float) (x0 + delta * segments[0].slopeX);
                buffer[1] = (float) (y0 + delta * segments[0].slopeY);
                return;
            }
            first.buildArc(first.start);
            double x0 = segments[0].xNow();
            double y0 = segments[0].yNow();
            buffer[0] = (float) (x0 + delta * segments[0].xSlope());
            buffer[1] = (float) (y0 + delta * segments[0].ySlope());
            return;
        }
        if (input > segments[segments.length - 1].end) {
            double end = segments[segments.length - 1].end;
            double delta = input - end;
            int last = segments.length - 1;

            if (segments[last].linear) {
                buffer[0] = (float) (segments[last].xFor(end) + delta * segments[last].slopeX);
                buffer[1] = (float) (segments[last].yFor(end) + delta * segments[last].slopeY);
                return;
            }
            segments[last].buildArc(input);
            buffer[0] = (float) segments[last].xNow();
            buffer[1] = (float) segments[last].yNow();
            return;
        }
        for (int i = 0; i < segments.length; i++) {
            SplineSegment seg = segments[i];
            if (input <= seg.end) {
                if (seg.linear) {
                    buffer[0] = (float) seg.xFor(input);
                    buffer[1] = (float) segments[i].yFor(input);
                    return;
                }
                seg.buildArc(input);
                buffer[0] = (float) segments[i].xNow();
                buffer[1] = (float) segments[i].yNow();
                return;
            }
        }
    }

    @Override
    public double derivativeAt(double input) {
        // Sample endpoints when outside domain.
        double start = segments[0].start;
        // Clamping means any time outside the breaks gets the slope at the nearer end rather than
        // a changed value; a linear segment always reports its constant dx/dt.
        if (input < start)
            input = start;
        if (input > segments[segments.length - 1].end)
            input = segments[segments.length - 1].end;

        for (int i = 0; i < segments.length; i++) {
            SplineSegment seg = segments[i];
            if (input <= seg.end) {
                if (seg.linear) {
                    return seg.slopeX;
                }
                seg.buildArc(input);
                return segments[i].xSlope();
            }
        }
        return Double.NaN;
    }

    @Override
    public void fillDerivative(double input, double[] buffer) {
        // Sample endpoints when outside domain.
        double start = segments[0].start;
        // buffer[0] and buffer[1] get the x and y rates; a linear segment gives dx/dt and dy/dt,
        // e.g. dx 6 and dy -2 over dt 2 give 3 and -1.
        if (input < start)
            input = start;
        else if (input > segments[segments.length - 1].end)
            input = segments[segments.length - 1].end;

        for (int i = 0; i < segments.length; i++) {
            SplineSegment seg = segments[i];
            if (input <= seg.end) {
                if (seg.linear) {
                    buffer[0] = seg.slopeX;
                    buffer[1] = seg.slopeY;
                    return;
                }
                seg.buildArc(input);
                buffer[0] = segments[i].xSlope();
                buffer[1] = segments[i].ySlope();
                return;
            }
        }
    }

    @Override
    public double[] getTimePoints() {
        // Returns the same array passed to the constructor, not a copy.
        return breakPoints;
    }
}
