/*
 * Search screen over the attention circle endpoint with five tabs that map to currentType 1 to 5.
 * Types 1 and 2 query circleType 7 with friend=1 or friend=0, and types 3 to 5 query circleType 1,
 * 2 and 3. Selecting a tab, editing the search text or tapping the search area each call search.
 * That method hands the keyword and type to the adapter and starts request 108, whose URL
 * parseResponse builds from currentType and the field text. onSuccess loads the list, or empties
 * it on failure. In result rows the green button opens a private chat for types 1 and 2 and a
 * dynamic list for other types, while the details button opens a friend profile only for types 1
 * and 2.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.MessageSearchAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.CircleMessageList;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.StatusBarUtil;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MessageSearchActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private MessageSearchAdapter searchAdapter;
    /**
     * Starts at 0 and becomes 1 when initTabs selects the first tab; afterwards it stays between 1
     * and 5.
     */
    private int currentType;
    /**
     * tabViews and tabIds share an index, and index i stands for currentType i + 1.
     */
    private TextView[] tabViews = new TextView[5];
    private int[] tabIds = {R.id.tv_friends, R.id.tv_lvyou, R.id.tv_city, R.id.tv_scenic, R.id.tv_travel_package};

    private LinearLayout leftButtonLayout;
    private EditText searchEdit;
    private LinearLayout searchLayout;

    private TextView emptyText;
    private LinearLayout customLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_search);
        customLayout = (LinearLayout) findViewById(R.id.custom_layout);

        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the top padding is the value returned by StatusBarUtil.initStatusBar;
            // below that there is no padding.
            customLayout.setPadding(0, StatusBarUtil.initStatusBar(MessageSearchActivity.this), 0, 0);
        } else {
            customLayout.setPadding(0, 0, 0, 0);
        }

        initRecyclerView();
        initTabs();
        // The watcher is bound after initTabs because searchEdit is assigned there.
        bindSearchWatcher();
    }

    private void bindSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
                // Every edit starts a new request 108, with no delay between keystrokes.
                search(currentType);
            }
        });
    }

    private void initRecyclerView() {
        // The empty view's text also serves as loading and error status; search and onSuccess
        // rewrite it.
        View emptyView = FormatUtils.createEmptyView(this);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_no_data);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        searchAdapter = new MessageSearchAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(searchAdapter);
        searchAdapter.setEmptyView(emptyView);

        searchAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                try {
                    // Exceptions here, such as a failed cast of the item, are only logged.
                    CircleMessageList item = (CircleMessageList) baseQuickAdapter.getItem(position);
                    if (view.getId() == R.id.tv_green) {
                        if (currentType == 1 || currentType == 2) {
                            startChat(item.getRelationId() + "", item.getCompleteName());
                        } else {
                            Intent intent = new Intent(context, DynamicListActivity.class);
                            intent.putExtra("M_ID", item.getCircleId());
                            intent.putExtra("M_TITLE", "消息列表");
                            startActivity(intent);
                        }
                    } else if (view.getId() == R.id.tv_details) {
                        if (currentType == 1 || currentType == 2) {
                            Intent intent = new Intent(context, PersonalDataFriendActivity.class);
                            intent.putExtra("M_ID", item.getRelationId());
                            startActivity(intent);
                        }
                    }
                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens a private RongIM conversation with the given id as target and the user name as title.
     */
    private void startChat(String uesrId, String userName) {
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, uesrId + "", userName);
    }

    private void initTabs() {
        leftButtonLayout = (LinearLayout) findViewById(R.id.custom_btn_left);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchEdit = (EditText) findViewById(R.id.custom_edit_search);
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = (TextView) findViewById(tabIds[i]);
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(view);
                }
            });
        }
        // This first selection sets currentType to 1 and runs the first search, which is why
        // initRecyclerView runs before initTabs and searchEdit is assigned above.
        selectTab(tabViews[0]);
        leftButtonLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    /**
     * For the tapped view currentType becomes its index plus one, e.g. the third tab gives 3; the
     * list is emptied and a search starts, while every other tab is set to a transparent
     * background with green text.
     */
    private void selectTab(View view) {
        if (view.getId() != currentType) {
            for (int i = 0; i < tabViews.length; i++) {
                if (view.getId() == tabViews[i].getId()) {
                    currentType = i + 1;
                    tabViews[i].setBackgroundResource(R.drawable.bg_btn_green_six);
                    tabViews[i].setTextColor(Color.parseColor("#FFFFFF"));
                    searchAdapter.setNewData(new ArrayList<CircleMessageList>());
                    search(currentType);
                } else {
                    tabViews[i].setBackgroundResource(R.color.transparent);
                    tabViews[i].setTextColor(Color.parseColor("#36D49E"));
                }
            }
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.custom_btn_left) {
                finish();
            } else if (view.getId() == R.id.ll_search) {
                search(currentType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter gets the same keyword and type that request 108 uses, since parseResponse reads
     * searchEdit and currentType again.
     */
    private void search(int type) {
        emptyText.setText("正在加载...");
        String messageId = searchEdit.getText().toString();

        searchAdapter.setKeyword(messageId);
        searchAdapter.setViewMode(type);

        startRequestById(108);
    }

    @Override
    public Object parseResponse(int requestId, String responce) throws Exception {
        Object responceData;
        if (requestId == 108) {
            String postUrl;
            if (currentType == 1) {
                postUrl = "api/Circle/selectAttentionCircle" + "?circleType=7&friend=1";
            } else if (currentType == 2) {
                postUrl = "api/Circle/selectAttentionCircle" + "?circleType=7&friend=0";
            } else if (currentType == 3) {
                postUrl = "api/Circle/selectAttentionCircle" + "?circleType=1";
            } else if (currentType == 4) {
                postUrl = "api/Circle/selectAttentionCircle" + "?circleType=2";
            } else {
                postUrl = "api/Circle/selectAttentionCircle" + "?circleType=3";
            }
            // Appended with & because every branch already opened a query, e.g. "west lake"
            // becomes keyWord=west+lake, and an empty field sends keyWord=.
            postUrl += "&keyWord=" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8");

            responceData = apiService.requestList(postUrl, "", CircleMessageList.class);
        } else {
            responceData = super.parseResponse(requestId, responce);
        }

        return responceData;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        if (requestId == 108) {
            try {
                ResultListJson resultListJson = (ResultListJson) result;
                if (resultListJson.getCode() == 200) {
                    searchAdapter.setNewData(resultListJson.getData());
                    // The no-results text is set with the data, so an empty list shows it instead
                    // of the loading text.
                    emptyText.setText("暂无搜索结果");
                    LoadingDialog.dismissLoading(context);
                } else {
                    emptyText.setText("数据加载失败");
                    LoadingDialog.dismissLoading(context);
                    // Failure empties the list so the empty view and its failure text are shown.
                    searchAdapter.setNewData(new ArrayList<CircleMessageList>());
                    ToastUtils.showMessage(context, resultListJson.getMessage());
                }
            } catch (Exception e) {
                // On an exception the list is left as it was and only the empty-view text changes.
                emptyText.setText("数据加载失败");
                LoadingDialog.dismissLoading(context);
                e.printStackTrace();
            }
        }
    }
}
