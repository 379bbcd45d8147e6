/*
 * Turns each program array into a list row. Slot 1 becomes the title and slot 2 the description,
 * each with the newline token turned back into line breaks, and the slot 0 tag picks one of three
 * icons. Row views are recycled through a ProgramHolder kept in the view's tag, so the lookups by
 * id run only when a row is first inflated. setSelectedProgram stores a chosen array and redraws
 * the list, and getView tints the row that holds that very array.
 */
package com.galsatia.android.urmemulator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// adapter showing the list of programs with an icon per program type

public class ProgramAdapter extends ArrayAdapter<String[]> {
	private Context context;
	private int layoutResourceId;
	private String[] selected;

	private ArrayList<String[]> data = null;

	public ProgramAdapter(Context context, int layoutResourceId,
			ArrayList<String[]> data) {

		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ProgramHolder holder = null;

		if (row == null) {
			// The cast requires the adapter to be built with an Activity; any other Context throws
			// ClassCastException here.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ProgramHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.imageview_icon);
			holder.txtTitle = (TextView) row
					.findViewById(R.id.program_title_textview_for_adapter);
			holder.txtDescription = (TextView) row
					.findViewById(R.id.program_description_textview_for_adapter);

			row.setTag(holder);
		} else {
			holder = (ProgramHolder) row.getTag();
		}

		String[] program = data.get(position);
		holder.txtTitle.setText(program[1].replace(Constants.NEWLINE_INJECTION_PREVENTION_SEPARATOR,
				Constants.NEWLINE_SEPARATOR));
		holder.txtDescription.setText(program[2].replace(Constants.NEWLINE_INJECTION_PREVENTION_SEPARATOR,
				Constants.NEWLINE_SEPARATOR));

		// compareToIgnoreCase returning 0 means the strings are equal apart from case; a tag that
		// matches none of the three leaves the ImageView unchanged.
		if (program[0].compareToIgnoreCase(Constants.LAST_RUN_PROGRAM_TAG) == 0) {
			holder.imgIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icone_vermelho));
		} else if (program[0].compareToIgnoreCase(Constants.USER_PROGRAM_TAG) == 0) {
			holder.imgIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icone_verde));
		} else if (program[0].compareToIgnoreCase(Constants.EXAMPLE_PROGRAM_TAG) == 0) {
			holder.imgIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icone_azul));
		}

		// This is a reference comparison, so only the identical array instance is highlighted, not
		// an equal copy. While nothing is selected, every row gets the plain background.
		if (getItem(position) == selected) {
			row.setBackgroundColor(Color.parseColor("#aaFFCC66"));
		} else {
			row.setBackgroundColor(Color.parseColor("#aaFFFFFF"));
		}

		return row;

	}

	void setSelectedProgram(String[] selection) {
		
		selected = selection;
		// Makes the list call getView again, so the highlight moves to the newly selected row.
		notifyDataSetChanged();

	}

	String[] getSelectedProgram() {

		return selected;

	}

	static class ProgramHolder {
		ImageView imgIcon;
		TextView txtTitle;
		TextView txtDescription;
	}

}
