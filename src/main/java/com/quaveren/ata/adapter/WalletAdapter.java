/*
 * Fills a ListView with wallet records, reusing row views through a holder kept in each view's
 * tag. Each row shows an icon picked from the record's wallet_icon key, the amount coloured by
 * whether it is income, the title, and the creation time formatted by ATTimeUtils. setData
 * replaces the list and refreshes the view.
 */
package com.quaveren.ata.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaveren.ata.R;
import com.quaveren.ata.module.bean.RedWalletRecordBean;
import com.quaveren.ata.utils.ATTimeUtils;
import com.quaveren.ata.widget.ATCircleImageView;

import java.util.List;

/**
 * 钱包
 */

public class WalletAdapter extends BaseAdapter {

    private Context mContext;
    private List<RedWalletRecordBean.DataBean.ListBean> listBeans;



    public WalletAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<RedWalletRecordBean.DataBean.ListBean> listBeans) {
        this.listBeans = listBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows before setData, so the list shows empty instead of reading a missing list.
        return listBeans == null ? 0 : listBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return listBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wallet, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RedWalletRecordBean.DataBean.ListBean listBean = listBeans.get(position);
        // Three known keys map to their own icons; any other key gets the refund icon.
        switch (listBean.getWallet_icon()) {
            case "wallet_icon1":
                holder.atcWalletIcon.setImageResource(R.drawable.xfhsr_icon);
                break;

            case "wallet_icon2":
                holder.atcWalletIcon.setImageResource(R.drawable.scenehb_icon);
                break;

            case "wallet_icon3":
                holder.atcWalletIcon.setImageResource(R.drawable.scenehbpayment_icon);
                break;
            default:
                holder.atcWalletIcon.setImageResource(R.drawable.scenehbrefund_icon);
                break;
        }
        holder.tvBalancePayments.setText(listBean.getAmount());
        // An income of 0 uses the normal text colour; any other value uses the orange wallet
        // colour.
        if (listBean.getIncome() == 0) {
            holder.tvBalancePayments.setTextColor(mContext.getResources().getColor(R.color.text_color));
        } else {
            holder.tvBalancePayments.setTextColor(mContext.getResources().getColor(R.color.wallet_orange));
        }
        holder.tvRedPacketName.setText(listBean.getTitle());
        // The created value goes to ATTimeUtils together with the context, and the formatted text
        // fills the time field.
        String time = ATTimeUtils.millisecond2Data(listBean.getCreated(), mContext);
        holder.tvWalletTime.setText(time);
        return convertView;
    }

    /**
     * Caches the four row views, looked up once per inflated row.
     */
    class ViewHolder {

        private final ATCircleImageView atcWalletIcon;
        private final TextView tvRedPacketName;
        private final TextView tvWalletTime;
        private final TextView tvBalancePayments;

        public ViewHolder(View rootView) {
            atcWalletIcon = (ATCircleImageView) rootView.findViewById(R.id.atc_wallet_icon);
            tvRedPacketName = (TextView) rootView.findViewById(R.id.tv_redPacket_name);
            tvWalletTime = (TextView) rootView.findViewById(R.id.tv_wallet_time);
            tvBalancePayments = (TextView) rootView.findViewById(R.id.tv_balance_payments);
        }
    }
}
