/*
 * Wraps native requests behind a singleton that is created on first use. Each public query takes
 * the instance monitor, then MainXletContext's native lock, and calls a native method with the
 * current native context ID. Most queries go through SetRequest, which sends a numeric request
 * code and Base64-decodes the native reply into bytes. getResult calls a separate native method
 * and, when debug output is on, logs the value with the names of its callers. The registry setting
 * read during the first getInstance call decides the output mode.
 */
package com.cl.bdj.helper;

import com.cl.bdj.appmanager.MainXletContext;

import java.util.Base64;

public class BDJMessageHelper 
{

    /**
     * Output modes from the registry setting; any other value, including 0, leaves debug output
     * off.
     */
    private static final int Only_JavaLog = 1;
    private static final int Only_DebugView  = 2;
    private static final int Both_JavaLog_DebugView = 3;

	private static boolean Debug = false;
    private static Object InstanceLock = new Object();
	private static BDJMessageHelper s_Instance = null;
	private static int MessageType = 0;

    public static BDJMessageHelper getInstance() 
	{
        // Creation and the registry read happen once under InstanceLock, so MessageType and Debug
        // keep the setting found at first use and later changes are not seen.
        synchronized (InstanceLock) {
            if (null == s_Instance) {
                s_Instance = new BDJMessageHelper();	
				
				MessageType = RegistryHelper.isDumpJALBEVIO();
				switch(MessageType)
				{
					case Only_JavaLog:
					case Only_DebugView:
				    case Both_JavaLog_DebugView:
						Debug = true;
						break;
					default:
						break;
				}				         
            }
        }

        return s_Instance;
    }

	private static void outputDebugMessage(String ErrorMessage) 
    {
		switch(MessageType)
		{
			case Only_JavaLog:
			case Only_DebugView:
		    case Both_JavaLog_DebugView:
			    // A fresh Throwable captures the current call stack: index 0 is this method, index
			    // 1 its caller within this class, and indexes 2 and 3 the callers beyond that.
			    Throwable Exception = new Throwable();
				StackTraceElement CallStackTrace[] = Exception.getStackTrace();

				// Report the two callers above this helper
				if( (null != CallStackTrace) && (CallStackTrace.length>=4) )
				{
					// Counts down, so the outer caller at index 3 is printed before the nearer one
					// at index 2.
					for( int i=3; i>1; i-- )
					{					
						String CalledclassName = CallStackTrace[i].getClassName();
						String CalledmethodName = CallStackTrace[i].getMethodName();

						// Keeps only the simple class name, so "com.cl.Foo" becomes "Foo"; a name
						// with no dot is used as is.
						int Index = CalledclassName.lastIndexOf(".");

						if( (Index != -1) )
						{
							CalledclassName = CalledclassName.substring(Index+1);
						}	
				
						switch(MessageType)
						{
							case Only_JavaLog:
							    System.out.println("["+CalledclassName+"."+ CalledmethodName +"()] "+ErrorMessage);
							break;
							case Only_DebugView:
							    CUtil.outputDebugString("["+CalledclassName+"."+ CalledmethodName +"()] "+ErrorMessage);
							break;
						    case Both_JavaLog_DebugView:
								System.out.println("["+CalledclassName+"."+ CalledmethodName +"()] "+ErrorMessage);
								CUtil.outputDebugString("["+CalledclassName+"."+ CalledmethodName +"()] "+ErrorMessage);
							break;
							default:
							break;
						}						
					}				
				}			
				break;
			default:
				break;            
		}
    }

    private BDJMessageHelper() {}

    public synchronized boolean checkPermission() 
    {
        long ContextID = MainXletContext.getNativeContextID();
     	
		// Each native call runs inside the instance monitor and then the shared native lock,
		// always in that order, so calls from these helpers reach the native side one at a time.
		synchronized( MainXletContext.getNativeLock() )
		{
			byte[] longArrayPermission = SetRequest( ContextID, 6, 0, null );
         
            // Only a first byte of exactly 1 counts as granted; the fallback array from SetRequest
            // has 0 there, so a malformed reply yields false.
            if( 1 == longArrayPermission[0] )
                return true;
			else
				return false;
		}
    }
    public synchronized byte[] getDeviceBindingID() 
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
	        byte[] longArrayDeviceBindingID = SetRequest(ContextID, 1, 0, null);

	        return longArrayDeviceBindingID;
		}
    }

    public synchronized byte[] getNonce() 
	{
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{
	        byte[] longArrayNonce = SetRequest(ContextID, 2, 0, null);

	        return longArrayNonce;
		}
    }

    public synchronized byte[] getPMSN() 
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
			 byte[] longArrayPMSN = SetRequest(ContextID, 3, 0, null);

            return longArrayPMSN;
		}
    }

    public synchronized int getResult() 
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
			int pGetResult = pGetResult(ContextID);
        

	        // Only logs; the native result is returned unchanged either way.
	        if( Debug )
	        {
	        	String ErrorMessage = "Result = "+ pGetResult;

				outputDebugMessage(ErrorMessage);  
	        }

	        return pGetResult;
		}
    }

    
    public synchronized byte[] getVolumeID() 
    {
        long ContextID = MainXletContext.getNativeContextID();

        synchronized( MainXletContext.getNativeLock() )
		{
			byte[] longArrayVolumeID = SetRequest(ContextID, 4, 0, null);

	        return longArrayVolumeID;
		}
    }

    private native int pGetResult(long ContextID);

	// The native side answers in Base64
	private byte[] SetRequest(long ContextID, int RequestID, int flag1, byte[] arrayPPMM) 
    {
		// The MIME decoder accepts line breaks and skips characters outside the Base64 alphabet.
		// Malformed input raises IllegalArgumentException, which is printed, and a zero-filled
		// 16-byte array is returned, so callers reading index 0 get 0 instead of an exception.
		try 
		{
			return Base64.getMimeDecoder().decode( pSetRequest(ContextID, RequestID, flag1, arrayPPMM) );
		}
		catch(IllegalArgumentException e)
		{			
			e.printStackTrace();
		}
			
		return new byte[16];                  
    }

	private native String pSetRequest(long ContextID, int RequestID, int flag1, byte[] arrayPPMM) ;

    public synchronized boolean setPermission(int key, byte[] value) throws NullPointerException 
	{      
		long ContextID = MainXletContext.getNativeContextID();

		synchronized( MainXletContext.getNativeLock() )
		{		  
			// The key goes out as the request's flag argument and value as its payload; the reply
			// is judged the same way as in checkPermission.
			byte[] longArrayPermission = SetRequest( ContextID, 5, key, value );
         
            if( 1 == longArrayPermission[0] )
                return true;
			else
				return false;
		}            
    }
}
