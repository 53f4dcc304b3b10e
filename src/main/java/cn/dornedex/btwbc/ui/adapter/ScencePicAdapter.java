/*
 * Shows a grid of scene pictures from a list of ScencePicBean, with an optional footer view
 * appended after the last picture. Entries with a URL show the loaded image and a delete icon.
 * Entries without one show a plus placeholder and no delete icon. Deleting removes the entry from
 * the shared list, redraws everything and reports the removed position through ReturnNum. Tapping
 * any cell forwards to the item-click listener.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.bean.ScencePicBean;
import cn.dornedex.btwbc.utils.GlideUtil;

import java.util.List;

public class ScencePicAdapter extends RecyclerView.Adapter<ScencePicAdapter.AddPirHolder> {
    /**
     * View-type codes returned by getItemViewType: positions inside the list are NORMAL, the slot
     * past its end is FOOT.
     */
    public final static int NORMAL = 2;
    public final static int FOOT = 3;
    private List<ScencePicBean> list;
    private Context context;
    private int mType;
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener = null;
    private ReturnNum mReturnNum;
    private View footView;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public void  setOnItemClickListener(OnRecyclerViewItemClickListener listener){
        this.mOnRecyclerViewItemClickListener = listener ;
    }

    /**
     * The list is kept by reference, so removals made here also change the caller's list.
     */
    public ScencePicAdapter(Context context, List<ScencePicBean> list, int type, ReturnNum mReturnNum) {
        this.list = list;
        this.context = context;
        this.mType = type;
        this.mReturnNum = mReturnNum;

    }

    @Override
    public AddPirHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder wraps the view given to addFootView rather than inflating a layout.
        if (viewType == FOOT) {
            return new AddPirHolder(footView);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.activity_scene_pic_item, null);
        AddPirHolder holder = new AddPirHolder(view);
        return holder;
    }
    /**
     * Must be set before the adapter is laid out, because both getItemCount and onCreateViewHolder
     * read it.
     */
    public void addFootView(View footView){
        this.footView = footView;
    }
    public int getFootViewCount(){

        return footView==null? 0:1;
    }

    @Override
    public void onBindViewHolder(AddPirHolder holder, int position) {
        if(getItemViewType(position) == FOOT){
            return;
        }
        // A null URL is treated as the empty "add picture" slot.
        if (list.get(position).getUrl() != null) {
            GlideUtil.loadImage(list.get(position).getUrl(), R.mipmap.bga_pp_ic_holder_light, holder.vImgPic);
            holder.vImgPic.setScaleType(ImageView.ScaleType.FIT_XY);
            // Clears any plus background left by a recycled holder that last showed an empty slot.
            holder.vImgPic.setBackgroundResource(0);
            holder.vImgDel.setVisibility(View.VISIBLE);
        } else {
            holder.vImgPic.setImageDrawable(null);
            holder.vImgPic.setBackgroundResource(R.mipmap.bga_pp_ic_plus);
            holder.vImgDel.setVisibility(View.GONE);
        }

        holder.vImgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. After removal, notifyDataSetChanged
                // rebinds every cell so each listener gets a fresh index.
                if (!TextUtils.isEmpty(list.get(position).getUrl())) {
                    list.remove(position);
                    notifyDataSetChanged();
                    mReturnNum.countPicNum(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size()+getFootViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With one footer and three list items, getItemCount is 4 and position 3 returns FOOT.
        if(position >= list.size()){
            return FOOT;
        }
        return NORMAL;
    }

    public class AddPirHolder extends RecyclerView.ViewHolder {
        public ImageView vImgPic;
        public ImageView vImgDel;

        public AddPirHolder(View itemView) {

            super(itemView);
            // Reports the clicked position plus one, e.g. a tap on the first cell reports 1.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnRecyclerViewItemClickListener.onItemClick(v, getPosition()+1); }
            });
            // The footer has no image views, so vImgPic and vImgDel stay null for its holder.
            if(itemView==footView){
                return;
            }

            vImgPic = itemView.findViewById(R.id.image_show);
            vImgDel = itemView.findViewById(R.id.image_del);
        }
    }
    public interface ReturnNum {
        void countPicNum(int pos);
    }
}
