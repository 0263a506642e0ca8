/*
 * Shows one stored "point" item as a page and lets the user like, share, collect and comment on
 * it. onCreateView reads a PointBean from the arguments, fills the inflated layout with its image,
 * date, text and like count, and sets the button listeners. Likes are posted to a server, and the
 * count that comes back is written into the bean, the zanMap preference and the local ORMLite
 * table. Collecting only changes the local "collect" column, where "0" means not collected and any
 * other value is the time it was collected. Comments are checked, posted by submitContent, and the
 * server's code is turned into a message for mHandler. onResume refreshes the icons from the
 * database and preferences, and onStart runs a small task that limits the text to the lines that
 * fit its view.
 */
package com.brirozo.hk.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.bean.ResultBean;
import com.brirozo.hk.tool.CommentEditTextWatcher;
import com.brirozo.hk.tool.CommentTool;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.SharedPreference;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.widget.MyEditText;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inflated view is kept in root, so a repeated onCreateView reuses it and only detaches it
 * from its old parent instead of inflating and wiring it again.
 */
public class PointPagerFragment extends Fragment {
    /**
     * The item shown on this page. The like and collect handlers change it in place, so the icons,
     * share text and later database writes all follow its isGood, collect and goodNum values.
     */
    private PointBean pointBean;
    private Context mContext;
    private ImageView shareImageView,goodImageView,collectImageView;
    private ImageView topImageView;
    private MyTextView monthView;
    private MyTextView dayView;
    private MyTextView yearView;
    private MyTextView goodNumView;
    private MyTextView content;
    /**
     * Base size for the content text, derived once from Constants.SMALL_TEXT_SIZE and then
     * adjusted per screen in onCreateView.
     */
    private float textSize;
    private DisplayMetrics dm;
    private ImageLoader imageLoader;
    /**
     * The comment dialog most recently opened by showCommentEditDialog. Handler messages 3 and
     * EXAMINE_WORD dismiss it, so they expect it to have been created first.
     */
    private AlertDialog dialog;
    private SharedPreferences mySharedPreferences;
    private ImageView writeComment,openCommentList;
    /**
     * Null while no spinner is showing. showProgressDialog only builds one when this is null, and
     * dismissProgressDialog sets it back to null, so at most one spinner is open.
     */
    private ProgressDialog progressDialog = null;
    private NetClient netClient;
    /**
     * Login state read from the "userInfo" preferences through CommentTool. It is read again on
     * resume and on each submit, so a login finished in another screen is picked up.
     */
    private boolean isLogin;
    /**
     * Key under which onSaveInstanceState stores the bean. onCreateView reads the bean from the
     * "pointBean" argument instead.
     */
    private static final String KEY_POINT_BEAN = "PointPagerFragment:PointBean";
    private View root = null;
    private Dao<PointBean, Integer> pointDao;
    private DatabaseHelper databaseHelper;
    private LinearLayout topLy;
    
