/*
 * Lists locally stored download records in one of two modes chosen by pageType. A value of 14
 * shows rows whose DOWNLOAD column is 0, the in-progress list, and any other value shows rows with
 * DOWNLOAD 1, the finished list. Data is loaded from SugarRecord in onCreateView and reloaded on
 * one broadcast, while a second broadcast carries a single record as JSON and patches the adapter
 * in place. Only the finished list wires up the delete button and item clicks, and the hosting
 * screen drives edit mode and select-all through the public methods.
 */
package com.albetec.travel.fragment;

import android.content.BroadcastReceiver;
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.activity.TravelPackageDetailsActivity;
import com.albetec.travel.adapter.DownloadAdapter;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.model.local.DownloadModel;
import com.albetec.travel.util.JsonUtils;

import java.util.List;

public class DownloadFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private Button deleteButton;
    /**
     * Selects the page mode; read from the PAGE_TYPE argument in onCreate, and left at 0 (the
     * finished list) when there are no arguments.
     */
    private int pageType;

    private DownloadAdapter adapter;

    List<DownloadModel> downloadModels;

    public static DownloadFragment newInstance(int pageType) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putInt("PAGE_TYPE", pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pageType = getArguments().getInt("PAGE_TYPE");
        }

        BroadcastManager.getInstance(getContext()).register("SELF_GUIDE_UPDATE_DOWNLOAD_VIEW", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Full reload: rereads the same DOWNLOAD filter as loadData and replaces all of
                // the adapter's data.
                downloadModels = SugarRecord.find(DownloadModel.class, "DOWNLOAD = ?", new String[]{pageType == 14 ? "0" : "1" });
                adapter.setData(downloadModels);
            }
        });

        BroadcastManager.getInstance(getContext()).register("SELF_GUIDE_UPDATE_DOWNLOADING_VIEW", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // refreshModel returns the record's row position, or -1 when it is not listed, and
                // the branches below depend on that value.
                int positioni =-1;
                try {

                    String json = intent.getSerializableExtra("result").toString();

                    DownloadModel modelf = JsonUtils.fromJson(json, DownloadModel.class);

                    if(modelf != null)
                    if(pageType == 14) {
                        positioni = adapter.refreshModel(modelf);
                        if(modelf.getDownload() == 1){

                            if(positioni != -1)
                                adapter.removeItem(positioni);
                        }
                        else {
                            if (positioni != -1) {
                                // Only the two child views are updated instead of rebinding the
                                // row; either lookup may return null, for example when the row has
                                // no laid-out view, so each is checked.
                                ProgressBar pendingProgressBar = (ProgressBar)adapter.getViewByPosition(positioni, R.id.pending_pb);
                                TextView tv_progres = (TextView) adapter.getViewByPosition(positioni, R.id.tv_download_count);
                                if (pendingProgressBar != null)
                                    pendingProgressBar.setProgress(modelf.getDownloadCount());
                                if (tv_progres != null)
                                    tv_progres.setText(DownloadAdapter.formatSize(modelf.getDownloadSize()) );
                            }else {
                                adapter.addItem(0,modelf);
                            }
                        }
                    }
                    else {
                        // On the finished page only completed records matter: one not yet listed
                        // is inserted at the top, and unfinished ones get nothing beyond the
                        // refreshModel call.
                        positioni= adapter.refreshModel(modelf);

                        if(modelf.getDownload() == 1){

                            if (positioni == -1)
                                adapter.addItem(0,modelf);
                        }

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_download, container, false);

        initViews(view);

        // loadData must follow initViews, which creates the adapter it fills.
        loadData();

        return view;
    }

    private void loadData() {

            downloadModels = SugarRecord.find(DownloadModel.class, "DOWNLOAD = ?", new String[]{pageType == 14 ? "0" : "1" });
            adapter.setData(downloadModels);

    }

    private void initViews(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        deleteButton = (Button) view.findViewById(R.id.btn_delete_download);

        // Change animations are also turned off so that frequent in-place progress updates do not
        // animate each row change.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        initAdapter();

        // The button starts hidden on both pages; on the finished page it is handed to the adapter
        // through setActionButton, and clicks on it and on rows are handled here.
        if(pageType != 14) {//已下载列表
            deleteButton.setVisibility(View.GONE);
            adapter.setActionButton(deleteButton);
            deleteButton.setOnClickListener(this);

            recyclerView.addOnItemTouchListener(itemClickListener);
        }else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {

        adapter = new DownloadAdapter(getContext(), pageType);
        recyclerView.setAdapter(adapter);

        adapter.attachRecyclerView(recyclerView);
    }

    /**
     * Sets the adapter's edit mode and redraws every row so the change shows across the whole
     * list.
     */
    public void setEditMode(boolean isEdit) {
        adapter.setEditMode(isEdit);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks every listed record selected or not, then redraws once rather than per row; the flag
     * is stored on the model objects the adapter holds.
     */
    public void selectAll(boolean isSelect) {

        try {

            for (int i = 0; i < adapter.getItemCount(); i++) {

                DownloadModel model = adapter.getItem(i);

                model.setSelected(isSelect);
            }

            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_DOWNLOAD_VIEW");
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_DOWNLOADING_VIEW");
    }

    @Override
    public void onClick(View v) {

        try {

            if (v.getId() == R.id.btn_delete_download) {
                // The in-progress page returns without deleting; the finished page asks the
                // adapter to confirm and delete the selected records.
                if (pageType == 14)
                    return;// 下载中列表不可删除

                adapter.confirmDeleteSelected(getContext());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attached only on the finished page; unfinished records are ignored, and a finished one opens
     * the details screen with its guide package id passed as M_ID.
     */
    OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            try {
                DownloadModel model = DownloadFragment.this.adapter.getItem(position);

                if (model.getDownload() == 1) {
                    // 已下载完成，打开详情页
                    Intent intent = new Intent(getContext(), TravelPackageDetailsActivity.class);
                    intent.putExtra("M_ID", model.getGuidePackageId());

                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
}
