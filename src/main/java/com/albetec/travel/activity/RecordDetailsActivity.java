/*
 * Shows the detail of one money record, using the PAGE_TYPE extra and the RecordDetails that
 * RecordActivity serializes under RECORD_DETAILS. onCreate first binds the views, then
 * fillRecordData sets the labels, amount text, colour and size for the page type, then
 * showPayTypes lists the pay type one part per line. That order matters because both fill steps
 * use views that bindViews looks up. If the details are missing, onCreate stops after setting the
 * layout, so nothing is bound or filled.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.model.local.RecordDetails;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.GuideHelper;

public class RecordDetailsActivity extends BaseActivity {

    private TextView costView;
    private TextView titleView;
    private LinearLayout titleLayout;
    private ImageView titleIcon;
    private TextView firstLineView;
    private TextView secondLineView;
    private TextView thirdLineView;
    private TextView nameOneView;
    private TextView nameTwoView;
    private LinearLayout costContainer;
    private ImageView rightArrow;

    private int pageType;
    private RecordDetails details;
    /**
     * Icons indexed by consume type: types 0 to 3 pick an entry, with 2 and 3 sharing one image. A
     * type of 4 or more leaves the image unchanged.
     */
    private int[] iconResIds = new int[]{R.mipmap.pic_addelite, R.mipmap.pic_posted, R.mipmap.pic_duidepage, R.mipmap.pic_duidepage};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_details);

        pageType = getIntent().getIntExtra("PAGE_TYPE", 0);
        details = (RecordDetails) getIntent().getExtras().getSerializable("RECORD_DETAILS");
        if (details == null) {
            return;
        }

        bindViews();
        fillRecordData();
        showPayTypes();
    }

    private void bindViews() {
        costContainer = findViewById(R.id.ll_container);
        titleLayout = findViewById(R.id.ll_record_title);
        titleView = findViewById(R.id.tv_record_title);
        titleIcon = findViewById(R.id.img_record_title);
        costView = findViewById(R.id.tv_cost);
        rightArrow = findViewById(R.id.img_right);
        firstLineView = findViewById(R.id.tv_one);
        secondLineView = findViewById(R.id.tv_two);
        thirdLineView = findViewById(R.id.tv_three);
        nameOneView = findViewById(R.id.tv_name_one);
        nameTwoView = findViewById(R.id.tv_name_two);
    }

    /**
     * Starts from defaults that hold for any page type not matched below: the generic bar title,
     * blank labels and amount, size 38 and black text. Each branch overrides some of these, and
     * the calls at the end write all of them in one place.
     */
    private void fillRecordData() {
        String barTitle = "消费详情";
        String lineOne = "";
        String lineTwo = "";
        String lineThree = "";
        String cost = "";
        // setTextSize with a plain float treats the value as scaled pixels; the deposit pages
        // lower it to 30.
        float textSize = 38;
        int textColor = getResources().getColor(R.color.black);
        String nameOne = "";
        // Reset to black first because pages 11 to 13 recolour the name line.
        nameOneView.setTextColor(getResources().getColor(R.color.black));

        if (pageType == 8) {
            barTitle = "押金交费记录详情";
            lineOne = "导游包名称：";
            lineTwo = "交费时间：";
            lineThree = "交费方式：";
            // A deposit payment puts a minus sign before the formatted money, while a refund (page
            // 9) puts a plus sign.
            cost = "-" + GuideHelper.formatPrice(details.getMoney());
            nameOne = details.getConsumeName();
            textColor = getResources().getColor(R.color.color_FF6545);
            textSize = 30;
            // Pages 8 to 10 hide the title row and the arrow; pages 11 to 13 show them with the
            // consume title and icon.
            titleLayout.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        } else if (pageType == 9) {
            barTitle = "押金退还记录详情";
            lineOne = "导游包名称：";
            lineTwo = "退款时间：";
            lineThree = "退款方式：";
            cost = "+" + GuideHelper.formatPrice(details.getMoney());
            nameOne = details.getConsumeName();
            textColor = getResources().getColor(R.color.color_36D49E);
            textSize = 30;
            titleLayout.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        } else if (pageType == 10) {
            barTitle = "零钱充值记录详情";
            lineOne = "充值零钱：";
            lineTwo = "付款时间：";
            lineThree = "付款方式：";
            // A top-up shows the money twice: as the large amount and on the first name line.
            cost = "¥ " + GuideHelper.formatPrice(details.getMoney());
            nameOne = "¥ " + GuideHelper.formatPrice(details.getMoney());
            titleLayout.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        } else if (pageType == 11) {
            barTitle = "零钱消费记录详情";
            lineOne = "消费名称：";
            lineTwo = "付款时间：";
            lineThree = "付款方式：";
            // Balance spending shows the bean count rather than the money, and makes the separate
            // unit view visible.
            cost = GuideHelper.formatPrice(details.getGoldBeanNum());
            findViewById(R.id.tv_money_unit).setVisibility(View.VISIBLE);
            nameOneView.setTextColor(getResources().getColor(R.color.color_36D49E));
            titleLayout.setVisibility(View.VISIBLE);
            nameOne = details.getConsumeTitle();
            titleView.setText(nameOne);
            int consumeType = details.getConsumeType();
            if (consumeType < iconResIds.length) {
                titleIcon.setImageResource(iconResIds[consumeType]);
            }
            rightArrow.setVisibility(View.VISIBLE);
        } else if (pageType == 12) {
            barTitle = "现金收入记录详情";
            lineOne = "收入名称：";
            lineTwo = "到账时间：";
            // For income the third line labels the payer, whose name RecordActivity stores as the
            // pay type.
            lineThree = "付款人：";
            cost = GuideHelper.formatPrice(details.getMoney());
            nameOneView.setTextColor(getResources().getColor(R.color.color_36D49E));
            titleLayout.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_money_unit).setVisibility(View.VISIBLE);
            nameOne = details.getConsumeTitle();
            titleView.setText(nameOne);
            int consumeType = details.getConsumeType();
            if (consumeType < iconResIds.length) {
                titleIcon.setImageResource(iconResIds[consumeType]);
            }
        } else if (pageType == 13) {
            barTitle = "现金消费记录详情";
            lineOne = "消费名称：";
            lineTwo = "付款时间：";
            lineThree = "付款方式：";
            cost = GuideHelper.formatPrice(details.getMoney());
            nameOneView.setTextColor(getResources().getColor(R.color.color_36D49E));
            titleLayout.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_money_unit).setVisibility(View.VISIBLE);
            nameOne = details.getConsumeTitle();
            titleView.setText(nameOne);
            int consumeType = details.getConsumeType();
            if (consumeType < iconResIds.length) {
                titleIcon.setImageResource(iconResIds[consumeType]);
            }
        }

        firstLineView.setText(lineOne);
        secondLineView.setText(lineTwo);
        thirdLineView.setText(lineThree);
        costView.setText(cost);
        costView.setTextColor(textColor);
        costView.setTextSize(textSize);
        nameOneView.setText(nameOne);
        // The second name line shows the pay date in the given pattern for every page type.
        nameTwoView.setText(CommonUtils.formatDate(details.getPayDate(), "yyyy.MM.dd HH:mm"));
        setTitleText(barTitle);
    }

    // one line per comma-separated pay type
    public void showPayTypes() {
        // Clears the container first so repeated calls do not stack lines. An empty or null pay
        // type leaves the container empty. Each part is inflated from tv_record_details_cost with
        // a null parent and added in order; for example, "A,B" adds two lines. On an exception the
        // error is printed and the lines added so far stay.
        try {
            costContainer.removeAllViews();
            String payTypeStr = details.getPayType();
            if (!TextUtils.isEmpty(payTypeStr)) {
                String[] payTypes = payTypeStr.split(",");
                for (int i = 0; i < payTypes.length; i++) {
                    TextView nameTwo = (TextView) LayoutInflater.from(context).inflate(R.layout.tv_record_details_cost, null);
                    nameTwo.setText(payTypes[i]);
                    costContainer.addView(nameTwo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
