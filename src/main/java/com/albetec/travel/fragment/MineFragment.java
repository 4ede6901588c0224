/*
 * Shows the signed-in user's profile screen: avatar, nickname and signature read from the cached
 * User in ZHYApplication, plus buttons and rows that open other activities. onCreateView finds the
 * views, builds the signature dialog, draws the cached user and registers three broadcast
 * receivers, which onDestroy unregisters under the same action names. Profile changes arrive
 * either as those broadcasts or through the signature dialog; each path writes the cached User and
 * then redraws. The identity check and the signature update run their request on a new thread and
 * post the outcome back through a Handler made on the calling thread. A loading dialog stays up
 * until the posted callback dismisses it.
 */
package com.albetec.travel.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.albetec.travel.R;
import com.albetec.travel.activity.BuildTravelPackageActivity;
import com.albetec.travel.activity.IdentityAuthenticationOneActivity;
import com.albetec.travel.activity.InvitationCodeForGoldenBeansActivity;
import com.albetec.travel.activity.MyAccountActivity;
import com.albetec.travel.activity.MyDownloadActivity;
import com.albetec.travel.activity.MyOrderActivity;
import com.albetec.travel.activity.MyTravelsActivity;
import com.albetec.travel.activity.PersonalDataMyActivity;
import com.albetec.travel.activity.SettingActivity;
import com.albetec.travel.activity.ShoppingCartActivity;
import com.albetec.travel.callback.StringCallback;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.model.User;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.LoadingDialog;

public class MineFragment extends Fragment implements View.OnClickListener
{

    /**
     * Bundle keys that onCreate reads into mParam1 and mParam2 when the fragment was given
     * arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView mSettingText;
    private CircleImageView mAvatar;
    private TextView mNameText;
    private TextView mSignatureText;

    /**
     * initViews fills these slots by index from the matching id arrays. Each slot array must
     * therefore be as long as its id array, and mLayoutIds must be the longer list because the
     * binding loop runs over it.
     */
    private Button[] mButtons = new Button[4];
    private int[] mButtonIds = new int[]
            {
                    R.id.btn_personal_data,
                    R.id.btn_identity_verification,
                    R.id.btn_my_account,
                    R.id.btn_guide_note
            };

    private LinearLayout[] mLayouts = new LinearLayout[6];
    /**
     * The order here only pairs ids with mLayouts slots. onClick dispatches by view id, so
     * reordering changes nothing else.
     */
    private int[] mLayoutIds = new int[]
            {
                    R.id.ll_edit_signature,
                    R.id.ll_my_shopping_cart,
                    R.id.ll_my_order,
                    R.id.ll_my_download,
                    R.id.ll_my_invite,
                    R.id.ll_my_build_guide_package
            };

    /**
     * Built on each onCreateView by initSignatureDialog. mSignatureInput is its EditText and is
     * reused across showings, so text that was cancelled stays there unless showSignatureDialog
     * overwrites it.
     */
    private Dialog mSignatureDialog;
    private EditText mSignatureInput;
    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    private StringCallback mListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them, both params stay null.
        if(getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        // initViews must run before refreshUserInfo, which writes to the avatar, name and
        // signature views. Receivers are registered last, after the views they redraw exist.
        initViews(root);
        initSignatureDialog();
        refreshUserInfo();
        registerReceivers();
        return root;
    }

