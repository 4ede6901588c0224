/*
 * Loads the user's friends with request id 91, gives each an upper-case index letter, sorts them,
 * and shows them in a list. A search box filters the list by nickname, and a letter side bar
 * scrolls it. onCreate shows a loading dialog and starts the request. parseResponse makes the call
 * for id 91, and onSuccess closes the dialog, builds allFriends and hands a filtered copy to the
 * adapter. allFriends stays null until a successful response, so typing before then changes
 * nothing. Once it is loaded, each text change rebuilds the shown rows from allFriends without
 * modifying it.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.promeg.pinyinhelper.Pinyin;
import com.albetec.travel.R;
import com.albetec.travel.adapter.MyAddressBookAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.comparator.FriendLetterComparator;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录：按首字母分组的好友列表
 */
public class MyAddressBookActivity extends BaseActivity {

    private EditText filterEdit;
    private RecyclerView addressBookView;
    private LinearLayoutManager layoutManager;
    private MyAddressBookAdapter addressBookAdapter;
    /**
     * Sorted full list from the last successful response; filtering reads it and never changes it.
     */
    private List<MyFriend> allFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address_book);
        setTitleText("通讯录");
        initViews();
        LoadingDialog.showLoading(context);
        // 91 is the id that parseResponse and onSuccess match on.
        startRequestById(91);
    }

    private void initViews() {
        filterEdit = (EditText) findViewById(R.id.edit_search);
        addressBookView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        addressBookView.setLayoutManager(layoutManager);
        addressBookAdapter = new MyAddressBookAdapter(false);
        addressBookView.setAdapter(addressBookAdapter);

        View emptyView = FormatUtils.createEmptyView(context);
        ((TextView) emptyView.findViewById(R.id.tv_no_data)).setText("暂无好友数据");
        addressBookAdapter.setEmptyView(emptyView);

        addressBookAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // position indexes the adapter's current, possibly filtered rows, so the
                    // friend is read from the adapter rather than from allFriends.
                    MyFriend friend = (MyFriend) adapter.getItem(position);
                    Intent intent = new Intent(context, PersonalDataFriendActivity.class);
                    intent.putExtra("M_ID", friend.getUserId());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        SideBar sideBar = (SideBar) findViewById(R.id.sidebar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched entry is used; -1 means no friend under
                // that letter, and the list does not move.
                int index = addressBookAdapter.findPositionByLetter(s.charAt(0));
                if (index != -1) {
                    // Offset 0 puts the group's first row at the top of the list.
                    layoutManager.scrollToPositionWithOffset(index, 0);
                }
            }
        });

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before loading finishes is not lost, because onSuccess filters with
                // the box's current text.
                if (allFriends != null) {
                    filterFriends(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Keeps the friends whose nickname contains the key; the list stays sorted by letter.
     */
    private void filterFriends(String key) {
        List<MyFriend> friends = new ArrayList<>();
        for (MyFriend mf : allFriends) {
            // An empty key keeps everyone; otherwise the match is a case-sensitive substring test,
            // so "an" keeps "Dan" but not "DAN", and a friend with a null nickname appears only
            // when the key is empty.
            if (TextUtils.isEmpty(key) || (mf.getNickName() != null && mf.getNickName().contains(key))) {
                friends.add(mf);
            }
        }
        addressBookAdapter.setFriends(friends);
    }

    @Override
    public Object parseResponse(int what, String result) throws Exception {
        if (what == 91) {
            //查询我的好友列表
            return apiService.requestListWithParam("api/Friends/getMyFriends", "", MyFriend.class);
        }
        return super.parseResponse(what, result);
    }

    @Override
    public void onSuccess(int what, Object result) {
        if (what == 91) {
            try {
                // Dismissed first so the dialog closes on every outcome, including a non-200 code
                // or an exception below.
                LoadingDialog.dismissLoading(context);
                ResultListJson<MyFriend> rlj = (ResultListJson<MyFriend>) result;
                if (rlj.getCode() == 200) {
                    // Null data becomes an empty list so the tagging, sort and filter still run
                    // and the empty view shows.
                    allFriends = rlj.getData() == null ? new ArrayList<MyFriend>() : rlj.getData();
                    // Each friend gets the upper-case first letter of the nickname (pinyin for
                    // Chinese), "#" for anything else.
                    for (MyFriend mf : allFriends) {
                        String nick = mf.getNickName();
                        String letter = "#";
                        if (!TextUtils.isEmpty(nick)) {
                            char first = nick.charAt(0);
                            if (Pinyin.isChinese(first)) {
                                // First letter of the character's pinyin, upper-cased below; for
                                // example, 张 gives "Z".
                                letter = "" + Pinyin.toPinyin(first).charAt(0);
                            } else if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
                                // Digits, symbols and other scripts keep "#".
                                letter = "" + first;
                            }
                        }
                        mf.setLetter(letter.toUpperCase());
                    }
                    // Sorted once here; every filtered list keeps this order because the filter
                    // loop preserves it.
                    Collections.sort(allFriends, FriendLetterComparator.getInstance());
                    // Uses the text already in the box, so a key typed during loading still
                    // applies.
                    filterFriends(filterEdit.getText().toString());
                } else {
                    // On a non-200 code allFriends keeps its previous value (null on the first
                    // load) and the shown rows do not change.
                    ToastUtils.showMessage(context, rlj.getMessage());
                }
            } catch (Exception e) {
                ToastUtils.showError(context, e);
                e.printStackTrace();
            }
        }
    }
}
