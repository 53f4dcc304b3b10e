/*
 * Loads the signed-in user's profile from a remote service, lets the user change the nickname,
 * email, sex and portrait, and posts the changes back. initViews binds the views and starts
 * GetData. GetData fills the form and, on a background thread, downloads the current avatar and
 * encodes it as Base64. The portrait popup opens the gallery or the camera, and onActivityResult
 * replaces that Base64 string with the picked, cropped image. SetData sends sexid, logoBase64Str
 * and the trimmed text fields; if it succeeds, getInformation posts a follow-up record and closes
 * the screen, while one progress dialog stays up across both requests.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.bean.ChoseBean;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.utils.Constant;
import cn.dornedex.btwbc.utils.GlideUtil;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.utils.ToastUtil;
import cn.dornedex.btwbc.widget.PopupPhoto;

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
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * initView looks up its views by id in the layout named here, so any renamed id there must also
 * change in initView.
 */
@Layout(R.layout.activity_edit_user_info)
public class EditUserInfoActivity extends BaseActivity {
    private RelativeLayout rlTabber;
    private ImageView ivBack;
    private TextView tvTitle;
    private RoundedImageView rivPortrait;
    private EditText etName;
    private TextView tvSex;
    private EditText etEmail;
    private TextView tvSubmit;
    private LinearLayout llSex;
    private RelativeLayout rlPortrait;
    private ImageView iv_portrait;
    private OptionsPickerView pvCustomOptions;
    /**
     * Labels for the options picker, rebuilt from the chosen list each time a picker opens.
     */
    private List<String> optionsItemStrs = new ArrayList<>();
    /**
     * Filled in initDatas with ids 1 and 2; the picker turns the chosen id into the string stored
     * in sexid.
     */
    private List<ChoseBean> sexbean = new ArrayList<>();

    /**
     * Created on first use and reused by every request in this screen.
     */
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Sex code sent by SetData, as the server gave it in GetData or as set by the picker; it stays
     * null until one of them runs.
     */
    private String sexid;
    /**
     * Compressed path of a picked image; once it is non-null, the background avatar download no
     * longer overwrites logoBase64Str.
     */
    private String path;
    private int themeId;
    // 图片选择器
    private PopupPhoto popupPhoto;
    /**
     * Static, so it is shared by every instance and keeps the most recent picker result.
     */
    private static List<LocalMedia> select = new ArrayList<>();
    /**
     * Restricts both the gallery and the camera to images.
     */
    private int chooseMode = PictureMimeType.ofImage();
    /**
     * Portrait sent as the "base64" parameter; empty until either the avatar download or a picked
     * image sets it.
     */
    private String logoBase64Str = "";

    @Override
    public void initViews() {
        // Picker theme used later by both branches of onAddPicClick.
        themeId = R.style.picture_default_style;
        initView();
        // Runs after initView because its response handler writes into the bound views.
        GetData();
        tvTitle.setText("个人资料");
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
    }


    @Override
    public void initDatas(JumpParameter jumpParameter) {
        // Id 1 matches the "1" check in GetData's sex mapping; the picker sends id 2 for the other
        // choice.
        sexbean.add(new ChoseBean(1, "男"));
        sexbean.add(new ChoseBean(2, "女"));
    }

