/*
 * Shows one kind of money record list by placing a BaseListFragment and answering its callbacks
 * for that kind. The kind comes from the PAGE_TYPE intent extra, which is 0 when absent. For each
 * page type the callbacks supply the adapter layout and screen title, the row data class, the
 * request URL and method, and the header and empty views. Tapping a row copies its fields into a
 * RecordDetails and opens RecordDetailsActivity with the same page type. Each onLoadStart also
 * requests the system money summary (request 57), and the reply fills the header views that
 * getHeaderView builds for page type 12.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.HeaderProvider;
import com.albetec.travel.callback.LoadStateListener;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.DepositExtend;
import com.albetec.travel.model.GoldBeanCharge;
import com.albetec.travel.model.GoldBeanConsume;
import com.albetec.travel.model.RevenueDetail;
import com.albetec.travel.model.SystemMonneyRecord;
import com.albetec.travel.model.local.RecordDetails;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

public class RecordActivity extends BaseActivity implements FragmentAdapterListener, EmptyViewListener, HeaderProvider, LoadStateListener, RequestProvider {

    /**
     * Header text views. They are set only when getHeaderView builds the page-type-12 header and
     * stay null otherwise, which is why onSuccess checks each one before writing to it.
     */
    private TextView presentedMoneyView;
    private TextView usedMoneyView;
    private TextView totalMoneyView;
    private TextView balanceMoneyView;
    /**
     * Page type read from the intent. getHeaderView uses this field, while the other callbacks use
     * the pageType argument they are given.
     */
    private int pageType;
    /**
     * True until the first loadSystemMoney call, so the loading dialog shows at most once per
     * activity instance even though request 57 runs on every load start.
     */
    private boolean needLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // Must be read before showListFragment, because the fragment is created for this page
        // type.
        pageType = getIntent().getIntExtra("PAGE_TYPE", 0);
        showListFragment();
    }

    private void showListFragment() {
        BaseListFragment fragment = BaseListFragment.newInstance(pageType);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment_content currently holds for the new list fragment.
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
    }

    /**
     * Picks the row layout and sets the screen title for the page type: 8 and 9 share the deposit
     * layout, and 11, 12 and 13 share the pay layout. Any other page type keeps layoutId 0 and
     * leaves the title unchanged, and that 0 is still passed to NormalAdapter.
     */
    @Override
    public BaseQuickAdapter createAdapter(int pageType) {
        int layoutId = 0;
        if (pageType == 8) {
            layoutId = R.layout.item_record_deposit;
            setTitleText("押金交费记录");
        } else if (pageType == 9) {
            layoutId = R.layout.item_record_deposit;
            setTitleText("押金退还记录");
        } else if (pageType == 10) {
            layoutId = R.layout.item_bean_recharge_record;
            setTitleText("零钱充值记录");
        } else if (pageType == 11) {
            layoutId = R.layout.item_bean_pay_record;
            setTitleText("零钱消费记录");
        } else if (pageType == 12) {
            layoutId = R.layout.item_bean_pay_record;
            setTitleText("现金收入记录");
        } else if (pageType == 13) {
            layoutId = R.layout.item_bean_pay_record;
            setTitleText("现金消费记录");
        } else if (pageType == 68) {
            layoutId = R.layout.item_bean_refund_record;
            setTitleText("退款记录");
        }
        return new NormalAdapter(this, pageType, layoutId);
    }

    /**
     * Only taps on a view with id btn_details do anything, and only for page types 10 to 13. The
     * item is cast to the class getDataClass returns for that page type, so the two methods must
     * agree. Any exception, such as a failed cast, is printed and the tap is ignored.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int pageType) {
        try {
            if (view.getId() == R.id.btn_details) {
                if (pageType == 10) {
                    GoldBeanCharge item = (GoldBeanCharge) adapter.getItem(position);
                    Intent intent = new Intent(context, RecordDetailsActivity.class);
                    intent.putExtra("PAGE_TYPE", pageType);
                    RecordDetails details = new RecordDetails();
                    details.setPayDate(item.getChargeDate());
                    // A null amount becomes 0.0 instead of failing on unboxing.
                    details.setGoldBeanNum(item.getGoldBeanPrice() != null ? item.getGoldBeanPrice().doubleValue() : 0.0);
                    // A charge detail that contains a comma is kept whole, because
                    // RecordDetailsActivity splits the pay type on commas and shows one line per
                    // part. For example, "A,B" shows two lines. A detail without a comma is
                    // replaced by the item title.
                    if (!TextUtils.isEmpty(item.getChargeDetail()) && item.getChargeDetail().contains(",")) {
                        details.setPayType(item.getChargeDetail());
                    } else {
                        details.setPayType(item.getTitle());
                    }
                    details.setMoney(item.getCountMonney() != null ? item.getCountMonney().doubleValue() : 0.0);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("RECORD_DETAILS", details);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (pageType == 11) {
                    GoldBeanConsume item = (GoldBeanConsume) adapter.getItem(position);
                    Intent intent = new Intent(context, RecordDetailsActivity.class);
                    intent.putExtra("PAGE_TYPE", pageType);
                    RecordDetails details = new RecordDetails();
                    details.setPayDate(item.getChargeDate());
                    details.setGoldBeanNum(item.getGoldBean() != null ? item.getGoldBean().doubleValue() : 0.0);
                    // The balance-account part always comes first. A non-null, non-zero monney
                    // adds a comma and a system-account part, giving two lines on the details
                    // screen; a monney of 0 gives one line.
                    String accountName = "零钱账户 ¥" + GuideHelper.formatPrice(item.getGoldBean());
                    if (item.getMonney() != null && item.getMonney() != 0) {
                        accountName = accountName + ",系统账户 ¥" + GuideHelper.formatPrice(item.getMonney());
                    }

                    details.setPayType(accountName);
                    // A null sale type becomes 0, which the details screen uses as an index into
                    // its icon list.
                    details.setConsumeType(item.getSaleType() != null ? item.getSaleType().intValue() : 0);
                    // The remark fills both the consume title and the consume name.
                    details.setConsumeTitle(item.getRemark());
                    details.setConsumeName(item.getRemark());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("RECORD_DETAILS", details);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (pageType == 12 || pageType == 13) {
                    RevenueDetail item = (RevenueDetail) adapter.getItem(position);
                    Intent intent = new Intent(context, RecordDetailsActivity.class);
                    intent.putExtra("PAGE_TYPE", pageType);
                    RecordDetails details = new RecordDetails();
                    details.setPayDate(item.getDate());
                    // For income (12) the pay type is the payer's name. For spending (13) it is
                    // the revenue detail, or the fixed system-account label when that detail is
                    // empty.
                    if (pageType == 12) {
                        details.setPayType(item.getPayUserName());
                    } else {
                        if (TextUtils.isEmpty(item.getRevenueDetail())) {
                            details.setPayType("系统账户");
                        } else {
                            details.setPayType(item.getRevenueDetail());
                        }
                    }

                    details.setMoney(item.getMonney());
                    details.setConsumeType(item.getSaleType() != null ? item.getSaleType().intValue() : 0);
                    details.setConsumeTitle(item.getRemark());
                    details.setConsumeName(item.getRemark());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("RECORD_DETAILS", details);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles deposit rows (8 and 9) on any child click, because the clicked view is not checked.
     * A payment takes its remark and charge date; a refund takes a fixed system-account label and
     * the back date.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int pageType) {
        try {
            if (pageType == 8
                    || pageType == 9) {
                DepositExtend item = (DepositExtend) adapter.getItem(position);
                Intent intent = new Intent(context, RecordDetailsActivity.class);
                intent.putExtra("PAGE_TYPE", pageType);
                RecordDetails details = new RecordDetails();
                if (pageType == 8) {
                    details.setPayType(item.getRemark());
                    details.setPayDate(item.getChargeDate());
                } else {
                    details.setPayType("系统账户");
                    details.setPayDate(item.getBackDate());
                }
                // The amount shown is the sum of both amounts; for example, 100 and 20 give 120.
                details.setMoney(item.getMonney() + item.getOtherMonney());
                // The package name fills both the consume name and the consume title.
                details.setConsumeName(item.getPackageName());
                details.setConsumeTitle(item.getPackageName());
                Bundle bundle = new Bundle();
                bundle.putSerializable("RECORD_DETAILS", details);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the class that rows of the page type are parsed into. 68 shares GoldBeanConsume with
     * 11, and every page type not listed, including 12 and 13, falls back to RevenueDetail.
     */
    @Override
    public Class getDataClass(int pageType) {
        if (pageType == 8
                || pageType == 9) {
            return DepositExtend.class;
        } else if (pageType == 10) {
            return GoldBeanCharge.class;
        } else if (pageType == 11
                || pageType == 68) {
            return GoldBeanConsume.class;
        }
        return RevenueDetail.class;
    }

    /**
     * Returns false for every page type.
     */
    @Override
    public boolean isLoadMoreEnabled(int pageType) {
        return false;
    }

    @Override
    public View getHeaderView(int pageType) {
        // the header is chosen by the activity's own page type, not the argument
        if (this.pageType == 12) {
            // Inflated with a null parent. The four money views are kept so onSuccess can fill
            // them once request 57 returns.
            View headView = LayoutInflater.from(context).inflate(R.layout.head_cash_get_record, null);
            presentedMoneyView = (TextView) headView.findViewById(R.id.tv_presented_money);
            usedMoneyView = (TextView) headView.findViewById(R.id.tv_used_money);
            totalMoneyView = (TextView) headView.findViewById(R.id.tv_total_money);
            balanceMoneyView = (TextView) headView.findViewById(R.id.tv_sys_money_balance);
            return headView;
        } else {
            // Null means other page types get no header.
            return null;
        }
    }

    /**
     * Shows the loading dialog only on the first call, then starts request 57. onSuccess dismisses
     * the dialog on a 200 code, on any other code and on an exception.
     */
    private void loadSystemMoney() {
        if (needLoading) {
            LoadingDialog.showLoading(context);
            needLoading = false;
        }
        startRequestById(57);
    }

    /**
     * For request 57 the raw response string is ignored. The result comes from ApiClient.request
     * on the system money endpoint with an empty parameter string, and onSuccess casts it to
     * ResultJson. Other request ids go to the base class.
     */
    @Override
    public Object parseResponse(int requestId, String responseStr) throws Exception {
        if (requestId == 57) {
            return ApiClient.request("api/ConsumerRecord/getSystemMonney", "", SystemMonneyRecord.class);
        }
        return super.parseResponse(requestId, responseStr);
    }

    @Override
    public void onSuccess(int requestId, Object dataObject) {
        // Only request 57 is handled. A 200 code writes the four formatted amounts through the
        // money_unit string into whichever header views exist; any other code shows the server
        // message as a toast.
        if (requestId == 57) {
            try {
                ResultJson resultJson = (ResultJson) dataObject;
                if (resultJson.getCode() == 200) {
                    SystemMonneyRecord monneyRecord = (SystemMonneyRecord) resultJson.getData();
                    if (presentedMoneyView != null) {
                        presentedMoneyView.setText(getResources().getString(R.string.money_unit, GuideHelper.formatPrice(monneyRecord.getHaveCashOutApply())));
                    }
                    if (usedMoneyView != null) {
                        usedMoneyView.setText(getResources().getString(R.string.money_unit, GuideHelper.formatPrice(monneyRecord.getHaveUsing())));
                    }
                    if (totalMoneyView != null) {
                        totalMoneyView.setText(getResources().getString(R.string.money_unit, GuideHelper.formatPrice(monneyRecord.getAllIncome())));
                    }
                    if (balanceMoneyView != null) {
                        balanceMoneyView.setText(getResources().getString(R.string.money_unit, GuideHelper.formatPrice(monneyRecord.getBalance())));
                    }

                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } catch (Exception e) {
                // An exception, such as a failed cast, still dismisses the dialog so it is not
                // left open.
                e.printStackTrace();
                LoadingDialog.dismissLoading(context);
            }
        }
    }

    @Override
    public View getEmptyView(int pageType) {
        return FormatUtils.createEmptyView(this);
    }

    /**
     * The view passed in must contain tv_no_data, as the empty view does, and the no-records
     * message is set on it.
     */
    @Override
    public void onDataLoaded(View view, int pageType) {
        TextView emptyView = (TextView) view.findViewById(R.id.tv_no_data);
        emptyView.setText("暂无记录数据");
    }

    /**
     * Each page type maps to one endpoint plus a query flag: 8 and 9 differ by type=1 and type=2,
     * 11 and 68 by recordType=0 and 1, and 12 and 13 by recordType=1 and 0. Any other page type
     * gets an empty string.
     */
    @Override
    public String getUrl(int pageType) {
        String url = "";
        if (pageType == 8) {
            url = "api/Deposit/getMyDepositRecords?type=1";
        } else if (pageType == 9) {
            url = "api/Deposit/getMyDepositRecords?type=2";
        } else if (pageType == 10) {
            url = "api/Charge/getMyChargeRecord";
        } else if (pageType == 11) {
            url = "api/ConsumerRecord/goldBeanConsumerRecord?recordType=0";
        } else if (pageType == 68) {
            url = "api/ConsumerRecord/goldBeanConsumerRecord?recordType=1";
        } else if (pageType == 12) {
            url = "api/ConsumerRecord/systemMonneyConsumerRecord?recordType=1";
        } else if (pageType == 13) {
            url = "api/ConsumerRecord/systemMonneyConsumerRecord?recordType=0";
        }
        return url;
    }

    /**
     * Every page type sends null post parameters; the filters travel in the query strings built by
     * getUrl.
     */
    @Override
    public String getPostParams(int pageType) {
        return null;
    }

    @Override
    public String getRequestMethod(int pageType) {
        // Every page type is requested with POST.
        return "post";
    }

    @Override
    public void onLoadStart() {
        // Each load start reruns the system money request, whatever the page type.
        loadSystemMoney();
    }

    @Override
    public void onLoadEnd() {

    }
}
