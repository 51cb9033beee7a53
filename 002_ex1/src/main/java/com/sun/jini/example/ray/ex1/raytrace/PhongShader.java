package com.sun.jini.example.ray.ex1.raytrace;

/**
 * Phong shading: the diffuse and ambient light tinted by the surface
 * colour, a highlight in the colour of the light, and the colours seen
 * along the reflected and refracted rays.
 */
class PhongShader extends Shader {

    // reflected and refracted rays are traced up to this depth
    static final int MAX_DEPTH = 5;

    Point3 intersect;           // the hit point
    Vector3 normal;             // the normal there, facing the incident ray
    ShadowRay shadowRay;        // toward the light, or null if the surface faces away
    double light_cos;           // cosine between the normal and the shadow ray
    double spec_cos;            // cosine between the reflected ray and the shadow ray
    Ray reflectedRay;
    RefractedRay refractedRay;

    PhongShader(Ray r, VisibleObject o) {
        super(r, o);
        Vector3 d = r.Direction();
        intersect = new Point3(r.Origin(), d, r.dist);
        normal = o.Normal(intersect);
        double cos_i = -d.dotProduct(normal);
        // A ray leaving the object sees the inside of its surface.
        boolean entering = cos_i >= 0.0;
        if (!entering) {
            normal = new Vector3(-normal.x, -normal.y, -normal.z);
            cos_i = -cos_i;
        }
        Vector3 reflected = new Vector3(d, 2*cos_i, normal);

        Vector3 l = new Vector3(Painter.TheScene.light.Center(), intersect);
        l.Normalize();
        light_cos = l.dotProduct(normal);
        spec_cos = l.dotProduct(reflected);
        if (light_cos > 0.0 && !o.IsLuminous()) {
            shadowRay = new ShadowRay(intersect, l, depth + 1);
        }

        if (depth >= MAX_DEPTH) {
            return;
        }
        if (prop.Reflectiveness() > 0.0) {
            reflectedRay = new Ray(intersect, reflected, depth + 1);
        }
        if (prop.Transparency() > 0.0) {
            // Snell's law: n1 is the index the ray travels in, n2 the one beyond
            // the surface (air when the ray leaves the object).
            double n1 = (r instanceof RefractedRay) ? ((RefractedRay) r).refr : 1.0;
            double n2 = entering ? prop.Refraction() : 1.0;
            double eta = n1 / n2;
            double k = 1.0 - eta*eta*(1.0 - cos_i*cos_i);
            // k < 0 is total internal reflection: nothing gets through
            if (k >= 0.0) {
                Vector3 t = new Vector3(new Vector3(d.x*eta, d.y*eta, d.z*eta), eta*cos_i - Math.sqrt(k), normal);
                refractedRay = new RefractedRay(intersect, t, depth + 1, n2);
            }
        }
    }

    public void GetColor(color result) {
        LocalGetColor(result);
    }

    public void LocalGetColor(color result) {
        color ref_color;

        // a light source shows its own colour
        if (incidentRay.object.IsLuminous()) {
            result.Init(prop.GetColor());
            return;
        }

        // --- diffuse and ambient light, tinted by the surface colour

        color light = new color();
        if (shadowRay != null) {
            shadowRay.Hit(light);
            light.AttenuateBy(shadowRay.Attenuation());
        }
        ref_color = new color();
        ref_color.Init(light);
        ref_color.AttenuateBy(light_cos * prop.Diffusion());
        ref_color.CombineWith(Painter.TheScene.Ambient());
        ref_color.AttenuateBy(prop.GetColor());
        result.Init(ref_color);

        // --- highlight

        if (spec_cos > 0.0) {
            light.AttenuateBy(Math.pow(spec_cos, 20) * prop.Reflectiveness());
            result.CombineWith(light);
        }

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
