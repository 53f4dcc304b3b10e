/*
 * Presents a cash-withdrawal form: initDatas shows the balance passed in by the previous screen,
 * seeds two payout methods and wires the buttons. Picking a method in the options picker sets both
 * the label in tvChoseType and the shared typeid, then chosedtype shows the matching input rows.
 * On submit, the label text decides which fields must be non-empty, and setData posts the values
 * together with the saved login user_id and token, choosing account fields by typeid. A
 * non-cancelable progress dialog, built once and reused, covers the request and is dismissed in
 * the response callback before the result is checked.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.bean.ChoseBean;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.utils.ToastUtil;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.util.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现
 */
@Layout(R.layout.activity_withdrawal)
public class WithdrawalActivity extends BaseActivity {
    private RelativeLayout rlTabber;
    private ImageView ivBack;//返回
    private TextView tvTitle;//标题
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private ImageView idMore;
    private TextView tvBalance;//可提现金额
    private TextView tvBalanceAll;//金额全部提现
    private TextView tvInfo;//说明
    private LinearLayout llChoseType;//选择提现方式父布局
    private TextView tvChoseType;//选择提现方式  支付宝还是银行卡还是微信
    private EditText etName;//姓名
    private EditText etAlipay;//支付宝账号
    private EditText etAlipay1;//支付宝账号再次填写
    private EditText etBankcard;//银行卡号
    private EditText etBankcard2;//银行卡号再次填写
    private EditText etMoney;//金额
    private EditText etBankname;//银行名称
    private LinearLayout llAlipay;//支付宝再次填写的父布局
    private LinearLayout llBankcard;//银行卡再次填写的父布局
    private LinearLayout llBankname;//银行名称填写的父布局
    private TextView tvSubmit;//提交
    private View view;//划线
    /**
     * Set only by the picker's select callback, as the chosen ChoseBean id turned into a string,
     * and null until a method is picked; setData sends it as applytype and also uses it to decide
     * which account fields to add.
     */
    private String typeid;//提现id
    private OptionsPickerView pvCustomOptions;

    /**
     * Fixed option list filled in initDatas; its order matches the picker wheel positions, so
     * options1 indexes it directly.
     */
    private List<ChoseBean> typebean = new ArrayList<>();//提现类别数据：id和中文名称
    /**
     * Rebuilt from the bean names each time the picker opens, and cleared first so repeated opens
     * don't append duplicate entries.
     */
    private List<String> optionsItemStrs = new ArrayList<>();//弹出布局显示

