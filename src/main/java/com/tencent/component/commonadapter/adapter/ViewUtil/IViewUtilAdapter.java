package com.tencent.component.commonadapter.adapter.ViewUtil;

/**
 * <pre>
 * <b>适配功能名称</b>
 *     公共通用功能View工具适配。
 * </pre>
 */
public interface IViewUtilAdapter {
	
	/**
	 * 获取屏幕宽
	 */
	public int getScreenWidth() ;
	
	/**
	 * 获取屏幕高
	 */
	public int getScreenHeight() ;
	
	/**
	 * 获取屏幕密度
	 */
	public float getDensity();
	
    /**
     * dp转换为px
     */
	public int dip2px(float dip);
	
	

}
