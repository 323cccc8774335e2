/*
 * Shows the user's draw entries in a paged vertical list with pull-to-refresh and pull-up
 * load-more. loadData requests page pageNo of size pageSize and appends the rows to dataList,
 * which the row adapter holds by reference, then redraws. Each row shows a status chosen from
 * lucky and st, plus a four-column grid of the user's numbers with the one equal to the draw code
 * highlighted. A winning row also shows a claim button that opens the claim screen. pageNo is the
 * shared paging state: load-more raises it before a request, refresh resets it to 1, and an error
 * or failure lowers it again.
 */
package com.evsanix.qhlxx.view.duobao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.duobao.bean.DuobaoMy;
import com.evsanix.qhlxx.view.duobao.bean.DuobaoMyList;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import s7.HttpCallback;
import s7.HttpRequest;

import w0.ResultMap;

import z7.CheckUtils;

public class DuoBaoMyActivity extends BaseActivity {

    /**
     * Static so that the static nested RecyclerViewAdapter can read it for the footer rule; it is
     * also the per_page value sent with each request.
     */
    private static int pageSize = 10;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shown in place of the refresh layout when no rows are held at all.
     */
    private LinearLayout emptyView;

    // 声明变量
    private List<DuobaoMy.DataBeanX.DataBean> dataList = new ArrayList<>();
    /**
     * Stays null until the first answer that leads to rows; it is built once and only notified
     * after that.
     */
    private RecyclerViewAdapter adapter = null;
    /**
     * One-based page requested by the next loadData call.
     */
    private int pageNo = 1;

