/*
 * Shows a paged list whose endpoint, row layout, header and empty text all depend on type, which
 * comes from the "act" intent extra and defaults to "tixian". onLoadContentView sets type, the
 * page title and the page size. onLoad wires the list, adds a header for "jinbi", "hongbao",
 * "suipian" or "kankan", and makes the first request. loadData appends each page to dataList, and
 * the adapter binds rows using the same type checks. Header figures come from profile maps through
 * setProFile, and needRefresh, set by the withdraw buttons, makes onResume reload page one.
 */
package com.evsanix.qhlxx.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.pull.PullToRefreshBase;
import com.evsanix.qhlxx.pull.PullToRefreshListView;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.dialog.RewardDialog;

import java.util.ArrayList;
import java.util.List;

import n7.AppConfig;

import s7.HttpCallback;
import s7.HttpRequest;

import v7.AppUtils;

public class DetailActivity extends BaseActivity {

    /**
     * Wrapper that supplies scroll loading; listView is its inner list, which also carries any
     * header view.
     */
    private PullToRefreshListView pullListView;
    private ListView listView;
    /**
     * 1-based page of the latest request. onLoadMore raises it before loading and a failed request
     * lowers it again, so it never drops below 1.
     */
    private int page = 1;
    /**
     * Rows asked for per request, and the full-page size that signals more data. onLoadContentView
     * raises it to 30 for "jinbi" and "hongbao" and to 200 for "kankan".
     */
    private int pageSize = 15;
    /**
     * Rows gathered across pages. Page 1 clears it, later pages append, and adapter positions
     * index it directly.
     */
    private List<ArrayMap<String, Object>> dataList = new ArrayList<>();
    /**
     * Selects the endpoint, row layout, header and empty text. Any value other than the named ones
     * takes the "tixian" branches.
     */
    private String type = "tixian";
    /**
     * True while the last page came back full. It also decides whether the last "jinbi" or
     * "hongbao" row shows its footer space.
     */
    private boolean hasMore = true;
    private View headerView;
    /**
     * 0 or 1, flipped by the phone toggle in the "suipian" header.
     */
    private int phoneIndex = 0;
    /**
     * Set when a withdraw screen opens, so onResume reloads page one for "jinbi" and "hongbao"
     * when this screen returns.
     */
    private boolean needRefresh = false;
    /**
     * dataList index of the "kankan" row last opened, or -1 when no result is awaited.
     */
    private int clickedPosition = -1;
    private AlertDialog dialog;

