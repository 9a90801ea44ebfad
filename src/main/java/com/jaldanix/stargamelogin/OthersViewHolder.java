/*
 * Groups the text view and type image of one row, without a delete button.
 */
package com.jaldanix.stargamelogin;

import android.widget.ImageView;
import android.widget.TextView;

class OthersViewHolder {
	TextView textView;
	ImageView imageType;
}
