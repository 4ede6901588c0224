/*
 * Shows the account's two balances and four income totals, and opens the recharge, withdrawal and
 * record pages. The data loads lazily. onCreateView binds the views and sets dataPending. It then
 * calls loadWealthData at once if the page is already visible; otherwise setUserVisibleHint calls
 * it the first time the page becomes visible. loadWealthData makes the request on a new thread and
 * posts the outcome to uiHandler, so every view update runs on the handler's thread. A broadcast
 * registered in onCreateView triggers a reload, and onDestroy removes it under the same action
 * name.
 */
package com.albetec.travel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.activity.GoldBeanRechargeActivity;
import com.albetec.travel.activity.PutForwardActivity;
import com.albetec.travel.activity.RecordActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.MyCountResponse;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

public class MyAccountWealthFragment extends Fragment implements View.OnClickListener {
    /*受益部分*/
    private LinearLayout beanRechargeRecordLayout,beanPayRecordLayout;//充值记录布局//支付 记录布局
    private TextView beanNumText;//积分 总数
    private Button rechargeButton;//充值按钮
    private TextView systemNumText;//系统币 总数

    private Button getCashButton;//提现
    private LinearLayout cashGetRecordLayout,cashPayRecordLayout;//提现记录布局//提现支出记录布局
    private LinearLayout refundRecordLayout;//返现记录布局
    /*统计部分*/
    private TextView dayIncomeText;//今天总数
    private TextView monthIncomeText;//本月 总数
    private TextView yearIncomeText;//本年 总数
    private TextView platformTotalText;//平台 总数

