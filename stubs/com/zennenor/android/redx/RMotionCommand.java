package com.zennenor.android.redx;

import android.graphics.PointF;

/*
 * Stand-in for the engine SDK: a motion (touch PTZ) command for a camera. A start command puts
 * the camera in PTZ mode, a stop command ends it, and a move command carries a drag from one
 * touch position to another. The positions are given in view pixels and read back as fractions
 * of the view once setScreenSize has told the command the view's size.
 */
public class RMotionCommand {
    public static final int MOVE = 0;
    public static final int START = 1;
    public static final int STOP = 2;

    private final int type;
    private final PointF[] touches;
    private int screenWidth;
    private int screenHeight;

    private RMotionCommand(int type, PointF[] touches) {
        this.type = type;
        this.touches = touches;
    }

    /** A drag from start to end, both in view pixels. */
    public static RMotionCommand createMove(PointF start, PointF end) {
        return new RMotionCommand(MOVE, new PointF[] { new PointF(start.x, start.y), new PointF(end.x, end.y) });
    }

    public static RMotionCommand createStart() {
        return new RMotionCommand(START, new PointF[0]);
    }

    public static RMotionCommand createStop() {
        return new RMotionCommand(STOP, new PointF[0]);
    }

    /** The size of the view the touches were made on; the positions are measured against it. */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /** MOVE, START or STOP. */
    public int getType() {
        return type;
    }

    /**
     * The touch positions as fractions of the view (0 to 1 inside it): [0] the start, [1] the end
     * of a move. Empty for start and stop commands, and until the view size is set.
     */
    public Position[] getPositions() {
        if (screenWidth <= 0 || screenHeight <= 0) {
            return new Position[0];
        }
        Position[] positions = new Position[touches.length];
        for (int i = 0; i < touches.length; i++) {
            Point point = new Point((double) touches[i].x / screenWidth, (double) touches[i].y / screenHeight);
            positions[i] = new Position(new Point[] { point });
        }
        return positions;
    }

    /** One touch position: the points touching at that moment (one per finger). */
    public static class Position {
        private final Point[] points;

        Position(Point[] points) {
            this.points = points;
        }

        public Point[] getPoints() {
            return points.clone();
        }
    }

    /** A point as fractions of the view's width (x) and height (y). */
    public static class Point {
        private final double x;
        private final double y;

        Point(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }
    }
}
