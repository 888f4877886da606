/*
 * Mutable holder for one payment option's label, count, hint and icon; label and icon have getters
 * and setters, while count and hint have setters only.
 */
package com.syvolor.paysdk.data;

public final class PayOption {
    private String label;
    private Integer count;

    private String hint;
    private String icon;

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String v) {
        this.label = v;
    }


    public final void setCount(Integer v) {
        this.count = v;
    }


    public final void setHint(String v) {
        this.hint = v;
    }


    public final String getIcon() {
        return this.icon;
    }

    public final void setIcon(String v) {
        this.icon = v;
    }
}
