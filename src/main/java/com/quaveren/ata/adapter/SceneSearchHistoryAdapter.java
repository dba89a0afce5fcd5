/*
 * Shows search history as a header row followed by at most three entries from a LinkedList.
 * Position 0 is the header, so every entry sits one position later than its index in the list.
 * Tapping an entry passes its text to the registered listener. Its delete button removes that
 * entry from the shared list and redraws all rows.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaveren.ata.R;

import java.util.LinkedList;

public class SceneSearchHistoryAdapter extends RecyclerView.Adapter {

    private LinkedList<String> data;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public SceneSearchHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View header = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.header_search_scene, parent, false);
            // RecyclerView.ViewHolder is abstract, so the header uses an empty anonymous subclass;
            // it needs no binding.
            holder = new RecyclerView.ViewHolder(header) {
            };
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_search_history, parent, false);
            holder = new MyHolder(root);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header at position 0 has nothing to bind; every other row reads entry position - 1.
        if (position != 0) {
            MyHolder myHolder = (MyHolder) holder;
            myHolder.tvHistory.setText(data.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // Null or empty history gives no rows, not even the header. One to three entries give
        // entries plus one, and more than three is capped at four, e.g. five entries show the
        // header and the first three.
        int count = 0;
        if (data != null) {
            if (data.size() > 3) {
                count = 4;
            } else {
                if (data.size() != 0) {
                    count = data.size() + 1;
                }
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void setData(LinkedList<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(String item) {
        // Newest searches go to the front, so they fill the visible rows first; setData must have
        // supplied a list before this is called.
        data.addFirst(item);
        notifyDataSetChanged();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private final TextView tvHistory;

        public MyHolder(View itemView) {
            super(itemView);
            tvHistory = itemView.findViewById(R.id.tv_history);
            itemView.findViewById(R.id.btn_del_history).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Subtracts one for the header; the whole list is redrawn because the removal
                    // also shifts which entries fall inside the three shown.
                    data.remove(position - 1);
                    notifyDataSetChanged();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(data.get(getAdapterPosition() - 1));
                    }
                }
            });
        }


    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(String history);
    }
}
