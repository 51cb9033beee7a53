/*
 * A space entry that carries a block's packed pixels back to its requestor, tagged with the
 * block's top-left corner.
 */
package com.sun.jini.example.ray.ex1.raytrace;

import net.jini.core.entry.Entry;

public class RenderResult implements Entry {
    public Long requestor;
    public Integer startX;
    public Integer startY;
    public int points[];

    public RenderResult() {
    }

    public String toString() {
        return(new StringBuffer().append("(").append(startX).append(",").append(startY).append(")").toString());
    }

}
