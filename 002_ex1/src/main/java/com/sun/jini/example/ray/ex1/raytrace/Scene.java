package com.sun.jini.example.ray.ex1.raytrace;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * The scene of a 400 x 300 picture on the z = 0 plane, seen from a
 * viewpoint in front of it: three spheres over a plane textured with
 * the image, lit by one light and an ambient colour.
 */
class Scene {

    Vector objects = new Vector();      // the VisibleObjects rays meet
    Sphere light;
    Point3 viewPoint = new Point3(200, 150, 400);
    color ambient = new color();

    Scene(Image image) {
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int[] pixels = new int[width * height];
        try {
            new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
        } catch (InterruptedException e) {}

        ambient.Init(0.2, 0.2, 0.2);
        objects.addElement(new Plane(new Point3(0, 0, -200), new Vector3(0, 0, 1),
            Prop(0xffffff, 0.8, 0.0, 0.0, 1.0), pixels, width, height));
        // a mirror, a red ball and a glass ball
        objects.addElement(new Sphere(new Point3(110, 180, -80), 70, Prop(0xc0c0c0, 0.2, 0.7, 0.0, 1.0)));
        objects.addElement(new Sphere(new Point3(300, 200, -40), 50, Prop(0xe02020, 0.9, 0.1, 0.0, 1.0)));
        objects.addElement(new Sphere(new Point3(240, 90, 20), 35, Prop(0xffffff, 0.1, 0.1, 0.8, 1.5)));
        // the light, up and to the left, out of the picture
        light = new Sphere(new Point3(-100, -300, 300), 20, Prop(0xffffff, 0.0, 0.0, 0.0, 1.0));
        light.luminous = true;
        objects.addElement(light);
    }

    private static OpticalProp Prop(int rgb, double diffusion, double reflectiveness, double transparency, double refraction) {
        return new OpticalProp(new color(rgb), diffusion, reflectiveness, transparency, refraction);
    }

    public final Point3 ViewPoint() {
        return viewPoint;
    }

    public final color Ambient() {
        return ambient;
    }

}
