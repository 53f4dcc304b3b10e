/*
 * Builds and sends a post made of text and up to nine pictures. The user opens a popup to pick the
 * camera or the album, and each returned picture is decoded and added to the grid list
 * (listWorkPic) and, as Base64, to a matching list (base64pic). Pressing publish starts MyThread,
 * which fills the shared parameter object and posts it. The response goes back through MyHandler
 * as message 2 (success: set result and finish) or 3 (failure: enable the button again). One
 * lazily built progress dialog is shared by picking and sending.
 */
package cn.dornedex.btwbc.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.bean.ScencePicBean;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.ui.adapter.ScencePicAdapter;
import cn.dornedex.btwbc.utils.Constant;
import cn.dornedex.btwbc.utils.DateUtil;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.utils.ToastUtil;
import cn.dornedex.btwbc.widget.PopupPhoto;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.util.Parameter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;

@Layout(R.layout.activity_add_find)
public class AddFindActivity extends BaseActivity implements ScencePicAdapter.ReturnNum {


    private RelativeLayout rlTabber;
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private ImageView idMore;
    private RecyclerView recyclerView;
    private LinearLayout llMain;
    private EditText etInfo;
    private List<ScencePicBean> listWorkPic = new ArrayList<>();

    private int themeId;
    private PopupPhoto popupPhoto;
    /**
     * 选择类型
     */
    private int chooseMode = PictureMimeType.ofImage();
    private ScencePicAdapter adapter;
    private int mTakePhotoType = -1;

    @Override
    public void initViews() {
        // Runs initView first because the publish label is set on ivAdd in the next lines, and
        // initDatas uses the same bound views.
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        initView();
        ivAdd.setText("发表");
    }

    private MyHandler myHandler;

