// Stand-in for the ads library's banner view: no registry here serves the ads library and an ad
// service is not rebuilt. It is an empty view that the layout inflates and that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
