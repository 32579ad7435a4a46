/*
 * Helpers for JPush notifications. getBundleData turns a notification's JSON extra into a Bundle
 * with "cmdtype" and "cmdkeys", HandleCommand launches TransitionActivity with that bundle, and
 * saveIsPush copies the same keys into the CMGetNewContent singleton. The ...ToBundle converters
 * build the argument bundles that TransitionActivity hands to detail fragments, each with "isPush"
 * set to true. getMetaValue and isAppRun query the package manager and the running tasks, and
 * saveParams stores a user id in the default shared preferences. Every method is static and no
 * state is held.
 */
package com.soldenor.mlplayer.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.business.TTrainItemList;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageUtils {
	
	/**
	 * Fully qualified class names of the main and detail activities, kept as strings.
	 */
	public static final String PAGNAME = "com.soldenor.mlplayer.CMMainUI";
	public static final String PAGNAME_D = "com.soldenor.mlplayer.phone.DetailActivity";
    /**
     * get meta-data value
     * 
     * @param context
     * @return NULL when not exist.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        // Every failure returns null: a null argument, an unknown package, no meta-data, or a
        // missing key. Bundle.getString also returns null when the value under the key is not a
        // string, such as a number in the manifest.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }
    /** 
     * 判断程序是否在运行着 
     *  
     * @param context 
     *            上下文 
     * @return true if one of the running tasks has this application's base activity
     */  
    
    public static boolean isAppRun(Context context) {  
        boolean bIsRunForground = false;  
        ActivityManager activityManager = (ActivityManager) context  
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);  
        // Checks up to 100 tasks and returns true when any task's base activity belongs to this
        // package, whether or not that task is in front.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(100);
        String pagName = context.getPackageName();  
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {  
            if (taskInfo.baseActivity.getPackageName().equals(pagName)) {  
                bIsRunForground = true;  
                break;  
            }  
        }  
        return bIsRunForground;  
    }  
    
    /**
     * Returns an empty bundle when the intent has no JPush extra or the extra is not valid JSON.
     * Keys are copied in order, so a missing "cmdkeys" leaves "cmdtype" alone in the bundle, and a
     * missing "cmdtype" means neither key is copied.
     */
    public static Bundle getBundleData(Intent intent){
		Bundle bundle = new Bundle();
		String m_ExtrasString = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		try {
			if(null != m_ExtrasString){
				JSONObject tmpJson = new JSONObject(m_ExtrasString);
				bundle.putString("cmdtype", tmpJson.getString("cmdtype"));
				bundle.putString("cmdkeys", tmpJson.getString("cmdkeys"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
    }
    
    /**
     * Input like {"response_params":{"user_id":"u1"}} stores "u1". If any level is missing or the
     * text is not JSON, an empty string is stored under "user_id" and replaces any earlier value.
     */
    public static void saveParams(String message, Context context) {
		String pushUserId = "";
		try {
			JSONObject tempJson = new JSONObject(message);
			JSONObject tempJson2 = tempJson.getJSONObject("response_params");
			pushUserId = tempJson2.getString("user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edi = sp.edit();
		edi.putString("user_id", pushUserId);
		// commit writes synchronously and returns only once the value is stored.
		edi.commit();
	}
    
    /**
     * The bundle must not be null; keys missing from it reach the singleton as null.
     */
    public static void saveIsPush(boolean flag, Bundle bundle){
    	CMGetNewContent.GetInstance().Set_isPush(flag);
		CMGetNewContent.GetInstance().Set_cmdtype(bundle.getString("cmdtype"));
		CMGetNewContent.GetInstance().Set_cmdID(bundle.getString("cmdkeys"));
    }
    
    /**
     * Nothing starts unless "cmdtype" is non-empty. FLAG_ACTIVITY_NEW_TASK is required when the
     * context is not an Activity, such as a broadcast receiver. The bundle is passed whole under
     * "bundle", which TransitionActivity.onCreate reads.
     */
    public static void HandleCommand(Bundle bundle, Context context) {
        Intent intent = null;
        if(null != bundle && null != context){
        	String cmdTpye = bundle.getString("cmdtype");
            if (cmdTpye != null && !cmdTpye.equals("")) {
            	intent = new Intent();
            	intent.setClass(context, TransitionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        }
    }
    
    /**
     * Type 1 marks a survey. Exam-only fields are filled with zeros, empty strings and false, so
     * the key set matches the type 3 exam bundle.
     */
    public static Bundle TSurveyListItemToBundle(TSurveyListItem item){
    	Bundle bd = new Bundle();
		bd.putBoolean("isPush", true);
	    bd.putInt("type", 1);
	    bd.putString("id", item.GetID());
	    bd.putString("title", item.GetTitle());
	    bd.putString("desc", item.GetDesc());
	    bd.putString("date", item.GetExpiredate());
	    bd.putString("category", "");
	    bd.putInt("vitecount", item.GetInvitecount());
	    bd.putInt("completecount", item.GetCompletecount());
	    bd.putInt("questioncount", 0);
	    bd.putInt("time", 0);
	    bd.putInt("fullmark", 0);
	    bd.putInt("passmark", 0);
	    bd.putBoolean("iscomplete", false);
	    bd.putString("url", "");
	    return bd; 
	}
    
    /**
     * Restores only the survey fields and ignores "type" and the zeroed exam fields; Bundle.getInt
     * gives 0 for a missing key.
     */
    public static TSurveyListItem BundleToTSurveyListItem(Bundle bd){
    	TSurveyListItem item = new TSurveyListItem();
    	item.SetID(bd.getString("id"));
    	item.SetTitle(bd.getString("title"));
    	item.SetDesc(bd.getString("desc"));
    	item.SetExpiredate(bd.getString("date"));
    	item.SetInvitecount(bd.getInt("vitecount"));
    	item.SetCompletecount(bd.getInt("completecount"));
		return item;
	}
    
    /**
     * Type 3 marks an exam. Here "vitecount" carries the user's completion count and
     * "completecount" the required count, and TransitionActivity passes them on in that order.
     */
    public static Bundle TExamListItemToBundle(TExamListItem item){
    	Bundle bd = new Bundle();
    	bd.putBoolean("isPush", true);
		bd.putInt("type", 3);
		bd.putString("id", item.GetID());
		bd.putString("title", item.GetTitle());
		bd.putString("desc", item.GetDesc());
		bd.putString("date", item.GetPubdate());
		bd.putString("category", item.GetCategory());
		bd.putInt("vitecount", item.GetUsercompletecount());
		bd.putInt("completecount", item.GetRequirecount());
		bd.putInt("questioncount", item.GetQuestioncount());
		bd.putInt("time", item.GetDuration());
		bd.putInt("fullmark", item.GetFullmark());
		bd.putInt("passmark", item.GetPassmark());
		bd.putBoolean("iscomplete", item.GetIsComplete());
		bd.putString("url", item.GetRankurl());
		return bd;
	}
    
    /**
     * The returned bundle carries "isPush" set to true, which TransitionActivity checks before it
     * opens the question detail by ID.
     */
    public static Bundle TQaListItemToBundle(TQAItem item){
    	Bundle outatras = new Bundle();
    	outatras.putBoolean("isPush", true);
		Bundle bd = new Bundle();
		bd.putString("qaimage", item.GetThumburl());
		bd.putString("qaimagetwo", item.GetPic_url());
		bd.putString("questionid", item.GetID());
		bd.putString("questioner", item.GetQuestioner_username());
		bd.putString("icon", item.GetQuestioner_icon());
		bd.putString("name", item.GetQuestioner_fullname());
		bd.putString("question", item.GetQuestion());
		bd.putInt("pv", item.GetPV());
		bd.putInt("count", item.GetAnswercount());
		bd.putInt("value", item.GetValue());
		bd.putString("pubdate", item.GetPubdate());
		bd.putInt("attention", item.GetAttention());
		bd.putString("category", item.GetQcategorytitle());
		return outatras;
	}
    
    /**
     * "isPush" is set to true and "position" is fixed at -1; TransitionActivity uses the whole
     * bundle as the train detail fragment's arguments.
     */
    public static Bundle TTrainItemListToBundle(TTrainItemList item){
    	Bundle bd = new Bundle();
		bd.putBoolean("isPush", true);
		bd.putString("trainId", item.GetID());
		bd.putString("title", item.GetTitle());
		bd.putString("state", item.GetState());
		bd.putString("flag", item.GetFlag());
		bd.putString("roomid", item.GetRoomid());
		bd.putString("roomjid", item.GetRoomJid());
		bd.putString("roompwd", item.GetRoompwd());
		bd.putInt("position", -1);
		return bd;
	}
	
}
