package com.elrotor.jiulong.view.viewflow;

/**
 * Propagation of ViewFlow changes to a indicator.
 */
public interface ViewFlowIndicator extends ViewFlow.ViewSwitchListener {

  /**
   * Bind the indicator to a viewflow.
   *
   * @param view the viewflow to bind to
   */
  public void setViewFlow(ViewFlow view);

  /*
   * Called when the bound viewflow scrolls.
   */
  public void onScrolled(int h, int v, int oldh, int oldv);

}
