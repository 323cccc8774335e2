/*
 * Loads a list of prize products with a GET and shows them in a horizontal list where one product
 * at a time is marked selected (type 1). It then checks a four-field address form and POSTs it
 * together with the id of the selected product. The products live in duobaoIndex, and the adapter
 * is handed that same list, so the click listener changes types in place and the adapter redraws
 * from them. onLoad must find all views before loadIndex runs, because the success callback writes
 * to recyclerView.
 */
package com.evsanix.qhlxx.view.duobao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evsanix.qhlxx.R;
import com.evsanix.qhlxx.view.BaseActivity;
import com.evsanix.qhlxx.view.duobao.bean.DuobaoIndex;

import java.util.List;

import s7.HttpCallback;
import s7.HttpRequest;

import w0.ResultMap;

import z7.CheckUtils;

public class DuoBaoClaimPrizeActivity extends BaseActivity {

    // 声明控件
    private RecyclerView recyclerView;
    /**
     * Address form fields, checked in order by the submit click handler and then read by
     * submitAddress.
     */
    private EditText nameInput, phoneInput, regionInput, addressInput;

    // 声明变量
    private DuobaoIndex duobaoIndex = new DuobaoIndex();
    /**
     * Built only after a load that returns at least one product; the item click listener calls
     * notifyDataSetChanged on it.
     */
    private RecyclerHengAdapter adapter;

    /**
     * Copies the raw response map into a ResultMap and converts it to DuobaoIndex. It stops
     * without building the list when the bean or its product list is empty, so in that case the
     * recycler keeps no adapter.
     */
    private void loadIndex(){
        HttpRequest httpRequest = new HttpRequest(mActivity, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {

                ResultMap resultMap = new ResultMap();
                resultMap.putAll(result);
                duobaoIndex = resultMap.toObject(DuobaoIndex.class);
                if(CheckUtils.isEmpty(duobaoIndex))return;
                if(CheckUtils.isEmpty(duobaoIndex.getProds()))return;
                // Preselects the first product, so a submit without any tap still sends a real
                // product id.
                duobaoIndex.getProds().get(0).setType(1);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                // The adapter keeps this same list, so the setType calls in the listener below are
                // what onBindViewHolder later reads.
                adapter = new RecyclerHengAdapter(mActivity, duobaoIndex.getProds());
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new RecyclerHengAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Tapping the product that is already selected changes nothing and skips
                        // the redraw.
                        if(duobaoIndex.getProds().get(position).getType()==1)return;
                        // Clears every type before marking the tapped one, which keeps exactly one
                        // product selected; for example, with types 0,1,0 a tap on position 2
                        // gives 0,0,1.
                        for(int i=0;i<duobaoIndex.getProds().size();i++) {
                            duobaoIndex.getProds().get(i).setType(0);
                        }
                        duobaoIndex.getProds().get(position).setType(1);
                        // A full redraw is used because two rows change background at once: the
                        // one losing the selection and the one gaining it.
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        },"GET");
        httpRequest.execute("https://app.example/api/v2/draw/index", null);
    }

    /**
     * 标题栏 - 返回
     */
    private void onBackClick(View view) {
        finish();
    }

