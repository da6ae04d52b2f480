package com.beldetro.android.caa.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of pieces in the order they were added: adapters, whose rows keep their own
 * views, items and view types, and single views (e.g. section headers), which are not
 * clickable. A change in any piece adapter is passed on as a change of the whole.
 */
public class MergeAdapter extends BaseAdapter {

    /** A piece: either an adapter or a single view. */
    private static class Piece {
        final ListAdapter adapter;
        final View view;
        final int viewTypeOffset;

        Piece(ListAdapter adapter, View view, int viewTypeOffset) {
            this.adapter = adapter;
            this.view = view;
            this.viewTypeOffset = viewTypeOffset;
        }

        int getCount() {
            return adapter != null ? adapter.getCount() : 1;
        }

        int getViewTypeCount() {
            return adapter != null ? adapter.getViewTypeCount() : 1;
        }
    }

    private final List<Piece> mPieces = new ArrayList<Piece>();
    private int mViewTypeCount;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /** Adds the adapter's rows after the pieces added so far. Add pieces before the list gets this adapter. */
    public void addAdapter(ListAdapter adapter) {
        Piece piece = new Piece(adapter, null, mViewTypeCount);
        mPieces.add(piece);
        mViewTypeCount += piece.getViewTypeCount();
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    /** Adds one row showing the view; the row can't be clicked. */
    public void addView(View view) {
        Piece piece = new Piece(null, view, mViewTypeCount);
        mPieces.add(piece);
        mViewTypeCount += 1;
        notifyDataSetChanged();
    }

    /** The piece holding the position; positionOut[0] becomes the position inside that piece. */
    private Piece pieceAt(int position, int[] positionOut) {
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                positionOut[0] = position;
                return piece;
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("No row at position " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] inner = new int[1];
        Piece piece = pieceAt(position, inner);
        return piece.adapter != null ? piece.adapter.getItem(inner[0]) : piece.view;
    }

    @Override
    public long getItemId(int position) {
        int[] inner = new int[1];
        Piece piece = pieceAt(position, inner);
        return piece.adapter != null ? piece.adapter.getItemId(inner[0]) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, mViewTypeCount);
    }

    @Override
    public int getItemViewType(int position) {
        int[] inner = new int[1];
        Piece piece = pieceAt(position, inner);
        if (piece.adapter == null) {
            return piece.viewTypeOffset;
        }
        int type = piece.adapter.getItemViewType(inner[0]);
        return type < 0 ? type : piece.viewTypeOffset + type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] inner = new int[1];
        Piece piece = pieceAt(position, inner);
        return piece.adapter != null ? piece.adapter.getView(inner[0], convertView, parent) : piece.view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] inner = new int[1];
        Piece piece = pieceAt(position, inner);
        return piece.adapter != null && piece.adapter.isEnabled(inner[0]);
    }
}
