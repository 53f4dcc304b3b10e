/*
 * Binds feed posts to item_find rows. Each row shows the author from a nested user_info object, up
 * to ten image fields laid out in a NineGridView, the post text, a relative publish time and a
 * nested comment list drawn by FindCommentAdapter. Tapping an image opens the ImageWatcher shared
 * by all rows. Taps on the comment icon and the delete entry go to an optional listener with the
 * row position, and the type given at construction decides whether the delete entry is shown.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.ielse.view.imagewatcher.ImageWatcher;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.utils.DateUtil;
import cn.dornedex.btwbc.utils.GlideUtil;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.widget.MyLayoutManager;
import cn.dornedex.btwbc.widget.NineGridView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.baseokhttp.util.JsonMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindAdapter extends BaseQuickAdapter<JsonMap, BaseViewHolder> {

    private Context mContext;
    private OnViewClickListener listener;
    /**
     * Replaced on every bind that has comments, so it holds only the adapter of the last row
     * bound.
     */
    private FindCommentAdapter findCommentAdapter;
    private ImageWatcher mImageWatcher;
    /**
     * The crop and cross-fade options are built once in the constructor and shared by every
     * NineImageAdapter.
     */
    private RequestOptions mRequestOptions;
    private DrawableTransitionOptions mDrawableTransitionOptions;
    /**
     * When this is "0" the delete entry is hidden on every row.
     */
    private String type;

    public FindAdapter(Context mContext, ImageWatcher imageWatcher, String type) {
        super(R.layout.item_find);
        this.mContext = mContext;
        this.mImageWatcher = imageWatcher;
        mRequestOptions = new RequestOptions()
                .centerCrop();
        mDrawableTransitionOptions = DrawableTransitionOptions.withCrossFade();
        this.type = type;
    }

    @Override
    protected void convert(final BaseViewHolder helper, JsonMap item) {
        // Each row needs a user_info object; nickname and avatar are read from it.
        helper.setText(R.id.txt_user_name, item.getJsonMap("user_info").getString("nickname"));
        ImageView imgAvatar = helper.getView(R.id.img_avatar);
        NineGridView ninegridview = helper.getView(R.id.ninegridview);

        if (TextUtils.isEmpty(item.getJsonMap("user_info").getString("avatar"))) {
            imgAvatar.setImageResource(R.mipmap.img_mine_head);
        } else {
            // An avatar that contains "http" anywhere is loaded as is. Any other avatar is treated
            // as a relative path and appended to the attachment base URL, so "a/b.jpg" becomes
            // base + "a/b.jpg".
            if (item.getJsonMap("user_info").getString("avatar").indexOf("http") != -1)
                GlideUtil.loadImage(item.getJsonMap("user_info").getString("avatar"), R.mipmap.img_mine_head, imgAvatar);
            else
                GlideUtil.loadImage("http://media.example/attachment/" + item.getJsonMap("user_info").getString("avatar"), R.mipmap.img_mine_head, imgAvatar);
        }

        // The grid is hidden only when all ten image fields are empty.
        if (TextUtils.isEmpty(item.getString("img"))
                && TextUtils.isEmpty(item.getString("img1"))
                && TextUtils.isEmpty(item.getString("img2"))
                && TextUtils.isEmpty(item.getString("img3"))
                && TextUtils.isEmpty(item.getString("img4"))
                && TextUtils.isEmpty(item.getString("img5"))
                && TextUtils.isEmpty(item.getString("img6"))
                && TextUtils.isEmpty(item.getString("img7"))
                && TextUtils.isEmpty(item.getString("img8"))
                && TextUtils.isEmpty(item.getString("img9"))) {
            //没有图片
            ninegridview.setVisibility(View.GONE);

        } else {
            //有图片
            ninegridview.setVisibility(View.VISIBLE);
            // URLs are collected in the order img, img1 to img9, and empty fields are skipped, so
            // a post with only img and img3 set yields a two-item list. The click lambda captures
            // this same list.
            final List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(item.getString("img")))
                list.add(item.getString("img"));
            // i runs from 1 to 9, which covers img1 to img9.
            for (int i = 1; i < 10; i++) {
                if (!TextUtils.isEmpty(item.getString("img" + i)))
                    list.add(item.getString("img" + i));
            }
            ninegridview.setOnImageClickListener((x, imageView) -> {
                // Passes the tapped view, every image view in the grid and the URL list, so the
                // watcher opens at the tapped image and can page through the rest.
                mImageWatcher.show((ImageView) imageView, ninegridview.getImageViews(), list);
            });
            ninegridview.setAdapter(new NineImageAdapter(mContext, mRequestOptions, mDrawableTransitionOptions, list));
        }

        helper.setText(R.id.txt_content, item.getString("moments"));

        // The MyUtils.isNumeric check runs before parseInt. When it fails, txt_publish_time is
        // left unchanged.
        if (!TextUtils.isEmpty(item.getString("createtime")) && MyUtils.isNumeric(item.getString("createtime"))) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            int unixTime = Integer.parseInt(item.getString("createtime"));
            Date date = new Date();
            try {
                // Same conversion as in the comment list: long multiply to avoid int overflow,
                // then format and parse to round down to the minute.
                date = sdf.parse(sdf.format(new Date(unixTime * (long) 1000)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            helper.setText(R.id.txt_publish_time, DateUtil.getStandardDate(date.getTime()));
        }

        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        // A new layout manager is attached on every bind, even when the list ends up hidden.
        MyLayoutManager linearLayoutManager = new MyLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Both a missing list and an empty list hide the view, so a recycled row shows no comments
        // from an earlier post.
        if (item.getList("mx_list") == null) {
            recyclerView.setVisibility(View.GONE);
        } else {
            if (item.getList("mx_list").size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                findCommentAdapter = new FindCommentAdapter(mContext);
                recyclerView.setAdapter(findCommentAdapter);
                findCommentAdapter.setNewData(item.getList("mx_list"));
                // The call comes right after setNewData on a newly created adapter.
                findCommentAdapter.notifyDataSetChanged();
            } else {
                recyclerView.setVisibility(View.GONE);
            }
        }
        helper.getView(R.id.img_click_praise_or_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onComment(helper.getLayoutPosition());
                }
            }
        });
        TextView txtDel = helper.getView(R.id.txt_source);
        // TextUtils.equals accepts null; a null type does not equal "0", so the delete entry is
        // shown.
        if (TextUtils.equals(type, "0")) {
            txtDel.setVisibility(View.GONE);
        } else {
            txtDel.setVisibility(View.VISIBLE);
            txtDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.ondel(helper.getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Callbacks for a row's comment icon and delete entry; both receive the layout position at the
     * moment of the tap.
     */
    public interface OnViewClickListener {
        void onComment(int position);

        void ondel(int pos);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }


}
