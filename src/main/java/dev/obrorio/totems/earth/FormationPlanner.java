/*
 * Plans block cells for three earth formations. Each cell carries a rise delay and a lifetime: 400
 * for pillars and ridges, 240 for the citadel.
 */
package dev.obrorio.totems.earth;

import java.util.ArrayList;
import java.util.List;

public final class FormationPlanner {
    public static final int NORMAL_REACH = 7;
    public record Cell(int x,int y,int z,int delay,int lifetimeTicks) {}

    public static List<Cell> pillar(int x,int y,int z) { return pillar(x,y,z,false); }
    public static List<Cell> pillar(int x,int y,int z,boolean mastered) {
        List<Cell> out=new ArrayList<>();
        // Unmastered pillars give 7×2×2=28 cells and mastered ones 14×3×3=126; the delay grows 3
        // per layer, so the pillar rises bottom-up.
        for(int h=0;h<EarthMasteryTuning.pillarHeight(mastered);h++) for(int a=0;a<EarthMasteryTuning.pillarWidth(mastered);a++)for(int b=0;b<EarthMasteryTuning.pillarWidth(mastered);b++)
            out.add(new Cell(x+a+EarthMasteryTuning.pillarOffset(mastered),y+h,z+b+EarthMasteryTuning.pillarOffset(mastered),h*3,400));
        return out;
    }
    public static List<Cell> ridge(int x,int y,int z,int dx,int dz) { return ridge(x,y,z,dx,dz,false); }
    public static List<Cell> ridge(int x,int y,int z,int dx,int dz,boolean mastered) {
        // Only unit cardinal steps are accepted, since diagonal or zero directions throw; the
        // delay grows 2 per step, so the wall runs outward.
        List<Cell> out=new ArrayList<>(); if(Math.abs(dx)+Math.abs(dz)!=1) throw new IllegalArgumentException("Cardinal ridge direction required");
        for(int n=0;n<EarthMasteryTuning.wallLength(mastered);n++) for(int h=0;h<EarthMasteryTuning.wallHeight(mastered);h++)
            out.add(new Cell(x+dx*n,y+h,z+dz*n,n*2,400));
        return out;
    }
    public static List<Cell> citadel(int x,int y,int z) {
        List<Cell> out=new ArrayList<>();
        // Covers a 19×19 square centred on the anchor.
        for(int a=-9;a<=9;a++) for(int b=-9;b<=9;b++) {
            // |b|<2 leaves a three-cell gate in the middle of each outer side.
            boolean gate=(Math.abs(a)==9&&Math.abs(b)<2)||(Math.abs(b)==9&&Math.abs(a)<2);
            boolean tower=Math.abs(a)>=7&&Math.abs(b)>=7;
            boolean wall=(Math.abs(a)==9||Math.abs(b)==9)&&!gate;
            boolean dais=Math.abs(a)<=2&&Math.abs(b)<=2;
            boolean stairs=(Math.abs(a)==3&&Math.abs(b)<=1)||(Math.abs(b)==3&&Math.abs(a)<=1);
            // The checks run in a fixed order: towers (the 3×3 corners where both |a| and |b| are
            // at least 7), then walls, dais and stairs; all other cells are empty.
            int height=tower?9:wall?6:dais?2:stairs?1:0;
            // The delay is twice the ring distance plus 2 per layer; e.g. a wall top at a=9, h=5
            // gets 18+10=28, matching the battlement delay.
            for(int h=0;h<height;h++) out.add(new Cell(x+a,y+h,z+b,Math.max(Math.abs(a),Math.abs(b))*2+h*2,240));
            // Battlements on every other wall cell
            if (wall&&!tower&&(a+b)%2==0) out.add(new Cell(x+a,y+6,z+b,28,240));
        }
        return out;
    }
}
