/*
 * A worker-side rendering task. execute loads the logo image, builds the scene in the static
 * Painter.TheScene only if none exists, and then traces every row of an inclusive rectangle into
 * one row-major array. The array is returned as a RenderResult that carries the task's requestor
 * and start corner. Later tasks that run in the same JVM reuse that scene rather than rebuilding
 * it.
 */
package com.sun.jini.example.ray.ex1.raytrace;

import com.sun.jini.collection.WeakTable;
import com.sun.jini.example.ray.ex1.genericWorker.TaskEntry;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import net.jini.core.entry.Entry;

/**
 * A task entry that renders the rectangle from
 * (startX, startY) to (stopX, stopY) of the scene
 * and returns the pixels as a RenderResult.
 *
 * @see TaskEntry
 */
public class RenderTask extends TaskEntry {
    public Long requestor;
    public Integer startY;
    public Integer stopY;
    public Integer startX;
    public Integer stopX;

    public RenderTask() {
    }

    public Entry execute(WeakTable cache) {

        Image theImage = Toolkit.getDefaultToolkit().getImage("com/sun/jini/example/ray/ex1/raytrace/logo.gif");

        Canvas background = new Canvas();
        MediaTracker testTracker = new MediaTracker(background);
        testTracker.addImage(theImage, 0);
        // Blocks until the image has finished loading or failed, before the scene is built from
        // it. An interrupt is swallowed and execution continues.
        try { testTracker.waitForID(0);} catch (InterruptedException e) {}
        if (Painter.TheScene == null){
            Painter.TheScene = new Scene(theImage);
        }

        RayTracerEngine engine = new RayTracerEngine();

        // one packed rgb value for every pixel
        int nbrPixels = stopX.intValue()-startX.intValue()+1;
        int nbrLines = stopY.intValue()-startY.intValue()+1;
        int points[] = new int[nbrPixels * nbrLines];

	int counter = 0;
	for (int i = startY.intValue(); i <= stopY.intValue(); i++) {

            // execute the rendering
            engine.DoLine(startX.intValue(),i,points, 0, nbrPixels, counter);
	    // counter is the start index of the next row, so the third line of a 100-wide block begins
	    // at 200.
	    counter += nbrPixels;
	}

        RenderResult result = new RenderResult();
        // Copying the requestor and the start corner lets the receiver place the block in its
        // image.
        result.requestor = requestor;
        result.startX = startX;
        result.startY = startY;
        result.points = points;
        return(result);
    }

    public String toString() {
        return(new StringBuffer().append(requestor).append(": (").append(startX).append(",").append(startY).append(") - ").append("(").append(stopX).append(",").append(stopY).append(")").toString());
    }

}
