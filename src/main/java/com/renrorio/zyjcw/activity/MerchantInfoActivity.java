/*
 * Shows one merchant's sell goods in a grid with pull-up paging. onCreate reads merchant_id and
 * binds the views. When online, it queues getSellData on the shared thread pool to fetch page 0 of
 * ten items. Workers hand results to the main-thread handler by message code: 11 replaces sellList
 * with the first page, 110 appends a further page, and 300 reports that nothing more came.
 * sellcount counts the pages loaded and drives both the next now_page and the check in
 * onFooterRefresh for whether another page may exist. The back button, the back key and the
 * goods_details view all finish the activity.
 */
package com.renrorio.zyjcw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.zyjcw.R;
import com.renrorio.zyjcw.adapter.GoodsListAdapter;
import com.renrorio.zyjcw.adapter.MerchantGoodsListAdapter;
import com.renrorio.zyjcw.beans.GoodsListBean;
import com.renrorio.zyjcw.pulltoloadmore.PullToRefreshView;
import com.renrorio.zyjcw.utils.HttpUtil;
import com.renrorio.zyjcw.utils.ThreadPoolManager;
import com.renrorio.zyjcw.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MerchantInfoActivity extends StsActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener {

    LinearLayout back_img_id;
    TextView page_title;//标题
    GridView gridviewid;//列表
    MerchantGoodsListAdapter adapter;
    String merchant_id;//卖家id
    /**
     * show_noNetwork is shown only when onCreate finds no network; show_noData is toggled by the
     * handler and by the sell tab.
     */
    RelativeLayout show_noNetwork,show_noData;//无网络
    PullToRefreshView mPullToRefreshView;
    ThreadPoolManager manager;
    Boolean flag = false;
    String type = "1";//请求数据类型   1：卖货源  2：买货源
    /**
     * Starts as an empty list, so taps and the sell tab see size 0 rather than null before the
     * first reply; it is replaced whole by message 11 and grown by message 110.
     */
    List<GoodsListBean> sellList = new ArrayList<GoodsListBean>();//卖货源
    /**
     * Used as now_page for paging requests whose type is not "1".
     */
    int buycount = 0;//记录买货源请求页数
    /**
     * Number of ten-item pages loaded: 0 until the first page arrives, then set to 1 and
     * incremented for each extra page. It is both the next now_page and the multiplier in the
     * no-more check.
     */
    int sellcount = 0;//记录卖货源请求页数
    LinearLayout goods_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merchant_info);
        manager = ThreadPoolManager.getInstance();
        getIntentData();
        init();
        if (isNetworkConnected(getApplicationContext())) {
            //弹出进度条
            startProgressDialog();
            //网络可用--------->隐藏无网络图标
            show_noNetwork.setVisibility(View.GONE);
            //卖货数据
            getSellData();
        } else {
            //网络不可用------->显示无网络图标
            show_noNetwork.setVisibility(View.VISIBLE);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        merchant_id = intent.getStringExtra("merchant_id");
    }

    private void init() {
        show_noNetwork = (RelativeLayout) findViewById(R.id.show_noNetwork);
        show_noData=(RelativeLayout) findViewById(R.id.show_noData);
        back_img_id = (LinearLayout) findViewById(R.id.back_img_id);
        goods_details=(LinearLayout) findViewById(R.id.goods_details);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pullrefviewid);
        gridviewid = (GridView) findViewById(R.id.gridviewid);
        setEvent();
    }

    private void setEvent() {
        //商品详情
        goods_details.setOnClickListener(detailsOnClickListener);
        gridviewid.setOnItemClickListener(listOnItemClickListener);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // type starts as "1" here and is reset to "1" by the merchant_sell tab, so paging and taps
        // use the sell list.
        type = "1";
        back_img_id.setOnClickListener(this);
        findViewById(R.id.merchant_sell).setOnClickListener(this);
    }

    /**
     * 卖货源信息数据加载
     */
    private void getSellData() {
        // Skipped once onDestroy has cleared manager.
        if (manager != null) {
            manager.addTask(new Runnable() {

                @Override
                public void run() {
                    HttpUtil httpUtil = new HttpUtil();
                    Map<String, String> pram = new HashMap<String, String>();
                    pram.put("platform_id", MerchantInfoActivity.this.getString(R.string.platform_id));
                    pram.put("business_id", MerchantInfoActivity.this.getString(R.string.business_id));
                    pram.put("e_uid", merchant_id);
                    pram.put("type", type);
                    // Always asks for the first page (now_page 0) with ten items per page; later
                    // pages go through getMoreNetData.
                    pram.put("now_page", "0");
                    pram.put("page_num", "10");
                    String res = httpUtil.doPost(MerchantInfoActivity.this.getString(R.string.ip)
                            .concat(MerchantInfoActivity.this.getString(R.string.goods_list_url)), pram);
                    Log.i("wowo", "r" + merchant_id + "b" + type);
                    Log.i("wowo", "t" + res);
                    if (res != null && !"".equals(res)) {
                        try {
                            // If the reply is null, empty or not valid JSON, sellList keeps its
                            // current contents (the initial empty list on first load), so message
                            // 11 shows the no-data view.
                            sellList = Utils.analyGoodsList(res);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Message msg = Message.obtain();
                    msg.obj = sellList;
                    msg.what = 11;
                    // Message 11 is posted for every outcome, so the handler always closes the
                    // progress dialog started in onCreate.
                    handler.sendMessage(msg);

                }
            });

        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // First-page result: a null or empty list shows the no-data view and binds no new
                // adapter; otherwise the grid is rebound to the new list.
                case 11:
                    sellList = (List<GoodsListBean>) msg.obj;
                    if (sellList == null || sellList.size() == 0) {
                        show_noData.setVisibility(View.VISIBLE);
                    } else {
                    	// After the first page sellcount is always 1, whatever it held before.
                    	sellcount=1;
                        show_noData.setVisibility(View.GONE);
                        adapter = new MerchantGoodsListAdapter(MerchantInfoActivity.this,sellList);
                        gridviewid.setAdapter(adapter);
                    }

                    stopProgressDialog();
                    break;
                // The new items are appended to sellList here, on the main thread, and the adapter is
                // rebuilt over the whole list.
                case 110://上拉加载更多数据
                    sellList.addAll((List<GoodsListBean>) msg.obj);
                    if ((sellList == null || "".equals(sellList))) {
                        show_noData.setVisibility(View.VISIBLE);
                    } else {
                        sellcount++;
                        show_noData.setVisibility(View.GONE);
                        adapter = new MerchantGoodsListAdapter(MerchantInfoActivity.this,sellList);
                        gridviewid.setAdapter(adapter);
                    }
                    // The footer spinner is closed half a second after the grid is rebuilt.
                    mPullToRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshView.onFooterRefreshComplete();
                        }
                    }, 500);
                    break;

                // Posted when a further page is empty or its request fails. The footer is closed
                // at once and sellcount is not advanced, so the next pull asks for the same page
                // again.
                case 300:
                    showToast(getString(R.string.goods_not_more_data));
                    mPullToRefreshView.onFooterRefreshComplete();
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener listOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MerchantInfoActivity.this, GoodsInfoActivity.class);
            // goods_id is added only for type "1" and a non-null id at that position; the detail
            // screen is started either way, with the current type.
            if (type != null && type.equals("1")) {
                if (sellList!=null&&sellList.size()>0) {
                    if (sellList.get(position)!=null&&sellList.get(position).getId()!=null) {
                    intent.putExtra("goods_id", sellList.get(position).getId());
                    }
                }
            }
            intent.putExtra("type", type);
            startActivity(intent);
        }
    };

    View.OnClickListener detailsOnClickListener=new  View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // goods_details behaves like the back button.
            finish();
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img_id:
                finish();
                break;


            //卖货源
            case R.id.merchant_sell:
                // Rebinds the grid to the sell data already held, without a new request; when
                // there is none, an empty GoodsListAdapter clears the grid under the no-data view.
                type = "1";
                if(sellList!=null&&sellList.size()>0){
                    adapter=new MerchantGoodsListAdapter(MerchantInfoActivity.this,sellList);
                    gridviewid.setAdapter(adapter);
                    show_noData.setVisibility(View.GONE);
                }else{
                    //无数据图标
                    show_noData.setVisibility(View.VISIBLE);
                    GoodsListAdapter adapter = new GoodsListAdapter(
                            getApplicationContext(), new ArrayList<GoodsListBean>());
                    gridviewid.setAdapter(adapter);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager = null;
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (type.equals("1")) {
            // A full last page suggests more data, so the check passes when size >= sellcount*10.
            // With a first page of 10 items, sellcount is 1 and 10 > 9, so page 1 is requested;
            // with a first page of 7 items, 7 > 9 fails and the no-more toast shows. After a
            // second full page, sellcount is 2 and 20 > 19 allows page 2.
            if (sellList != null && sellList.size() > ((sellcount * 10) - 1)) {
                if (isNetworkConnected(this))
                    getMoreNetData();
                else
                    showToast(getString(R.string.net_work_not_use));
            } else {
                showToast(getString(R.string.loadmore_nomore));
                // The no-more path also closes the footer after 500 ms, so the pull gesture ends.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.onFooterRefreshComplete();
                    }
                }, 500);
            }
        }
    }

    private void getMoreNetData() {

        if (manager != null) {
            manager.addTask(new Runnable() {

                @Override
                public void run() {
                    try{
                        HttpUtil httpUtil = new HttpUtil();
                        Map<String, String> pram = new HashMap<String, String>();
                        pram.put("platform_id", getString(R.string.platform_id));
                        pram.put("business_id", getString(R.string.business_id));
                        pram.put("e_uid", merchant_id);
                        pram.put("type", type);
                        pram.put("page_num", "10");
                        if (type != null && type.equals("1")) {
                            // now_page equals the count of pages already loaded, so with pages
                            // numbered from 0 this asks for the page after the last one held.
                            pram.put("now_page", "" + sellcount);
                        } else {
                            pram.put("now_page", "" + buycount);
                        }
                        String res = httpUtil.doPost(getString(R.string.ip)
                                .concat(getString(R.string.goods_list_url)), pram);

                        // If anything in this block throws (for example, a null reply or a JSON
                        // error), it is caught below and 300 is posted.
                        List<GoodsListBean> temp = Utils.analyGoodsList(res);

                        if (temp == null || temp.size() == 0) {
                            handler.sendEmptyMessage(300);
                        } else {
                            // Only type "1" results are posted, and the handler appends them.
                            if (type.equals("1")) {
                                // The handler appends the items to sellList, which the grid shows.
                                handler.obtainMessage(110, temp).sendToTarget();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        handler.sendEmptyMessage(300);
                    }


                }
            });

        }
    }


    /**
     * 按返回键直接关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back key down, and consumes only the back key. Every other key, such as
        // volume, goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN){
            finish();

        }
        // Returns true for the back key on both down and up, though only the down event finishes
        // the activity.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
