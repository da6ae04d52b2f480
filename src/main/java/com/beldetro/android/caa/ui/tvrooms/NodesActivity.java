/*
 * Lists the shows linked to a TV room and opens a show's detail page on tap, or a combined
 * schedule for every listed show. startActivity packs the room name and a parcelable copy of the
 * brands into the intent, and onCreate reads both back. Either extra may be missing: without
 * brands the list stays empty, taps are not wired and the schedule button does nothing.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.tvrooms.models.data.Nodes;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import epg.ScheduleActivity;

import java.util.ArrayList;
import java.util.List;

import tracking.easytracker.beldetro.GaLocation;

public class NodesActivity extends ZeeActivityBase {
    private String mTitle;
    private List<Nodes.NodeBrand> mBrandList;
    public static final String EXTRAS_NODES = "nodes";

    public static void startActivity(Context context, TvRoomsRoom tvroom, Nodes nodes) {
        Intent intent = new Intent(context, NodesActivity.class);
        intent.putExtra("room_title", tvroom.getName());
        // putParcelableArrayListExtra needs an ArrayList, so the brands are copied into one.
        intent.putParcelableArrayListExtra(EXTRAS_NODES, new ArrayList<Nodes.NodeBrand>(nodes.getBrands()));
        // With single-top, an instance already at the top of the task is reused instead of a new
        // one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvrooms_nodes);

        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra("room_title");
            mBrandList = intent.getParcelableArrayListExtra(EXTRAS_NODES);
        }

        // Without a room name the bar gets a generic title rather than the name-plus-subtitle
        // header.
        if (mTitle == null) {
            actionBar.setTitle(R.string.followers);
        } else {
            setTextHeaderWithSubTitle(mTitle, getResources().getString(R.string.shows));
        }

        ListView listView = (ListView) findViewById(R.id.tvrooms_nodes_listview);
        final NodesAdapter adapter = new NodesAdapter(this);
        listView.setAdapter(adapter);

        if (mBrandList != null) {
            adapter.setData(mBrandList);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // NodesAdapter.getItem returns Object, so the row is cast back to NodeBrand.
                    Nodes.NodeBrand categoryItem = (Nodes.NodeBrand) adapter.getItem(position);

                    Intent intent = new EntityMasterDetailActivity.IntentBuilder(NodesActivity.this, EntityType.BRAND, categoryItem.getBrandId(), GaLocation.TV_ROOM).getIntent();
                    startActivity(intent);
                }
            });
        }
        Button showScheduleButton = (Button) findViewById(R.id.tvrooms_nodes_button_showschedule);

        // More than one brand switches the button to the full-schedule label; otherwise the
        // layout's own text stays.
        if (mBrandList != null && mBrandList.size() > 1)
            showScheduleButton.setText(R.string.tvrooms_nodes_showfullschedule);

        showScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowScheduleButtonClicked();
            }
        });
    }

    /**
     * Collects brand ids in list order, so two listed shows give a schedule request with two ids.
     */
    protected void onShowScheduleButtonClicked() {
        if (mBrandList == null)
            return;

        ArrayList<String> listStr = new ArrayList<String>(mBrandList.size());

        for (Nodes.NodeBrand node : mBrandList)
            listStr.add(node.getBrandId());

        showSchedule(listStr);
    }

    private void showSchedule(ArrayList<String> listStr) {
        ScheduleActivity.IntentBuilder builder = new ScheduleActivity.IntentBuilder(this,
                ScheduleActivity.ScheduleType.TV_ROOM, listStr);

        // The room name may be null here when the launching intent carried none.
        String activityTitle = mTitle;
        String activitySubTitle = getString(R.string.full_schedule);
        builder.setTitle(activityTitle).setSubtitle(activitySubTitle).startActivity();
    }
}
