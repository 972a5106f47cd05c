package cn.galvavex.mymedbanks.utils.constant;

/*
ui标志位
*/
public class ConfigFlags {
    private static ConfigFlags instance = null;
    /**
     * Creates the instance on the first call and returns the stored one after that.
     */
    public static ConfigFlags getInstance() {
        if (instance == null) {
            synchronized (ConfigFlags.class) {
                instance = new ConfigFlags();
            }
        }
        return instance;
    }
    /**
     * All four flags start false, the default for boolean fields, until a setter is called.
     */
    private boolean flagD;
    private boolean flagC;
    private boolean flagB;
    private boolean flagE;

    public boolean getFlagD() {
        return flagD;
    }

    public void setFlagD(boolean flagD) {
        this.flagD = flagD;
    }

    public boolean getFlagC() {
        return flagC;
    }

    public void setFlagC(boolean flagC) {
        this.flagC = flagC;
    }

    public boolean getFlagB() {
        return flagB;
    }

    public void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    public boolean getFlagE() {
        return flagE;
    }

    public void setFlagE(boolean flagE) {
        this.flagE = flagE;
    }
}
