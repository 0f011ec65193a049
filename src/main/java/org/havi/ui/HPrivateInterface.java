package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;

import java.awt.Component;

/**
 * 内部定义，不是标准规范。
 * 为了方便而建立的内部访问类，防止公开一些无权限调用的方法。
 * 此class为私有class，严格禁止非法调用。
 */
public final class HPrivateInterface {
	/**
	 * No instances; static access only.
	 */
	private HPrivateInterface(){
	}

    /**
     * 获得scene的XletContext。
     * @param scene 针对此scene，获得其XletContext
     * @return XletContext of the creator of the scene.
     */
    public static MainXletContext getHSceneXletContext
    	(HScene scene){
        return scene.getHSceneXletContext();
    }
    
    /**
     * 获得包含该Component的HScene的XletContext。
     * @param component 针对此Component，获得对应HScene的XletContext
     * @return XletContext of own HScene which includes the component.
     */
    public static MainXletContext getComponentXletContext
    	(Component component){
        // Walks up parents to the nearest HScene. Returns null when there is none or when
        // component is null.
        Component cmp = component;
        while(null != cmp){
            if(cmp instanceof HScene){
                return getHSceneXletContext((HScene)cmp);
            }
            cmp = cmp.getParent();
        }
		return null;
    }
    
    /**
     * 业界规范没有释放HSceneFactory的方法。
     * 内部调用，在需要的情况下释放HSceneFactory实例。
     * 
     */
    public static void disposeHSceneFactory(HSceneFactory sceneFactory){
        // Lets internal code release a factory, for which the standard API has no method.
        sceneFactory.dispose();
    }    

}
