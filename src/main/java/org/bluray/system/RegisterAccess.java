package org.bluray.system;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.util.BDJTrace;

/**
 * This class provides access to the 4096 BD-ROM GPRs
 * and 128 device-specific PSRs of the BD-ROM virtual machine.
 */
public class RegisterAccess
{
  public static final int PSR_AUDIO_STN = 1;
  public static final int PSR_PG_TXTST_STN = 2;
  public static final int PSR_ANGLE_NR = 3;
  public static final int PSR_TITLE_NR = 4;
  public static final int PSR_CHAPTER_NR = 5;
  public static final int PSR_PLAYLIST_ID = 6;
  public static final int PSR_PLAYITEM_ID = 7;
  public static final int PSR_PRES_TIME = 8;
  public static final int PSR_USER_STYLE_NR = 12;
  public static final int PSR_PARENTAL_LVL = 13;
  public static final int PSR_SECONDARY_AUDIO_STN = 14;
  public static final int PSR_PLAYER_CONFIG_AUDIO = 15;
  public static final int PSR_LANG_CODE_AUDIO = 16;
  public static final int PSR_LANG_CODE_PG_TXTST = 17;
  public static final int PSR_MENU_DESCR_LANG_CODE = 18;
  public static final int PSR_COUNTRY_CODE = 19;

  public static final int PSR_REGION_PLAYBACK_CODE = 20;
  public static final int PSR_VIDEO_CAPABILITY = 29;
  public static final int PSR_PLAYER_CAP_TXTST = 30;
  public static final int PSR_PLAYER_PROFILE = 31;

  /**
   * Read once when the single instance is built; later changes to the debug setting are not seen.
   */
  private final boolean DEBUG = RegistryHelper.isDebugLogEnabled();
  private static Object InstanceLock = new Object();
  private static RegisterAccess s_instance;
  

  /**
   * The instance is created lazily. Creation is guarded by InstanceLock so concurrent first calls
   * get the same object.
   */
  public static RegisterAccess getInstance(){
  	synchronized(InstanceLock){
  		if(s_instance == null){
  			s_instance = new RegisterAccess();
  		}
  	}
  	return s_instance;
  }

  private RegisterAccess()
  {
  }

  /**
   * Returns the value of the specified BD-ROM GPR.
   *
   * @param registerNum the GPR register number to be retrieved
   * @return the register value
   * @exception java.lang.IllegalArgumentException thrown when an invalid
   * register number is specified
   */
  public int getGPR(int registerNum)
    throws IllegalArgumentException
  {
    // 0x1000 is 4096, so valid GPR numbers are 0 to 4095.
    if ( (registerNum < 0) || (registerNum >= 0x1000) )
      throw new IllegalArgumentException("invalid GPR Register Number");

	int value = RegisterAccessHelper.getGPR(registerNum);
	if ( DEBUG )
		BDJTrace.info("getGPR("+ registerNum + ")=" + value);
    return value;

  }

  /**
   *  Gets the value that corresponds to a BD-ROM Persistent Storage Register.
   *
   * @param registerNum the Persistent Storage Register number to retrieve
   * @return the value of the specified Persistent Storage Register
   * @exception java.lang.IllegalArgumentException thrown when an invalid
   * Persistent Storage Register number is specified
   */
  public int getPSR(int registerNum)
    throws IllegalArgumentException
  {
    boolean invalid = false;

    // 0x80 is 128, but numbers from 62 up are also rejected below. Readable PSRs are 1-8, 12-20,
    // 29-31, 36-44 and 48-61.
    if ( (registerNum < 0) || (registerNum >= 0x80) )
    {
      // The register number must be in the legal range.
      invalid = true;
    }
    else
    {
      switch (registerNum)
      {
        case 0:
        case 9:
        case 10:
        case 11:
          invalid = true;
          break;
        default:
          // These ranges and cases 0, 9, 10, 11 are rejected even though they lie under 0x80.
          if ( (registerNum >= 21) && (registerNum <= 28) )
            invalid = true;
          if ( (registerNum >= 32) && (registerNum <= 35) )
            invalid = true;
          if ( (registerNum >= 45) && (registerNum <= 47) )
            invalid = true;
          if ( registerNum >= 62 )
            invalid = true;
          break;
      }
    }

    if (invalid)
      throw new IllegalArgumentException("invalid PSR Register Number");

	int value = RegisterAccessHelper.getPSR(registerNum);
	if ( DEBUG )
		BDJTrace.info("getPSR("+ registerNum + ")=" + value);
    return value;
  }

  /**
   * Sets the value of a BD-ROM GPR.
   *
   * @param registerNum the GPR register number to be set
   * @param value the value of the register
   * @exception java.lang.IllegalArgumentException thrown when an invalid
   * register number is detected
   */
  public void setGPR(int registerNum, int value)
    throws IllegalArgumentException
  {
    if ( (registerNum < 0) || (registerNum >= 0x1000) )
    {
      throw new IllegalArgumentException("invalid GPR Register Number");
    }
    else
    {
        // With logo testing enabled, a write from a caller with no live Xlet context is dropped
        // with an error trace rather than an exception.
        if(RegistryHelper.isEnableLogoTesting())
        {        
            MainXletContext curContext = MainXletContext.getCurrentContext();
            if ( (null == curContext) || (null != curContext && (true == curContext.isDisposed())) )
            {
                BDJTrace.error("failed GPR(" + registerNum + ") set to " + value);
                BDJTrace.error("the xlet has already disposed");
                return;
            }
        }
        
        RegisterAccessHelper.setGPR(registerNum, value);

        if ( DEBUG )
            BDJTrace.info("setGPR("+ registerNum + ")=" + value);
    }    
  }

  

}
