/*
 * Gives the shared menu one icon and seven label/screen pairs in matching order, so the fourth row
 * opens approvejoinlist.
 */
package com.lanvilix;

/** The Savings Group tile's menu (MainActivity's menu position 7). */
public class SavingsGroupMenuFragment extends ScreenMenuFragment {

    public SavingsGroupMenuFragment() {
        // Reordering one array without the other would make a row open the wrong screen.
        super(R.drawable.main_account,
                new int[] { R.string.joinsavegrp, R.string.exitgrpreq, R.string.requestwithdraw, R.string.approvejoinlist,
                        R.string.approveexitlist, R.string.approvewithdraw, R.string.cashwithdrawsg },
                new Class<?>[] { joinsavegrp.class, exitgrpreq.class, requestwithdraw.class, approvejoinlist.class,
                        approveexitlist.class, approvewithdraw.class, cashwithdrawsg.class });
    }
}
