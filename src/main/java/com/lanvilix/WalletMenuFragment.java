/*
 * Builds the Wallet menu by giving ScreenMenuFragment the pay_phone icon, five label strings and
 * five screen classes in matching order.
 */
package com.lanvilix;

/** The Wallet tile's menu (MainActivity's menu position 8). */
public class WalletMenuFragment extends ScreenMenuFragment {

    public WalletMenuFragment() {
        super(R.drawable.pay_phone,
                new int[] { R.string.wbalquery, R.string.wministmt, R.string.wallettransfer, R.string.grptowallet, R.string.wallettogrpac },
                new Class<?>[] { wbalquery.class, wministmt.class, wallettransfer.class, grptowallet.class, wallettogrpac.class });
    }
}