    /**
     * Requests the current page with a GET and merges it into dataList. Every callback ends by
     * finishing the pull view and hiding the loading indicator that onLoad showed.
     */
    private void loadData() {

        new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onFailure() {

                // Undoes the increment from onLoadMore so the next scroll retries the same page.
                // Page 1 is left alone because it was never raised.
                if (page > 1) page--;
                pullListView.onLoadFinished(hasMore, true);
                AppUtils.hideLoading();
            }

            @Override
            public void onError(final ArrayMap<String, Object> map, Context context) {
                super.onError(map, context);

                // Same rollback as onFailure, run after the base error handling.
                if (page > 1) page--;
                pullListView.onLoadFinished(hasMore, true);
                AppUtils.hideLoading();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> map) {

                // A first page replaces the list instead of extending it, so both the initial load
                // and refreshList start from empty.
                if (page == 1) {

                    hasMore = true;
                    dataList.clear();
                }

                List<ArrayMap<String, Object>> list;
                // "kankan" responses hold the row list directly under "data"; every other type
                // nests it one level deeper, as data.data.
                if (type.equals("kankan")) {

                    list = (List<ArrayMap<String, Object>>) map.get("data");

                } else {

                    list = (List<ArrayMap<String, Object>>) ((ArrayMap<String, Object>) map.get("data")).get("data");
                }

                dataList.addAll(list);

                // Checked after appending, so this fires only when the whole list is empty, not
                // when a later page adds nothing.
                if (dataList.size() == 0) {

                    // These two types swap the list for the no-data layout. The others keep the
                    // list and its header, and show the type's tip in the footer.
                    if (type.equals("yaoqing") || type.equals("tixian")) {

                        pullListView.setVisibility(View.GONE);

                        findViewById(R.id.nodata_layout).setVisibility(View.VISIBLE);

                    } else {

                        pullListView.setHasMoreDataMsg(getEmptyTip());
                    }
                }

                // A short page ends paging. With pageSize 30, a page of 30 rows keeps hasMore true
                // and a page of 12 sets it false. A final page of exactly pageSize rows leaves
                // hasMore true until a following page comes back short.
                hasMore = list.size() == pageSize;

                pullListView.setHasMoreData(hasMore);

                adapter.notifyDataSetChanged();

                pullListView.onLoadFinished(hasMore, false);

                AppUtils.hideLoading();
            }
        }, "GET").execute("https://api.example/" + getApiPath() +
                "?page=" + page + "&per_page=" + pageSize, null);
    }

    /**
     * Maps type to the path appended to the base URL. Unmatched types, including the default
     * "tixian", get the exchange-log path.
     */
    private String getApiPath() {
        if (type.equals("yaoqing"))
            return "api/v2/member/invite";

        if (type.equals("jinbi"))
            return "api/v2/member/coin";

        if (type.equals("hongbao"))
            return "api/v3/member/redbag";

        if (type.equals("tixianquan"))
            return "api/v2/member/ticket";

        if (type.equals("suipian"))
            return "api/v2/member/fragment";

        if (type.equals("kankan"))
            return "api/v2/kan/index";

        return "api/v2/cash/exchange/logs";
    }

    /**
     * Row layout per type. "jinbi" and "hongbao" share one layout, so their getView bindings use
     * the same view ids. Unmatched types get item_detail.
     */
    private int getItemLayoutId() {

        if (type.equals("yaoqing"))
            return R.layout.item_detail_yaoqing;

        if (type.equals("jinbi"))
            return R.layout.item_detail_jinbi;

        if (type.equals("hongbao"))
            return R.layout.item_detail_jinbi;

        if (type.equals("tixianquan"))
            return R.layout.item_detail_tixianquan;

        if (type.equals("suipian"))
            return R.layout.item_detail_suipian;

        if (type.equals("kankan"))
            return R.layout.item_detail_kankan;

        return R.layout.item_detail;
    }

    /**
     * Empty-list footer text per type, read by loadData only for types that keep the list visible
     * when empty.
     */
    private String getEmptyTip() {

        if (type.equals("yaoqing"))
            return "您还没有任何邀请记录";

        if (type.equals("jinbi"))
            return "您还没有任何金币记录";

        if (type.equals("hongbao"))
            return "您还没有任何红包记录";

        if (type.equals("tixianquan"))
            return "您还没有任何提现券明细";

        if (type.equals("suipian"))
            return "您还没有任何碎片记录";

        if (type.equals("kankan"))
            return "暂无数据";

        return "您还没有任何提现记录";
    }

    /**
     * Binds dataList rows by type. getItem and getItemId return placeholders, so onItemClick reads
     * dataList by index instead.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"InflateParams", "CheckResult"})
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // An activity has a single type, so a recycled row already has the right layout and
            // only a null view needs inflating.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(getItemLayoutId(), null);
            }

            if (dataList != null && dataList.size() != 0) {
                if (dataList.get(i) != null) {

                    final ArrayMap<String, Object> map = dataList.get(i);

                    if (type.equals("yaoqing")) {
                        setText(view, R.id.nickname, map.get("nickname"));
                        setText(view, R.id.time, map.get("time"));

                        ImageView img = (ImageView) view.findViewById(R.id.avatar);

                        RequestOptions options = new RequestOptions();
                        options.transform(new CircleCrop());

                        // Glide loads are skipped once the activity is finishing, since each
                        // request is tied to mContext.
                        if (!mActivity.isFinishing())
                            Glide.with(mContext)
                                    .load(map.get("avatar"))
                                    .apply(options)
                                    .into(img);
                    } else if (type.equals("jinbi")) {
                        // line height in dp, depends on whether the day header and the footer are shown
                        int height = 0;
                        // time must be a date and a clock part separated by a space. arr[0] is the
                        // date used for day grouping, and arr[1] is the text shown in the time
                        // field.
                        String[] arr = tostring(map.get("time")).split(" ");

                        // The first row always opens a day group and gets a special label when its
                        // date is today. A later row opens a new group only when its date differs
                        // from the previous row's.
                        if (i == 0) {

                            if (arr[0].equals(AppUtils.getCurrentTime("yyyy-MM-dd"))) {

                                setText(view, R.id.day, "今日");

                            } else {

                                setText(view, R.id.day, arr[0]);
                            }

                            view.findViewById(R.id.day_header).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.top).setVisibility(View.VISIBLE);
                            // First-row height is 82 dp, plus 12 dp when it is also the only row
                            // and its footer space shows, giving 94.
                            height = 82;
                            view.findViewById(R.id.footer_space).setVisibility(dataList.size() == 1 ? View.VISIBLE : View.GONE);
                            height += dataList.size() == 1 ? 12 : 0;
                        } else {
                            String[] arr2 = tostring(dataList.get(i - 1).get("time")).split(" ");

                            if (!arr[0].equals(arr2[0])) {

                                setText(view, R.id.day, arr[0]);
                                view.findViewById(R.id.day_header).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.top).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                                // A row that starts a new day gets 94 dp. A same-day row gets 25
                                // dp, plus 12 dp when it is the last row and no pages remain.
                                height = 94;
                            } else {
                                view.findViewById(R.id.day_header).setVisibility(View.GONE);
                                view.findViewById(R.id.top).setVisibility(View.GONE);
                                view.findViewById(R.id.bottom).setVisibility(View.GONE);
                                view.findViewById(R.id.footer_space).setVisibility(!hasMore && i == dataList.size() - 1 ? View.VISIBLE : View.GONE);
                                height = 25;
                                height += (!hasMore && i == dataList.size() - 1) ? 12 : 0;
                            }
                        }

                        setText(view, R.id.time, arr[1]);
                        setText(view, R.id.note, map.get("category"));
                        setText(view, R.id.jinbi, map.get("num"));

                        TextView lineView = (TextView) view.findViewById(R.id.line);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();

                        // The first row's line starts 19 dp down and is 19 dp shorter, so it still
                        // ends at the row height: 82 gives a 63 dp line at a 19 dp margin. Other
                        // rows span their full height from the top.
                        params.height = diptopx(i == 0 ? (height - 19) : height);
                        params.topMargin = i == 0 ? diptopx(19) : 0;
                        lineView.setLayoutParams(params);

                        lineView.setLayoutParams(params);
                    } else if (type.equals("hongbao")) {
                        // "hongbao" rows repeat the "jinbi" grouping and height rules field for
                        // field, in the shared layout.
                        int height = 0;
                        String[] arr = tostring(map.get("time")).split(" ");

                        if (i == 0) {
                            if (arr[0].equals(AppUtils.getCurrentTime("yyyy-MM-dd"))) {
                                setText(view, R.id.day, "今日");
                            } else {
                                setText(view, R.id.day, arr[0]);
                            }
                            view.findViewById(R.id.day_header).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.top).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.footer_space).setVisibility(dataList.size() == 1 ? View.VISIBLE : View.GONE);
                            height = 82;
                            height += dataList.size() == 1 ? 12 : 0;
                        } else {
                            String[] arr2 = tostring(dataList.get(i - 1).get("time")).split(" ");
                            if (!arr[0].equals(arr2[0])) {
                                setText(view, R.id.day, arr[0]);
                                view.findViewById(R.id.day_header).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.top).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
                                height = 94;
                            } else {
                                view.findViewById(R.id.day_header).setVisibility(View.GONE);
                                view.findViewById(R.id.top).setVisibility(View.GONE);
                                view.findViewById(R.id.bottom).setVisibility(View.GONE);
                                view.findViewById(R.id.footer_space).setVisibility(!hasMore && i == dataList.size() - 1 ? View.VISIBLE : View.GONE);
                                height = 25;
                                height += (!hasMore && i == dataList.size() - 1) ? 12 : 0;
                            }
                        }
                        setText(view, R.id.time, arr[1]);
                        setText(view, R.id.note, map.get("category"));
                        setText(view, R.id.jinbi, map.get("num"));
                        TextView lineView = (TextView) view.findViewById(R.id.line);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
                        params.height = diptopx(i == 0 ? (height - 19) : height);
                        params.topMargin = i == 0 ? diptopx(19) : 0;
                        lineView.setLayoutParams(params);
                        lineView.setLayoutParams(params);
                    } else if (type.equals("tixianquan")) {
                        setText(view, R.id.title, tostring(map.get("category")));
                        setText(view, R.id.num, tostring(map.get("num")));
                        setText(view, R.id.time, map.get("time"));
                    } else if (type.equals("suipian")) {
                        //重置
                        view.findViewById(R.id.layout).setBackgroundColor(Color.TRANSPARENT);
                        // Both kinds of background are cleared first, because a recycled row may
                        // still carry the top, bottom or plain background from its earlier
                        // position. With a single row the first-row test wins, so that row gets
                        // only the top-edge background.
                        view.findViewById(R.id.layout).setBackgroundResource(0);
                        //设置顶部边框
                        if (i == 0)
                            view.findViewById(R.id.layout).setBackgroundResource(R.drawable.bg_white_top);
                        //设置底部边框
                        else if (i == dataList.size() - 1)
                            view.findViewById(R.id.layout).setBackgroundResource(R.drawable.bg_white_bottom);
                        //设置统一背景
                        else
                            view.findViewById(R.id.layout).setBackgroundColor(Color.parseColor("#ffffff"));

                        setText(view, R.id.title, tostring(map.get("category")));
                        setText(view, R.id.num, "+" + tostring(map.get("num")) + "枚");
                        setText(view, R.id.time, map.get("time"));
                    } else if (type.equals("kankan")) {//看看赚
                        setText(view, R.id.jinbi, map.get("point"));

                        // is_ok equal to 1 picks the first status text and the bg_f99a2f_30
                        // background; any other value picks the second pair.
                        if (parseint(map.get("is_ok")) == 1) {//明天可领
                            setText(view, R.id.status, "明天可再领");
                            view.findViewById(R.id.jinbi).setBackgroundResource(R.drawable.bg_f99a2f_30);
                        } else {//立即领取
                            setText(view, R.id.status, "立即领取");
                            view.findViewById(R.id.jinbi).setBackgroundResource(R.drawable.bg_fc4426_30);
                        }

                        setText(view, R.id.desc, map.get("desc_str"));
                        setText(view, R.id.title, map.get("name"));
                        setText(view, R.id.received_num, map.get("received_num") + "人已领取");

                        // The logo loads only when imgurl is non-empty and the activity is still
                        // alive; otherwise a recycled ImageView keeps what it held before.
                        if (!mActivity.isFinishing() && !strempty(map.get("imgurl")))
                            Glide.with(mContext)
                                    .load(tostring(map.get("imgurl")))
                                    .into((ImageView) view.findViewById(R.id.logo));
                    } else {
                        // Default branch, covering "tixian" and any unmatched type.
                        setText(view, R.id.note, tostring(map.get("note")));
                        setText(view, R.id.remark, tostring(map.get("remark")));
                        setText(view, R.id.time, map.get("time"));

                        // The listener is reassigned on every bind, so it captures the current
                        // row's map. Only two remark substrings open a tip; any other remark does
                        // nothing on click.
                        view.findViewById(R.id.modify_bank).setOnClickListener(view1 -> {
                            if (tostring(map.get("remark")).contains("微信处理中"))
                                showCustomTipsDialog("温馨提示", "预计10秒内到账，请留意您的微信钱包");
                            else if (tostring(map.get("remark")).contains("待审核"))
                                showCustomTipsDialog("温馨提示", "我们将在1-3个工作日内审核并打款，请留意您的微信钱包");
                        });

                        // The question icon shows under the same two remark conditions that give
                        // the click a tip.
                        view.findViewById(R.id.question).setVisibility(tostring(map.get("remark")).contains("微信处理中")
                                || tostring(map.get("remark")).contains("待审核") ? View.VISIBLE : View.GONE
                        );
                    }
                }
            }
            return view;
        }
    };

    private void onBackClick(View view) {

        finish();
    }

    /**
     * Only "kankan" rows react. Its header takes list position 0, so position 0 is ignored and
     * position n maps to dataList index n-1 (position 3 gives index 2). The index is kept for
     * onActivityResult.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (type.equals("kankan")) {//看看赚

            if (position == 0)
                return;

            clickedPosition = position - 1;

            Intent it = new Intent(mContext, KanKanDetailActivity.class);
            it.putExtra("ref", tostring(dataList.get(clickedPosition).get("url")));
            it.putExtra("id", parseint(dataList.get(clickedPosition).get("id")));
            it.putExtra("is_ok", parseint(dataList.get(clickedPosition).get("is_ok")));
            it.putExtra("jinbi", parseint(dataList.get(clickedPosition).get("point")));
            it.putExtra("title", tostring(dataList.get(clickedPosition).get("name")));
            // Request code 0 is what onActivityResult checks before updating the row.
            startActivityForResult(it, 0);
        }
    }

    private void onJinbiWithdrawClick(View view) {

        // Set before leaving, so onResume reloads page one when this screen comes back.
        needRefresh = true;
        Intent it = new Intent(mContext, TiXianNewActivity.class);
        it.putExtra("act", "jinbi");
        startActivity(it);
    }

    private void onHongbaoWithdrawClick(View view) {

        needRefresh = true;
        Intent it = new Intent(mContext, TiXianNewActivity.class);
        it.putExtra("act", "hongbao");
        startActivity(it);
    }

    private void onPhoneToggleClick(View view) {

        // Flips between 0 and 1; the image and the header title follow the new value.
        phoneIndex = phoneIndex == 0 ? 1 : 0;
        ((ImageView) view).setImageResource(phoneIndex == 1 ? R.drawable.iphone14 : R.drawable.shouji);
        setText(headerView, R.id.title, phoneIndex == 1 ? "iphone14" : "华为p50");
    }

    private void onFragmentExchangeClick(View view) {

        // The requirement is met when fragment, read as a float, reaches fragment_quota. Otherwise
        // the dialog states the shortfall: a quota of 100 and fragment of 37.5 leave 62.5.
        if (Float.parseFloat(tostring(AppConfig.userInfo.get("fragment"))) >= parseint(AppConfig.userInfo.get("fragment_quota"))) {

            showToast("请联系客服");

        } else {

            showCustomTipsDialog("兑换失败", "集齐" + AppConfig.userInfo.get("fragment_quota") + "枚手机碎片才能兑换手机，还差" +
                    delzero(Float.parseFloat(tostring(AppConfig.userInfo.get("fragment_quota"))) - Float.parseFloat(tostring(AppConfig.userInfo.get("fragment")))) +
                    "枚，可通过签到、闯关、抽奖等方式获得手机碎片");
        }
    }

    private void scrollToTop() {

        listView.setSelection(0);
    }

    private void refreshList() {

        // Skipped before onLoad has created the list. Resetting to page 1 makes a successful
        // loadData clear dataList.
        if (pullListView != null) {

            page = 1;

            loadData();

            // Posted so the selection runs after the current UI-thread pass. The reload itself
            // completes later, through the request callbacks.
            listView.post(this::scrollToTop);
        }
    }

    /**
     * Fills whichever header matches type from a profile map. Types without a header, and
     * "kankan", change nothing. The branches that do run need a non-null map.
     */
    protected void updateHeader(final ArrayMap<String, Object> map, View headerView) {

        if (headerView == null)
            return;

        if (type.equals("jinbi")) {

            setText(headerView, R.id.jinbi, map.get("point"));
            setText(headerView, R.id.money, "≈" + map.get("balance") + "元");
            setText(headerView, R.id.total_coin, map.get("total_point"));
            setText(headerView, R.id.today_coin, map.get("today_point"));
        }

        if (type.equals("hongbao")) {

            setText(headerView, R.id.cash_balance, map.get("cash_balance"));
            setText(headerView, R.id.total_cash_balance, map.get("total_cash_balance"));
            setText(headerView, R.id.today_cash_balance, map.get("today_cash_balance"));
        }

        if (type.equals("suipian")) {

            int fragment_quota = parseint(map.get("fragment_quota"));

            // Percent is min(quota, fragment) / quota to 4 decimals, times 100: a quota of 100 and
            // fragment of 37.5 give 0.375, then 37.5. Values above the quota cap at 100. The
            // percent reads fragment from AppConfig.userInfo, while the count and bar read it from
            // map.
            double progress = AppUtils.multiply(
                    AppUtils.divide(Math.min(fragment_quota, Float.parseFloat(tostring(AppConfig.userInfo.get("fragment")))), fragment_quota, 4),
                    100.0);

            setText(headerView, R.id.progress, "进度 <font color='#FF6F01'>" + delzero(progress) + "</font>%");
            setText(headerView, R.id.fragment_count, "<font color='#FF6F01'>" + map.get("fragment") + "</font>/" + fragment_quota);

            //进度
            ProgressBar progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);

            // Scaling both max and progress by 10000 keeps fractional fragments in an int bar:
            // 37.5 of 100 becomes 375000 of 1000000.
            progressBar.setMax(fragment_quota * 10000);
            progressBar.setProgress((int) (Double.parseDouble(tostring(map.get("fragment"))) * 10000));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the "kankan" screen, request code 0, is handled.
        if (resultCode == RESULT_OK) {

            if (requestCode == 0) {

                // Marks the opened row as claimed locally, so it redraws in the is_ok 1 state
                // without a reload. Resetting the index stops a later result from touching the
                // same row.
                if (clickedPosition > -1) {//更新已领取状态

                    dataList.get(clickedPosition).put("is_ok", 1);
                    adapter.notifyDataSetChanged();
                    clickedPosition = -1;
                }

                // Shows the reward carried in the result extras, with counts defaulting to 0. When
                // the dialog completes, onResume is called directly to run the resume steps again.
                RewardDialog.getInstance().show(mContext,
                        data.getIntExtra("fb_num", 0),
                        data.getIntExtra("fb_jinbi", 0),
                        0.0f,
                        0.0f,
                        data.getStringExtra("fb_str"),
                        "",
                        new RewardDialog.Callback() {
                            @Override
                            public void onComplete() {

                                DetailActivity.this.onResume();
                            }
                        });
            }
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(this::onBackClick);

        pullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Pull gestures are off; new pages come only from scroll loading, which raises page before
        // each request (a failed request lowers it again).
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(false);
        // Scroll loading depends on AppUtils.canScrollLoad. When it is off, only page 1 is loaded.
        pullListView.setScrollLoadEnabled(AppUtils.canScrollLoad(this));
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadData();
            }

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        listView = pullListView.getRefreshableView();

        listView.setOnItemClickListener(this::onItemClick);

        // The "jinbi" and "hongbao" headers need AppConfig.userInfo and are left out when it is
        // null. headerView then stays null, and later updateHeader calls return early.
        if (type.equals("jinbi") && AppConfig.userInfo != null) {

            headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_detail_header_jinbi, null);

            setText(headerView, R.id.jinbi, AppConfig.userInfo.get("point"));
            setText(headerView, R.id.money, "≈" + AppConfig.userInfo.get("balance") + "元");
            setText(headerView, R.id.status, "10000金币=<font color='#F93232'>1元</font>");
            headerView.findViewById(R.id.withdrawal).setOnClickListener(this::onJinbiWithdrawClick);

            listView.addHeaderView(headerView);

            updateHeader(AppConfig.userInfo, headerView);

        } else if (type.equals("hongbao") && AppConfig.userInfo != null) {

            headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_detail_header_hongbao, null);

            setText(headerView, R.id.cash_balance, AppConfig.userInfo.get("cash_balance"));
            headerView.findViewById(R.id.withdrawal).setOnClickListener(this::onHongbaoWithdrawClick);

            listView.addHeaderView(headerView);

            updateHeader(AppConfig.userInfo, headerView);
        } else if (type.equals("suipian")) {

            // The "suipian" header is filled before it is attached. updateHeader reads
            // AppConfig.userInfo here, so this branch expects it to be set.
            headerView = LayoutInflater.from(mContext).inflate(R.layout.layout_detail_header_suipian, null);


            headerView.findViewById(R.id.toggle).setOnClickListener(this::onPhoneToggleClick);
            headerView.findViewById(R.id.exchange).setOnClickListener(this::onFragmentExchangeClick);

            updateHeader(AppConfig.userInfo, headerView);

            listView.addHeaderView(headerView);

        } else if (type.equals("kankan")) {//看看赚

            // The "kankan" header is static. It is why item positions run one higher than dataList
            // indices.
            headerView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_kankan_header, null);
            listView.addHeaderView(headerView);
        }

        // Every header is added before initListView receives the adapter.
        initListView(listView, adapter);

        // The indicator stays up until one of loadData's callbacks hides it.
        AppUtils.showLoading(mContext);

        loadData();
    }

    @Override
    protected void onLoadContentView() {
        // Runs the setup that reads type; onLoad and loadData then use the value chosen here.
        setContentView(R.layout.activity_detail);

        setStatusBarFullTransparent(true);

        TextView statusBar = (TextView) findViewById(R.id.statusbar);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();

        // A spacer sized to the status bar height keeps content below the bar, which is made fully
        // transparent.
        params.height = getStatusBarHeight();

        statusBar.setLayoutParams(params);

        // Without the extra, type stays "tixian" and pageSize stays 15.
        if (getIntent().hasExtra("act"))

            type = getIntent().getStringExtra("act");

        if (type.equals("jinbi")) {

            pageSize = 30;

            setText(R.id.page_title, "金币明细");

        } else if (type.equals("hongbao")) {

            pageSize = 30;

            setText(R.id.page_title, "红包明细");
        } else if (type.equals("yaoqing")) {

            setText(R.id.page_title, "邀请明细");
        } else if (type.equals("suipian")) {

            setText(R.id.page_title, "我的碎片");
        } else if (type.equals("tixianquan")) {

            setText(R.id.page_title, "提现券明细");
        } else if (type.equals("kankan")) {//看看赚

            pageSize = 200;

            setText(R.id.page_title, "看看赚");
        } else
            setText(R.id.page_title, "提现记录");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases any held dialog so it is not left attached to the paused window.
        if (dialog != null) {

            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // updateuser is called for the three types whose header shows profile figures.
        if (type.equals("jinbi") || type.equals("hongbao") || type.equals("suipian"))

            updateuser();

        if (type.equals("jinbi") || type.equals("hongbao"))

            if (needRefresh) {

                // needRefresh is cleared before reloading, so each return from a withdraw screen
                // triggers one reload.
                needRefresh = false;

                refreshList();
            }
    }

    @Override
    protected void setProFile(ArrayMap<String, Object> map) {

        // Profile maps arriving here go to updateHeader, which returns early when no header view
        // was created.
        updateHeader(map, headerView);
    }
}
