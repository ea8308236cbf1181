/*
 * Groups a title, an icon and an Intent as public fields assigned directly.
 */
package com.tcs.djb.mr.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable     icon;
	public Intent       appIntent;
}
