/*
 * Shows one row per week section with its item count, and is used as the side pane in two-pane
 * layouts. setSections turns the sections into day entries for MyTvWeekMasterAdapter. A click
 * forwards the row position to the Contract, and the host highlights the visible day through
 * selectSection. decreaseSectionCount and getViewForSection let the host animate and update the
 * row of a section by its id.
 */
package com.beldetro.android.caa.home.mytv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.mytv.adapter.MyTvWeekMasterAdapter;
import com.beldetro.android.caa.home.mytv.json.MyTvWeekData;
import com.beldetro.android.caa.ui.shared.AdapterViewUtils;
import com.beldetro.android.caa.ui.shared.ZeeContractFragment;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class MyTvWeekMasterFragment extends ZeeContractFragment<MyTvWeekMasterFragment.Contract>
        implements MyTvWeekSectionHost, AdapterView.OnItemClickListener {

    private MyTvWeekMasterAdapter mAdapter;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.master_list_view, container, false);

        mAdapter = new MyTvWeekMasterAdapter(mActivity);

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        // Single-choice mode lets selectSection keep exactly one day highlighted.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void setSections(List<MyTvWeekData.MyTvWeekSection> sections) {
        List<MyTvWeekMasterAdapter.MyTvWeekDay> days = Lists.newArrayList();
        // The label of the first section is always the "today" string, whatever its name. For
        // example, three sections give "Today", then the names of sections two and three. The
        // count is the number of items in the section when setSections is called.
        for (int i = 0, len = sections.size(); i < len; i++) {
            MyTvWeekData.MyTvWeekSection section = sections.get(i);
            String name = i == 0 ? getString(R.string.today) : section.getName(true);
            int itemCount = section.getItems().size();
            MyTvWeekMasterAdapter.MyTvWeekDay day =
                    new MyTvWeekMasterAdapter.MyTvWeekDay(section.getId(), name, itemCount);
            days.add(day);
        }
        mAdapter.setData(days);
    }

    @Override
    public void selectSection(int index) {
        // Checking a row in single-choice mode unchecks the row that was checked before.
        mListView.setItemChecked(index, true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position is passed on as a day index, which relies on rows being in the same
        // order as the sections.
        getContract().onWeekDaySelected(position);
    }

    @Override
    protected Class<Contract> getContractClass() {
        // Lets the base class look up the Contract, which getContract returns.
        return Contract.class;
    }

    void decreaseSectionCount(String sectionId) {
        mAdapter.decreaseSectionCount(sectionId);
    }

    /**
     * Finds the adapter position for the section id, then the view at that position only if that
     * row is currently on screen.
     */
    View getViewForSection(String sectionId) {
        int index = mAdapter.getPositionForSection(sectionId);
        return AdapterViewUtils.getVisibleViewForPosition(mListView, index);
    }

    public interface Contract {
        void onWeekDaySelected(int position);
    }
}
