/*
 * Models an infinite plane that is both a scene object and a tiled texture. Intersect finds where
 * a ray meets it, Normal returns its fixed unit normal, and CreateShader hands hits to a
 * PlaneShader, which calls GetPixel to look up the texel under the hit point.
 */
package com.sun.jini.example.ray.ex1.raytrace;

class Plane extends VisibleObject {

    int[] pixels;
    int width;
    int height;

    Point3 center;
    Vector3 normal;
    double cos_inv;

    Plane(Point3 c, Vector3 n, OpticalProp p, int[] pixels, int width, int height) {
        super(p);
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        center = c;
        normal = new Vector3(n);
        normal.Normalize();

        // cos_inv is 1 over the normal's z component; GetPixel uses it to stretch X. For example,
        // a normal of (0,1,1) normalizes to z ≈ 0.707, which gives cos_inv ≈ 1.414.
        Vector3 s = new Vector3(0, 0, 1);
        cos_inv = 1.0 / normal.dotProduct(s);
    }

    public color GetPixel(Point3 intersect) {
        int x = (int) Math.ceil(intersect.X() * cos_inv);
        int y = (int) Math.ceil(intersect.Y());

        // wrap the coordinates so the texture tiles the plane
        int i = x % width;
        // Java's % keeps the sign of the dividend, so negative coordinates are shifted up: x = -3
        // with width 10 gives -3, then 7.
        if (i < 0) {
            i = i+width;
        }

        int j = y % height;
        if (j < 0) {
            j = j+height;
        }

        int rgb = pixels[j*width + i];
        return new color(rgb);
    }

    public Vector3 Normal(Point3 p) {
        return normal;
    }

    public boolean Intersect(Ray r) {
        double k = r.Direction().dotProduct(normal);
        // Rays whose direction has a dot product of 0.001 or more with the normal are rejected.
        if (k >= 0.001) {
            return false;
        }
        Vector3 v = new Vector3(center, r.Origin());
        double t = v.dotProduct(normal) / k;
        // Distances at or below 0.001 are ignored, so a ray starting on the plane does not hit it
        // again.
        if (t > 0.001) {
            r.Record(t, this);
            return true;
        }
        return false;
    }

    public Shader CreateShader(Ray r) {
        return new PlaneShader(r, this);
    }

}
