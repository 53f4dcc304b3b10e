/*
 * Binds credit history rows: the remark text, and a createtime value that DateUtil formats with
 * the "yyyy-MM-dd HH:mm:ss" pattern.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.utils.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kongzue.baseokhttp.util.JsonMap;

public class CreditDetailsAdapter extends BaseQuickAdapter<JsonMap, BaseViewHolder> {

    private Context mContext;

    public CreditDetailsAdapter(Context mContext) {
        super(R.layout.item_credit_details);
        this.mContext = mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonMap item) {
        helper.setText(R.id.tv_info, item.getString("remark"));
        // The raw createtime string goes to DateUtil unchanged, with no empty or numeric check in
        // this adapter.
        helper.setText(R.id.tv_time, DateUtil.getTimestamp2CustomType(item.getString("createtime"), "yyyy-MM-dd HH:mm:ss"));
    }
}
