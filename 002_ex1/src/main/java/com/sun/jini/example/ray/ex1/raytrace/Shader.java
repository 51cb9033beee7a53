/*
 * Base for per-hit shaders. It captures the object's optical properties, the incoming ray and its
 * depth for GetColor.
 */
package com.sun.jini.example.ray.ex1.raytrace;

abstract class Shader {

    int depth;
    OpticalProp prop;
    Ray incidentRay;

    Shader(Ray r, VisibleObject o) {
        prop = o.OpticalProperty();
        incidentRay = r;
        depth = r.Depth();
    }

    public abstract void GetColor(color result) ;
}
