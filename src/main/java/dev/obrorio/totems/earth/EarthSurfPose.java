/*
 * blend eases a weight toward 1 or 0 exponentially with delta clamped to 0..4, and angle sways ±18
 * degrees over a 24-tick period.
 */
package dev.obrorio.totems.earth;

public final class EarthSurfPose {
    public static float blend(float weight,boolean active,float delta){return weight+((active?1:0)-weight)*(1-(float)Math.exp(-Math.max(0,Math.min(4,delta))*0.18));}
    public static float angle(float ticks){return(float)(Math.sin(ticks*Math.PI/12)*Math.toRadians(18));}
    private EarthSurfPose(){}
}
