/*
 * Describes one HUD element to draw: an energy bar, a thin progress bar, or text given as a
 * string, a list of lines or one formatted sequence. x and y are its default position and width
 * and height its unscaled size, all passed through HudLayout.fit.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.client.render.TotemEnergyBar;
import dev.obrorio.totems.state.TotemType;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

/**
 * An out-of-range type ordinal gives a null type, so the layout lookups fall back to the row's own
 * color. Kind 2 draws a 100-wide bar filled by value/maximum clamped to 0..1; value 30 of 120
 * fills 25. The fill color has its high byte forced to 0xFF. List lines are 11 apart. tint changes
 * each character's style by the color's low 24 bits, but only when the layout reports an override.
 * String text drops key hints when hideControls is set.
 */
public record HudRow(String id,Object text,double x,double y,int width,int height,int color,int kind,TotemType type,double value,double maximum){public HudLayout.Box box(HudLayout layout,int w,int h){return layout.fit(id,x,y,width,height,w,h);}public void draw(GuiGraphics g,HudLayout layout,int w,int h){draw(g,layout,w,h,true);}public void draw(GuiGraphics g,HudLayout layout,int w,int h,boolean customColors){int ordinal=ClientState.state.type();TotemType currentType=ordinal>=0&&ordinal<TotemType.values().length?TotemType.values()[ordinal]:null;int textColor=customColors?layout.rowColor(currentType,id,color):color;boolean override=customColors&&layout.hasRowColor(currentType,id,color);HudLayout.Box b=box(layout,w,h);g.m_280168_().m_85836_();g.m_280168_().m_85837_(b.x(),b.y(),0);g.m_280168_().m_85841_((float)b.scale(),(float)b.scale(),1);if(kind==1)TotemEnergyBar.draw(g,type,4,2,100,value,maximum,type==TotemType.FIRE&&Minecraft.m_91087_().f_91074_!=null?Optional.ofNullable(ElementClientState.find(Minecraft.m_91087_().f_91074_.m_19879_(),106)).map(v->v.state().heat()).orElse(0):0,ClientState.state.mastered());else if(kind==2){g.m_280509_(0,0,100,2,0x99333333);g.m_280509_(0,0,(int)(100*Math.max(0,Math.min(1,value/maximum))),2,0xFF000000|textColor);}else if(text instanceof List<?> lines){int yy=0;for(var line:lines){g.m_280649_(Minecraft.m_91087_().f_91062_,tint((FormattedCharSequence)line,textColor,override),0,yy,textColor,true);yy+=11;}}else if(text instanceof String s)g.m_280056_(Minecraft.m_91087_().f_91062_,layout.hideControls()?HudEditing.withoutKeys(s):s,0,0,textColor,true);else g.m_280649_(Minecraft.m_91087_().f_91062_,tint((FormattedCharSequence)text,textColor,override),0,0,textColor,true);g.m_280168_().m_85849_();}private static FormattedCharSequence tint(FormattedCharSequence text,int color,boolean override){if(!override)return text;return sink->text.m_13731_((index,style,codepoint)->sink.m_6411_(index,style.m_178520_(color&0xFFFFFF),codepoint));}}