    /**
     * 注册广播
     */
    private void registerReceivers()
    {
        // Each action name registered here is unregistered by the same literal in onDestroy, so a
        // rename has to change both places.
        BroadcastManager.getInstance(getContext())
                .register("SELF_GUIDE_UPDATE_USER_INFO_IMG", new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // Each handler copies the "String" extra into the cached user, stores it
                        // back and redraws. If no user is cached, getCurrentUser() yields null, the
                        // setter throws and the exception is only printed.
                        try
                        {
                            User user = ZHYApplication.getCurrentUser();
                            user.setPhoto(intent.getStringExtra("String"));
                            ZHYApplication.setCurrentUser(user);

                            refreshUserInfo();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });

        BroadcastManager.getInstance(getContext())
                .register("SELF_GUIDE_UPDATE_USER_INFO_NICKNAME", new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        try
                        {
                            User user = ZHYApplication.getCurrentUser();
                            user.setNickname(intent.getStringExtra("String"));
                            ZHYApplication.setCurrentUser(user);

                            refreshUserInfo();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });

        BroadcastManager.getInstance(getContext())
                .register("SELF_GUIDE_UPDATE_USER_INFO_AUTOGRAPH", new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        try
                        {
                            User user = ZHYApplication.getCurrentUser();
                            user.setSelfIntroduce(intent.getStringExtra("String"));
                            ZHYApplication.setCurrentUser(user);

                            refreshUserInfo();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 刷新用户数据
     */
    private void refreshUserInfo()
    {
        // With no cached user, the views keep their layout defaults. An empty photo leaves the
        // current avatar image as it is rather than clearing it. An empty signature shows the
        // placeholder text, which showSignatureDialog recognises and does not copy into the input.
        User user = ZHYApplication.getCurrentUser();
        if(user != null)
        {
            if(!TextUtils.isEmpty(user.getPhoto()))
                ImageLoader.getInstance().displayImage(user.getPhoto(), mAvatar);

            mNameText.setText(user.getNickname());
            mSignatureText.setText(TextUtils.isEmpty(user.getSelfIntroduce()) ? "暂无签名" : user.getSelfIntroduce());
        }
    }

    private void initViews(View root)
    {
        mSettingText = (TextView) root.findViewById(R.id.tv_setting);
        mAvatar = (CircleImageView) root.findViewById(R.id.c_img_user);
        mNameText = (TextView) root.findViewById(R.id.tv_name);
        mSignatureText = (TextView) root.findViewById(R.id.tv_signature);

        // Worked case: mLayoutIds has 6 entries and mButtonIds has 4. For i = 0..3 the loop binds
        // one button and one layout; for i = 4 and 5 it binds only ll_my_invite and
        // ll_my_build_guide_package.
        for(int i = 0; i < mLayoutIds.length; i++)
        {
            if(i < mButtonIds.length)
            {
                mButtons[i] = (Button) root.findViewById(mButtonIds[i]);
                mButtons[i].setOnClickListener(this);
            }

            mLayouts[i] = (LinearLayout) root.findViewById(mLayoutIds[i]);
            mLayouts[i].setOnClickListener(this);
        }

        mSettingText.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement StringCallback. Any other host makes attach throw, so
        // the fragment cannot be added to it.
        if(context instanceof StringCallback)
        {
            mListener = (StringCallback) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v)
    {
        // Any exception from a branch is printed and the click is dropped. One example is the null
        // cached user that makes getUserId fail when personal data is opened.
        try
        {
            if(v.getId() == R.id.tv_setting)
            {
                // 跳转到设置页面
                startActivity(new Intent(getContext(), SettingActivity.class));
            }
            else if(v.getId() == R.id.ll_edit_signature)
            {
                // 显示编辑签名对话框
                showSignatureDialog();
            }
            else if(v.getId() == R.id.btn_personal_data)
            {
                // 打开个人资料界面
                Intent intent = new Intent(getContext(), PersonalDataMyActivity.class);
                // 带入参数值
                intent.putExtra("M_ID", ZHYApplication.getCurrentUser().getUserId());
                // 打开个人资料界面
                startActivity(intent);
            }
            else if(v.getId() == R.id.btn_identity_verification)
            {
                // 判断是否已经实名认证了
                checkRealName();
            }
            else if(v.getId() == R.id.btn_my_account)
            {
                // 跳转到我的账户界面
                startActivity(new Intent(getContext(), MyAccountActivity.class));
            }
            else if(v.getId() == R.id.btn_guide_note)
            {
                // 跳转到我的游记界面
                startActivity(new Intent(getContext(), MyTravelsActivity.class));
            }
            else if(v.getId() == R.id.ll_my_shopping_cart)
            {
                // 跳转到购物车界面
                Intent intent = new Intent(getContext(), ShoppingCartActivity.class);
                intent.putExtra("M_TYPE", 1);
                startActivity(intent);
            }
            else if(v.getId() == R.id.ll_my_order)
            {
                // 跳转到我的订单界面
                startActivity(new Intent(getContext(), MyOrderActivity.class));
            }
            else if(v.getId() == R.id.ll_my_download)
            {
                // 跳转到我的下载界面
                startActivity(new Intent(getContext(), MyDownloadActivity.class));
            }
            else if(v.getId() == R.id.ll_my_invite)
            {
                // 跳转到邀请码界面
                startActivity(new Intent(getContext(), InvitationCodeForGoldenBeansActivity.class));
            }
            else if(v.getId() == R.id.ll_my_build_guide_package)
            {
                // The builder opens only when ensureLoginWithMessage returns true. The string is
                // the prompt passed to that helper.
                if(GuideHelper.ensureLoginWithMessage(getContext(), "未登录用户不能创建导游包，是否前往登录?"))
                {
                    // 显示建导游包界面
                    startActivity(new Intent(getContext(), BuildTravelPackageActivity.class));
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * 检测实名认证信息状态
     */
    private void checkRealName()
    {
        // Every outcome below dismisses this dialog: success, a non-200 code and an exception each
        // post a runnable that calls dismissLoading.
        LoadingDialog.showLoading(getContext());

        // The Handler is created on the thread that handles the click, so the posted runnables run
        // there and can touch views. The request itself runs on the new thread.
        final Handler handler = new Handler();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Sends an empty body and asks for the data to be parsed as an Integer status.
                    final ResultJson json = ApiClient.getInstance(getContext()).requestObjectWithParam("api/RealNameCheck/checkRealNameStatus", "", Integer.class);
                    // A status of null, 0 or -1 opens the verification flow while the fragment is still
                    // attached. A status of 1 means pending, 2 means verified, and any other value
                    // shows an error toast.
                    if(json.getCode() == 200)
                    {
                        final Integer data = (Integer) json.getData();
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // 跳转到实名认证界面
                                if(data == null || data == 0 || data == -1)
                                {
                                    // isAdded guards startActivity because the fragment may have
                                    // been detached while the request was running. The toast
                                    // branches call getContext without this check.
                                    if(isAdded())
                                        startActivity(new Intent(getContext(), IdentityAuthenticationOneActivity.class));
                                }
                                else
                                {
                                    // For example, a status of 1 shows the in-review toast, 2
                                    // shows the verified toast, and 3 falls through to the
                                    // invalid-parameter toast.
                                    if(data == 1)
                                        ToastUtils.showMessage(getContext(), "已提交认证资料，正在认证中...");
                                    else if(data == 2)
                                        ToastUtils.showMessage(getContext(), "已完成认证");
                                    else
                                        ToastUtils.showMessage(getContext(), "无效的参数");
                                }

                                LoadingDialog.dismissLoading(getContext());
                            }
                        });
                    }
                    else
                    {
                        // Any non-200 code shows the server's message text and opens no screen.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LoadingDialog.dismissLoading(getContext());
                                ToastUtils.showMessage(getContext(), json.getMessage());
                            }
                        });
                    }
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LoadingDialog.dismissLoading(getContext());
                            ToastUtils.showError(getContext(), ex);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Same three action names as registerReceivers.
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_USER_INFO_IMG");
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_USER_INFO_NICKNAME");
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_USER_INFO_AUTOGRAPH");
    }

    private void initSignatureDialog()
    {
        // A dialog still showing from an earlier call is dismissed before it is replaced, so at
        // most one signature dialog is on screen.
        if(mSignatureDialog != null && mSignatureDialog.isShowing())
            mSignatureDialog.dismiss();

        mSignatureDialog = new Dialog(getContext(), R.style.common_dialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_autograph, null);

        // 标题 TextView
        TextView titleTV = (TextView) contentView.findViewById(R.id.tv_title);
        // The dialog layout is shared, so its title is set here for the signature use.
        titleTV.setText("输入新的签名");

        mSignatureDialog.setContentView(contentView);
        // Only the cancel and confirm buttons close the dialog; touches outside it are ignored.
        mSignatureDialog.setCanceledOnTouchOutside(false);

        // The input reuses the id tv_name inside the dialog layout. The lookup is scoped to
        // contentView, so it finds the dialog's field and not the profile name view.
        mSignatureInput = (EditText) contentView.findViewById(R.id.tv_name);
        TextView cancelTV = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView okTV = (TextView) contentView.findViewById(R.id.tv_sure);

        cancelTV.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if(mSignatureDialog != null && mSignatureDialog.isShowing())
                    mSignatureDialog.dismiss();
            }
        });

        okTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // TextUtils.isEmpty is true only for null or zero length. A signature of only
                // spaces therefore counts as input and is sent.
                if(TextUtils.isEmpty(mSignatureInput.getText().toString()))
                {
                    // 显示提示信息
                    ToastUtils.showMessage(getContext(), "请输入新的签名");

                    return;
                }

                // The screen and the cached user change only later, in updateSignature's success
                // callback, after the server accepts the new text.
                if(mSignatureDialog != null && mSignatureDialog.isShowing())
                    mSignatureDialog.dismiss();

                // 更新签名
                updateSignature(mSignatureInput.getText().toString());
            }
        });
    }

    /**
     * Pre-fills the dialog with the displayed signature, not the placeholder shown when none is
     * set, and puts the cursor at the end.
     */
    private void showSignatureDialog()
    {
        if(mSignatureDialog != null && mSignatureDialog.isShowing())
            mSignatureDialog.dismiss();

        String sig = mSignatureText.getText().toString();
        if(!TextUtils.isEmpty(sig) && !"暂无签名".equals(sig))
        {
            mSignatureInput.setText(sig);
            // A selection at sig.length() places the cursor after the last character, for example
            // at 4 for a four-character signature.
            mSignatureInput.setSelection(sig.length());
        }

        mSignatureDialog.show();
        Window window = mSignatureDialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * 更新签名
     */
    private void updateSignature(final String signature)
    {
        // Made on the UI thread before the worker starts, so the callbacks below run where views
        // may be changed.
        final Handler handler = new Handler();

        LoadingDialog.showLoading(getContext());

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The JSON payload sets only the signature and the user id; all other User
                    // fields are left unset.
                    User updateUser = new User();
                    updateUser.setSelfIntroduce(signature);
                    // Reads the cached user on the worker thread. With no user cached this throws,
                    // and the catch dismisses the loading dialog and shows the error.
                    updateUser.setUserId(ZHYApplication.getCurrentUser().getUserId());

                    final ResultJson resultJson = ApiClient.getInstance(getContext()).requestObjectWithParam(
                            "api/user/setUserInfomation",
                            JsonUtils.toJson(updateUser),
                            User.class
                    );

                    if(resultJson.getCode() == 200)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The cache is updated only after a 200 response, so a failed
                                // request leaves both the cached user and the screen with the old
                                // signature.
                                User user = ZHYApplication.getCurrentUser();
                                user.setSelfIntroduce(signature);
                                ZHYApplication.setCurrentUser(user);

                                // Sets only the signature view instead of calling refreshUserInfo,
                                // so the avatar and name are left as they are.
                                mSignatureText.setText(signature);

                                LoadingDialog.dismissLoading(getContext());
                            }
                        });
                    }
                    else
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LoadingDialog.dismissLoading(getContext());
                                ToastUtils.showMessage(getContext(), resultJson.getMessage());
                            }
                        });
                    }
                }
                catch (final Exception ex)
                {
                    ex.printStackTrace();

                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LoadingDialog.dismissLoading(getContext());
                            ToastUtils.showError(getContext(), ex);
                        }
                    });
                }
            }
        }).start();
    }
}