    @Override
    public void initDatas(JumpParameter jumpParameter) {
        // The handler has to exist before any send, because MyThread takes its message from it.
        myHandler = new MyHandler(this);
        themeId = R.style.picture_default_style;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ScencePicAdapter(this, listWorkPic, 1, this);
        adapter.addFootView(LayoutInflater.from(this).inflate(R.layout.activity_img_layout, null));
        adapter.setOnItemClickListener(new ScencePicAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the tile whose position equals listWorkPic.size() + 1 opens the picker;
                // with three pictures that is position 4, and taps on picture tiles do nothing
                // here.
                if (position == listWorkPic.size() + 1) {
                    mTakePhotoType = 1;
                    showLogoPopup();
                }
            }
        });
        recyclerView.setAdapter(adapter);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setIMMStatus(false, etInfo);
                // Sending needs non-blank text or at least one picture. The button stays disabled
                // until MyHandler enables it again on failure or finishes the screen on success,
                // so double taps cannot start two uploads.
                if (!TextUtils.isEmpty(etInfo.getText().toString().trim()) || listWorkPic.size() > 0) {
                    ivAdd.setEnabled(false);
                    showDialog();
                    new Thread(new MyThread()).start();
                } else {
                    ToastUtil.myToast("请输入你想发表的内容或者选择图片发表");
                }
            }
        });
    }


    // 将过长的日志按 logcat 单条长度上限分段输出
    public static void i(String tag, String log) {
        // Each chunk is 2001 minus the tag length. With tag "abc" a 4000-character log prints as
        // 1998, 1998 and 4 characters, and an empty log prints one empty line.
        int maxLogSize = 2001 - tag.length();
        while (log.length() > maxLogSize) {
            Log.i(tag, log.substring(0, maxLogSize));
            log = log.substring(maxLogSize);
        }

        Log.i(tag, log);
    }


    /**
     * A new full-screen popup is created on every call and anchored on ll_main. CAMERA goes
     * through the permission check, and PHONE opens the album.
     */
    private void showLogoPopup() {
        popupPhoto = new PopupPhoto(me, me);
        popupPhoto.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupPhoto.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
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

            @Override
            public void getImgUri(Uri uri, File file) {

            }
        });
    }

    /**
     * When permission is missing this only asks for it under request code 1, so the camera is not
     * opened by this call; with permission granted it opens at once.
     */
    private void checkPerm() {
        if (!EasyPermissions.hasPermissions(me, Constant.PERMS_CAMERA)) {
            EasyPermissions.requestPermissions(this, "拍照需要摄像头权限", 1, Constant.PERMS_CAMERA);
        } else {
            onAddPicClick(false);
        }
    }

    /**
     * isGallery true opens the album, false opens the camera. Both return under CHOOSE_REQUEST to
     * onActivityResult. maxSelectNum keeps the total at 9; with 4 already picked, at most 5 more
     * can be chosen. compress(true) matters because the result is read through getCompressPath.
     */
    public void onAddPicClick(boolean isGallery) {
        if (isGallery) {
            // 进入相册
            PictureSelector.create(me)
                    .openGallery(chooseMode)
                    .theme(themeId)//主题样式设置 具体参考 values/styles
                    .maxSelectNum(9 - listWorkPic.size())
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .previewImage(true)// 是否可预览图片
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .enableCrop(false)
                    .compress(true)// 是否压缩
                    .glideOverride(160, 160)
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .circleDimmedLayer(true)// 是否圆形裁剪
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .cropCompressQuality(90)// 裁剪压缩质量
                    .selectionMedia(null)// 是否传入已选图片
                    .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .previewEggs(true)// 预览图片时是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        } else {
            // 进入相机
            PictureSelector.create(me)
                    .openCamera(chooseMode)
                    .theme(themeId)//主题样式设置 具体参考 values/styles
                    .isCamera(true)
                    .previewImage(true)// 是否可预览图片
                    .enableCrop(false)
                    .compress(true)// 是否压缩
                    .glideOverride(160, 160)
                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                    .circleDimmedLayer(true)// 是否圆形裁剪
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .cropCompressQuality(90)// 裁剪压缩质量
                    .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }


    /**
     * Binds every view field; initDatas and the click listeners assume none of these is null.
     */
    private void initView() {
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        idMore = findViewById(R.id.id_more);
        recyclerView = findViewById(R.id.recyclerView);
        llMain = findViewById(R.id.ll_main);
        etInfo = findViewById(R.id.et_info);
    }

    /**
     * Static, with only a weak link to the activity, so a queued message does not keep the screen
     * in memory. Message 2 returns result code 123 and finishes; message 3 re-enables the publish
     * button so the user can try again.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AddFindActivity> mWeakReference;

        public MyHandler(AddFindActivity addFindActivity) {
            mWeakReference = new WeakReference<>(addFindActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                AddFindActivity addFindActivity = mWeakReference.get();
                ToastUtil.myToast("发送成功");
                Intent intent = new Intent(addFindActivity, MainActivity.class);
                addFindActivity.setResult(123, intent);
                addFindActivity.finish();
            }
            if (msg.what == 3) {
                AddFindActivity addFindActivity = mWeakReference.get();
                ToastUtil.myToast("发送失败请重试");
                addFindActivity.ivAdd.setEnabled(true);
            }
        }
    }

    /**
     * Left empty because all listeners are attached in initDatas.
     */
    @Override
    public void setEvents() {

    }


    /**
     * Kept in step with listWorkPic, so index i here is the picture at grid position i, and
     * MyThread sends them in this order.
     */
    private List<String> base64pic = new ArrayList<>();

    /**
     * Called by the adapter with the index of the picture being removed. The footer is put back so
     * the add tile shows again after the nine-picture limit removed it, and the matching Base64
     * entry is dropped.
     */
    @Override
    public void countPicNum(int position) {
        adapter.addFootView(LayoutInflater.from(me).inflate(R.layout.activity_img_layout, null));
        base64pic.remove(position);
    }


    /**
     * Replaced on every picker result; it holds only the latest batch, not all pictures chosen so
     * far.
     */
    private static List<LocalMedia> select = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty picker results are ignored, so the lists change only on RESULT_OK
        // with data.
        if (data != null && resultCode == RESULT_OK) {

            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择回调
                    select = PictureSelector.obtainMultipleResult(data);
                    if (select != null) {
                        for (int i = 0; i < select.size(); i++) {
                            // The dialog is shown and then dismissed again for each picture, so it
                            // stays up while that picture is decoded and encoded.
                            showDialog();

                            // The compressed path is read because both picker modes set
                            // compress(true).
                            String url = select.get(i).getCompressPath();

                            Bitmap bitmap = BitmapFactory.decodeFile(url);

                            // A file that fails to decode is left out of both listWorkPic and
                            // base64pic, so a grid position is also its base64pic index.
                            if (null != bitmap) {
                                listWorkPic.add(new ScencePicBean(url, bitmap));
                                adapter.notifyDataSetChanged();

                                String base64 = MyUtils.BitmapStrByBase64(bitmap);
                                base64pic.add(base64);
                            }
                            // At nine pictures the footer is cleared to hide the add tile. For
                            // example, with six already shown and three picked, the third one
                            // brings the size to 9.
                            if (listWorkPic.size() >= 9) {
                                adapter.addFootView(null);
                            }
                            dismissDialog();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs on a new thread started by the publish button. It reads the text box and base64pic,
     * posts them, and turns the reply into a handler message.
     */
    public class MyThread implements Runnable {

        @Override
        public void run() {

            Random random = new Random();

            // Taken before the request, and its what field is filled in later inside the response
            // callback.
            final Message mes = myHandler.obtainMessage();
            // Emptied first, so a send after a failure carries only the current text and pictures.
            parameter.clear();
            parameter.add("service", "App.Moments64_Moments64.AddMoments64");
            parameter.add("user_id", HeadlinesApp.Settings("login").getString("user_id"));
            parameter.add("token", HeadlinesApp.Settings("login").getString("token"));
            // sn is the token, then the current time as yyyyMMddHHmmss, then a random number from
            // 0 to 98 (nextInt(99)). For example, a roll of 42 adds "42" at the end.
            parameter.add("sn", HeadlinesApp.Settings("login").getString("token")
                    + DateUtil.getCustomType2Timestamp(DateUtil.getCurrentDateNYRSFM3(), "yyyyMMddHHmmss") + random.nextInt(99));

            // The moments key is sent only for non-blank text, so a picture-only post omits it.
            if (!TextUtils.isEmpty(etInfo.getText().toString().trim())) {
                parameter.add("moments", etInfo.getText().toString().trim());
            }

            parameter.add("m_type", "0");
            if (base64pic != null) {
                // The first picture goes under "img" and later ones under img2, img3 and so on;
                // three pictures give img, img2 and img3, each as a PNG data URI.
                for (int i = 0; i < base64pic.size(); i++) {
                    if (i == 0) {
                        parameter.add("img", "data:image/png;base64," + base64pic.get(0));
                    } else {
                        parameter.add("img" + (i + 1), "data:image/png;base64," + base64pic.get(i));
                    }
                }
            }
            HttpRequest.POST(me, "https://api.example/",
                    parameter,
                    new JsonResponseListener() {
                        @Override
                        public void onResponse(JsonMap jsonMap, Exception error) {
                            Log.e("朋友圈发送", new Gson().toJson(jsonMap));
                            // The dialog is closed before the outcome is decided, so it goes away
                            // on success and on failure alike.
                            dismissDialog();
                            if (error == null) {
                                // Success needs data.status to equal "1". Any other status, or a
                                // request error, sends message 3.
                                if (TextUtils.equals(jsonMap.getJsonMap("data").getString("status"), "1")) {
                                    mes.what = 2;
                                    myHandler.sendMessage(mes);
                                } else {
                                    mes.what = 3;
                                    myHandler.sendMessage(mes);
                                }
                            } else {
                                mes.what = 3;
                                myHandler.sendMessage(mes);
                            }
                        }
                    });
        }
    }

    /**
     * Built on first use and then reused for every later show.
     */
    private SweetAlertDialog sweetAlertDialog = null;

    //自定义dialog（这个dialog是有动画的）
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
     * Returns true for back-key events with no repeat, so back does not close the non-cancelable
     * progress dialog.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    //让dialog消失
    public void dismissDialog() {
        // Does nothing if the dialog was never built or is already hidden, so it can be called
        // from any path.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }

    /**
     * A single instance is shared across sends and refilled by MyThread each time.
     */
    private Parameter parameter = new Parameter();

    @Override
    protected void onDestroy() {
        // Pending success or failure messages are dropped here, so they cannot finish the screen
        // or show toasts after it is destroyed.
        super.onDestroy();
        // 调用removeCallbacksAndMessages方法，传入null，则取消了所有回调以及消息
        myHandler.removeCallbacksAndMessages(null);
    }
}
