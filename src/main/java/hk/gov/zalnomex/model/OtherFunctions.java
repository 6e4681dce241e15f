/*
 * Serializable item record with a value, title, type, icon name, market link and status, all
 * strings, and a reset method.
 */
package hk.gov.zalnomex.model;

import java.io.Serializable;

public class OtherFunctions implements Serializable {

    public String itemValue;
    public String itemTitle;

    public String itemType;
    public String iconName;
    public String itemMarketLink;
    public String status;


    /**
     * Sets all six fields back to null, as in a newly constructed object, so a value left from an
     * earlier item cannot carry over.
     */
    public void setNull(){
        iconName = null;
        itemType = null;
        itemValue = null;
        itemTitle = null;
        itemMarketLink = null;
        status = null;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public void setItemMarketLink(String itemMarketLink) {
        this.itemMarketLink = itemMarketLink;
    }
}
