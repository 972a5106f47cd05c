package cn.galvavex.mymedbanks.utils.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstTest {

    /** The search screens pass 1 for contacts and 2 for projects; anything else searches contacts. */
    @Test
    public void searchTypeFollowsTheScreenCode() {
        assertEquals(Const.SearchType.CONTACT, Const.SearchType.valueOf(1));
        assertEquals(Const.SearchType.PROJECT, Const.SearchType.valueOf(2));
        assertEquals(Const.SearchType.CONTACT, Const.SearchType.valueOf(0));
    }
}
