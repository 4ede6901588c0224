/*
 * Screen where a user enters an invitation code to receive gold beans. On creation it shows a
 * loading dialog and starts request 129, whose config list fills the invite description from the
 * entries keyed 3 and 4. Submitting a non-empty code starts request 53, which sends the
 * URL-encoded code. A 200 reply opens a share dialog showing the bean count, and any other reply
 * shows the server message under the field in red. The share view carries the returned bean as its
 * tag, and coming back from the share screen with request code 201 closes this activity.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.InvitationGoldBean;
import com.albetec.travel.model.ParamConfig;
import com.albetec.travel.util.EmojiFilter;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.List;

public class InvitationCodeForGoldenBeansActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built once in initShareDialog and reused for every successful submission; its text views are
     * held as fields so showGoldBeanDialog can refresh them.
     */
    private Dialog shareDialog;
    private TextView goldBeanText;
    private TextView cancelText;
    private TextView shareText;

    private Button submitButton;
    private EditText inviteCodeEdit;
    private TextView errorText;
    /**
     * Clear button; the watcher shows it only while the field holds text.
     */
    private LinearLayout clearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_code_for_golden_beans);
        setTitleText("输入邀请码得零钱");
        // initViews must run first, because bindInputWatcher and the watcher body use
        // inviteCodeEdit, submitButton, clearLayout and errorText.
        initViews();
        bindInputWatcher();
        initShareDialog();

        // onSuccess dismisses this loading dialog when request 129 completes, on success, failure
        // or exception.
        LoadingDialog.showLoading(context);
        startRequestById(129);
    }

    private void bindInputWatcher() {
        inviteCodeEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after every edit, including its own delete below and the clear button's
            // setText(""), so it also resets the error styling left by a failed submission.
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                        String emojiFilter = editable.toString();
                        if (EmojiFilter.containsEmoji(emojiFilter) || !EmojiFilter.isAllowedText(emojiFilter)) {
                            // Only the last character is removed, e.g. "AB" followed by a
                            // disallowed character becomes "AB"; the delete fires this watcher
                            // again, which checks the shorter text anew.
                            editable.delete(emojiFilter.length() - 1, emojiFilter.length());
                        }
                    }

                    // The field is read again rather than emojiFilter because the delete above may
                    // have emptied it.
                    if (TextUtils.isEmpty(inviteCodeEdit.getText().toString())) {
                        submitButton.setBackgroundResource(R.drawable.bg_btn_gray_eight);
                        clearLayout.setVisibility(View.GONE);
                    } else {
                        submitButton.setBackgroundResource(R.drawable.bg_btn_blue_eight);
                        clearLayout.setVisibility(View.VISIBLE);
                    }
                    // Any edit undoes the red text and visible error line that onSuccess sets for
                    // a rejected code.
                    inviteCodeEdit.setTextColor(getResources().getColor(R.color.text_color_black));
                    errorText.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btn_submit);
        inviteCodeEdit = (EditText) findViewById(R.id.edit_invite_code);
        errorText = (TextView) findViewById(R.id.tv_invite_code_error);
        clearLayout = (LinearLayout) findViewById(R.id.ll_clear);

        // The error line starts INVISIBLE so it keeps its space, while the clear button starts
        // GONE until text exists.
        errorText.setVisibility(View.INVISIBLE);
        clearLayout.setVisibility(View.GONE);
        submitButton.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
    }

    private void initShareDialog() {
        View contentLayout = LayoutInflater.from(context).inflate(R.layout.dialog_invite_code_share, null);
         goldBeanText = (TextView) contentLayout.findViewById(R.id.tv_get_gold_bean);
         cancelText = (TextView) contentLayout.findViewById(R.id.tv_cancel);
        shareText = (TextView) contentLayout.findViewById(R.id.tv_share);

        // Touching outside cancels the dialog, and its cancel and share views are routed to this
        // activity's onClick.
        shareDialog = new Dialog(this, R.style.common_dialog);
        shareDialog.setContentView(contentLayout);
        shareDialog.setCanceledOnTouchOutside(true);

        cancelText.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    /**
     * Dismisses a dialog that is already showing before showing it again, and stores the bean on
     * the share view so onClick can read it back; the bean count is turned into a string for
     * dialog_get_gold_bean, e.g. 50 becomes "50".
     */
    public void showGoldBeanDialog(InvitationGoldBean invitationGoldBean) {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareText.setTag(invitationGoldBean);

        if (shareDialog != null) {
            goldBeanText.setText(getResources().getString(R.string.dialog_get_gold_bean, invitationGoldBean.getGoldBeanNum() + ""));
            shareDialog.show();
            Window dialogWin = shareDialog.getWindow();
            // The popup animation style is applied to the dialog window each time it is shown.
            dialogWin.setWindowAnimations(R.style.popup_anim);
        }
    }

    @Override
    public void onClick(View view) {
        // Submit acts only on non-empty text, because the gray background does not disable the
        // button.
        if (view.getId() == R.id.btn_submit) {
            if (hasInviteCode()) {
                LoadingDialog.showLoading(context);
                startRequestById(53);
            }
        } else if (view.getId() == R.id.ll_clear) {
            inviteCodeEdit.setText("");
        } else if (view.getId() == R.id.tv_share) {
            // The dialog closes first whatever follows; without a bean tag only the error toast is
            // shown.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }

            Object obj = view.getTag();
            if (obj != null && obj instanceof InvitationGoldBean) {
                InvitationGoldBean invitationGoldBean = (InvitationGoldBean) obj;
                // Sharing continues only when this returns true.
                boolean isLogin = GuideHelper.ensureLoginWithMessage(context, "需要登录才能分享APP哦，是否前往登录？");
                if (isLogin) {
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("M_TYPE", 1);
                    intent.putExtra("M_ID", ZHYApplication.getCurrentUser().getUserId());
                    intent.putExtra("M_SHARE_TITLE", "自会导游APP分享");
                    // Request code 201 is matched in onActivityResult, which finishes this screen
                    // whatever result code the share screen returns.
                    startActivityForResult(intent, 201);
                }
            } else {
                ToastUtils.showMessage(context, "分享出错啦—_—");
            }
        } else if (view.getId() == R.id.tv_cancel) {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
        }

    }

    @Override
    public Object parseResponse(int requestId, String responce) throws Exception {
        Object obj;
        if (requestId == 53) {
            String postUrl = "api/Invitation/userInvitationGetGoldBean";
            postUrl += "?invitationCode=" + URLEncoder.encode(inviteCodeEdit.getText().toString(), "UTF-8");
            obj = apiService.requestObject(postUrl, "", InvitationGoldBean.class);
        } else {
            obj = super.parseResponse(requestId, responce);
        }

        return obj;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        try {
            if (requestId == 53) {
                ResultJson resultJson = (ResultJson) result;
                if (resultJson.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    InvitationGoldBean invitationGoldBean = (InvitationGoldBean) resultJson.getData();
                    showGoldBeanDialog(invitationGoldBean);
                } else {
                    LoadingDialog.dismissLoading(context);
                    // A rejected code is marked red with the server message shown; the next edit
                    // clears both through the watcher.
                    inviteCodeEdit.setTextColor(getResources().getColor(R.color.color_FD3F3F));
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(resultJson.getMessage());
                }
            } else if (requestId == 129) {
                ResultListJson resultListJson = (ResultListJson) result;
                if (resultListJson.getCode() == 200) {
                    List<ParamConfig> configList = (List<ParamConfig>) resultListJson.getData();
                    if (configList == null) {
                        ToastUtils.showMessage(context, "获取配置信息错误");
                        this.finish();
                    }

                    String param1 = "";
                    String param2 = "";
                    // Entries keyed 3 and 4 fill the first and second placeholders of
                    // invite_user_download_app; a missing key leaves "", and a repeated key keeps
                    // the last value.
                    for (ParamConfig config : configList) {
                        if (config.getKeyZ() != null && config.getKeyZ() == 3) {
                             param1 = config.getValueZ();
                        } else if (config.getKeyZ() != null && config.getKeyZ() == 4) {
                             param2 = config.getValueZ();
                        }
                    }

                    TextView textView = (TextView) findViewById(R.id.tv_invite_show);
                    textView.setText(getString(R.string.invite_user_download_app, param1, param2));

                    LoadingDialog.dismissLoading(context);
                } else {
                    // A non-200 config reply shows its message and closes the screen.
                    ToastUtils.showMessage(context, resultListJson.getMessage());
                    LoadingDialog.dismissLoading(context);
                    this.finish();
                }
            }

        } catch (Exception e) {
            // Any exception, such as a failed cast of result, dismisses loading, shows the error
            // and closes the screen, including during a code submission.
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
            ToastUtils.showError(context, e);
            this.finish();
        }

    }

    /**
     * Only emptiness is checked; any text the watcher allows counts as a code.
     */
    private boolean hasInviteCode() {
        return !TextUtils.isEmpty(inviteCodeEdit.getText().toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            finish();
        }
    }
}
