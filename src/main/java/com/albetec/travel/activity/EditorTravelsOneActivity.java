/*
 * First step of writing a travel note: picks local images from a grid, uploads the selection, and
 * opens the second step with the uploaded files. The launcher clears the selection held in the
 * ImageFolderManager singleton and passes the external storage path, single mode, the maximum
 * count and the note name. onCreate registers as an observer of that singleton, builds the grid on
 * its folder images, then starts a scan whose result comes back through the Handler and is stored
 * in the singleton. The "next" button sends the selected images as JSON in request 82, and a
 * code-200 reply is turned into TravelItem objects for EditorTravelsTwoActivity.
 */
package com.albetec.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.albetec.travel.R;
import com.albetec.travel.adapter.BaseRecyclerAdapter;
import com.albetec.travel.adapter.ImageFolderManager;
import com.albetec.travel.adapter.ImageGridApter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.TravelItem;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.LocalImageScanner;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 编辑游记第一步：选择图片
 */
public class EditorTravelsOneActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener2, Observer {

    /**
     * Request code whose RESULT_OK triggers a grid refresh in onActivityResult.
     */
    private final int photoRequestCode = 10;
    /**
     * The what value a scan message must carry for handleMessage to store the images; it is final
     * because it is used as a switch case.
     */
    private final int loadRequestCode = 11;
    /**
     * Built on the singleton's folder image collection, so storing new images there and notifying
     * the adapter is enough to refresh it.
     */
    private ImageGridApter imageGridAdapter;
    private Handler handler;
    /**
     * Read in onCreate before the grid is built, because the adapter receives it when constructed.
     */
    private boolean isSingle;

    private String travelsName;

    public static void start2(Activity activity, boolean single, int maxCount, int requestCode, String travelsName) {
        // Clears the singleton's selection before launch so that nothing carries over from an
        // earlier run.
        ImageFolderManager.getInstance().clearSelectedImages();
        Intent intent = new Intent(activity, EditorTravelsOneActivity.class);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        intent.putExtra("data", path);
        intent.putExtra("single", single);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("myTravelsName", travelsName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * start and startWithName both just call start2.
     */
    public static void start(Activity activity, boolean single, int maxCount, int requestCode, String travelsName) {
        start2(activity, single, maxCount, requestCode, travelsName);
    }

    public static void startWithName(Activity activity, boolean single, int maxCount, int requestCode, String travelsName) {
        start2(activity, single, maxCount, requestCode, travelsName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_travels_one);
        // Paired with deleteObserver in onDestroy, because the singleton outlives this screen.
        ImageFolderManager.getInstance().addObserver(this);
        // The handler is bound to the looper of the thread that creates it, so handleMessage runs
        // on the UI thread.
        handler = new Handler(this);
        isSingle = getIntent().getBooleanExtra("single", false);
        travelsName = getIntent().getStringExtra("myTravelsName");
        // Must run before onLoadEnd so that the adapter exists when the scan message arrives.
        initRecyclerView();
        onLoadEnd();
    }

    @Override
    protected void onDestroy() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageFolderManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * 扫描本地图片
     */
    private void onLoadEnd() {
        String path = getIntent().getStringExtra("data");
        // The scanner is given the handler and loadRequestCode; its result is handled in
        // handleMessage.
        LocalImageScanner.scanImages(this, path, handler, loadRequestCode);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        imageGridAdapter = new ImageGridApter(this, ImageFolderManager.getInstance().getFolderImages(),
                isSingle, getIntent().getIntExtra("maxCount", 9));
        imageGridAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(imageGridAdapter);
        // rightText from the base class becomes the "next" button, which onClick handles.
        rightText.setText("下一步");
        setTitleText("编辑游记(1/2)");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == rightText.getId()) {
                // The count comes from the adapter, while the JSON below is built from the
                // singleton's selected images.
                int count = imageGridAdapter.getSelectedList().size();
                if (count <= 0) {
                    ToastUtils.showMessage(context, R.string.photo_no_select);
                } else {
                    LoadingDialog.showLoading(context);
                    String json = JsonUtils.toJson(ImageFolderManager.getInstance().getSelectedImages());
                    // The loading dialog stays open until the reply; this class closes it only on
                    // a failing code or an exception.
                    startRequestByKey(json, 82);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * 处理UI线程回调
     *
     * @param object 数据对象
     */
    @Override
    public void onSuccess(int requestId, Object object) {
        if (requestId == 82) {
            try {
                ResultListJson resultListJson = (ResultListJson) object;
                if (resultListJson.getCode() == 200) {
                    List<AppFile> dataList = resultListJson.getData();
                    List<TravelItem> itemList = new ArrayList<>();
                    // Each uploaded file becomes one TravelItem holding its file id and complete
                    // URL, in the order of the reply.
                    for (AppFile item : dataList) {
                        TravelItem travelItem = new TravelItem();
                        travelItem.setFileId(item.getFileId());
                        travelItem.setTravelItemImg(item.getCompleteUrl());
                        itemList.add(travelItem);
                    }
                    Intent intent = new Intent(context, EditorTravelsTwoActivity.class);
                    Bundle bundle = new Bundle();
                    // The list is an ArrayList, which is Serializable, so the cast holds.
                    bundle.putSerializable("TRAVEL_ITEMS", (Serializable) itemList);
                    intent.putExtras(bundle);
                    intent.putExtra("myTravelsName", travelsName);
                    // IS_CREATE is sent as true together with the note name; this screen then
                    // finishes.
                    intent.putExtra("IS_CREATE", true);
                    startActivity(intent);
                    finish();
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultListJson.getMessage());
                }
            } catch (Exception error) {
                LoadingDialog.dismissLoading(context);
                ToastUtils.showError(context, error);
                error.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == photoRequestCode) {
            imageGridAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理消息回调
     *
     * @param msg 消息体
     * @return boolean
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Other what values are ignored; every case returns false.
            case loadRequestCode:
                //扫描图片完毕
                ImageFolderManager.getInstance().setFolderImages((Collection) msg.obj);
                imageGridAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(View v, int position) {
        // In multi mode this callback does nothing; moving on needs the next button.
        if (isSingle) {
            //单选直接结束
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any change notified by ImageFolderManager redraws the whole grid.
        imageGridAdapter.notifyDataSetChanged();
    }
}
