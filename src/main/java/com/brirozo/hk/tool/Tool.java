/*
 * Gathers static helpers that an Android app calls directly: building progress dialogs,
 * downloading an installer file and wrapping it in an install intent, turning bitmaps into bytes
 * and fetching them, reading and writing single values in SharedPreferences, measuring a folder,
 * padding text lines with spaces to a width, classifying the active network, and comparing or
 * formatting timestamps in the "yyyy-MM-dd HH:mm:ss" pattern. Apart from a few public static flags
 * and coordinates, the helpers keep no shared state. Each single-value preference helper opens a
 * preferences file named after the key itself, so a value saved by saveString, saveInt or
 * saveBoolean is found only by the matching load method given the same key. Strings from
 * getCurTime have the shape the time comparisons parse.
 */
package com.brirozo.hk.tool;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.brirozo.hk.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Tool {
	
    /**
     * Public static flags that start false; nothing in this class reads or writes them, so callers
     * decide what they mean.
     */
    public static boolean commentIsComplete=false;
    public static boolean qaIsComplete=false;
    public static boolean dynamicIsComplete=false;
    //用户当前经纬度和判断点图层是否错误
	public static double mLatitude=0.0, mLongitude=0.0;
	public static boolean isPointFragmentWrong=false;
	

    /**
     * Builds the dialog from the msg_dialog style and load_dialog layout but does not show it; the
     * caller must call show() and later dismiss().
     */
    public static Dialog createProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.msg_dialog);
        dialog.setContentView(R.layout.load_dialog);
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }
    /**
     * Show progress dialog
     */
    public static Dialog createProgressDialog(Context context, int resId) {
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getResources().getString(resId));
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }
	
	/**
	 * 更新版本时用的东西
	 * @param url
	 * @return
	 * @throws IOException
	 */
    public static Intent setupApp(final String url) throws IOException{
        File file = new File(Constants.BASE+"XiYan.apk");
        if (file.isFile() && file.exists()){
            file.delete();
        }
        try{
            URL fileURL = new URL(url);
            HttpURLConnection conn =(HttpURLConnection)fileURL.openConnection();
            // Connecting and reading each give up after 60000 ms, that is 60 seconds.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            // The nested finally blocks close the file first, then the network stream, then
            // disconnect, even when the copy fails.
            try{
                OutputStream os = new FileOutputStream(file);
                try{
                    CopyStream(is,os);
                }finally{
                    os.close();
                }
            }finally{
                is.close();
                conn.disconnect();
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        }
        Intent apkintent = null;
        if (file != null){
            Uri uri = Uri.fromFile(file);
            apkintent = new Intent(Intent.ACTION_VIEW);
            apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            apkintent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        return apkintent;
    }
    /**
     * Copies every byte from is to os in 1024-byte chunks until read returns -1. Neither stream is
     * closed here, so callers own them; any failure during the copy is wrapped in an IOException.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException{
        try{
            byte[] bytes = new byte[1024];
            int count=-1;
            while((count=is.read(bytes, 0 ,1024))!=-1){
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){
            throw new IOException(ex);
        }
    }
    
    /**
     * Encodes bmp as PNG, a lossless format for which the quality argument 100 has no effect. When
     * needRecycle is true the bitmap is recycled after encoding, so the caller must not draw it
     * afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {   
        ByteArrayOutputStream output = new ByteArrayOutputStream();   
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);   
        if (needRecycle)   
        {   
            bmp.recycle();   
        }   
           
        byte[] result = output.toByteArray();   
        try   
        {   
            output.close();   
        }   
        catch (Exception e)   
        {   
            e.printStackTrace();   
        }   
           
        return result;   
        } 
    
    
    /**
     * Fetches and decodes an image on the calling thread. It returns null when opening or decoding
     * fails or memory runs out before decoding finishes, because bitmap is only assigned after a
     * successful decode.
     */
    public static Bitmap tobitmap(String url)
    {
    	 Bitmap bitmap = null;
         try {
             URL u = new URL(url);
             
             InputStream i = u.openStream();
             bitmap = BitmapFactory.decodeStream(i);
             i.close();
         } catch (IOException e) {

         }catch(OutOfMemoryError e)
         {
        	 if (bitmap != null) {
        		 bitmap.recycle();
        		 }
         }
         return bitmap;
    }
    
    /**
      * 读取boolean型支持
      * @param context 上下文
      * @param key boolean标识
      * @param defValue boolean值
      * @return boolean值
      */
     public static boolean loadBoolean(final Context context, final String key, final Boolean defValue) {
             // The key names both the preferences file and the entry inside it, so each key lives
             // in its own file.
             SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
              return sp.getBoolean(key, defValue);
     }
    
    /**
      * 保存数据boolean类型支持
      * @param context 上下文
      * @param value 要保存的值
      */
     public static void saveBoolean(final Context context, final String key, final Boolean value) {
     	 SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = sp.edit();
          editor.putBoolean(key, value);
          // commit writes synchronously and returns only after the value is on disk.
          editor.commit();
     }
     

     /**
      * Returns defValue when the key's file has no int stored by saveInt.
      */
     public static int loadInt(final Context context, final String key, final int defValue) {
          SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
           return sp.getInt(key, defValue);
  }
 
 /**
   * 保存数据int类型支持
   * @param context 上下文
   * @param value 要保存的值
   */
  public static void saveInt(final Context context,  final  String key, final int value) {
  	 SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sp.edit();
       editor.putInt(key, value);
       editor.commit();
  }

  /**
   * Maps a size code to a constant: 3 gives Constants.BIG_TEXT_SIZE, while 4 and every other value
   * give Constants.SMALL_TEXT_SIZE.
   */
  public static int getTextSize(final int num) {
	     final int TEXT_SIZE_BIG=3;
	     final int TEXT_SIZE_SMALL=4;
              int TEXTSIZE;
              switch (num) {
                  case TEXT_SIZE_BIG:
                      TEXTSIZE = Constants.BIG_TEXT_SIZE;
                      break;

                  case TEXT_SIZE_SMALL:
                      TEXTSIZE = Constants.SMALL_TEXT_SIZE;
                      break;

                  default:
                      TEXTSIZE = Constants.SMALL_TEXT_SIZE;
                      break;
              }

              return TEXTSIZE;  
  }
  
  /**
   * Reports the total byte size of Constants.dataBasePath as kilobytes up to 1000K, and as
   * megabytes with two decimals above that. The long byte total is divided by 1024 before it
   * widens to double, so the K figure is whole. For example, 512,000 bytes gives "500.0K".
   * 1,536,000 bytes gives 1500, and 1500/1024 = 1.46, so the result is "1.46M". If measuring
   * throws, the size stays 0 and the result is "0.0K".
   */
  public static String getMySqlSize(final Context c) {
        File dataBaseDir = new File(Constants.dataBasePath);
        	// 得到folder的大小
        
        double size = 0.0;
        
        try {
	         size = getFolderSize(dataBaseDir)/1024;   //K
	        } catch (Exception e) {
	         e.printStackTrace();
	        }

        String Sqlsize = size + "K";
        
        if(size > 1000)
        {
         size = size/1024.0;   //M
         Sqlsize = String.format("%.2f", size) + "M";
        }

        return Sqlsize;
       }
	    
	    /**
	     * Adds up file lengths, recursing into every subdirectory. A path that listFiles cannot
	     * list makes this throw, which getMySqlSize catches.
	     */
	    public static long getFolderSize(final File file) throws Exception {
	         long size = 0;
	         File[] fileList = file.listFiles();
	         for (int i = 0; i < fileList.length; i++) {
	          if (fileList[i].isDirectory()) {
	           size = size + getFolderSize(fileList[i]);
	          } else {
	           size = size + fileList[i].length();
	          }
	         }
	         return size;
	    }
	
	    /**
	     * 把文字按contentWidth分行，并用空格把每行补满
	     */
	    public static void justify(final TextView textView, final float contentWidth){
	        final String text = textView.getText().toString();
	        final Paint paint = textView.getPaint();
	        final ArrayList<String> lineList = lineBreak(text, paint, contentWidth);
	        // Join the array with spaces
        final String lineBreakedString = TextUtils.join(" ", lineList).replaceFirst("\\s", "");
        textView.setText(lineBreakedString);
	    }



	    /**
	     * Adds words greedily while the measured width of the current line, plus a space and the
	     * next word, still fits in contentWidth. When a word would overflow, the spare width
	     * divided by the width of one space gives the number of spaces to add. For example, 40px
	     * left with 10px spaces gives 4. The line is padded by justifyLine and the overflowing
	     * word starts the next line; the last line is added without padding.
	     */
	    private static ArrayList<String> lineBreak(final String text, final Paint paint, final float contentWidth){
	        final String[] wordArray = text.split("\\s");
	        final ArrayList<String> lineList = new ArrayList<String>();
	        String myText = "";

	        for(final String word : wordArray){
	            if(paint.measureText(myText + " " + word) <= contentWidth){
	                myText += " " + word;
	            }else{
	                final int totalSpacesToInsert = (int)((contentWidth - paint.measureText(myText)) / paint.measureText(" "));
	                lineList.add(justifyLine(myText, totalSpacesToInsert));
	                myText = word;
	            }
	        }

        lineList.add(myText);
        return lineList;
        }   

/**
 * Shares totalSpacesToInsert extra spaces among the gaps of one line. The loop widens the base
 * gap, starting from one space, by one space for each full round that gives every gap a space. The
 * first leftover-count words then get one more space each. Example: 4 words and 7 spaces make 3
 * gaps; two rounds raise the base to three spaces and leave 1, so the first word is followed by
 * four spaces and the others by three. The last word is also followed by a base gap.
 */
private static String justifyLine(final String text, int totalSpacesToInsert){
    final String[] wordArray = text.split("\\s");
    String toAppend = " ";
  
    // 一行只有一个词时没有可分配的间隔
    while (wordArray.length > 1 && totalSpacesToInsert >= wordArray.length - 1) {
    	toAppend += " ";
        totalSpacesToInsert -= wordArray.length - 1;
    }

    int i = 0;
    String justifiedText = "";
    for(String word : wordArray){
    if(i < totalSpacesToInsert){
    	justifiedText += word + " " + toAppend;
    }else{
    	justifiedText += word + toAppend;
    }
        i++;
    }

    return justifiedText;
}

	  
	/**
	 * Returns 1 when the active network is Wi-Fi and 2 when it is any other type that reports
	 * itself available. It returns 0 when there is no active network or no ConnectivityManager, or
	 * when a NullPointerException is raised while checking.
	 */
	public static  int  NetworkDetector(final Context context)
	{
		final int HASNONETWORK=0;
		final int HASWIFI=1;
		final int HAS2TNETWORK=2;
		int HAS_NETWORK=HASNONETWORK;
		try
		{
		ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(manager==null){
			return HASNONETWORK;
		}
		
		NetworkInfo networkinfo = manager.getActiveNetworkInfo(); //判断有无网络
		if(networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			HAS_NETWORK=HASWIFI;
		}
		else if(networkinfo != null && networkinfo.isAvailable())
		{
			HAS_NETWORK=HAS2TNETWORK;
		}
		
		}
		catch(final NullPointerException exception)
		{
			
		}
		return HAS_NETWORK;
	}
  
	    
	    
	    /**
	     * Stores time as a string under key in the given preferences and commits synchronously;
	     * getLoadTime reads it back.
	     */
	    public static void writeLoadTime(final String time, final SharedPreferences mySharedPreferences, final String key) {
	    	
	         SharedPreferences.Editor editor = mySharedPreferences.edit();
	         //用putString的方法保存数据
	         editor.putString(key, time);
	         //提交当前数据
	         editor.commit();
	     }
	//把用户信息都写到sp中
	    public static void writeUserInfo(final String uid, final String userName,final String avatar,final String token,final String platform,
	    		final SharedPreferences mySharedPreferences,final String platformLogin,final boolean isAvatarDiy) {
	     	
	         // Marks the user as logged in and writes every field in a single commit, so the
	         // fields are saved together. loginTime is stamped by getCurTime, in the format the
	         // time comparisons parse. The avatar is stored under the key "avtar", so readers must
	         // use that exact key.
	         SharedPreferences.Editor editor = mySharedPreferences.edit();
	         //用putString的方法保存数据
	         editor.putBoolean("isLogin", true);
	         editor.putString("uid", uid);
	         editor.putString("userName", userName);
	         editor.putString("avtar", avatar);
	         editor.putString("token", token);
	         editor.putString("loginTime", Tool.getCurTime());
	         editor.putString("platform", platform);
	         editor.putString("platformLogin", platformLogin);
	         editor.putBoolean("isAvatarDiy", isAvatarDiy);
	         //提交当前数据
	         editor.commit();
	     }
	    
	    public static String getLoadTime(final SharedPreferences mySharedPreferences, final String key) {
	    	// A missing key yields "", which isLoginTimeInvalid and isTimeOver both treat as
	    	// expired.
	    	return mySharedPreferences.getString(key, "");
	     }
	    
public static String getCurTime()
	{
		 // Uses the device's default time zone and locale, producing the exact pattern the parsers
		 // below expect.
		 SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");       
	        Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
		
	        return formatter.format(curDate);
	}

/**
 * Returns true when time2 is empty or when time1 is at least one hour after time2. A gap of
 * 3,601,000 ms gives day 0 and hour 1, so the result is true; a 59-minute gap gives false. If
 * time1 is earlier, day and hour come out zero or negative, so the result is false. A parse
 * failure leaves day and hour at 0 and also gives false.
 */
public static boolean isLoginTimeInvalid(final String time1,final  String time2)
{
	if(time2.equals(""))
	{
		return true;
	}
	else
	{
		
	long day=0;
	long hour=0;
    long min=0;  
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  

    try {  
        Date d1 = df.parse(time1);  
        Date d2 = df.parse(time2);  
        final long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别  
        day = diff/(1000 * 60 * 60 * 24);
    
        hour=(diff-day*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
        
        min=(diff-day*(1000 * 60 * 60 * 24)-hour*(1000 * 60 * 60))/(1000* 60);

    } catch (ParseException e) {  
        e.printStackTrace();  
    }
    
    if(day>0)
    {
    	return true;
    }
    else
    {
    	if(hour>=1)
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
	}
}

/**
 * Uses the same arithmetic as isLoginTimeInvalid with a one-minute threshold. It returns true when
 * time2 is empty or when time1 is at least 60 seconds after time2. A 59-second gap gives min 0, so
 * the result is false; 61 seconds gives min 1, so it is true. A parse failure or an earlier time1
 * gives false.
 */
public static boolean isTimeOver(final String time1,final  String time2)
{
	
	if(time2.equals(""))
	{
		return true;
	}
	else
	{
	long day=0;
	long hour=0;
    long min=0;  
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  

    try {  
        Date d1 = df.parse(time1);  
        Date d2 = df.parse(time2);  
        final long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别  
        day = diff/(1000 * 60 * 60 * 24);
    
        hour=(diff-day*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
        
        min=(diff-day*(1000 * 60 * 60 * 24)-hour*(1000 * 60 * 60))/(1000* 60);

    } catch (ParseException e) {  
        e.printStackTrace();  
    }
    
    if(day>0||hour>0||min>=1)
    {
    	return true;
    }
    else
    {
    		return false;
    }
    
}
}

	/**
	 * 计算两个时间之间过去了多久
	 */
	public static String howTimePast(final String time1,final  String time2)
	{
		// Labels how long before time1 time2 lies, in seconds, minutes, hours or days, using the
		// largest nonzero unit. One minute (60000 ms) is added to the difference first. A
		// 30-second gap becomes 90,000 ms, so min is 1 and the label is "1分钟前". The seconds label
		// therefore appears only when time1 is earlier than time2 by less than two minutes. If
		// parsing fails, every unit stays 0 and the result is "0秒前".
		long day=0,hour=0,min=0, sec=0;  
	    final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  

	    try {  
	        final Date d1 = df.parse(time1);  
	        final Date d2 = df.parse(time2);  
	        final long diff = d1.getTime() - d2.getTime()+60000;//这样得到的差值是毫秒级别  
	        day = diff/(1000 * 60 * 60 * 24);
	    
	        hour=(diff-day*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
	        
	        min=(diff-day*(1000 * 60 * 60 * 24)-hour*(1000 * 60 * 60))/(1000* 60);
	        if (day==0&&hour==0&&min==0) {
				//秒
				sec=diff/(1000);
			}

	    } catch (ParseException e) {  
	        e.printStackTrace();  
	    }
	    
	    String str="";
	    
	    if (day==0&&hour==0) {
			if (min==0) {
				str=sec+"秒前";
			}
			else 
				str=min+"分钟前";
	    }
	    else if (day==0&&hour>0) {
			str+=hour+"小时前";
		}
	    else {
			str=day+"天前";
		}
	    return str;
	}
	
	  public static void  toDownLoad( final Context context , final String url ,final  boolean download ,final  String key){
		  // Does nothing unless download is true. On API level 9 and above the file is queued with
		  // DownloadManager over mobile or Wi-Fi; below that, the url is opened with an
		  // ACTION_VIEW intent.
		  if(download){
		  final int version = Integer.valueOf(Build.VERSION.SDK);
		  final Uri uri = Uri.parse(url);
		  if (version >=Build.VERSION_CODES.GINGERBREAD) {
			final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			final DownloadManager.Request request =new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
			request.setVisibleInDownloadsUi(false);//不在下载列表中显示
			// The saved name is the text between the url's last "/" and its last ".", plus ".apk";
			// a url ending in /files/app-1.2.zip is saved as app-1.2.apk.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,url.substring(url.lastIndexOf("/")+1,url.lastIndexOf("."))+".apk");
			final long id = downloadManager.enqueue(request);
			// Stores the mapping both ways: the file named id+"i" maps to key, and key's file maps
			// to id+"i", so each can be looked up from the other.
			saveString(context,id+"i",key);
			saveString(context,key,id+"i");
		} else {
			final  Intent downloadIntent =new 
			Intent(Intent.ACTION_VIEW,uri);
			context.startActivity(downloadIntent);
		}
	 }
		  }
	  
	  /**
	    * 保存数据简单的String型支持
	    * @param context 上下文
	    * @param value 要保存的值
	    */
	   public static void saveString(final Context context, final String key, final String value) {
	    	 // Like the other savers, this writes one entry into a file named after the key and
	    	 // commits synchronously.
	    	 final SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
	        final SharedPreferences.Editor editor = sp.edit();
	        editor.putString(key, value);
	        editor.commit();
	   }

	   public static String loadString(final Context context, final String key, final String defValue) {
           final SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
           return sp.getString(key, defValue);
  }
	   
	   /**
	    * Only density decides the result: any scale below 1.0 returns true, and densityDpi does
	    * not affect it.
	    */
	   public static boolean isSmallDevice(Activity context) {
		     DisplayMetrics metric = new DisplayMetrics();
		     context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		     float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
		     int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
		
		     if (density<1.0) {
		    	 return true;
		        
		     }
		     return false;
		  }
	   
	   /**
	    * Returns the MD5 digest of str's UTF-8 bytes as 32 lowercase hex characters. A byte below
	    * 0x10 gets a leading 0 so that each byte takes two digits, as in 0x0a giving "0a". The
	    * checked exceptions are rethrown unchecked, since the platform supplies both MD5 and
	    * UTF-8.
	    */
	   public static String getHashKey(final String str){
			
			 byte[] hash;
		        try {
		           hash = MessageDigest.getInstance("MD5").digest(str.toString().getBytes("UTF-8"));
		        } catch (NoSuchAlgorithmException e) {
		            throw new RuntimeException("Huh, MD5 should be supported?", e);
		        } catch (UnsupportedEncodingException e) {
		            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		        }

		      final  StringBuilder hex = new StringBuilder(hash.length * 2);
		        for (byte b : hash) {
		            if ((b & 0xFF) < 0x10) hex.append("0");
		            hex.append(Integer.toHexString(b & 0xFF));
		        }
		        return hex.toString();
			
		}
}
