/*
 * Exercises the ray tracer: a two-row tile of the default scene rendered through RenderTask,
 * sphere and plane intersections and misses, how Ray.Record picks its hit, shadow rays through
 * opaque and transparent objects, and the secondary rays PhongShader makes or withholds.
 * Painter.TheScene is one static scene read by every object, so the scene helper replaces it
 * before each shading test, while rendersTile clears it and then reads back the scene the task
 * leaves there.
 */
package com.sun.jini.example.ray.ex1.raytrace;

import static org.junit.Assert.*;

import com.sun.jini.collection.WeakTable;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class RenderTaskTest {

    // the object a primary ray through pixel (x, y) sees first
    static VisibleObject seen(int x, int y) {
        // The primary ray is built from the view point and the pixel's point on the z = 0 plane.
        Point3 v = Painter.TheScene.ViewPoint();
        Ray r = new Ray(v, new Vector3(new Point3(x, y, 0), v), 0);
        // Each Intersect records on r only when nearer, so after all objects r.object is the first
        // one seen, or null if none.
        for (int i = 0; i < Painter.TheScene.objects.size(); i++) {
            ((VisibleObject) Painter.TheScene.objects.elementAt(i)).Intersect(r);
        }
        return r.object;
    }

    @Test
    public void rendersTile() {
        Painter.TheScene = null;
        RenderTask t = new RenderTask();
        t.requestor = new Long(7);
        t.startX = new Integer(0);
        t.stopX = new Integer(399);
        t.startY = new Integer(170);
        t.stopY = new Integer(171);
        RenderResult r = (RenderResult) t.execute(new WeakTable());
        // Columns 0 to 399 give 400 points and rows 170 to 171 give 2, so 800; the points run row
        // by row, which puts row 171 at index 400.
        assertEquals(800, r.points.length);
        assertEquals(new Long(7), r.requestor);
        assertEquals(new Integer(170), r.startY);
        assertTrue(seen(125, 170) instanceof Sphere);
        assertTrue(seen(399, 170) instanceof Plane);
        // Pixel 125 sees a sphere and pixel 399 the plane, so their colours must differ in both
        // rows.
        assertNotEquals(r.points[125], r.points[399]);
        assertNotEquals(r.points[400 + 125], r.points[400 + 399]);
    }

    static Ray ray(double x, double y, double z, double dx, double dy, double dz, int depth) {
        return new Ray(new Point3(x, y, z), new Vector3(dx, dy, dz), depth);
    }

    static OpticalProp prop(double reflectiveness, double transparency, double refraction) {
        return new OpticalProp(new color(0xffffff), 0.5, reflectiveness, transparency, refraction);
    }

    @Test
    public void hitsAndMisses() {
        Sphere s = new Sphere(new Point3(0, 0, 0), 10, prop(0, 0, 1));
        Ray r = ray(0, 0, 50, 0, 0, -5, 0);
        assertTrue(s.Intersect(r));
        // The hit is at z = 10, 40 units from z = 50, so dist is a length, not a multiple of the
        // direction (which would give 8 for a direction of length 5).
        assertEquals(40.0, r.dist, 1e-9);
        assertSame(s, r.object);
        r = ray(0, 0, 0, 1, 0, 0, 0);                   // from inside: the exit
        assertTrue(s.Intersect(r));
        assertEquals(10.0, r.dist, 1e-9);
        assertFalse(s.Intersect(ray(0, 0, 50, 0, 0, 1, 0)));    // pointing away
        assertFalse(s.Intersect(ray(20, 0, 50, 0, 0, -1, 0)));  // passing by
        // A ray that starts on the surface and heads out does not hit it again.
        assertFalse(s.Intersect(ray(0, 0, 10, 0, 0, 1, 0)));    // leaving its surface

        // The normal has length 2, yet the hit at 162 is still 10 units away.
        Plane p = new Plane(new Point3(0, 0, 0), new Vector3(0, 0, 2), prop(0, 0, 1), new int[1], 1, 1);
        r = ray(3, 4, 10, 0, 0, -1, 0);
        assertTrue(p.Intersect(r));
        assertEquals(10.0, r.dist, 1e-9);
        assertFalse(p.Intersect(ray(0, 0, -10, 0, 0, 1, 0)));  // back side
        assertFalse(p.Intersect(ray(0, 0, 10, 1, 0, 0, 0)));   // parallel
        assertFalse(p.Intersect(ray(0, 0, -10, 0, 0, -1, 0))); // behind the origin

        r.Record(5.0, s);                               // the nearest hit is kept
        r.Record(7.0, p);
        // 0.0005 is nearer than 5.0 yet is not kept, so Record ignores distances that small.
        r.Record(0.0005, p);
        assertEquals(5.0, r.dist, 0.0);
        assertSame(s, r.object);
    }

    // a scene of a white light at (0, 0, 100) and the given objects
    static void scene(VisibleObject[] objects) {
        // The new scene's own objects are removed, leaving only the light and the given objects,
        // with the light first.
        Painter.TheScene = new Scene(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        Painter.TheScene.objects.removeAllElements();
        Painter.TheScene.light = new Sphere(new Point3(0, 0, 100), 5, prop(0, 0, 1));
        Painter.TheScene.light.luminous = true;
        Painter.TheScene.objects.addElement(Painter.TheScene.light);
        for (int i = 0; i < objects.length; i++) {
            Painter.TheScene.objects.addElement(objects[i]);
        }
    }

    @Test
    public void shadows() {
        scene(new VisibleObject[] {
            new Sphere(new Point3(0, 0, 50), 10, prop(0, 0, 1)),
            new Sphere(new Point3(20, 0, 50), 10, prop(0, 0.5, 1.5))});
        color c = new color();
        // A ray from the origin along z meets the opaque sphere at (0, 0, 50) before the light.
        ShadowRay r = new ShadowRay(new Point3(0, 0, 0), new Vector3(0, 0, 1), 1);
        r.Hit(c);
        assertEquals(0xff000000, c.Rgb());             // behind the opaque sphere
        // At z = 50 this ray is at x = 15, 5 from the glass sphere's centre, so it passes through
        // it; the one at 199 is at x = -15, 15 from the opaque sphere's centre and beyond its
        // radius of 10.
        r = new ShadowRay(new Point3(30, 0, 0), new Vector3(-30, 0, 100), 1);
        r.Hit(c);
        assertEquals(0xffffffff, c.Rgb());             // through the glass sphere, dimmed
        assertEquals(0.5, r.Attenuation(), 1e-9);
        r = new ShadowRay(new Point3(-30, 0, 0), new Vector3(30, 0, 100), 1);
        r.Hit(c);
        assertEquals(0xffffffff, c.Rgb());
        assertEquals(1.0, r.Attenuation(), 0.0);
    }

    @Test
    public void depthLimit() {
        Sphere s = new Sphere(new Point3(0, 0, 0), 10, prop(0.5, 0.5, 1.5));
        scene(new VisibleObject[] {s});
        // At x = 5 against radius 10, sin of the angle to the normal is 0.5, so 30 degrees; sin 30
        // / 1.5 is 1/3, whose cosine is sqrt(8)/3.
        Ray r = ray(5, 0, -50, 0, 0, 1, 0);
        s.Intersect(r);
        PhongShader sh = new PhongShader(r, s);
        assertEquals(1, sh.reflectedRay.Depth());
        assertEquals(1, sh.refractedRay.Depth());
        assertEquals(1.5, sh.refractedRay.refr, 0.0);
        // in at 30 degrees to the normal, on at asin(sin 30 / 1.5)
        assertEquals(Math.sqrt(8) / 3, -sh.refractedRay.Direction().dotProduct(sh.normal), 1e-9);
        // The hit is on the sphere's far side from z = 100, where the normal points down z.
        assertNull(sh.shadowRay);                       // faces away from the light

        r = ray(5, 0, -50, 0, 0, 1, PhongShader.MAX_DEPTH);
        s.Intersect(r);
        sh = new PhongShader(r, s);
        assertNull(sh.reflectedRay);
        assertNull(sh.refractedRay);

        // from glass into air at a grazing angle: total internal reflection
        Plane p = new Plane(new Point3(0, 0, 0), new Vector3(0, 0, 1), prop(0, 0.5, 1.0), new int[1], 1, 1);
        // sin of the angle to the normal is 10/sqrt(101), about 0.995; times 1.5/1.0 gives about
        // 1.49, above 1, so no refracted direction exists.
        r = new RefractedRay(new Point3(0, 0, 1), new Vector3(10, 0, -1), 1, 1.5);
        p.Intersect(r);
        assertNull(new PhongShader(r, p).refractedRay);
    }
}
