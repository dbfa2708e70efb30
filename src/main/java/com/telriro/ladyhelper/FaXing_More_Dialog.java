/*
 * Shows a grid of "_id" values read from a local database table, chosen by the "fenxicata" extra,
 * in a window sized to 95% of the screen width. onCreate reads the extra, creates DBManager and
 * calls initListview. initListview calls getData, which opens the database, runs the query for the
 * category into the result list, and closes it again. A tapped cell only logs its id.
 */
package com.telriro.ladyhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaXing_More_Dialog  extends  Activity{
	 
	/**
	 * initListview sets this to the list getData returns, which is the result field itself, so
	 * both names refer to one list.
	 */
	List<Map<String, Object>> data;
	/**
	 * Counts how many times initListview has run; it is only logged.
	 */
	int count = 0;
	SimpleAdapter adapter;
	private GridView gridview;
	/**
	 * Selects the table that getData queries. It comes from the launching intent and is 1 when the
	 * extra is absent.
	 */
	int fenxicata;
	
	public DBManager dbHelper;	
	 @SuppressLint("NewApi")
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        setContentView(R.layout.faxing_gridview);
	    	fenxicata = getIntent().getIntExtra("fenxicata", 1);
			WindowManager windowManager = this.getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
	        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

	        // Sets the window to 95% of the display width. On a 1080-pixel-wide display that is
	        // 1026.
	        lp.width  = (int) (display.getWidth() * 0.95); 
	        this.getWindow().setAttributes(lp);
	        
	     
			 // Created before initListview, which opens and closes the database through it.
			 dbHelper = new DBManager(this);
	        gridview = (GridView) findViewById(R.id.manhua_gridview);

	        initListview(); 
	 }
	 /**
	  * getData appends to this field rather than to a new list, so a second call would keep the
	  * earlier rows as well.
	  */
	 List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
	    private List<Map<String, Object>> getData() {
	    	// The database is opened for one query and closed before returning. Each case closes
	    	// its cursor before that.
	    	dbHelper.openDatabase();
			switch(fenxicata)
			{
				 // Cases 1 and 3 to 6 keep only rows with _id above 10, while case 2 takes every
				 // row of its table. A fenxicata outside 1 to 6 matches no case, and the list is
				 // returned unchanged.
				 case 1:
				     Cursor cursor_1 = dbHelper.getDatabase().rawQuery("select * from fenxitablefor4399 where _id > 10", null);
				     while(cursor_1.moveToNext()){
							Map<String,Object> map=new HashMap<String, Object>();  
							// Each row map has the single key pageid, holding _id read as a
							// String. The adapter and the click handler both look up that key.
							map.put("pageid", cursor_1.getString(cursor_1.getColumnIndex("_id")));
							result.add(map);  
			            } 
			            cursor_1.close();
				    break;  
				 case 2:
					 Cursor cursor_2 = dbHelper.getDatabase().rawQuery("select * from fenxitablefor52pk", null);
					     while(cursor_2.moveToNext()){
								Map<String,Object> map=new HashMap<String, Object>();  
								map.put("pageid", cursor_2.getString(cursor_2.getColumnIndex("_id")));
								result.add(map);  
				         } 
				         cursor_2.close();
				    break;	
				 case 3:
					 Cursor cursor_3 = dbHelper.getDatabase().rawQuery("select * from sigemanhua  where _id > 10", null);
					     while(cursor_3.moveToNext()){
								Map<String,Object> map=new HashMap<String, Object>();  
								map.put("pageid", cursor_3.getString(cursor_3.getColumnIndex("_id")));
								result.add(map);  
				         } 
				         cursor_3.close();
				    break;		
				 case 4:
					 Cursor cursor_4 = dbHelper.getDatabase().rawQuery("select * from neihanduanzi  where _id > 10", null);
					     while(cursor_4.moveToNext()){
								Map<String,Object> map=new HashMap<String, Object>();  
								map.put("pageid", cursor_4.getString(cursor_4.getColumnIndex("_id")));
								result.add(map);  
				         } 
				         cursor_4.close();
				    break;		
				 case 5:
					 Cursor cursor_5 = dbHelper.getDatabase().rawQuery("select * from jizuanwan  where _id > 10", null);
					     while(cursor_5.moveToNext()){
								Map<String,Object> map=new HashMap<String, Object>();  
								map.put("pageid", cursor_5.getString(cursor_5.getColumnIndex("_id")));
								result.add(map);  
				         } 
				         cursor_5.close();
				    break;		
				 case 6:
					 Cursor cursor_6 = dbHelper.getDatabase().rawQuery("select * from lengxiaohua  where _id > 10", null);
					     while(cursor_6.moveToNext()){
								Map<String,Object> map=new HashMap<String, Object>();  
								map.put("pageid", cursor_6.getString(cursor_6.getColumnIndex("_id")));
								result.add(map);  
				         } 
				         cursor_6.close();
				    break;	
            } 		 
		    dbHelper.closeDatabase();		        
	        return result;  
	    }  
	     
		private void initListview() {  
			Log.i("title2", "===" + count);
			 data = getData();  
			 // SimpleAdapter fills R.id.manhua_gtitle in each faxing_griditem cell with the row's
			 // pageid string.
			 adapter = new SimpleAdapter(this,data,R.layout.faxing_griditem,  
					 new String[] {  "pageid" },  
					 new int[] { R.id.manhua_gtitle});  
			 gridview.setAdapter(adapter);  
			 gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	             @Override  
	             public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
	                 // The cast holds because getData stored pageid as a String. The click only
	                 // logs the value.
	                 String str  = (String) data.get(position).get("pageid");  
                     Log.i("title","===" + str);
	             }  
	         }); 
			 ++count; 
		} 
		
	 @Override
	 public void onPause() {
		    super.onPause();
	        
	}
}
