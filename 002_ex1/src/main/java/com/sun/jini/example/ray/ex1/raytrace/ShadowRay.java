/*
 * A ray cast toward a light. It records only the nearest opaque hit, while transparent hits just
 * scale its attenuation. DoShade yields the object's color when that hit is luminous, and black
 * otherwise.
 */
package com.sun.jini.example.ray.ex1.raytrace;

class ShadowRay extends Ray {

    double attenuation;        // translucency

    ShadowRay(Point3 o, Vector3 d, int depth) {
        super(o, d, depth);
        attenuation = 1.0;
    }

    public final double Attenuation() {
        return attenuation;
    }

    public void Record(double _dist, VisibleObject _object) {
        if (_dist<dist && _dist>0.001) {
            // Each transparent object in range multiplies attenuation, so two objects of
            // transparency 0.5 leave 0.25.
            if (_object.OpticalProperty().Transparency()!=0.0) {
                attenuation *= _object.OpticalProperty().Transparency();
            }
            else {
                dist = _dist;
                object = _object;
            }
        }
    }

    void DoShade(color result) {
        if ((object!=null) && (object.IsLuminous()))
            result.Init(object.GetColor());
        else
            result.Init(0,0,0);
    }

}
