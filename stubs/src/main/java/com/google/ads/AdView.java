/*
 * Stand-in for the ad service's banner view, which is not rebuilt here: a plain, empty view that
 * the live view's layout can hold and hide. It loads and shows no ads.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
