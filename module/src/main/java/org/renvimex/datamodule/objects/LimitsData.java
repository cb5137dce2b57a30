/*
 * Holds four limits: warning low and high, and critical low and high. Each limit is described by
 * an enable flag, an alarm flag, a colour, a value text and an alias. All limits start disabled,
 * with value "0", an empty alias and a fixed colour per limit. The copy constructor copies each
 * field one to one; Boolean and String values are immutable, so the copy shares no changeable
 * state with its source.
 */
package org.renvimex.datamodule.objects;

/**
 * Meze tagu (varovani a kriticke, dolni a horni), ulozene jako JSON ve slotu 2 cesty tagu. Hodnota
 * meze je cislo jako text, nebo odkaz na tag.
 */
public class LimitsData {

    /**
     * These are boxed Boolean fields, so they can hold null, and unboxing a null would throw
     * NullPointerException.
     */
    public Boolean warningLow = false;
    public Boolean warningHigh = false;
    public Boolean criticalLow = false;
    public Boolean criticalHigh = false;
    public Boolean warningLowAlarm = false;
    public Boolean warningHighAlarm = false;
    public Boolean criticalLowAlarm = false;
    public Boolean criticalHighAlarm = false;
    /**
     * Colours are stored as "#RRGGBB" hex text.
     */
    public String warningLowColor = "#0000FF";
    public String warningHighColor = "#FF0000";
    public String criticalLowColor = "#00FFFF";
    public String criticalHighColor = "#FFC800";
    public String warningLowValue = "0";
    public String warningHighValue = "0";
    public String criticalLowValue = "0";
    public String criticalHighValue = "0";
    public String warningLowAlias = "";
    public String warningHighAlias = "";
    public String criticalLowAlias = "";
    public String criticalHighAlias = "";

    public LimitsData() {
    }

    /**
     * A field added to this class must also be copied here, or copies will silently fall back to
     * its default.
     */
    public LimitsData(LimitsData src) {
        warningLow = src.warningLow;
        warningHigh = src.warningHigh;
        criticalLow = src.criticalLow;
        criticalHigh = src.criticalHigh;
        warningLowAlarm = src.warningLowAlarm;
        warningHighAlarm = src.warningHighAlarm;
        criticalLowAlarm = src.criticalLowAlarm;
        criticalHighAlarm = src.criticalHighAlarm;
        warningLowColor = src.warningLowColor;
        warningHighColor = src.warningHighColor;
        criticalLowColor = src.criticalLowColor;
        criticalHighColor = src.criticalHighColor;
        warningLowValue = src.warningLowValue;
        warningHighValue = src.warningHighValue;
        criticalLowValue = src.criticalLowValue;
        criticalHighValue = src.criticalHighValue;
        warningLowAlias = src.warningLowAlias;
        warningHighAlias = src.warningHighAlias;
        criticalLowAlias = src.criticalLowAlias;
        criticalHighAlias = src.criticalHighAlias;
    }
}
