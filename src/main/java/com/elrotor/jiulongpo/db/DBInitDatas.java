/*
 * Seeds the local ORMLite database with fixed data. initDB runs initColumnDatas, initSetting and
 * initMenu in that order, and each step gets its DAOs from DatabaseHelper.getHelper using the
 * stored context. Each step first deletes every existing row of its table and then inserts
 * constant rows, so calling initDB again resets columns, settings and menus to these defaults.
 * SQLExceptions are printed and swallowed, so a failing step never stops the later ones.
 */
package com.elrotor.jiulongpo.db;

import android.content.Context;

import com.elrotor.jiulongpo.dataclass.GetColumnRequestDataClass.ColumnsInfo;
import com.elrotor.jiulongpo.dataclass.MenuClass;
import com.elrotor.jiulongpo.dataclass.SettingClass;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class DBInitDatas {
	
	/**
	 * Set once in the constructor and passed to DatabaseHelper.getHelper on every DAO lookup.
	 */
	public Context context;

	public DBInitDatas(Context context) {
		this.context = context;
	}

	/**
	 * The three steps write separate tables and none reads another's rows, so each one only resets
	 * its own table.
	 */
	public void initDB(){
		initColumnDatas();
		initSetting();
		initMenu();
	}
	
	/**
	 * 同步首页菜单
	 */
	public void initColumnDatas(){
		//同步首页头条栏目
		String[] codeArr = {"118","119","126","127","128"};
		// Index i pairs codeArr[i], titleArr[i] and imgUrlArr[i], so all three arrays must keep
		// the same length, five here.
		String[] titleArr = {"首页", "新闻", "政务", "服务", "我的"};
		String[] imgUrlArr = {"tabBar_homePage", "tabBar_news", "tabBar_admini", "tabBar_life", "tabBar_activity"};	
		//设置新闻导航的呈现方式
		Integer[] navIdArray=new Integer[]{120, 121, 124, 125,
			127, 128, 129};
		// navIdArray, navTitle and navTempletArray run in parallel with seven entries each. The
		// first four rows go under codeArr[1] ("119") and the remaining three under codeArr[2]
		// ("126").
		String[] navTitle = new String[] {"今日九龙坡","多彩九龙", "文学艺术", "走马故事", "热线电话","办事指南", "人大视窗"};
		String[] navTempletArray = new String[] {"NEWS_NOMAR", "NEWS_CHILD_NOTOP_PLF", "NEWS_NORMAL_TOP_PLF", "NEWS_NORMAL_TOP_PLF",
			"HOT_PHONE_PLF", "NEWS_NOMAR", "NEWS_NOMAR"};
		// The second-level arrays are also parallel, with two entries each, and all of these rows
		// sit under parent code "119.121".
		String[] secondIdArray=new String[] { "122", "123"};
		String[] secondCodeArray = new String[] { "119.121.122", "119.121.123", };
		String[] secondTitle = new String[] {"图说", "视频"};
		String[] secondTempletArray = new String[] { "NEWS_NORMAL_NOTOP_PLF", "NEWS_VIDEO_PLF"};
		String[] secondImgUrls = new String[] { "news_life_ consult", "news_life_shopping"};
		
		
		// Clears every column row first so the inserts below start from an empty table. If the
		// query or delete fails, the error is printed and the inserts still run.
		try{
			Dao<ColumnsInfo, Integer> columnDb=DatabaseHelper.getHelper(context).getDao(ColumnsInfo.class);
        	List<ColumnsInfo> columnList=columnDb.queryForAll();
			columnDb.delete(columnList);
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		// Top-level rows take ids "0" to "4" from the loop index and parent code "0"; for example,
		// i=1 gives id "1", code "119" and name 新闻.
		for(int i=0;i<codeArr.length;i++){
			ColumnsInfo columnsinfo = new ColumnsInfo();
			columnsinfo.id = (i+"");
			columnsinfo.code=codeArr[i];
			columnsinfo.parentCode="0";
			columnsinfo.name=titleArr[i];
			columnsinfo.imageUrl=imgUrlArr[i];
        	columnsinfo.viewCountType=0;
			try {
				// Each create has its own try, so a failed insert skips only that row.
				DatabaseHelper.getHelper(context).getDao(ColumnsInfo.class).create(columnsinfo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		 //设置新闻导航栏目内容
		for(int i = 0;i<navIdArray.length;i++){
			//前四项属于新闻，其余属于政务
			String parentcode = codeArr[1];
			// From i=4 on, the parent switches to codeArr[2]; for example, i=4 gives parent "126",
			// code "126.127" and id "127".
			if(i>=4)
			{
				parentcode=codeArr[2];
			}
			// 保存以下数据到数据库
			ColumnsInfo columnsinfo = new ColumnsInfo();
			columnsinfo.name=navTitle[i];
			// The code joins parent and id with a dot, so i=1 gives "119.121", which is the parent
			// code the second-level rows use.
			columnsinfo.code = parentcode+"." + navIdArray[i];
			columnsinfo.id = navIdArray[i] + "";
			// Only the nav rows set isSelected to 1; the other rows keep whatever default
			// ColumnsInfo gives.
			columnsinfo.isSelected = 1;
			columnsinfo.parentCode = parentcode;
			columnsinfo.templetCode=navTempletArray[i];
			columnsinfo.viewCountType=0;
			// Overrides the joined code for the first entry, so i=0 stores "119.12" instead of
			// "119.120".
			if(i==0){
				columnsinfo.code="119.12";
			}
			try {
				DatabaseHelper.getHelper(context).getDao(ColumnsInfo.class).create(columnsinfo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < secondIdArray.length; i++) {
			ColumnsInfo columnsinfo = new ColumnsInfo();
			// Ids are the strings "122" and "123", and codes extend "119.121"; for example, i=0
			// gives code "119.121.122".
			columnsinfo.id=secondIdArray[i];
			columnsinfo.code = secondCodeArray[i];
			columnsinfo.parentCode = "119.121";
			columnsinfo.name = secondTitle[i];
			columnsinfo.imageUrl = secondImgUrls[i];
			columnsinfo.templetCode = secondTempletArray[i];
			columnsinfo.viewCountType=0;
			try {
				DatabaseHelper.getHelper(context).getDao(ColumnsInfo.class).create(columnsinfo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Deletes every settings row, then looks up id 1 and creates that row only when it is absent.
	 */
	public void initSetting() {		
		//初始化设置的数据库
		try{
			Dao<SettingClass, Integer> settingDb=DatabaseHelper.getHelper(context).getDao(SettingClass.class);
			List<SettingClass> settingList=settingDb.queryForAll();
			settingDb.delete(settingList);
		}catch(SQLException e){
			e.printStackTrace();
		}
		try {
			// After a successful delete this lookup returns null and the default row is recreated.
			// If the delete failed and row 1 survived, that row is kept unchanged.
			SettingClass settingDB=DatabaseHelper.getHelper(context).getDao(SettingClass.class).queryForId(1);
			if(settingDB==null){
				settingDB=new SettingClass();
				settingDB.setId(1);
				// Only columnUpdate is left unset, so it stays 0 in the seeded row.
				settingDB.setFontsize(2);
				settingDB.setIsNightStyle(0);
				settingDB.setIsNoPic(0);
				settingDB.setIsPush(1);
				settingDB.setVesionNo(1);
				settingDB.setViewVersion("1.0.0");
				DatabaseHelper.getHelper(context).getDao(SettingClass.class).create(settingDB);				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the menu table and inserts five menu rows, one per top-level code. Unlike the other
	 * steps, a single try wraps the whole body, so any failed delete or insert skips all the
	 * remaining menu rows.
	 */
	private void initMenu(){
		try{
			Dao<MenuClass, Integer> menuDb=DatabaseHelper.getHelper(context).getDao(MenuClass.class);
			List<MenuClass> menuList=menuDb.queryForAll();
			menuDb.delete(menuList);
			
			// This lookup is reached only after the delete succeeded, so it normally returns null
			// and the menus are inserted.
			MenuClass menu=DatabaseHelper.getHelper(context).getDao(MenuClass.class).queryForId(1);
			if(menu==null){
				//首页菜单保存到数据库
		        String[] codeArr = {"118","119","126","127","128"};
		        String[] titleArr = {"首页", "新闻", "政务", "服务", "我的"};
				for(int i=0;i<titleArr.length;i++){
					menu=new MenuClass();
					menu.parentId=codeArr[i];
					menu.imageUrl="";
					menu.name=titleArr[i];
					// The codeArr entries must stay numeric because parseInt turns them into ids;
					// for example, "119" becomes id 119, while parentId keeps the same code as
					// text.
					menu.id = Integer.parseInt(codeArr[i]);
					DatabaseHelper.getHelper(context).getDao(MenuClass.class).create(menu);
				}
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
}
