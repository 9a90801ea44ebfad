/*
 * Groups the text view, type image and delete button of one row.
 */
package com.jaldanix.stargamelogin;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class FirstItemViewHolder{
	TextView textView ;
	ImageView imageType ;
	Button del ;
}
