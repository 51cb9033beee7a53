/*
 * A Ray that also carries an index of refraction.
 */
package com.sun.jini.example.ray.ex1.raytrace;

class RefractedRay extends Ray {

    double refr;        // index of refraction

    RefractedRay(Point3 o, Vector3 d, int depth, double refr) {
        super(o, d, depth);
        this.refr = refr;
    }

}
