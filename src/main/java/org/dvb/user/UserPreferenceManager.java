/*
 * Keeps one shared list of six named user preferences and serves reads and writes against it. The
 * constructor seeds the list from values fetched through BDJTitleInfoHelper, plus a fixed font
 * size. read copies a stored entry's favourites into the caller's Preference, optionally keeping
 * only the values a Facility allows. write replaces the stored entry by name, pushes its
 * most-favourite value to the native side through setPreferenceToPBS, then notifies listeners.
 * Notification is deferred: one event is posted to the current context's queue, and it calls every
 * registered listener only when dispatched. Reads and writes lock the instance, while creating the
 * instance uses a separate static lock.
 */
package org.dvb.user;

import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.titleinfo.TitleInfoError;

import java.io.IOException;
import java.security.Permission;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserPreferenceManager {
	
	//单体实例
	private static UserPreferenceManager s_instance = null;
	
	//该manager监听器集合
		// Copy-on-write, so a listener may remove itself while a change is delivered.
		private List m_userPreferenceChangeListener = new CopyOnWriteArrayList(); 
	
	/////////////////////////
	//preference 的种类。
	private static final int USER_LANGUAGE = 1;
	/**
	 * These codes pick which native setting BDJTitleInfoHelper reads or writes. They are passed to
	 * it unchanged in the constructor and in setPreferenceToPBS.
	 */
	private static final int PARENTAL_RATING = 2;
	private static final int COUNTRY_CODE = 6;
	private static final int USER_LANGUAGE_AUDIO = 7;
	private static final int USER_LANGUAGE_SUBTITLE = 8;
	
	/**
	 * setPreferenceToPBS treats a helper return equal to this as failure and throws TitleInfoError
	 * carrying the helper's HRESULT value.
	 */
	private static final int FAILED = 0;
 
	//////////////////////////
	//对外提供的preference的集合。
	private List m_userPreferenceList = new LinkedList();
	
	//单体实例的锁对象。
	private static Object InstanceLock = new Object();
		
	/**
	 * 私有构造函数。
	 * 在此先把这6个字段硬编码进来。
	 */
	private UserPreferenceManager() {
		
		// Each name string set here is the key that read, write and setPreferenceToPBS compare by
		// exact equality, so the spellings must match theirs.
		GeneralPreference[] tem_preferences = new GeneralPreference[6];
		//User Language
		tem_preferences[0] = new GeneralPreference("User Language");
		String tem_string = BDJTitleInfoHelper.getMostFavourLanguageFromC(USER_LANGUAGE);
		tem_preferences[0].add(tem_string);
		//Parental Rating
		tem_preferences[1] = new GeneralPreference("Parental Rating");
	    // The level is stored as its decimal text, so a level of 13 becomes the favourite "13".
	    Integer iParentalRating  = BDJTitleInfoHelper.getParentalLevelFromC();
	    tem_string = iParentalRating.toString();
	    tem_preferences[1].add(tem_string);
	    //Country Code
	    tem_preferences[2] = new GeneralPreference("Country Code");
	    tem_string = BDJTitleInfoHelper.getCountryFromC();
	    tem_preferences[2].add(tem_string);
	    //User Language Audio
	    tem_preferences[3] = new GeneralPreference("User Language Audio");
	    tem_string = BDJTitleInfoHelper.getMostFavourLanguageFromC(USER_LANGUAGE_AUDIO);
		tem_preferences[3].add(tem_string);
		
		//User Language Subtitle
		tem_preferences[4] = new GeneralPreference("User Language Subtitles");
		tem_string = BDJTitleInfoHelper.getMostFavourLanguageFromC(USER_LANGUAGE_SUBTITLE);
		tem_preferences[4].add(tem_string);
		
		//Default Font Size
		tem_preferences[5] = new GeneralPreference("Default Font Size");
		// The font size has no native source, so it is always seeded with this fixed string.
		tem_string = "26";
		tem_preferences[5].add(tem_string);
		
		
		// The six entries are added in array order and carry distinct names. write keeps the names
		// unique afterwards.
		for(int i = 0; i<6;i++)
		{
			m_userPreferenceList.add(tem_preferences[i]); 
		}
	}
	
	/**
	 * The first call builds the instance, which makes the native helper calls in the constructor.
	 * Every later call returns that same object.
	 */
	public static UserPreferenceManager getInstance() {	
    	synchronized(InstanceLock)
		{
    		if(null == s_instance){
    			s_instance = new UserPreferenceManager();
    		}
		}
		return s_instance;			
	}
	
	/**
	 * 当调用者传入Preference参数之后，根据Preference的名称，只会
	 * 将该名称对应的preference值赋值给调用者，其它的preference
	 * 不会被修改。
	 * 比如：参数是Country preference，并且有以下的值被UserPreferenceManager
	 *     管理：
	 *     [Textsize]
	 *     arial:
	 *     times:
	 *     [Language]
	 *     chi:
	 *     [country]
	 *     zh:tw
	 *     在这里只会从UserPreferenceManager中取出"country"的preference，
	 *     然后赋值给调用者。而不会修改Textsize和language。
	 */
    
	public synchronized void read(Preference param) throws java.lang.SecurityException{
		
		//判断权限。
	    //security check only if not User Language, Parental Rating, Country Code or Default Font Size
		if(
			(!param.getName().equals("User Language")) 
		&&  (!param.getName().equals("Parental Rating"))
		&&  (!param.getName().equals("Country Code"))
		&&  (!param.getName().equals("Default Font Size"))
		   )
		{
			// Only names outside the four exempt ones reach this check. For example, reading "User
			// Language Audio" needs UserPreferencePermission("read").
			SecurityManager sm = System.getSecurityManager();
			Permission perm = new UserPreferencePermission ("read");
			sm.checkPermission(perm);				
		}

		String paramName = param.getName();
		Preference preference;
	    // The list is scanned linearly for an equal name. If no stored entry has the name, param
	    // is left as it was.
	    for(Iterator iter = m_userPreferenceList.iterator();iter.hasNext(); )
		{
	    	preference = (Preference) iter.next();
	    	if(paramName.equals(preference.getName()))
	    	{
	    		//通过循环遍历list得到所需的UserPreference之后，赋值给调用者。
	    		param.add(preference.getFavourites());
	    		// The names in the list are unique, so the first match is the only one.
	    		break;
	    	}
		}
	}
	/**
	 * 
	 * copy the preferenceValue which belongs to Facility and with the same preference name to Preference.
	 * 
	 * @param param   the Preference that will be write.
	 * @param source
	 */
	public synchronized void read(Preference param, Facility source){
	    // Unlike the one-argument read, this always requires the read permission, whatever the
	    // name.
	    SecurityManager sm = System.getSecurityManager();
		Permission perm = new UserPreferencePermission ("read");
		sm.checkPermission(perm);
		
	    String szPreferNameOfPara = param.getName();
	    String szPreferNameOfFac = source.getPreference();
	    // A facility for a different preference clears param and adds nothing.
	    if(!szPreferNameOfPara.equals(szPreferNameOfFac)){
	        param.removeAll();
	        return ; //facility is not consistent with the preference.
	    }
	    else{
		    boolean bHaveTheData = false;
		    Preference preferenceSource = null;
		    for(Iterator iter = m_userPreferenceList.iterator();iter.hasNext(); )
			{		    	
		    	preferenceSource = (Preference)iter.next();
     			if(preferenceSource.getName().equals(szPreferNameOfFac)){
     			    bHaveTheData = true;
     			    break;
     			}
			}
		    // When nothing is stored under the name, param is returned without being cleared.
		    if(!bHaveTheData)
		    {
		    	return;
		    }
		    else{
		        param.removeAll();
		        String[] values = preferenceSource.getFavourites();
		        String[] names = source.getPreferenceValue();
		        // This keeps the intersection in the stored favourites' order. With stored
		        // {"eng","fra","jpn"} and facility {"jpn","eng"}, param ends as "eng", "jpn".
		        for(int j=0;j<values.length;j++){
		            for(int iName = 0; iName<names.length; iName++)
		            {
		                if(values[j].equals(names[iName]))
		                {
		                    param.add(values[j]);
		                    break;
		                }
		            }
		        }
		    }		    
	    }
	}
	/**
	 * 按照传入的变量去修改Usage Table.
	 * 写入之后，通知所有已注册的UserPreferenceChangeListener，
	 * 事件被投递到当前Xlet的事件队列中。
	 */
 
	public synchronized void write(Preference param) throws UnsupportedPreferenceException, IOException
	{
		// Null is rejected before the permission check, so a null argument fails with
		// NullPointerException even without write permission.
		if(null == param)
			throw new NullPointerException();
		SecurityManager sm = System.getSecurityManager();
		Permission perm = new UserPreferencePermission ("write");
		sm.checkPermission(perm);
		
		String szPreferName = param.getName();
		
		//先删除原有的那个Preference
		String tem_string = "";
		Preference obj_preference;
		// Every stored entry with the same name is removed through the iterator, so the name stays
		// unique once param is added.
		for(Iterator iter = m_userPreferenceList.iterator();iter.hasNext(); )
		{
			obj_preference = (Preference) iter.next();
			tem_string = obj_preference.getName();
			if(szPreferName.equals(tem_string))
				iter.remove();
		}
		
	    // The caller's own object is stored. The list is updated before the native write, so if
	    // that write throws TitleInfoError the new entry stays stored and no listener is informed.
	    m_userPreferenceList.add(param);
	    
	    //write the "most favorite" of the passed entry to the PBS.
	    setPreferenceToPBS(param, param.getMostFavourite());
	    
		//以上步骤已结束，开始对其它的发送通知消息事件
	    //通知监听器。
	    informListeners(param.getName());
	}
	
	
    /**
     * 添加指定的<code>UserPreferenceChangeListener</code>到该manager的
     * UserPreferenceChangeListener上去。
     */
	public void addUserPreferenceChangeListener (UserPreferenceChangeListener listener){
	    // Null is ignored. A listener added twice is stored twice and then gets each event twice.
	    if( null == listener)  //判断参数的一致性。
	        return;
		m_userPreferenceChangeListener.add(listener);
	}
	
    /**
     * 删除指定的<code>UserPreferenceChangeListener</code>从该manager
     * 的UserPreferenceChangeListener中删除。
     */	
	public void removeUserPreferenceChangeListener
						  (UserPreferenceChangeListener listener){
	    if( null == listener)  //判断参数的有效性。
	        return;
		// Removes one occurrence, so a listener added twice stays registered once.
		m_userPreferenceChangeListener.remove(listener);
		
	}
	
	/**
	 * 向注册到该preference的<code>UserPreferenceChangeListener</code>
	 * 发送消息。
	*/
	private void informListeners(String szPreference)
	{
		//判断list是否为空。
		if(m_userPreferenceChangeListener.isEmpty())
			return;
		
		// The listener list is read when the event runs, not when it is posted. A listener added
		// in between still receives it.
		BDJEventQueue.postEventToCurrentContext(new GenPreferNotifyListenerEvent(szPreference));
	}

    //通知监听器的内部类，异步调用
	private class GenPreferNotifyListenerEvent implements BDJUserEventObject {
		
		/**
		 * The name of the written preference, carried to every listener.
		 */
		private String m_szPreferenceName = null;
		
		public GenPreferNotifyListenerEvent(String szPreferenceName)
		{
			m_szPreferenceName = szPreferenceName;
		}
		
		/**
		 * Each listener receives its own new UserPreferenceChangeEvent for the same preference
		 * name.
		 */
		public void callEvent()
		{
			//emit to all UserPreferenceChangeListener.
			for(Iterator iter = m_userPreferenceChangeListener.iterator(); iter.hasNext();)
			{
				((UserPreferenceChangeListener)iter.next()).
						 receiveUserPreferenceChangeEvent(
								new UserPreferenceChangeEvent(m_szPreferenceName)
										);
			}
		}
		
	}

    /**
     * 将指定的preference写入到PBS中。
     * 对各种preference会有相应的特别操作。
     * @param param 要写入的preference
     * @param szPreference 要写入的值
     */
	private void setPreferenceToPBS(Preference param, String szPreference)
	{
		//排除Preference是Facility的可能性。
	    if(!(param instanceof GeneralPreference)){
	    	//此时是一个Facility类型
	        return ;
	    }    
		
		// Stays FAILED only if the matched helper call returns the failure value.
		int tem_flag = FAILED;
		String CommandName = param.getName();
		// The value is encoded with the platform's default charset before it is handed to the
		// native setter.
		byte[] value = szPreference.getBytes();
		if(CommandName.equals("User Language"))
		{
			tem_flag = BDJTitleInfoHelper.setMostFavourLanguageToC(value, USER_LANGUAGE);
		}
		else if(CommandName.equals("Parental Rating"))
		{
			tem_flag = BDJTitleInfoHelper.setMostFavourLanguageToC(value, PARENTAL_RATING);
		}
		else if(CommandName.equals("Country Code"))
		{
			tem_flag = BDJTitleInfoHelper.setMostFavourLanguageToC(value, COUNTRY_CODE);
		}
		else if(CommandName.equals("User Language Audio"))
		{
			tem_flag = BDJTitleInfoHelper.setMostFavourLanguageToC(value, USER_LANGUAGE_AUDIO);
		}
		else if(CommandName.equals("User Language Subtitles"))
		{
			tem_flag = BDJTitleInfoHelper.setMostFavourLanguageToC(value, USER_LANGUAGE_SUBTITLE);
		}
		else //set successfully in default cases.
		{
			// Other general preferences, such as "Default Font Size", live only in the list and
			// count as written.
			tem_flag = 1;
		}

		
		if(FAILED == tem_flag )
		{
			// The native error code is fetched right after the failed call and carried in the
			// thrown error.
			int iErrorCode  = BDJTitleInfoHelper.getHRESULTValue();
			throw new TitleInfoError(iErrorCode);
		}
	}

}
