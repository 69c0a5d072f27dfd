/*
 * Shows a list of ExpressCompanyBean entries, one name per row inflated from item_express_company,
 * and reports taps back to the owner. The list given to the constructor is kept by reference. A
 * tap on a row's name hands that row's adapter position to the callback set through
 * setClickCallBack.
 */
package com.garvebex.ask.tea.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordabex.customize.express.ExpressCompanyBean;
import com.garvebex.ask.tea.R;

import java.util.List;

/**
 * 快递公司选择的Adapter
 */
public class ExpressCompanyAdapter extends RecyclerView.Adapter<ExpressCompanyAdapter.ViewHolder> {

    Context mContext;
    List<ExpressCompanyBean> datas;

    /**
     * Stays null until setClickCallBack is called; the null check in the listener drops taps made
     * before then.
     */
    ItemClickCallBack clickCallBack;

    public ExpressCompanyAdapter(Context mContext, List<ExpressCompanyBean> datas){
        this.mContext=mContext;
        this.datas=datas;
    }

    public void setClickCallBack(ItemClickCallBack callBack){
        this.clickCallBack=callBack;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_express_company,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_companyName.setText(datas.get(position).getName());
        // The listener sits on the name text view rather than on itemView.
        holder.tv_companyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCallBack!=null){
                    clickCallBack.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return datas !=null?datas.size():0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_companyName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_companyName=itemView.findViewById(R.id.tv_companyName);
        }
    }

    public interface ItemClickCallBack{
        void onItemClick(int position);
    }
}
