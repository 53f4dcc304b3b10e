package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.utils.GlideUtil;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.baseokhttp.util.JsonMap;

/**
 * Binds one friend row. The keys "c" and "b" supply the avatar and the displayed name.
 */
public class FriendsAdapter extends BaseQuickAdapter<JsonMap, BaseViewHolder> {
    private Context mContext;

    public FriendsAdapter(Context mContext) {
        super(R.layout.item_friends);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonMap item) {
        if (TextUtils.isEmpty(item.getString("c"))) {
            // An empty avatar sets the placeholder as the background and clears the image, so a
            // recycled view keeps no image loaded for an earlier row.
            helper.getView(R.id.riv_portrait).setBackgroundResource(R.mipmap.img_mine_head);
            Glide.with(mContext).clear((ImageView) helper.getView(R.id.riv_portrait));
        } else {
            GlideUtil.loadImage(item.getString("c"), R.mipmap.img_mine_head, (ImageView) helper.getView(R.id.riv_portrait));
        }

        helper.setText(R.id.tv_name, item.getString("b"));
    }
}
