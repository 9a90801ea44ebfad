/*
 * BaseAdapter that shows a list of strings, inflating sg_mobile_area_code_options_layout per row
 * and putting the string into its view with id tv; positions serve as item ids.
 */
package com.jaldanix.stargamelogin.login.mobileRegist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.resource.StarGameRhelper;

import java.util.ArrayList;

/**
 * 区域码下拉列表的适配器，一个条目一行文字
 */
public class JaldaNixAreaCodeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;

	public JaldaNixAreaCodeAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		// The list is kept, not copied, so later changes to it appear after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A given convertView is reused, so rows are inflated only once; the tv lookup still runs
		// on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(StarGameRhelper.getLayoutResIDByName(context,
					"sg_mobile_area_code_options_layout"), parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(StarGameRhelper.getIdResIDByName(context,
				"tv"));
		textView.setText(list.get(position));
		return convertView;
	}
}
