/*
 * Shows the goods of one merchant for one type, both read from the launching Intent. onCreate
 * reads the extras and binds the list view. If the network is up, it shows a progress dialog and
 * queues a POST on the shared thread pool. The worker parses the reply into goodsListBeans and
 * posts message 1000, whose handler on the main thread sets the adapter or shows a no-data toast,
 * then closes the dialog. Tapping a row opens GoodsInfoActivity with that row's id and the same
 * type.
 */
package com.renrorio.zyjcw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.adapter.GoodsListAdapter;
import com.renrorio.zyjcw.beans.GoodsListBean;
import com.renrorio.zyjcw.utils.HttpUtil;
import com.renrorio.zyjcw.utils.ThreadPoolManager;
import com.renrorio.zyjcw.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 查看更多该卖家的货源
 */
public class MerchantGoodsActivity extends StsActivity {

    TextView page_title;//标题
    ImageView back_img_id;//返回
    GoodsListAdapter adapter;
    ListView listView;
    List<GoodsListBean> goodsListBeans;
    /**
     * type and merchant_id are read once in onCreate and sent as the "type" and "e_uid" request
     * fields; type is also passed on to the detail screen.
     */
    String type;//类型 1：卖   2：买
    String merchant_id;//卖家ID

    ThreadPoolManager manager;

    /**
     * Runs on the main thread, so the adapter is set only here and not on the pool worker.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    goodsListBeans = (List<GoodsListBean>) msg.obj;
                    // Null when the request failed or the reply was empty and no list was loaded
                    // before, and empty when the merchant has no goods of this type. In both cases
                    // only a toast is shown and no adapter is set.
                    if (goodsListBeans == null || goodsListBeans.size() == 0) {
                        showToast(getString(R.string.not_hint_data));

                    } else {
                        adapter = new GoodsListAdapter(
                                getApplicationContext(), goodsListBeans);
                        listView.setAdapter(adapter);
                    }

                    // The dialog is closed for every outcome, since the worker posts 1000 even
                    // when the request or the parsing fails.
                    stopProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_goods);
        manager = ThreadPoolManager.getInstance();
        getIntentData();
        init();
        // With no network nothing is requested and no dialog is shown, so the list stays empty
        // with no adapter.
        if (isNetworkConnected(getApplicationContext())) {
            //弹对话框
            startProgressDialog();
            //获取数据
            getNetData();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        merchant_id = intent.getStringExtra("merchant_id");
    }

    private void init() {
        listView = (ListView) findViewById(R.id.goods_listView);
        setEvent();
    }

    private void setEvent() {
        listView.setOnItemClickListener(listOnItemClickListener);
    }

    /**
     * item点击事件
     */
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position is looked up in goodsListBeans, the list the adapter was built from; rows
            // can only exist once a non-empty list was bound.
            if (goodsListBeans.get(position) != null) {
                Intent in = new Intent(getApplicationContext(),
                        GoodsInfoActivity.class);
                in.putExtra("goods_id", goodsListBeans.get(position).getId());
                in.putExtra("type", type);
                Log.i("wowo", goodsListBeans.get(position).getId());
                startActivity(in);

            }

        }
    };

    /**
     * 获取网络数据
     */
    private void getNetData() {
        // manager is set to null in onDestroy, so after that no task is queued.
        if (manager != null) {
            manager.addTask(new Runnable() {

                @Override
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("platform_id", getString(R.string.platform_id));
                    pram.put("business_id", getString(R.string.business_id));
                    // Request fields are the platform and business ids from string resources, the
                    // merchant as e_uid, and the type; the URL is the ip resource followed by
                    // goods_list_url.
                    pram.put("e_uid", merchant_id);
                    pram.put("type", type);
                    String res = httpUtil.doPost(getString(R.string.ip)
                            .concat(getString(R.string.goods_list_url)), pram);
                    Log.i("wowo", "r" + merchant_id + "b" + type);
                    Log.i("wowo", "t" + res);
                    if (res != null && !"".equals(res)) {
                        try {
                            // On a JSON error goodsListBeans keeps its previous value, which is
                            // then posted as is.
                            goodsListBeans = Utils.analyGoodsList(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message msg = Message.obtain();
                    msg.obj = goodsListBeans;
                    msg.what = 1000;
                    handler.sendMessage(msg);
                }
            });

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference makes getNetData skip queuing any further work.
        manager = null;
    }


}
