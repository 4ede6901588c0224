/*
 * Shows the user's travel notes in one BaseListFragment with request id 19. The activity also
 * supplies that fragment's adapter, click handling, empty view and request settings, always
 * POSTing to getUserTravel without paging. Row actions share a note (after a login check), delete
 * it through request 81 after confirmation, or open MyTravelsDetailsActivity. The add button opens
 * a name dialog, and a non-empty name launches EditorTravelsOneActivity. On Android 6.0 and later
 * it first requests storage permission, and onRequestPermissionsResult resumes the same launch
 * once permission is granted.
 */
package com.albetec.travel.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.UserTravel;
import com.albetec.travel.model.UserTravelResponse;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.LoadingDialog;

public class MyTravelsActivity extends BaseActivity implements View.OnClickListener, FragmentAdapterListener, EmptyViewListener, RequestProvider {
    private ImageView addButton;
    private Dialog dialog;
    private EditText nameInput;
    private BaseQuickAdapter adapter;
    /**
     * Row index of the note being deleted. It is set only when the delete dialog is confirmed and
     * is never reset to -1.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_travels);
        setTitleText("我的游记");
        // Here this only wires the add button. initCreateDialog must also run before any tap on
        // it, since showCreateDialog uses dialog and nameInput. Both happen within onCreate.
        onLoadEnd();
        initCreateDialog();
        initFragment();
    }

    private void onLoadEnd() {
        this.addButton = (ImageView) findViewById(R.id.img_add_my_travels);
        addButton.setOnClickListener(this);
    }

    private void initFragment() {
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        // Only one list is shown, and getUrl returns the same endpoint whatever the id.
        fragmentTransaction.replace(R.id.fragment_content, BaseListFragment.newInstance(19));
        fragmentTransaction.commit();
    }

    @Override
    public BaseQuickAdapter createAdapter(int requestId) {
        return new NormalAdapter(this, requestId, R.layout.item_my_travels);
    }

    @Override
    public void onItemClick(final BaseQuickAdapter baseQuickAdapter, View view, final int position, int requestId) {
        try {
            final UserTravelResponse item = (UserTravelResponse) baseQuickAdapter.getItem(position);
            if (view.getId() == R.id.ll_share_travels) {
                // Sharing needs a login. The share screen gets the note id, M_TYPE 3 and a title
                // built from a fixed prefix plus the note name.
                if(GuideHelper.ensureLoginWithMessage(context, "需要登录才能分享哦，是否前往登录？")) {
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("M_ID", item.getUserTravelId());
                    intent.putExtra("M_TYPE", 3);
                    intent.putExtra("M_SHARE_TITLE", "游记分享-" + item.getName());
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.ll_delete) {
                createConfirmDialog(new ConfirmDialog.OnConfirmResultListener() {
                            @Override
                            public void onResult(Dialog dialog, boolean isConfirm) {
                                // The dialog closes on both answers. adapter and selectedPosition
                                // change only on confirm, so a cancel leaves earlier values in
                                // place.
                                dialog.dismiss();
                                if (isConfirm) {
                                    selectedPosition = position;
                                    adapter = baseQuickAdapter;
                                    LoadingDialog.showLoading(context);
                                    startRequestByKey(item.getUserTravelId()+"", 81);
                                }
                            }
                        }).setCancelText("取消").setSubmitText("确定").setCancelVisible(true).setContent("确认删除这个游记吗？").show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position, int requestId) {
        try {
            UserTravelResponse item = (UserTravelResponse) baseQuickAdapter.getItem(position);
            // Copies only the user id, name, creation date and note id into a new UserTravel. It
            // passes that object as a Serializable under "UserTravel".
            UserTravel userTravel = new UserTravel();
            userTravel.setUserId(item.getUserId());
            userTravel.setName(item.getName());
            userTravel.setCreateDate(item.getCreateDate());
            userTravel.setUserTravelId(item.getUserTravelId());
            Intent intent = new Intent(context, MyTravelsDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserTravel", userTravel);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showError(context, e);
            e.printStackTrace();
        }
    }

    @Override
    public Class getDataClass(int requestId) {
        return UserTravelResponse.class;
    }

    /**
     * Turns off paging for this list, so it is loaded in a single request.
     */
    @Override
    public boolean isLoadMoreEnabled(int requestId) {
        return false;
    }