    @Override
    public void setEvents() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetData();
            }
        });
        llSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCustomPickerView(tvSex, sexbean);
            }
        });

        rlPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoPopup();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a new full-screen popup on each tap, anchored to ll_main; the camera choice goes
     * through the permission check, while the gallery choice opens directly.
     */
    private void showLogoPopup() {
        //弹窗的布局展示
        popupPhoto = new PopupPhoto(me, me);
        popupPhoto.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupPhoto.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupPhoto.setClippingEnabled(false);
        popupPhoto.showPopupWindow(findViewById(R.id.ll_main));
        popupPhoto.setOnGetTypeClckListener(new PopupPhoto.onGetTypeClckListener() {
            @Override
            public void getType(Constant.Type type) {
                if (type == Constant.Type.CAMERA) {
                    checkPerm();
                } else if (type == Constant.Type.PHONE) {
                    onAddPicClick(true);
                }
            }

            // Left empty because the chosen image arrives through onActivityResult instead.
            @Override
            public void getImgUri(Uri uri, File file) {
            }
        });
    }

    /**
     * If the camera permission is missing, it is requested with request code 1 and the camera is
     * not opened on this tap.
     */
    private void checkPerm() {
        if (!EasyPermissions.hasPermissions(me, Constant.PERMS_CAMERA)) {
            EasyPermissions.requestPermissions(this, "拍照需要摄像头权限", 1, Constant.PERMS_CAMERA);
        } else {
            onAddPicClick(false);
        }
    }

    /**
     * Both branches ask for a compressed 1:1 crop with a circular dimmed layer and return under
     * CHOOSE_REQUEST. The gallery allows up to 9 picks, but onActivityResult uses only the first.
     */
    public void onAddPicClick(boolean isGallery) {
        //开相册
        if (isGallery) {
            PictureSelector.create(me)
                    .openGallery(chooseMode)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(themeId)
                    .maxSelectNum(9)// 最大图片选择数量
                    .minSelectNum(1)
                    .imageSpanCount(4)// 每行显示个数
                    .previewImage(true)
                    .isZoomAnim(true)
                    .enableCrop(true)
                    .compress(true)// 是否压缩
                    .glideOverride(160, 160)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .cropCompressQuality(90)
                    .selectionMedia(null)
                    .withAspectRatio(1, 1)//宽高比
                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        } else {
            //开拍照
            PictureSelector.create(me)
                    .openCamera(chooseMode)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(themeId)
                    .previewImage(true)
                    .isCamera(true)
                    .enableCrop(true)
                    .compress(true)// 是否压缩
                    .glideOverride(160, 160)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .cropCompressQuality(90)
                    .withAspectRatio(1, 1)//宽高比
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    }

    /**
     * Ignores cancelled picks and a null Intent. For CHOOSE_REQUEST it decodes the first item's
     * compressed file and shows it; the Base64 string and path are stored only when decoding gives
     * a bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    select = PictureSelector.obtainMultipleResult(data);
                    if (select != null) {
                        // Local variable that hides the field; it is copied into this.path only
                        // after a successful decode.
                        String path = select.get(0).getCompressPath();
                        Bitmap bm = BitmapFactory.decodeFile(path);
                        rivPortrait.setImageBitmap(bm);
                        if (bm != null) {
                            logoBase64Str = MyUtils.BitmapStrByBase64(bm);
                            this.path = path;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打印长字符串
     *
     * @param tag
     * @param str
     */
    public static void i(String tag, String str) {
        final int len = 2001;
        int tagLen = tag.length();
        int contentLength = len - tagLen;
        while (str.length() > contentLength) {
            String print = str.substring(0, contentLength);
            str = str.substring(contentLength);
            Log.i(tag, print);
        }
        Log.i(tag, str);
    }


    /**
     * Shows the progress dialog and posts the profile service using the user_id and token kept in
     * the "login" settings. The response handler closes the dialog, fills the form only when ret
     * is 200, and otherwise shows the server's msg or a network-error toast.
     */
    public void GetData() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.User_User.Profile")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        Log.e("info", new Gson().toJson(jsonMap));
                        dismissDialog();
                        if (e == null) {
                            if (jsonMap.getInt("ret") == 200) {
                                JsonMap profile = jsonMap.getJsonMap("data").getJsonMap("profile");
                                if (!TextUtils.isEmpty(profile.getString("avatar"))) {
                                    // An avatar value that contains "http" anywhere is used as a
                                    // full URL; any other value is treated as a file name under
                                    // the attachment base URL.
                                    if (profile.getString("avatar").indexOf("http") != -1) {
                                        GlideUtil.loadImage(profile.getString("avatar")
                                                , R.mipmap.img_load_error, rivPortrait);
                                        GlideUtil.loadImage(profile.getString("avatar")
                                                , R.mipmap.img_load_error, iv_portrait);
                                    } else {
                                        GlideUtil.loadImage("http://img.example/attachment/" + profile.getString("avatar")
                                                , R.mipmap.img_load_error, rivPortrait);
                                        GlideUtil.loadImage("http://img.example/attachment/" + profile.getString("avatar")
                                                , R.mipmap.img_load_error, iv_portrait);
                                    }
                                    iv_portrait.setDrawingCacheEnabled(true);
                                    // Rebuilds the same URL rule so the background thread has a
                                    // final copy to download.
                                    final String avatar = (profile.getString("avatar").indexOf("http") != -1 ? "" : "http://img.example/attachment/") + profile.getString("avatar");
                                    // getURLimage blocks on network I/O, and Android forbids that
                                    // on the main thread; only the resulting string is passed back
                                    // through runOnUiThread.
                                    new Thread(new Runnable() {//网络取图不能在主线程
                                        @Override
                                        public void run() {
                                            final String base64 = MyUtils.Bitmap2StrByBase64(getURLimage(avatar));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The download can finish after the user has already
                                                    // picked a new portrait; checking path keeps that
                                                    // newer image.
                                                    if (path == null) {//已选新头像时不覆盖
                                                        logoBase64Str = base64;
                                                    }
                                                    Log.e("logoBase64Str", logoBase64Str);
                                                }
                                            });
                                        }
                                    }).start();
                                } else {
                                    Log.e("logo", "1");
                                }
                                etEmail.setText(profile.getString("email"));
                                // "0" shows as not set and "1" as male; any other value, including
                                // an empty one, shows the female label.
                                if (TextUtils.equals(profile.getString("sex"), "0")) {
                                    tvSex.setText("未设置");
                                } else if (TextUtils.equals(profile.getString("sex"), "1")) {
                                    tvSex.setText("男");
                                } else {
                                    tvSex.setText("女");
                                }
                                // Keeps the raw server code so that saving without opening the
                                // picker sends the same value back.
                                sexid = profile.getString("sex");
                                etName.setText(profile.getString("nickname"));
                            } else {
                                ToastUtil.myToast(jsonMap.getString("msg"));
                            }
                        } else {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }
                    }
                })
                .doPost();

    }

    // 根据URL获取网络图片
    public Bitmap getURLimage(String url) {
        Bitmap bmp = null;
        try {
            URL myurl = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(6000);//设置超时时间为6000毫秒
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.connect();
            InputStream is = conn.getInputStream();//获得图片的数据流
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Posts the edited fields together with sexid and logoBase64Str. On success it leaves the
     * dialog open and hands off to getInformation, which closes it; each failure branch closes the
     * dialog itself.
     */
    public void SetData() {
        showDialog();
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Userinfo_Userinfo.EditUserinfo")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .addParameter("nickname", etName.getText().toString().trim())
                .addParameter("email", etEmail.getText().toString().trim())
                .addParameter("sex", sexid)
                .addParameter("base64", logoBase64Str)
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        Log.e("edituser", new Gson().toJson(jsonMap));
                        if (e == null) {
                            if (jsonMap.getInt("ret") == 200) {
                                JsonMap data = jsonMap.getJsonMap("data");
                                // A ret of 200 only means the call was answered; the edit counts
                                // as saved only when data.status is 1.
                                if (data.getInt("status") == 1) {
                                    ToastUtil.myToast("修改成功");
                                    getInformation();
                                } else {
                                    dismissDialog();
                                    ToastUtil.myToast("修改失败，请检查网络后重试");
                                }
                            } else {
                                dismissDialog();
                                ToastUtil.myToast(jsonMap.getString("msg"));
                            }
                        } else {
                            dismissDialog();
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }
                    }
                })
                .doPost();
    }

    /**
     * Posts a record of type "information" for the same user. The screen closes only when ret is
     * 200 and data.status is 1; in every other case it stays open so the user can try again.
     */
    public void getInformation() {
        HttpRequest.build(me, "https://api.example/")
                .addHeaders("Charset", "UTF-8")
                .addParameter("service", "App.Phaiapirecord_Phaiapirecord.AddPhaiapirecord")
                .addParameter("user_id", HeadlinesApp.Settings("login").getString("user_id"))
                .addParameter("token", HeadlinesApp.Settings("login").getString("token"))
                .addParameter("type", "information")
                .setJsonResponseListener(new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap jsonMap, Exception e) {
                        dismissDialog();
                        Log.e("edituserinfo", new Gson().toJson(jsonMap));
                        if (e == null) {
                            if (jsonMap.getInt("ret") == 200) {
                                JsonMap data = jsonMap.getJsonMap("data");
                                if (data.getInt("status") == 1) {
                                    // The toast text comes from data.info.msg in the server's
                                    // response.
                                    ToastUtil.myToast(data.getJsonMap("info").getString("msg"));
                                    finish();
                                } else {
                                    ToastUtil.myToast("获取失败，请检查当前网络");
                                }
                            } else {
                                ToastUtil.myToast("获取失败，请检查当前网络");
                            }
                        } else {
                            ToastUtil.myToast("请求失败请检查网络后重试");
                        }
                    }
                })
                .doPost();
    }

    /**
     * Builds a new picker on each call. The selected index picks the entry from list, its name
     * goes into tv, and only for tvSex is its id also stored: choosing index 1 gives ChoseBean(2,
     * …), so sexid becomes "2".
     */
    private void ShowCustomPickerView(TextView tv, List<ChoseBean> list) {
        OptionsPickerView.Builder build = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // tv and list are captured by the anonymous listener, so they must stay
                // effectively final.
                tv.setText(list.get(options1).getName());
                if (tv == tvSex) {
                    sexid = list.get(options1).getId() + "";
                }
            }
        });
        // The custom layout provides its own buttons. Finish calls returnData, which delivers the
        // selection to onOptionsSelect, and then dismisses the picker; cancel only dismisses it.
        pvCustomOptions = build.setLayoutRes(R.layout.widget_custom_pickerview, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tv_finish = v.findViewById(R.id.tv_finish);
                final TextView tv_cancel = v.findViewById(R.id.tv_cancel);
                tv_finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.dismiss();
                    }
                });
            }
        })
                .setOutSideCancelable(false)
                .isDialog(false)
                .build();
        // Clears the labels first so that opening the picker again does not repeat earlier
        // entries.
        optionsItemStrs.clear();
        for (int i = 0; i < list.size(); i++) {
            optionsItemStrs.add(list.get(i).getName());
        }
        pvCustomOptions.setPicker(optionsItemStrs);
        pvCustomOptions.show();
    }

    private Bitmap drawableToBitamp(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Must run before anything else in the screen reads these fields, since they stay null until
     * it does.
     */
    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        iv_portrait = findViewById(R.id.iv_portrait);
        tvTitle = findViewById(R.id.tv_title);
        rivPortrait = findViewById(R.id.riv_portrait);
        etName = findViewById(R.id.et_name);
        tvSex = findViewById(R.id.tv_sex);
        etEmail = findViewById(R.id.et_email);
        tvSubmit = findViewById(R.id.tv_submit);
        llSex = findViewById(R.id.ll_sex);
        rlPortrait = findViewById(R.id.rl_portrait);
    }

    /**
     * Creates the dialog once, non-cancelable and with the key listener attached, then shows that
     * same instance on every later call.
     */
    public void showDialog() {
        if (sweetAlertDialog == null) {
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.setTitleText("加载中...");
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setOnKeyListener(keylistener);
        }
        sweetAlertDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so more than one response
     * handler can call it.
     */
    public void dismissDialog() {
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }

    // 监听 点击返回手机上面的返回键（物理按键回调）
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };
}
