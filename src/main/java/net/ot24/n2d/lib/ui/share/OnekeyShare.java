package net.ot24.n2d.lib.ui.share;

import android.content.Context;
import android.content.Intent;

/**
 * One-key share through the system chooser: the title as subject, the text followed by the link
 * and the image address as text, the site as the chooser's title.
 */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String imageUrl;
	private String site;

	/** The system chooser signs in to nothing. */
	public void disableSSOWhenAuthorize() {
	}

	/** The system chooser posts no notification. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The chooser shares one link, the one of setUrl. */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/** The chooser shares one link, the one of setUrl. */
	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url + "\n" + imageUrl);
		context.startActivity(Intent.createChooser(send, site));
	}
}
