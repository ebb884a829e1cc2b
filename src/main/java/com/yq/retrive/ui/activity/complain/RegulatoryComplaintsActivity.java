/*
 * Runs a complaint screen where the user ticks reasons, enters an 11-digit phone number and
 * content, and attaches up to three images. Tapping an image slot sets pickTarget and opens the
 * picker; onActivityResult shows the picked image in that slot and uploads the file under a hashed
 * name through the presenter. onUploadResult stores the returned URL for its slot and reveals the
 * next slot. Submit validates the input, joins the reasons and image URLs into comma lists and
 * hands them to the presenter, and onSubmitResult closes the screen on success. initListeners and
 * the callbacks read binding, which is only assigned in initView.
 */
package com.yq.retrive.ui.activity.complain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.yq.recovery.wnhfw.R;
import com.velvirex.common.base.BaseActivity;
import com.zhihu.matisse.MimeType;

import mvp.BasePresenter;
import util.ClickUtil;
import permission.PermissionUtil;
import helper.ComplaintHelper;
import picker.ImagePicker;
import engine.PickerImageEngine;
import filter.ImageSizeFilter;
import crypto.Md5Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import com.yq.recovery.wnhfw.databinding.ActivityRegulatoryComplaintsBinding;

import complaint.RegulatoryComplaintsView;
import complaint.RegulatoryComplaintsPresenter;

public class RegulatoryComplaintsActivity extends BaseActivity implements RegulatoryComplaintsView {

