package com.sun.jini.example.ray.ex1.genericWorker.example;

import com.sun.jini.example.ray.ex1.raytrace.RenderResult;
import com.sun.jini.example.ray.ex1.raytrace.RenderTask;
import com.sun.jini.mahout.RegistryLocator;
import com.sun.jini.outrigger.RegistryFinder;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import net.jini.space.JavaSpace;

/**
 * Renders the 400 x 300 picture of the ray-tracing scene through the
 * space: writes a RenderTask for each band of 20 rows, takes the
 * RenderResults that workers write back for this requestor, and writes
 * the picture to a PNG file (the argument, default render.png).  The
 * space is found as the worker finds it (<code>outrigger.host</code>,
 * <code>outrigger.port</code>, <code>outrigger.name</code>).
 */
public class RenderClient {
    static final int WIDTH = 400;
    static final int HEIGHT = 300;
    static final int ROWS = 20;

    public static void main(String[] args) throws Exception {
	String file = args.length > 0 ? args[0] : "render.png";
	RegistryLocator locator = new RegistryLocator(
	    System.getProperty("outrigger.host", "127.0.0.1"),
	    Integer.getInteger("outrigger.port", 1099).intValue());
	JavaSpace space = (JavaSpace) new RegistryFinder().find(locator,
	    System.getProperty("outrigger.name", "JavaSpace"));
	if (space == null) {
	    System.out.println("no space");
	    return;
	}

	Long requestor = new Long(System.currentTimeMillis());
	for (int y = 0; y < HEIGHT; y += ROWS) {
	    RenderTask task = new RenderTask();
	    task.requestor = requestor;
	    task.startX = new Integer(0);
	    task.stopX = new Integer(WIDTH - 1);
	    task.startY = new Integer(y);
	    task.stopY = new Integer(y + ROWS - 1);
	    // the tasks go away after an hour if no worker takes them
	    space.write(task, null, 60 * 60 * 1000);
	}
	System.out.println("wrote " + HEIGHT / ROWS + " tasks as " + requestor);

	BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
	RenderResult template = new RenderResult();
	template.requestor = requestor;
	for (int n = 0; n < HEIGHT / ROWS; n++) {
	    RenderResult r = (RenderResult) space.take(template, null, Long.MAX_VALUE);
	    image.setRGB(r.startX.intValue(), r.startY.intValue(), WIDTH,
			 r.points.length / WIDTH, r.points, 0, WIDTH);
	    System.out.println("result " + r);
	}
	ImageIO.write(image, "png", new File(file));
	System.out.println("wrote " + file);
    }
}
