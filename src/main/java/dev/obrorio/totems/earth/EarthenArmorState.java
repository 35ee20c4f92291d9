/*
 * Holds a shield capped at 16 that hits drain first. It refills by 0.1 per grounded tick once more
 * than 120 ticks have passed since the last hit, and peak records the highest value reached.
 */
package dev.obrorio.totems.earth;

public class EarthenArmorState {
    private double shield; private double peak; private long lastHit=-1000L;
    public double shield(){return shield;}
    public double armorPoints(){return Math.max(0,Math.min(16,shield));}
    /**
     * Gives the share of peak lost; e.g. peak 16 with shield 4 gives 0.75.
     */
    public double damageFraction(){return peak<=0?0:Math.max(0,Math.min(1,(peak-shield)/peak));}
    public double absorb(double damage,long tick){ if(damage<=0)return damage; lastHit=tick; double prevented=Math.min(shield,damage); shield-=prevented; return damage-prevented; }
    public void tick(boolean grounded,long tick){ if(grounded&&tick-lastHit>120){shield=Math.min(16,shield+.10);peak=Math.max(peak,shield);} }
}
