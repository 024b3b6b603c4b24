/*
 * Builds a two-pane screen from a JSON document. load turns the "weekly" and "stories" arrays into
 * one flat entry list with header rows. Rendering draws a scrollable seven-row list on the left
 * and the selected entry's details on the right. A click either changes the selection or sends a
 * WillowActionPayload carrying the story id. The entry list, selected index and scroll offset are
 * shared by every method, and a non-blank "message" in the JSON shows under the panel for five
 * seconds.
 */
package com.renmerix.client;

import com.renmerix.core.OdysseySounds;
import com.renmerix.network.WillowActionPayload;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Compact investigations browser: weekly tasks and stories on the left, details of the selected entry on the right. */
@Environment(EnvType.CLIENT)
public final class WillowScreen extends class_437 {
    /**
     * The panel is 340 by 228 and centered by left() and top(); the list well is 128 wide, and
     * each list row takes 24 pixels, of which 22 are drawn as a card.
     */
    private static final int W = 340, H = 228, LIST_W = 128, ROW_H = 24;
    private static final int LIGHT = 0xFFEAF7FF, GOLD = 0xFFFFD470;
    private static final int MUTED = 0xFF99B0BF, GREEN = 0xFF4CD064;
    /**
     * Flat display order: the SEMANALES header, weekly tasks, the HISTORIAS header, active then
     * done stories, then a BLOQUEADAS header and locked stories only if any exist.
     */
    private final List<Entry> entries = new ArrayList<>();
    private int selected = 0;
    private int scroll = 0;
    /**
     * Kept across loads and replaced only when a new non-blank message arrives; messageTime stamps
     * that moment for the five-second display.
     */
    private String message = "";
    private long messageTime = 0;

