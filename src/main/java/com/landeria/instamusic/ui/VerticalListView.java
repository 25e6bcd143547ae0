package com.landeria.instamusic.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

import com.landeria.instamusic.R;
import com.landeria.ui.infinitepageview.InfinitePageView;

/**
 * A borderless list used as one page; appendTo hands this list to the page view under mTitle.
 */
public class VerticalListView extends ListView {

	public String mTitle = "Untitled";

	public VerticalListView(Context context, String title) {
		super(context);
		setDividerHeight(0);
		setVerticalScrollBarEnabled(false);
		// With a transparent cache colour hint the list never paints a solid backdrop while
		// scrolling.
		setCacheColorHint(Color.TRANSPARENT);
		setFadingEdgeLength(20);
		setVerticalFadingEdgeEnabled(true);
		setSelector(R.xml.list_selector);
		mTitle = title;
	}

	public void appendTo(InfinitePageView infinitePageView) {
		infinitePageView.addPage(mTitle, this);
	}

}
