/*
 * Shows one contact's details as a sectioned list loaded from the server, and lets the head image
 * be replaced. loadContactDetail picks its query from the intent extras, and buildDetailItems
 * flattens the server's groups into contactItems with a separator after each group, recording each
 * group's size in groupSizes for the adapter. Edits made on other screens come back as results
 * under codes 110 and 111 and patch matching items in place. A new head image goes through camera
 * or gallery, then a 300×300 crop, a storage-permission request and the upload. A successful
 * upload updates the list and the stored user info.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ContactDetailAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.ContactInfoDetail;
import cn.galvavex.mymedbanks.bean.UpdateContactInfo;
import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.net.ProgressCallback;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.FileUtils;
import cn.galvavex.mymedbanks.utils.ImageUtils;
import cn.galvavex.mymedbanks.utils.PermissionUtils;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.PopWindow.PhotoPopupDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 联系人详情
 */
@ContentView(R.layout.activity_contacts_detail)
public class ContactsDetailActivity extends BaseActivity{

    @ViewInject(R.id.listView)
    private ListView listView;
    /**
     * Sent as the query phone when the screen is not opened from chat and not from the person
     * page.
     */
    private String personPhone;//联系人手机号码
    /**
     * When true, the request asks for the signed-in user's own profile, with edit_type 1 and the
     * stored phone.
     */
    private boolean fromPersonFragment; //是否从人脉页面进入
    private String personName;
    private ContactDetailAdapter adapter;
    /**
     * Flat list handed to the adapter: each server group's items, each followed by a blank
     * separator bean. Edits and uploads change these beans in place and then pass the list again.
     */
    private List<ContactInfoDetail.DataBean.ListBean> contactItems = new ArrayList<>();
    /**
     * Maps the index in contactItems of a group's last item to that group's size; a TreeMap keeps
     * the keys in list order.
     */
    private TreeMap<Integer, Integer> groupSizes = new TreeMap<>();
    /**
     * File the camera writes into, or the crop target for gallery picks; the cropped result is
     * uploaded from photoUri's path.
     */
    private File photoFile;
    private Uri photoUri;
    /**
     * String id that is added to the request only when it is non-empty and not "0".
     */
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBarWithRightText(true, getString(R.string.person_info_detail), "");
        personPhone = getIntent().getStringExtra("person_phone");
        personName = getIntent().getStringExtra("person_name");
        projectId = getIntent().getStringExtra("project_id");
        fromPersonFragment = getIntent().getBooleanExtra("jump_from_person_fragment", false);
        adapter = new ContactDetailAdapter(ContactsDetailActivity.this);
        listView.setAdapter(adapter);
        // Loads once at creation; later reloads happen only through the flag checked in onResume.
        loadContactDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag lives in the UiFlags singleton; it is cleared after reloading so that one
        // change causes one reload.
        if (UiFlags.getInstance().getContactDetailChanged()) {
            loadContactDetail();
            UiFlags.getInstance().setContactDetailChanged(false);
        }
    }

    public void loadContactDetail() {
        showLoading(getResources().getString(R.string.listview_loading));
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().contactDetailApi);
        Map<String, Object> map = ApiClient.getInstance().newParams();
        // A chat entry wins over the other two modes and queries by identifier, not by phone.
        if (getIntent().getBooleanExtra("jump_from_chat", false)) {
            map.put("identifier", getIntent().getStringExtra("identify"));
            map.put("edit_type", 2);
        } else if (!fromPersonFragment) {
            map.put("phone", personPhone);
            map.put("edit_type", 2);
            if(!TextUtils.isEmpty(projectId) && !TextUtils.equals("0",projectId)) {
                map.put("project_id", projectId);
            }
        } else {
            map.put("edit_type", 1);
            map.put("phone", MyApplication.getInstance().getUserInfo().getData().getPhone());
        }
        ApiClient.getInstance().request(context, url, map, 0, ContactInfoDetail.class, new ResponseCallback() {
            @Override
            public void onSuccess(final Response response, int requestToken, String urlFlag) {
                // The header takes the server type, the name from the intent and the background
                // colour before the list is rebuilt.
                ContactInfoDetail.DataBean data = ((ContactInfoDetail) response).getData();
                List<List<ContactInfoDetail.DataBean.ListBean>> list = data.getList();
                int type = data.getType();
                String bgColor = data.getBgColor();
                adapter.setHeader(type, personName, bgColor);
                buildDetailItems(list);
                adapter.setData(contactItems, groupSizes);
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the loading view always closes; on error
                // the previous list stays.
                dismissLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int requestToken) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    private void buildDetailItems(List<List<ContactInfoDetail.DataBean.ListBean>> list) {
        // Index where the next separator will be inserted, which is the size of the list after the
        // current group.
        int count = 0;
        contactItems.clear();
        groupSizes.clear();
        for (int i = 0; i < list.size(); i++) {
            List<ContactInfoDetail.DataBean.ListBean> listBeen = list.get(i);
            for (int j = 0; j < listBeen.size(); j++) {
                ContactInfoDetail.DataBean.ListBean bean = listBeen.get(j);
                contactItems.add(bean);
            }
            // 每组之后插入一个分割项
            if ( i != list.size()){
                if(i == 0){
                    count += listBeen.size();
                } else {
                    count += listBeen.size() + 1;
                }
                ContactInfoDetail.DataBean.ListBean splitBean = new ContactInfoDetail.DataBean.ListBean();
                contactItems.add(count,splitBean);
                groupSizes.put(count - 1,listBeen.size());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    @RequiresApi(api = 8)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 110 and 111 carry detail edits, 100 the camera, 101 the gallery and 102 the crop.
        switch (requestCode) {
            case 110:
            case 111:
                applyDetailEdit(resultCode, data);
                break;
            case 100:
                if (resultCode == RESULT_OK) {
                    if (photoFile != null) {
                        // The photo is cropped in place, with the same file serving as input and
                        // output, and the result returns under 102.
                        photoUri = Uri.fromFile(photoFile);
                        ImageUtils.cropImage(this, photoUri, Uri.fromFile(photoFile), 300, 300, 102);
                    }
                } else {
                    // The file made before launching the camera is deleted when the capture is
                    // cancelled.
                    if (photoFile != null && photoFile.exists()) {
                        photoFile.delete();
                    }
                }
                break;
            case 101://相册
                if (resultCode == RESULT_OK) {
                    //相册图片路径
                    String imagePath = ImageUtils.getImagePath(this, data.getData());
                    // A gallery pick is cropped into a newly created file, and photoUri then
                    // points at that crop output.
                    Uri uri = imagePath == null ? null : Uri.parse("file:///" + imagePath);
                    if (uri != null) {
                        photoFile = FileUtils.createImageFile(context);
                        photoUri = Uri.fromFile(photoFile);
                        ImageUtils.cropImage(this, uri, photoUri, 300, 300, 102);
                    } else {
                        ToastUtils2.showText("没有得到相册图片");
                    }
                }
                break;
            case 102://裁剪
                // After a successful crop, the upload waits for the storage permission.
                if(resultCode == RESULT_OK && photoUri != null){
                    checkStoragePermission();
                }
                break;
        }
    }

    /**
     * Sets the returned content on every item whose key matches, then passes the list to the
     * adapter again; a cancelled edit changes nothing.
     */
    private void applyDetailEdit(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String content = data.getStringExtra("detail_content");
            String key = data.getStringExtra("detail_key");
            if (contactItems != null && contactItems.size() > 0) {
                for (int i = 0; i < contactItems.size(); i++) {
                    ContactInfoDetail.DataBean.ListBean listBean = contactItems.get(i);
                    if (TextUtils.equals(key, listBean.getKey())) {
                        listBean.setValue(content);
                    }
                }
            }
            adapter.setData(contactItems, groupSizes);
        }
    }

    private void checkStoragePermission() {
        PermissionUtils.requestPermissions(ContactsDetailActivity.this, 111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // The plain path goes to uploadHeadImage, which parses it back into a Uri to get
                // the file.
                uploadHeadImage(photoUri.getPath());
            }

            @Override
            public void onDenied() {
                ToastUtils2.showText("请您同意权限的申请");
            }
        });
    }

    public void showPhotoPicker() {
        String[] pops = context.getResources().getStringArray(R.array.pop_photo);
        PhotoPopupDialog dialog = new PhotoPopupDialog(context, pops, new View.OnClickListener() {
            @Override
            @RequiresApi(api = 8)
            public void onClick(View v) {
                // The tag is the index of the chosen entry in the pop_photo array: 0 opens the
                // camera, 1 the gallery, and other indices do nothing.
                int id = (Integer) v.getTag();
                switch (id) {
                    case 0:
                        takePhoto();
                        break;
                    case 1://相册
                        {
                            //Intent 打开相册
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 101);
                            break;
                        }
                }
            }
        });
        dialog.show();
    }

    //相机拍摄图片
    private void takePhoto() {
        PermissionUtils.requestPermissions(this, 110, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output file is created only when a camera app can handle the intent, so
                // photoFile keeps its old value otherwise.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    photoFile = FileUtils.createImageFile(context);
                    photoUri = Uri.fromFile(photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, 100);
                } else {
                    ToastUtils2.showText("未找到系统相机");
                }
            }

            @Override
            public void onDenied() {
                ToastUtils2.showText("请您同意权限的申请");
            }
        });
    }

    public void uploadHeadImage(String imgFileUrl) {
        showLoading(getResources().getString(R.string.listview_loading));
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().updateContactInfoApi);
        Map map = ApiClient.getInstance().newParams();
        // The server gets the field name "headimg" with the image sent as the "value" file part.
        map.put("key", "headimg");
        Map<String, File> files = new HashMap<>();
        files.put("value", FileUtils.uriToFile(Uri.parse(imgFileUrl)));
        ApiClient.getInstance().upload(url, map, files, 0, UpdateContactInfo.class, new ProgressCallback() {
            @Override
            public void onLoading(long totalSize, boolean isUploading, int requestToken) {
                updateLoading("上传中...");
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onSuccess(Response response, int requestToken, String urlFlag) {
                String value = ((UpdateContactInfo) response).getData().getValue();
                String key = ((UpdateContactInfo) response).getData().getKey();
                // Only the first item whose key matches the returned key takes the new value.
                if (contactItems != null && contactItems.size() > 0) {
                    for (int i = 0; i < contactItems.size(); i++) {
                        ContactInfoDetail.DataBean.ListBean listBean = contactItems.get(i);
                        if (TextUtils.equals(key, listBean.getKey())) {
                            listBean.setValue(value);
                            break;
                        }
                    }
                }
                // The header switches to type 2 and the new image is written into the stored user
                // info, with a flag set for screens that show the head image.
                adapter.setHeaderType(2);
                adapter.setData(contactItems, groupSizes);
                UiFlags.getInstance().setUserInfoChanged(true);//通知头像更新
                //存储新的用户头像
                UserInfoBean userInfo = MyApplication.getInstance().getUserInfo();
                userInfo.getData().setHeadimg(value);
                MyApplication.getInstance().saveUserInfo(userInfo);
                updateLoading("上传成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int requestToken) {
                // Only a toast is shown; onFinished still closes the loading view.
                ToastUtils2.showText("上传失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }
}
