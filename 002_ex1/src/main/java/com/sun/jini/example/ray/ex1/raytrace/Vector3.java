/*
 * Three-component vector for the ray tracer: constructors copy, take differences of points and
 * form a + k*b sums for reflection and refraction, and Normalize scales in place to unit length.
 */
package com.sun.jini.example.ray.ex1.raytrace;

class Vector3 {

    double x, y, z;

    Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    Vector3(Vector3 v) {
        this(v.x, v.y, v.z);
    }

    // the vector from b to a
    Vector3(Point3 a, Point3 b) {
        this(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    // a + k*b
    Vector3(Vector3 a, double k, Vector3 b) {
        this(a.x + k*b.x, a.y + k*b.y, a.z + k*b.z);
    }

    void Normalize() {
        // A zero-length vector gives len 0, and the divisions leave NaN in every component.
        double len = Math.sqrt(dotProduct(this));
        x /= len;
        y /= len;
        z /= len;
    }

    double dotProduct(Vector3 v) {
        return x*v.x + y*v.y + z*v.z;
    }

}
