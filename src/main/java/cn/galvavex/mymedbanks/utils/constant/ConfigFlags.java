/*
 * Holds four process-wide boolean flags that mark changes to cores, project home, projects and
 * notices. All callers share one lazily created object reached through getInstance. Each flag
 * starts false and is read and written through a plain getter and setter pair, with no reset or
 * notification done here.
 */
package cn.galvavex.mymedbanks.utils.constant;

/*
ui标志位
*/
public class ConfigFlags {
    private static ConfigFlags instance = null;
    /**
     * Creates the object on the first call that finds none, and returns the stored instance on
     * later calls.
     */
    public static ConfigFlags getInstance() {
        if (instance == null) {
            synchronized (ConfigFlags.class) {
                instance = new ConfigFlags();
            }
        }
        return instance;
    }
    private boolean coresChanged;
    private boolean projectHomeChanged;
    private boolean projectsChanged;
    private boolean noticesChanged;

    public boolean getCoresChanged() {
        return coresChanged;
    }

    public void setCoresChanged(boolean coresChanged) {
        this.coresChanged = coresChanged;
    }

    public boolean getProjectHomeChanged() {
        return projectHomeChanged;
    }

    public void setProjectHomeChanged(boolean projectHomeChanged) {
        this.projectHomeChanged = projectHomeChanged;
    }

    public boolean getProjectsChanged() {
        return projectsChanged;
    }

    public void setProjectsChanged(boolean projectsChanged) {
        this.projectsChanged = projectsChanged;
    }

    public boolean getNoticesChanged() {
        return noticesChanged;
    }

    public void setNoticesChanged(boolean noticesChanged) {
        this.noticesChanged = noticesChanged;
    }
}