    public WillowScreen(String json) {
        super(class_2561.method_43470("Profesor Willow"));
        load(json);
    }
    /**
     * Reloads from fresh JSON and tries to keep the same entry selected by id; if the id is gone,
     * selected keeps whatever index load left it at.
     */
    public void update(String json) {
        // Captured before load clears the list, because afterwards the same index may point at a
        // different entry.
        String keep = selected < entries.size() ? entries.get(selected).id : "";
        load(json);
        for (int i=0;i<entries.size();i++) if (entries.get(i).id.equals(keep)) selected=i;
    }
    private void load(String json) {
        entries.clear();
        // Every field read below must be present with the expected type, since Gson's get returns
        // null for a missing key and the getAs calls then fail.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        String msg=root.has("message")?root.get("message").getAsString():"";
        if(!msg.isBlank()){message=msg; messageTime=System.currentTimeMillis();}
        entries.add(Entry.header("SEMANALES"));
        // Weekly tasks get an id of "weekly:" plus their title, no storyId and an empty button, so
        // they can be selected and shown but never send an action; the badge is current/goal, e.g.
        // 3/10.
        for(JsonElement el:root.getAsJsonArray("weekly")){JsonObject o=el.getAsJsonObject(); boolean done=o.get("done").getAsBoolean(); Entry e=new Entry();e.id="weekly:"+o.get("title").getAsString();e.title=o.get("title").getAsString();e.state=done?"done":"active";e.badge=o.get("current").getAsInt()+"/"+o.get("goal").getAsInt();e.objective=o.get("description").getAsString();e.story="Se completa sola mientras juegas. Premio: "+o.get("coins").getAsInt()+" Pokécoins. Se reinicia cada semana.";e.progress="Progreso: "+o.get("current").getAsInt()+" / "+o.get("goal").getAsInt()+(done?" · ¡Completada!":"");e.button="";entries.add(e);}
        List<Entry> active=new ArrayList<>(), done=new ArrayList<>(), locked=new ArrayList<>();
        // Stories are bucketed by state: "done" and "locked" go to their own lists, and any other
        // state, not only "active", is treated as active.
        for(JsonElement el:root.getAsJsonArray("stories")){JsonObject o=el.getAsJsonObject();Entry e=new Entry();e.id=o.get("id").getAsString();e.storyId=e.id;e.title=o.get("title").getAsString();e.state=o.get("state").getAsString();e.badge=o.get("step").getAsInt()+"/"+o.get("size").getAsInt();e.objective=o.get("objective").getAsString();e.story=o.get("story").getAsString();e.progress=o.get("progress").getAsString();e.button=o.get("button").getAsString();e.enabled=o.get("enabled").getAsBoolean(); (e.state.equals("done")?done:e.state.equals("locked")?locked:active).add(e);}
        entries.add(Entry.header("HISTORIAS")); entries.addAll(active); entries.addAll(done); if(!locked.isEmpty()){entries.add(Entry.header("BLOQUEADAS")); entries.addAll(locked);}
        // Resets the selection only when the old index no longer fits or now lands on a header, so
        // a reload that keeps the layout leaves the cursor in place.
        if(selected>=entries.size()||entries.get(selected).header) selected=firstSelectable();
    }
    /**
     * Prefers the first active story; weekly tasks are skipped because their storyId is null.
     * Falls back to index 1, the first row after the SEMANALES header.
     */
    private int firstSelectable(){for(int i=0;i<entries.size();i++){Entry e=entries.get(i);if(!e.header&&e.storyId!=null&&e.state.equals("active"))return i;}return 1;}
    @Override public boolean method_25421() { return false; }
    private int left() { return (field_22789-W)/2; } private int top() { return (field_22790-H)/2; }
    /**
     * Fixed at seven rows: 7 × 24 = 168 pixels, which fits inside the 182-pixel list well below
     * its 6-pixel top padding.
     */
    private int visibleRows() { return 7; }
    /**
     * Only rows scroll through scroll+6 are drawn. Titles are trimmed to LIST_W-46 = 82 pixels so
     * the right-aligned badge fits, and title color is green for done, muted for locked and light
     * otherwise.
     */
    @Override public void method_25394(class_332 g,int mouseX,int mouseY,float delta){super.method_25394(g,mouseX,mouseY,delta);int x=left(),y=top();OdysseyVisualKit.drawV2(g,"window",x,y,W,H);OdysseyVisualKit.drawV2(g,"title_neutral",x+8,y+8,W-16,24);g.method_51433(field_22793,"PROFESOR WILLOW · INVESTIGACIONES",x+16,y+16,LIGHT,false);boolean closeHover=mouseX>=x+W-32&&mouseX<x+W-12&&mouseY>=y+10&&mouseY<y+30;OdysseyVisualKit.drawV2(g,"action_neutral_"+(closeHover?"hover":"normal"),x+W-32,y+10,20,20);g.method_25300(field_22793,"×",x+W-22,y+16,LIGHT);int lx=x+8,ly=y+38;OdysseyVisualKit.drawV2(g,"well",lx,ly,LIST_W,182);int rows=visibleRows();for(int i=0;i<rows&&scroll+i<entries.size();i++){int idx=scroll+i;Entry e=entries.get(idx);int ry=ly+6+i*ROW_H;if(e.header){g.method_51433(field_22793,e.title,lx+8,ry+8,GOLD,false);continue;}boolean hover=mouseX>=lx+4&&mouseX<lx+LIST_W-4&&mouseY>=ry&&mouseY<ry+ROW_H-2;String card=idx==selected?"card_selected":hover?"card_hover":"card_normal";OdysseyVisualKit.drawV2(g,card,lx+4,ry,LIST_W-8,ROW_H-2);int color=e.state.equals("done")?GREEN:e.state.equals("locked")?MUTED:LIGHT;g.method_51433(field_22793,field_22793.method_27523(e.title,LIST_W-46),lx+9,ry+7,color,false);g.method_51433(field_22793,e.badge,lx+LIST_W-10-field_22793.method_1727(e.badge),ry+7,e.state.equals("done")?GREEN:MUTED,false);}
        // The thumb height is the visible fraction of a 170-pixel track, with a minimum of 12.
        // With 10 entries, barH = 170*7/10 = 119, and at the last scroll offset 3 the thumb sits
        // (170-119)*3/3 = 51 pixels down.
        if(entries.size()>rows){int trackH=170;int barH=Math.max(12,trackH*rows/entries.size());int barY=ly+6+(trackH-barH)*scroll/Math.max(1,entries.size()-rows);g.method_25294(lx+LIST_W-3,barY,lx+LIST_W-1,barY+barH,MUTED);}
        // The details pane shows the title, a chapter line for stories only, and the wrapped
        // objective. The story is quoted inside a 64-pixel box, and lines stop once storyY passes
        // ty+52, so at most five lines (ty+3 to ty+43) show. Progress follows 68 pixels lower, and
        // the action button is pinned 36 pixels above the panel bottom whatever the text height.
        int dx=x+LIST_W+14,dw=W-LIST_W-22;OdysseyVisualKit.drawV2(g,"well",dx,ly,dw,182);if(selected<entries.size()&&!entries.get(selected).header){Entry e=entries.get(selected);int ty=ly+8;g.method_51433(field_22793,field_22793.method_27523(e.title,dw-16),dx+8,ty,GOLD,false);ty+=12;if(e.storyId!=null){String chapter=e.state.equals("done")?"Completada":e.state.equals("locked")?"Bloqueada":"Capítulo "+e.badge;g.method_51433(field_22793,chapter,dx+8,ty,MUTED,false);ty+=14;}for(class_5481 l:field_22793.method_1728(class_2561.method_43470(e.objective),dw-16)){g.method_51430(field_22793,l,dx+8,ty,LIGHT,false);ty+=10;}ty+=4;OdysseyVisualKit.drawV2(g,"tooltip",dx+6,ty-3,dw-12,64);int storyY=ty+3;for(class_5481 l:field_22793.method_1728(class_2561.method_43470("«"+e.story+"»"),dw-24)){if(storyY>ty+52)break;g.method_51430(field_22793,l,dx+12,storyY,MUTED,false);storyY+=10;}ty+=68;for(class_5481 l:field_22793.method_1728(class_2561.method_43470(e.progress),dw-16)){g.method_51430(field_22793,l,dx+8,ty,LIGHT,false);ty+=10;}if(!e.button.isEmpty()){int bx=dx+8,by=y+H-36,bw=dw-16;boolean hover=e.enabled&&mouseX>=bx&&mouseX<bx+bw&&mouseY>=by&&mouseY<by+20;OdysseyVisualKit.drawV2(g,"action_neutral_"+(!e.enabled?"disabled":hover?"hover":"normal"),bx,by,bw,20);g.method_25300(field_22793,e.button,bx+bw/2,by+6,e.enabled?LIGHT:MUTED);}}
        // x+170 is the horizontal center of the 340-wide panel; the text sits 6 pixels below it
        // and disappears 5000 ms after messageTime.
        if(!message.isBlank()&&System.currentTimeMillis()-messageTime<5000)g.method_25300(field_22793,message,x+170,y+H+6,LIGHT);}
    /**
     * Hit tests mirror the render geometry. The close square is checked first, then list rows,
     * where i = (mouseY-ly-6)/24, so a click 50 pixels below the first row's top gives row 2. Last
     * is the action button, which sends only when the entry has a storyId and a label and is
     * enabled. Header rows and clicks past the end of the list fall through to the superclass.
     */
    @Override public boolean method_25402(double mouseX,double mouseY,int button){int x=left(),y=top();if(mouseX>=x+W-32&&mouseX<x+W-12&&mouseY>=y+10&&mouseY<y+30){method_25419();return true;}int lx=x+8,ly=y+38;if(mouseX>=lx+4&&mouseX<lx+LIST_W-4&&mouseY>=ly+6){int i=(int)((mouseY-ly-6)/ROW_H),idx=scroll+i;if(i<visibleRows()&&idx<entries.size()&&!entries.get(idx).header){selected=idx;click();return true;}}if(selected<entries.size()){Entry e=entries.get(selected);int dx=x+LIST_W+14,dw=W-LIST_W-22,bx=dx+8,by=y+H-36;if(!e.button.isEmpty()&&e.enabled&&e.storyId!=null&&mouseX>=bx&&mouseX<bx+dw-16&&mouseY>=by&&mouseY<by+20){click();ClientPlayNetworking.send(new WillowActionPayload(e.storyId));return true;}}return super.method_25402(mouseX,mouseY,button);}
    /**
     * Moves one row per wheel event whatever the magnitude, using only the sign of scrollY, and
     * clamps to 0..entries.size()-7 so the last page stays full.
     */
    @Override public boolean method_25401(double mouseX,double mouseY,double scrollX,double scrollY){int max=Math.max(0,entries.size()-visibleRows());scroll=Math.max(0,Math.min(max,scroll-(int)Math.signum(scrollY)));return true;}
    /**
     * Plays the tap sound only when the client reference is set.
     */
    private void click(){if(this.field_22787!=null)this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.PHONE_TAP,1f));}
    @Environment(EnvType.CLIENT)
    private static final class Entry {
        /**
         * Headers use only title and header. storyId stays null for weekly tasks and headers, and
         * that null is what the click and selection code test for.
         */
        String id=""; String storyId; String title=""; String state="active"; String badge=""; String objective=""; String story=""; String progress=""; String button=""; boolean enabled; boolean header;
        static Entry header(String t){Entry e=new Entry();e.title=t;e.header=true;return e;}
    }
}
