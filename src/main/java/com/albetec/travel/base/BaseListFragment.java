/*
 * Shows a paged, pull-to-refresh list whose adapter, request and optional header, footer, empty
 * view, layout and paging keys all come from the hosting activity, chosen by an int pageType.
 * onAttach collects the host's callbacks, onCreate reads the per-pageType request settings, and
 * onCreateView builds the RecyclerView and adapter and starts the first load once the fragment is
 * visible. loadData runs the request on a worker thread and posts the result through handler to
 * setData, which replaces or appends items and then ends or completes load-more. A local broadcast
 * can also force a refresh.
 */
package com.albetec.travel.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.albetec.travel.callback.DataTransformer;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.FooterProvider;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.HeaderProvider;
import com.albetec.travel.callback.LayoutProvider;
import com.albetec.travel.callback.LoadStateListener;
import com.albetec.travel.callback.PageKeyProvider;
import com.albetec.travel.callback.ParamsProvider;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用列表页：支持刷新、加载更多、空态、分页参数等。
 */
public class BaseListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built by the host in initAdapter during onCreateView; setData and the load-more failure
     * paths use it without a null check.
     */
    private BaseQuickAdapter adapter;
    /**
     * Required host callbacks: onAttach throws unless the context implements both, and onCreate
     * reads them right away.
     */
    private FragmentAdapterListener adapterListener;
    private RequestProvider requestListener;
    /**
     * Optional; when present the host shows loading state itself, so the swipe gesture is disabled
     * and the refresh spinner is never started.
     */
    private LoadStateListener loadStateListener;
    private HeaderProvider headerProvider;
    private EmptyViewListener emptyViewListener;
    private FooterProvider footerProvider;
    private ParamsProvider paramsProvider;
    private PageKeyProvider pageKeyProvider;
    private DataTransformer dataTransformer;
    private LayoutProvider layoutProvider;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Host-supplied empty view, also handed back to EmptyViewListener on each load start, success
     * and error; stays null when no listener supplies one.
     */
    private View emptyView;

    /**
     * Selects the host's configuration for every callback; read from the PAGE_TYPE argument, 0
     * when there are no arguments.
     */
    private int pageType;
    private String url;
    private String method;
    private Class dataClass;
    /**
     * 1-based page index sent with load-more requests; reset to 1 on refresh.
     */
    private int pageNum = 1;
    /**
     * Sent as the page size and also used by setData as the threshold: a page shorter than this
     * marks the end of the list.
     */
    private int pageSize = 15;

    /**
     * Created on the thread that constructs the fragment, normally the main thread, so results
     * from the worker thread are posted back to it before views are touched.
     */
    protected Handler handler = new Handler();
    private boolean loadMore = false;
    private boolean isRefreshing;
    /**
     * Query names for paging, replaceable per pageType through PageKeyProvider.
     */
    private String pageNumKey = "pageNum";
    private String pageSizeKey = "pageSize";
    /**
     * Body for post requests; stays empty when the host returns null.
     */
    private String postParams = "";
    //标记：是否需要在“首次可见”时补加载
    private boolean needsInitialLoad = false;

    /**
     * Stores pageType in the arguments so it is restored with the fragment and read again in
     * onCreate.
     */
    public static BaseListFragment newInstance(int pageType) {
        BaseListFragment fragment = new BaseListFragment();
        Bundle args = new Bundle();
        args.putInt("PAGE_TYPE", pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageType = getArguments().getInt("PAGE_TYPE", 0);
        }
        // Runs after onAttach, so adapterListener and requestListener are already set; loadMore,
        // url, dataClass and method stay fixed for the fragment's life from here.
        loadMore = adapterListener.isLoadMoreEnabled(pageType);
        url = requestListener.getUrl(pageType);
        dataClass = adapterListener.getDataClass(pageType);
        if (pageKeyProvider != null) {
            pageNumKey = pageKeyProvider.getPageNumKey(pageType);
            pageSizeKey = pageKeyProvider.getPageSizeKey(pageType);
        }
        String postParamsTemp = requestListener.getPostParams(pageType);
        if (postParamsTemp != null) {
            postParams = postParamsTemp;
        }
        // Only the exact lowercase "post" selects the body request in loadData; null or any other
        // value falls back to requestList.
        method = requestListener.getRequestMethod(pageType);
    }

    /**
     * Loads page 1 and replaces the list when flag is true, or loads the next page and appends it
     * when false.
     */
    public void loadData(final boolean flag) {
        isRefreshing = flag;
        // Offline: stop the spinner and dismiss the dialog (a load-more shows its fail view) so the
        // page never stays stuck in a loading state, and leave pageNum unchanged.
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showMessage(getContext(),"网络连接失败");
            LoadingDialog.dismissLoading(getContext());
            if (!flag) {
                adapter.loadMoreFail();
            }
            return;
        }
        // Refresh shows loading state either through the swipe spinner or the host's listener, and
        // turns off load-more so scrolling cannot start a second request while page 1 loads.
        if (flag) {
            if (loadStateListener == null) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                loadStateListener.onLoadStart();
            }
            if (emptyViewListener != null && emptyView != null) {
                emptyViewListener.onLoadStart(emptyView, pageType);
            }
            pageNum = 1;
            if (adapter != null) {
                adapter.setEnableLoadMore(false);
            }
        } else {
            // pageNum is advanced before the request and rolled back if it fails, so tapping the
            // fail view requests the same page again.
            pageNum++;
        }
        // The request runs off the main thread; every UI update below goes through handler.post.
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    String urlTmp = url;
                    ResultListJson résultat;
                    // With no URL nothing is requested: a list of pageSize bare Objects with code
                    // 200 is built, so setData sees a full page.
                    if (TextUtils.isEmpty(urlTmp)) {
                        résultat = new ResultListJson();
                        List list = new ArrayList<>();
                        for (int i = 0; i < pageSize; i++) {
                            list.add(new Object());
                        }
                        résultat.setCode(200);
                        résultat.setData(list);
                    } else {
                        // Example: url "/list?type=1" with pageNum 2 and pageSize 15 becomes
                        // "/list?type=1&pageNum=2&pageSize=15"; without a "?" the first separator
                        // is "?" instead. When loadMore is off no paging parameters are added.
                        if (loadMore) {
                            if (urlTmp.contains("?")) {
                                urlTmp += "&" + pageNumKey + "=" + pageNum + "&" + pageSizeKey + "=" + pageSize;
                            } else {
                                urlTmp += "?" + pageNumKey + "=" + pageNum + "&" + pageSizeKey + "=" + pageSize;
                            }
                        }
                        // Extra parameters are appended verbatim after the paging ones, so the
                        // host must include its own leading "&".
                        if (paramsProvider != null) {
                            String extraParams = paramsProvider.getExtraParams(pageType);
                            if (!TextUtils.isEmpty(extraParams)) {
                                urlTmp += extraParams;
                            }
                        }
                        if ("post".equals(method)) {
                            résultat = ApiClient.getInstance(getContext()).requestListWithParam(urlTmp, postParams, dataClass);
                        } else {
                            résultat = ApiClient.getInstance(getContext()).requestList(urlTmp, dataClass);
                        }
                    }
                    final ResultListJson finalRésultat = résultat;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Loading state is cleared before the result code is checked, so
                            // success and failure both stop the spinner, the host indicator and
                            // the dialog.
                            swipeRefreshLayout.setRefreshing(false);
                            if (loadStateListener != null) {
                                loadStateListener.onLoadEnd();
                            }
                            LoadingDialog.dismissLoading(getContext());
                            int code = finalRésultat.getCode();
                            if (code == 200) {
                                List list = new ArrayList();
                                // The transformer is applied only on refresh; pages added by
                                // load-more are passed through unchanged.
                                if (dataTransformer != null && flag) {
                                    list = dataTransformer.transform(finalRésultat.getData(), pageType);
                                } else {
                                    list = finalRésultat.getData();
                                }
                                if (emptyViewListener != null && emptyView != null) {
                                    emptyViewListener.onDataLoaded(emptyView, pageType);
                                }
                                setData(flag, list);
                            } else {
                                // A non-200 code gets the error callback and the server message,
                                // and the list already shown is kept as it is.
                                if (emptyViewListener != null && emptyView != null) {
                                    emptyViewListener.onLoadError(emptyView, pageType);
                                }
                                ToastUtils.showMessage(getContext(),finalRésultat.getMessage());
                                if (!flag) {
                                    pageNum--;
                                    adapter.loadMoreFail();
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Any exception from building the URL or making the request lands here and
                    // gets the same cleanup as a non-200 response, with the exception shown
                    // instead of a server message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            if (loadStateListener != null) {
                                loadStateListener.onLoadEnd();
                            }
                            LoadingDialog.dismissLoading(getContext());
                            if (emptyViewListener != null && emptyView != null) {
                                emptyViewListener.onLoadError(emptyView, pageType);
                            }
                            ToastUtils.showError(getContext(), ex);
                            if (!flag) {
                                pageNum--;
                                adapter.loadMoreFail();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and adapter must exist before the first loadData, since it uses
        // swipeRefreshLayout, adapter and emptyView.
        View rootView = inflater.inflate(R.layout.fragment_base_list, container, false);
        initViews(rootView);
        initAdapter();
        //如果当前已可见就加载，否则等到可见时再加载
        needsInitialLoad = true;
        if (getUserVisibleHint()) { // 已经对用户可见 ⇒ 立刻加载
            loadData(true);
            needsInitialLoad = false;
        }
        // Refreshes this list when the broadcast's "Integer" extra equals pageType; a broadcast
        // without that extra reads as 0 and so refreshes the pageType 0 list.
        BroadcastManager.getInstance(getContext()).register("SELF_GUIDE_UPDATE_LIST", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int pageFlag = intent.getIntExtra("Integer", 0);
                    if(pageFlag == pageType){
                        loadData(true);
                        needsInitialLoad = false; // 避免可见回调再加载一次
                    }
                } catch (Exception e) {
                    LoadingDialog.dismissLoading(getContext());
                    ToastUtils.showError(getContext(), e);
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    private void initAdapter() {
        // The adapter comes from the host per pageType; header, empty view and footer are attached
        // before it is set on the RecyclerView.
        adapter = adapterListener.createAdapter(pageType);
        adapter.setHasStableIds(true);
        if (adapter != null) {
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    adapterListener.onItemClick(adapter, view, position, pageType);
                }
            });
        }
        if (recyclerView != null) {
            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    adapterListener.onItemChildClick(adapter, view, position, pageType);
                }
            });
        }
        if (adapter != null) {
            adapter.openLoadAnimation();
        }
        // The load-more listener is only set when the host enables paging; it asks for the next
        // page through loadData(false).
        if (loadMore) {
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadData(false);
                }
            }, recyclerView);
        }
        // Keeps the header and footer visible while the empty view is shown.
        adapter.setHeaderFooterEmpty(true, true);
        addHeader();
        addEmptyView();
        addFooter();
        recyclerView.setAdapter(adapter);
    }

    private void addFooter() {
        if(footerProvider!=null){
            View footerView = footerProvider.getFooterView(pageType);
            if(footerView!=null){
                adapter.addFooterView(footerView);
            }
        }
    }

    /**
     * Assigns the emptyView field that loadData later hands back to the listener's state
     * callbacks.
     */
    private void addEmptyView() {
        if(emptyViewListener!=null){
            emptyView = emptyViewListener.getEmptyView(pageType);
        }
        if(emptyView!=null){
            adapter.setEmptyView(emptyView);
        }
    }

    private void addHeader() {
        if(headerProvider!=null){
            View headerView = headerProvider.getHeaderView(pageType);
            if(headerView!=null){
                adapter.addHeaderView(headerView);
            }
        }
    }

    private void initViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.base_list);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations stops items from cross-fading when they are rebound.
        itemAnimator.setSupportsChangeAnimations(false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Falls back to a vertical LinearLayoutManager when there is no provider or it returns
        // null; an item decoration is only added together with the provider's manager.
        if (layoutProvider == null || layoutProvider.getLayoutManager(pageType) == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(layoutProvider.getLayoutManager(pageType));
            if (layoutProvider.getItemDecoration(pageType) != null) {
                recyclerView.addItemDecoration(layoutProvider.getItemDecoration(pageType));
            }
        }
        // With a LoadStateListener the host owns the loading indicator, so pull-to-refresh is
        // turned off.
        if (loadStateListener != null) {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Example with pageSize 15: a refresh returning 8 items replaces the list and calls
     * loadMoreEnd(true); a load-more returning 15 appends them and calls loadMoreComplete so the
     * next page can be requested. A null list counts as size 0, and an empty load-more appends
     * nothing and ends.
     */
    private void setData(boolean flag, List list) {
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        if (flag) {
            adapter.setNewData(list);
        } else {
            if (size > 0) {
                adapter.addData((Collection) list);
            }
        }
        if (size < pageSize) {
            adapter.loadMoreEnd(flag);
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Fails fast with a RuntimeException unless the host implements FragmentAdapterListener and
     * RequestProvider; every other callback is optional and left null when not implemented.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof FragmentAdapterListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentAdapterListener");
        }
        adapterListener = (FragmentAdapterListener) context;
        if (!(context instanceof RequestProvider)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentRequestListener");
        }
        requestListener = (RequestProvider) context;
        if (context instanceof LoadStateListener) {
            loadStateListener = (LoadStateListener) context;
        }
        if (context instanceof HeaderProvider) {
            headerProvider = (HeaderProvider) context;
        }
        if (context instanceof EmptyViewListener) {
            emptyViewListener = (EmptyViewListener) context;
        }
        if (context instanceof FooterProvider) {
            footerProvider = (FooterProvider) context;
        }
        if (context instanceof ParamsProvider) {
            paramsProvider = (ParamsProvider) context;
        }
        if (context instanceof PageKeyProvider) {
            pageKeyProvider = (PageKeyProvider) context;
        }
        if (context instanceof DataTransformer) {
            dataTransformer = (DataTransformer) context;
        }
        if (context instanceof LayoutProvider) {
            layoutProvider = (LayoutProvider) context;
        }
    }

    /**
     * Drops the references to the host so the fragment does not keep the detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        adapterListener = null;
        requestListener = null;
        loadStateListener = null;
        headerProvider = null;
        emptyViewListener = null;
        footerProvider = null;
        footerProvider = null;
        pageKeyProvider = null;
        paramsProvider = null;
        dataTransformer = null;
        layoutProvider = null;
    }

    /**
     * Pull-to-refresh always reloads from page 1.
     */
    @Override
    public void onRefresh() {
        loadData(true);
    }

    //在 Fragment 实现 {@link #setUserVisibleHint(boolean)} 回调来监听 fragment 可见性状态变化。
    //主动触发 loadData()，即使切换 fragment 时， {@link #onCreateView} 方法并不会每次都触发。
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (needsInitialLoad && isVisibleToUser) { // 首次可见才加载
            loadData(true);
            needsInitialLoad = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreateView by its action name.
        BroadcastManager.getInstance(getContext())
                .unregister("SELF_GUIDE_UPDATE_LIST");
    }
}
