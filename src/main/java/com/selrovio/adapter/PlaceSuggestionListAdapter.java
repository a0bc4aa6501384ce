/*
 * Backs a list view with place suggestions, one platform single-line text row per item showing its
 * display address. getView reuses a recycled row when the list hands one in and inflates a new one
 * otherwise.
 */
package com.selrovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrovio.model.PlaceSuggestionModel;

import java.util.ArrayList;

/**
 * Place search results; each row shows the display address.
 */
public class PlaceSuggestionListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Kept by reference, so getCount and getItem always read the caller's current list contents.
	 */
	private ArrayList<PlaceSuggestionModel> placeList;

	public PlaceSuggestionListAdapter(Context context, ArrayList<PlaceSuggestionModel> placeList)
	{
		this.context = context;
		this.placeList = placeList;
	}

	@Override
	public int getCount()
	{
		return placeList.size();
	}

	@Override
	public PlaceSuggestionModel getItem(int position)
	{
		return placeList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Passing false lets the parent supply layout params without attaching, since the list
			// view attaches the returned row itself.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getDisplayAddress());
		return convertView;
	}
}
