/*
 * Shows a payment sheet for publishing a post. The user picks one of three post tiers (normal,
 * essence, pinned essence) and may add a push option, then sees the prices and their balance and
 * confirms. loadCost shows the dialog and fetches the price table on a worker thread, then posts
 * the result to handler so payResponse and the texts are set on the handler's thread. The three
 * tier check boxes act as a radio group through onCheckedChanged, which also keeps postType in
 * step. On confirm, calculateCost turns the loaded prices, postType and the push box into a
 * shortfall and a total for PostPayListener.
 */
package com.albetec.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.PostPayResponse;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.MathUtils;
import com.albetec.travel.util.ToastUtils;

public class PostPayDialog extends Dialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private TextView smallChangeText;//余额
    private LinearLayout normalLayout;//普通
    private TextView normalMoneyText;
    private CheckBox normalCheckBox;
    private LinearLayout essenceLayout;//精华
    private TextView essenceMoneyText;
    private CheckBox essenceCheckBox;
    private LinearLayout essenceTopLayout;//精华置顶
    private TextView essenceTopMoneyText;
    private CheckBox essenceTopCheckBox;
    private TextView pushMoneyText;
    private CheckBox pushCheckBox;
    private Button cancelButton;
    private Button sureButton;
    /**
     * Selected tier: 1 is essence, 2 is pinned essence, and any other value is treated as normal
     * by initViews and calculateCost; onCheckedChanged only ever writes 0, 1 or 2.
     */
    private int postType=0;
    private boolean pushChecked;
    /**
     * Created on the thread that constructs the dialog; loadCost's worker posts its results here
     * so payResponse and the views are touched on that thread and not on the worker.
     */
    Handler handler = new Handler();
    /**
     * Stays null until a loadCost request returns code 200; while it is null, calculateCost
     * returns -1.
     */
    private PostPayResponse payResponse;
    private Context context;
    private PostPayListener listener;
    /**
     * Total price from the last full calculateCost run, passed on as totalCost; the early return
     * on null data skips the reset, so it then keeps its earlier value, 0 if never computed.
     */
    private double cost = 0;

    /**
     * postType and pushChecked only seed the first selection, because the views do not exist until
     * onCreate runs.
     */
    public PostPayDialog(Context context,int postType,boolean pushChecked,PostPayListener listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.listener = listener;
        this.postType = postType;
        this.pushChecked = pushChecked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_post_pay);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews(){
        smallChangeText = findViewById(R.id.tv_small_change);
        normalLayout = findViewById(R.id.ll_post_normal);
        normalMoneyText = findViewById(R.id.tv_post_normal_money);
        normalCheckBox = findViewById(R.id.cb_post_normal);
        essenceLayout = findViewById(R.id.ll_post_essence);
        essenceMoneyText = findViewById(R.id.tv_post_essence_money);
        essenceCheckBox = findViewById(R.id.cb_post_essence);
        essenceTopLayout = findViewById(R.id.ll_post_essence_top);
        essenceTopMoneyText = findViewById(R.id.tv_post_essence_top_money);
        essenceTopCheckBox = findViewById(R.id.cb_post_essence_top);
        pushMoneyText = findViewById(R.id.tv_post_push_money);
        pushCheckBox = findViewById(R.id.cb_post_push);
        cancelButton = findViewById(R.id.btn_cancel);
        sureButton = findViewById(R.id.btn_sure);
        // Preselects the tier through onClick before any listener is attached, so onCheckedChanged
        // does not fire and the other boxes keep their layout state; postType already holds the
        // constructor value.
        if (this.postType == 1){
            this.onClick(essenceLayout);
        }else if (this.postType == 2){
            this.onClick(essenceTopLayout);
        }else {
            this.onClick(normalLayout);
        }
        // Set before the change listener is attached, so restoring the push state triggers no
        // callback.
        pushCheckBox.setChecked(this.pushChecked);
        normalLayout.setOnClickListener(this);
        essenceLayout.setOnClickListener(this);
        essenceTopLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        normalCheckBox.setOnCheckedChangeListener(this);
        essenceCheckBox.setOnCheckedChangeListener(this);
        essenceTopCheckBox.setOnCheckedChangeListener(this);
        pushCheckBox.setOnCheckedChangeListener(this);
        // A CheckBox toggles itself before its click listener runs, so clicking a tier that is
        // already checked unchecks it and onClick checks it again; a tier therefore stays
        // selected.
        normalCheckBox.setOnClickListener(this);
        essenceCheckBox.setOnClickListener(this);
        essenceTopCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.ll_post_normal || view.getId() == R.id.cb_post_normal){
                normalCheckBox.setChecked(true);
            }else if (view.getId() == R.id.ll_post_essence || view.getId() == R.id.cb_post_essence){
                essenceCheckBox.setChecked(true);
            }else if (view.getId() == R.id.ll_post_essence_top || view.getId() == R.id.cb_post_essence_top){
                essenceTopCheckBox.setChecked(true);
            }else if (view.getId() == R.id.btn_cancel){
                this.dismiss();
            }else if (view.getId() == R.id.btn_sure){
                // Dismisses first, then reports. payCost is the amount owed beyond the balance (0
                // if covered, -1 without data), and cost is read after calculateCost has updated
                // it because Java evaluates arguments left to right.
                this.dismiss();
                listener.onConfirm(this,this.postType,this.pushCheckBox.isChecked(),this.calculateCost(),this.cost);
            }
        }catch (Exception e){
            // Any failure, including one from the listener, closes a loading indicator that may be
            // showing and displays the error instead of letting it escape the click.
            LoadingDialog.hideLoading(context);
            ToastUtils.showError(context,e);
        }
    }

    /**
     * 计算总价，返回零钱不足时还需支付的金额，数据异常时返回-1
     */
    private double calculateCost(){
        double smallChange,postCost;
        // Happens when confirm is pressed before loadCost has succeeded.
        if (payResponse == null){
            ToastUtils.showMessage(context,"数据异常");
            return -1;
        }
        //零钱余额
        smallChange = MathUtils.round(payResponse.getUserSmallChange(),2);
        this.cost = 0;
        if (this.postType == 1){//精华
            postCost = MathUtils.round(payResponse.getPostEssenceCost(),2);
        }else if (this.postType == 2){//精华置顶
            postCost = MathUtils.round(payResponse.getPostEssenceTopCost(),2);
        }else {//普通
            postCost = MathUtils.round(payResponse.getPostNormalCost(),2);
        }
        // Example: essence at 3.50 plus push at 2.00 gives cost 5.50; with a balance of 5.00 the
        // method returns 0.50, and with a balance of 6.00 it returns 0.
        cost = postCost;
        if (this.pushCheckBox.isChecked()){
            cost = MathUtils.round(MathUtils.add(cost,payResponse.getPostPushCost()),2);
        }
        // A balance equal to the cost counts as covered and falls through to return 0.
        if (smallChange < cost){//零钱不足
            return MathUtils.round(MathUtils.subtract(cost,smallChange),2);
        }
        return 0;
    }

    /**
     * Acts only on the tier box that became checked. It records the matching postType and unchecks
     * the other two, whose own callbacks then fire with false and change nothing. The push box is
     * read directly at confirm time.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        try {
            if (compoundButton.getId() == R.id.cb_post_normal){
                if (b){
                    this.postType = 0;
                    essenceCheckBox.setChecked(false);
                    essenceTopCheckBox.setChecked(false);
                }
            }else if (compoundButton.getId() == R.id.cb_post_essence){
                if (b){
                    this.postType = 1;
                    normalCheckBox.setChecked(false);
                    essenceTopCheckBox.setChecked(false);
                }
            }else if (compoundButton.getId() == R.id.cb_post_essence_top){
                if (b){
                    this.postType = 2;
                    normalCheckBox.setChecked(false);
                    essenceCheckBox.setChecked(false);
                }
            }else if (compoundButton.getId() == R.id.cb_post_push){

            }
        }catch (Exception e){
            LoadingDialog.hideLoading(context);
            ToastUtils.showError(context,e);
        }
    }

    /**
     * 加载动态价格表
     * @param circleId
     */
    public void loadCost(Long circleId){
        try {
            // The dialog appears before the request, so its price texts stay as the layout sets
            // them until the response arrives.
            this.show();
            LoadingDialog.showLoading(context);
            // The network call runs off the calling thread; every UI update goes back through
            // handler.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The id is added to the query string through String.valueOf, so a null
                        // circleId is sent as the text null.
                        ResultJson result = ApiClient.getInstance(context).requestObjectWithParam("api/Circle/getCirclePostCost?circleId=" + String.valueOf(circleId), "", PostPayResponse.class);
                        if (result.getCode() == 200) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Prices are rounded to two places here only for display;
                                    // calculateCost rounds them again from payResponse.
                                    payResponse = (PostPayResponse) result.getData();
                                    smallChangeText.setText("零钱余额：" + GuideHelper.formatPrice(Double.valueOf(MathUtils.round(payResponse.getUserSmallChange(),2))) + "元");
                                    normalMoneyText.setText("（" + GuideHelper.formatPrice(Double.valueOf(MathUtils.round(payResponse.getPostNormalCost(),2))) + "元）");
                                    essenceMoneyText.setText("（" + GuideHelper.formatPrice(Double.valueOf(MathUtils.round(payResponse.getPostEssenceCost(),2))) + "元）");
                                    essenceTopMoneyText.setText("（" + GuideHelper.formatPrice(Double.valueOf(MathUtils.round(payResponse.getPostEssenceTopCost(),2))) + "元）");
                                    pushMoneyText.setText("（" + GuideHelper.formatPrice(Double.valueOf(MathUtils.round(payResponse.getPostPushCost(),2))) + "元）");
                                    LoadingDialog.hideLoading(context);
                                }
                            });
                        } else {
                            // A non-200 code shows the server message and closes the dialog,
                            // leaving payResponse unset.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.hideLoading(context);
                                    ToastUtils.showMessage(context,result.getMessage());
                                    if (isShowing()){
                                        dismiss();
                                    }
                                }
                            });
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // Request or parsing errors close the dialog the same way, showing the
                        // exception in place of a server message.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.hideLoading(context);
                                ToastUtils.showError(context,e);
                                if (isShowing()){
                                    dismiss();
                                }
                            }
                        });
                    }
                }
            });
            thread.start();
        }catch (Exception e){
            // Catches failures while showing the dialog or starting the thread.
            LoadingDialog.hideLoading(context);
            ToastUtils.showError(context,e);
            if (this.isShowing()){
                dismiss();
            }
        }
    }

    /**
     * type is the tier code 0 to 2, isPush the push box state, payCost the shortfall beyond the
     * balance or -1 without data, and totalCost the full price.
     */
    public interface PostPayListener{
        void onConfirm(Dialog dialog,int type, boolean isPush,double payCost,double totalCost);
    }

    @Override
    public void show() {
        super.show();
        // Applies the enter and exit animation style to the window each time the dialog is shown.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        handler.removeCallbacks(null);
    }
}
