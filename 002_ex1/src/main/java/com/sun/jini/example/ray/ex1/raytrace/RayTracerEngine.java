/*
 * Renders a run of pixels along one image row. For each pixel at z = 0 it casts a primary ray from
 * the scene's view point and stores the packed rgb.
 */
package com.sun.jini.example.ray.ex1.raytrace;

class RayTracerEngine {

    // render width pixels of line horizon, starting at x, into canvas
    public void DoLine(int x, int horizon, int[] canvas, int cvsOffset, int width, int cvsBase) {
        color ray_color;
        Point3 pixel;
        Ray r;
        Vector3 v;

        for (int i=0; i<width; i++) {
            pixel = new Point3(x + i, horizon, 0);
            v = new Vector3(pixel, Painter.TheScene.ViewPoint());
            r = new Ray(Painter.TheScene.ViewPoint(), v, 0);
            ray_color = new color();
            r.Hit(ray_color);
            // RenderTask passes offset 0 and a running base, so row k of a 100-wide block starts
            // at index k*100.
            canvas[cvsBase + cvsOffset + i] = ray_color.Rgb();
        }
    }

}
