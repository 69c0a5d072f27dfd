/*
 * Shows PublishInfo entries as cards with the shop trademark, name, address, goods type, place,
 * description, price and an amount in grams. Each card also holds a nested three-column grid of up
 * to three pictures. Every bind builds a fresh TeaImageAdapter for that nested RecyclerView, so
 * the grid always matches the entry being shown. Five separate taps are reported through
 * ItemClickCallBack with the entry's position: the trademark image goes to showShop, the more icon
 * to moreClick, the add and try labels to onAddClick and onTryClick, and the row itself to
 * onItemClick. Nothing is reported while no callback is set.
 */
package com.garvebex.ask.tea.adapter.tea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.dordabex.customize.NoTouchRecyclerView;
import com.dordabex.customize.image.CircleImageView;
import com.dordabex.network.entity.PublishInfo;
import com.garvebex.ask.tea.R;

import java.util.List;

public class TeaFreeAdapter extends RecyclerView.Adapter<TeaFreeAdapter.ViewHolder> {

    Context mContext;
    List<PublishInfo> datas;

    public TeaFreeAdapter(Context mContext, List<PublishInfo> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    ItemClickCallBack clickCallBack;

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_tea_free, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final PublishInfo info = datas.get(position);

        // override has Glide decode the trademark at 200 × 200 px instead of sizing it to the
        // view.
        Glide
                .with(mContext)
                .load(info.getTrademark())
                .placeholder(R.mipmap.preload)
                .error(R.mipmap.preload)
                .override(200, 200)
                .into(holder.civ_head);

        holder.tv_name.setText(info.getShopName());
        holder.tv_addr.setText(info.getAddr());
        holder.tv_goodsTypeName.setText(info.getGoodsTypeName());
        holder.tv_place.setText(info.getPlace());

        // A new layout manager is set each time the row is bound; with three vertical columns,
        // three pictures fit on one line.
        holder.rv_pic.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        // show at most the first three pictures
        TeaImageAdapter teaPhotoAdapter;
        // With five pictures, subList(0, 3) keeps indexes 0, 1 and 2; with two, the whole list is
        // passed. subList returns a view of the entry's own list, not a copy.
        if (info.getPics().size() >= 3) {
            teaPhotoAdapter = new TeaImageAdapter(mContext, info.getPics().subList(0, 3));
        } else {
            teaPhotoAdapter = new TeaImageAdapter(mContext, info.getPics());
        }

        // Setting a new adapter replaces whatever pictures this recycled row showed for an earlier
        // entry.
        holder.rv_pic.setAdapter(teaPhotoAdapter);

        holder.tv_content.setText(info.getDescr());

        holder.tv_money.setText(info.getPrice());

        // The count is joined with "g", so a count of 50 shows as "50g".
        holder.tv_count.setText(info.getCount()+"g");

        // The trademark image handles its own taps, so a tap there goes to showShop and not to the
        // row listener below.
        holder.civ_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.showShop(position);
                }
            }
        });

        holder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.moreClick(position);
                }
            }
        });

        // The add and try labels also take their own taps, so each reaches only its own callback
        // method.
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onAddClick(position);
                }
            }
        });

        holder.tv_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onTryClick(position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cards are drawn.
        return null != datas ? datas.size() : 0;
    }

    public interface ItemClickCallBack {
        void onItemClick(int position);

        void showShop(int pos);

        void onAddClick(int position);

        void moreClick(int position);

        void onTryClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_more;
        public CircleImageView civ_head;
        public TextView tv_name;
        public TextView tv_addr;
        public TextView tv_money;
        public TextView tv_count;
        public TextView tv_content;
        public NoTouchRecyclerView rv_pic;
        public LinearLayout ll_goodsTypeName;
        public TextView tv_goodsTypeName;
        public LinearLayout ll_place;
        public TextView tv_place;
        public TextView tv_add;
        public TextView tv_try;



        /**
         * Finds every view once per holder, so each bind only sets contents, the nested adapter
         * and the listeners.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            iv_more = itemView.findViewById(R.id.iv_more);
            civ_head = itemView.findViewById(R.id.civ_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_addr = itemView.findViewById(R.id.tv_addr);


            rv_pic = itemView.findViewById(R.id.rv_pic);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_money = itemView.findViewById(R.id.tv_money);
            tv_count = itemView.findViewById(R.id.tv_count);

            ll_goodsTypeName = itemView.findViewById(R.id.ll_goodsTypeName);
            tv_goodsTypeName = itemView.findViewById(R.id.tv_goodsTypeName);

            ll_place = itemView.findViewById(R.id.ll_place);
            tv_place = itemView.findViewById(R.id.tv_place);

            tv_add = itemView.findViewById(R.id.tv_add);
            tv_try = itemView.findViewById(R.id.tv_try);

        }
    }
}
