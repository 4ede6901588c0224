/*
 * Finds users by phone number and opens the right screen for a found user. The search button
 * checks the field, shows a loading dialog and starts request 92; parseResponse sends the trimmed,
 * URL-encoded text as keyWord, and onSuccess fills the list or shows the server message. Tapping a
 * row opens the profile of a friend or of the current user, and the validation-message screen for
 * anyone else.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;
import com.albetec.travel.model.local.CurrentFriends;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友：按手机号查找用户
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private EditText keywordEdit;
    private NormalAdapter adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        setTitleText("添加好友");
        keywordEdit = (EditText) findViewById(R.id.edit_search);
        findViewById(R.id.tv_search).setOnClickListener(this);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built for item type 26 with the add-friend row layout.
        adapter = new NormalAdapter(context, 26, R.layout.item_add_friend);
        recyclerView.setAdapter(adapter);
        View emptyView = FormatUtils.createEmptyView(context);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_no_data);
        // The empty view starts blank, so an empty list before the first search shows no "not
        // found" text.
        emptyText.setText("");
        adapter.setEmptyView(emptyView);
        // Row taps are caught by an item touch listener; a failed cast or lookup is only logged.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    openUser((User) adapter.getItem(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A friend, or the user himself, opens the profile; anyone else goes straight to the
     * validation message.
     */
    private void openUser(User user) {
        // Starts true when the tapped user is the current user, then the friend list can also set
        // it.
        boolean isFriendOrSelf = user.getUserId().equals(ZHYApplication.getCurrentUser().getUserId());
        List<CurrentFriends> friends = ZHYApplication.getCurrentFriends();
        // Without a friend list only the self check decides.
        if (friends != null) {
            for (CurrentFriends friend : friends) {
                if (user.getUserId().equals(friend.getFriendId())) {
                    isFriendOrSelf = true;
                }
            }
        }
        if (isFriendOrSelf) {
            Intent intent = new Intent(context, PersonalDataFriendActivity.class);
            intent.putExtra("M_ID", user.getUserId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, SendValidationMessagesActivity.class);
            intent.putExtra("USER_INFO", user);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.tv_search) {
                // A blank field shows a toast and sends nothing.
                if (TextUtils.isEmpty(keywordEdit.getText().toString().trim())) {
                    ToastUtils.showMessage(context, "请输入手机号");
                    return;
                }
                LoadingDialog.showLoading(context);
                startRequestById(92);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object parseResponse(int type, String responsStr) throws Exception {
        if (type == 92) {
            // The field is read again when the request runs, so the text in the field at that
            // moment is what is searched.
            String keyword = keywordEdit.getText().toString().trim();
            return apiService.requestListWithParam("api/user/searchUser?keyWord="
                    + URLEncoder.encode(keyword, "UTF-8"), "", User.class);
        }
        return super.parseResponse(type, responsStr);
    }

    @Override
    public void onSuccess(int type, Object result) {
        if (type == 92) {
            try {
                LoadingDialog.dismissLoading(context);
                ResultListJson resultListJson = (ResultListJson) result;
                if (resultListJson.getCode() == 200) {
                    // The adapter gets the same trimmed keyword that was searched, then the new
                    // rows.
                    adapter.setKeyword(keywordEdit.getText().toString().trim());
                    adapter.setNewData(resultListJson.getData());
                    // Set only after a successful search, so an empty result now reads "没有找到该用户".
                    emptyText.setText("没有找到该用户");
                } else {
                    // On an error code the old results are cleared and the server message is
                    // shown.
                    adapter.setNewData(new ArrayList<Object>());
                    ToastUtils.showMessage(context, resultListJson.getMessage());
                }
            } catch (Exception e) {
                // The loading dialog was already dismissed above, so a failure here only shows the
                // error.
                ToastUtils.showError(context, e);
                e.printStackTrace();
            }
        }
    }
}