    /**
     * The handler is created on the fragment's thread, and network callbacks post to it so that
     * toasts and the dialog are handled there. Message 1 toggles the soft keyboard, 2 shows a
     * server message carried in the bundle, 3 reports success, and the CommentTool codes each show
     * their own text.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Sent with a 50 ms delay by showCommentEditDialog, so the keyboard is toggled
                // after the dialog has been shown.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
              break;
            case 2:
                String serverMsg = msg.getData().getString("msg");
                // The server text "invalid content" is replaced by a local message saying the word
                // count is over the limit. Any other text is shown as received.
                if (serverMsg.equals("invalid content")) {
                    Toast.makeText(mContext,"字数超过限制", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext,serverMsg, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                Toast.makeText(mContext, mContext.getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            
            
            
            // The server rejected the user, so the login screen is opened on top of this page.
            case CommentTool.INVALID_USER:
                Toast.makeText(mContext, mContext.getString(R.string.invalid_user_relogin), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, LoginActivity.class);//登陆界面
                mContext.startActivity(intent);
                break;
            case CommentTool.EXAMINE_WORD:
                Toast.makeText(mContext, mContext.getString(R.string.examine_word), Toast.LENGTH_SHORT).show();
                
                // Content held for review also closes the dialog, as success does. Banned or
                // duplicate content leaves the dialog open with the text still in it.
                dialog.dismiss();
                break;
            case CommentTool.CONTENT_BANNED:
                Toast.makeText(mContext, mContext.getString(R.string.content_banner), Toast.LENGTH_SHORT).show();
                break;
            case CommentTool.SAME_CONTENT:
                Toast.makeText(mContext, mContext.getString(R.string.same_content), Toast.LENGTH_SHORT).show();
                break;
            default:
              break;
          }
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored row so the collect state and icon follow the database, not the copy
        // passed in arguments. The like icon follows the zanMap preference, keyed by the id as a
        // string.
        if ((pointBean!=null)&&pointDao!=null) {
            try {
                // Looks up the row by its "id" column. If no row matches, the icons stay as
                // onCreateView set them.
                List<PointBean> list =  pointDao.queryForEq("id", pointBean.getId());
                if (list.size()>=1) {
                    PointBean p = list.get(0);
                    pointBean.setCollect(p.getCollect());
                    if (p.getCollect().equals("0")) {//判断是否被收藏
                        collectImageView.setImageResource(R.drawable.comment);
                    }else{
                        collectImageView.setImageResource(R.drawable.comment_hover);
                    }
                    // The like icon depends only on whether zanMap holds this id. A missing map
                    // counts as not liked.
                    if (SharedPreference.readMapPreferences(mContext, "zanMap")!=null) {
                        if (SharedPreference.readMapPreferences(mContext, "zanMap").containsKey(""+pointBean.getId())) {//判断是否被赞
                            goodImageView.setImageResource(R.drawable.btn_praise_pl_select_h);
                        }else{
                            goodImageView.setImageResource(R.drawable.btn_praise_pl_normal);
                        }
                    }else{
                        goodImageView.setImageResource(R.drawable.btn_praise_pl_normal);
                    }
                }
                
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    // Refreshed on every resume, so a login done in LoginActivity, which this page can open, is
    // seen on return.
    isLogin = CommentTool.getIsLogin(mySharedPreferences);
       
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.e("wangjinfeng", "onCreateView");
        // The arguments must hold a serializable "pointBean". The setup below dereferences it
        // without a null check, and a reused view still takes the bean from here.
        pointBean = (PointBean) getArguments().getSerializable("pointBean");
        mContext = getActivity();//获取上下文
        // Each call takes a reference from OpenHelperManager, and onDestroyView gives one back
        // through releaseHelper. This keeps the calls paired across view rebuilds.
        databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
        try {
            pointDao = databaseHelper.getPointDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        // On a reused view, only the detach from the old parent is needed, because the listeners
        // and texts set below are still attached.
        if (root != null)
        {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null)
            {
                parent.removeView(root);
            }
        }
        else
        {
            root = inflater.inflate(R.layout.point_item, container, false);
        
            //网络访问方法封装
            netClient  = new NetClient(NetClient.POST);
            
            // For a SMALL_TEXT_SIZE of 16 this gives 16.5 - 1 = 15.5. The branches below then use
            // 15.5 on dense screens, 15.0 on 540x960, and 12.5 elsewhere.
            textSize = (float) (Constants.SMALL_TEXT_SIZE +0.5);  
            textSize -= 1;
            content = (MyTextView) root.findViewById(R.id.point_content);
            String contentString = pointBean.getContent();
            content.setText(contentString);
            imageLoader=new ImageLoader(getActivity(),R.drawable.default_icon, false);
            
            dm = getActivity().getResources().getDisplayMetrics(); 
            
            topLy = (LinearLayout) root.findViewById(R.id.top_lay);
            RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) topLy.getLayoutParams();
            // The header gets a 16:9 shape from the screen width. The integer division truncates
            // before multiplying, so a 1080 px width gives 1080/16 = 67, then 67*9 = 603 px.
            layoutParams.height = dm.widthPixels/16*9;
            topLy.setLayoutParams(layoutParams);
            
            topImageView = (ImageView) root.findViewById(R.id.point_top_img);
            monthView = (MyTextView) root.findViewById(R.id.month);
            dayView = (MyTextView) root.findViewById(R.id.day);
            yearView = (MyTextView) root.findViewById(R.id.year);
            goodImageView = (ImageView) root.findViewById(R.id.good);
            shareImageView = (ImageView) root.findViewById(R.id.share);
            collectImageView = (ImageView) root.findViewById(R.id.collect);
            goodNumView = (MyTextView) root.findViewById(R.id.good_num);
            
            // A null or empty image URL shows the default icon instead of starting a load.
            String url = pointBean.getImg();
            if ((url!=null)&&!url.equals("")) {
                imageLoader.DisplayImage(url, topImageView);
            }else{
                topImageView.setImageResource(R.drawable.default_icon);
            }
            // The publish time is in seconds, so it is scaled to milliseconds. getFabushijian
            // returns a long, so the product does not overflow int.
            Date date = new Date(1000*pointBean.getFabushijian());
            // Date.toGMTString has the form "d mon yyyy hh:mm:ss GMT", so after splitting on
            // spaces index 0 is the day and index 2 is the year. For example, 0 seconds gives "1
            // Jan 1970 00:00:00 GMT", which sets the day to "1", the year to ",1970" and the month
            // from index 0.
            String[] dateList = date.toGMTString().split(" ");
            Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            gmt.setTime(date);
            if (dateList!=null) {
                // The GMT month is 0 to 11 and indexes Constants.MONTH directly.
                monthView.setText(Constants.MONTH[gmt.get(Calendar.MONTH)]);
                dayView.setText(dateList[0]);
                yearView.setText(","+dateList[2]);
            }
            
            // Screens with density of at least 2 keep the full size with 1.3 extra pixels and a
            // 1.3 multiplier of line spacing. Only an exact 540x960 screen gets half a point less.
            // Every other screen gets 3 points less and plain spacing.
            if (dm.density >= 2) {//xhdpi
                content.setTextSize(textSize);
                content.setLineSpacing(1.3f, 1.3f);
            }else{
                if ((dm.widthPixels==540)&&(dm.heightPixels==960)) {
                    content.setTextSize((float) (textSize-0.5));
                    content.setLineSpacing(1.3f, 1.3f);
                }else{
                    content.setTextSize(textSize-3);
                    content.setLineSpacing(1f, 1f);
                }
            }
            
            // The first like icon comes from the bean's isGood flag, where "1" means liked.
            // onResume then sets it again from zanMap.
            if (pointBean.getIsGood().equals("1")) {
                goodImageView.setImageResource(R.drawable.btn_praise_pl_select_h);
            }else{
                goodImageView.setImageResource(R.drawable.btn_praise_pl_normal);
            }
            // "0" means not collected. Any other value is the millisecond time stored by the
            // collect handler.
            if (pointBean.getCollect().equals("0")) {//判断是否收藏
                collectImageView.setImageResource(R.drawable.comment);
            }else {
                collectImageView.setImageResource(R.drawable.comment_hover);
            }
            
            //点赞监听事件
            goodImageView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // An id already in zanMap is not sent again. The handler only sets the bean's
                    // isGood to "0" and shows the already-liked toast.
                    if ((SharedPreference.readMapPreferences(mContext, "zanMap")!=null)&&SharedPreference.readMapPreferences(mContext, "zanMap").containsKey(""+pointBean.getId())) {//判断是否被赞
                        pointBean.setIsGood("0");
                        Toast.makeText(getActivity(), getString(R.string.already_good), Toast.LENGTH_SHORT).show();
                    }else{
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("id", ""+pointBean.getId());
                        // Posts only the item id. onPreResult turns the reply into a ResultBean,
                        // and onResult then reads it.
                        netClient.sendMessage("http://news.example/index.php?r=api/updateGuandianZan"
                                , params,new NetResultInterface() {
                                    @Override
                                    public void onResult(BaseBean baseProtocol) {
                                        // On code 200, data holds the new like count. It is stored
                                        // in the bean, recorded in zanMap through
                                        // Constants.insertZanMap, and written to the goodNum
                                        // column. Any other code marks the bean as not liked. In
                                        // both cases the count text is then set again from the
                                        // bean.
                                        ResultBean resBean = (ResultBean) baseProtocol;
                                        if (resBean.getCode()==200) {
                                            pointBean.setGoodNum(resBean.getData());
                                            Constants.insertZanMap(mContext, pointBean,"");
                                            pointBean.setIsGood("1");
                                            
                                            /**
                                             * 改变本地数据库点赞值
                                             */
                                                UpdateBuilder<PointBean, Integer> updateBuilder = pointDao.updateBuilder();
                                                try {
                                                    // Changes only the goodNum column of the row with
                                                    // this id, so the collect state and other columns
                                                    // are left as stored.
                                                    updateBuilder.updateColumnValue("goodNum", resBean.getData());
                                                    updateBuilder.where().eq("id", pointBean.getId());
                                                    updateBuilder.update();
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                            
                                                goodImageView.setImageResource(R.drawable.btn_praise_pl_select_h);
                                                // getString needs the fragment to be attached, so
                                                // the toast is skipped once it has left its
                                                // activity.
                                                if (isAdded())
                                                    Toast.makeText(getActivity(), getString(R.string.thank_good), Toast.LENGTH_SHORT).show();
                                        }else{
                                            pointBean.setIsGood("0");
                                            
                                            if (isAdded())
                                                Toast.makeText(mContext, getString(R.string.net_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                        goodNumView.setText(pointBean.getGoodNum());
                                    }
                                    @Override
                                    public void onPreLoad() {

                                    }
                                    @Override
                                    public BaseBean onPreResult(String result) {
                                        // A reply that is not valid JSON gives null instead of a
                                        // bean.
                                        ResultBean resultBean = new ResultBean();
                                        try {
                                            resultBean.fromJson(new JSONObject(result));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return null;
                                        }
                                        return resultBean;
                                    }
                                    @Override
                                    public void onError(String result) {
                                        // No toast after the fragment has left its activity.
                                        if (isAdded()) {
                                            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                        }
                }
            });
            
