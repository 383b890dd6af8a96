/*
 * Starts an AdDownloadTask on construction. Display opens MainActivity in a new task, passing the
 * image and XML file names for the current index and the shared identity string.
 */
package com.pelrovan.list;

import android.content.Context;
import android.content.Intent;

public class AppList {

	Context context;
	public static String identity = "";
	public AppList(Context contex) {
		context = contex;
		// index is static, so every new AppList resets it to 0 for all instances. Display then
		// passes "list_ad/img0.jpg" and "xml0.xml".
		index = 0;
		AdRepository.context=context;
		 new AdDownloadTask(context,1).execute();
	}
	
	static int index ;
	
	public final void Display(){
		Intent MainToDataList = new Intent(context,MainActivity.class);
		String img_url="list_ad/img"+index+".jpg";
		String xml_url="xml"+index+".xml";
		MainToDataList.putExtra("img_name",img_url);
		MainToDataList.putExtra("xml_name",xml_url);
		MainToDataList.putExtra("identity",identity);
		// The new-task flag lets this start from a non-Activity context such as the application
		// context ViewClickListener supplies.
		MainToDataList.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(MainToDataList);
		
	}


	public void set_identity(String _identity)
	{
		identity = _identity;
	}
}
