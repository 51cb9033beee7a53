/*
 * Shades a plane hit with Phong-style lighting, then tints the whole result by the plane's texel
 * at the hit point.
 */
package com.sun.jini.example.ray.ex1.raytrace;

class PlaneShader extends PhongShader {

    color pixel;

    PlaneShader(Ray r, VisibleObject o) {
        super(r, o);
        // The texel is fetched once, when the shader is built, from the inherited intersect point.
        pixel = o.GetPixel(intersect);
    }

    /**
     * Applying the texel after LocalGetColor tints the diffuse, ambient, reflected and refracted
     * parts alike.
     */
    public void GetColor(color result) {
        LocalGetColor(result);
        result.AttenuateBy(pixel);
    }

    public void LocalGetColor(color result) {
        // Note, the order is very specific for shading computations.
        color ref_color;

        // --- shadow ray

        ref_color = new color();
        if (shadowRay != null) {
            shadowRay.Hit(ref_color);
            ref_color.AttenuateBy(shadowRay.Attenuation());
            ref_color.AttenuateBy(light_cos);
        }
        ref_color.AttenuateBy(prop.Diffusion());

        // --- ambient light

        ref_color.CombineWith(Painter.TheScene.Ambient());
        // Ambient light is added to the diffuse term, and then both are scaled by the object's own
        // color.
        ref_color.AttenuateBy(prop.GetColor());
        // Init replaces the contents of result, so it must come before the reflected and refracted
        // terms are combined in.
        result.Init(ref_color);

        // --- reflective ray

        ref_color = new color();
        if (reflectedRay != null) {
            reflectedRay.Hit(ref_color);
        }
        ref_color.AttenuateBy(prop.Reflectiveness());
        result.CombineWith(ref_color);

        // --- refracted ray

        ref_color = new color();
        if (refractedRay != null) {
            refractedRay.Hit(ref_color);
        }
        ref_color.AttenuateBy(prop.Transparency());
        result.CombineWith(ref_color);
    }

}
