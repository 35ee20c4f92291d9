package dev.obrorio.totems.state;

/** Energy rules for travel abilities. */
public final class TravelEnergy {
    /** Mastered travel costs double, with a zero cost counted as ten. */
    public static double cost(double rawCost,boolean mastered){return mastered&&Double.isFinite(rawCost)&&rawCost>=0?(rawCost==0?10:rawCost)*2:rawCost;}
    /** Mastered travel upkeep is free; otherwise the sustained adjustment applies. */
    public static double upkeep(double intervalCost,int elapsedTicks,boolean mastered,boolean free){if(mastered&&Double.isFinite(intervalCost)&&intervalCost>=0&&elapsedTicks>0)return 0;return EnergyPolicy.adjustSustained(intervalCost,elapsedTicks,mastered,free);}private TravelEnergy(){}
}
