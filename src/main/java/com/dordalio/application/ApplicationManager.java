/*
 * Keeps three static registries of open activities, a general stack plus lists for personal-info
 * pages and detail-image pages, so a group of screens can be closed together. Each add method
 * creates its collection on first use. Each finish method calls finish on every non-null entry in
 * insertion order and then empties that collection; AppExit closes only the general stack.
 */
package com.dordalio.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 配送员后台管理类
 */
public class ApplicationManager {
	public static List<Activity> personActivity= null;
	public static Stack<Activity> activities= null;
	public static List<Activity> imgsActivity = null;
	/**
	 * 添加个人信息页面
	 * @param f
	 */
	public static void addPersonActivity(Activity f){
		if(personActivity==null){
			personActivity=new ArrayList<Activity>();
		}
		personActivity.add(f);
	}
	/**
	 * If no personal-info page was ever added, the list is still null and size() throws; the
	 * exception is caught and only printed.
	 */
	public static void exitPositionActivity(){
		try {
			int length = personActivity.size();
			for(int i=0 ;i<length;i++)
			{
				if(personActivity.get(i) != null)
				{
					personActivity.get(i).finish();
				}
			}
			personActivity.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void addActivity(Activity a){
		if(activities==null){
			activities=new Stack<Activity>();
		}
		activities.add(a);
	}
	/**
	 * 添加详情图页面
	 * @param f
	 */
	public static void addImgActivity(Activity f){
		if(imgsActivity==null){
			imgsActivity=new ArrayList<Activity>();
		}
		imgsActivity.add(f);
	}
	public static void finshImgActivity(){
		try {
			int length = imgsActivity.size();
			for(int i=0 ;i<length;i++)
			{
				if(imgsActivity.get(i) != null)
				{
					imgsActivity.get(i).finish();
				}
			}
			imgsActivity.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public static void finshAllActivity(){
		try {
			int length = activities.size();
			for(int i=0 ;i<length;i++)
			{
				if(activities.get(i) != null)
				{
					activities.get(i).finish();
				}
			}
			activities.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * The personal-info and image lists are left as they are here and must be closed with their
	 * own methods.
	 */
	public static void AppExit(){
		try {
			finshAllActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
