/*
 * Shows the detail screen for one point item passed in the starting intent: its image, GMT-based
 * date, like count and text. It also lets the user like it over the network, collect or uncollect
 * it in the local ORMLite table, share it and comment on it. All clicks go through the single
 * onClick switch. The fields pointBean, pointDao and commentNum are the state shared between
 * onClick, the network callback and mHandler. initViews must run first, because it loads pointBean
 * and opens the database helper that every later click uses. onDestroy releases that helper.
 * Comment results from CommentTool come back as messages to mHandler, which updates the comment
 * count and views.
 */
package com.brirozo.hk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirozo.control.NetClient;
import com.brirozo.hk.R;
import com.brirozo.hk.bean.PointBean;
import com.brirozo.hk.bean.ResultBean;
import com.brirozo.hk.tool.CommentTool;
import com.brirozo.hk.tool.Constants;
import com.brirozo.hk.tool.DatabaseHelper;
import com.brirozo.hk.tool.SharedPreference;
import com.brirozo.hk.tool.Tool;
import com.brirozo.hk.tool.asyncbymemory.ImageLoader;
import com.brirozo.hk.widget.MyTextView;
import com.brirozo.net.interfaces.NetResultInterface;
import com.brirozo.protocol.BaseBean;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PointMoreActivity extends Activity implements View.OnClickListener{
	private DisplayMetrics dm;
	private LinearLayout mLinearLayout;
	private ScrollView mScrollView;
	private LinearLayout mLayout;
	private LinearLayout mBackLay;
	private ImageView pointMoreImageView;
	private ImageView backImageView;
	private ImageLoader imageLoader;
	private PointBean pointBean;
	private MyTextView pointTitleTextView;
	/**
	 * Font size derived from the stored text preference through Tool.getTextSize; the title is
	 * drawn one unit smaller.
	 */
	private int textSize;
	private MyTextView pointTimeTextView;
	private MyTextView pointGoodNumTextView;
	private DatabaseHelper databaseHelper;
	/**
	 * Assigned in initViews from the database helper; it stays null when opening throws
	 * SQLException, because the exception is only printed.
	 */
	private Dao<PointBean,Integer> pointDao;
	private ImageView collectImageView;
	private ImageView shareImageView;
	
	//下面是评论和赞的接口
	private ImageView goodImageView;
	private NetClient netClient;
	private EditText commentEditText;
	private AlertDialog dialog;
	/**
	 * Created lazily by initProgressDialog and handed to CommentTool together with dialog when the
	 * comment editor opens.
	 */
	private ProgressDialog progressDialog = null;
    private TextView commentNumTextView;//评论数量文本
    private ImageView commentImageView;
    private ImageView shafaImageView;
    /**
     * Comment count kept as a decimal string. It starts at "0", is replaced by the server's
     * n_comment, is incremented after each successful post, and is passed to CommentList.
     */
    private String commentNum = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.point_more);
		initViews();
	}
	/**
	 * Order matters here: pointBean must be read before any view is filled from it, and pointDao
	 * must be ready before the collect and like clicks run their updates.
	 */
	private void initViews() {
		textSize = Tool.getTextSize(Tool.loadInt(this, Constants.package_name+"text", Constants.text_size));
		dm = getResources().getDisplayMetrics();
		mLinearLayout = (LinearLayout)findViewById(R.id.point_image_ly);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mLinearLayout.getLayoutParams(); 
		mBackLay = (LinearLayout)findViewById(R.id.point_back_lay);
		mBackLay.setOnClickListener(this);
		// Gives the image area a 16:9 shape from the screen width, dividing before multiplying.
		// For example, width 1080 gives 1080/16 = 67, then 67*9 = 603 pixels instead of the exact
		// 607.5.
		linearParams.height = dm.widthPixels/16*9;
		mLinearLayout.setLayoutParams(linearParams);
		pointMoreImageView = (ImageView)findViewById(R.id.point_more_imageview);
		// Everything below assumes the intent carried a PointBean under Constants.app_name.
		pointBean = getContent();
		imageLoader = new ImageLoader(this, R.drawable.default_icon,false);
		String imageUrl = pointBean.getImg();
		// A null or empty image URL shows the default icon directly; otherwise ImageLoader loads
		// the URL and uses default_icon as its placeholder.
		if (imageUrl != null && !imageUrl.equals("")) {
			
			imageLoader.DisplayImage(imageUrl, pointMoreImageView);
		}else{
			pointMoreImageView.setImageResource(R.drawable.default_icon);
		}
		
		pointTimeTextView = (MyTextView)findViewById(R.id.point_time);
		pointGoodNumTextView = (MyTextView)findViewById(R.id.point_goodnum);
		// fabushijian is in seconds and Date wants milliseconds. getFabushijian returns a long, so
		// the product is computed in long arithmetic.
		Date date = new Date(1000*pointBean.getFabushijian());
        // toGMTString gives "d mon yyyy hh:mm:ss GMT", so index 0 is the day and index 2 the year.
        // The month name comes from the GMT month (0 to 11) indexing Constants.MONTH.
        String[] dateList = date.toGMTString().split(" ");
        // The calendar uses GMT so the month agrees with the GMT day and year taken from the
        // string; a device-zone calendar could give the neighbouring month near a month boundary.
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTime(date);
        if(dateList!=null){
        	// For example, fabushijian 0 gives "1 Jan 1970 00:00:00 GMT", so the text is
        	// Constants.MONTH[0] followed by " 1,1970".
        	pointTimeTextView.setText(Constants.MONTH[gmt.get(Calendar.MONTH)]+" "+dateList[0]+","+dateList[2]);
        }
        pointGoodNumTextView.setText(pointBean.getGoodNum());
		pointTitleTextView = (MyTextView)findViewById(R.id.point_title);
		pointTitleTextView.setText(pointBean.getContent());
		pointTitleTextView.setTextSize(textSize-1);
		mScrollView = (ScrollView)findViewById(R.id.scrollview);
		mLayout = (LinearLayout)findViewById(R.id.content_lay);
		mLayout.setOnTouchListener(new ZoomListener(pointTitleTextView, this));
		backImageView = (ImageView)findViewById(R.id.point_back);
		//以下是收藏和分享
		collectImageView = (ImageView)findViewById(R.id.point_shoucang);
		collectImageView.setOnClickListener(this);
		// collect holds "0" when the item is not collected, and otherwise the millisecond
		// timestamp written by the collect click; comparing "0".equals(...) here also tolerates
		// null.
		if ("0".equals(pointBean.getCollect())) {
			collectImageView.setImageResource(R.drawable.btn_title_normal);
		}else{
			collectImageView.setImageResource(R.drawable.btn_title_collection);
		}
		shareImageView = (ImageView)findViewById(R.id.point_share);
		shareImageView.setOnClickListener(this);
		goodImageView = (ImageView)findViewById(R.id.point_good);
		
		//更改“点赞”按钮
		goodImageView.setOnClickListener(this);

		// Like state lives in the "zanMap" preference keyed by the point id as a string; if the
		// key is present, the item was already liked and the selected icon is shown.
		if (null != SharedPreference.readMapPreferences(this, "zanMap") && SharedPreference.readMapPreferences(this, "zanMap").containsKey(""+pointBean.getId())) {
			goodImageView.setImageResource(R.drawable.btn_praise_right_select);
		}
		
		try {
			//初始化连接本地数据库
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
			
			//获取本地数据库中的数据
			pointDao = databaseHelper.getPointDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		//以下是评论的集成和接口
		netClient = new NetClient(NetClient.POST);
		commentEditText = (EditText)findViewById(R.id.qa_more_edittext);
		commentEditText.setOnClickListener(this);//弹出对话框
		commentEditText.setOnLongClickListener(new MyLongListener());
		// A single AlertDialog is reused for the comment editor; mHandler dismisses it after a
		// successful post or an EXAMINE_WORD result.
		dialog = new AlertDialog.Builder(this).create();
		initProgressDialog();
		//评论的东西
		commentNumTextView = (TextView)findViewById(R.id.pinglun_num);
        commentImageView = (ImageView)findViewById(R.id.pinglun_image);
        commentNumTextView.setOnClickListener(this);
        commentImageView.setOnClickListener(this);
        shafaImageView = (ImageView)findViewById(R.id.shafa);
        shafaImageView.setOnClickListener(this);
        
        // Requests the article info keyed "point" plus the id; the reply arrives on mHandler as
        // GET_ARTICLE_SUCCESS or GET_ARTICLE_FAILED.
        CommentTool.getArticleInfo("point"+String.valueOf(pointBean.getId()), pointBean.getContent(), mHandler);
	}
	private PointBean getContent(){
		Intent intent = getIntent();
		return (PointBean)intent.getSerializableExtra(Constants.app_name);
	}
	@Override
	public void onClick(View v) {
		// Dispatch is by view id for every view that registered this activity as its click
		// listener.
		switch (v.getId()) {
		case R.id.point_back_lay:
			finish();
			break;
		case R.id.shafa:
		case R.id.pinglun_num:
		case R.id.pinglun_image:
			//跳转指定评论页面
			if(Tool.NetworkDetector(this)==0){
            	MyView.toast(this, getString(R.string.no_net));
            	return;
            }
	           // CommentList gets the same "point"+id source key used by getArticleInfo and the
	           // comment dialog, so all three refer to one comment thread.
	           Intent intent = new Intent(this,CommentList.class);
	           intent.putExtra("sourceid", "point"+String.valueOf(pointBean.getId()));
	           intent.putExtra("title", pointBean.getContent());
	           intent.putExtra("commentnum", commentNum);
	           intent.putExtra("source", "point");
	           intent.putExtra("sourceurl",pointBean.getShareUrl());
	           startActivity(intent);
	           overridePendingTransition(R.anim.push_left_in, R.anim.out_to_left);
			break;
		case R.id.qa_more_edittext:
			if(Tool.NetworkDetector(this)==0){
            	MyView.toast(this, getString(R.string.no_net));
            	return;
            }
			CommentTool.showCommentEditDialog(this, "point"+String.valueOf(pointBean.getId()), pointBean.getContent(), mHandler, dialog,progressDialog);
			break;
		case R.id.point_good:
			// Same zanMap check as in initViews; it blocks a second like request for an id already
			// recorded.
			if(SharedPreference.readMapPreferences(this, "zanMap")!=null && SharedPreference.readMapPreferences(this, "zanMap").containsKey(""+pointBean.getId())){
				Toast.makeText(PointMoreActivity.this, getString(R.string.already_good), Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", pointBean.getId()+"");
			netClient.sendMessage("http://hukan.example/index.php?r=api/updateGuandianZan", params, new NetResultInterface() {

				@Override
				public void onPreLoad() {
				}

				@Override
				public BaseBean onPreResult(String result) {
					ResultBean resultBean = new ResultBean();
					try {
						resultBean.fromJson(new JSONObject(result));
					} catch (JSONException e) {
						e.printStackTrace();
						resultBean = null;
					}
					return resultBean;
				}

				@Override
				public void onResult(BaseBean baseProtocol) {
					ResultBean resBean = (ResultBean) baseProtocol;
					// Code 200 means the like was accepted, and data carries the new like count.
					// The id is then recorded in zanMap, the icon and count are updated, and the
					// local row's isGood and goodNum columns are written by id.
					if(resBean.getCode()==200){
						pointBean.setGoodNum(resBean.getData());
						Constants.insertZanMap(PointMoreActivity.this, pointBean, "");
                        pointBean.setIsGood("1");
                        goodImageView.setImageResource(R.drawable.btn_praise_right_select);
                        Toast.makeText(PointMoreActivity.this, getString(R.string.thank_good), Toast.LENGTH_SHORT).show();
                    	pointGoodNumTextView.setText(pointBean.getGoodNum());
                    	UpdateBuilder<PointBean,Integer> updateBuilder = pointDao.updateBuilder();  
            	        try {  
            	            updateBuilder.updateColumnValue("isGood", "1");  
            	            updateBuilder.updateColumnValue("goodNum",pointBean.getGoodNum());  
            	    		
            	            //your WHERE statement  
            	            updateBuilder.where().eq("id", pointBean.getId());  
            	              
            	            //Make the update call  
            	            updateBuilder.update();  
            	        } catch (SQLException e) {  
            	            e.printStackTrace();  
            	        }  
                    	   
					}else {
						// On any other code only the in-memory flag is reset; the button, count
						// and database stay as they were.
						pointBean.setIsGood("0");
					}
				}

				@Override
				public void onError(String result) {
					// Shows the error text exactly as the network layer passed it.
					Toast.makeText(PointMoreActivity.this, result, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.point_share:
			  String contentString = getShareString();
			    MyView.showShareAlert(this,contentString,pointBean.getImg(),pointBean.getShareUrl(),pointBean.getContent(),pointBean.getContent());//弹出分享弹出框
			break;
		case R.id.point_shoucang:
			// The current time in milliseconds becomes the collect value, so any value other than
			// "0" both marks the item as collected and records when.
			String currentTime = System.currentTimeMillis()+"";
			if (pointBean.getCollect().equals("0")) {
				//收藏数据库要存放先判断收藏的已近有多少
				//判断是否大于最大的存放数
				 long data_size = 0;
				try {
					// Counts collected rows across the whole point table, namely those whose
					// collect is not "0". If the query throws, the count stays 0.
					data_size = pointDao.queryBuilder().where().notIn("collect", "0").countOf();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				 
				 // When the limit is reached, the item is not collected and the state is
				 // unchanged.
				 if (data_size >= Constants.COLLECTION_MAX_SIZE) {
					Toast.makeText(this, getString(R.string.point_collection_is_full), Toast.LENGTH_SHORT).show();
					return;
				}
				UpdateBuilder<PointBean,Integer> updateBuilder = pointDao.updateBuilder();  
		        try {  
		            updateBuilder.updateColumnValue("collect", currentTime);  
		    		
		            //your WHERE statement  
		            updateBuilder.where().eq("id", pointBean.getId());  
		              
		            //Make the update call  
		            updateBuilder.update();  
		            // The bean, icon and toast change only after update() returns, so a failed
		            // write leaves the item shown as uncollected.
		            pointBean.setCollect(currentTime);
		            collectImageView.setImageResource(R.drawable.btn_title_collection);
		            Toast.makeText(this, getString(R.string.shoucang_ok), Toast.LENGTH_SHORT).show();
		        } catch (SQLException e) {  
		            e.printStackTrace();  
		        }  
			}else{
				// Uncollect path: unlike collecting, the bean, icon and toast are reset even when
				// the database update throws.
				UpdateBuilder<PointBean,Integer> updateBuilder = pointDao.updateBuilder();  
		        try {  
		            updateBuilder.updateColumnValue("collect", "0");  
		    		
		            //your WHERE statement  
		            updateBuilder.where().eq("id", pointBean.getId());  
		              
		            //Make the update call  
		            updateBuilder.update();  
		           
		        } catch (SQLException e) {  
		            e.printStackTrace();  
		            
		        } 
		        pointBean.setCollect("0");
		        collectImageView.setImageResource(R.drawable.btn_title_normal);
		        Toast.makeText(this, getString(R.string.shoucang_cancel), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
     * dialog 初始化
     */
    private void initProgressDialog() {
        // Creates the dialog once; later calls only reapply the spinner style, message and
        // non-cancelable setting.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        // 设置是否可以通过点击Back键取消
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.nowloading));
    }
    
    /**
     * dialog 销毁
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
	@Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with OpenHelperManager.getHelper in initViews.
        OpenHelperManager.releaseHelper();
    }
	/**
	 * Created while the activity is constructed, so it handles messages on the thread that built
	 * the activity, where touching views is allowed.
	 */
	private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommentTool.SUBMIT_COMMENT_SUCCESS://评论成功
                	dialog.dismiss();
                    Toast.makeText(PointMoreActivity.this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
                    // The count is increased locally rather than fetched again, for example "4"
                    // becomes "5".
                    commentNum = String.valueOf(Integer.parseInt(commentNum)+1);
                    // The sofa image is hidden and the comment icon and count are shown, the same
                    // switch made when the count is first loaded.
                    shafaImageView.setVisibility(View.INVISIBLE);
                    commentImageView.setVisibility(View.VISIBLE);
                    commentNumTextView.setVisibility(View.VISIBLE);
                    commentNumTextView.setText(commentNum);
                    break;
                case CommentTool.SUBMIT_COMMENT_FAILED:
                    String comment_msg = msg.getData().getString("msg");
                    // The server message "invalid content" is replaced by a local text saying the
                    // length limit was exceeded; any other message is shown as received.
                    if(comment_msg.equals("invalid content")){
                        Toast.makeText(PointMoreActivity.this, "字数超过限制", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(PointMoreActivity.this, comment_msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CommentTool.GET_ARTICLE_FAILED://失败
                    String msg_fail = msg.getData().getString("msg");
                    Toast.makeText(PointMoreActivity.this,msg_fail, Toast.LENGTH_SHORT).show();
                    break;
                case CommentTool.GET_ARTICLE_SUCCESS://成功，得到评论数
                    String data = msg.getData().getString("data");
                    JSONObject json;
                    try {
                        json = new JSONObject(data);
                        // n_comment is read from the data JSON; on a JSON error commentNum and the
                        // views keep their previous state.
                        commentNum = json.getString("n_comment");
                        shafaImageView.setVisibility(View.INVISIBLE);
                        commentImageView.setVisibility(View.VISIBLE);
                        commentNumTextView.setVisibility(View.VISIBLE);
                        commentNumTextView.setText(commentNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                	break;
                case CommentTool.INVALID_USER:
                    Toast.makeText(PointMoreActivity.this, getString(R.string.invalid_user_relogin), Toast.LENGTH_SHORT).show();
                    // Opens the login screen on top of this one without finishing it.
                    Intent intent = new Intent(PointMoreActivity.this,LoginActivity.class);
                    startActivity(intent);
                    break;
                case CommentTool.EXAMINE_WORD:
                    Toast.makeText(PointMoreActivity.this, getString(R.string.examine_word), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
                case CommentTool.SAME_CONTENT://评论重复
                    Toast.makeText(PointMoreActivity.this, getString(R.string.same_content), Toast.LENGTH_SHORT).show();
                    break;
                case CommentTool.CONTENT_BANNED:
                    Toast.makeText(PointMoreActivity.this, getString(R.string.content_banner), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        
    };
    //分享文字
	 protected String getShareString() {
	        // Builds share text of at most 120 characters, content plus URL, cutting the content
	        // and adding an ellipsis when needed.
	        String content= pointBean.getContent();
	        String shareString="";
	        String cutString="";
	        String shareUrl = pointBean.getShareUrl();
	        // For example, with a 20-character URL, content of 150 characters is cut to 99 plus
	        // "…", giving 100, plus 20 = 120. Content of 99 characters is kept whole for a total
	        // of 119.
	        if (content.length()>=120-shareUrl.length()) {//截取一部分字符串
	        	cutString = content.substring(0, 119-shareUrl.length())+"\u2026";;
			}else{
				cutString = content;
			}
	        shareString = cutString+pointBean.getShareUrl();
	        return shareString;
	    }
}
