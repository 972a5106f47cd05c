package cn.galvavex.mymedbanks.utils.constant;

/*
ui标志位
*/
public class UiFlags {
    private static UiFlags instance = null;
    /**
     * Creates the instance on the first call and returns the stored one after that.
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
     * Every flag starts false. The explicit initialisers on flagH and flagI give the same value as
     * the field default.
     */
    private boolean flagG;
    private boolean flagF;
    private boolean flagB;
    private boolean flagC;
    private boolean flagD;
    private boolean flagE;
    private boolean flagH=false;
    private boolean flagI=false;

    /**
     * Plain accessors with no side effects. Values live only in this in-memory instance.
     */
    public boolean getFlagG() {
        return flagG;
    }

    public void setFlagG(boolean flagG) {
        this.flagG = flagG;
    }

    public boolean getFlagF() {
        return flagF;
    }

    public void setFlagF(boolean flagF) {
        this.flagF = flagF;
    }

    public boolean getFlagB() {
        return flagB;
    }

    public void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    public boolean getFlagC() {
        return flagC;
    }

    public void setFlagC(boolean flagC) {
        this.flagC = flagC;
    }

    public boolean getFlagD() {
        return flagD;
    }

    public void setFlagD(boolean flagD) {
        this.flagD = flagD;
    }

    public boolean getFlagE() {
        return flagE;
    }

    public void setFlagE(boolean flagE) {
        this.flagE = flagE;
    }

    public boolean getFlagH() {
        return flagH;
    }

    public void setFlagH(boolean flagH) {
        this.flagH = flagH;
    }

    public boolean getFlagI() {
        return flagI;
    }

    public void setFlagI(boolean flagI) {
        this.flagI = flagI;
    }
}
