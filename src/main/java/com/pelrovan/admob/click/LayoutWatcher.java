/*
 * A global layout listener whose callback does nothing; ClickView registers it only when sizing
 * fails.
 */
package com.pelrovan.admob.click;

import android.view.ViewTreeObserver;

 final class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
	
	LayoutWatcher(ClickView view) { }
	
	  @Override
      public final void onGlobalLayout() {
 }
	
}
