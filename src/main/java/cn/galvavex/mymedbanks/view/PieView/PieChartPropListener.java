package cn.galvavex.mymedbanks.view.PieView;

/**
 * Told which slice of a PieView is now under its pointer.
 */
public interface PieChartPropListener {
    void onChartPropChanged(PieItem item);
}
