package com.sun.jini.example.ray.ex1.raytrace;

class Painter {

    // the scene every ray in this JVM is traced through
    static Scene TheScene;

}
