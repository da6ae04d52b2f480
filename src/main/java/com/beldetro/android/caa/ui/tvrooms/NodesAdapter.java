/*
 * Holds its own copy of a room's brand list and binds each row's image and name. setData replaces
 * the copy and refreshes the list; getView reuses rows through a holder kept in the view tag, so
 * the view lookups run once per inflated row.
 */
package com.beldetro.android.caa.ui.tvrooms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.tvrooms.models.data.Nodes;
import com.beldetro.android.caa.ui.shared.TextViewMultilineEllipse;

import images.ZeeNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class NodesAdapter extends BaseAdapter {

    private final List<Nodes.NodeBrand> mBrands;
    private final Context mContext;

    /**
     * Starts with an empty list, so the view shows no rows until setData is called.
     */
    public NodesAdapter(Context _context) {
        mContext = _context;
        mBrands = new ArrayList<Nodes.NodeBrand>();
    }

    public void setData(List<Nodes.NodeBrand> brands) {
        mBrands.clear();
        mBrands.addAll(brands);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBrands.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns Object, so callers such as NodesActivity cast the result back to NodeBrand.
        return mBrands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than brand identity.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Nodes.NodeBrand node = mBrands.get(position);
        NodeViewHolder nodeViewHolder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout attributes on the row's root are not resolved
            // against the list.
            view = inflater.inflate(R.layout.tvrooms_nodes_list_item, null);
            nodeViewHolder = new NodeViewHolder(view);
            view.setTag(nodeViewHolder);
        } else {
            nodeViewHolder = (NodeViewHolder) view.getTag();
        }

        nodeViewHolder.setNode(node);
        return view;
    }

    private static class NodeViewHolder {
        private ZeeNetworkImageView mImage;
        private TextViewMultilineEllipse mName;

        public NodeViewHolder(View view) {
            mImage = (ZeeNetworkImageView) view.findViewById(R.id.tvrooms_room_nodes_listitem_image);
            mName = (TextViewMultilineEllipse) view.findViewById(R.id.tvrooms_room_nodes_listitem_name);
        }

        public void setNode(Nodes.NodeBrand node) {
            // The image comes from the brand's template URL and the text from its name.
            mImage.setImageUrl(node.getBrandImageTemplate());
            mName.setText(node.getBrandName());
        }
    }
}
