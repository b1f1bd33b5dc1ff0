/*
 * Builds a menu of transfer services from 34 candidate rows and shows only the rows whose flag in
 * SessionActivity.keyChars is "1". Each candidate has a label, an icon, an arrow and a numeric id,
 * kept in parallel arrays indexed the same way. The id does two jobs: it is the position of the
 * row's flag in keyChars, and it picks the activity started on tap. onCreateView inflates the
 * layout first; onActivityCreated then finds the list, fills it and sets a click listener. The
 * listener reads the tapped row's id back from the adapter and maps it to an activity through an
 * if-else chain.
 */
package com.lanvilix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainTransferFragment extends Fragment{
    private ListView accountList;
    /**
     * Kept as a field because the click listener reads rows back from it by position. Positions
     * here count only the rows that survived filtering.
     */
    ListAdapter listAdapter;
    /**
     * Id of the last tapped row, as a decimal string. It is set on every click and compared as a
     * string, never parsed to a number.
     */
    String selectedMenuId;
    /**
     * Icons are matched to menu rows by array index, so this array must keep the same order and
     * the same 34 entries as menu[] and menuKeyIndexes[] built below. Entries 16 and 17 follow that
     * order (impstrn, then tpt12), not the order of their ids.
     */
    int menuIcons[] = { R.drawable.tpt_add_beneficiary, R.drawable.act_fundtransfer,
            R.drawable.tpt_transaction,R.drawable.tpt_view_beneficiary,
            R.drawable.otherbanktransfer,R.drawable.otherbanktransfer,
            R.drawable.tpt_add_beneficiary, R.drawable.tpt_transaction,
            R.drawable.tpt_transaction,R.drawable.tpt_transaction,
            R.drawable.tpt_transaction, R.drawable.tpt_disable_thirdpartytransfer,
            R.drawable.tpt_add_beneficiary,R.drawable.generate_mmid,
            R.drawable.retrieve_mmid,R.drawable.cancel_mmid,
            R.drawable.insttrnto_otherbank,R.drawable.viewimps_transfer,
            R.drawable.other_mobile_recharge, R.drawable.register,
            R.drawable.deregister, R.drawable.tigo_service,
            R.drawable.kyc_check,R.drawable.registration,
            R.drawable.payment, R.drawable.change_alias,
            R.drawable.otherbanktransfer, R.drawable.insttrnto_otherbank,
            R.drawable.viewimps_transfer, R.drawable.viewimps_transfer,
            R.drawable.tpt_transaction, R.drawable.tpt_transaction,
            R.drawable.tpt_transaction, R.drawable.tpt_transaction};
    /**
     * Trailing arrow for each of the 34 rows, indexed like menuIcons. Every entry is the same
     * drawable, but the length must still be at least 34.
     */
    int arrowIcons[] ={
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow,R.drawable.rarrow,
            R.drawable.rarrow,R.drawable.rarrow,
            R.drawable.rarrow,R.drawable.rarrow,
            R.drawable.rarrow,R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow,
            R.drawable.rarrow, R.drawable.rarrow};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The view is inflated with attachToRoot false, because the fragment manager adds the
        // returned view to the container itself. onActivityCreated then looks up R.id.accList
        // inside this layout through the host activity.
        return inflater.inflate(R.layout.accountlist,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The list is found through the activity rather than the fragment's own view. This works
        // because by this callback the inflated accountlist layout is part of the activity's view
        // tree.
        accountList = (ListView) getActivity().findViewById(R.id.accList);
        // Parallel arrays: index i in menu, menuKeyIndexes, menuIcons and arrowIcons describes the
        // same row. Each value in menuKeyIndexes is both an index into SessionActivity.keyChars
        // and the menu id matched by the click handler.
        String[] menu = new String[34];
        int[] menuKeyIndexes=new int[34];

        // Example: row 0 takes its label from tpt1 and its flag from keyChars[26]. If that flag is
        // "1", the row is shown, and tapping it sends id "26", which starts addbeneficiary.
        menu[0] = getResources().getString(R.string.tpt1);menuKeyIndexes[0]=26;
        menu[1] = getResources().getString(R.string.acc6);menuKeyIndexes[1]=27;
        menu[2] = getResources().getString(R.string.thirdpartytrf);menuKeyIndexes[2]=28;
        menu[3] = getResources().getString(R.string.tpt4);menuKeyIndexes[3]=29;
        menu[4] = getResources().getString(R.string.tpt7);menuKeyIndexes[4]=30;
        menu[5] = getResources().getString(R.string.transfertoMPesa);menuKeyIndexes[5]=31;
        menu[6] = getResources().getString(R.string.standinginstruction);menuKeyIndexes[6]=32;
        menu[7] = getResources().getString(R.string.siedit);menuKeyIndexes[7]=33;
        menu[8] = getResources().getString(R.string.CashWithdrawal);menuKeyIndexes[8]=34;
        menu[9] = getResources().getString(R.string.transctionsack);menuKeyIndexes[9]=35;
        menu[10] = getResources().getString(R.string.transctionspass);menuKeyIndexes[10]=36;
        menu[11] = getResources().getString(R.string.cardlesscashwithdrawal);menuKeyIndexes[11]=37;
        menu[12] = getResources().getString(R.string.Beneficiarymapping);menuKeyIndexes[12]=38;
        menu[13] = getResources().getString(R.string.tpt10); menuKeyIndexes[13]=97;
        menu[14] = getResources().getString(R.string.tpt11); menuKeyIndexes[14]=98;
        menu[15] = getResources().getString(R.string.tpt13); menuKeyIndexes[15]=99;
        // Rows are displayed in array order, so the row with id 101 comes before the row with id
        // 100. The click handler matches on the id, not the position, so swapping these two rows
        // changes only the display order.
        menu[16] = getResources().getString(R.string.impstrn); menuKeyIndexes[16]=101;
        menu[17] = getResources().getString(R.string.tpt12); menuKeyIndexes[17]=100;
        // Ids are not contiguous (26 to 38, 55, 88, 97 to 115). keyChars must therefore have at
        // least 116 entries, or the lookup for id 115 throws ArrayIndexOutOfBoundsException.
        menu[18] = getResources().getString(R.string.oth2);  menuKeyIndexes[18]=55;
        menu[19] = getResources().getString(R.string.airtel_register);  menuKeyIndexes[19]=110;
        menu[20] = getResources().getString(R.string.airtel_deregister);  menuKeyIndexes[20]=111;
        menu[21] = getResources().getString(R.string.tigo_service);  menuKeyIndexes[21]=109;
        menu[22] = getResources().getString(R.string.kyccheck);  menuKeyIndexes[22]=112;
        menu[23] = getResources().getString(R.string.ecashreg);  menuKeyIndexes[23]=113;
        menu[24] = getResources().getString(R.string.ecashpay);  menuKeyIndexes[24]=114;
        menu[25] = getResources().getString(R.string.ecashchangealias);  menuKeyIndexes[25]=115;
        menu[26] = getResources().getString(R.string.lblEFTTransfer);  menuKeyIndexes[26]=88;
        menu[27] = getResources().getString(R.string.swifttransfer);  menuKeyIndexes[27]=102;
        menu[28] = getResources().getString(R.string.vieweftstatus);  menuKeyIndexes[28]=103;
        menu[29] = getResources().getString(R.string.viewswifttransfer);  menuKeyIndexes[29]=104;
        menu[30] = getResources().getString(R.string.eftacknowledgement);  menuKeyIndexes[30]=105;
        menu[31] = getResources().getString(R.string.eftpassing);  menuKeyIndexes[31]=106;
        menu[32] = getResources().getString(R.string.swiftacknowledgement);  menuKeyIndexes[32]=107;
        menu[33] = getResources().getString(R.string.swiftpassing);  menuKeyIndexes[33]=108;
        ((TextView) getActivity().findViewById(R.id.welcometitle))
                .setText(SessionActivity.welcomeMessage);

        // Only menu entries whose key flag is "1" are shown
        ArrayList<HashMap<String, String>> filterMenuList = new ArrayList<HashMap<String,String>>();
        // The bound 34 is hard-coded. Adding a row means growing all four arrays and adding a
        // branch in the click handler.
        for(int i=0;i<34;i++) {
            // The flag is turned into a string and compared with "1". Any other value, including
            // "0" or a blank, leaves the row out. Case-insensitive matching makes no difference
            // for a digit.
            if (String.valueOf(SessionActivity.keyChars[menuKeyIndexes[i]]).equalsIgnoreCase("1")) {

                HashMap<String, String> map = new HashMap<String,String>();
                // Drawable ids are stored as decimal strings. For an ImageView, SimpleAdapter
                // parses such a string as a resource id and calls setImageResource with it.
                map.put("main", Integer.toString(menuIcons[i]));
                map.put("desc", menu[i]);
                map.put("down", Integer.toString(arrowIcons[i]));
                // The id is stored in the row's map because filtering shifts positions. Once rows
                // are skipped, the list position no longer equals i, so the handler cannot recover
                // the id from the position.
                map.put("menuid",Integer.toString(menuKeyIndexes[i]));
                filterMenuList.add(map);

            }
        }

        // from has four keys but to has only three view ids. SimpleAdapter binds keys to views
        // pairwise, up to the length of to, so "menuid" is never shown. It travels only as row
        // data for the click handler.
        String[] from = { "main","desc", "down","menuid" };
        int[] to = { R.id.list_image, R.id.title,
                R.id.list_image1 };
        // The adapter keeps the filtered list as its data. An empty list, when no flag is "1",
        // gives an empty menu and no clicks.
        listAdapter = new SimpleAdapter(getActivity(), filterMenuList,
                R.layout.listitemlayout, from, to);

        accountList.setAdapter(listAdapter);
        accountList.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View arg1,
                                    int position, long arg3) {

                // getItem returns the same HashMap built in the loop above, so the unchecked cast
                // holds for every row this adapter serves.
                HashMap<String, String> itemValue = (HashMap<String, String>) listAdapter.getItem(position);
                selectedMenuId = itemValue.get("menuid");


                Intent intent;
                // Each id appears in exactly one branch, so the order of the branches does not
                // affect which activity starts. The ids are all digits, so equalsIgnoreCase
                // behaves like equals here.
                if(selectedMenuId.equalsIgnoreCase("26")){
                    intent = new Intent(getActivity(),addbeneficiary.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("27")){
                    intent = new Intent(getActivity(), fundtransfer.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("28")){
                    intent = new Intent(getActivity(),tpttransaction.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("29")){
                    intent = new Intent(getActivity(),viewbeneficiary.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("30")){
                    intent = new Intent(getActivity(),otherbanktransfer.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("31")){
                    intent = new Intent(getActivity(),transfertompesa.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("32")){
                    intent = new Intent(getActivity(),standinstruct.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("33")){
                    intent = new Intent(getActivity(),standinginstructionedit.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("34")){
                    intent = new Intent(getActivity(),cashwithdraw.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("35")){
                    intent = new Intent(getActivity(),transactionack.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("36")){
                    intent = new Intent(getActivity(),transactionpass.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("37")){
                    intent = new Intent(getActivity(),cardless.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("38")){
                    intent = new Intent(getActivity(),beneficiarymapping.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("97")){
                    intent = new Intent(getActivity(), GenerateMMID.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("98")){
                    intent = new Intent(getActivity(), RetireveMMID.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("99")){
                    intent = new Intent(getActivity(), DeleteMMID.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("101")){
                    // Id 101 is the impstrn row and starts IMPSFundTransfer. Id 100 is the tpt12
                    // row and starts ViewIMPSTransfer.
                    intent = new Intent(getActivity(), IMPSFundTransfer.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("100")){
                    intent = new Intent(getActivity(),ViewIMPSTransfer.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("88")){
                    // Id 88 is the EFT transfer row, placed at index 26. Ids 102 to 108 cover the
                    // SWIFT transfer, status, acknowledgement and passing screens.
                    intent = new Intent(getActivity(), EFTTransfer.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("102")){
                    intent = new Intent(getActivity(), SwiftTransfer.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("103")){
                    intent = new Intent(getActivity(),ViewEFTStatus.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("104")){
                    intent = new Intent(getActivity(),ViewSWIFTTransfer.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("105")){
                    intent = new Intent(getActivity(),EFTAcknowledgement.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("106")){
                    intent = new Intent(getActivity(),EFTPassing.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("107")){
                    intent = new Intent(getActivity(),SwiftAcknowledgment.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("108")){
                    intent = new Intent(getActivity(),SwiftPassing.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("55")){
                    // Id 55 is the row labelled oth2, with the mobile recharge icon.
                    intent = new Intent(getActivity(),mobilerecharge.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("110")){
                    // Ids 110 and 111 open the same AirtelRegister activity. The "type" extra,
                    // "register" or "deregister", is the only thing that tells the two flows
                    // apart.
                    intent = new Intent(getActivity(), AirtelRegister.class);
                    intent.putExtra("type", "register");
                }
                else if(selectedMenuId.equalsIgnoreCase("111")){
                    intent = new Intent(getActivity(), AirtelRegister.class);
                    intent.putExtra("type", "deregister");
                }
                else if(selectedMenuId.equalsIgnoreCase("109")){
                    intent = new Intent(getActivity(),TigoService.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("112")){
                    intent = new Intent(getActivity(),KYCCheck.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("113")){
                    intent = new Intent(getActivity(),eCashRegistration.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("115")){
                    // Id 115 (change alias) is tested before 114 (payment). Because each branch
                    // tests one exact id, this order has no effect.
                    intent = new Intent(getActivity(),eCashUpdateRegistration.class);
                }
                else if(selectedMenuId.equalsIgnoreCase("114")){
                    intent = new Intent(getActivity(),eCashPayment.class);
                }
                else{
                    // An id with no branch shows a toast and returns before startActivity is called.
                    // ListViewGroup1.isActive is still set true, just as on the normal path.
                    Toast.makeText(getActivity(), "Invalid Selection - " + selectedMenuId,
                            Toast.LENGTH_LONG).show();

                    ListViewGroup1.isActive=true;
                    return ;
                }

                // The intent carries no extras except in the two Airtel branches. Each target
                // activity gets only the class to start and, for Airtel, the "type" extra.
                startActivity(intent);

                // The flag is set after startActivity returns, on the same click. startActivity
                // only queues the launch, so this line runs before the new activity is shown.
                ListViewGroup1.isActive=true;
            }
        });

    }

}
