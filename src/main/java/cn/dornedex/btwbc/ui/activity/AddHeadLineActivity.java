/*
 * Screen for creating or editing a submission to an activity, with name, phone, summary, optional
 * extra text and link, up to five images, one audio file and a rich-text body. Picker and crop
 * results come back through onActivityResult. A short background thread then posts a Message to
 * MyHandler, whose handleMessage calls upimage on the thread that owns the handler. upimage
 * base64-encodes the files and POSTs them. Its response then inserts an image into the editor,
 * appends URLs to piclist, or stores the audio URL in tvVoice. The sign-up button validates the
 * form and singup posts every field, plus pid when editing. initDatas uses views that initView
 * looks up, so initViews must run first.
 */
package cn.dornedex.btwbc.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.bean.ScencePicBean;
import cn.dornedex.btwbc.progress.SweetAlertDialog;
import cn.dornedex.btwbc.ui.adapter.ScencePicAdapter;
import cn.dornedex.btwbc.ui.popuwindows.CommonPopupWindow;
import cn.dornedex.btwbc.ui.popuwindows.ImportPopuwindows;
import cn.dornedex.btwbc.utils.Constant;
import cn.dornedex.btwbc.utils.GlideImageLoader;
import cn.dornedex.btwbc.utils.MyUtils;
import cn.dornedex.btwbc.utils.RichUtils;
import cn.dornedex.btwbc.utils.ToastUtil;
import cn.dornedex.btwbc.widget.PopupPhoto;
import cn.dornedex.btwbc.widget.RichEditor;

import com.alibaba.fastjson.JSON;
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
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The layout comes from the annotation, not from setContentView. The ReturnNum callback from the
 * image adapter only logs the current piclist.
 */
@Layout(R.layout.activity_add_head_line)
public class AddHeadLineActivity extends BaseActivity implements ScencePicAdapter.ReturnNum {
    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlAdd;
    private TextView ivAdd;
    private ImageView idMore;
    private EditText etName;
    private TextView tvImg;
    private TextView tvChosePic;
    /**
     * Shows the uploaded audio URL as plain text. Sign-up refuses to continue while it is blank
     * and sends its text as the sound field.
     */
    private TextView tvVoice;
    private TextView tvChoseVoice;
    private RelativeLayout rlTabber;
    private LinearLayout llOperation;
    /**
     * import
     */
    private ImageView buttonImport;
    /**
     * 图片
     */
    private ImageView buttonImage;
    /**
     * B
     */
    private ImageView buttonBold;
    /**
     * U
     */
    private ImageView buttonUnderline;
    /**
     * ul
     */
    private ImageView buttonListUl;
    /**
     * ol
     */
    private ImageView buttonListOl;
    /**
     * 回退
     */
    private ImageView buttonRichUndo;
    /**
     * 前进
     */
    private ImageView buttonRichDo;
    private RichEditor richeditor;
    private String richstring;
    private EditText etCompany;
    private EditText etLink;
    private TextView tvSignUp;
    private TextView tvSignList;
    private LinearLayout llMain;

    private String sid;//活动id
    /**
     * A non-null pid switches the screen into edit mode. initEditor pre-fills the form from the
     * jump parameters and singup adds pid to the request.
     */
    private String pid;//作品id
    private EditText etTitle;
    private NestedScrollView nestedscrollview;
    private RecyclerView recyclerView;
    private ImageView idMoreBig;
    private EditText etPhone;//手机号
    private ScencePicAdapter adapter;//图片适配器

    private CommonPopupWindow popupWindow;//弹窗
    private ArrayList<ImageItem> selectImages = new ArrayList<>();
    //选中的媒体
    private static List<LocalMedia> select = new ArrayList<>();
    //当前点击的图片地址
    private String currentUrl = "";
    /**
     * Created in initDatas and used only by the crop-image popup to request storage permissions.
     */
    RxPermissions rxPermissions;
    private int chooseMode = PictureMimeType.ofAudio();
    /**
     * Set in initDatas and passed to every PictureSelector call as the picker theme.
     */
    private int themeId;//风格
    /**
     * Server URLs of uploaded images, shown in the three-column grid. The adapter holds this same
     * list, so adding to it and calling notifyDataSetChanged refreshes the grid. The image-choice
     * button keeps it at five or fewer, and singup sends it as the pics JSON array.
     */
    private List<ScencePicBean> piclist = new ArrayList<>();

