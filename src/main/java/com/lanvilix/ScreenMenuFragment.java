package com.lanvilix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A home tile's menu whose rows need no right of their own (the tile's right already decides
 * whether the menu is offered): one row for each screen, which its click starts. labels[i] and
 * screens[i] describe the same row.
 */
public class ScreenMenuFragment extends Fragment {
    private final int rowIcon;
    private final int[] labels;
    private final Class<?>[] screens;

    ScreenMenuFragment(int rowIcon, int[] labels, Class<?>[] screens) {
        this.rowIcon = rowIcon;
        this.labels = labels;
        this.screens = screens;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.accountlist, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView accountList = (ListView) getActivity().findViewById(R.id.accList);
        ((TextView) getActivity().findViewById(R.id.welcometitle)).setText(SessionActivity.welcomeMessage);

        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < labels.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("main", Integer.toString(rowIcon));
            map.put("desc", getResources().getString(labels[i]));
            map.put("down", Integer.toString(R.drawable.rarrow));
            rows.add(map);
        }
        String[] from = { "main", "desc", "down" };
        int[] to = { R.id.list_image, R.id.title, R.id.list_image1 };
        accountList.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.listitemlayout, from, to));
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row is shown, so the position is the row's index in screens.
                startActivity(new Intent(getActivity(), screens[position]));
            }
        });
    }
}
