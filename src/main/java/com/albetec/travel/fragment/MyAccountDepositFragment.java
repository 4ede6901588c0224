/*
 * Shows the user's paid deposits in a list with their combined total, the deposit amount needed to
 * create a guide package, and links to payment and refund records. Every server call goes through
 * requestData, which passes a string parameter and a numeric request code to RequestDispatcher.
 * The callback's parseResponse chooses the endpoint by that code, and onSuccess updates the screen
 * under the same code. Loading waits until the views exist and the fragment is visible, tracked by
 * mPendingLoad. Returning a deposit asks for confirmation and records the row in mPendingPosition;
 * after the server reports success, that row is removed and the total recomputed.
 */
package com.albetec.travel.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.activity.RecordActivity;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.net.state.RequestDispatcher;
import com.albetec.travel.net.state.ResponseCallback;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.MathUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.model.DepositExtend;
import com.albetec.travel.model.ParamConfig;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.LoadingDialog;

import java.util.List;

/**
 * 我的账户中的押金页面
 */
public class MyAccountDepositFragment extends Fragment implements View.OnClickListener
{
    private TextView mDepositNumText;
    private TextView mMoneyText;
    private LinearLayout mPayContainer;
    private LinearLayout mBackContainer;
    private RecyclerView mRecyclerView;
    private NormalAdapter mAdapter;
    /**
     * Holds the most recent confirm dialog, so the next call to showConfirmDialog can dismiss it
     * first.
     */
    private ConfirmDialog mDialog;
    /** 当前操作的项索引 */
    private int mPendingPosition = -1;
    /** 是否要加载数据 */
    private boolean mPendingLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_my_account_deposit, container, false);

        initViews(root);

        setupRecycler();

        // Marked pending before the visibility check, so a fragment created while hidden loads
        // later from setUserVisibleHint.
        mPendingLoad = true;

        if(getUserVisibleHint())
        {
            loadData();

            mPendingLoad = false;
        }

        return root;
    }

    private void loadData()
    {
        LoadingDialog.showLoading(getContext());

        // Code 49 fetches the deposit list and code 130 the guide-package deposit amount. The two
        // requests share one loading dialog, and each response handler dismisses it.
        requestData("", 49);

        requestData("", 130); // 获取建导游包的押金金额
    }

    private void initViews(View root)
    {
        mDepositNumText = (TextView) root.findViewById(R.id.tv_deposit_num);
        mMoneyText = (TextView) root.findViewById(R.id.tv_create_guide_package_money);
        mPayContainer = (LinearLayout) root.findViewById(R.id.ll_deposit_pay_container);
        mBackContainer = (LinearLayout) root.findViewById(R.id.ll_deposit_back_container);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The cast holds for RecyclerView's default animator. Turning off change animations
        // removes the cross-fade played when a row is rebound in place.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        mPayContainer.setOnClickListener(this);
        mBackContainer.setOnClickListener(this);
    }

    /**
     * 设置列表
     */
    private void setupRecycler()
    {
        // 使用我的押金的item布局
        mAdapter = new NormalAdapter(getContext(), 7, R.layout.item_account_paid_deposit);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener()
        {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position)
            {
                try
                {
                    // The row's item is looked up by the clicked position. A missing item shows a
                    // parameter-error toast and stops.
                    final DepositExtend deposit = (DepositExtend) adapter.getItem(position);
                    if(deposit == null)
                    {
                        ToastUtils.showMessage(getContext(), "参数错误。");
                        return;
                    }

                    if(view.getId() == R.id.btn_return_deposit)
                    {
                        showConfirmDialog(new ConfirmDialog.OnConfirmResultListener()
                        {
                            @Override
                            public void onResult(Dialog dialog, boolean confirmed)
                            {
                                // Cancelling does nothing. Confirming remembers the position so
                                // the code 55 success branch can remove that row, then sends the
                                // deposit id.
                                if(confirmed)
                                {
                                    LoadingDialog.showLoading(getContext());

                                    mPendingPosition = position;
                                    // Appending "" turns the id into the string parameter. For
                                    // code 55, parseResponse appends its response argument to the
                                    // depositBack URL.
                                    requestData(deposit.getDepositId() + "", 55);
                                }
                            }
                        }).setMessage("押金退还到原账户，并且本导游包的版权归平台所有。").setMessageVisible(true).show();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 创建确认Dialog
     * @param listener 点击监听器
     * @return 创建的Dialog对象
     */
    public ConfirmDialog showConfirmDialog(ConfirmDialog.OnConfirmResultListener listener)
    {
        // Returns the dialog without showing it, so the caller can set the message and then call
        // show(). A dialog still showing is dismissed before the new one is built.
        if(mDialog != null && mDialog.isShowing())
            mDialog.dismiss();

        mDialog = new ConfirmDialog(getContext(), listener);
        mDialog.setTitleVisible(false);
        mDialog.setCanceledOnTouchOutside(true);
        return mDialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * 请求数据
     * @param param 参数
     * @param requestCode 请求码
     */
    private void requestData(String param, int requestCode)
    {
        // parseResponse builds the call for the given request code; codes other than 49, 55 and
        // 130 yield null. onSuccess casts the result back by the same code: a ResultListJson for
        // 49 and a ResultJson for 55 and 130.
        RequestDispatcher.getInstance(getContext())
                .postWithParam(param, requestCode, new ResponseCallback()
                {
                    @Override
                    public Object parseResponse(int requestCode, String response) throws Exception
                    {
                        if(requestCode == 49)
                            return ApiClient.getInstance(getContext()).requestListWithParam("api/Deposit/getMyDepositRecords?type=1", "", DepositExtend.class);
                        else if(requestCode == 55)
                            return ApiClient.getInstance(getContext()).requestObjectWithParam("api/Deposit/depositBack?depositId=" + response, "", Object.class);
                        else if(requestCode == 130)
                            return ApiClient.getInstance(getContext()).requestObjectWithParam("api/ParamConfig/getCreateGuidePackageDeposit", "", ParamConfig.class);

                        return null;
                    }

                    @Override
                    public void onSuccess(int requestCode, Object result)
                    {
                        try
                        {
                            if(requestCode == 49)
                            {
                                ResultListJson json = (ResultListJson) result;
                                if(json.getCode() == 200)
                                {
                                    LoadingDialog.dismissLoading(getContext());
                                    List list = json.getData();
                                    // Replaces the whole list with the server's rows, then
                                    // recomputes the total from them.
                                    mAdapter.setNewData(list);
                                    updateTotal();
                                }
                                else
                                {
                                    LoadingDialog.dismissLoading(getContext());
                                    ToastUtils.showMessage(getContext(), json.getMessage());
                                }
                            }
                            else if(requestCode == 55) // 我的押金退款
                            {
                                ResultJson json = (ResultJson) result;
                                if(json.getCode() == 200)
                                {
                                    LoadingDialog.dismissLoading(getContext());
                                    ToastUtils.showMessage(getContext(), "押金退还成功！");
                                    // The removal is guarded on both ends. With three rows,
                                    // position 2 is removed and the total recomputed; a position
                                    // of 3 or more is left alone, and mPendingPosition keeps its
                                    // value.
                                    if(mPendingPosition >= 0)
                                    {
                                        if(mAdapter.getData() != null && (mPendingPosition < mAdapter.getData().size()))
                                        {
                                            mAdapter.remove(mPendingPosition);
                                            updateTotal();
                                            mPendingPosition = -1;
                                        }
                                    }

                                    // 发送广播刷新账户数据
                                    BroadcastManager.getInstance(getContext()).sendSignal("SELF_GUIDE_UPDATE_MY_ACCOUNT_WEALTH");
                                }
                                else
                                {
                                    LoadingDialog.dismissLoading(getContext());
                                    ToastUtils.showMessage(getContext(), json.getMessage());
                                }
                            }
                            else if(requestCode == 130) // 获取建导游包的押金金额
                            {
                                ResultJson json = (ResultJson) result;
                                if(json.getCode() == 200)
                                {
                                    LoadingDialog.dismissLoading(getContext());
                                    ParamConfig pc = (ParamConfig) json.getData();
                                    // The amount is the ParamConfig's getValueZ value, formatted
                                    // by GuideHelper.formatPriceString and inserted into the
                                    // string resource.
                                    String priceStr = getString(R.string.create_guide_package_money_hint, GuideHelper.formatPriceString(pc.getValueZ()));
                                    mMoneyText.setText(priceStr);
                                }
                                else
                                {
                                    LoadingDialog.dismissLoading(getContext());
                                    ToastUtils.showMessage(getContext(), json.getMessage());
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            ToastUtils.showError(getContext(), ex);
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, int errorCode, Object result)
                    {
                        LoadingDialog.dismissLoading(getContext());

                        // Offline and -200 both show the connect-failure text, -300 shows the
                        // timeout text, and -999 shows a generic failure. Any other code only
                        // dismisses the loading dialog.
                        if(!CommonUtils.isNetworkAvailable(getContext()))
                        {
                            ToastUtils.showMessage(getContext(), getString(R.string.connect_fail));
                        }
                        else
                        {
                            if(errorCode == -200)
                                ToastUtils.showMessage(getContext(), getString(R.string.connect_fail));
                            else if(errorCode == -300)
                                ToastUtils.showMessage(getContext(), getString(R.string.connect_overtime));
                            else if(errorCode == -999)
                                ToastUtils.showMessage(getContext(), "请求失败");
                        }
                    }
                });
    }

    /**
     * 更新押金总额
     */
    private void updateTotal()
    {
        // Each deposit adds its getOtherMonney and getMonney values to the total through
        // MathUtils.add. A null or empty list shows 0. An exception partway through still shows
        // the sum reached so far.
        double total = 0;
        try
        {
            List<Object> list = mAdapter.getData();
            if(list != null && list.size() > 0)
            {
                total = 0;
                for(int i = 0; i < list.size(); i++)
                {
                    DepositExtend deposit = (DepositExtend) list.get(i);
                    total = MathUtils.add(total, MathUtils.add(deposit.getOtherMonney().doubleValue(), deposit.getMonney().doubleValue()));
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        mDepositNumText.setText(GuideHelper.formatPrice(total));
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if(v.getId() == R.id.ll_deposit_pay_container)
            {
                // 打开押金支付记录
                openRecord(8);
            }
            else if(v.getId() == R.id.ll_deposit_back_container)
            {
                // 打开押金退还记录
                openRecord(9);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void openRecord(int type)
    {
        Intent intent = new Intent(new Intent(getContext(), RecordActivity.class));
        intent.putExtra("PAGE_TYPE", type);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // This hook can run before onCreateView while mPendingLoad is still false, so nothing
        // loads until the views exist. After that, the first switch to visible loads once.
        if(mPendingLoad && isVisibleToUser)
        {
            loadData();
            mPendingLoad = false;
        }
    }
}
