/*
 * Lists address-book contacts, each with an invite button. A contact already invited gets a
 * disabled button labelled as invited; the others get a click listener that passes the bound
 * position and the button to OnItemClickListener.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.AddressBookBean;

import java.util.List;

public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.ViewHolder> {
    private Context mContext;
    private List<AddressBookBean> data;
    private OnItemClickListener listener;

    public AddressBookAdapter(Context context, List<AddressBookBean> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_book, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final AddressBookBean addressBookBean = data.get(position);
        viewHolder.contactsName.setText(addressBookBean.getName());
        // A disabled button ignores taps, so an invited row reused from a recycled holder needs no
        // reset of an old listener.
        viewHolder.addContacts.setEnabled(!addressBookBean.isInvited());
        viewHolder.addContacts.setText(addressBookBean.isInvited() ? R.string.contacts_invited : R.string.contacts_invite);
        if (!addressBookBean.isInvited()) {
            // The listener is set only for contacts not yet invited, and the button itself is
            // passed so the receiver can change it.
            viewHolder.addContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The bound position: getAdapterPosition would count the wrapper's search header.
                        listener.onItemClickListener(position, viewHolder.addContacts);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return data == null ? 0 : data.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView contactsName;
        private final Button addContacts;

        public ViewHolder(View itemView) {
            super(itemView);
            contactsName = (TextView) itemView.findViewById(R.id.tv_contacts_name);
            addContacts = (Button) itemView.findViewById(R.id.btn_add_contacts);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClickListener(int position,View view);
    }
}
