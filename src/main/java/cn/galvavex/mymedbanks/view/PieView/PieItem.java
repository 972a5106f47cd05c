package cn.galvavex.mymedbanks.view.PieView;

/**
 * One slice of a PieView: its colour, its share and the texts shown for it.
 */
public class PieItem {

    private int color;
    /**
     * Share of the pie; the slices are drawn in proportion to the sum of all ratios.
     */
    private float ratio;
    private String projectName;
    private String hospitalName;
    private String piName;
    private String fte;
    private String fteper;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getPiName() {
        return piName;
    }

    public void setPiName(String piName) {
        this.piName = piName;
    }

    public String getFte() {
        return fte;
    }

    public void setFte(String fte) {
        this.fte = fte;
    }

    public String getFteper() {
        return fteper;
    }

    public void setFteper(String fteper) {
        this.fteper = fteper;
    }
}
