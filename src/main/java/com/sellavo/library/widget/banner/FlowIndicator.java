package com.sellavo.library.widget.banner;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Called when the attached ViewFlow scrolls.
     * 
     * @param horizontalOffset
     * @param verticalOffset
     * @param oldHorizontalOffset
     * @param oldVerticalOffset
     */
    void onScrolled(int horizontalOffset, int verticalOffset, int oldHorizontalOffset, int oldVerticalOffset);

    /**
     * Set the viewflow for this indicator.
     * 
     * @param view
     */
    public void setViewFlow(ViewFlow view);

}
