package com.sun.jini.example.ray.ex1.raytrace;

import java.util.Enumeration;

/**
 * A ray from an origin along a unit direction. depth counts the
 * reflections and refractions that led to it; a primary ray has depth 0.
 */
class Ray {

    Point3 origin;
    Vector3 direction;
    int depth;

    double dist;                // distance to the nearest hit so far
    VisibleObject object;       // the object hit there, or null

    Ray(Point3 o, Vector3 d, int depth) {
        origin = o;
        direction = new Vector3(d);
        direction.Normalize();
        this.depth = depth;
        dist = Double.MAX_VALUE;
    }

    public final Point3 Origin() {
        return origin;
    }

    public final Vector3 Direction() {
        return direction;
    }

    public final int Depth() {
        return depth;
    }

    /**
     * Called by an object the ray intersects at _dist; the nearest hit
     * beyond 0.001 is kept.
     */
    public void Record(double _dist, VisibleObject _object) {
        if (_dist<dist && _dist>0.001) {
            dist = _dist;
            object = _object;
        }
    }

    /**
     * Traces the ray through the scene and puts the colour it sees into
     * result.
     */
    public void Hit(color result) {
        for (Enumeration e = Painter.TheScene.objects.elements(); e.hasMoreElements(); ) {
            ((VisibleObject) e.nextElement()).Intersect(this);
        }
        DoShade(result);
    }

    // the background is black
    void DoShade(color result) {
        if (object!=null)
            object.CreateShader(this).GetColor(result);
        else
            result.Init(0,0,0);
    }

}
