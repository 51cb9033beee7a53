package com.sun.jini.example.ray.ex1.raytrace;

abstract class VisibleObject {

    OpticalProp prop;
    boolean luminous;           // a light source

    VisibleObject(OpticalProp p) {
        prop = p;
    }

    public final OpticalProp OpticalProperty() {
        return prop;
    }

    // the texel at a point of the surface; an untextured object is white
    public color GetPixel(Point3 p) {
        return new color(0xffffff);
    }

    public final boolean IsLuminous() {
        return luminous;
    }

    public final color GetColor() {
        return prop.GetColor();
    }

    // the unit normal at a point of the surface
    public abstract Vector3 Normal(Point3 p);

    // records the hit on r and returns true if r meets the object
    public abstract boolean Intersect(Ray r);

    public abstract Shader CreateShader(Ray r);

}
