/*
 * Shows the saved shipping addresses in a RecyclerView, one row per AddressInfo, and reports taps
 * through an optional callback. The adapter keeps the list it was given and reads it at bind time,
 * so changes to that list appear only after a notify call. Each bind sets four listeners that pass
 * the row's position to the callback: the row itself, edit, delete and set-default.
 */
package com.garvebex.ask.tea.adapter.my.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.network.entity.AddressInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * 收货地址列表的Adapter
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    Context mContext;
    /**
     * The list is kept as given, not copied. A null list shows no rows through getItemCount.
     */
    List<AddressInfo> datas;

    /**
     * Optional. While it is null, taps on a row or its buttons do nothing.
     */
    ItemClickCallBack clickCallBack;

    public AddressAdapter(Context mContext, List<AddressInfo> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    public void setClickCallBack(ItemClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are built for it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // RecyclerView calls this only for positions below getItemCount, so the list holds this
        // index.
        AddressInfo info = datas.get(position);
        holder.tv_name.setText(info.getContactName());
        holder.tv_phone.setText(info.getContactPhone());
        // Region and detail joined with a space, as the order screen shows them.
        holder.tv_address.setText(info.getContactAddr() + " " + info.getContactAddrDetail());

        // The default flag is the string "1". Set on every bind, because holders are reused.
        if ("1".equals(info.getIsDefault())) {
            holder.tv_default.setVisibility(View.VISIBLE);
        } else {
            holder.tv_default.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so each one holds the position from its own bind.
        // A notify call that rebinds the rows refreshes those positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read at click time, not at bind time, so one set after the rows
                // are shown still takes effect, and a null one makes the tap do nothing.
                if (clickCallBack != null) {
                    clickCallBack.onItemClick(position);
                }
            }
        });
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    clickCallBack.editClick(position);
                }
            }
        });
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    clickCallBack.delClick(position);
                }
            }
        });
        holder.tv_setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallBack != null) {
                    // Only the request is passed on. The default badge changes when the list's
                    // isDefault values are updated and the row is bound again.
                    clickCallBack.setDefault(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    /**
     * Holds a row's views, looked up once when the holder is created so that binds do not search
     * the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_phone, tv_address, tv_default;
        TextView tv_setDefault, tv_edit, tv_del;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_default = itemView.findViewById(R.id.tv_default);
            tv_setDefault = itemView.findViewById(R.id.tv_setDefault);
            tv_edit = itemView.findViewById(R.id.tv_edit);
            tv_del = itemView.findViewById(R.id.tv_del);
        }
    }

    /**
     * Each callback gets the adapter position; the caller looks the address up in its own list.
     */
    public interface ItemClickCallBack {
        void onItemClick(int position);

        void editClick(int position);

        void delClick(int position);

        void setDefault(int position);
    }
}
