package com.core.util;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

/**
 * Waypoints in world units, travelled back and forth from the first point. Each point carries the
 * time in seconds of the leg that ends at it, unless setSpeed gives one speed for all legs.
 */
public class Path {
    final Array<Vector2> points = new Array<>();
    final FloatArray times = new FloatArray();
    final Vector2 velocity = new Vector2();
    final Vector2 tmp = new Vector2();
    float speed;
    int from;
    int to;
    int step = 1;

    public void addPoint(Vector2 point, float time) {
        points.add(point);
        times.add(time);
        // Each added point restarts travel from the first point.
        reset();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public int size() {
        return points.size;
    }

    public Vector2 getStart() {
        return points.first();
    }

    public Vector2 getEnd() {
        return points.peek();
    }

    public Vector2 getTargetPoint() {
        return points.get(to);
    }

    /**
     * Restarts at the first point, heading for the second.
     */
    public void reset() {
        from = 0;
        // With one point, from and to are both 0; with no points, to is -1.
        to = Math.min(1, points.size - 1);
        step = 1;
    }

    /**
     * Makes the target the point after it, turning back at either end.
     */
    public void nextPoint() {
        if (points.size < 2) return;
        // With three points, the targets run 1, 2, 1, 0, 1: the direction flips at either end.
        if (to + step < 0 || to + step >= points.size) step = -step;
        from = to;
        to += step;
    }

    /**
     * Heads back to the point last left.
     */
    public void reverse() {
        // Swapping the points and flipping step makes nextPoint carry on in the new direction.
        int t = from;
        from = to;
        to = t;
        step = -step;
    }

    /**
     * Velocity along the current leg, zero when there is no leg.
     */
    public Vector2 getVelocity() {
        if (points.size < 2) return velocity.setZero();
        velocity.set(points.get(to)).sub(points.get(from));
        // Uses the time stored at the higher index, so a leg takes the same time both ways. A time
        // of 2 at point 1 gives (2, 0) on a leg from (0, 0) to (4, 0), and (-2, 0) on the way
        // back. The first point's time is never read here.
        return speed > 0 ? velocity.nor().scl(speed) : velocity.scl(1f / times.get(Math.max(from, to)));
    }

    /**
     * True when the probe has reached or passed the target along the current leg; the target then
     * moves on to the next point.
     */
    public boolean reachedPoint(Vector2 probe) {
        if (points.size < 2) return false;
        Vector2 target = points.get(to);
        Vector2 last = points.get(from);
        // A non-positive dot product means the probe is level with or past the target along the
        // leg. An overshoot still counts, even when the probe is off the line.
        if (tmp.set(target).sub(probe).dot(target.x - last.x, target.y - last.y) > 0) return false;
        nextPoint();
        return true;
    }

    /**
     * One-way travel: as reachedPoint, but reaching the last point ends the path (size() becomes 0).
     */
    public boolean checkReached(Vector2 probe) {
        // Read before reachedPoint, because nextPoint flips step at the end of the path.
        boolean last = step > 0 && to == points.size - 1;
        if (!reachedPoint(probe)) return false;
        // Clears every point, so isEmpty turns true and getVelocity returns zero.
        if (last) points.clear();
        return true;
    }
}
