package cn.drateria.edao.user.view.hellocharts.model;

/**
 * The shape a chart's points are drawn as.
 */
public enum ValueShape {
    CIRCLE
}
