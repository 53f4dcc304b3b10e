/*
 * Binds the user's own items to item_mine rows: a name, a formatted timestamp and a picture, with
 * a placeholder when no picture is set.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.utils.DateUtil;
import cn.dornedex.btwbc.utils.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.baseokhttp.util.JsonMap;

public class MineAdapter extends BaseQuickAdapter<JsonMap, BaseViewHolder> {

    private Context mContext;

    public MineAdapter(Context mContext) {
        super(R.layout.item_mine);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonMap item) {
        helper.setText(R.id.tv_info, item.getString("name"));
        // updated_at is used when present, and created_at only when updated_at is empty. Both go
        // through DateUtil with the same pattern.
        if (TextUtils.isEmpty(item.getString("updated_at"))) {
            helper.setText(R.id.tv_time, DateUtil.getTimestamp2CustomType(item.getString("created_at"), "yyyy-MM-dd HH:mm:ss"));
        } else {
            helper.setText(R.id.tv_time, DateUtil.getTimestamp2CustomType(item.getString("updated_at"), "yyyy-MM-dd HH:mm:ss"));
        }
        ImageView imageView = helper.getView(R.id.iv_banner);
        // An empty pic shows icon_nothing directly. Any other value is loaded as given, with no
        // base URL added, and icon_nothing is the placeholder.
        if (TextUtils.isEmpty(item.getString("pic"))) {
            imageView.setImageResource(R.mipmap.icon_nothing);
        }else {
            GlideUtil.loadImage(item.getString("pic"), R.mipmap.icon_nothing, imageView);
        }
    }

}
