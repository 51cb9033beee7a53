package com.sun.jini.example.ray.ex1.raytrace;

/**
 * A colour as red, green and blue intensities, 0.0 to 1.0 each when shown.
 */
class color {

    double r, g, b;

    color() {
    }

    // from a packed rgb value; alpha is ignored
    color(int rgb) {
        Init(((rgb >> 16) & 0xff) / 255.0, ((rgb >> 8) & 0xff) / 255.0, (rgb & 0xff) / 255.0);
    }

    void Init(double r, double g, double b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    void Init(color c) {
        Init(c.r, c.g, c.b);
    }

    void AttenuateBy(double k) {
        r *= k;
        g *= k;
        b *= k;
    }

    void AttenuateBy(color c) {
        r *= c.r;
        g *= c.g;
        b *= c.b;
    }

    void CombineWith(color c) {
        r += c.r;
        g += c.g;
        b += c.b;
    }

    /**
     * The packed, opaque rgb value; intensities above 1.0 are shown as 1.0.
     */
    int Rgb() {
        return 0xff000000 | (Byte(r) << 16) | (Byte(g) << 8) | Byte(b);
    }

    private static int Byte(double v) {
        return (int) Math.round(Math.max(0.0, Math.min(1.0, v)) * 255);
    }

}
