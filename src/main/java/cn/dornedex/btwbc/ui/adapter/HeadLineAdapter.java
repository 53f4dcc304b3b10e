/*
 * Binds headline rows: title, category text, read and share counts behind fixed labels, and a
 * banner image taken from thumb2.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.utils.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.baseokhttp.util.JsonMap;

public class HeadLineAdapter extends BaseQuickAdapter<JsonMap, BaseViewHolder> {

    private Context mContext;

    public HeadLineAdapter(Context mContext) {
        super(R.layout.item_headline);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonMap item) {
        helper.setText(R.id.tv_title, item.getString("title"));
        helper.setText(R.id.tv_type, item.getString("tit"));
        // The counts are appended as received, with no number formatting.
        helper.setText(R.id.tv_read, "阅读:" + item.getString("click"));
        helper.setText(R.id.tv_share, "转发:" + item.getString("share"));
        ImageView imageView = helper.getView(R.id.iv_banner);
        // A thumb2 that contains "http" is loaded as is; anything else gets the attachment base
        // URL put in front. img_load_error is the placeholder in both cases.
        if (item.getString("thumb2").indexOf("http") != -1)
            GlideUtil.loadImage(item.getString("thumb2"), R.mipmap.img_load_error, imageView);
        else
            GlideUtil.loadImage("http://media.example/attachment/" + item.getString("thumb2"), R.mipmap.img_load_error, imageView);

    }
}
