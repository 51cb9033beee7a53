/*
 * A sphere object whose Intersect records the entry or exit distance along a ray, with Phong
 * shading.
 */
package com.sun.jini.example.ray.ex1.raytrace;

class Sphere extends VisibleObject {

    Point3 center;
    double radius;
    double r2;

    Sphere(Point3 c, double r, OpticalProp p) {
        super(p);
        center = c;
        radius = r;
        r2 = r*r;
    }

    public final Point3 Center() {
        return center;
    }

    public Vector3 Normal(Point3 p) {
        Vector3 v = new Vector3(p, center);
        v.Normalize();
        return v;
    }

    public boolean Intersect(Ray r) {
        Vector3 v = new Vector3(center, r.Origin());
        double c2 = v.dotProduct(v);
        // c is positive when the ray origin is outside the sphere and negative when it is inside.
        // Origins within 0.001 of the surface are treated as lying on it and never hit.
        double c = c2 - r2;

        if (c>=-0.001 && c<=0.001)        // ray on sphere
            return false;

        double b = v.dotProduct(r.Direction());
        if ((c>0.001) && (b<0.0))
            return false;

        double d2 = r2 - c2 + b*b;
        if (d2<0.0)
            return false;

        // From outside, the nearer root is recorded; from inside, the farther one. For a unit
        // direction aimed at the center from distance 5 with radius 3: c2=25, b=5, d2=9, so the
        // recorded distance is 5-3=2.
        if (c>0.001)
            r.Record(b - Math.sqrt(d2), this);
        else
            r.Record(b + Math.sqrt(d2), this);

        return true;
    }

    public Shader CreateShader(Ray r) {
        return new PhongShader(r, this);
    }

}