    // 初始化数据
    public ActivityRegulatoryComplaintsBinding binding;
    public Context context;
    public final int requestCodeFirst = 1000;
    public final int requestCodeSecond = 1001;
    public final int requestCodeThird = 1002;
    /**
     * Marks the image slot, 1 to 3, that the picker acts on. Each upload carries the slot it was
     * started for, so picking another slot before an upload returns leaves that URL in its own
     * slot.
     */
    public int pickTarget = 1;
    /**
     * An empty string means no successful upload for that slot; submitComplaint leaves such slots
     * out of imgUrls.
     */
    public String firstImageUrl = "";
    public String secondImageUrl = "";
    public String thirdImageUrl = "";
    public RegulatoryComplaintsPresenter presenter;
    public static ComplaintHelper helper;
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_regulatory_complaints;
    }

    /**
     * Builds the presenter only once and returns the same instance afterwards; submitComplaint and
     * uploadImage call this field, so it must be set before either runs.
     */
    @Override
    public BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new RegulatoryComplaintsPresenter();
        }
        return presenter;
    }

    @Override
    public void initListeners() {
        // 投诉退款 提交
        binding.btnSubmit.setOnClickListener(v-> {
            // A tap is dropped whenever isFastClick reports true, so it never reaches
            // submitComplaint.
            if (ClickUtil.isFastClick()) {
                return;
            }
            submitComplaint();
        });


        // 相册选择
        binding.ivImage1.setOnClickListener(v-> {
            // Must be set before the picker opens, because onActivityResult and uploadImage read
            // it to decide which slot receives the image.
            pickTarget = 1;
            openImagePicker();
        });

        binding.ivImage2.setOnClickListener(v-> {
            pickTarget = 2;
            openImagePicker();
        });

        binding.ivImage3.setOnClickListener(v-> {
                    pickTarget = 3;
                    openImagePicker();
                }
        );

        // 返回 退出
        binding.ivBack.setOnClickListener(v-> finish());

        // 手机号码键入监听
        binding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();

                // Uses the same rule as validateInput, checking only the first character and the
                // length, so a "1" followed by ten more characters hides the tip.
                if (!TextUtils.isEmpty(phone) && phone.startsWith("1") && phone.length() == 11) {
                    binding.tvPhoneTip.setVisibility(View.GONE);

                } else {
                    binding.tvPhoneTip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initView(View view) {
        // The toast callbacks use this stored context.
        context = this;
        helper = new ComplaintHelper(this);
        binding = ActivityRegulatoryComplaintsBinding.bind(view);
    }


    /**
     * 返回投诉原因选择
     */
    public final String getSelectedReasons() {
        String selectedRcType = "";
        if (binding.cbReason0.isChecked()) {
            selectedRcType += "0";
        }
        if (binding.cbReason1.isChecked()) {
            selectedRcType += ",1";
        }
        if (binding.cbReason2.isChecked()) {
            selectedRcType += ",2";
        }
        if (binding.cbReason3.isChecked()) {
            selectedRcType += ",3";
        }
        if (binding.cbReason4.isChecked()) {
            selectedRcType += ",4";
        }
        if (binding.cbReason5.isChecked()) {
            selectedRcType += ",5";
        }
        if (binding.cbReason6.isChecked()) {
            selectedRcType += ",6";
        }

        // Only box 0 adds its value without a leading comma, so the leading comma is removed
        // whenever box 0 is not ticked.
        if (selectedRcType.startsWith(",")) {
            selectedRcType = selectedRcType.substring(1, selectedRcType.length());
        }

        return selectedRcType;
    }


    /**
     * 创建图片选择器
     */
    public final void openImagePicker() {
        if (!PermissionUtil.checkPermission(this)) {
            return;
        }

        // Request code 1000 is passed here, but onActivityResult treats any result that has paths
        // as a pick.
        ImagePicker.from(this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .maxSelectable(1)
                .addFilter(new ImageSizeFilter(320, 320, 5 * 1024 * 1024))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new PickerImageEngine())
                .setOnSelectedListener((uriList, pathList) -> Log.e("onSelected", "onSelected: pathList=" + pathList))
                .originalEnable(true)
                .autoHideToolbarOnSingleTap(true)
                .forResult(1000);
    }

    /**
     * Only the reasons and the phone number are validated; content may be empty.
     */
    public final void submitComplaint() {
        String content = binding.etContent.getText().toString();
        String phone = binding.etPhone.getText().toString();
        String rcType = getSelectedReasons();

        // 检测各项内容完整性
        if (!validateInput(phone, rcType)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("content", content);

        // Joins non-empty URLs in slot order, for example "a", "" and "c" give "a,c".
        String selectedImagesUrls = "";
        if (!firstImageUrl.isEmpty()) {
            selectedImagesUrls += firstImageUrl;
        }
        if (!secondImageUrl.isEmpty()) {
            selectedImagesUrls += "," + secondImageUrl;
        }
        if (!thirdImageUrl.isEmpty()) {
            selectedImagesUrls += "," + thirdImageUrl;
        }

        params.put("imgUrls", selectedImagesUrls);
        params.put("rcType", rcType);

        presenter.submitComplaint(this, params);
    }

    /**
     * 上传图片
     *
     * @param fileName 文件名
     * @param file     文件
     */
    public final void uploadImage(String fileName, File file) {
        // The current pickTarget is still the slot that was tapped, because onActivityResult calls
        // this right after the result comes back.
        presenter.uploadImage(this, fileName, file, pickTarget);
    }


    /**
     * 检测各项内容完整性
     *
     * @param phone  手机号码
     * @param rcType 投诉原因
     */
    public final boolean validateInput(String phone, String rcType) {
        if ("".equals(rcType)) {
            Toast.makeText(this, "\u8bf7\u9009\u62e9\u6295\u8bc9\u539f\u56e0", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(phone)
                || !phone.startsWith("1")
                || phone.length() != 11) {
            Toast.makeText(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u768411\u4f4d\u624b\u673a\u53f7\u7801", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<String> pathList = ImagePicker.obtainPathResult(data);
        // When the picker gives no path, the slot's image and URL stay as they were.
        if (pathList == null || pathList.size() == 0) {
            return;
        }

        // The default branch covers slot 3 and any other value.
        switch (pickTarget) {
            case 1:
                binding.ivImage1.setImageBitmap(BitmapFactory.decodeFile(pathList.get(0)));
                break;
            case 2:
                binding.ivImage2.setImageBitmap(BitmapFactory.decodeFile(pathList.get(0)));
                break;
            default:
                binding.ivImage3.setImageBitmap(BitmapFactory.decodeFile(pathList.get(0)));
                break;
        }


        File file = new File(pathList.get(0));

        // The upload name is md5(md5(fileName + " " + fixed suffix)), so two picks of files with
        // the same name produce the same upload name.
        String strForMd5 = file.getName() + " " + "5HK2#Fr$%09J7R@=T3M-8";
        String md5Hex = Md5Util.md5(strForMd5);
        md5Hex = Md5Util.md5(md5Hex);

        uploadImage(md5Hex, file);
    }


    // 提交投诉的回调
    @Override
    public void onSubmitResult(int code) {
        // Only code 1 counts as success; any other code leaves the screen open so the user can
        // submit again.
        if (code != 1) {
            Toast.makeText(context, "\u63d0\u4ea4\u5931\u8d25\uff01", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "\u63d0\u4ea4\u6210\u529f\uff01", Toast.LENGTH_LONG).show();
        finish();
    }

    // 上传投诉内容图片的回调
    @Override
    public void onUploadResult(int slot, int code, String url) {
        // On failure the slot keeps its earlier URL, so a failed re-upload does not clear an image
        // that was already uploaded.
        if (code != 1) {
            Toast.makeText(context, "\u4e0a\u4f20\u5931\u8d25", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_LONG).show();
        // A successful upload to slot 1 reveals slot 2 and one to slot 2 reveals slot 3; uploading
        // again to a slot replaces its URL.
        switch (slot) {
            case 1:
                firstImageUrl = url;
                binding.ivImage2.setVisibility(View.VISIBLE);
                break;
            case 2:
                secondImageUrl = url;
                binding.ivImage3.setVisibility(View.VISIBLE);
                break;
            default:
                thirdImageUrl = url;
                break;
        }
    }
}
