/*
 * Holds the string event names that EventDelegate instances carry and EventListener
 * implementations receive, as constants for any code that builds or matches a delegate. Every
 * value here is distinct, and several differ from their constant names in case or wording, so
 * matching by the constant rather than by a typed-out string keeps sender and receiver aligned.
 * String equals is case-sensitive, so values such as GLOBAL_SEARCH and Acquire_from_image would
 * not match variants written in another case.
 */
package com.jalvanor.identikolor.interfaces;

public interface Events {
	public static final String	SHOW_PAINT_CALCULATOR		= "show_paint_calculato";
	public static final String	ACQUIRE_FROM_IMAGE			= "Acquire_from_image";
	public static final String	ACQUIRE_FROM_PICKER			= "Acquire_from_picker";
	public static final String	ACQUIRE_FROM_CUBE			= "Acquire_from_cube"	;
	public static final String	ON_COLORDB_TO_CHOOSE		= "on_colordb_to_choose";
	public static final String	ON_COLORDB_CHOOSEN			= "on_colordb_choosen";
	public static final String	ACQUIRE_FROM_CATALOG		= "Acquire_from_catalog";
	public static final String	ON_SHOW_PRODUCT_INFO		= "on_show_product_infO";
	public static final String	CALIBRATE_CUBE				= "Calibrate_cube";
	public static final String	ON_MAP_INFO_WINDOWS_SELECTED= "on_map_info_windows_selected";
	public static final String	ON_PRODUCT_FOR_COLOR_CHOOSEN= "on_product_for_color_choosen";
	public static final String	RELOAD_COLOR_KART			= "reload_color_kart"	;
	/**
	 * The value is on_new_selected rather than a form of the constant name, so logs and raw-string
	 * matches show that text.
	 */
	public static final String	ON_NEW_PROJECT				= "on_new_selected"		;
	public static final String	ON_OPEN_PROJECT				= "on_open_project"		;
	/**
	 * This is a separate value from ON_OPEN_PROJECT, which is also its prefix, so an equals test
	 * tells them apart but a startsWith test on on_open_project would match both.
	 */
	public static final String	ON_OPEN_PROJECT_FROM_HOME	= "on_open_project_from_home";
	public static final String	ON_USER_UPDATED				= "on_user_updated"		;
	public static final String	CONTENT_DARK_ENABLE			= "content_dark_enabled";
	public static final String	CONTENT_DARK_DISABLE		= "content_dark_disable";
	public static final String	ON_FIND_SHOP				= "on_find_shop"		;
	public static final String	ON_SHOP_FOUND				= "on_shop_found"		;
	public static final String	ON_SEND_ORDER				= "on_send_order"		;
	public static final String	ON_SHOW_PRODUCT_COMPARISON	= "on_show_product_comparison";
	public static final String	GLOBAL_SEARCH				= "GLOBAL_SEARCH"		;
	public static final String	ON_DECORATIVE_COLORDB_CHOOSEN= "on_decorative_colordb_choosen";
	public static final String	ON_DECORATIVE_CATEGORY_CHOOSEN= "on_decorative_category_choosen";
	public static final String	ON_DECORATIVE_CATEGORY_CHANGED= "on_decorative_category_changed";
	public static final String	ON_DECORATIVE_PRODUCT_CHOOSEN= "on_decorative_product_choosen";
	public static final String	ACQUIRE_FROM_DECORATIVE_CATALOG= "ACQUIRE_FROM_DECORATIVE_CATALOG";
    public static final String  ON_PROJECT_SELECTED = "on_project_selected";
    public static final String  ON_SHOW_FULLSCREEN_PAINT_SCENE = "on_show_fullscreen_paint_scene";
    public static final String  ON_SHOW_WEB_ORDER_SUMMARY       = "ON_SHOW_WEB_ORDER_SUMMARY";
    public static final String  CHINA_ORDER_NAME_GIVEN          = "CHINA_ORDER_NAME_GIVEN";
}
