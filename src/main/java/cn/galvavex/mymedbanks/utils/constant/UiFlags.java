/*
 * Holds eight process-wide boolean flags that mark changes to contracts, daily reports, project
 * contacts, contact detail, user info, contact projects, critical times and progress. All of them
 * live on one lazily created object from getInstance. Each flag is a plain field with a getter and
 * a setter. Nothing here resets a flag after it is read, so a flag stays true until some caller
 * sets it back to false.
 */
package cn.galvavex.mymedbanks.utils.constant;

/*
ui标志位
*/
public class UiFlags {
    private static UiFlags instance = null;
    /**
     * Builds the object on the first call that finds none, and returns the stored instance
     * afterwards.
     */
    public static UiFlags getInstance() {
        if (instance == null) {
            synchronized (UiFlags.class) {
                instance = new UiFlags();
            }
        }
        return instance;
    }

    /**
     * Every flag starts false. The explicit initialisers on criticalTimesChanged and progressChanged
     * give the same value as the field default.
     */
    private boolean contractsChanged;
    private boolean dailyReportsChanged;
    private boolean projectContactsChanged;
    private boolean contactDetailChanged;
    private boolean userInfoChanged;
    private boolean contactProjectsChanged;
    private boolean criticalTimesChanged=false;
    private boolean progressChanged=false;

    /**
     * Every getter returns the current field value and every setter overwrites it, with no check
     * or side effect. Setting a flag that is already true therefore changes nothing, and setting
     * it false is the only way to clear it.
     */
    public boolean getContractsChanged() {
        return contractsChanged;
    }

    public void setContractsChanged(boolean contractsChanged) {
        this.contractsChanged = contractsChanged;
    }

    public boolean getDailyReportsChanged() {
        return dailyReportsChanged;
    }

    public void setDailyReportsChanged(boolean dailyReportsChanged) {
        this.dailyReportsChanged = dailyReportsChanged;
    }

    public boolean getProjectContactsChanged() {
        return projectContactsChanged;
    }

    public void setProjectContactsChanged(boolean projectContactsChanged) {
        this.projectContactsChanged = projectContactsChanged;
    }

    public boolean getContactDetailChanged() {
        return contactDetailChanged;
    }

    public void setContactDetailChanged(boolean contactDetailChanged) {
        this.contactDetailChanged = contactDetailChanged;
    }

    public boolean getUserInfoChanged() {
        return userInfoChanged;
    }

    public void setUserInfoChanged(boolean userInfoChanged) {
        this.userInfoChanged = userInfoChanged;
    }

    public boolean getContactProjectsChanged() {
        return contactProjectsChanged;
    }

    public void setContactProjectsChanged(boolean contactProjectsChanged) {
        this.contactProjectsChanged = contactProjectsChanged;
    }

    public boolean getCriticalTimesChanged() {
        return criticalTimesChanged;
    }

    public void setCriticalTimesChanged(boolean criticalTimesChanged) {
        this.criticalTimesChanged = criticalTimesChanged;
    }

    public boolean getProgressChanged() {
        return progressChanged;
    }

    public void setProgressChanged(boolean progressChanged) {
        this.progressChanged = progressChanged;
    }
}