    private void submitAddress(){
        // The product sent is the selected one (type 1); 0 when none was loaded.
        int prodId = 0;
        if(!CheckUtils.isEmpty(duobaoIndex) && !CheckUtils.isEmpty(duobaoIndex.getProds())){
            for(DuobaoIndex.ProdsBean prod : duobaoIndex.getProds()) if(prod.getType()==1) prodId = prod.getId();
        }
        // Each field goes through Uri.encode so that an "&" or "=" typed into an address cannot
        // split the form-encoded body into extra fields.
        String data = "true_name=" + Uri.encode(nameInput.getText().toString()) + "&phone=" + Uri.encode(phoneInput.getText().toString())
                + "&region=" + Uri.encode(regionInput.getText().toString()) + "&addr=" + Uri.encode(addressInput.getText().toString()) + "&prod_id=" + prodId;
        HttpRequest httpRequest = new HttpRequest(mContext, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // On success the server's message is shown as a toast and the screen closes,
                // returning to the list that opened it.
                showToast(result.get("message").toString());
                finish();
            }

            // A failure leaves the form open and filled in, so the user can press submit again.
            @Override
            public void onFailure() {
            }

            @Override
            public void onError(ArrayMap<String, Object> result, Context context) {
                super.onError(result, context);
            }
        },"POST");

        httpRequest.execute("https://app.example/api/v2/draw/addr", data);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setContentView(R.layout.activity_duobaoclaimprize);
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

        recyclerView = this.findViewById(R.id.recycler_heng);
        nameInput = this.findViewById(R.id.cphfm_name_edittext);
        phoneInput = this.findViewById(R.id.cphfm_phone_edittext);
        regionInput = this.findViewById(R.id.cphfm_region_edittext);
        addressInput = this.findViewById(R.id.cphfm_address_edittext);

        // Called after the views are found, because the response callback uses recyclerView.
        loadIndex();

        View submitView = this.findViewById(R.id.cphfm_submit_textview);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first empty or short field shows its toast and
                // returns, so submitAddress runs only when all five checks pass.
                if(CheckUtils.isEmpty(nameInput.getText().toString())){
                    showToast("请输入姓名！");
                    return;
                }
                if(CheckUtils.isEmpty(phoneInput.getText().toString())){
                    showToast("请输入手机号码！");
                    return;
                }
                // Only the character count is checked: 9 characters are rejected, and 10 or more
                // pass whatever they contain.
                if(phoneInput.getText().length()<10){
                    showToast("请输入正确手机号码！");
                    return;
                }
                if(CheckUtils.isEmpty(regionInput.getText().toString())){
                    showToast("请输入所在地区！");
                    return;
                }
                if(CheckUtils.isEmpty(addressInput.getText().toString())){
                    showToast("请输入详细地址！");
                    return;
                }

                submitAddress();

            }
        });

    }

    /**
     * Binds each product's name, a background chosen by its type and an optional image, and
     * reports row clicks by position to one listener.
     */
    public static class RecyclerHengAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private Context context;
        private List<DuobaoIndex.ProdsBean> prods;

        public RecyclerHengAdapter(Context context, List<DuobaoIndex.ProdsBean> prods){
            this.context = context;
            this.prods = prods;
        }

        public class NormalHolder extends RecyclerView.ViewHolder {

            public LinearLayout container;
            public TextView nameView;
            public ImageView imageView;

            public NormalHolder(View view) {
                super(view);
                container = view.findViewById(R.id.ropp_container_layout);
                nameView = view.findViewById(R.id.ropp_name_textview);
                imageView = view.findViewById(R.id.ropp_imageview);

            }
        }

        @Override
        public int getItemCount() {
            return prods.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            final NormalHolder vholder = (NormalHolder) holder;

            vholder.nameView.setText(prods.get(position).getName());

            // Type 0 gets the plain background, and any other value gets the selected one.
            if(prods.get(position).getType()==0){
                vholder.container.setBackgroundResource(R.drawable.duobao_claimprize_addressback);
            }else {
                vholder.container.setBackgroundResource(R.drawable.duobao_claimprize_addressback2);
            }

            // Glide is called only for a non-empty image URL.
            if(!CheckUtils.isEmpty(prods.get(position).getImgurl())){
                Glide.with(context)
                        .load(prods.get(position).getImgurl()) // 图片地址
                        .into(vholder.imageView);
            }

            vholder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before a listener is set are ignored.
                    if(itemClickListener!=null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_duobao_provinceitem, parent, false);
            return new RecyclerHengAdapter.NormalHolder(view);

        }

        private ItemClickListener itemClickListener;

        public interface ItemClickListener {
            void onItemClick(int position);
        }

        public void setOnItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

    }

}
