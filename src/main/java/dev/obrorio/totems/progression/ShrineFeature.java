/*
 * Places a 9 by 9 shrine once the ground under it passes a flatness test. The shrine's floor is
 * set from the surface height at the origin column: a spirit shrine sits at the surface, and any
 * other sits five blocks lower inside a walled, roofed shell with two marker blocks set at the
 * surface above its centre.
 */
package dev.obrorio.totems.progression;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Spirit shrines sit open on the surface; other shrines are sunk five blocks down inside walls. */
public class ShrineFeature extends Feature<NoneFeatureConfiguration>{private final boolean spirit;
public ShrineFeature(boolean spirit){super(NoneFeatureConfiguration.f_67815_);this.spirit=spirit;}
@Override public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration>context){
 // The placement is refused when the target height falls below the level's m_141937_ value plus
 // eight. For example, with g = 70 a non-spirit shrine gets y = 65.
 WorldGenLevel w=context.m_159774_();BlockPos p=context.m_159777_();int g=w.m_6924_(Heightmap.Types.WORLD_SURFACE_WG,p.m_123341_(),p.m_123343_());int y=spirit?g:g-5;if(y<w.m_141937_()+8)return false;
 // Every column in the 9 by 9 area must lie within two blocks of the origin's surface height g,
 // and the block just under that column's surface must fail the m_76170_ test. Any failure refuses
 // the placement before a single block is written.
 for(int dx=-4;dx<=4;dx++)for(int dz=-4;dz<=4;dz++){int h=w.m_6924_(Heightmap.Types.WORLD_SURFACE_WG,p.m_123341_()+dx,p.m_123343_()+dz);if(Math.abs(h-g)>2||w.m_8055_(new BlockPos(p.m_123341_()+dx,h-1,p.m_123343_()+dz)).m_60819_().m_76170_())return false;}
 BlockPos base=new BlockPos(p.m_123341_(),y,p.m_123343_());
 // Floor layer at y - 1: each of its 81 cells gets the first block kind with chance one in four,
 // and the second kind otherwise.
 for(int dx=-4;dx<=4;dx++)for(int dz=-4;dz<=4;dz++){w.m_7731_(base.m_7918_(dx,-1,dz),(context.m_225041_().m_188503_(4)==0?Blocks.f_50223_:Blocks.f_50222_).m_49966_(),2);
 // Four layers from y to y + 3. For a non-spirit shrine, cells on the outer ring (|dx| or |dz|
 // equal to 4) and the whole top layer become walls and roof. For example, at dx = 0 the cell with
 // iy = 3 is roof. Every other cell, and every cell of a spirit shrine, is set to the fill block.
 for(int iy=0;iy<4;iy++){boolean wall=!spirit&&(Math.abs(dx)==4||Math.abs(dz)==4||iy==3);w.m_7731_(base.m_7918_(dx,iy,dz),(wall?Blocks.f_50222_:Blocks.f_50016_).m_49966_(),2);}}
 // Pillars three blocks tall stand at the four inner corners (±3, ±3). They are written after the
 // fill, so they replace it.
 for(int dx:new int[]{-3,3})for(int dz:new int[]{-3,3})for(int iy=0;iy<3;iy++)w.m_7731_(base.m_7918_(dx,iy,dz),Blocks.f_50225_.m_49966_(),2);
 // Centre block on the floor level at base.
 w.m_7731_(base,Blocks.f_50225_.m_49966_(),2);
 // Markers for a buried shrine go at g - 1 and g above its centre. With g = 70 they land at 69 and
 // 70, just above the roof at 68.
 if(!spirit){w.m_7731_(new BlockPos(base.m_123341_(),g-1,base.m_123343_()),Blocks.f_152544_.m_49966_(),2);w.m_7731_(new BlockPos(base.m_123341_(),g,base.m_123343_()),Blocks.f_152541_.m_49966_(),2);}
 return true;
}}
