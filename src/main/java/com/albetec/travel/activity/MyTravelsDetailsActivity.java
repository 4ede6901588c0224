/*
 * Shows the items of one user travel, passed in the launching intent as the "UserTravel"
 * serializable extra, and lets the user open them in an editor. onCreate sets up the list, then
 * request 84 fetches the items by the travel's id: parseResponse makes the call and onSuccess puts
 * the returned list into the adapter. The title bar's right text opens EditorTravelsTwoActivity
 * with the travel and the adapter's current items. When the editor returns with code 217, its
 * edited item list replaces the displayed one.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.albetec.travel.R;
import com.albetec.travel.adapter.MyTravelsDetailsAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.TravelItem;
import com.albetec.travel.model.UserTravel;
import com.albetec.travel.model.UserTravelParam;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyTravelsDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate; request 84's URL and openEditor both read it, so it must be non-null
     * before either runs.
     */
    private UserTravel userTravel;
    private RecyclerView recyclerView;
    private MyTravelsDetailsAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_travels_details);
        Bundle bundle = getIntent().getExtras();
        userTravel = (UserTravel) bundle.getSerializable("UserTravel");
        // Without a travel there is no id to load, so the screen closes before any view setup or
        // request is started.
        if (userTravel == null) {
            finish();
            return;
        }
        setTitleText("游记详情");
        // The base class's right title text becomes an edit button, and onClick dispatches on its
        // id.
        rightText.setText("编辑");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);


        // The adapter must exist before the request starts, because onSuccess writes the result
        // into it.
        initRecyclerView();
        onLoadEnd();
    }

    private void onLoadEnd(){
        LoadingDialog.showLoading(context);
        startRequestById(84);
    }

    @Override
    public Object parseResponse(int requestId, String response) throws
            Exception {
        // Request 84 ignores response and builds the URL from userTravelId, returning a list
        // result typed as TravelItem.
        if (requestId == 84) {
            return ApiClient.requestList("api/UserTravel/getTravelItem?userTravelId="+userTravel.getUserTravelId(),"", TravelItem.class);
        }
        return super.parseResponse(requestId, response);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        try {
            if (requestId == 84) {
                ResultListJson resultValue = (ResultListJson) result;
                // Either branch dismisses the loading dialog opened in onLoadEnd; on a non-200
                // code the server's message is shown instead of data.
                if (resultValue.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    List<TravelItem> travels = resultValue.getData();
                    adapter.setNewData(travels);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultValue.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyTravelsDetailsAdapter(this);
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    private void openEditor() {
        // The editor receives the travel wrapped in a UserTravelParam, plus the items currently in
        // the adapter, so unsaved-to-server changes shown here are what it starts from.
        UserTravelParam userTravelParam = new UserTravelParam();
        userTravelParam.setUserTravel(userTravel);
        Intent intent = new Intent(context, EditorTravelsTwoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("UserTravelParam", userTravelParam);
        // The cast requires adapter.getData() to return an ArrayList, since Bundle needs a
        // Serializable list.
        bundle.putSerializable("TRAVEL_ITEMS", (ArrayList) adapter.getData());
        intent.putExtras(bundle);


        // IS_CREATE false marks this as editing an existing travel rather than creating one.
        intent.putExtra("IS_CREATE",false);

        // 217 is the request code that onActivityResult checks.
        startActivityForResult(intent, 217);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 217, and the edited list comes back
        // under the same "TRAVEL_ITEMS" key it was sent with.
        if (requestCode == 217 && resultCode == 217 && data != null) {
            try {
                 List<TravelItem> item = (List<TravelItem>) data.getExtras().getSerializable("TRAVEL_ITEMS");
                adapter.setNewData(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == rightText.getId()) {
                openEditor();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
