/*
 * Passes a tapped row's position to MainActivity.start_intent, where it indexes AdRepository's
 * parallel lists.
 */
package com.pelrovan.list;

import android.view.View;
import android.widget.AdapterView;

	class ItemClickListener implements AdapterView.OnItemClickListener{

		final MainActivity activity;
		
		ItemClickListener(MainActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			activity.start_intent(position);
		}
	
		
	}
