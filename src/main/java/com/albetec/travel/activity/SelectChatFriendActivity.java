/*
 * Lets the user pick friends from the address book and start one chat with all of them. The friend
 * list is fetched once as request 91, given index letters, sorted and kept in allFriends; typing
 * in the search box then filters that list locally by nickname. Each friend's selected flag drives
 * its row, and the horizontal strip's adapter holds the picked friends. filterFriends recomputes
 * every flag from the strip, so removing a chip and unticking a row stay in step. The side bar
 * jumps to a letter through scrollToPosition, which may finish in a second step once scrolling
 * stops.
 */
package com.albetec.travel.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.promeg.pinyinhelper.Pinyin;
import com.albetec.travel.R;
import com.albetec.travel.adapter.MyAddressBookAdapter;
import com.albetec.travel.adapter.SelectFriendsAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.comparator.FriendLetterComparator;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.SideBar;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 在通讯录中选择要聊天的好友
 */
public class SelectChatFriendActivity extends BaseActivity implements View.OnClickListener {

    private SideBar sideBar;
    private EditText searchEdit;
    private LinearLayout searchLayout;
    private TextView clearButton;
    private View emptyView;
    private RecyclerView selectedView;
    private RecyclerView addressBookView;
    private SelectFriendsAdapter selectedAdapter;
    private MyAddressBookAdapter addressBookAdapter;

