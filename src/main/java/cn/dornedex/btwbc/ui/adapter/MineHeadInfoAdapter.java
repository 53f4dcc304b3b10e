/*
 * Binds the user's own headline articles to item_mine_headline rows: name, read and share counts,
 * a banner picture and the btname from the item's nested user_info. Each row has two buttons.
 * tv_status calls onread and tv_edit calls onedit on an optional listener, passing the layout
 * position at the moment of the tap.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.utils.GlideUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.baseokhttp.util.JsonMap;

public class MineHeadInfoAdapter extends BaseQuickAdapter<JsonMap, BaseViewHolder> {
    private Context mContext;
    /**
     * May stay null; each click handler checks it before calling.
     */
    private OnViewClickListener listener;

    public MineHeadInfoAdapter(Context mContext) {
        super(R.layout.item_mine_headline);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonMap item) {
        helper.setText(R.id.tv_title, item.getString("name"));
        helper.setText(R.id.tv_read, "阅读:" + item.getString("click"));
        helper.setText(R.id.tv_share, "转发:" + item.getString("share"));
        ImageView imageView = helper.getView(R.id.iv_banner);
        // Each row needs a user_info object, because its btname fills tv_type.
        JsonMap userInfo = item.getJsonMap("user_info");
        // A pic that contains "http" is loaded as is; anything else is treated as a path under the
        // attachment base URL. img_load_error is the placeholder in both cases.
        if (item.getString("pic").indexOf("http") != -1)
            GlideUtil.loadImage(item.getString("pic"), R.mipmap.img_load_error, imageView);
        else
            GlideUtil.loadImage("http://media.example/attachment/" + item.getString("pic"), R.mipmap.img_load_error, imageView);
        helper.setText(R.id.tv_type, userInfo.getString("btname"));
        // tv_status maps to onread and tv_edit maps to onedit, so swapping the view ids would swap
        // the callbacks.
        helper.getView(R.id.tv_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onread(helper.getLayoutPosition());
                }
            }
        });
        helper.getView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onedit(helper.getLayoutPosition());
                }
            }
        });
    }


    /**
     * Callbacks for the edit and status buttons of a row.
     */
    public interface OnViewClickListener {
        void onedit(int position);

        void onread(int position);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }
}
