/*
 * Shows one paged list of circle messages; pageType, set through newInstance, decides which list
 * it is. The host activity supplies most behaviour through ListItemListener: the request path and
 * its optional suffix, the adapter keyword and the click handling. An optional EmptyViewListener
 * provides an empty view and is told when loading starts, succeeds or fails. loadCircleList runs
 * the request on a new thread and posts the outcome to handler, where showResult replaces or
 * appends adapter data and sets the load-more state. The first load waits until the page is
 * visible, and pull-to-refresh reloads from page 1.
 */
package com.albetec.travel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.ListItemListener;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.CircleMessageList;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.Collection;
import java.util.List;

public class SearchCircleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PAGE_TYPE = "PAGE_TYPE";

    /**
     * Read from the arguments in onCreate, defaulting to 0 when missing. It is passed to every
     * listener call, so one host can serve several lists.
     */
    private int pageType;

    private ListItemListener listener;//内容点击监听器
    private EmptyViewListener circleAdapterListener;//圈子初始化配置监听器

    private RecyclerView recyclerView;
    //刷新
    private SwipeRefreshLayout swipeLayout;

    private NormalAdapter adapter;
    //记录是否为下拉刷新
    private boolean isRefresh;
    private View emptyView;
    /**
     * Set once the views and adapter exist. The first load then happens either right away in
     * onCreateView, if the page is already visible, or in setUserVisibleHint on the first visible
     * call after that.
     */
    private boolean visibleLoadPending=false;

    /**
     * A refresh resets this to 1, and each load-more call increments it.
     */
    private int pageIndex = 1;
    protected Handler handler = new Handler();
    /**
     * showResult treats a page with fewer items than this as the last page.
     */
    private int pageSize=15;
    public SearchCircleFragment() {
        // Required empty public constructor
    }


    /**
     * Stores pageType in the arguments so that it survives when the framework recreates the
     * fragment.
     */
    public static SearchCircleFragment newInstance(int pageType) {
        SearchCircleFragment fragment = new SearchCircleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_TYPE, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ListItemListener is required, and attaching fails without it. EmptyViewListener is
        // optional and may stay null, which every later use checks.
        if (context instanceof ListItemListener) {
            listener = (ListItemListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if(context instanceof EmptyViewListener){
            circleAdapterListener=(EmptyViewListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageType = getArguments().getInt(ARG_PAGE_TYPE,0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_search_circle, container, false);
        bindViews(rootView);
        // Must follow bindViews, since it configures recyclerView, and must come before the first
        // load, which uses adapter.
        setupAdapter();
        visibleLoadPending=true;
        if(this.getUserVisibleHint()){
            loadCircleList(true);
            visibleLoadPending=false;
        }
        return rootView;
    }

    private void setupAdapter() {
        /*初始化列表*/
        adapter=new NormalAdapter(getContext(),pageType, R.layout.item_attention);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Both row taps and child-view taps are forwarded to the host listener along with
        // pageType.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                listener.onItemChildClick(adapter, view, position, pageType);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                listener.onItemClick(adapter, view, position,pageType);
            }
        });
        // the empty-view listener is optional, see onAttach
        emptyView = circleAdapterListener != null ? circleAdapterListener.getEmptyView(pageType) : null;
        // Without an empty view, the adapter gets no empty-state view and the empty-view callbacks
        // in loadCircleList are skipped.
        if (emptyView != null) {
            //绑定空状态的视图
            adapter.setEmptyView(emptyView);
        }
    }

    private void bindViews(View rootView) {
        // The cast on the next line assumes the RecyclerView still has its default animator, which
        // is a SimpleItemAnimator; turning off change animations stops rows flashing when they
        // update.
        recyclerView=(RecyclerView)rootView.findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        //初始化刷新
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        //设置监听
        swipeLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        //数据刷新
        loadCircleList(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(visibleLoadPending && isVisibleToUser){
            loadCircleList(true);
            visibleLoadPending=false;
        }
    }

    public void loadCircleList(final boolean refresh){
        isRefresh=refresh;
        // When offline, this stops the refresh spinner and dismisses any loading dialog, then
        // returns without a request and without changing pageIndex.
        if(!CommonUtils.isNetworkAvailable(getActivity())){
            swipeLayout.setRefreshing(false);
            ToastUtils.showMessage(getContext(), "");
            LoadingDialog.dismissLoading(getContext());
        }else{
            // A refresh tells the empty view that loading started, resets paging to page 1 and
            // disables load-more; otherwise the next page number is taken.
            if (refresh) {
                //下拉数据
                if (circleAdapterListener != null && emptyView != null) {
                    circleAdapterListener.onLoadStart(emptyView,pageType);
                }
                pageIndex = 1;
                if (adapter != null) {
                    adapter.setEnableLoadMore(false);
                }
            } else {
                //更新数据
                pageIndex++;
            }
            // The keyword is fetched from the host on the calling thread before the worker starts.
            adapter.setKeyword(listener.getItemSubtitle(pageType));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final ResultListJson json;
                        // An empty path from the host is turned into an exception, so it takes the
                        // same error route as a failed request.
                        String requestPath=buildRequestPath();
                        if(TextUtils.isEmpty(requestPath)){
                            throw new Exception("访问路径不存在");
                        }
                        // A non-empty suffix is appended with no separator; for example, path P
                        // plus suffix S becomes PS.
                        String requestImgPath=listener.getItemImageUrl(pageType);
                        if(!TextUtils.isEmpty(requestImgPath)){
                            requestPath=requestPath+requestImgPath;
                        }
                        ApiClient apiClient = ApiClient.getInstance(getContext());
                        json = apiClient.requestListWithParam(
                                requestPath,
                                "",
                                CircleMessageList.class);
                        // Read on the worker thread and captured as final so the posted runnable
                        // can use it.
                        final List items = json.getData();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On code 200, both loading indicators stop before showResult
                                // updates the list. Any other code calls onLoadError and shows the
                                // server message.
                                if (json.getCode() == 200) {
                                    swipeLayout.setRefreshing(false);
                                    LoadingDialog.dismissLoading(getContext());
                                    //更新列表
                                    showResult(refresh, items);
                                    /*加载成功*/
                                    if (circleAdapterListener != null && emptyView != null) {
                                        circleAdapterListener.onDataLoaded(emptyView, pageType);
                                    }
                                } else {
                                    swipeLayout.setRefreshing(false);
                                    LoadingDialog.dismissLoading(getContext());
                                    if (circleAdapterListener != null && emptyView != null) {
                                        circleAdapterListener.onLoadError(emptyView, pageType);
                                    }
                                    ToastUtils.showMessage(getContext(), json.getMessage());
                                }
                            }
                        });
                    } catch (final Exception e) {
                        // Request or parsing failures, including the empty-path case, stop both
                        // indicators, call onLoadError and show the error.
                        handler.post(new Runnable() {
                            @Override public void run() {
                                swipeLayout.setRefreshing(false);
                                LoadingDialog.dismissLoading(getContext());
                                if (circleAdapterListener != null && emptyView != null) {
                                    circleAdapterListener.onLoadError(emptyView, pageType);
                                }
                                ToastUtils.showError(getContext(), e);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private String buildRequestPath(){
        return listener.getRequestPath(pageType);
    }

    private void showResult(boolean refresh,List items){
        // A null result counts as zero items.
        int resultSize = (null == items) ? 0 : items.size();
        // A refresh replaces the data even when the result is empty or null, while a load-more
        // appends only a non-empty result.
        if (refresh) {
            adapter.setNewData(items);
        } else if (resultSize > 0) {
            adapter.addData((Collection) items);
        }
        // With pageSize 15, a page of 15 items marks load-more complete so another page can be
        // requested. A page of 14 or fewer, including 0, ends load-more, with refresh passed to
        // loadMoreEnd.
        if (resultSize < pageSize) {
            adapter.loadMoreEnd(refresh);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
