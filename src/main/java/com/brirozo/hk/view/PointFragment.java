/*
 * Shows a vertically paged list of point items whose display source is a local ORMLite table.
 * onStart either refreshes from the server, when the stored load time has run out, or reloads from
 * the database after a short delay. loadData posts a page number and page size to the server. Each
 * returned item takes its like flag from the "zanMap" preference and its collect value from any
 * stored row, then is written to the database on its own thread. When the count of finished writes
 * matches the page size, message 2 on the main handler reloads dataList and updates the pager,
 * while myClick handles like, share and collect taps on an item.
 */
package com.brirozo.hk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.adapter.PointFragmentPagerAdapter;
import com.brirozo.hk.adapter.PointListAdapter;
import com.brirozo.hk.bean.ListBean;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.bean.ResultBean;
import com.brirozo.hk.interfaces.ClickInterface;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.SharedPreference;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.widget.DirectionalViewPager;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because a constructor taking a Context sits beside the no-argument
 * one; the argument is not kept, and context is read from the host activity in onCreateView
 * instead.
 */
@SuppressLint("ValidFragment")
public class PointFragment extends Fragment implements View.OnClickListener,
        ClickInterface {

    private View view;
    private DirectionalViewPager mPager;
    private PointListAdapter adapter;
    private ArrayList<PointBean> dataList;
    private Context context;
    private PointFragmentPagerAdapter fragmentPagerAdapter;
    private boolean isRefreshing = false;
    private boolean isloadMore = false;
    /**
     * One-based page number sent as "page"; refresh and onDestroyView reset it to 1, a non-empty
     * page advances it, and selecting the last pager item recomputes it from the item count.
     */
    private int whichPage = 1;
    /**
     * Page size sent as "page_size", and also the divisor used to turn the loaded item count into
     * the next page number.
     */
    private int perPagerValue = 4;
    /**
     * Shared by the background writer threads, so it is only read and changed while synchronized
     * on the fragment.
     */
    private int writeCount = 0;
    /**
     * Id of the first row after each local reload, that is, the newest by the fabushijian column.
     */
    private int maxId = 0;
    /**
     * Set by refresh and cleared once a local reload finds rows.
     */
    public boolean isPressRefresh = false;
    private Dao<PointBean, Integer> pointDao;
    private DatabaseHelper databaseHelper;
    /**
     * Holds the items of the last server page; its size is the target that writeCount is compared
     * against.
     */
    private ArrayList<BaseBean> list;
    private SharedPreferences mySharedPreferences;
    private NetClient netClient;

    /**
     * Created without an explicit looper, so it runs on the thread that builds the fragment;
     * getLocalData and the pager update therefore run there even when message 2 comes from a
     * writer thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent once every write of a page has finished, so the reload sees all of the new
                // rows.
                case 2:
                    getLocalData();
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }

    };

    public PointFragment(Context context) {

    }

    public PointFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {

            // This context is used by the database helper, the preferences, the toasts and the
            // like requests.
            context = getActivity();
            view = View.inflate(context, R.layout.viewpager_vec, null);
            initViews();
            return view;
        } catch (Exception e) {
            // Any exception while inflating or setting up the views makes the fragment return no
            // view.
            return null;
        }

    }

    // 初始化控件
    private void initViews() {
        // pointDao obtained here is used by every database step below, including the writer
        // threads.
        databaseHelper = OpenHelperManager.getHelper(context,
                DatabaseHelper.class);
        try {
            pointDao = databaseHelper.getPointDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The "pointtime" preferences hold the last successful load time under
        // Constants.POINT_TIME, which onStart compares with the current time.
        mySharedPreferences = context.getSharedPreferences("pointtime",
                Context.MODE_PRIVATE);

        mPager = (DirectionalViewPager) view.findViewById(R.id.pager);
        list = new ArrayList<BaseBean>();
        dataList = new ArrayList<PointBean>();
        // Both adapters wrap the same dataList, so clearing and refilling that list followed by a
        // notify updates what is shown.
        adapter = new PointListAdapter(context, dataList,
                R.layout.point_item, this);

        fragmentPagerAdapter = new PointFragmentPagerAdapter(
                getActivity().getSupportFragmentManager(), context, dataList);
        mPager.setAdapter(fragmentPagerAdapter);
        // Pages are swiped vertically, one item per page.
        mPager.setOrientation(DirectionalViewPager.VERTICAL);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 滑动到最后一个item的时候，请求数据 加载更多
                if (dataList != null && position == (dataList.size() - 1)) {
                    int dataValue = dataList.size();
                    whichPage = (dataValue / perPagerValue) + 1;
                    loadData("");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * 得到本地数据
     */
    private void getLocalData() {
        dataList.clear();
        try {
            // Passing false to orderBy sorts by fabushijian in descending order, so index 0 is the
            // newest row.
            List<PointBean> localList = pointDao.queryBuilder().orderBy("fabushijian", false).query();
            if (localList != null && localList.size() > 0) {
                int i = 0;
                int j = localList.size();
                // At most 100 rows are copied into dataList.
                if (j > 100) {
                    j = 100;
                }

                for (i = 0; i < j; i++) {
                    dataList.add(localList.get(i));
                }
                // Index 0 always exists here because localList is non-empty, so at least one row
                // was added.
                if (maxId != dataList.get(0).getId()) {
                    maxId = dataList.get(0).getId();
                }
                isPressRefresh = false;
                try {
                    // Any exception from notifying the pager is ignored. When the table is empty,
                    // dataList stays cleared and the pager is not notified.
                    fragmentPagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷新，回到顶部
     */
    public void refresh() {
        // Starts again from page 1. The pager jumps to the first item at once, before the response
        // arrives.
        whichPage = 1;
        isPressRefresh = true;

        loadData("");
        mPager.setCurrentItem(0);
    }

    public void loadData(final String loadType) {
        // Each call makes a new client and stores it in netClient, which the like request in
        // myClick then reuses.
        netClient = new NetClient(NetClient.POST);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(whichPage));
        params.put("page_size", String.valueOf(perPagerValue));
        netClient.sendMessage("http://portal.example/index.php?r=api/getGuandianList", params,
                new NetResultInterface() {

                    @Override
                    public void onResult(BaseBean baseProtocol) {
                        ListBean listBean = (ListBean) baseProtocol;
                        if (listBean.getCode() == 200) {
                            // Storing the current time as the last load time means an onStart
                            // within the time window reads from the database rather than the
                            // server.
                            Tool.writeLoadTime(Tool.getCurTime(),
                                    mySharedPreferences, Constants.POINT_TIME);
                            if (listBean.getData().size() > 0) {
                                // The page number advances only when the server returned at least
                                // one item.
                                whichPage++;
                                list = listBean
                                        .getData();
                                if (list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        PointBean bean = (PointBean) list
                                                .get(i);
                                        // zanMap is keyed by the item id as a string; an id
                                        // present in it marks the item as liked.
                                        if (SharedPreference
                                                .readMapPreferences(context,
                                                        "zanMap") != null
                                                && SharedPreference
                                                .readMapPreferences(
                                                        context,
                                                        "zanMap")
                                                .containsKey(
                                                        bean.getId() + "")) {
                                            bean.setIsGood("1");
                                        } else {
                                            bean.setIsGood("0");
                                        }

                                        // 看看数据库中是否已经收藏了本条内容
                                        try {
                                            // Copies the stored collect value (a timestamp or "0")
                                            // onto the fresh item, so rewriting the row keeps the
                                            // user's collection state.
                                            List<PointBean> lists = pointDao
                                                    .queryForEq("id",
                                                            bean.getId());
                                            if (lists.size() >= 1) {
                                                bean.setCollect(lists.get(0)
                                                        .getCollect());
                                            }
                                        } catch (SQLException e1) {
                                            e1.printStackTrace();
                                        }

                                        // Each item gets its own thread that sleeps 100 ms, then
                                        // tries create; when create throws, for example for an id
                                        // already stored, the same bean is written with update
                                        // instead.
                                        new Thread() {

                                            @Override
                                            public void run() {
                                                try {
                                                    sleep(100);
                                                    try {
                                                        pointDao.create(bean);
                                                    } catch (SQLException e) {
                                                        try {
                                                            pointDao.update(
                                                                    bean);
                                                        } catch (SQLException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        e.printStackTrace();
                                                    }
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                                // writeCount counts the finished writes. When it reaches
                                                // the size of the page, it is reset and message 2
                                                // reloads dataList from the database.
                                                synchronized (PointFragment.this) {
                                                    writeCount++;
                                                    if (writeCount == list
                                                            .size()) {
                                                        writeCount = 0;
                                                        mHandler.sendEmptyMessage(2);
                                                    }
                                                }

                                                super.run();
                                            }
                                        }.start();

                                    }

                                }
                            } else {
                                // 应该为无新数据
                                mHandler.sendEmptyMessage(1);
                            }

                        } else {
                            // On a non-200 code, the server's error message is shown as a toast.
                            String errorMsg = listBean.getError_msg();
                            Toast.makeText(context, errorMsg,
                                    Toast.LENGTH_SHORT).show();
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                        }

                        Date date = new Date();
                        DateFormat df1 = DateFormat.getDateTimeInstance(
                                DateFormat.MEDIUM, DateFormat.MEDIUM);
                        String getdate = df1.format(date);
                    }

                    @Override
                    public BaseBean onPreResult(String result) {
                        // The type name given here matches the PointBean casts that onResult makes
                        // on the list elements.
                        ListBean listBean = new ListBean("PointBean");
                        try {

                            listBean.fromJson(new JSONObject(result));
                        } catch (JSONException e) {
                            // A response that is not valid JSON yields null in place of a parsed
                            // bean.
                            listBean = null;
                            e.printStackTrace();
                        }
                        return listBean;
                    }

                    @Override
                    public void onPreLoad() {
                    }

                    @Override
                    public void onError(String result) {
                        // On a network error, the message is shown and the list falls back to the
                        // rows already stored.
                        Toast.makeText(context, result,
                                Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessageDelayed(1, 1000);

                        getLocalData();

                    }
                });

    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so every click falls through to default.
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void myClick(View view, int position) {
        // position indexes the same dataList the adapters display.
        final PointBean pointBean = dataList.get(position);
        switch (view.getId()) {
            case R.id.good: // 赞数量

                // The like request is sent only when the item's id is not yet in zanMap; tapping
                // an already liked item just refreshes the adapter.
                if (SharedPreference.readMapPreferences(context,
                        "zanMap") == null
                        || !SharedPreference.readMapPreferences(context,
                        "zanMap").containsKey(
                        pointBean.getId() + "")) {
                    HashMap<String, String> params = new HashMap<String, String>();

                    params.put("id", pointBean.getId() + "");
                    // The client from the last loadData is reused, and one is created only if none
                    // exists yet.
                    if (netClient == null) {
                        netClient = new NetClient(NetClient.POST);
                    }
                    netClient.sendMessage(
                            "http://portal.example/index.php?r=api/updateGuandianZan", params,
                            new NetResultInterface() {

                                @Override
                                public void onResult(BaseBean baseProtocol) {
                                    ResultBean resBean = (ResultBean) baseProtocol;
                                    if (resBean.getCode() == 200) {
                                        // The server's data field carries the new like count, and
                                        // the item is then recorded through Constants.insertZanMap
                                        // and marked as liked.
                                        pointBean.setGoodNum(resBean
                                                .getData());
                                        Constants.insertZanMap(
                                                context, pointBean, "");

                                        pointBean.setIsGood("1");

                                    } else {
                                        // 赞 失败
                                        pointBean.setIsGood("0");
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public BaseBean onPreResult(String result) {
                                    ResultBean resultBean = new ResultBean();
                                    try {
                                        resultBean.fromJson(new JSONObject(
                                                result));
                                    } catch (JSONException e) {
                                        resultBean = null;
                                        e.printStackTrace();
                                    }
                                    return resultBean;
                                }

                                @Override
                                public void onPreLoad() {

                                }

                                @Override
                                public void onError(String result) {
                                    Toast.makeText(context,
                                            result, Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                // This notify runs right away, before the like response arrives; onResult notifies
                // again with the result.
                adapter.notifyDataSetChanged();
                break;
            case R.id.share:
                // 分享
                MyView.showShareAlert(getActivity(), pointBean.getContent(),
                        pointBean.getImg(), pointBean.getShareUrl(), pointBean.getContent(), pointBean.getContent());
                break;
            case R.id.collect: // 收藏
                // A collected item stores the collect time in milliseconds as a string, and "0"
                // means not collected.
                String currentTime = System.currentTimeMillis() + "";
                if (pointBean.getCollect().equals("0")) {
                    // 执行收藏操作
                    // 更新数据中的本文章收藏时间，将其变更为当前时间
                    UpdateBuilder<PointBean, Integer> updateBuilder = pointDao
                            .updateBuilder();
                    try {
                        // Only the collect column of the row with this id changes, and the
                        // in-memory bean is updated only after that update succeeds.
                        updateBuilder.updateColumnValue("collect", currentTime);
                        updateBuilder.where().eq(
                                "id",
                                pointBean.getId());
                        updateBuilder.update();
                        pointBean.setCollect(currentTime);
                        Toast.makeText(context,
                                getString(R.string.shoucang_ok),
                                Toast.LENGTH_SHORT).show();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                } else {
                    // 将数据收藏时间重新设置为0，取消收藏
                    UpdateBuilder<PointBean, Integer> updateBuilder = pointDao
                            .updateBuilder();
                    try {
                        updateBuilder.updateColumnValue("collect", "0");
                        updateBuilder.where().eq(
                                "id",
                                pointBean.getId());
                        updateBuilder.update();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // Setting collect back to "0" marks the item as not collected in memory,
                    // matching the column value written above.
                    pointBean.setCollect("0");
                    Toast.makeText(context, getString(R.string.shoucang_cancel),
                            Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting whichPage makes the next load after the view is rebuilt start from the first
        // page.
        view = null;
        whichPage = 1;
    }

    @Override
    public void onStart() {
        // When the time since the last load is over, refresh fetches page 1 from the server;
        // otherwise the stored rows are shown after a 100 ms delay.
        if (Tool.isTimeOver(Tool.getCurTime(),
                Tool.getLoadTime(mySharedPreferences, Constants.POINT_TIME))) {
            refresh();
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getLocalData();

                }
            }, 100);
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