    /**
     * The full sorted list from the server. It stays null until a load succeeds, which is why the
     * text watcher checks it.
     */
    private List<MyFriend> allFriends;
    private FriendLetterComparator friendComparator;
    /**
     * When the search key is empty this is the same list object as allFriends.
     */
    private List<MyFriend> filteredFriends = new ArrayList<>();
    /**
     * Row to bring to the top once the current smooth scroll stops; it is only read while
     * scrollPending is true.
     */
    private int targetPosition;
    /**
     * Set when the target lay below the visible rows; the scroll listener clears it and scrolls a
     * second time.
     */
    private boolean scrollPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_chat_friend);
        setTitleText("选择好友");

        setRightText("确定");
        setRightTextVisibility(View.VISIBLE);

        // Confirm starts dimmed at half opacity, and updateConfirmButton raises it to full once
        // something is picked.
        rightText.setOnClickListener(this);
        rightText.setAlpha(0.5f);

        // initSearchViews creates the empty view that onSuccess later attaches to the address book
        // adapter.
        initSearchViews();
        friendComparator = FriendLetterComparator.getInstance();
        initAddressBook();
        loadFriends();
        onLoadEnd();
        bindSearchListeners();
    }

    private void onLoadEnd(){
        selectedView = (RecyclerView) findViewById(R.id.recycler_horizontal);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedView.setLayoutManager(llm);
        SimpleItemAnimator siAnimator = (SimpleItemAnimator) selectedView.getItemAnimator();
        // Turning off change animations lets notifyItemChanged redraw a row in place without a
        // crossfade.
        siAnimator.setSupportsChangeAnimations(false);

        selectedAdapter = new SelectFriendsAdapter();
        selectedView.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {

                    if(view.getId() == R.id.img_delete) {
                        // Removing a chip must also untick that friend's row, so filterFriends
                        // rebuilds every flag from the strip using the current search text.
                        selectedAdapter.remove(position);
                        filterFriends(searchEdit.getText().toString());
                        updateConfirmButton();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initSearchViews() {
        sideBar = (SideBar) findViewById(R.id.sidebar);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchLayout = (LinearLayout) findViewById(R.id.ll_edit_search);
        clearButton= (TextView) findViewById(R.id.clear_text);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up, and -1 means no row
                // has that letter.
                int index = addressBookAdapter.findPositionByLetter(s.charAt(0));
                if (index != -1) {
                    scrollToPosition(addressBookView, index);
                }
            }
        });

        //初始化空视图
        emptyView = FormatUtils.createEmptyView(context);
        // This view is attached only after a successful load, so nothing shows while loading.
        TextView tvEmptyData = (TextView) emptyView.findViewById(R.id.tv_no_data);
        tvEmptyData.setText("暂无好友数据");

    }

    private void bindSearchListeners() {
        searchEdit.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus widens the search box to fill its row, and losing focus shrinks it back to
                // its content.
                if (hasFocus) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    searchEdit.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    searchEdit.setLayoutParams(params);
                }
            }
        });

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, because the list is already filtered as
                // each character is typed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the friend list has loaded is ignored here.
                if (allFriends != null) {
                    String key = s.toString();
                    filterFriends(key);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text to clear.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initAddressBook(){
        addressBookView = (RecyclerView) findViewById(R.id.recycler_view);
        SimpleItemAnimator siAnimator = (SimpleItemAnimator) addressBookView.getItemAnimator();
        siAnimator.setSupportsChangeAnimations(false);

        addressBookView.setLayoutManager(new LinearLayoutManager(this));

        addressBookAdapter = new MyAddressBookAdapter(true);
        addressBookView.setAdapter(addressBookAdapter);
        addressBookView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Finishes a jump begun in scrollToPosition. Once the first smooth scroll stops,
                // the target row is on screen, so the second call scrolls it to the top.
                if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollPending = false;
                    scrollToPosition(recyclerView, targetPosition);
                }
            }
        });

        addressBookAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    MyFriend selectedFriend = (MyFriend) adapter.getItem(position);
                    // The flag is flipped on the row's own item, and that same object is then
                    // added to or removed from the strip.
                    boolean selected = !selectedFriend.isSelected();
                    selectedFriend.setSelected(selected);

                    adapter.notifyItemChanged(position);

                    if(selected){
                        selectedAdapter.addFriend(selectedFriend);
                    }else{
                        selectedAdapter.removeFriend(selectedFriend);
                    }

                    updateConfirmButton();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateConfirmButton() {
        // Three picked friends show as 确定(3) at full opacity; zero restores the plain text at half
        // opacity.
        int mSize = selectedAdapter.getItemCount();
        if (mSize > 0) {
            setRightText("确定(" + mSize + ")");
            rightText.setAlpha(1.0f);
        } else {
            setRightText("确定");
            rightText.setAlpha(0.5f);
        }
    }

    private void loadFriends() {
        LoadingDialog.showLoading(context);
        startRequestById(91);
    }

    /**
     * 由子类去决定json转成实体的操作
     */
    @Override
    public Object parseResponse(int what, String result) throws Exception {
        // The keyword is read from the search box when the request runs and is URL-encoded as
        // UTF-8. The incoming result string is not used, and an empty string is passed in its
        // place.
        if (what == 91) {
            //查询我的好友列表
            String queryString = "api/Friends/getMyFriends?keyWord=" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8");
            return ApiClient.requestList(queryString, "", MyFriend.class);

        } else {
            return super.parseResponse(what, result);
        }
    }

    @Override
    public void onSuccess(int what, Object result) {
        if (what == 91) {
            try {
                ResultListJson<MyFriend> rlj = (ResultListJson<MyFriend>) result;
                if (rlj.getCode() == 200) {
                    allFriends = rlj.getData();

                    String nick;
                    char firs;
                    String letter;
                    // Gives each friend an index letter. If Pinyin.isChinese accepts the first
                    // character, the letter is the first of Pinyin.toPinyin's result. A Latin first
                    // letter is used as is. Anything else goes under "#". An empty nickname also
                    // goes under "#".
                    for (MyFriend mf : allFriends) {
                        nick = mf.getNickName();
                        firs = TextUtils.isEmpty(nick) ? '#' : nick.charAt(0);
                        letter = "";
                        if (Pinyin.isChinese(firs)) {
                            letter += Pinyin.toPinyin(mf.getNickName().charAt(0)).charAt(0);
                        } else if ((firs >= 'a' && firs <= 'z') || (firs >= 'A' && firs <= 'Z')) {
                            letter += firs;
                        } else {
                            letter = "#";
                        }

                        // Upper-casing files "a" and "A" nicknames under the same letter.
                        mf.setLetter(letter.toUpperCase());
                    }

                    // Sorted with the same comparator that filterFriends uses, so the full and
                    // filtered lists keep one order.
                    Collections.sort(allFriends, friendComparator);

                    // The loading dialog is dismissed on every path: success, a non-200 code with
                    // the server message, or an exception.
                    LoadingDialog.dismissLoading(context);
                    addressBookAdapter.setNewData(allFriends);
                    addressBookAdapter.setEmptyView(emptyView);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, rlj.getMessage());
                }
            } catch (Exception ex) {
                LoadingDialog.dismissLoading(context);
                ToastUtils.showError(context, ex);
                ex.printStackTrace();
            }
        }
    }

    private void filterFriends(String key) {
        List<MyFriend> fFriends = new ArrayList<>();
        try {
            for (MyFriend mf : allFriends) {
                // Every flag is reset from the strip first, so a friend removed from the strip is
                // unticked even while filtered out of view.
                boolean contains = selectedAdapter.containsFriend(mf);
                mf.setSelected(contains);
            }

            if (TextUtils.isEmpty(key)) {
                // An empty key shows every friend. This reuses allFriends itself, so the sort
                // below reorders that list in place.
                fFriends = allFriends;
            } else {
                fFriends.clear();

                for (MyFriend mf : allFriends) {
                    String name = mf.getNickName();
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    // A plain case-sensitive substring test: key "an" matches "Lan" but not "AN".
                    // A friend with no nickname never matches a non-empty key.
                    if (name.contains(key)) {
                        fFriends.add(mf);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Collections.sort(fFriends, friendComparator);

        filteredFriends = fFriends;
        // The filtered list replaces what the address book shows, while allFriends is kept for the
        // next filter.
        addressBookAdapter.setFriends(filteredFriends);
    }

    /**
     * 滚动列表使指定位置的项置顶；目标在可见范围之后时，等滚动停止后再调整一次
     */
    private void scrollToPosition(RecyclerView mRecyclerView, int n) {
        // The visible range comes from the first and last attached child views.
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // Say rows 10 to 20 are on screen. For n 5 the list scrolls up to row 5. For n 15 it
        // scrolls by the top of child 5, putting row 15 at the top. For n 30 it scrolls until row
        // 30 appears, then records it so the idle callback moves it to the top.
        if (n < firstItem) {
            mRecyclerView.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            int i = n - firstItem;
            if (i >= 0 && i < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(i).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(n);
            targetPosition = n;
            scrollPending = true;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Clearing the text fires the watcher, which restores the full list and hides this
            // button.
            if(v.getId() == R.id.clear_text) {
                searchEdit.setText("");
            } else if(v.getId() == R.id.ll_edit_search) {
                // Tapping anywhere on the search row focuses the box, which widens it through the
                // focus listener, and opens the keyboard.
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 2);
                searchEdit.findFocus();
            } else if(v.getId() == rightText.getId()) {
                // Confirm does nothing when no friend is picked. Otherwise the strip's list opens
                // the chat and this page closes.
                if(selectedAdapter.getItemCount() > 0){
                    startChat(false, selectedAdapter.getData());
                    finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onOutsideTouch() {
        // An outside touch drops focus only when the box is empty, so a typed query keeps the box
        // wide.
        if (TextUtils.isEmpty(searchEdit.getText().toString())) {
            searchEdit.clearFocus();
        }
    }
}
