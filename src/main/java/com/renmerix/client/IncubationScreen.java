/*
 * Shows the incubator menu as a hand-drawn container screen, and register() wires the client side
 * of the feature. register() shows server messages in chat, links IncubatorMenu.TYPE to this
 * screen, and adds an "Incubadora" button to the player inventory that sends an
 * IncubationActionPayload. Inside the screen, the arrow buttons pass a chosen inventory slot to
 * the menu through method_2900. The drawing methods read the menu's selected incubator slot and
 * the egg in menu slot 0. From these they show the incubator kind, its remaining uses and the
 * walking progress.
 */
package com.renmerix.client;

import com.renmerix.catalog.EggIncubatorItem;
import com.renmerix.catalog.IncubatorMenu;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.mixin.client.ContainerScreenBounds;
import com.renmerix.network.IncubationActionPayload;
import com.renmerix.network.IncubationSnapshotPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3929;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_7919;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class IncubationScreen extends class_465<IncubatorMenu>{

    private static final class_2960 ART = class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/incubator.png");
    /**
     * Sizes the panel to 176 by 184, the same size as the frame drawn in method_2389, and sets
     * field_25270 to 89, the y at which method_2388 draws field_29347.
     */
    public IncubationScreen(IncubatorMenu menu,class_1661 inventory,class_2561 title){super(menu,inventory,title);this.field_2792=176;this.field_2779=184;this.field_25270=89;}
    /**
     * The receiver parses the payload JSON on the client thread and shows a non-blank "message" to
     * the player in chat; malformed JSON or a non-object root throws a RuntimeException, which is
     * only logged. The inventory button is added only when the screen is both a class_490 and a
     * ContainerScreenBounds. Each frame it is moved to left + 150, top + 60, so it follows the
     * panel after a resize. Clicking it sends the action pair -3, -1.
     */
    public static void register(){ClientPlayNetworking.registerGlobalReceiver(IncubationSnapshotPayload.TYPE,(p,c)->c.client().execute(()->{try{JsonObject o=JsonParser.parseString(p.json()).getAsJsonObject(); if(c.client().field_1724!=null&&o.has("message")&&!o.get("message").getAsString().isBlank())c.client().field_1724.method_7353(class_2561.method_43470(o.get("message").getAsString()),false);}catch(RuntimeException e){RenmeRix.LOGGER.warn("Invalid incubation response",e);}}));class_3929.method_17542(IncubatorMenu.TYPE,IncubationScreen::new);ScreenEvents.AFTER_INIT.register((client,screen,width,height)->{boolean inventory=screen instanceof class_490;if(!(screen instanceof ContainerScreenBounds bounds)||!inventory)return;class_4185 button=new class_4185(0,0,20,20,class_2561.method_43470("Incubadora"),btn->ClientPlayNetworking.send(new IncubationActionPayload(-3,-1)),supplier->supplier.get()){@Override public void method_48579(class_332 context,int mouseX,int mouseY,float delta){this.method_46421(bounds.odyssey$left()+150);this.method_46419(bounds.odyssey$top()+60);int x=method_46426(),y=method_46427();context.method_25294(x,y,x+20,y+20,method_25367()?0xFFECF5DC:0xFFC6C6C6);context.method_49601(x,y,20,20,0xFF555555);context.method_51427(IncubatorAppearance.infiniteDisplayStack(),x+2,y+2);}};button.method_47400(class_7919.method_47407(class_2561.method_43470("Incubadora · coloca aquí un huevo")));Screens.getButtons(screen).add(button);});}
    // Cycling steps through the infinite incubator (-1) and every incubator in the player's main inventory.
    @Override protected void method_25426(){super.method_25426(); method_37063(class_4185.method_46430(class_2561.method_43470("‹"),b->cycle(-1)).method_46434(field_2776+8,field_2800+25,20,18).method_46431()); method_37063(class_4185.method_46430(class_2561.method_43470("›"),b->cycle(1)).method_46434(field_2776+148,field_2800+25,20,18).method_46431());}private void cycle(int s){if(field_22787==null||field_22787.field_1724==null||field_22787.field_1761==null)return;java.util.List<Integer> slots=new ArrayList<>();slots.add(-1);for(int i=0;i<36;i++)if(field_22787.field_1724.method_31548().method_5438(i).method_7909() instanceof EggIncubatorItem)slots.add(i);int index=slots.indexOf(field_2797.getSelectedIncubatorSlot());field_22787.field_1761.method_2900(field_2797.field_7763,slots.get(Math.floorMod(Math.max(0,index)+s,slots.size()))+1);}
    /**
     * The panel shows the infinite display stack by default. A selected slot (0 or more) shows
     * that inventory stack instead. If that slot no longer holds an incubator, a new stack is
     * drawn from slot 0's "IncubatorKind": "SUPER" gives the super incubator and anything else the
     * normal one. At scale 3 the 16 px item covers 48 px from x + 64 to x + 112, centred on 88.
     * The slot frames are one egg slot, three rows of nine at y 99 with an 18 px step, and the
     * hotbar at y 157.
     */
    @Override protected void method_2389(class_332 g,float d,int mx,int my){int x=field_2776,y=field_2800;g.method_25294(x,y,x+176,y+184,0xFFC6C6C6);g.method_49601(x,y,176,184,0xFF373737);g.method_25294(x+2,y+2,x+174,y+3,0xFFFFFFFF);g.method_25294(x+2,y+2,x+3,y+182,0xFFFFFFFF);g.method_25294(x+2,y+181,x+174,y+182,0xFF555555);class_1799 egg=IncubatorAppearance.infiniteDisplayStack();if(field_2797.getSelectedIncubatorSlot()>=0&&field_22787!=null&&field_22787.field_1724!=null){egg=field_22787.field_1724.method_31548().method_5438(field_2797.getSelectedIncubatorSlot());if(!(egg.method_7909() instanceof EggIncubatorItem)){String kind=field_2797.method_7611(0).method_7677().method_57825(class_9334.field_49628,class_9279.field_49302).method_57461().method_10558("IncubatorKind");egg=new class_1799("SUPER".equals(kind)?OdysseyItems.SUPER_EGG_INCUBATOR:OdysseyItems.EGG_INCUBATOR);}}g.method_51448().method_22903();g.method_51448().method_46416(x+64,y+27,0);g.method_51448().method_22905(3,3,1);g.method_51427(egg,0,0);g.method_51448().method_22909();slot(g,x+79,y+41);for(int r=0;r<3;r++)for(int c=0;c<9;c++)slot(g,x+7+c*18,y+99+r*18);for(int c=0;c<9;c++)slot(g,x+7+c*18,y+157);}private static void slot(class_332 g,int x,int y){g.method_25294(x,y,x+18,y+18,0xFF8B8B8B);g.method_25294(x,y,x+18,y+1,0xFF373737);g.method_25294(x,y,x+1,y+18,0xFF373737);g.method_25294(x+1,y+17,x+18,y+18,0xFFFFFFFF);g.method_25294(x+17,y+1,x+18,y+18,0xFFFFFFFF);}
    /**
     * The incubator line reads UsesRemaining and falls back to 3 when the key is absent. The
     * progress bar runs 100 px from x 38 to 138. Walked and HatchThreshold are read as doubles and
     * cut to int, and the fill is computed in long and capped at 100. For example, 250 of 1000 m
     * fills 25 px, ending at x 63, and a threshold of 0 leaves the bar empty. method_25394 calls
     * method_2380 after super so slot tooltips still appear.
     */
    @Override protected void method_2388(class_332 g,int mx,int my){g.method_51433(this.field_22793,"Incubadora",8,6,0xFF404040,false);int selected=field_2797.getSelectedIncubatorSlot();String line="Infinita · ∞";if(selected>=0&&field_22787!=null&&field_22787.field_1724!=null){class_1799 stack=field_22787.field_1724.method_31548().method_5438(selected);class_2487 tag=stack.method_57825(class_9334.field_49628,class_9279.field_49302).method_57461();line=stack.method_7909() instanceof EggIncubatorItem?(stack.method_31574(OdysseyItems.SUPER_EGG_INCUBATOR)?"Super":"Normal")+" · "+(tag.method_10545("UsesRemaining")?tag.method_10550("UsesRemaining"):3)+" usos":"Último uso · en curso";}g.method_25300(this.field_22793,line,88,24,0xFF404040);class_1799 eggInProgress=field_2797.method_7611(0).method_7677();String status="Coloca un huevo";if(!eggInProgress.method_7960()){class_2487 tag=eggInProgress.method_57825(class_9334.field_49628,class_9279.field_49302).method_57461();int walked=(int)tag.method_10574("Walked");int threshold=(int)tag.method_10574("HatchThreshold");status=walked+" / "+threshold+" m";g.method_25294(38,72,138,76,0xFF666666);g.method_25294(38,72,38+(threshold>0?Math.min(100,(int)(100L*walked/threshold)):0),76,0xFF42BEAE);}g.method_25300(this.field_22793,status,88,79,0xFF404040);g.method_51439(this.field_22793,this.field_29347,8,89,0xFF404040,false);}@Override public void method_25394(class_332 g,int mx,int my,float d){super.method_25394(g,mx,my,d);this.method_2380(g,mx,my);}
}
