package cn.galvavex.mymedbanks.utils.constant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RefreshFlagsTest {

    /**
     * A saved contract raises the flag that the contract list reads on resume; the list clears it
     * so it reloads once.
     */
    @Test
    public void contractSaveReachesTheContractList() {
        // AddContractActivity after a save or delete
        UiFlags.getInstance().setContractsChanged(true);

        // ContractListActivity.onResume
        assertTrue(UiFlags.getInstance().getContractsChanged());
        UiFlags.getInstance().setContractsChanged(false);
        assertFalse(UiFlags.getInstance().getContractsChanged());
    }
}
