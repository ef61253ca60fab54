// Stand-in for MPAndroidChart's XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * The library's enum also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition p) { position = p; }
    public XAxisPosition getPosition() { return position; }
    public void setAvoidFirstLastClipping(boolean b) { avoidFirstLastClipping = b; }
    public boolean isAvoidFirstLastClippingEnabled() { return avoidFirstLastClipping; }
}