    /**
     * Colours the status bar, then looks up all views. Later setup depends on those view
     * references being non-null.
     */
    @Override
    public void initViews() {
        StatusBarUtil.setColor(me, getResources().getColor(R.color.color_308bfe), 0);
        initView();
    }


    @Override
    public void initDatas(final JumpParameter jumpParameter) {
        //活动ID
        sid = jumpParameter.getString("sid");
        //作品ID
        pid = jumpParameter.getString("id");
        // Theme applied to both the gallery and the camera picker in onAddPicClick.
        themeId = R.style.picture_default_style;
        //初始化RecyclerView

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter receives the piclist reference itself rather than a copy of it. Later upload
        // responses that append to piclist therefore appear after notifyDataSetChanged.
        adapter = new ScencePicAdapter(this, piclist, 1, this);
        recyclerView.setAdapter(adapter);

        // Configures the shared ImagePicker singleton for single selection without cropping, with
        // a camera tile and Glide loading.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setCrop(false);//不裁剪
        imagePicker.setMultiMode(false);//单选
        imagePicker.setShowCamera(true);//显示拍照
        imagePicker.setImageLoader(new GlideImageLoader());
        rxPermissions = new RxPermissions(this);
        // The handler must exist before any picker result arrives, because onActivityResult posts
        // to it, and onDestroy clears its queue.
        myHandler = new MyHandler(this);
        // Editor setup needs the jump parameters to pre-fill an existing entry.
        initEditor(jumpParameter);
    }

