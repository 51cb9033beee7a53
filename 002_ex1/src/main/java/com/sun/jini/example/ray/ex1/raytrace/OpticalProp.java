package com.sun.jini.example.ray.ex1.raytrace;

/**
 * How a surface treats light: its colour, the share of the light it
 * diffuses, reflects and lets through, and the index of refraction
 * inside it.
 */
class OpticalProp {

    color color;
    double diffusion;
    double reflectiveness;
    double transparency;
    double refraction;

    OpticalProp(color c, double diffusion, double reflectiveness, double transparency, double refraction) {
        color = c;
        this.diffusion = diffusion;
        this.reflectiveness = reflectiveness;
        this.transparency = transparency;
        this.refraction = refraction;
    }

    public final color GetColor() {
        return color;
    }

    public final double Diffusion() {
        return diffusion;
    }

    public final double Reflectiveness() {
        return reflectiveness;
    }

    public final double Transparency() {
        return transparency;
    }

    public final double Refraction() {
        return refraction;
    }

}