    /**
     * 标题栏 - 返回
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Each call sends one GET for the current pageNo. Success parses the map into DuobaoMy, and
     * error or failure undoes the page step and stops both refresh indicators.
     */
    private void loadData(){
        HttpRequest httpRequest = new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // An empty map, or one that does not convert to a DuobaoMy, returns here and
                // leaves the list and the indicators as they were.
                if(CheckUtils.isEmpty(result))return;

                ResultMap resultMap = new ResultMap();
                resultMap.putAll(result);
                DuobaoMy duobaoMy = resultMap.toObject(DuobaoMy.class);
                if(CheckUtils.isEmpty(duobaoMy))return;
                // 取消刷新
                refreshLayout.finishRefresh();
                // Page 1 (the first load or a refresh) replaces the rows held until now.
                if (pageNo == 1) dataList.clear();

                // emptyView shows only when no rows are held. An empty later page keeps the rows
                // and ends the load-more (finishLoadMoreWithNoMoreData below).
                if(CheckUtils.isEmpty(duobaoMy.getData().getData()) && dataList.isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Rows are appended, so pages pile up in dataList. Page 1 cleared the list
                    // above so rows are not added twice.
                    for (int i = 0; i < duobaoMy.getData().getData().size(); i++) {
                        dataList.add(duobaoMy.getData().getData().get(i));
                    }
                    if (adapter == null) {
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        adapter = new RecyclerViewAdapter(mActivity, dataList);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // This compares the total rows held, and it also turns refresh off. After page
                    // 1 returns 7 rows, both gestures are disabled; once 15 rows are held, both
                    // are enabled.
                    if (dataList.size() < pageSize) {
                        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载
                        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新
                    } else {
                        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载
                        refreshLayout.setEnableRefresh(true);//是否启用下拉刷新
                    }

                    // This one compares only the size of this page. With pageSize 10, a page of 4
                    // rows has no more data, and a full page of 10 ends the load-more after 400 ms.
                    if (duobaoMy.getData().getData().size() < pageSize) {
                        refreshLayout.finishLoadMoreWithNoMoreData();//没有更多数据
                    } else {
                        refreshLayout.finishLoadMore(400, true, false);
                    }

                    // Both listeners are set again on every answer that leads to rows. Each one
                    // replaces the previous listener, so one pull-up still triggers one request.
                    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                            // The page number is raised before the request is sent, and the error
                            // paths below lower it again if the request does not succeed.
                            pageNo = pageNo + 1;
                            loadData();
                        }
                    });

                    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                        @Override
                        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                            // The page number is reset, so page 1's answer replaces the old rows
                            // (they stay on screen until it arrives).
                            pageNo = 1;
                            loadData();
                        }
                    });
                }

            }

            @Override
            public void onError(ArrayMap<String, Object> result, final Context mContext){
                // This steps back so that the next pull-up asks for the same page again. For
                // example, when a load of page 3 fails, pageNo returns to 2 and the next load-more
                // requests 3 again. Page 1 is never lowered.
                if (pageNo > 1) pageNo--;
                // 取消刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onFailure(){
                // Same rollback as onError, for requests that did not get a usable answer.
                if (pageNo > 1) pageNo--;
                // 取消刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        },"GET");

        // With pageNo 2 the query is "page=2&per_page=10".
        httpRequest.execute("https://app.example/api/v2/member/draw" + "?" + "page="+pageNo+"&per_page="+pageSize, null);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setContentView(R.layout.activity_duobaomy);
        // 调用此方法，状态栏背景将透明
        this.setStatusBarFullTransparent(true);

        // 调整填充状态栏的view的高度
        TextView sbView = this.findViewById(R.id.my_titlebar_statusbar);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)sbView.getLayoutParams();
        lp.height = this.getStatusBarHeight();
        sbView.setLayoutParams(lp);

        // 实现标题栏 - 返回键
        View backView = this.findViewById(R.id.my_titlebar_back);
        backView.setOnClickListener(v -> onBackClick(v));

        refreshLayout = this.findViewById(R.id.smartRefreshLayout);
        recyclerView = this.findViewById(R.id.recyler_view);
        emptyView = this.findViewById(R.id.adm_empty_linearlayout);

        // Makes sure the first load starts from an empty list, so page 1 is not added after old
        // rows.
        if(dataList.size()>0)dataList.clear();
        loadData();

    }

    /**
     * Binds one draw entry per row. The row's text and colours depend on lucky and st, and a
     * nested grid adapter is built for the user's numbers on each bind.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context context;
        private List<DuobaoMy.DataBeanX.DataBean> dataList;

        public RecyclerViewAdapter(Context context, List<DuobaoMy.DataBeanX.DataBean> list){
            this.context = context;
            this.dataList = list;
        }

        public class NormalHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView statusView;
            public TextView codeView;
            public RecyclerView gridView;
            public LinearLayout moreView;
            public LinearLayout claimView;

            public NormalHolder(View view) {
                super(view);

                titleView = view.findViewById(R.id.ritem_title_textview);
                statusView = view.findViewById(R.id.ritem_status_textview);
                codeView = view.findViewById(R.id.ritem_code_textview);
                gridView = view.findViewById(R.id.litem_recycler_grid);
                moreView = view.findViewById(R.id.ritem_more_linearlayout);
                claimView = view.findViewById(R.id.ritem_claimprize_linearlayout);

            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final RecyclerViewAdapter.NormalHolder vholder = (RecyclerViewAdapter.NormalHolder) holder;

            DuobaoMy.DataBeanX.DataBean item = dataList.get(position);

            vholder.titleView.setText(item.getTitle());

            // lucky 1 means a winning entry: the draw code and the claim button are shown. Any
            // other value hides the button and lets st choose the text, where 1 is waiting to be
            // drawn, 0 is in progress and any other value has not won.
            if(item.getLucky()==1){
                vholder.statusView.setText("恭喜中奖");
                vholder.statusView.setTextColor(context.getResources().getColor(R.color.base_themecolor));
                vholder.codeView.setText("中奖码:"+item.getDraw_code());
                vholder.codeView.setTextColor(context.getResources().getColor(R.color.global_text_color));
                vholder.claimView.setVisibility(View.VISIBLE);
            }else {

                vholder.claimView.setVisibility(View.GONE);
                if(item.getSt()==1){//待开奖
                    // Text is set to empty when there is no open date, so a recycled row does not
                    // keep the date of the row it showed before.
                    if(!CheckUtils.isEmpty(item.getOpen_date())){
                        vholder.statusView.setText("("+item.getOpen_date()+")");
                    }else {
                        vholder.statusView.setText("");
                    }
                    vholder.statusView.setTextColor(context.getResources().getColor(R.color.global_template_text_color));
                    vholder.codeView.setText("待开奖");
                    vholder.codeView.setTextColor(context.getResources().getColor(R.color.duobao_gridtext2));
                }else if(item.getSt()==0){//进行中
                    if(!CheckUtils.isEmpty(item.getOpen_date())){
                        vholder.statusView.setText("("+item.getOpen_date()+")");
                    }else {
                        vholder.statusView.setText("");
                    }
                    vholder.statusView.setTextColor(context.getResources().getColor(R.color.global_template_text_color));
                    vholder.codeView.setText("进行中");
                    vholder.codeView.setTextColor(context.getResources().getColor(R.color.global_smttext_color));
                }else {//未中奖
                    vholder.statusView.setText("未中奖");
                    vholder.statusView.setTextColor(context.getResources().getColor(R.color.global_template_text_color));
                    vholder.codeView.setText("中奖码:" + item.getDraw_code());
                    vholder.codeView.setTextColor(context.getResources().getColor(R.color.global_text_color));
                }
            }

            if(!CheckUtils.isEmpty(item.getMy())){

                // Each of the user's numbers is compared with the draw code, and a match is given
                // type 1, which RecyclerGridAdapter colours with the theme colour. For example,
                // numbers 12 and 35 with draw code 35 give types 0 and 1.
                List<DuobaoMyList> myNumbers = new ArrayList<>();
                for(int i=0;i<item.getMy().size();i++){
                    if(item.getMy().get(i)==item.getDraw_code()){
                        myNumbers.add(new DuobaoMyList(1,item.getMy().get(i)));
                    }else {
                        myNumbers.add(new DuobaoMyList(0,item.getMy().get(i)));
                    }
                }

                // A new four-column layout manager and adapter are made on every bind, so a
                // recycled row always shows this item's numbers.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
                vholder.gridView.setLayoutManager(gridLayoutManager);
                RecyclerGridAdapter adapter = new RecyclerGridAdapter(context, myNumbers);
                vholder.gridView.setAdapter(adapter);
            } else {
                // Removing the adapter keeps a recycled row from showing the previous item's
                // numbers when this item has none.
                vholder.gridView.setAdapter(null);
            }
            // The footer appears only on the last row, and only while fewer than pageSize rows are
            // held. With 6 rows it shows at position 5; with 10 or more rows it never shows.
            if(dataList.size()==position+1 && dataList.size()<pageSize){
                vholder.moreView.setVisibility(View.VISIBLE);
            }else {
                vholder.moreView.setVisibility(View.GONE);
            }

            vholder.claimView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No extras are sent; the claim screen loads its own product list and sends
                    // the chosen product id itself.
                    Intent intent = new Intent(context, DuoBaoClaimPrizeActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_duobao_myitem, parent, false);
            return new RecyclerViewAdapter.NormalHolder(view);

        }

    }

    /**
     * Colours each number by its type, with 1 in the theme colour and anything else in the main
     * text colour.
     */
    public static class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context context;
        private List<DuobaoMyList> numbers;

        public RecyclerGridAdapter(Context context, List<DuobaoMyList> list){
            this.context = context;
            this.numbers = list;
        }

        public class NormalHolder extends RecyclerView.ViewHolder {


            public TextView numberText;

            public NormalHolder(View view) {
                super(view);

                numberText = view.findViewById(R.id.litem_number_textview);

            }
        }

        @Override
        public int getItemCount() {
            return numbers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final RecyclerGridAdapter.NormalHolder vholder = (RecyclerGridAdapter.NormalHolder) holder;

            if(numbers.get(position).getType()==1){
                vholder.numberText.setTextColor(context.getResources().getColor(R.color.base_themecolor));
            }else {
                vholder.numberText.setTextColor(context.getResources().getColor(R.color.global_main_textcolor));
            }
            // Joining with "" turns the number into text, so setText takes it as a CharSequence
            // and not as a string resource id.
            vholder.numberText.setText(""+numbers.get(position).getNumber());

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_duobao_griditem, parent, false);
            return new RecyclerGridAdapter.NormalHolder(view);

        }

    }
}
