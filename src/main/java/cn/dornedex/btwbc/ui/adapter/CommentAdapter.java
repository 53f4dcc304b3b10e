/*
 * Binds each comment JsonMap to an item_comment row: avatar, nickname, comment text, a relative
 * update time and a nested list of replies drawn by CommentSecondaryAdapter. The reply icon
 * reports the row's position to an optional listener, which is read when the tap happens, so
 * setOnViewClickListener can be called before or after binding.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.utils.DateUtil;
import cn.dornedex.btwbc.utils.GlideUtil;
import cn.dornedex.btwbc.widget.MyLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.baseokhttp.util.JsonMap;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentAdapter extends BaseQuickAdapter<JsonMap, BaseViewHolder> {

    private Context mContext;
    private OnViewClickListener listener;

    public CommentAdapter(Context mContext) {
        super(R.layout.item_comment);
        this.mContext = mContext;
    }

    @Override
    protected void convert(final BaseViewHolder helper, JsonMap item) {
        RoundedImageView roundedImageView = helper.getView(R.id.riv_portrait);
        // An empty avatar shows the placeholder directly; otherwise GlideUtil loads the URL with
        // the same placeholder.
        if (TextUtils.isEmpty(item.getString("avatar"))) {
            roundedImageView.setImageResource(R.mipmap.img_mine_head);
        } else {
            GlideUtil.loadImage(item.getString("avatar"), R.mipmap.img_mine_head, roundedImageView);
        }

        // An empty nickname falls back to a fixed label.
        if (TextUtils.isEmpty(item.getString("nickname"))) {
            helper.setText(R.id.tv_name, "匿名");
        } else {
            helper.setText(R.id.tv_name, item.getString("nickname"));
        }

        helper.setText(R.id.tv_info, item.getString("comment"));
        if (!TextUtils.isEmpty(item.getString("updated_at"))) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // updated_at holds seconds since the epoch; text that is not a number makes parseInt
            // throw NumberFormatException out of convert.
            int unixTime = Integer.parseInt(item.getString("updated_at"));
            Date date = new Date();
            try {
                // The multiply is done in long because seconds times 1000 overflows int, e.g.
                // 1,600,000,000 × 1000. Formatting and then parsing with a minute pattern drops
                // the seconds, so 12:34:56 becomes 12:34:00. If parse fails, date keeps the
                // current time set just above.
                date = sdf.parse(sdf.format(new Date(unixTime * (long) 1000)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            helper.setText(R.id.tv_time, DateUtil.getStandardDate(date.getTime()));
        }

        // The position is read when the tap happens, not at bind time, so it stays right after
        // rows are inserted or removed.
        helper.getView(R.id.iv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onComment(helper.getLayoutPosition());
                }
            }
        });

        // When "com_info" is null or empty, the nested list is hidden, so a recycled view shows
        // no replies from an earlier row.
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        if (null != item.getList("com_info") && item.getList("com_info").size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // A new layout manager and a new adapter are created on every bind.
            MyLayoutManager linearLayoutManager = new MyLayoutManager(mContext, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            CommentSecondaryAdapter commentSecondaryAdapter = new CommentSecondaryAdapter(mContext);
            recyclerView.setAdapter(commentSecondaryAdapter);
            commentSecondaryAdapter.setNewData(item.getList("com_info"));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the host react to a tap on a comment's reply icon; the argument is the row's layout
     * position.
     */
    public interface OnViewClickListener {
        void onComment(int position);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }
}
