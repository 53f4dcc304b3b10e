/*
 * Draws one circle per sign-in entry: its colors come from the sign status and its label from
 * login_time.
 */
package cn.dornedex.btwbc.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.bean.IntegralSignBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class IntegralAdapter extends BaseQuickAdapter<IntegralSignBean,BaseViewHolder> {

    private Context mContext;
    public IntegralAdapter(Context mContext) {
        super(R.layout.item_integral);
        this.mContext=mContext;
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralSignBean item) {
        TextView tvIntegral = helper.getView(R.id.tv_integral);

        /*设置状态*/
        if (item.getSign()==0){
            // A sign of 0 gives the white circle with black text. Any other value, including a
            // negative one, gives the blue circle with white text.
            tvIntegral.setBackgroundResource(R.drawable.circle_ffffff);
            tvIntegral.setTextColor(mContext.getResources().getColor(R.color.color_000000));
        }else {
            tvIntegral.setBackgroundResource(R.drawable.circle_308bfe);
            tvIntegral.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
        }

        // login_time is shown exactly as the bean returns it.
        helper.setText(R.id.tv_time,item.getLogin_time());
    }
}