    @Override
    public View getEmptyView(int requestId) {
        return FormatUtils.createEmptyView(this);
    }

    @Override
    public Object parseResponse(int id, String requestKey) throws Exception {
        // Id 81 deletes the note named by the key in the query string. All other ids are parsed by
        // the superclass.
        if(id == 81){
            return apiClient.request("api/UserTravel/deleteUserTravel?userTravelId="+requestKey, "", Object.class);
        }else {
            return super.parseResponse(id, requestKey);
        }
    }

    @Override
    public void onSuccess(int id, Object data) {
        // Only response 81 is handled. Other ids reach this method with no effect.
        if(id == 81){
            try {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    // Requires a confirmed delete, a stored adapter, and an index still within the
                    // list. For example, with 2 items left and selectedPosition 2, nothing is
                    // removed but the success toast still shows.
                    if (selectedPosition > -1 && adapter != null && adapter.getItemCount() > selectedPosition) {
                        adapter.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                    }
                    ToastUtils.showMessage(context,"删除成功");
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }catch (Exception e){
                LoadingDialog.dismissLoading(context);
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the name dialog once, in onCreate, after dismissing any dialog already showing. Later
     * opens go through showCreateDialog, which reuses this one.
     */
    private void initCreateDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.common_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_create_scenic, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        nameInput = (EditText) view.findViewById(R.id.tv_name);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText("游记名称");
        nameInput.setHint("输入游记名称(20字符以内)");
        // setFilters replaces the EditText's whole filter array, so any filter set before it would
        // be lost. addInputFilter runs after it.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        addInputFilter(nameInput);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        TextView sureView = (TextView) view.findViewById(R.id.tv_sure);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty rejects only an empty string, so a name of spaces is accepted.
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    ToastUtils.showMessage(MyTravelsActivity.this.context, "请输入游记名称");
                } else {
                    // The dialog closes before the permission check. The typed name stays in
                    // nameInput, which onRequestPermissionsResult reads again to launch the
                    // editor.
                    dismissDialog();
                    // Runtime permissions exist only from API 23. Below that, the editor is
                    // launched straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(MyTravelsActivity.this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestStoragePermission();
                            return;
                        }
                    }
                    EditorTravelsOneActivity.startWithName(MyTravelsActivity.this, false, 9, 12, MyTravelsActivity.this.nameInput.getText().toString());
                }
            }
        });
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void showCreateDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clears the previous name each time the dialog opens. The window animation is set after
        // show because getWindow is used only once the dialog is showing.
        nameInput.setText("");
        dialog.show();
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.img_add_my_travels) {
                showCreateDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestStoragePermission() {
        // Request code 103 is the value onRequestPermissionsResult checks before it toasts or
        // launches.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry stops here, with a toast only for request 103. An empty grantResults
        // array skips the loop, so for 103 the editor is launched.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 103) {
                    ToastUtils.showMessage(context, "没有权限访问");
                }
                return;
            }
        }
        if (requestCode == 103) {
            EditorTravelsOneActivity.startWithName(this, false, 9, 12, nameInput.getText().toString());
        }
    }

    @Override
    public String getUrl(int requestId) {
        // The URL does not depend on requestId. The only list uses id 19, and the request is
        // always a POST with no params.
        return "api/UserTravel/getUserTravel";
    }

    @Override
    public String getPostParams(int requestId) {
        return null;
    }

    @Override
    public String getRequestMethod(int requestId) {
        return "post";
    }
}
