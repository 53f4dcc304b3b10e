/*
 * Draws each feed comment as one line: the commenter's nickname in a colored font tag, a colon,
 * then the comment text, rendered through Html.fromHtml.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import cn.dornedex.btwbc.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.baseokhttp.util.JsonMap;

public class FindCommentAdapter extends BaseQuickAdapter<JsonMap, BaseViewHolder> {
    private Context mContext;

    public FindCommentAdapter(Context mContext) {
        super(R.layout.item_findcomment);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonMap item) {
        TextView txtComment = helper.getView(R.id.tv_info);
        // Both values are HTML-escaped before they are embedded, so a "<" in a nickname shows as
        // text and does not start a tag. String.valueOf turns a null value into the text "null".
        txtComment.setText(Html.fromHtml("<font color='#69779D'>" + TextUtils.htmlEncode(String.valueOf(item.getJsonMap("user_info").getString("nickname"))) +
                "</font>" + ":" + TextUtils.htmlEncode(String.valueOf(item.getString("moments")))));

    }
}
