/*
 * Second step of writing a travel note: each row pairs an image with text, and the user can add or
 * delete images and then save. onCreate builds the note (new, named from myTravelsName, or the
 * UserTravelParam to edit) and fills the list; an added image is inserted after the pressed row.
 * On 完成, rows with no fileId are uploaded first (request 82), the returned files are matched to
 * those rows in order, and then saveTravel sends the whole note (request 83). After saving, a new
 * note refreshes or opens the notes list, and an edited note returns its rows with result 217.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.albetec.travel.R;
import com.albetec.travel.activitystack.ActivityStack;
import com.albetec.travel.adapter.EditTravelsTwoAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.TravelItem;
import com.albetec.travel.model.UserTravel;
import com.albetec.travel.model.UserTravelParam;
import com.albetec.travel.model.local.ImageFolderBean;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑游记第二步：为每张图片写文字，增删图片，保存游记
 */
public class EditorTravelsTwoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the image picker, checked in onActivityResult.
     */
    private final int imageRequestCode = 10;
    private EditTravelsTwoAdapter adapter;
    private boolean isCreate;
    private UserTravelParam userTravelParam;
    /**
     * Items added on this screen hold a local file URI and no fileId until they are uploaded.
     */
    private List<TravelItem> uploadItems = new ArrayList<>();
    /**
     * Set when an add button is pressed and read when the picked image comes back.
     */
    private int insertPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_travels_two);
        setTitleText("编辑游记(2/2)");
        rightText.setText("完成");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        isCreate = getIntent().getBooleanExtra("IS_CREATE", false);
        // Both the new-note and edit paths need this list; without it, or without a note, the
        // screen closes.
        List<TravelItem> items = (List<TravelItem>) getIntent().getSerializableExtra("TRAVEL_ITEMS");
        if (isCreate) {
            // A new note carries only its name, so saveTravel sends a null userTravelId.
            UserTravel userTravel = new UserTravel();
            userTravel.setName(getIntent().getStringExtra("myTravelsName"));
            userTravelParam = new UserTravelParam();
            userTravelParam.setUserTravel(userTravel);
        } else {
            userTravelParam = (UserTravelParam) getIntent().getSerializableExtra("UserTravelParam");
        }
        if (items == null || userTravelParam == null) {
            finish();
            // The return keeps the rest of setup from running on a finishing screen.
            return;
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EditTravelsTwoAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter works on its own copy of the rows.
        adapter.setNewData(new ArrayList<>(items));
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (view.getId() == R.id.ll_add_img) {
                    // The picked image is inserted after the row whose button was pressed.
                    insertPosition = position + 1;
                    ImageSelector.builder().useCamera(false).setSingle(true).start(EditorTravelsTwoActivity.this, imageRequestCode);
                } else if (view.getId() == R.id.ll_delete_img) {
                    // Deleting is refused when only one row is left, so the note always keeps an
                    // image.
                    if (adapter.getData().size() <= 1) {
                        ToastUtils.showMessage(context, "游记至少保留一张图片");
                    } else {
                        adapter.remove(position);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == imageRequestCode && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // Only the first picked path is used, since the picker was started for a single image.
            if (images != null && images.size() > 0) {
                TravelItem item = new TravelItem();
                item.setTravelItemImg(ImageDownloader.Scheme.FILE.wrap(images.get(0)));
                // Clamped because rows may have been deleted while picking: with insertPosition 5
                // and 3 rows, the image is appended at 3.
                adapter.addData(Math.min(insertPosition, adapter.getData().size()), item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == rightText.getId()) {
            LoadingDialog.showLoading(context);
            // Cleared on every tap, so a retry does not keep rows from an earlier attempt.
            uploadItems.clear();
            List<ImageFolderBean> images = new ArrayList<>();
            for (TravelItem item : adapter.getData()) {
                // Rows with no fileId are local images; images and uploadItems are filled in the
                // same order, which onSuccess relies on.
                if (item.getFileId() == null) {
                    ImageFolderBean image = new ImageFolderBean();
                    // Removes the file scheme that onActivityResult added, giving back the plain
                    // path for upload.
                    image.path = ImageDownloader.Scheme.FILE.crop(item.getTravelItemImg());
                    images.add(image);
                    uploadItems.add(item);
                }
            }
            try {
                if (images.size() > 0) {
                    startRequestByKey(JsonUtils.toJson(images), 82);
                } else {
                    // With nothing new to upload the note is saved at once.
                    saveTravel();
                }
            } catch (Exception e) {
                // A failure building the request closes the dialog and shows the error.
                LoadingDialog.dismissLoading(context);
                ToastUtils.showError(context, e);
            }
        }
    }

    /**
     * New notes go without a userTravelId; an edit sends the note's id on the note and on every
     * item.
     */
    private void saveTravel() throws Exception {
        // Null for a new note, so its rows get a null id as well.
        Long userTravelId = userTravelParam.getUserTravel().getUserTravelId();
        for (TravelItem item : adapter.getData()) {
            item.setUserTravelId(userTravelId);
        }
        // The rows are set as they stand in the adapter, with the file ids and URLs the upload
        // gave them.
        userTravelParam.setTravelItems(adapter.getData());
        startRequestByKey(JsonUtils.toJson(userTravelParam), 83);
    }

    @Override
    public Object parseResponse(int requestId, String key) throws Exception {
        if (requestId == 83) {
            return apiService.requestObjectWithParam("api/UserTravel/saveUserTravel", key, Object.class);
        }
        // 82 (upload of the new pictures) is handled by BaseActivity.
        return super.parseResponse(requestId, key);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        try {
            if (requestId == 82) {
                ResultListJson resultListJson = (ResultListJson) result;
                List<AppFile> files = resultListJson.getData();
                // Rows and files are matched only if the counts are equal; otherwise nothing is
                // saved, and a 200 answer with a wrong count reads as "图片上传失败".
                if (resultListJson.getCode() == 200 && files != null && files.size() == uploadItems.size()) {
                    // The server answers the files in the order they were sent.
                    for (int i = 0; i < files.size(); i++) {
                        // Example: rows A (local), B (fileId 9), C (local) give uploadItems [A,
                        // C]; files [f0, f1] give A f0 and C f1, and B keeps 9.
                        uploadItems.get(i).setFileId(files.get(i).getFileId());
                        // The local URI is replaced by the server URL, so the saved note and the
                        // returned rows point at the uploaded file.
                        uploadItems.get(i).setTravelItemImg(files.get(i).getCompleteUrl());
                    }
                    // The loading dialog stays open through the save and is closed when request 83
                    // answers.
                    saveTravel();
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultListJson.getCode() == 200 ? "图片上传失败" : resultListJson.getMessage());
                }
            } else if (requestId == 83) {
                ResultJson resultJson = (ResultJson) result;
                LoadingDialog.dismissLoading(context);
                if (resultJson.getCode() == 200) {
                    ToastUtils.showMessage(context, "保存成功");
                    if (isCreate) {
                        // Back to the travel-notes list: refresh it when it is open, else open it.
                        if (ActivityStack.isRunning(MyTravelsActivity.class)) {
                            // An open notes list is told by broadcast to refresh, so no second
                            // copy of it is started.
                            BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 19);
                        } else {
                            startActivity(new Intent(context, MyTravelsActivity.class));
                        }
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The caller gets the final rows, with their new file ids and URLs, in the
                        // same order as shown.
                        bundle.putSerializable("TRAVEL_ITEMS", new ArrayList<>(adapter.getData()));
                        intent.putExtras(bundle);
                        setResult(217, intent);
                    }
                    // Only a successful save closes the screen; after a failure the uploaded rows
                    // keep their fileId, so a retry uploads only rows that are still local.
                    finish();
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }
        } catch (Exception e) {
            // Any failure during upload handling or saving closes the dialog and shows the error.
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
            e.printStackTrace();
        }
    }
}
