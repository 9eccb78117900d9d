/*
 * Shows a scrollable list of tax messages with pull-to-refresh, load-more paging, and a floating
 * layout that appears once the list has been scrolled far down. initData finds the views, sets up
 * the adapter over a list whose first entry is a blank header slot, and starts the first load.
 * initView wires the refresh, load-more, scroll and click listeners, and it needs the views that
 * initData assigns. Every load goes through loadData, which sends pubDate as a paging cursor and
 * then either replaces or appends rows. It then updates the cursor and the noMoreData flag that
 * decides whether later load-more requests are sent.
 */
package com.vellario.gttax.ui.tabs;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.vellario.gttax.R;
import com.vellario.gttax.adapter.home.HomeAdapter;
import com.vellario.gttax.api.ApiUrls;
import com.vellario.gttax.base.BaseFragment;
import com.vellario.gttax.bean.ApiResponse;
import com.vellario.gttax.bean.home.TaxMessage;
import com.vellario.gttax.utils.LogUtils;
import com.vellario.gttax.utils.network.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 首页Fragment
 */
public class HomeFragment extends BaseFragment {
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    private LinearLayout floatLayout;//浮层布局

    /**
     * Backs the adapter. Index 0 always holds a blank TaxMessage, so fetched rows start at
     * position 1.
     */
    private List<TaxMessage> messages;
    /**
     * Paging cursor sent as pub_date. An empty value asks for the first page; otherwise it holds
     * the pub_date of the last loaded row.
     */
    private String pubDate = "";
    /**
     * Set when a page comes back shorter than pageSize or without an array. Only pull-to-refresh
     * clears it.
     */
    private boolean noMoreData = false;
    private int pageSize = 15;//页的大小

    /**
     * Pixels of summed scroll beyond which the floating layout is shown. scrollOffset adds up each
     * dy and is reset to 0 when the floating layout is clicked.
     */
    private final int scrollThreshold = 600;//滑动阀值
    private int scrollOffset = 0;  //滑动的偏移量

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_home;
    }

    @Override
    public void initView() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the cursor and the end flag makes loadData fetch from the first page
                // again.
                pubDate = "";
                noMoreData = false;
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the end is reached no request is sent, so the load-more spinner has to be
                // stopped here because no callback will stop it.
                if (noMoreData) {
                    showToast("暂无更多数据！");
                    refreshLayout.setLoadingMore(false);
                    return;
                } else {
                    loadData(false);
                }
            }
        });

        /**滑动监听*/
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The comparison uses the total from before this event's dy is added: at 590 with
                // dy 30, the layout shows only on the next event. An offset of exactly 600 neither
                // shows nor hides it. The visibility checks keep each animation from restarting on
                // every scroll event.
                if (scrollOffset > scrollThreshold && floatLayout.getVisibility() == View.GONE) {
                    showView(floatLayout);
                } else if (scrollOffset < scrollThreshold && floatLayout.getVisibility() == View.VISIBLE) {
                    hideView(floatLayout);
                }
                scrollOffset += dy;
            }
        });

        /**监听浮层事件*/
        floatLayout.setOnClickListener(this);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void initData() {
        refreshLayout = findView(R.id.swipetoloadlayout);
        recyclerView = findView(R.id.swipe_target);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // The blank entry reserves position 0 before any data arrives.
        messages = new ArrayList<>();
        messages.add(new TaxMessage());
        adapter = new HomeAdapter(activity, messages);
        recyclerView.setAdapter(adapter);
        /**加载数据*/
        loadData(false);

        floatLayout = findView(R.id.floatLL);
    }

    /**
     * 加载数据
     *
     * @param isRefresh true表示刷新数据，false表示加载更多数据
     */
    private void loadData(final boolean isRefresh) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pub_date", pubDate);
        HttpHelper.requestWithCache(new HttpHelper.ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A missing response or a code other than "200" leaves the list, cursor and flag
                // unchanged; only the spinners below are stopped.
                if (response != null && "200".equals(response.getCode())) {
                    LogUtils.logError("返回结果：" + response.toString());
                    if (response.getData() instanceof JSONArray) {
                        /**
                         * 解析消息列表
                         */
                        List<TaxMessage> list = JSON.parseArray(response.getData().toString(), TaxMessage.class);
                        LogUtils.logError("大小：" + list.size());
                        // For load-more, new rows go after the existing ones: with the header plus
                        // 15 rows, start is 16 and the new rows are inserted from position 16.
                        int start = messages.size();
                        if (isRefresh) {
                            // The blank first entry stays: it is the header's slot.
                            messages.subList(1, start).clear();
                            // Removes start - 1 rows from position 1. With 31 entries, 30 rows are
                            // dropped and the new page is inserted from position 1.
                            adapter.notifyItemRangeRemoved(1, start - 1);
                            start = 1;
                        }
                        messages.addAll(list);
                        adapter.notifyItemRangeInserted(start, list.size());
                        /**
                         * 判断还没有更多数据啦
                         */
                        if (list.size() < pageSize) {
                            // A page shorter than pageSize, such as 9 rows against 15, is taken as
                            // the last one.
                            noMoreData = true;
                        }
                    } else {
                        // A successful response whose data is not an array is also treated as the
                        // end of the data.
                        noMoreData = true;
                    }
                    if (messages.size() > 0) {
                        // The last row's pub_date becomes the cursor for the next load-more.
                        pubDate = messages.get(messages.size() - 1).getPub_date();
                    }
                }
                // Stopping both spinners covers either kind of load.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingMore(false);
            }

            @Override
            public void onFailure() {
                // On failure the list and cursor stay as they were, so a retry asks for the same
                // page.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingMore(false);
                showToast("加载数据失败");
            }
        }, ApiUrls.newsListUrl, map, "http_type_get");
    }

    @Override
    public void onItemClick(View v,int viewId) {
        switch (viewId) {
            case R.id.floatLL:
                // Jumping to the top, hiding the layout and resetting scrollOffset to 0 return the
                // scroll state to its start, so the layout shows again only after another 600
                // pixels of scrolling.
                recyclerView.scrollToPosition(0);
                hideView(floatLayout);
                scrollOffset = 0;
                break;
        }
    }


    /**
     * 显示动画
     */
    public void showView(View view) {
        // The view is made VISIBLE before the animation runs, which brings alpha and scale back
        // from the zero values a previous hideView left.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f),//透明度    0f-1f
                PropertyValuesHolder.ofFloat("scaleX", 1f),//x轴缩放  0f-1f
                PropertyValuesHolder.ofFloat("scaleY", 1f))//y轴缩放  0f-1f
                .setDuration(400)
                .start();
    }

    /**
     * 隐藏动画
     */
    public void hideView(final View view) {
        // Shrinks and fades the view over 400 ms while it stays VISIBLE.
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 0f)
                , PropertyValuesHolder.ofFloat("scaleX", 0f)
                , PropertyValuesHolder.ofFloat("scaleY", 0f))
                .setDuration(400)
                .start();

        // 延迟隐藏控件
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // GONE is set after 1000 ms, after the 400 ms animation has ended, and this is
                // what lets the scroll listener call showView again.
                view.setVisibility(View.GONE);
            }
        }, 1000);
    }
}