            //分享监听事件
            shareImageView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Builds the length-limited text plus link described at getShareString.
                    String contentString = getShareString();
                    MyView.showShareAlert(getActivity(), contentString, pointBean.getImg(), pointBean.getShareUrl(), pointBean.getContent(), pointBean.getContent());
                }
                
            });
            
            //收藏监听事件
            collectImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current time in milliseconds becomes the collect value. Any value other
                    // than "0" both marks the item as collected and records when that happened.
                    String currentTime = ""+System.currentTimeMillis();
                    if (pointBean.getCollect().equals("0")) {
                        long data_size = 0;
                        try {
                            // Counts rows whose collect is not "0", which is the number of
                            // collected items. If the query fails the count stays 0, so the limit
                            // check below passes.
                            data_size = pointDao.queryBuilder().where().notIn("collect", "0").countOf();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // With a limit of 50, for example, collecting is refused once 50 rows are
                        // already collected.
                        if (data_size < Constants.COLLECTION_MAX_SIZE) {
                                UpdateBuilder<PointBean, Integer> updateBuilder = pointDao.updateBuilder();
                                try {
                                    updateBuilder.updateColumnValue("collect", currentTime);
                                    updateBuilder.where().eq("id", pointBean.getId());
                                    updateBuilder.update();
                                    // The bean and icon change only after the update succeeds. On
                                    // SQLException the item still shows as not collected.
                                    pointBean.setCollect(currentTime);
                                    collectImageView.setImageResource(R.drawable.comment_hover);
                                    Toast.makeText(getActivity(), getString(R.string.shoucang_ok), Toast.LENGTH_SHORT).show();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                        }else{
                            Toast.makeText(getActivity(), getString(R.string.point_collection_is_full), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // Uncollecting resets the bean and icon even if the database update
                        // throws. After that the row may still hold its old time until onResume
                        // reads it back.
                        UpdateBuilder<PointBean, Integer> updateBuilder = pointDao.updateBuilder();
                        try {
                            updateBuilder.updateColumnValue("collect", "0");
                            updateBuilder.where().eq("id", pointBean.getId());
                            updateBuilder.update();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        pointBean.setCollect("0");
                        collectImageView.setImageResource(R.drawable.comment);
                        Toast.makeText(getActivity(), getString(R.string.shoucang_cancel), Toast.LENGTH_SHORT).show();
                    }
                    
                }
            });
            
            goodNumView.setText(pointBean.getGoodNum());//点赞数
           
            //评论列表监听事件
            openCommentList = (ImageView) root.findViewById(R.id.open_comment_list);
            //写评论监听事件
            writeComment = (ImageView) root.findViewById(R.id.write_comment);
            openCommentList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NetworkDetector returning 0 means no network is available. In that case only
                    // a toast is shown.
                    if (getActivity()!=null&&Tool.NetworkDetector(getActivity()) == 0)
                        MyView.toast(getActivity(),
                                mContext.getString(R.string.no_net));
                    else{
                        Intent intent = new Intent(getActivity(), CommentList.class);
                        // The sourceid "point" plus the id matches the one submitContent posts, so
                        // the list and new comments refer to the same thread.
                        intent.putExtra("sourceid", "point"+String.valueOf(pointBean.getId()));
                        intent.putExtra("title", pointBean.getContent());
                        intent.putExtra("source", "point");
                        intent.putExtra("sourceurl", pointBean.getShareUrl());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.out_to_left);
                    }
                }
            });
            writeComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity()!=null&&Tool.NetworkDetector(getActivity()) == 0)
                        MyView.toast(getActivity(),
                                mContext.getString(R.string.no_net));
                    else
                        showCommentEditDialog();
                }
            });
            
            // The "userInfo" preferences hold the uid and token that the comment submit reads, and
            // the login flag that CommentTool reads.
            mySharedPreferences = getActivity().getSharedPreferences("userInfo",
                    Context.MODE_PRIVATE);
            isLogin = CommentTool.getIsLogin(mySharedPreferences);
        }
        return root;
    }


    /**
     * Keeps content plus link within 120 characters. With a 20-character URL, content of 100 or
     * more characters is cut to 99 characters plus "…", for 120 in all, while 99 characters stay
     * whole for 119. The URL must be no longer than 119 characters, or the substring bound falls
     * below zero.
     */
    protected String getShareString() {
        String content = pointBean.getContent();
        String shareUrl = pointBean.getShareUrl();
        if (content.length()>=120-shareUrl.length()) {
            content = content.substring(0, 119-shareUrl.length())+"…";
        }
        content = content+pointBean.getShareUrl();
        return content;
    }
    /**
     * Opens a bottom-aligned dialog as wide as the screen, holding the comment field. It is
     * cancelable by touching outside, and it sets up the cancel and send buttons.
     */
    private void showCommentEditDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.edit_comment_lay);
        window.setGravity(Gravity.BOTTOM);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text editor. Clearing
        // it lets the custom edit field bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //提高弹窗的dialog将其大小和屏幕保持等宽。 
        WindowManager m = getActivity().getWindowManager(); 
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高 
         android.view.WindowManager.LayoutParams ly = dialog.getWindow().getAttributes(); 
        // Makes the dialog as wide as the default display, since it would otherwise keep the
        // theme's narrower width.
        ly.width = d.getWidth();  //宽度与屏幕相等 
        dialog.getWindow().setAttributes(ly);
        
        ImageView cancelImageView = (ImageView) window
                .findViewById(R.id.cancel);
        ImageView okImageView = (ImageView) window.findViewById(R.id.ok);
        final MyEditText contentEditText = (MyEditText) window
                .findViewById(R.id.content_edittext);
        contentEditText.addTextChangedListener(new CommentEditTextWatcher(
                mContext));

        cancelImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard along with the dialog. This is skipped if the fragment has
                // already left its activity.
                dialog.dismiss();
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

            }
        });
        // Checks run in this order: network, one character (too short), empty, over 500
        // characters, then login. For example, "a" gets the two-character toast, "" gets the empty
        // toast and 501 characters get the too-long toast. Only text of 2 to 500 characters from a
        // logged-in user is sent.
        okImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isLogin = CommentTool.getIsLogin(mySharedPreferences);
                String content = contentEditText.getText().toString();
                if (Tool.NetworkDetector(mContext) == 0) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.no_net),
                            Toast.LENGTH_SHORT).show();
                } else if (content.length() < 2 && content.length() != 0) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.atleast_tow_char),
                            Toast.LENGTH_SHORT).show();
                } else if (content.length() == 0) {
                    Toast toast = Toast.makeText(mContext,
                            mContext.getString(R.string.not_null),
                            Toast.LENGTH_SHORT);
                    // Centers the toast and raises it 200 px, presumably so it is not covered by
                    // the keyboard.
                    toast.setGravity(Gravity.CENTER, 0, -200);

                    toast.show();

                } else if (content.length() > 500) {
                    Toast toast = Toast.makeText(mContext,
                            mContext.getString(R.string.no_more_max_textsize),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, -200);

                    toast.show();
                } else {
                    // Without a login, the login screen opens and the dialog stays open with the
                    // typed text.
                    if (!isLogin) {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);// 登陆界面
                        mContext.startActivity(intent);

                    } else {
                        isLogin = CommentTool.getIsLogin(mySharedPreferences);
                        // The defaults "0" and "" are the values submitContent rejects as an
                        // expired login.
                        String uid = mySharedPreferences.getString("uid", "0");
                        String token = mySharedPreferences.getString("token",
                                "");
                        Log.e("wangjinfeng", "zhelile");
                        submitContent(content, uid, token);
                    }
                }
            }
        });

        // Message 1 toggles the soft keyboard 50 ms after the dialog is shown.
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessageDelayed(message, 50);

    }

    /**
     * Repeats the length checks so it can be called on its own. It also rejects a uid of "0" or an
     * empty token before anything is sent.
     */
    protected void submitContent(String content, String uid, String token) {
        Log.e("wangjinfeng", "submitContent!");
        if (content.length() < 2 && content.length() != 0) {
            Toast.makeText(mContext, mContext.getString(R.string.atleast_tow_char),Toast.LENGTH_SHORT).show();
            return;
        } else if (content.length()==0) {
            Toast.makeText(mContext, mContext.getString(R.string.not_null),Toast.LENGTH_SHORT).show();
           return;
        } else if (uid.equals("0")||token.equals("")) {//登录已失效
            Toast.makeText(mContext, mContext.getString(R.string.user_id_wrong_relogin),Toast.LENGTH_SHORT).show();
            return;
        }
        // 提交评论：命名空间 comment，方法 addnew，坐标可选
        netClient = new NetClient(NetClient.POST);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("a", "comment");
        params.put("m", "addnew");
        params.put("uid", uid);
        params.put("appid",CommentTool.COMMENT_APP_ID);
        params.put("content",content);
        // Uses the same "point" plus id format that CommentList receives as sourceid.
        params.put("sourceid", "point"+String.valueOf(pointBean.getId()));
        params.put("os", "android");
        params.put("token", token);
        params.put("title", pointBean.getContent());
        
        // The location is sent only when both coordinates are nonzero. For example, 31.2 and 121.5
        // give "31.2,121.5".
        if (Tool.mLatitude!=0&&Tool.mLongitude!=0) {
            String coordString = Tool.mLatitude+","+Tool.mLongitude;
          params.put("coord", coordString);
        }      
        showProgressDialog(); 
        // The request goes to Constants.LOGIN_URL, and the a and m parameters select the comment
        // call.
        netClient.sendMessage(Constants.LOGIN_URL
                ,params,
                new NetResultInterface() {
                    // Left empty because onPreResult handles the whole reply and returns null.
                    @Override
                public void onResult(BaseBean baseProtocol) {
                    
                }
                    @Override
                    public void onPreLoad() {

                    }
                    @Override
                    public BaseBean onPreResult(String result) {
                        Log.e("wangjinfeng", "result = "+result);
                        // The spinner is closed first. Each outcome is then posted to mHandler, so
                        // the toast and dialog work happen on the handler's thread.
                        dismissProgressDialog();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // The code is read as a string: 22000 sends 3, 22008 INVALID_USER,
                            // 22100 EXAMINE_WORD, 22016 CONTENT_BANNED and 22017 SAME_CONTENT. Any
                            // other code forwards the reply's "msg" as message 2. A reply missing
                            // "code" or "msg" throws JSONException, which is caught, and nothing
                            // is shown.
                            String code = jsonObject.getString("code");
                            if (code.equals("22000")) {
                                mHandler.sendEmptyMessage(3);
                            }else if (code.equals("22008")) {
                                mHandler.sendEmptyMessage(CommentTool.INVALID_USER);
                            }else if (code.equals("22100")) {
                                mHandler.sendEmptyMessage(CommentTool.EXAMINE_WORD);
                            }else if (code.equals("22016")) {
                                mHandler.sendEmptyMessage(CommentTool.CONTENT_BANNED);
                            }else if (code.equals("22017")) {
                                mHandler.sendEmptyMessage(CommentTool.SAME_CONTENT);
                            }
                            else{
                                String msg = jsonObject.getString("msg");
                                Message message = new Message();
                                message.what = 2;
                                Bundle bundle = new Bundle();
                                bundle.putString("msg", msg);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                    @Override
                    public void onError(String result) {
                        dismissProgressDialog();
                        // An empty error text closes the spinner without a toast.
                        if (!result.equals("")) {
                            Toast.makeText(mContext, result, Toast.LENGTH_SHORT)
                            .show();
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current bean, including any like or collect changes made on this page.
        outState.putSerializable(KEY_POINT_BEAN,
                pointBean);
    }

    /**
     * Does nothing when a spinner is already showing or the fragment has no activity.
     */
    private void showProgressDialog() {
        if (progressDialog == null && getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.nowloading));
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Divides the view's height by the line height, dropping any partial line. For example, 300 px
     * / 40 px gives 7. The result is 0 while the view has not been measured.
     */
    public int getLineNum() {
        //get the total height of the textView, including text,padding.
        return content.getHeight()/content.getLineHeight();
    }
    //get the line number by the vertical position
    public int getLineForVertical(Layout layout,int vertical)   {
      // Binary search keeping this rule: line low starts at or above vertical (or low is -1), and
      // line high starts below it (or high is the line count). The loop stops when they are
      // adjacent.
      int high = layout.getLineCount();
      int low = -1;
      int guess;
      while(high-low > 1) {
        guess = (high+low) / 2;
        if(layout.getLineTop(guess)>vertical)
          {
          high = guess;
          }
        else
          {
          low = guess;
          }
        }
      // With line tops 0, 20 and 40 and vertical 25, the loop ends with low = 1 and high = 2 and
      // returns 2. A vertical above the first line's top returns 0, and one past the last top
      // returns the line count.
      if(low<0)
          {
          return 0;
          }
      else
          {
          return high;
          }
      }
    
    /**
     * The background step does no work. It only makes onPostExecute run later on the main thread,
     * where it caps the text at the lines its view can hold and ends it with an ellipsis.
     */
    private class MyOpenTask extends AsyncTask<Integer, Integer, Integer> {

        private int[] location = new int[2];

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs the task with 0 as its only parameter, which doInBackground ignores.
         */
        public void start() {
            execute(0);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any failure here is swallowed, and the text is left as it was. Before the view is
            // measured no line fits, and the line count is then left alone.
            try{
                
            // For a 300 px view with 40 px lines this sets 7 lines, and the rest of the text is
            // cut with an ellipsis.
            int linecount = getLineNum();
            if (linecount > 0)
                content.setMaxLines(linecount);
            content.setEllipsize(TextUtils.TruncateAt.END);
            }catch (Exception e) {
            }
        }

    }
    
    @Override
    public void onStart() {
        super.onStart();
        // A fresh task is needed on each start because an AsyncTask instance can be executed only
        // once.
        new MyOpenTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Gives back the helper reference taken in onCreateView, keeping OpenHelperManager's count
        // balanced.
        OpenHelperManager.releaseHelper();
    }

    
    
}
