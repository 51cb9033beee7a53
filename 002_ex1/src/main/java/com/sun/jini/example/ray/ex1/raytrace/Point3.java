package com.sun.jini.example.ray.ex1.raytrace;

class Point3 {

    double x, y, z;

    Point3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // the point at distance t from p along the unit vector d
    Point3(Point3 p, Vector3 d, double t) {
        this(p.x + t*d.x, p.y + t*d.y, p.z + t*d.z);
    }

    public final double X() {
        return x;
    }

    public final double Y() {
        return y;
    }

}
