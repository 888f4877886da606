/*
 * Binds the title text, close button and divider inside a title container of an inflated layout,
 * and forwards close-button taps to a listener along with a tag the caller chooses. The setters
 * return the same object so calls can be chained. One instance is held statically and handed out
 * by getInstance.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;

public final class TitleBar implements View.OnClickListener{
	
	TextView titleView;
	ImageView closeButton;
	ImageView dividerView;
	
	Context context;
	private static TitleBar instance = null;
	/**
	 * Private and never assigned in this class, so it stays null and getInstance builds a new
	 * TitleBar on every call.
	 */
	private static String cachedKey = null;
	
	public interface OnCloseListener{
		public void onClose(Object tag);
	}	
	
	OnCloseListener closeListener = null;
	Object tag;	
	
	private TitleBar(Context context, View root, String titleKey){
		this.context = context;
		// The container is found by using titleKey as an id name under root, and the three child
		// views are then looked up inside that container.
		View titleBarView = root.findViewById(ResourceUtil2.getResourceId(this.context, "id", titleKey));
		titleView = titleBarView.findViewById(ResourceUtil2.getResourceId(this.context, "id", "witchsplay_title_text"));
		closeButton = titleBarView.findViewById(ResourceUtil2.getResourceId(this.context, "id", "witchsplay_title_close"));
		dividerView = titleBarView.findViewById(ResourceUtil2.getResourceId(this.context, "id", "witchsplay_divider_in_title"));
		closeButton.setVisibility(View.VISIBLE);
		dividerView.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);
	}
	
	public static TitleBar getInstance(Context context, View root, String titleKey){
		if(instance == null || cachedKey == null || !titleKey.equals(cachedKey)){
			instance = null;
			instance = new TitleBar(context, root, titleKey);
		}
		return instance;
	}
	
	public final TitleBar setCloseVisible(boolean visible){
		if(visible){
			closeButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space in the layout, so the title does not shift.
			closeButton.setVisibility(View.INVISIBLE);
		}
		return this;
	}
	
	/**
	 * The text shown is what ResourceUtil2.getString returns for title, not title itself.
	 */
	public final TitleBar setTitle(String title){
		String crtTitle = ResourceUtil2.getString(this.context, title, "");
		titleView.setText(crtTitle);
		return this;
	}
	
	public final TitleBar setOnCloseListener(OnCloseListener listener, Object tag){
		this.closeListener = listener;
		this.tag = tag;
		return this;
	}

	@Override
	public final void onClick(View v) {
		// Only the close button is wired to this handler, and taps are dropped while no listener
		// is set.
		if(v.equals(closeButton) && closeListener != null){
			closeListener.onClose(tag);
		}	
	}
}
