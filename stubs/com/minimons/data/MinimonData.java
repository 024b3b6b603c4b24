// Stand-in for Minimons' MinimonData: what a display block shows (species, form, aspects,
// animation, shiny), read and written by the mod through reflection.
package com.minimons.data;

import java.util.Set;

public class MinimonData {
    private String speciesId;
    private boolean shiny;
    private String formName = "";
    private Set<String> aspects = Set.of();
    private String animationName;

    public String getSpeciesId() {
        return speciesId;
    }

    public void setSpeciesId(String speciesId) {
        this.speciesId = speciesId;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public void setAspects(Set<String> aspects) {
        this.aspects = Set.copyOf(aspects);
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    /** The model scale inside the data; nothing the mod calls changes it. */
    public float getScale() {
        return 1.0f;
    }
}