    private SweetAlertDialog sweetAlertDialog;
    @Override
    public void initViews() {
        // Views must be bound first, since the next lines write into tvInfo and tvTitle.
        initView();

        tvInfo.setText(Html.fromHtml("<font color=\"#000000\" size=\"5\">提现金额 </font>" +
                "<font color=\"#000000\" size=\"3\">单笔提现额度最小为: </font><font color=\"#ef4f4f\" size=\"3\"> ¥ 10.00 </font>" +
                "<font color=\"#000000\" size=\"3\">单笔提现额度最大为: </font><font color=\"#ef4f4f\" size=\"3\"> ¥ 5,000.00 </font>" +
                "<font color=\"#000000\" size=\"3\">每日提现额度最大为: </font><font color=\"#ef4f4f\" size=\"3\"> ¥ 5,000.00 </font>"));

        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        tvTitle.setText("提现");
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        // The same "money" extra is reused by the withdraw-all button, so the shown balance and
        // the filled amount come from one value.
        tvBalance.setText("当前可提现金额：¥ " + jumpParameter.getString("money"));//接收上一个界面交过来的提现金额

        // Ids 2 and 3 are the values setData compares typeid against to pick the Alipay or
        // bank-card fields.
        typebean.add(new ChoseBean(2, "支付宝"));
        typebean.add(new ChoseBean(3, "银行卡"));

        //金额全部提现
        tvBalanceAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the passed balance text unchanged into the amount field.
                etMoney.setText(jumpParameter.getString("money"));
            }
        });

        llChoseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the picker opens.
                setIMMStatus(false, etAlipay);//收起虚拟键盘
                ShowCustomPickerView(tvChoseType, typebean);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIMMStatus(false, etAlipay);//收起虚拟键盘

                // The branch is chosen by the visible label text, not by typeid; fields are
                // checked in screen order, and the first empty one gets a toast and focus and
                // stops the submit.
                if (TextUtils.equals("支付宝", tvChoseType.getText().toString().trim())) {
                    if (TextUtils.isEmpty(etMoney.getText().toString().trim())) {
                        ToastUtil.myToast("请输入金额");
                        etMoney.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                        ToastUtil.myToast("请输入姓名");
                        etName.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(etAlipay.getText().toString().trim())) {
                        ToastUtil.myToast("请输入支付宝账号");
                        etAlipay.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(etAlipay1.getText().toString().trim())) {
                        ToastUtil.myToast("请重复输入支付宝账号");
                        etAlipay1.requestFocus();
                        return;
                    }
                    // Reached only when all four Alipay-path fields are non-empty after trimming.
                    setData();
                } else if (TextUtils.equals("银行卡", tvChoseType.getText().toString().trim())) {
                    if (TextUtils.isEmpty(etMoney.getText().toString().trim())) {
                        ToastUtil.myToast("请输入金额");
                        etMoney.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                        ToastUtil.myToast("请输入姓名");
                        etName.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(etBankname.getText().toString().trim())) {
                        ToastUtil.myToast("请输入银行名称");
                        etBankname.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(etBankcard.getText().toString().trim())) {
                        ToastUtil.myToast("请输入银行卡号");
                        etBankcard.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(etBankcard2.getText().toString().trim())) {
                        ToastUtil.myToast("请重复输入银行卡号");
                        etBankcard2.requestFocus();
                        return;
                    }
                    setData();
                } else {
                    if (TextUtils.isEmpty(tvChoseType.getText().toString().trim())) {
                        ToastUtil.myToast("请选择提现方式");
                        return;
                    }
                }
            }
        });

    }

    /**
     * Builds the form parameters and posts them; the loading dialog is shown first and stays up
     * until the callback runs.
     */
    public void setData() {
        showDialog();
        Parameter parameter = new Parameter();

        parameter.add("service", "App.Phaiapiwithdraw_Phaiapiwithdraw.AddPhaiapiwithdraw");
        // Credentials are read from the "login" settings on each submit rather than cached in the
        // activity.
        parameter.add("user_id", HeadlinesApp.Settings("login").getString("user_id"));
        parameter.add("token", HeadlinesApp.Settings("login").getString("token"));

        parameter.add("applytype", typeid);//提现id
        parameter.add("money", etMoney.getText().toString().trim());//提现金额
        parameter.add("realname", etName.getText().toString().trim());//提现人姓名
        // For example typeid "3" adds bankname, bankcard and bankcard1 while the alipay keys are
        // left out; any other value sends only the common fields.
        if (TextUtils.equals("2", typeid)) {//支付宝提现
            parameter.add("alipay", etAlipay.getText().toString().trim());//支付宝账号
            parameter.add("alipay1", etAlipay1.getText().toString().trim());
        } else if (TextUtils.equals("3", typeid)) {//银行卡提现
            parameter.add("bankname", etBankname.getText().toString().trim());//银行名称
            parameter.add("bankcard", etBankcard.getText().toString().trim());//卡号
            parameter.add("bankcard1", etBankcard2.getText().toString().trim());//再次输入卡号
        }

        HttpRequest.POST(me, "https://api.example/", parameter, new JsonResponseListener() {
            @Override
            public void onResponse(JsonMap responseJson, Exception error) {

                // Logs the whole response serialized back to JSON, before any check of error.
                Log.e("提现", new Gson().toJson(responseJson));

                // Dismissed before any branch so every outcome, including a transport error,
                // removes the spinner.
                dismissDialog();

                // Success needs three levels: ret "200", data.status "1" and data.info.status "1",
                // and only then does the screen close; a non-200 ret shows the server's msg, and
                // every other failure shows a generic retry toast.
                if (error == null) {
                    if (TextUtils.equals("200", responseJson.getString("ret"))) {//接口通
                        JsonMap dataJson = responseJson.getJsonMap("data");
                        if (TextUtils.equals("1", dataJson.getString("status"))) {
                            if (TextUtils.equals("1", dataJson.getJsonMap("info").getString("status"))) {//1表示成功
                                ToastUtil.myToast("提现成功");
                                finish();
                            } else {
                                ToastUtil.myToast("提现失败，请稍后重试");
                            }
                        } else {
                            ToastUtil.myToast("提现失败，请稍后重试");
                        }
                    } else {
                        ToastUtil.myToast(responseJson.getString("msg"));
                    }
                } else {
                    ToastUtil.myToast("提现失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Toggles the extra rows purely from the label text; a label matching none of the three
     * branches leaves visibility as it was.
     */
    public void chosedtype() {//选择的是什么方式，改变布局
        if (TextUtils.equals("微信", tvChoseType.getText().toString().trim())) {
            llBankcard.setVisibility(View.GONE);
            llAlipay.setVisibility(View.GONE);
        } else if (TextUtils.equals("支付宝", tvChoseType.getText().toString().trim())) {
            llBankcard.setVisibility(View.GONE);
            llAlipay.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("银行卡", tvChoseType.getText().toString().trim())) {
            llBankcard.setVisibility(View.VISIBLE);
            llAlipay.setVisibility(View.GONE);
        }
    }

    /**
     * 弹窗
     */
    private void ShowCustomPickerView(TextView tv, List<ChoseBean> list) {
        // A new picker is built on every call and stored in pvCustomOptions, which the custom
        // finish and cancel buttons reference when clicked.
        OptionsPickerView.Builder customOptionsBuilder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tv.setText(list.get(options1).getName());
                // The reference check lets this picker serve other TextViews while only the method
                // label updates typeid.
                if (tv == tvChoseType) {//支付方式
                    typeid = "" + list.get(options1).getId();
                }
            }
        }).setLayoutRes(R.layout.widget_custom_pickerview, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvFinish = v.findViewById(R.id.tv_finish);
                final TextView tvCancel = v.findViewById(R.id.tv_cancel);

                tvFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData fires onOptionsSelect with the current wheel position, which
                        // writes the label and typeid before the picker closes.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();

                        // Runs after returnData so tvChoseType already shows the new selection
                        // when the rows are switched.
                        chosedtype();//选择的是什么方式，改变布局

                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses without returnData, so the label and typeid keep their
                        // previous values.
                        pvCustomOptions.dismiss();
                    }
                });
            }
        });

        // Outside taps don't close it, so only the finish and cancel buttons end the picker.
        pvCustomOptions = customOptionsBuilder
                .setOutSideCancelable(false)
                .isDialog(false)
                .build();

        optionsItemStrs.clear();
        for (int i = 0; i < list.size(); i++) {
            optionsItemStrs.add(list.get(i).getName());
        }

        // A single list gives one wheel, so options1 in the callback is the index into both this
        // list and typebean.
        pvCustomOptions.setPicker(optionsItemStrs);
        pvCustomOptions.show();
    }

    /**
     * Binds every field by id; must run before any other method touches the views.
     */
    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        idMore = findViewById(R.id.id_more);
        tvBalance = findViewById(R.id.tv_balance);
        tvBalanceAll = findViewById(R.id.tv_balance_all);
        tvInfo = findViewById(R.id.tv_info);
        llChoseType = findViewById(R.id.ll_chose_type);
        tvChoseType = findViewById(R.id.tv_chose_type);
        etName = findViewById(R.id.et_name);
        etAlipay = findViewById(R.id.et_alipay);
        etBankcard = findViewById(R.id.et_bankcard);
        etMoney = findViewById(R.id.et_money);
        llAlipay = findViewById(R.id.ll_alipay);
        llBankcard = findViewById(R.id.ll_bankname);
        tvSubmit = findViewById(R.id.tv_submit);
        view = findViewById(R.id.view);
        etAlipay1 = findViewById(R.id.et_alipay1);
        llBankname = findViewById(R.id.ll_bankname);
        etBankname = findViewById(R.id.et_bankname);
        etBankcard2 = findViewById(R.id.et_bankcard2);
    }


    //加载框点击后退键不消失
    public void showDialog() {
        // Created lazily on the first submit and reused afterwards.
        if (sweetAlertDialog == null) {
            // Created once and reused across submits.
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText("加载中...");
            // Not cancelable, and the key listener below also consumes Back, so the dialog stays
            // until dismissDialog runs.
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setOnKeyListener(keylistener);
        }
        sweetAlertDialog.show();
    }

    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes only the first Back event of a press; repeats and other keys return false
            // and are handled normally.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false; // 默认返回 false
            }
        }
    };

    public void dismissDialog() {
        // The guard makes the call a no-op when no dialog was built or it is already hidden.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