    /**
     * True from view creation until the first load starts. It stops setUserVisibleHint, which may
     * be called before onCreateView, from loading into views that are not bound yet. It also stops
     * a second load on later visibility changes.
     */
    private boolean dataPending=false;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment; the background load relies on it to get back to that thread for
     * view updates.
     */
    private Handler uiHandler=new Handler();
    public MyAccountWealthFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_my_account_wealth, container, false);
        // Views must be bound before any load, because the posted result writes straight into
        // these fields.
        bindViews(rootView);
        dataPending=true;
        // An already visible fragment gets no further visible callback to trigger the load, so the
        // load starts here and the pending flag is cleared.
        if(this.getUserVisibleHint()){
            loadWealthData();
            dataPending=false;
        }
        // Each broadcast with this action runs a full reload with its own loading dialog;
        // onDestroy removes the registration by the same action name.
        BroadcastManager.getInstance(getContext()).register(
                "SELF_GUIDE_UPDATE_MY_ACCOUNT_WEALTH", new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        loadWealthData();
                    }
                });
        return rootView;
    }

    private void loadWealthData(){
        // The dialog is shown before the worker starts. Every outcome below dismisses it: success,
        // a non-200 code, a failure while rendering, and a failure during the request.
        LoadingDialog.showLoading(getContext());
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    ApiClient apiClient=ApiClient.getInstance(getContext());
                    // This network call blocks, which is why it runs on the separate thread; it
                    // passes an empty parameter string and parses the response into
                    // MyCountResponse.
                    final ResultJson result=apiClient.requestObjectWithParam(
                            "api/user/getMyCountMonneyDetails",
                            "",
                            MyCountResponse.class);
                    // Views may only be touched from the UI thread, so the result is handed to
                    // uiHandler.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only code 200 fills the views; any other code shows the server
                                // message and leaves the previous values in place.
                                if (result.getCode() == 200) {
                                    MyCountResponse myCountResponse = (MyCountResponse)result.getData();
                                    // The two balances are shown as bare formatted numbers. The
                                    // four income totals below go through the money_unit string
                                    // resource, which takes the formatted amount as its format
                                    // argument.
                                    beanNumText.setText(GuideHelper.formatPrice(myCountResponse.getGoldBeanNum()));
                                    systemNumText.setText(GuideHelper.formatPrice(myCountResponse.getSystemMonney()));
                                    dayIncomeText.setText(getResources().getString(R.string.money_unit,GuideHelper.formatPrice(myCountResponse.getDayIncome())));
                                    monthIncomeText.setText(getResources().getString(R.string.money_unit,GuideHelper.formatPrice(myCountResponse.getMonthIncome())));
                                    yearIncomeText.setText(getResources().getString(R.string.money_unit,GuideHelper.formatPrice(myCountResponse.getYearIncome())));
                                    platformTotalText.setText(getResources().getString(R.string.money_unit,GuideHelper.formatPrice(myCountResponse.getCountIncome())));
                                } else {
                                    ToastUtils.showMessage(getContext(), result.getMessage());
                                }
                                LoadingDialog.dismissLoading(getContext());
                            } catch (Exception e) {
                                // This catch covers failures while rendering, such as a null data
                                // object or a detached fragment when getResources runs, so the
                                // dialog is still dismissed.
                                e.printStackTrace();
                                LoadingDialog.dismissLoading(getContext());
                            }
                        }
                    });
                } catch (final Exception e){
                    e.printStackTrace();
                    uiHandler.post(new Runnable() {
                        @Override public void run() {
                            LoadingDialog.dismissLoading(getContext());
                            ToastUtils.showError(getContext(), e);
                        }
                    });
                }
            }
        }).start();
    }

    private void bindViews(View rootView) {
        /*视图层层初始化*/
        beanNumText= (TextView)rootView.findViewById(R.id.tv_bean_num);
        rechargeButton=(Button) rootView.findViewById(R.id.btn_recharge);
        beanRechargeRecordLayout=(LinearLayout)rootView.findViewById(R.id.ll_bean_recharge_record);
        beanPayRecordLayout=(LinearLayout)rootView.findViewById(R.id.ll_bean_pay_record);
        systemNumText= (TextView)rootView.findViewById(R.id.tv_system_num);
        getCashButton=(Button)rootView.findViewById(R.id.btn_get_cash);
        cashGetRecordLayout=(LinearLayout)rootView.findViewById(R.id.ll_cash_get_record);
        cashPayRecordLayout=(LinearLayout)rootView.findViewById(R.id.ll_cash_pay_record);
        refundRecordLayout=(LinearLayout)rootView.findViewById(R.id.ll_refund_record);
        dayIncomeText= (TextView)rootView.findViewById(R.id.tv_now_day_total);
        monthIncomeText= (TextView)rootView.findViewById(R.id.tv_now_month_total);
        yearIncomeText= (TextView)rootView.findViewById(R.id.tv_now_year_total);
        platformTotalText= (TextView)rootView.findViewById(R.id.tv_platform_total);
        /*设置监听器*/
        rechargeButton.setOnClickListener(this);
        // All clickable views share this fragment as their listener, so onClick tells them apart
        // by view id.
        beanRechargeRecordLayout.setOnClickListener(this);
        beanPayRecordLayout.setOnClickListener(this);
        getCashButton.setOnClickListener(this);
        cashGetRecordLayout.setOnClickListener(this);
        cashPayRecordLayout.setOnClickListener(this);
        refundRecordLayout.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacks(null);
        // Unregisters by the same action string used in onCreateView, so later reload broadcasts
        // no longer reach this fragment.
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_MY_ACCOUNT_WEALTH");
    }

    @Override
    public void onClick(View v) {
        // Launch failures are caught and logged, so a failed tap does not crash the page.
        try {
            if(v.getId()==R.id.btn_recharge){
                //充值
                startActivity(new Intent(getContext(),GoldBeanRechargeActivity.class));
            }else if(v.getId()==R.id.ll_bean_recharge_record){
                //充值记录
                openRecordPage(10);
            }else if(v.getId()==R.id.ll_bean_pay_record){
                //支付记录
                openRecordPage(11);
            } else if(v.getId()==R.id.btn_get_cash){
                //提现
                startActivity(new Intent(getContext(),PutForwardActivity.class));
            } else if(v.getId()==R.id.ll_cash_get_record){
                //提现记录
                openRecordPage(12);
            }else if(v.getId()==R.id.ll_cash_pay_record){
                //提现支出记录
                openRecordPage(13);
            }else if(v.getId()==R.id.ll_refund_record){
                //返现记录
                openRecordPage(68);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shared by the record rows. Each row passes its own type code, which reaches RecordActivity
     * as the PAGE_TYPE int extra; for example, the recharge-record row passes 10.
     */
    private void openRecordPage(int type){
        Intent intent=new Intent(getContext(), RecordActivity.class);
        intent.putExtra("PAGE_TYPE",type);
        startActivity(intent);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the deferred load once at most. dataPending is true only after onCreateView has
        // bound the views, and it is cleared right after the load starts.
        if(dataPending && isVisibleToUser){
            loadWealthData();
            dataPending=false;
        }
    }
}
