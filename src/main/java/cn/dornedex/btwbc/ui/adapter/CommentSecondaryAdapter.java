/*
 * Binds each reply JsonMap to an item_comment_secondary row as a nickname, or a fixed fallback
 * label when it is empty, followed by the reply text.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import cn.dornedex.btwbc.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.baseokhttp.util.JsonMap;

public class CommentSecondaryAdapter extends BaseQuickAdapter<JsonMap, BaseViewHolder> {
    private Context mContext;

    public CommentSecondaryAdapter(Context mContext) {
        super(R.layout.item_comment_secondary);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonMap item) {

        if (TextUtils.isEmpty(item.getString("nickname"))) {
            helper.setText(R.id.tv_name, "匿名");
        } else {
            helper.setText(R.id.tv_name, item.getString("nickname"));
        }
        // The " : " prefix separates the reply text from the name shown in tv_name.
        helper.setText(R.id.tv_info, " : "+item.getString("comment"));
    }
}