    /**
     * 初始化popuwindows
     */
    private void initPop() {
        //加载布局
        View v = LayoutInflater.from(me)
                .inflate(R.layout.newapp_pop_picture, null);
        //找到控件id
        //点击取消
        v.findViewById(R.id.linear_cancle).setOnClickListener(view -> {
            //弹窗消失
            popupWindow.dismiss();
        });
        //点击编辑图片
        v.findViewById(R.id.linear_editor).setOnClickListener(view -> {
            // Asks for both storage permissions together; the subscriber receives one combined
            // granted flag.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            // Checks both permissions again through ActivityCompat before
                            // launching the crop screen; if either is still missing, nothing
                            // happens and the popup stays open.
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                                // The crop screen receives the image URL last clicked in the
                                // editor as its input path.
                                Intent intent = new Intent(this, UCropActivity.class);

                                //编辑图片
                                intent.putExtra("filePath", currentUrl);

                                // The output goes to the app's private files directory, with a
                                // millisecond timestamp in the name so repeated crops never
                                // overwrite each other, for example SampleCropImage<millis>.jpg.
                                String filesdir = getFilesDir().getAbsolutePath();
                                String filename = "SampleCropImage" + System.currentTimeMillis() + ".jpg";
                                //输出目录
                                intent.putExtra("outPath", filesdir + File.separator + filename);

                                // Request code 11 is handled in onActivityResult, which swaps
                                // currentUrl for the cropped file path inside the editor HTML.
                                startActivityForResult(intent, 11);
                                popupWindow.dismiss();
                            }
                        } else {
                            // Shown when the storage request is denied.
                            Toast.makeText(this, "相册需要此权限", Toast.LENGTH_SHORT).show();
                        }
                    });
        });
        //点击删除图片
        v.findViewById(R.id.linear_delete_pic).setOnClickListener(view -> {
            //删除的文字
            String deletmsg = "<img src=\"" + currentUrl + "\" alt=\"dachshund\" width=\"100%\"><br>";

            //替换
            String replace = richeditor.getHtml().replace(deletmsg, "");
            // The markup to remove was already built from currentUrl, so clearing it here does not
            // affect the replacement. Removal only matches an img tag written exactly in this
            // form.
            currentUrl = "";

            richeditor.setHtml(replace);
            // If RichUtils judges what is left after the removal to be empty, the editor is reset
            // to an empty string.
            if (RichUtils.isEmpty(richeditor.getHtml())) {
                richeditor.setHtml("");
            }
            popupWindow.dismiss();
        });
        // Full-width popup that closes on an outside touch and uses the pop_animation style.
        popupWindow = new CommonPopupWindow.Builder(me)
                .setView(v)
                //弹窗大小
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                //弹窗外面是否可以取消
                .setOutsideTouchable(true)
                //设置动画
                .setAnimationStyle(R.style.pop_animation)
                .create();
        // Editor input is switched back on whenever the popup closes, whichever button closed it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //弹窗消失后恢复输入
                richeditor.setInputEnabled(true);
            }
        });
    }

    /**
     * Styles the editor, pre-fills it in edit mode, then wires every toolbar button, the picker
     * buttons, back and sign-up. The editor padding is set through the editor's own setPadding.
     */
    private void initEditor(JumpParameter jumpParameter) {
        richeditor.setEditorFontSize(18);
        richeditor.setEditorFontColor(getResources().getColor(R.color.color_222222));
        richeditor.setEditorBackgroundColor(Color.WHITE);
        richeditor.setPadding(10, 10, 10, 10);
        //如果不为空则把原来的值放入进去
        if (!isNull(pid)) {
            // In edit mode each field is restored from its own jump-parameter key. For example,
            // the summary comes from describe and the link from lianjie.
            richeditor.setHtml(jumpParameter.getString("richstring"));
            tvVoice.setText(jumpParameter.getString("sound"));
            etName.setText(jumpParameter.getString("name"));
            etPhone.setText(jumpParameter.getString("phone"));
            etTitle.setText(jumpParameter.getString("describe"));
            etLink.setText(jumpParameter.getString("lianjie"));
            etCompany.setText(jumpParameter.getString("describe2"));

            // pics is expected to be a List of URL strings. Each URL is wrapped in a ScencePicBean
            // with a null second argument, the same form the batch upload uses.
            List<String> list = (List<String>) jumpParameter.get("pics");
            for (int i = 0; i < list.size(); i++) {
                piclist.add(new ScencePicBean(list.get(i),null));
            }
            adapter.notifyDataSetChanged();

        } else {
            // New entries get a placeholder instead of existing HTML.
            richeditor.setPlaceholder("请开始你的创作！~");
        }

        //状态改变监听器
        richeditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {
                // Decoration types are turned into their enum names so a plain contains check can
                // drive the icons.
                List<String> list = new ArrayList<>();
                for (int i = 0; i < types.size(); i++) {
                    list.add(types.get(i).name());
                }

                if (list.contains("BOLD")) {
                    //改变B的图片
                    buttonBold.setImageResource(R.mipmap.bold_);
                } else {
                    buttonBold.setImageResource(R.mipmap.bold);
                }

                if (list.contains("UNDERLINE")) {
                    //改变U的图片
                    buttonUnderline.setImageResource(R.mipmap.underline_);
                } else {
                    buttonUnderline.setImageResource(R.mipmap.underline);
                }

                // Ordered and unordered lists exclude each other on the toolbar, and the unordered
                // check runs second, so it decides the final icons. For example, with types BOLD
                // and UNORDEREDLIST, bold is highlighted, underline is plain, OL is first reset
                // plain, then UL is highlighted and OL set plain again.
                if (list.contains("ORDEREDLIST")) {
                    //改变UL的图片
                    buttonListUl.setImageResource(R.mipmap.list_ul);
                    //改变OL的图片
                    buttonListOl.setImageResource(R.mipmap.list_ol_);
                } else {
                    buttonListOl.setImageResource(R.mipmap.list_ol);
                }

                if (list.contains("UNORDEREDLIST")) {
                    //改变OL的图片
                    buttonListOl.setImageResource(R.mipmap.list_ol);
                    //改变UL的图片
                    buttonListUl.setImageResource(R.mipmap.list_ul_);
                } else {
                    buttonListUl.setImageResource(R.mipmap.list_ul);
                }
            }
        });


        //焦点监听
        richeditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the editor has focus, the outer NestedScrollView stops nested scrolling.
                // Scrolling inside the editor then does not move the whole page, and it is
                // switched back on when focus leaves.
                if (hasFocus) {
                    //有焦点则嵌套滚动关闭
                    nestedscrollview.setNestedScrollingEnabled(false);
                } else {
                    nestedscrollview.setNestedScrollingEnabled(true);
                }
            }
        });

        //图片点击
        richeditor.setImageClickListener(new RichEditor.ImageClickListener() {
            @Override
            public void onImageClick(String imgUrl) {
                // Remembers the clicked image URL; the crop and delete actions of the image popup
                // work on this value.
                currentUrl = imgUrl;
            }
        });

        //加粗
        buttonBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focuses the editor and raises the keyboard first, so the style command applies
                // to the editor's current selection.
                againEdit();
                richeditor.setBold();
            }
        });
        //插入图片
        buttonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 104 with at most one file; the result is uploaded and inserted
                // inline into the editor HTML.
                showLogoPopup(PictureMimeType.ofImage(), 104, 1);
            }
        });

        //导入模板
        buttonImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                setIMMStatus(false, etTitle);
                // A fresh import popup is built on each click and shown centred over the main
                // layout.
                ImportPopuwindows importPopuwindows = new ImportPopuwindows(me);

                // Dims the activity window to half opacity while the popup is open. The dismiss
                // listener is registered before the popup is shown and puts alpha back to 1.
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                //设置背景层透明度
                lp.alpha = 0.5f;
                importPopuwindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //弹窗消失
                        //设置背景层透明度
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                getWindow().setAttributes(lp);
                importPopuwindows.setFocusable(true);
                importPopuwindows.showAtLocation(llMain, Gravity.CENTER, 0, 0);
                importPopuwindows.update();
            }
        });

        //ol
        buttonListOl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                againEdit();
                richeditor.setNumbers();
            }
        });

        //ul
        buttonListUl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                againEdit();
                richeditor.setBullets();
            }
        });

        //前进
        buttonRichDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redo and undo act on the editor's own history only, not on the form fields.
                richeditor.redo();
            }
        });

        //回退
        buttonRichUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                richeditor.undo();
            }
        });

        //U  加下划线
        buttonUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                againEdit();
                richeditor.setUnderline();
            }
        });

        //选择图片
        tvChosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                setIMMStatus(false, etTitle);
                // The grid holds at most five images. Once five are present, only a toast appears.
                if (piclist.size() == 5) {
                    ToastUtil.myToast("图片已经选择满了");
                } else {
                    // The picker limit is the number of free slots. For example, with three images
                    // already in piclist the gallery allows two more, and request code 105 sends
                    // them to the batch upload.
                    showLogoPopup(PictureMimeType.ofImage(), 105, 5 - piclist.size());
                }

            }
        });

        //选择音频
        tvChoseVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                setIMMStatus(false, etTitle);
                // Request code 999 selects one audio file, which is uploaded and whose URL ends up
                // in tvVoice.
                showLogoPopup(PictureMimeType.ofAudio(), 999, 1);
            }
        });

        //点击返回
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                setIMMStatus(false, etTitle);
                // Hides the keyboard before finishing, so it does not linger over the previous
                // screen.
                finish();
            }
        });


        //点击报名
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                setIMMStatus(false, etTitle);
                //判断字段
                if (isNull(etName.getText().toString().trim())) {
                    // Required fields are checked in this order and only the first missing one is
                    // reported. Company and link stay optional, and the image check only needs
                    // piclist to be non-empty.
                    ToastUtil.myToast("请填写名称");
                } else if (isNull(etPhone.getText().toString().trim())) {
                    ToastUtil.myToast("请填写手机号");
                } else if (piclist.size() <= 0) {
                    ToastUtil.myToast("请上传图片");
                } else if (isNull(tvVoice.getText().toString().trim())) {
                    ToastUtil.myToast("请上传音频");
                } else if (isNull(etTitle.getText().toString().trim())) {
                    ToastUtil.myToast("请填写作品简介");
                } else if (isNull(richeditor.getHtml())) {
                    ToastUtil.myToast("请填写作品内容");
                } else {
                    // All checks passed, so the form is submitted.
                    singup();
                }
            }
        });

    }

    //报名接口
    public void singup() {
        // The progress dialog stays up until the response callback runs.
        showDialog();
        Parameter parameter = new Parameter();
        // The service name travels as a POST parameter to the single shared endpoint, next to the
        // stored login credentials.
        parameter.add("service", "App.Phaiapijoinsave_Phaiapijoinsave.AddPhaiapijoinsave");
        // Both user_id and token are read from the login settings store.
        parameter.add("user_id", HeadlinesApp.Settings("login").getString("user_id"));
        parameter.add("token", HeadlinesApp.Settings("login").getString("token"));
        parameter.add("sid", sid);
        parameter.add("phone", etPhone.getText().toString().trim());
        // pics is added only when the loop reaches the last index, so an empty piclist sends no
        // pics key at all. For example, two images send ["u1","u2"] as one JSON string.
        if (piclist != null) {
            List<String> imgs = new ArrayList<>();
            for (int i = 0; i < piclist.size(); i++) {
                imgs.add(piclist.get(i).getUrl());
                if (i == piclist.size() - 1) {
                    parameter.add("pics", JSON.toJSONString(imgs));
                }
            }
        }
        parameter.add("name", etName.getText().toString().trim());
        parameter.add("sound", tvVoice.getText().toString().trim());
        parameter.add("detail", richeditor.getHtml());
        parameter.add("describe", etTitle.getText().toString().trim());
        // Blank optional fields are left out of the request entirely instead of being sent empty.
        if (!isNull(etCompany.getText().toString().trim())) {
            parameter.add("describe2", etCompany.getText().toString().trim());
        }
        if (!isNull(etLink.getText().toString().trim())) {
            parameter.add("lianjie", etLink.getText().toString().trim());
        }
        // Sending pid makes this request an update of an existing entry rather than a new one.
        if (!isNull(pid)) {
            //若pid不为空，则是修改
            parameter.add("pid", pid);
        }
        // Both the success and failure paths dismiss the dialog first.
        HttpRequest.POST(me, "https://api.example/", parameter, new JsonResponseListener() {
            @Override
            public void onResponse(JsonMap jsonMap, Exception e) {
                Log.e("头条上传", new Gson().toJson(jsonMap));
                dismissDialog();
                if (e == null) {
                    JsonMap data = jsonMap.getJsonMap("data");
                    // Only a data.status of "1" counts as success and closes the screen; any other
                    // status, or an exception, shows the same retry toast.
                    if (TextUtils.equals(data.getString("status"), "1")) {
                        ToastUtil.myToast("头条上传成功");
                        finish();
                    } else {
                        ToastUtil.myToast("头条上传失败请重试");
                    }
                } else {
                    Log.e("请求失败", "1" + e.toString());
                    ToastUtil.myToast("头条上传失败请重试");
                }
            }
        });
    }

    //选择图片的pop
    private void showLogoPopup(int chosptype, int returncode, int maxSelectNum) {
        // A new full-screen popup is created on each call and shown anchored to the main layout.
        // Its type callback passes the media type, request code and limit through unchanged.
        popupPhoto = new PopupPhoto(me, me);
        popupPhoto.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupPhoto.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupPhoto.setClippingEnabled(false);
        popupPhoto.showPopupWindow(findViewById(R.id.ll_main));
        popupPhoto.setOnGetTypeClckListener(new PopupPhoto.onGetTypeClckListener() {

            @Override
            public void getType(Constant.Type type) {
                // Camera goes through the permission check first; the gallery is opened directly.
                if (type == Constant.Type.CAMERA) {
                    checkPerm(chosptype, returncode, maxSelectNum);
                } else if (type == Constant.Type.PHONE) {
                    onAddPicClick(true, chosptype, returncode, maxSelectNum);
                }

            }

            @Override
            public void getImgUri(Uri uri, File file) {

            }
        });

    }

    private PopupPhoto popupPhoto;

    /**
     * Opens the PictureSelector gallery or camera for the given media type, and the selection
     * returns to onActivityResult under returncode. The gallery enforces between one and
     * maxSelectNum items, while the camera branch does not use maxSelectNum. compress(true) is
     * what lets onActivityResult read getCompressPath for images.
     */
    public void onAddPicClick(boolean isGallery, int chosptype, int returncode, int maxSelectNum) {
        if (isGallery) {
            PictureSelector.create(me)
                    .openGallery(chosptype)
                    .theme(themeId)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .previewImage(true)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(true)
                    .glideOverride(160, 160)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .cropCompressQuality(90)
                    .selectionMedia(null)
                    .withAspectRatio(1, 1)
                    .previewEggs(true)
                    .forResult(returncode);
        } else {
            PictureSelector.create(me)
                    .openCamera(chosptype)
                    .theme(themeId)
                    .isCamera(true)
                    .previewImage(true)
                    .enableCrop(false)
                    .compress(true)
                    .glideOverride(160, 160)
                    .freeStyleCropEnabled(false)
                    .circleDimmedLayer(true)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .cropCompressQuality(90)
                    .withAspectRatio(1, 1)
                    .forResult(returncode);
        }
    }

    private void checkPerm(int chosptype, int returncode, int maxSelectNum) {
        // With the camera permissions granted, the camera opens at once. Otherwise they are
        // requested with code 1 and this call opens nothing.
        if (EasyPermissions.hasPermissions(me, Constant.PERMS_CAMERA)) {
            onAddPicClick(false, chosptype, returncode, maxSelectNum);
        } else {
            EasyPermissions.requestPermissions(this, "拍照需要摄像头权限", 1, Constant.PERMS_CAMERA);
        }
    }

    //设置富文本内容
    public void setrichedit(String html) {
        richeditor.setHtml(html);
    }

    /**
     * 打开软键盘
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     */
    public static void openKeybord(EditText mEditText, Context mContext) {
        // Asks for the keyboard on the given field and also toggles it with SHOW_FORCED. againEdit
        // passes etTitle here, even though the editor itself holds focus.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,

                InputMethodManager.HIDE_IMPLICIT_ONLY);

    }

    //重新输入
    private void againEdit() {
        // Called before each formatting command and after an inline image is chosen.
        richeditor.focusEditor();
        openKeybord(etTitle, me);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored before any dialog is shown.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only the upload request codes show the progress dialog; upimage's response or its catch
        // block dismisses it. The crop code 11 needs no network call.
        if (requestCode == 104 || requestCode == 105 || requestCode == 999) {
            showDialog();
        }
        Log.e("rese", "requestCode" + requestCode + ",resultCode" + resultCode);
        if (requestCode == 104) {
            //相片返回
            //返回结果
            final String path = PictureSelector.obtainMultipleResult(data).get(0).getCompressPath();

            //重新输入
            againEdit();
            //上传图片
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = path;
                    myHandler.sendMessage(message);
                }
            }).start();


        } else if (requestCode == 105) {

            // Keeps the picked items in the static select list before collecting their compressed
            // paths.
            select = PictureSelector.obtainMultipleResult(data);

                final Bundle bundle = new Bundle();
                final List<String> pathlist = new ArrayList<>();
                for (int i = 0; i < select.size(); i++) {
                    pathlist.add(select.get(i).getCompressPath());
                    // The message is posted only at the last index, once pathlist holds every
                    // path. An empty selection therefore posts nothing.
                    if (i == select.size() - 1) {
                        //数据传递
                        //上传图片
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 2;
                                bundle.putStringArrayList("img", (ArrayList<String>) pathlist);
                                message.setData(bundle);
                                myHandler.sendMessage(message);
                            }
                        }).start();
                    }
                }
        } else if (requestCode == 11) {
            // The crop screen returns its output path under this extra. When it is empty, the HTML
            // and currentUrl stay as they were.
            String outputPath = data.getStringExtra("com.yalantis.ucrop.OutputUri");
            if (!TextUtils.isEmpty(outputPath)) {
                String replace = richeditor.getHtml().replace(currentUrl, outputPath);
                richeditor.setHtml(replace);
                currentUrl = "";
            }
        } else if (requestCode == 999) {
            //音频回调,不压缩
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            // Audio uses the original path, because it is uploaded without compression.
            final String path = result.get(0).getPath();

            Log.e("audio", new Gson().toJson(result));
            Log.e("file", MyUtils.getFileExtension(path));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = path;
                    myHandler.sendMessage(message);
                }
            }).start();
        }
    }

    @Override
    public void countPicNum(int num) {
        Log.e("type", new Gson().toJson(piclist));
    }

    /**
     * 发现者图片上传
     * @param imgurl  单个文件路径
     * @param type   1：单图添加   2：批量添加 3：音频上传
     * @param imglist 批量添加的图片路径
     */
    public void upimage(String imgurl, final String type, final List<String> imglist) {
        try {
            Parameter parameter = new Parameter();
            // Every upload type calls the same Base64 service and differs only in the img fields
            // sent.
            parameter.add("service", "App.Base64_Base64.AddBase64");

            // For audio, the raw file bytes are base64-encoded and the data-URI subtype is taken
            // from the file extension. For images, the file is decoded to a bitmap and re-encoded,
            // always labelled png.
            if (TextUtils.equals(type, "3")) {
                parameter.add("img", "data:image/" + MyUtils.getFileExtension(imgurl) + ";base64," + MyUtils.encodeBase64File(imgurl));
            } else if (TextUtils.equals(type, "1")) {
                //路径上传
                parameter.add("img", "data:image/png;base64," + MyUtils.BitmapStrByBase64(MyUtils.openImage(imgurl)));
            } else if (TextUtils.equals(type, "2")) {
                //批量上传模式
                for (int i = 0; i < imglist.size(); i++) {
                    // Batch keys are numbered so the response can be read back the same way. For
                    // example, three paths are sent as img, img2 and img3, and the response is
                    // read at img, img2 and img3.
                    if (i == 0) {
                        parameter.add("img", "data:image/png;base64," + MyUtils.BitmapStrByBase64(MyUtils.openImage(imglist.get(i))));
                    } else {
                        parameter.add("img" + (i + 1), "data:image/png;base64," + MyUtils.BitmapStrByBase64(MyUtils.openImage(imglist.get(i))));
                    }
                }
            }


            HttpRequest.POST(me, "https://api.example/", parameter, new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap jsonMap, Exception e) {
                    Log.e("Base64图片上传", new Gson().toJson(jsonMap));
                    // Dismissed before the status check, so every response closes the dialog
                    // opened in onActivityResult.
                    dismissDialog();
                    if (e == null) {
                        JsonMap data = jsonMap.getJsonMap("data");

                        if (TextUtils.equals(data.getString("status"), "1")) {
                            JsonMap info = data.getJsonMap("info");
                            if (TextUtils.equals("1", type)) {
                                // A single image goes inline into the editor at the server URL and
                                // the editor scrolls to the end.
                                richeditor.insertImage(info.getString("img"), "");
                                richeditor.scrollToBottom();
                            } else if (TextUtils.equals("2", type)) {
                                //批量添加
                                for (int i = 0; i < imglist.size(); i++) {

                                    if (i == 0) {
                                        piclist.add(new ScencePicBean(info.getString("img"),null));
                                    } else {
                                        piclist.add(new ScencePicBean(info.getString("img" + (i + 1)),null));
                                    }

                                    // The grid is refreshed once, after the last returned URL is
                                    // appended.
                                    if (i == imglist.size() - 1) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (TextUtils.equals("3", type)) {
                                //音频地址存入tvVoice中
                                tvVoice.setText(info.getString("img"));
                            }
                        } else {
                            // The server answered but did not return status "1".
                            ToastUtil.myToast("插入图片失败请重试");
                        }
                    } else {
                        // A network error is only logged; no toast is shown.
                        Log.e("请求失败", "1" + e.toString());
                    }

                }
            });
        } catch (Exception e) {
            // Encoding or reading failures end up here and close the dialog themselves, since no
            // response will arrive.
            dismissDialog();
            ToastUtil.myToast("插入图片失败请重试");
        }
    }


    private MyHandler myHandler;

    /**
     * Static handler holding the activity only through a WeakReference, so queued messages do not
     * keep the activity strongly reachable.
     */
    private static class MyHandler extends Handler {

        private WeakReference<AddHeadLineActivity> mWeakReference;

        public MyHandler(AddHeadLineActivity mainActi) {
            mWeakReference = new WeakReference<>(mainActi);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes 1, 2 and 3 map directly to upimage types "1", "2" and "3": single
            // inline image, batch grid images and audio.
            if (msg.what == 1) {
                //单张发现者图片上传
               mWeakReference.get().upimage((String) msg.obj, "1", null);
            } else if (msg.what == 2) {
                //批量发现者图片上传
                Bundle bundle = msg.getData();
                // Batch paths arrive in the bundle under the key img, as stored by
                // onActivityResult.
                List<String> imgs = bundle.getStringArrayList("img");
                mWeakReference.get().upimage("", "2", imgs);
            } else if (msg.what == 3) {
                //发现者音频上传
               mWeakReference.get().upimage((String) msg.obj, "3", null);
            }

        }
    }

    //初始化布局
    private void initView() {
        // Looks up every view from the annotated layout. These references are used throughout
        // initDatas and initEditor.
        rlTabber = findViewById(R.id.rl_tabber);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlAdd = findViewById(R.id.rl_add);
        ivAdd = findViewById(R.id.iv_add);
        idMore = findViewById(R.id.id_more);
        etName = findViewById(R.id.et_name);
        tvImg = findViewById(R.id.tv_img);
        tvChosePic = findViewById(R.id.tv_chose_pic);
        tvVoice = findViewById(R.id.tv_voice);
        tvChoseVoice = findViewById(R.id.tv_chose_voice);
        llOperation = findViewById(R.id.ll_operation);
        buttonImport = findViewById(R.id.button_import);
        buttonImage = findViewById(R.id.button_image);
        buttonBold = findViewById(R.id.button_bold);
        buttonUnderline = findViewById(R.id.button_underline);
        buttonListUl = findViewById(R.id.button_list_ul);
        buttonListOl = findViewById(R.id.button_list_ol);
        buttonRichUndo = findViewById(R.id.button_rich_undo);
        buttonRichDo = findViewById(R.id.button_rich_do);
        richeditor = findViewById(R.id.richeditor);
        etCompany = findViewById(R.id.et_company);
        etLink = findViewById(R.id.et_link);
        tvSignUp = findViewById(R.id.tv_sign_up);
        tvSignList = findViewById(R.id.tv_sign_list);
        llMain = findViewById(R.id.ll_main);
        etTitle = findViewById(R.id.et_title);
        nestedscrollview = findViewById(R.id.nestedscrollview);
        recyclerView = findViewById(R.id.recyclerView);
        idMoreBig = findViewById(R.id.id_more_big);
        etPhone = findViewById(R.id.et_phone);
    }

    /**
     * Events are wired in initEditor instead of here.
     */
    @Override
    public void setEvents() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued upload messages, so no upload starts after the activity is destroyed.
        myHandler.removeCallbacksAndMessages(null);
    }

    //进度条
    private SweetAlertDialog sweetAlertDialog;

    /**
     * The dialog is created once, not cancelable, and reused on each later call.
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


    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // The first back-key event is consumed, so back cannot close the progress dialog.
            // Other keys and repeated back events pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                return true;

            } else {

                return false;
            }


        }

    };

    public void dismissDialog() {
        // Dismisses only a dialog that exists and is showing, so calls with no dialog open do
        // nothing.
        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
            sweetAlertDialog.dismiss();
        }
    }
}
