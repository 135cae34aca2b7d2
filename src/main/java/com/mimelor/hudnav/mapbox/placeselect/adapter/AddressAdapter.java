/*
 * Shows a list of PoiItem entries in a RecyclerView, each row with a title, a joined address line
 * and a check box that is visible only on the one selected row. The selection is a single index
 * held in the adapter. A row click moves that index, rebinds the whole list and then reports the
 * index to the registered listener. Replacing the list resets the selection to the first row.
 */
package com.mimelor.hudnav.mapbox.placeselect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.mimelor.hudnav.R;
import com.mimelor.hudnav.mapbox.placeselect.utils.OnItemClickLisenter;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyHolder> {
    private Context mContext;// 上下文对象

    private List<PoiItem> mList;// 显示数据

    /**
     * Starting at 0 means the first row shows as checked as soon as data exists; no range check is
     * made, so an index outside the list just leaves every row unchecked.
     */
    private int selectPosition = 0;// 选中位置 默认为0

    private OnItemClickLisenter mOnItemClickLisenter;// 监听

    public AddressAdapter(Context context, List<PoiItem> list) {
        mContext = context;
        mList = list;
    }

    /**
     * A new list always resets the selection to the first row, then every row is rebound.
     */
    public void setList(List<PoiItem> list) {
        mList = list;
        selectPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * 设置选中位置
     */
    public void setSelectPosition(int position) {
        selectPosition = position;
        // A full rebind is used so both the previously selected row and the new one redraw with
        // the right check box state.
        notifyDataSetChanged();
    }

    /**
     * 获取选中位置
     */
    public int getSelectPositon() {
        return selectPosition;
    }

    public void setOnItemClickLisenter(OnItemClickLisenter lisenter) {
        mOnItemClickLisenter = lisenter;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.place_select_item_address_info, parent, false);
        return new MyHolder(v);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // The tag carries the position from the latest bind, so the click listener reads the row's
        // current position instead of capturing a stale one.
        holder.itemView.setTag(position);
        PoiItem poiItem = mList.get(position);
        if (position == selectPosition) {// 选中样式
            holder.mCheckBox.setChecked(true);
            holder.mCheckBox.setVisibility(View.VISIBLE);

        } else {// 未选中样式
            holder.mCheckBox.setChecked(false);
            // INVISIBLE rather than GONE keeps the check box's space, so rows do not shift when
            // the selection moves.
            holder.mCheckBox.setVisibility(View.INVISIBLE);
        }
        holder.mTvTitle.setText(poiItem.getTitle());
        // The four parts are joined with no separator, in the same order DataConversionUtils uses
        // to build an AMapLocation address.
        holder.mTvMessage.setText(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                // The selection is updated before the listener runs, so a listener calling
                // getSelectPositon already sees the clicked index.
                setSelectPosition(pos);
                if (null != mOnItemClickLisenter) {
                    mOnItemClickLisenter.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    static class MyHolder extends RecyclerView.ViewHolder {

        TextView mTvTitle;// 地址标题

        TextView mTvMessage;// 详细地址信息

        CheckBox mCheckBox;// 选中状态

        public MyHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvMessage = itemView.findViewById(R.id.tv_message);
            mCheckBox = itemView.findViewById(R.id.checkBox);
        }
    }

}
