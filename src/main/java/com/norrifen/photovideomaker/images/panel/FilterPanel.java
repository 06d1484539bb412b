/*
 * Builds a row of buttons: "None" first, then one button per ImageFilter.NAMES entry. A tap stores
 * the button's index in the shared MediaSelection.filterIndex, re-marks the selected button and
 * asks the editor to redraw its pages.
 */
package com.norrifen.photovideomaker.images.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrifen.photovideomaker.R;
import com.norrifen.photovideomaker.tovideo.filter.ImageFilter;
import com.norrifen.photovideomaker.tovideo.utils.MediaSelection;
import com.veltefen.maker.VideoMakerActivity;

/**
 * The editor's filter panel: "None" and the filters of ImageFilter; a tap sets
 * MediaSelection.filterIndex (-1 for none) and redraws the editor's pages.
 */
public class FilterPanel {

	VideoMakerActivity activity;
	View view;
	LinearLayout list;

	public FilterPanel(VideoMakerActivity activity) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.panel_filter, null);
		list = (LinearLayout) view.findViewById(R.id.llFilters);
		// Starting at -1 puts "None" first, so the child at position i always stands for filter
		// index i - 1.
		for (int i = -1; i < ImageFilter.NAMES.length; i++) {
			Button button = (Button) LayoutInflater.from(activity).inflate(R.layout.panel_item, list, false);
			button.setText(i == -1 ? activity.getString(R.string.editor_none) : ImageFilter.NAMES[i]);
			// A final copy is needed so that each listener keeps its own index.
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MediaSelection.filterIndex = index;
					showSelection();
					FilterPanel.this.activity.refreshPager();
				}
			});
			list.addView(button);
		}
		showSelection();
	}

	public View getView() {
		return view;
	}

	void showSelection() {
		for (int i = 0; i < list.getChildCount(); i++)
			list.getChildAt(i).setSelected(i - 1 == MediaSelection.filterIndex);
	}
}
